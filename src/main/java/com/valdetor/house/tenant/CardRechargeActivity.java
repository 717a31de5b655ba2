/*
 * Lets a tenant request a top-up for one card, identified by the card_no and card_id extras. The
 * title's 充值 button requires at least one of the two amount fields, then shows a confirmation
 * dialog. Confirming posts the request, and the response code picks the outcome. Code 1 stores the
 * new task id and offers to open CardTaskDetailActivity for it. Codes 1709 and 1803 show a fixed
 * message, and any other code toasts the server's message.
 */
package com.valdetor.house.tenant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.R;

import com.lipo.views.ToastView;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyUrl;
import cn.mivorio.house.user.BaseActivity;
import com.valdetor.house.tenant.views.MyPromptDialog;
import com.valdetor.house.tenant.views.MyPromptSingleDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CardRechargeActivity extends BaseActivity {
    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;
    private EditText card_recharge_no, card_recharge_money, card_recharge_money_personal, card_recharge_remark;

    /**
     * cardNO fills the card-number field and cardId is sent as the request's cardId. card_task_id
     * is set only by a successful response and is read by showBackDialog when it opens the task
     * page.
     */
    private String cardNO = "", cardId = "", card_task_id;
    /**
     * Holds the code of the latest charge response; it is 0 until a response arrives.
     */
    private int code = 0;
    private Intent intent;

    private String dialogTitle = "温馨提示";
    /**
     * Text of the confirmation dialog. It tells the user that the landlord must approve the
     * request and that the card must then be written at a terminal.
     */
    private String kaiContent = "充值申请将提交给房东，并等待其完成审核，完成后需持卡至充值终端进行写卡，完成充值。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_recharge);
        intent = getIntent();
        // getStringExtra returns null when the extra is absent; initView's empty-string check does
        // not catch null, so the field is then set to null.
        cardNO = intent.getStringExtra("card_no");
        cardId = intent.getStringExtra("card_id");
        initTitle();
        initView();
    }

    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
        cell_title_sure.setVisibility(View.VISIBLE);
        cell_title_name.setText("卡片充值申请");
        cell_title_sure.setText("充值");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CardRechargeActivity.this.overridePendingTransition(com.lipo.mylibrary.R.anim.push_left_in,
                        com.lipo.mylibrary.R.anim.push_left_out);
            }
        });
        cell_title_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either amount is enough, and trim makes whitespace-only input count as empty.
                // Example: money "50" with the personal field blank opens the dialog; both blank
                // shows the toast instead.
                String privateAmount = card_recharge_money.getText().toString().trim();
                String publicAmount = card_recharge_money_personal.getText().toString().trim();
                if ("".equals(privateAmount) && "".equals(publicAmount)) {
                    ToastView.setToasd(mContext, "请输入充值金额");
                } else {
                    showChargeDialog();
                }
            }
        });
    }

    private void initView() {
        card_recharge_no = (EditText) findViewById(R.id.card_recharge_no);
        card_recharge_money = (EditText) findViewById(R.id.card_recharge_money);
        card_recharge_money_personal = (EditText) findViewById(R.id.card_recharge_money_personal);
        card_recharge_remark = (EditText) findViewById(R.id.card_recharge_remark);
        if (!"".equals(cardNO)) {
            card_recharge_no.setText(cardNO);
        }
    }

    private void showSingleDialog(String content) {
        MyPromptSingleDialog dialog = new MyPromptSingleDialog(CardRechargeActivity.this,
                dialogTitle, content);
        dialog.show();
    }

    /**
     * 充值提醒
     */
    private void showChargeDialog() {
        // The request is sent only from this dialog's confirm button, so the user always sees the
        // approval notice first.
        MyPromptDialog dialog = new MyPromptDialog(CardRechargeActivity.this,
                dialogTitle, kaiContent) {
            @Override
            public void onClickSure() {
                chargeMoney();
            }
        };
        dialog.setButtonContent("取消", "确认充值");
        dialog.setContentColor(getResources().getColor(R.color.main_color));
        dialog.show();
    }

    /**
     * Shows a two-button prompt with caller-chosen labels, whose confirm handler does nothing in
     * this class.
     */
    private void showPromptDialog(String tip, String cancel, String sure) {
        MyPromptDialog dialog = new MyPromptDialog(CardRechargeActivity.this,
                dialogTitle, tip) {
            @Override
            public void onClickSure() {
            }
        };
        dialog.setButtonContent(cancel, sure);
        dialog.setContentColor(getResources().getColor(R.color.main_color));
        dialog.show();
    }

    private void showBackDialog() {
        MyPromptDialog dialog = new MyPromptDialog(CardRechargeActivity.this,
                dialogTitle, "充值申请已成功提交给房东，请等待审核。") {
            @Override
            public void onClickSure() {
                // entry_temp 1 makes CardTaskDetailActivity load task_id from this intent instead
                // of a pending push task id. finish() then removes this form from the back stack.
                Intent intentD = new Intent();
                intentD.setClass(mContext, CardTaskDetailActivity.class);
                intentD.putExtra("status_temp", 1);
                intentD.putExtra("entry_temp", 1);
                intentD.putExtra("task_id", card_task_id);
                startActivity(intentD);
                finish();
                CardRechargeActivity.this.overridePendingTransition(com.lipo.mylibrary.R.anim.push_right_in,
                        com.lipo.mylibrary.R.anim.push_right_out);
            }
        };
        // Choosing 我知道了 leaves through BaseActivity's finishActivity instead of opening the task.
        dialog.setCancleClick(new MyPromptDialog.CancleClick() {
            @Override
            public void onClickCancel() {
                finishActivity();
            }
        });
        dialog.setButtonContent("我知道了", "查看充值任务");
        dialog.show();
    }

    /**
     * 充值
     */
    private void chargeMoney() {
        // The fields are read again at confirm time, so the values sent are the ones shown when
        // confirm is pressed, and the empty check is repeated.
        String privateAmount = card_recharge_money.getText().toString().trim();
        String publicAmount = card_recharge_money_personal.getText().toString().trim();
        String remark = card_recharge_remark.getText().toString().trim();
        String url = MyUrl.card_charge_url;
        Map<String, String> params = new HashMap<>();
        params.put("cardId", cardId);
        if ("".equals(privateAmount) && "".equals(publicAmount)) {
            ToastView.setToasd(mContext, "请输入充值金额");
        } else {
            // Only non-empty amounts are sent, while the remark is always sent, even when empty.
            // Example: private blank and public "20" gives cardId, publicAmount=20 and remark="".
            if (!"".equals(privateAmount)) {
                params.put("privateAmount", privateAmount);
            }
            if (!"".equals(publicAmount)) {
                params.put("publicAmount", publicAmount);
            }
            params.put("remark", remark);
            MyHttpConn conn = new MyHttpConn(CardRechargeActivity.this);
            conn.postDataS(url, params, new MyHttpConn.OnResponseListener() {
                @Override
                public void success(JSONObject json) {
                    // optInt yields 0 when code is missing, which falls through to the toast
                    // branch with optString's message.
                    code = json.optInt("code");
                    if (code == 1) {
                        JSONObject data = json.optJSONObject("data");
                        // The id under data is kept so the follow-up dialog can open this task's
                        // detail page.
                        card_task_id = data.optString("id");
                        showBackDialog();
                    } else if (code == 1709) {
                        showSingleDialog("该卡片状态异常，请联系房东");
                    } else if (code == 1803) {
                        showSingleDialog("充值金额不正确，请重新输入。");
                    } else {
                        ToastView.setToasd(mContext, json.optString("message"));
                    }
                }

                // Transport errors get no handling here, so the form stays open with its input.
                @Override
                public void error(String msg, int code) {

                }
            });
        }
    }

}
