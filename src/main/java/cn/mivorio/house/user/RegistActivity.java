/*
 * Registration screen that validates a phone number, SMS code, name and password, requests an SMS
 * code from the server, and then posts the registration. One shared listener, onclick, routes
 * clicks from the code button, the agreement link and the register button. After a successful code
 * request, task runs a countdown on handler that disables the code button until phoneTime runs
 * out. A successful registration stores the returned access_token in MyStaticData and in
 * preferences, then opens MainActivity. onDestroy removes pending countdown posts.
 */
package cn.mivorio.house.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.R;

import com.lipo.views.ToastView;
import cn.mivorio.house.user.utils.DataUtil;
import cn.mivorio.house.user.utils.KeyBoardUtils;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.utils.MyUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegistActivity extends BaseActivity{
	private ImageView cell_title_back, cell_title_commit;
	private TextView cell_title_name, cell_title_sure, regist_button,
			regist_code_button, regist_agreement;
	private EditText regist_phone, regist_code, regist_name, regist_password,
			regist_password_more;
	private SharedPreferences preferences;
	/**
	 * Built while the activity is constructed on the main thread, so task runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		// Opened before the listeners exist so the registration success callback can write the
		// token.
		preferences = getSharedPreferences("valdetor_user_data",
				MODE_PRIVATE);
		initTitle();
		initView();
	}

	private void initTitle() {
		cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
		cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
		cell_title_name = (TextView) findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
		cell_title_name.setText("注册");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.lipo.mylibrary.R.anim.push_left_in,com.lipo.mylibrary.R.anim.push_left_out);
			}
		});
	}

	private void initView() {
		regist_phone = (EditText) findViewById(R.id.regist_phone);
		regist_code = (EditText) findViewById(R.id.regist_code);
		regist_name = (EditText) findViewById(R.id.regist_name);
		regist_password = (EditText) findViewById(R.id.regist_password);
		regist_password_more = (EditText) findViewById(R.id.regist_password_more);

		regist_code_button = (TextView) findViewById(R.id.regist_code_button);
		regist_agreement = (TextView) findViewById(R.id.regist_agreement);
		regist_button = (TextView) findViewById(R.id.regist_button);

		regist_code_button.setOnClickListener(onclick);
		regist_agreement.setOnClickListener(onclick);
		regist_button.setOnClickListener(onclick);
	}

	/**
	 * Kept as a field because task removes it from the code button during the countdown and
	 * attaches it again afterwards.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.regist_code_button:
				getCode();
				break;
			case R.id.regist_agreement:
				Intent intent =new Intent();
				intent.setClass(RegistActivity.this, WebActivity.class);
				intent.putExtra("web_title", "服务条款");
				intent.putExtra("web_url", MyUrl.tos_url);
				startActivity(intent);overridePendingTransition(com.lipo.mylibrary.R.anim.push_right_in,com.lipo.mylibrary.R.anim.push_right_out);
				break;
			case R.id.regist_button:
				submit();
				break;
			}
		}
	};
	/**
	 * Seconds left in the countdown; it is 60 while idle, task lowers it by one per tick, and it
	 * is reset to 60 when the countdown ends.
	 */
	int phoneTime = 60;

	/**
	 * An empty or non-11-character number only shows a toast and sends nothing; for example, a
	 * 7-digit entry gets the second toast. Unlike submit, the number is passed through
	 * DataUtil.toDenseString before it is posted.
	 */
	private void getCode() {
		String mobile = regist_phone.getText().toString().trim();
		if ("".equals(mobile)) {
			ToastView.setToasd(RegistActivity.this, "请输入手机号码");
		} else if (mobile.length() != 11) {
			ToastView.setToasd(RegistActivity.this, "请输入正确的手机号码。");
		}else{
			String url=MyUrl.sms_send_url;
			Map<String, String> params=new HashMap<String, String>();
			params.put("mobile", DataUtil.toDenseString(mobile));
			new MyHttpConn(RegistActivity.this).postData(url, params, new MyHttpConn.OnResponseListener() {
				
				@Override
				public void success(JSONObject json) {
					// The countdown starts only after the server answers with success, and post
					// runs its first tick at once.
					handler.post(task);
					JSONObject data=json.optJSONObject("data");
				}
				
				@Override
				public void error(String error_msg, int error_code) {
				}
			});
		}
	}

	/**
	 * Ticks once a second: the first run shows "60s" and leaves phoneTime at 59, and the run that
	 * shows "1s" leaves it at 0. The following run restores the button, so the button is locked
	 * for about 60 seconds. Removing the click listener while counting stops a second code
	 * request.
	 */
	Runnable task = new Runnable() {

		@Override
		public void run() {
			if (phoneTime > 0) {
				regist_code_button.setText(phoneTime + "s");
				phoneTime--;
				regist_code_button.setTextColor(getResources().getColor(R.color.main_gray_text));
				regist_code_button.setBackgroundResource(R.drawable.main_gray_bg);
				regist_code_button.setOnClickListener(null);
				handler.postDelayed(task, 1000);
			} else {
				regist_code_button.setText("获取验证码");
				regist_code_button.setTextColor(getResources().getColor(com.lipo.mylibrary.R.color.white));
				regist_code_button.setBackgroundResource(R.drawable.main_color_bg);
				regist_code_button.setOnClickListener(onclick);
				// Reset so the next successful request counts down from 60 again.
				phoneTime = 60;
			}
		}
	};

	/**
	 * Checks run in order and stop at the first failure with its toast. Fields are trimmed first,
	 * so a password typed as " abc123 " counts as 6 characters and passes the minimum length.
	 */
	private void submit() {
		String mobile = regist_phone.getText().toString().trim();
		String code = regist_code.getText().toString().trim();
		String name=regist_name.getText().toString().trim();
		String password=regist_password.getText().toString().trim();
		String password_more=regist_password_more.getText().toString().trim();
		if ("".equals(mobile)) {
			ToastView.setToasd(RegistActivity.this, "请输入手机号码");
		} else if (mobile.length() != 11) {
			ToastView.setToasd(RegistActivity.this, "请输入正确的手机号码。");
		}else if ("".equals(code)) {
			ToastView.setToasd(RegistActivity.this, "请输入手机验证码");
		}else if("".equals(name)){
			ToastView.setToasd(RegistActivity.this, "请输入姓名");
		}else if("".equals(password)){
			ToastView.setToasd(RegistActivity.this, "请输入密码");
		}else if(password.length()<6){
			ToastView.setToasd(RegistActivity.this, "请输入正确的密码格式。密码不少于6位。");
		}else if("".equals(password_more)){
			ToastView.setToasd(RegistActivity.this, "请再次确认密码");
		}else if(!password.equals(password_more)){
			ToastView.setToasd(RegistActivity.this, "两次输入的密码不一致");
		}else{
			// Hides the soft keyboard before the request is sent.
			KeyBoardUtils.closeKeybord(regist_phone, RegistActivity.this);
			String url=MyUrl.regist_url;
			Map<String,String> params=new HashMap<String, String>();
			params.put("mobile", mobile);
			params.put("password", password);
			params.put("smsCode", code);
			params.put("realname", name);
			new MyHttpConn(RegistActivity.this).postData(url, params, new MyHttpConn.OnResponseListener() {
				
				@Override
				public void success(JSONObject json) {
					JSONObject data=json.optJSONObject("data");
					String access_token=data.optString("access_token");
					// Kept in memory for same-process checks such as StartActivity's token test,
					// and also written to preferences under "access_token".
					MyStaticData.access_token=access_token;
					SharedPreferences.Editor editor=preferences.edit();
					editor.putString("access_token", access_token);
					editor.commit();
					Intent intent=new Intent();
					intent.setClass(RegistActivity.this, MainActivity.class);
					// With CLEAR_TOP, if MainActivity is already in the task, the activities above
					// it, including this one, are closed.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(com.lipo.mylibrary.R.anim.push_right_in,com.lipo.mylibrary.R.anim.push_right_out);
				}
				
				@Override
				public void error(String error_msg, int error_code) {}
			});
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a running countdown from posting itself again after the activity is gone.
		handler.removeCallbacks(task);
	}
}
