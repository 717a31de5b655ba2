/*
 * Checks a typed card number against the server and, once the user confirms the returned owner
 * name, opens CardRechargeActivity to recharge that card. onCreate registers the screen and builds
 * the title bar and input. The button handler closes the keyboard and then calls getData. getData
 * sends the request and builds the confirmation dialog inside its success callback.
 */
package cn.mivorio.house.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.utils.KeyBoardUtils;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyPublic;
import cn.mivorio.house.user.utils.MyUrl;
import cn.mivorio.house.user.views.MyPromptDialog;

import com.lipo.views.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CardNoVerifiActivity extends BaseActivity {

    private TextView cell_title_name,cell_title_sure;
    private ImageView cell_title_back, cell_title_commit;
    private EditText cardno_verifi_edit;
    private TextView cardno_verifi_button;
    private MyPromptDialog toNextDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key "CardNoVerifiActivity" is the one CardRechargeActivity.finishActivity removes
        // when a recharge started from here (entry_temp 1) ends.
        BaseApplication.addActivity("CardNoVerifiActivity", this);
        setContentView(R.layout.activity_card_no_verifi);

        initTitle();
        initView();
    }

    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);

        cell_title_name.setText("输入卡号");

        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    private void initView() {
        cardno_verifi_edit = (EditText) findViewById(R.id.cardno_verifi_edit);
        cardno_verifi_button = (TextView) findViewById(R.id.cardno_verifi_button);

        cardno_verifi_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                getData();
            }
        });
    }

    /**
     * Trims the input, and an empty result stops with a toast before any request is sent. The
     * number goes to the server under the key "outCode".
     */
    private void getData(){
        final String cardNo = cardno_verifi_edit.getText().toString().trim();
        if(MyPublic.isEmpty(cardNo)){
            ToastView.setToasd(mContext,"请输入卡号");
            return;
        }

        String url = MyUrl.card_render_url;
        Map<String,String> params = new HashMap<String,String>();
        params.put("outCode",cardNo);
        new MyHttpConn(mContext).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                // Reads data.renderName from the response and places it inside the confirmation
                // text, so the user sees whose card it is before going on.
                JSONObject dataObj = json.optJSONObject("data");
                String renderName = dataObj.optString("renderName");
                toNextDialog = new MyPromptDialog(mContext,"卡片验证提示","您当前输入的卡片属于"+renderName+"，确认充值吗？"){
                    @Override
                    public void onClickSure() {
                        // entry_temp 1 tells CardRechargeActivity to identify the card by card_no
                        // rather than by card_id. cardNo is final so that the nested anonymous
                        // classes can capture it.
                        Intent intentA = new Intent();
                        intentA.putExtra("entry_temp",1);
                        intentA.putExtra("card_no",cardNo);
                        startIntent(intentA,CardRechargeActivity.class);
                    }
                };
                toNextDialog.show();
            }

            @Override
            public void error(String msg, int code) {

            }
        });

    }

    private void closeKeyboard(){
        KeyBoardUtils.closeKeybord(cardno_verifi_edit, mContext);
    }
}
