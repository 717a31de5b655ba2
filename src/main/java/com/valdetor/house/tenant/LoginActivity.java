/*
 * Signs a tenant in by mobile number and password and sends them to the next screen. onCreate
 * first blanks the stored access_token, owner_name and owner_id and the matching MyStaticData
 * fields, so reaching this screen starts from a signed-out state. submitData checks the inputs
 * locally and posts them. On success it saves the token and mobile, binds the push account to the
 * mobile, records the owner when the reply carries one, and opens MainActivity or
 * LandlordSelectActivity depending on the reply's flag. The register and forgot-password rows open
 * their own screens.
 */
package com.valdetor.house.tenant;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.R;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.lipo.views.ToastView;
import cn.mivorio.house.user.sqlite.TaskDBManager;
import cn.mivorio.house.user.utils.KeyBoardUtils;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.utils.MyUrl;
import cn.mivorio.house.user.PhoneVerifyActivity;
import cn.mivorio.house.user.RegistActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends Activity {

	private SharedPreferences preferences;

	private ImageView cell_title_back, cell_title_commit; 
	private TextView cell_title_name, cell_title_sure;
	private EditText login_username, login_password;
	private TextView login_button, login_regist, login_forget;
	/**
	 * Opened in onCreate; closed after an owner query in submitData and again in onDestroy.
	 */
	private TaskDBManager dbManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		preferences = getSharedPreferences("valdetor_user_tenant_info", MODE_PRIVATE);
		dbManager = new TaskDBManager(this);
		initTitle();
		initView();
		SharedPreferences.Editor editor = preferences.edit();
        editor.putString("access_token", "");
        editor.putString("owner_name", "");
        editor.putString("owner_id", "");
        editor.commit();
        MyStaticData.access_token = "";
        MyStaticData.owner_id = "";
	}

	private void initTitle() {
		cell_title_back = (ImageView)findViewById(R.id.cell_title_back);
		cell_title_commit = (ImageView)findViewById(R.id.cell_title_commit);
		cell_title_name = (TextView)findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView)findViewById(R.id.cell_title_sure);
		
		cell_title_back.setVisibility(View.GONE);
		cell_title_name.setText("登录");
	}
	
	private void initView() {
		login_username = (EditText)findViewById(R.id.login_username);
		login_password = (EditText)findViewById(R.id.login_password);
		login_button   = (TextView)findViewById(R.id.login_button);
		login_regist   = (TextView)findViewById(R.id.login_regist);
		login_forget   = (TextView)findViewById(R.id.login_forget);
		
		login_button.setOnClickListener(onclick);
		login_regist.setOnClickListener(onclick);
		login_forget.setOnClickListener(onclick);
		
		// Prefills the mobile kept in MyStaticData, which the success handler below sets.
		login_username.setText(MyStaticData.mobile);
	}
	
	private View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.login_button:
				submitData();
				break;
			case R.id.login_regist:
				startIntent(RegistActivity.class);
				break;
			case R.id.login_forget:
				startIntent(PhoneVerifyActivity.class);
				break;
			default:
				break;
			}
		}
	};
	
	private void submitData() {
		final String mobile = login_username.getText().toString().trim();
		String password = login_password.getText().toString().trim();
		
		// Checks run in order and stop at the first failure: empty mobile, length other than 11,
		// empty password, password shorter than 6. A 10-digit entry gets the second message.
		if("".equals(mobile)){
			ToastView.setToasd(this, "请输入手机号码");
		}else if(mobile.length() != 11){
			ToastView.setToasd(this, "请输入正确的手机号码。");
		}else if("".equals(password)){
			ToastView.setToasd(this, "请输入密码");
		}else if(password.length() < 6){
			ToastView.setToasd(this, "请输入正确的密码格式。密码不少于6位。");
		}else{
			
			// The keyboard is hidden only once every check has passed and the request is about to
			// go out.
			KeyBoardUtils.closeKeybord(login_username, this);
			String url = MyUrl.login_url;
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", mobile);
			params.put("password", password);
			new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {
				
				@Override
				public void success(JSONObject json) {
					MyStaticData.istoLogin = true;
					JSONObject data = json.optJSONObject("data");
					String access_token = data.optString("access_token");
					// The push account is bound to the mobile here and unbound by
					// InformationActivity's quit action.
					AlibabaSDK.getService(CloudPushService.class).bindAccount(mobile);
					String flag = data.optString("flag");
					MyStaticData.access_token = access_token;
					// Every edit in this handler is saved by the single commit at its end, which
					// runs after the next screen has been started.
					SharedPreferences.Editor editor = preferences.edit();
		            editor.putString("access_token", access_token);
		            MyStaticData.mobile = mobile;
		            editor.putString("user_mobile", mobile);
					// A flag that is non-empty and not "2" takes the owner branch; an empty or
					// missing flag (optString gives "") or "2" goes straight to MainActivity.
					if(flag != null && !"".equals(flag) && !"2".equals(flag)){
						String owner_mobile = data.optString("mobile");
						String realname		= data.optString("realname");
						String owner_id		= data.optString("ownerId");
						if(owner_id != null && !"".equals(owner_id)){
							// onCreate blanks MyStaticData.owner_id, so the first successful login
							// on this screen runs the task database query for the owner.
							if("".equals(MyStaticData.owner_id)){
								dbManager.query(owner_id);
								dbManager.closeDB();
							}
							MyStaticData.owner_id = owner_id;
							// Real name and owner mobile are joined by four spaces, e.g. "A" and
							// "B" give "A    B".
							MyStaticData.owner_name = realname + "    " + owner_mobile;
							editor.putString("owner_name", realname + "    " + owner_mobile);
							editor.putString("owner_id", owner_id);
						}
						Intent intent = new Intent();
						// Flag "1" reaches MainActivity only with an owner id; without one the
						// tenant is sent to pick a landlord. Flag "0" goes to MainActivity either
						// way.
						if("1".equals(flag)){
							if(owner_id != null && !"".equals(owner_id)){
								intent.setClass(LoginActivity.this, MainActivity.class);
							}else{
								intent.setClass(LoginActivity.this, LandlordSelectActivity.class);
							}
						}else if("0".equals(flag)){
							intent.setClass(LoginActivity.this, MainActivity.class);
						}
						startActivity(intent);
						finish();
						overridePendingTransition(com.lipo.mylibrary.R.anim.push_right_in, com.lipo.mylibrary.R.anim.push_right_out);
					}else{
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(com.lipo.mylibrary.R.anim.push_right_in, com.lipo.mylibrary.R.anim.push_right_out);
					}
		            editor.commit();
				}
				
				@Override
				public void error(String error, int code) {
				}
			});
		}
	}
	
	/**
	 * Opens class_ with a slide-from-right animation; unlike the success path, this screen is not
	 * finished and stays in the back stack.
	 */
	public void startIntent(Class<?> class_) {
		Intent intent = new Intent();
		intent.setClass(this, class_);
		startActivity(intent);
		overridePendingTransition(com.lipo.mylibrary.R.anim.push_right_in, com.lipo.mylibrary.R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//当为返回键时，调用finish()方法
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back finishes login, asks BaseApplication to remove "MainActivity", and returns true
			// so the default back handling does not run.
			finish();
			BaseApplication.removeActivity("MainActivity");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// closeDB may already have run after an owner query in submitData.
		dbManager.closeDB();
	}
}
