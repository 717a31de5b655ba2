/*
 * Tests the bank-card payment screen, the success screen and the bank-card edit screen against the
 * backend server that AppTestBase starts. Each test logs in as seed user 1, starts an activity
 * through Robolectric and drives it by clicking views and list rows. It then checks the screen
 * (row marks, form visibility, toasts, dialogs, finishing) and also what the backend recorded,
 * read back through get and newestUnpaidTask from CardRechargeActivityTest. In these tests each
 * submit from BankActivity ends in the not-paid dialog that submitUnpaid checks, so the filed task
 * is the evidence of which card and amount were charged. Row counts and card ids depend on the
 * seed data, which is reset before each test.
 */
package cn.mivorio.house.user;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.user.bean.BankInfo;
import cn.mivorio.house.user.views.MySinglePicDialog;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static cn.mivorio.house.user.CardRechargeActivityTest.get;
import static cn.mivorio.house.user.CardRechargeActivityTest.newestUnpaidTask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BankActivityTest extends AppTestBase {

    /**
     * Opens BankActivity as the recharge screen's bank step does, with card 1, a public amount of
     * 30 and a remark, and entry_temp 0 as CardRechargeActivity passes for a card chosen by id. It
     * returns once the list adapter is set, which the test takes as the sign that the bank list
     * reply was handled.
     */
    private BankActivity open() {
        loggedIn();
        BankActivity activity = start(BankActivity.class, new Intent(app, BankActivity.class).putExtra("entry_temp", 0)
                .putExtra("cardId", "1").putExtra("publicAmount", "30").putExtra("remark", "电费"));
        ListView list = activity.findViewById(R.id.bank_list);
        waitFor("bank rows", () -> list.getAdapter() != null);
        return activity;
    }

    /**
     * Builds a fresh row view straight from the adapter, so each check reads the adapter's current
     * data rather than whatever children the list has laid out.
     */
    private static View row(BankActivity activity, int position) {
        ListView list = activity.findViewById(R.id.bank_list);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * A row counts as chosen when its choice icon was created from the selected mipmap;
     * Robolectric's drawable shadow records the resource id the drawable was loaded from.
     */
    private static boolean chosen(BankActivity activity, int position) {
        ImageView choice = row(activity, position).findViewById(R.id.item_bank_choice);
        return shadowOf(choice.getDrawable()).getCreatedFromResId() == R.mipmap.selected;
    }

    /**
     * Clears earlier dialogs first, so the wait can only match a dialog raised by this submit. The
     * single-picture dialog with the user-cancelled failure text is how these tests observe a bank
     * payment that was filed but left unpaid.
     */
    private static void submitUnpaid(BankActivity activity) {
        ShadowDialog.reset();
        activity.findViewById(R.id.cell_title_sure).performClick();
        waitFor("not-paid dialog", () -> ShadowDialog.getLatestDialog() instanceof MySinglePicDialog);
        assertEquals("支付失败：用户中途取消支付",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_pic_content)).getText().toString());
    }

    /**
     * Fills the other-account form: card number, holder name, holder ID number; an empty string
     * leaves that field blank for the validation checks.
     */
    private static void fill(BankActivity activity, String number, String name, String id) {
        ((EditText) activity.findViewById(R.id.bank_number)).setText(number);
        ((EditText) activity.findViewById(R.id.bank_name)).setText(name);
        ((EditText) activity.findViewById(R.id.bank_noid)).setText(id);
    }

    /**
     * Seed user 1 has two bound cards plus a trailing other-account row, so there are three rows,
     * the first card is marked and the other-account form is hidden. The task filed by the unpaid
     * submit has payType 2, the intent's amount and remark, and cardOutNo 10000001 for card 1.
     */
    @Test
    public void boundCardPaysWithPayType2AndNotPaidShowsFailure() throws Exception {
        BankActivity activity = open();
        assertEquals(3, ((ListView) activity.findViewById(R.id.bank_list)).getAdapter().getCount());
        assertTrue(chosen(activity, 0));
        assertEquals("指定其他账户", ((TextView) row(activity, 2).findViewById(R.id.item_bank_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.bank_ll).getVisibility());

        submitUnpaid(activity);
        JSONObject task = newestUnpaidTask();
        assertEquals("2", task.getString("payType"));
        assertEquals("10000001", task.getString("cardOutNo"));
        assertEquals("30", task.getString("publicAmount"));
        assertEquals("电费", task.getString("remark"));
        // Closing the not-paid dialog is what finishes BankActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_pic_button).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Clearing the active network info keeps the bank list from being fetched, so its adapter
     * stays unset. Pressing confirm then leaves the activity open, which is the test's only sign
     * that nothing was submitted.
     */
    @Test
    public void submitWithoutALoadedListSendsNothing() throws Exception {
        loggedIn();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        BankActivity activity = start(BankActivity.class, new Intent(app, BankActivity.class).putExtra("cardId", "1").putExtra("publicAmount", "30"));
        activity.findViewById(R.id.cell_title_sure).performClick();
        assertFalse(activity.isFinishing());
    }

    /**
     * Choosing the last row moves the mark there and shows the other-account form prefilled with
     * the holder name. Both bound cards are then deleted from the top: after each delete the mark
     * falls back to row 0. Once only the other-account row is left, the form is empty and the
     * backend lists no cards. Submitting a filled form saves that card as the backend's first bank
     * record.
     */
    @Test
    public void otherAccountChecksFieldsAndDeletingCardsLeavesNewCardForm() throws Exception {
        BankActivity activity = open();
        ListView list = activity.findViewById(R.id.bank_list);
        shadowOf(list).performItemClick(2);
        assertTrue(chosen(activity, 2) && !chosen(activity, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bank_ll).getVisibility());
        assertEquals("张三", ((EditText) activity.findViewById(R.id.bank_name)).getText().toString());
        // Each case blanks one field, in the order number, name, ID, and case i pairs with
        // toasts[i], so the two arrays must stay aligned.
        String[][] cases = {{"", "张三", "1101"}, {"6222", "", "1101"}, {"6222", "张三", ""}};
        String[] toasts = {"请输入银行卡号", "请输入开户人姓名", "请输入开户人身份证号"};
        for (int i = 0; i < cases.length; i++) {
            fill(activity, cases[i][0], cases[i][1], cases[i][2]);
            activity.findViewById(R.id.cell_title_sure).performClick();
            assertEquals(toasts[i], latestToast());
        }

        // Row 0 is marked before its delete; each wait keys off the adapter count, because a row
        // only goes away after the server's reply.
        shadowOf(list).performItemClick(0);
        row(activity, 0).findViewById(R.id.item_bank_delete).performClick();
        waitFor("first card deleted", () -> list.getAdapter().getCount() == 2);
        assertTrue(chosen(activity, 0));
        row(activity, 0).findViewById(R.id.item_bank_delete).performClick();
        waitFor("second card deleted", () -> list.getAdapter().getCount() == 1);
        assertTrue(chosen(activity, 0));
        assertEquals("", ((EditText) activity.findViewById(R.id.bank_name)).getText().toString());
        // With no saved cards left, the submit below has to go through the new-card form.
        assertEquals(0, get("yuzuke/bankController/selectBankInfoList").getJSONArray("data").length());

        fill(activity, "6217000011112222", "张三", "110101199001011234");
        submitUnpaid(activity);
        JSONArray banks = get("yuzuke/bankController/selectBankInfoList").getJSONArray("data");
        assertEquals("6217000011112222", banks.getJSONObject(0).getString("bankNo"));
    }

    /**
     * Two bank-paid tasks with new card numbers leave four saved cards, which makes five rows with
     * the other-account row (four after one delete, as the wait shows). The banks array, read
     * before the screen opens, is taken to share the list's order, so banks index n is row n.
     */
    @Test
    public void deletingACardKeepsTheMarkedCardCharged() throws Exception {
        for (String number : new String[]{"6217000000000003", "6217000000000004"}) {
            Api.call("yuzuke/renderCardTaskController/addRechargeCardTask", "cardId", "1", "publicAmount", "1", "payType", "2",
                    "bankNo", number, "acctName", "张三", "idNumber", "110101199001011234");
        }
        JSONArray banks = get("yuzuke/bankController/selectBankInfoList").getJSONArray("data");
        BankActivity activity = open();
        ListView list = activity.findViewById(R.id.bank_list);
        // a row below the marked one is deleted: the marked card is still charged
        shadowOf(list).performItemClick(1);
        // Row 2 lies below the marked row 1, and after its delete the charge still goes to banks
        // index 1.
        row(activity, 2).findViewById(R.id.item_bank_delete).performClick();
        waitFor("card below deleted", () -> list.getAdapter().getCount() == 4);
        submitUnpaid(activity);
        assertEquals(banks.getJSONObject(1).getString("id"), newestUnpaidTask().getString("bankId"));
        // the marked row is deleted: the mark and the charge go to the first row
        shadowOf(list).performItemClick(2);
        // After the first delete, row 2 holds banks index 3 and is marked. Deleting it moves the
        // mark to row 0, so the charge goes to banks index 0.
        row(activity, 2).findViewById(R.id.item_bank_delete).performClick();
        waitFor("marked card deleted", () -> list.getAdapter().getCount() == 3);
        assertTrue(chosen(activity, 0));
        submitUnpaid(activity);
        assertEquals(banks.getJSONObject(0).getString("id"), newestUnpaidTask().getString("bankId"));
    }

    /**
     * Each round stacks the card-number screen, the recharge screen and the success screen, then
     * leaves the success screen by its confirm button in round 0 and by the back key in round 1.
     * Either way, all three screens must be finishing.
     */
    @Test
    public void successScreenClosesTheRechargeScreensBySureAndBack() {
        loggedIn();
        for (int round = 0; round < 2; round++) {
            Activity verify = start(CardNoVerifiActivity.class);
            Activity recharge = start(CardRechargeActivity.class, new Intent(app, CardRechargeActivity.class).putExtra("card_no", "1"));
            CardActionSuccessActivity success = start(CardActionSuccessActivity.class);
            if (round == 0) {
                ArrayList<View> sure = new ArrayList<>();
                // The confirm button is found by its visible text; the lookup matches any view
                // whose text contains it, and the first match is clicked.
                success.getWindow().getDecorView().findViewsWithText(sure, "确定", View.FIND_VIEWS_WITH_TEXT);
                sure.get(0).performClick();
            } else {
                success.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
            assertTrue(verify.isFinishing() && recharge.isFinishing() && success.isFinishing());
        }
    }

    /**
     * The BankInfo carries an id, a number and a holder name but no ID number, so the first
     * confirm fails on the ID. Clearing the number then gives the number toast, which shows that
     * the number is checked before the ID. With both filled, the edit is posted, the screen toasts
     * and finishes, and the backend's first card has the new number.
     */
    @Test
    public void modifyShowsCardChecksFieldsAndPostsEdit() throws Exception {
        loggedIn();
        BankInfo info = new Gson().fromJson("{\"id\":\"1\",\"bankNo\":\"6222020200001234567\",\"acctName\":\"张三\"}", BankInfo.class);
        BankModifyActivity activity = start(BankModifyActivity.class, new Intent(app, BankModifyActivity.class).putExtra("bank_info", info));
        TextView number = activity.findViewById(R.id.bank_modify_no);
        assertEquals("6222020200001234567", number.getText().toString());
        assertEquals("张三", ((TextView) activity.findViewById(R.id.bank_modify_detail)).getText().toString());
        activity.findViewById(R.id.cell_title_sure).performClick();
        assertEquals("请输入开户人身份证号码", latestToast());
        number.setText("");
        activity.findViewById(R.id.cell_title_sure).performClick();
        assertEquals("请输入银行账号", latestToast());

        number.setText("6222000011112222");
        ((TextView) activity.findViewById(R.id.bank_modify_id)).setText("110101199001011234");
        activity.findViewById(R.id.cell_title_sure).performClick();
        waitFor("saved", () -> "修改成功".equals(latestToast()));
        assertTrue(activity.isFinishing());
        assertEquals("6222000011112222", get("yuzuke/bankController/selectBankInfoList").getJSONArray("data").getJSONObject(0).getString("bankNo"));
    }
}
