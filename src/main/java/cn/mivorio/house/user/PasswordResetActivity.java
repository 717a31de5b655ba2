/*
 * Sets a new password without the old one, using the mobile number and SMS code that this screen
 * receives as Intent extras. onCreate reads the extras before it wires the views. submit checks
 * that the new password has at least six characters and was typed the same way twice. When the
 * checks pass, it posts mobile, password and smsCode to MyUrl.forget_password_url. On success it
 * shows a toast and returns to LoginActivity, closing the screens above it.
 */
package cn.mivorio.house.user;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Last step of the reset flow. It sets a new password using the mobile number and SMS code passed
 * in by PhoneVerifyActivity.
 */
public class PasswordResetActivity extends BaseActivity {
    
    private TextView cell_title_name;
    private ImageView cell_title_commit;
    private TextView cell_title_sure;
    private ImageView cell_title_back;
    
    private EditText reset_password_new;

    private EditText reset_password_repeat;
    
    private TextView reset_password_button;
    
    /**
     * Kept as a field only so onCreate can read the extras. The success callback builds its own
     * local Intent, which shadows this one.
     */
    private Intent intent;
    
    /**
     * Both values are set once in onCreate and sent unchanged by submit. Neither one is checked on
     * this screen.
     */
    private String mobile;
    private String validateCode;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        
        intent = getIntent();
        // These keys must match the extras PhoneVerifyActivity puts. If an extra is missing, the
        // field stays null.
        mobile = intent.getStringExtra("phone_mobile");
        validateCode = intent.getStringExtra("validate_code");
        
        initTitle();
        initView();
    }
    
    private void initTitle() {
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        
        cell_title_name.setText("重设密码");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(com.lipo.mylibrary.R.anim.push_left_in,com.lipo.mylibrary.R.anim.push_left_out);
            }
        });
    }
    
    private void initView(){
        reset_password_new = (EditText) findViewById(R.id.reset_password_new);
        reset_password_repeat = (EditText) findViewById(R.id.reset_password_repeat);
        reset_password_button = (TextView) findViewById(R.id.reset_password_button);
        
        reset_password_button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	submit();
            }
        });
    }
    
    private void submit(){
    	// Trimmed the same way as on the modify screen, so "  12345 " counts as five characters
    	// and is rejected.
    	String newPsd= reset_password_new.getText().toString().trim();
        String rePsd= reset_password_repeat.getText().toString().trim();
        if("".equals(newPsd)){
            ToastView.setToasd(this, "请输入新密码");
        }else if(newPsd.length()<6){
            ToastView.setToasd(this, "请输入正确的密码格式。密码不少于6位。");
        }else if("".equals(rePsd)){
            ToastView.setToasd(this, "请重新输入新密码");
        }else if(!newPsd.equals(rePsd)){
            ToastView.setToasd(this, "两次输入的密码不相符，请重新输入");
            reset_password_new.setText("");
            reset_password_repeat.setText("");
        }else{
        	String url = MyUrl.forget_password_url;
		    Map<String, String> params = new HashMap<String, String>();
		    // PhoneVerifyActivity only requires the code to be non-empty. This request is the
		    // first place the code is used.
		    params.put("mobile", mobile);
		    // If an extra was missing, the map holds null under that key and the request is still
		    // made.
		    params.put("password", newPsd);
		    params.put("smsCode", validateCode);
		    new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {

	            @Override
	            public void success(JSONObject json) {
	                ToastView.setToasd(PasswordResetActivity.this, "设定成功");
	                Intent intent = new Intent();
	    	  		intent.setClass(PasswordResetActivity.this, LoginActivity.class);
	    	  		// CLEAR_TOP brings back an existing LoginActivity and finishes every activity
	    	  		// above it, this one included. This screen does not call finish itself.
	    	  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	  		PasswordResetActivity.this.startActivity(intent);
	            }

	            // Nothing happens on failure, so this screen stays open with both fields filled
	            // and the same mobile and code ready for another try.
	            @Override
	            public void error(String msg, int code) {
	            }

		    });
        }
    }
}
