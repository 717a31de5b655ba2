/*
 * Lets the user change the password by typing the current one and the new one twice. onCreate
 * inflates the layout, then wires the title bar's back button and the submit button. A click on
 * submit runs the local checks in submit and, only if all of them pass, posts both passwords
 * through MyHttpConn to MyUrl.update_password_url. The success callback shows a toast and closes
 * the screen; the error callback does nothing here.
 */
package cn.mivorio.house.user;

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
 * Screen for changing the password when the current one is known.
 */
public class PasswordModifyActivity extends BaseActivity{
    
    private TextView cell_title_name;
    private ImageView cell_title_commit;
    private TextView cell_title_sure;
    private ImageView cell_title_back;
    
    private EditText password_modify_old;//原密码
    
    private EditText password_modify_new;//新密码

    private EditText password_modify_repeat;//重复密码
    
    private TextView password_modify_button;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_modify);
        initTitle();
        initView();
    }
    
    private void initTitle(){
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        
        cell_title_name.setText("修改密码");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so that the closing uses the library's push-left
                // animations instead of the default transition.
                overridePendingTransition(com.lipo.mylibrary.R.anim.push_left_in,com.lipo.mylibrary.R.anim.push_left_out);
            }
        });
    }
    
    private void initView(){
        password_modify_old = (EditText) findViewById(R.id.password_modify_old);
        password_modify_new = (EditText) findViewById(R.id.password_modify_new);
        password_modify_repeat = (EditText) findViewById(R.id.password_modify_repeat);
        password_modify_button = (TextView) findViewById(R.id.password_modify_button);
        // The submit button is a TextView with a click listener, and pressing it is the only path
        // to submit.
        password_modify_button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	submit();
            }
        });
    }
    
    private void submit(){
    	// Input is trimmed, so leading and trailing spaces never count toward the six-character
    	// minimum and are not sent.
    	String oldPsd = password_modify_old.getText().toString().trim();
        String newPsd = password_modify_new.getText().toString().trim();
        String rePsd = password_modify_repeat.getText().toString().trim();
        // Checks run in order and only the first failure is shown. The current password must also
        // be at least six characters.
        if("".equals(oldPsd)){
            ToastView.setToasd(this, "请输入当前密码");
        }else if(oldPsd.length()<6){
            ToastView.setToasd(this, "请输入正确的密码格式。密码不少于6位。");
        }else if("".equals(newPsd)){
            ToastView.setToasd(this, "请输入新密码");
        }else if(newPsd.length()<6){
            ToastView.setToasd(this, "请输入正确的密码格式。新密码不少于6位。");
        }else if("".equals(rePsd)){
            ToastView.setToasd(this, "请再次输入新密码");
        }else if(!newPsd.equals(rePsd)){
            ToastView.setToasd(this, "两个输入的密码不相符");
        }else{
        	String url = MyUrl.update_password_url;
        	Map<String, String> params = new HashMap<String, String>();
        	// Only the current password and the new one are sent. The repeat value is used just
        	// for the local check above.
        	params.put("oldPassword", oldPsd);
        	params.put("password", newPsd);
		    // The outcome is delivered to this listener rather than returned, so submit ends as
		    // soon as the request is handed off.
		    new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {

                @Override
                public void success(JSONObject json) {
                	// The screen closes only on success. On error the fields keep what was typed.
                	ToastView.setToasd(PasswordModifyActivity.this, "修改成功");
                	finishActivity();
                }

                @Override
                public void error(String msg, int code) {
                }

		    });
        }
    }
}
