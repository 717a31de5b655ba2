/*
 * Shows the recharge result at the end of the payment flow. The back arrow, the confirm button and
 * the hardware back key each close the screens stored under CardNoVerifiActivity and
 * CardRechargeActivity in BaseApplication's map, then close this one. A key with no stored screen
 * is skipped.
 */
package cn.mivorio.house.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 类：    CardActionSuccessActivity
 * 功能：  充值成功界面
 * 该界面作为发起支付最后的一个界面，关闭时一并关闭充值相关界面
 */
public class CardActionSuccessActivity extends BaseActivity {
    // 标题栏
    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;
    // 跳转intent
    private Intent intent;
    private int entry_temp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_action_success);
        // 通过intent传参
        intent = getIntent();
        entry_temp = intent.getIntExtra("entry_temp", 0);
        // 初始化标题
        initTitle();
    }

    // 初始标题栏
    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
        cell_title_name.setText("充值提示");
        // 返回按钮的点击
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActionSuccess();
            }
        });
    }

    /**
     * 确认按钮的点击，关闭充值相关界面
     *
     * @param view
     */
    public void onSureClick(View view) {
        // Runs the same closing steps as the back arrow.
        finishActionSuccess();
    }

    /**
     * The two recharge screens are closed by key before this screen finishes itself.
     */
    private void finishActionSuccess() {
        BaseApplication.removeActivity("CardNoVerifiActivity");
        BaseApplication.removeActivity("CardRechargeActivity");
        finishActivity();
    }

    /**
     * 返回键同样关闭充值相关界面
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes both recharge screens here, and the key event still goes on to the default
        // handling in super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BaseApplication.removeActivity("CardNoVerifiActivity");
            BaseApplication.removeActivity("CardRechargeActivity");
            finishActivity();
        }
        return super.onKeyDown(keyCode, event);
    }
}
