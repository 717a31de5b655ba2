/*
 * Tests the card-number entry screen. An empty number gives a toast, and an unknown number gives
 * the backend's not-found message without a confirm dialog. A known number opens a confirm dialog
 * naming the card's holder, and confirming it starts the recharge screen.
 */
package cn.mivorio.house.user;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.mivorio.house.user.views.MyPromptDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardNoVerifiActivityTest extends AppTestBase {

    /**
     * Confirming starts CardRechargeActivity with entry_temp 1 and the typed card_no, the same
     * by-number entry that CardRechargeActivityTest.recharge builds when no card id is given.
     */
    @Test
    public void checksNumberLooksUpHolderAndOpensRechargeByNumber() {
        loggedIn();
        CardNoVerifiActivity activity = start(CardNoVerifiActivity.class);
        EditText number = activity.findViewById(R.id.cardno_verifi_edit);
        activity.findViewById(R.id.cardno_verifi_button).performClick();
        assertEquals("请输入卡号", latestToast());

        number.setText("99999999");
        activity.findViewById(R.id.cardno_verifi_button).performClick();
        waitFor("unknown card message", () -> "卡片不存在，请核对卡号".equals(latestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof MyPromptDialog);

        number.setText("10000001");
        activity.findViewById(R.id.cardno_verifi_button).performClick();
        waitFor("confirm dialog", () -> ShadowDialog.getLatestDialog() instanceof MyPromptDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_prompt_content)).getText().toString().contains("张三"));
        dialog.findViewById(R.id.dialog_prompt_sure_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardRechargeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("entry_temp", 0));
        assertEquals("10000001", next.getStringExtra("card_no"));
    }
}
