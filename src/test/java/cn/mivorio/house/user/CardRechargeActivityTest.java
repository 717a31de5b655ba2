/*
 * Drives the recharge screen through its pay-type choice, amount checks, WeChat result handling,
 * server error codes and the hand-off to the bank screen. Tasks the screen files are read back
 * from the backend with get and newestUnpaidTask, which BankActivityTest also uses. WeChat's side
 * is played by starting WXPayEntryActivity and feeding it a PayResp. The test then pauses and
 * resumes the recharge screen, which is when the screen shows the outcome.
 */
package cn.mivorio.house.user;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.user.views.MyPromptSingleDialog;
import cn.mivorio.house.user.views.MySinglePicDialog;
import cn.mivorio.house.user.wxapi.WXPayEntryActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardRechargeActivityTest extends AppTestBase {

    /**
     * With a card id this builds the by-card entry, entry_temp 0 plus card_id; with null it builds
     * the by-number entry, entry_temp 1 with only card_no. For example, recharge(null, "10000002")
     * carries entry_temp 1 and card_no 10000002.
     */
    static Intent recharge(String cardId, String cardNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardRechargeActivity.class).putExtra("card_no", cardNo);
        return cardId == null ? intent.putExtra("entry_temp", 1) : intent.putExtra("entry_temp", 0).putExtra("card_id", cardId);
    }

    /** A reply of the backend stand-in for user 1 (seed-token-1). */
    static JSONObject get(String path) throws Exception {
        // Converts Gson's JsonObject to an org.json JSONObject by way of its string form, because
        // the assertions use org.json.
        return new JSONObject(Api.call(path).toString());
    }

    /** The stand-in's newest unpaid recharge task of user 1, as the tasks list shows it. */
    static JSONObject newestUnpaidTask() {
        try {
            // The data.datas array is read with the newest task first. Any failure, including a
            // missing key or an empty list, becomes an AssertionError, so lambdas given to waitFor
            // can call this without a throws clause.
            return get("yuzuke/renderCardTaskController/applyCardTask").getJSONObject("data").getJSONArray("datas").getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * An empty string leaves an amount blank; the confirm click is what submits.
     */
    private static void pay(CardRechargeActivity activity, String publicAmount, String privateAmount) {
        ((EditText) activity.findViewById(R.id.card_recharge_money)).setText(publicAmount);
        ((EditText) activity.findViewById(R.id.card_recharge_money_personal)).setText(privateAmount);
        activity.findViewById(R.id.cell_title_sure).performClick();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** WeChat's part: it hands its pay answer to the app's entry screen, which closes. */
    private static void weChatAnswers(int errCode) {
        // The entry screen finishes once it has handed the answer on, and the assert pins that.
        WXPayEntryActivity entry = start(WXPayEntryActivity.class);
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
    }

    /**
     * The fee label follows the selected row: row 0 is WeChat and row 1 is bank. Blank amounts
     * give a toast, while 20 public and 5.5 private file a task with payType 3 and both amounts as
     * typed. The backend leaves that task unpaid, so a resume with no WeChat answer shows nothing.
     * Each failure code then shows its own text, and ERR_OK finishes the screen and opens the
     * success screen.
     */
    @Test
    public void feeFollowsPayTypeWeChatPaysUnpaidAndResultCodesAreHandled() throws Exception {
        loggedIn();
        ActivityController<CardRechargeActivity> controller = Robolectric.buildActivity(CardRechargeActivity.class, recharge("1", "10000001")).setup();
        CardRechargeActivity activity = controller.get();
        TextView fee = activity.findViewById(R.id.card_recharge_fade);
        waitFor("WeChat fee", () -> "微信支付收取0.6%手续费".equals(fee.getText().toString()));
        ListView types = activity.findViewById(R.id.card_rechare_list);
        shadowOf(types).performItemClick(1);
        assertEquals("银行卡快捷支付收取0.5%手续费", fee.getText().toString());
        shadowOf(types).performItemClick(0);
        assertEquals("微信支付收取0.6%手续费", fee.getText().toString());

        pay(activity, "", "");
        assertEquals("请输入充值金额", latestToast());
        pay(activity, "20", "5.5");
        // Waiting on cardOutNo keeps the check from reading a seed task before this task has been
        // filed.
        waitFor("recharge task", () -> "10000001".equals(newestUnpaidTask().optString("cardOutNo")));
        JSONObject task = newestUnpaidTask();
        assertEquals("3", task.getString("payType"));
        assertEquals("20", task.getString("publicAmount"));
        assertEquals("5.5", task.getString("privateAmount"));
        // Lets the screen's remaining requests and replies finish before the resume checks, so a
        // late reply cannot raise a dialog among them.
        settle();

        // the payment stand-in leaves it unpaid: coming back shows nothing
        ShadowDialog.reset();
        controller.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
        // codes[i] pairs with texts[i].
        int[] codes = {BaseResp.ErrCode.ERR_COMM, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_SENT_FAILED};
        String[] texts = {"支付失败：支付错误", "支付失败：用户取消", "支付失败"};
        for (int i = 0; i < codes.length; i++) {
            weChatAnswers(codes[i]);
            controller.pause().resume();
            assertTrue(ShadowDialog.getLatestDialog() instanceof MySinglePicDialog);
            assertEquals(texts[i], dialogText(R.id.dialog_single_pic_content));
        }
        weChatAnswers(BaseResp.ErrCode.ERR_OK); // the one "paid" answer, given by the test
        controller.pause().resume();
        assertTrue(activity.isFinishing());
        assertEquals(CardActionSuccessActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The by-number entry shows the number and files a task for card 10000002. Card id 3 draws the
     * server's 1709 answer and an amount of 0 draws 1803, each shown in a single-button prompt. An
     * unknown number draws only a toast with the server's message.
     */
    @Test
    public void chargesByNumberAndShowsServerCodes() {
        loggedIn();
        CardRechargeActivity byNumber = start(CardRechargeActivity.class, recharge(null, "10000002"));
        assertEquals("10000002", ((TextView) byNumber.findViewById(R.id.card_recharge_no)).getText().toString());
        pay(byNumber, "8", "");
        waitFor("recharge by number", () -> "10000002".equals(newestUnpaidTask().optString("cardOutNo")));

        pay(start(CardRechargeActivity.class, recharge("3", "10000003")), "10", "");
        waitFor("1709 dialog", () -> ShadowDialog.getLatestDialog() instanceof MyPromptSingleDialog);
        assertEquals("该卡片状态异常，请联系房东", dialogText(R.id.dialog_prompt_single_content));
        // Without this reset, the 1803 wait would match the 1709 dialog that is still the latest.
        ShadowDialog.reset();
        pay(start(CardRechargeActivity.class, recharge("1", "10000001")), "0", "");
        waitFor("1803 dialog", () -> ShadowDialog.getLatestDialog() instanceof MyPromptSingleDialog);
        assertEquals("充值金额不正确，请重新输入。", dialogText(R.id.dialog_prompt_single_content));
        pay(start(CardRechargeActivity.class, recharge(null, "99999999")), "10", "");
        waitFor("other code's message", () -> "卡片不存在，请核对卡号".equals(latestToast()));
    }

    /**
     * Choosing the bank row and confirming starts BankActivity instead of filing a task. It passes
     * the amount, remark and card id as strings with entry_temp 0; a blank private amount is not
     * passed at all.
     */
    @Test
    public void bankPayOpensBankScreenWithTheCharge() {
        loggedIn();
        CardRechargeActivity activity = start(CardRechargeActivity.class, recharge("1", "10000001"));
        shadowOf((ListView) activity.findViewById(R.id.card_rechare_list)).performItemClick(1);
        ((EditText) activity.findViewById(R.id.card_recharge_remark)).setText("电费");
        pay(activity, "30", "");
        Intent bank = shadowOf(activity).getNextStartedActivity();
        assertEquals(BankActivity.class.getName(), bank.getComponent().getClassName());
        assertEquals("30", bank.getStringExtra("publicAmount"));
        assertNull(bank.getStringExtra("privateAmount"));
        assertEquals("电费", bank.getStringExtra("remark"));
        assertEquals("1", bank.getStringExtra("cardId"));
        assertEquals(0, bank.getIntExtra("entry_temp", -1));
    }
}
