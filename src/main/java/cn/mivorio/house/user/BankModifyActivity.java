/*
 * Lets the user edit a saved quick-pay card. The card arrives as a serialized BankInfo under the
 * bank_info extra; its number and holder name prefill the fields, while the ID number field starts
 * empty. Saving checks the three fields in order and posts them with the card's id to the edit
 * endpoint. On success it shows a toast and closes the screen.
 */
package cn.mivorio.house.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.bean.BankInfo;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyUrl;

import com.lipo.views.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类：    BankModifyActivity
 * 功能：   修改已绑定的银行卡快捷支付的界面
 * 这个界面用于修改已绑定的快捷支付的银行卡号
 * 从上一个界面传过来的银行卡信息，其中的id，用来修改当前的卡片的时候作为请求标识
 */
public class BankModifyActivity extends BaseActivity {
    // 标题栏
    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;
    // 界面控件
    private TextView bank_modify_no, bank_modify_detail, bank_modify_id;
    // 跳转
    private Intent intent;
    /**
     * Card being edited. onCreate reads it before initView uses it, and its id identifies the card
     * in the edit request.
     */
    private BankInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_modify);
        // 通过intent传参
        intent = getIntent();
        info = (BankInfo) intent.getSerializableExtra("bank_info");
        initTitle();
        initView();
    }

    // 初始标题栏
    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
        cell_title_sure.setVisibility(View.VISIBLE);
        cell_title_name.setText("修改绑定银行");
        cell_title_sure.setText("保存");
        // 返回按钮的点击
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // 给跳转指定一个动画，从左边出来
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // 提交按钮的点击
        cell_title_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitData();
            }
        });
    }

    // 初始控件
    private void initView() {
        // 3个数据输入框
        bank_modify_no = (TextView) findViewById(R.id.bank_modify_no);
        bank_modify_detail = (TextView) findViewById(R.id.bank_modify_detail);
        bank_modify_id = (TextView) findViewById(R.id.bank_modify_id);
        // 给以上控件赋值
        bank_modify_no.setText(info.getBankNo());
        bank_modify_detail.setText(info.getAcctName());
    }

    /**
     * 向服务器端提交数据
     */
    private void submitData() {
        // Each value is trimmed, so a field holding only spaces counts as empty. The first empty
        // field shows its toast and nothing is posted.
        String bankNo = bank_modify_no.getText().toString().trim();
        String acctName = bank_modify_detail.getText().toString().trim();
        String idNumber = bank_modify_id.getText().toString().trim();
        if ("".equals(bankNo)) {
            ToastView.setToasd(this, "请输入银行账号");
        } else if ("".equals(acctName)) {
            ToastView.setToasd(this, "请输入开户人姓名");
        } else if ("".equals(idNumber)) {
            ToastView.setToasd(this, "请输入开户人身份证号码");
        } else {
            String url = MyUrl.bank_edit_url;
            Map<String, String> params = new HashMap<>();
            // The id comes from the card that was passed in, not from any field, so only the
            // number, name and ID can change.
            params.put("id", info.getId());
            params.put("bankNo", bankNo);
            params.put("acctName", acctName);
            params.put("idNumber", idNumber);
            new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {
                @Override
                public void success(JSONObject json) {
                    // The reply body is not read; reaching this callback is taken as a saved
                    // change.
                    ToastView.setToasd(BankModifyActivity.this, "修改成功");
                    finishActivity();
                }

                @Override
                public void error(String msg, int code) {
                }
            });
        }
    }
}
