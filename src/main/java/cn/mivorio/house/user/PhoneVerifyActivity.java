/*
 * First step of the reset flow. It requests an SMS code for a mobile number, then forwards the
 * number and the typed code to PasswordResetActivity. One shared click listener dispatches by view
 * id to getCode or to submit. A successful code request starts a Runnable on a Handler that counts
 * the resend button down once per second while the button has no listener. phoneTime is the state
 * shared between those runs, and onDestroy removes any run still pending.
 */
package cn.mivorio.house.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.R;

import com.lipo.views.ToastView;
import cn.mivorio.house.user.utils.DataUtil;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Collects the mobile number and SMS code, then hands both to PasswordResetActivity.
 */
public class PhoneVerifyActivity extends BaseActivity {
    
    private TextView cell_title_name;
    private ImageView cell_title_commit;
    private TextView cell_title_sure;
    private ImageView cell_title_back;
    
    private EditText phone_verify_phone;
    
    private EditText phone_verify_code;

    private TextView phone_verify_code_button;

    private TextView phone_verify_button;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verify);
        initTitle();
        initView();
    }
    
    private void initTitle(){
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        
        cell_title_name.setText("验证手机");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(com.lipo.mylibrary.R.anim.push_left_in,com.lipo.mylibrary.R.anim.push_left_out);
            }
        });
    }
    
    private void initView(){
        phone_verify_phone = (EditText) findViewById(R.id.phone_verify_phone);
        phone_verify_code = (EditText) findViewById(R.id.phone_verify_code);
        phone_verify_code_button = (TextView) findViewById(R.id.phone_verify_code_button);
        phone_verify_button = (TextView) findViewById(R.id.phone_verify_button);
        // Both buttons share one listener object, and the countdown later detaches and reattaches
        // that same object on the code button.
        phone_verify_code_button.setOnClickListener(onclick);
        phone_verify_button.setOnClickListener(onclick);
    }
    
    /**
     * Created during construction on the main thread, so the tasks it runs execute on the main
     * looper, where the views can be updated.
     */
    private Handler handler = new Handler();
    /**
     * Held in a field rather than created inline, because the countdown task must reattach this
     * exact listener when it finishes.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids that match neither case are ignored.
            switch (v.getId()) {
                case R.id.phone_verify_code_button:
                    getCode();
                    break;
                case R.id.phone_verify_button:
                    submit();
                    break;
                    
            }
        }
    };
    
    
    
    

    /**
     * Seconds left in the resend countdown. It is reset to 60 once it reaches 0.
     */
    int phoneTime = 60;
    /**
     * Each run shows the seconds left, greys out the button and removes its listener so no second
     * code can be requested, then reposts itself one second later. At 0 it restores the label,
     * colors and listener, so the button stays disabled for about 60 seconds (showing 60s down to
     * 1s).
     */
    Runnable task = new Runnable() {
        @Override
        public void run() {
            if(phoneTime>0){
                phone_verify_code_button.setText(phoneTime + "s");
                phoneTime--;
                phone_verify_code_button.setTextColor(getResources().getColor(R.color.main_gray_text));
                phone_verify_code_button.setBackgroundResource(R.drawable.main_gray_bg);
                phone_verify_code_button.setOnClickListener(null);
                // Reposting the same task object is what lets onDestroy cancel the countdown with
                // a single removeCallbacks call.
                handler.postDelayed(task, 1000);
            }else{
                phone_verify_code_button.setText("获取验证码");
                phone_verify_code_button.setTextColor(getResources().getColor(com.lipo.mylibrary.R.color.white));
                phone_verify_code_button.setBackgroundResource(R.drawable.main_color_bg);
                phone_verify_code_button.setOnClickListener(onclick);
                // Resetting here means the next successful request starts again at 60s instead of
                // 0.
                phoneTime = 60;
            }
        }
    };
    
    private void getCode(){
    	String mobile = phone_verify_phone.getText().toString().trim();
        if("".equals(mobile)){
            ToastView.setToasd(this, "请输入手机号码");
        }else if(mobile.length()!=11){
            ToastView.setToasd(this, "请输入正确的手机号码。");
        }else{
            String url = MyUrl.sms_send_url;
            Map<String, String> params = new HashMap<String, String>();
            // The number is sent through DataUtil.toDenseString here, while submit passes the
            // plain trimmed number on to the next screen.
            params.put("mobile", DataUtil.toDenseString(mobile));
            new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {

                @Override
                public void success(JSONObject json) {
                    ToastView.setToasd(PhoneVerifyActivity.this, "发送成功");
                    // The countdown starts only after the server reports success, so a failed
                    // request leaves the button clickable for an immediate retry.
                    handler.post(task);
                }

                @Override
                public void error(String msg, int code) {
                }

            });
        }
    }
    
    private void submit(){
        String mobile = phone_verify_phone.getText().toString().trim();
        String code = phone_verify_code.getText().toString().trim();
        // Repeats the same emptiness and 11-character checks as getCode, because the number may
        // have been edited after the code was sent.
        if("".equals(mobile)){
            ToastView.setToasd(this, "请输入手机号码");
        }else if(mobile.length()!=11){
            ToastView.setToasd(this, "请输入正确的手机号码。");
        }else if("".equals(code)){
            ToastView.setToasd(this, "请输入手机验证码");
        }else{
            Intent intent = new Intent();
            intent.setClass(this, PasswordResetActivity.class);
            // These keys must match what PasswordResetActivity reads in onCreate.
            intent.putExtra("phone_mobile", mobile);
            intent.putExtra("validate_code", code);
            // This screen is not finished, so Back from the reset screen returns here with the
            // fields still filled.
            startActivity(intent);
            overridePendingTransition(com.lipo.mylibrary.R.anim.push_right_in,com.lipo.mylibrary.R.anim.push_right_out);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending countdown tick from touching the views after the activity is destroyed.
        handler.removeCallbacks(task);
    }
    
    
}
