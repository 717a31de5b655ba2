/*
 * Shows the login screen, checks the phone number and password locally, then posts them to the
 * login URL and picks the next screen from the server's reply. onCreate first clears the stored
 * and in-memory session values (access_token, owner_name, owner_id), so each visit starts from an
 * empty session. submitData writes the new token, mobile and any owner fields into the same
 * SharedPreferences file and into MyStaticData. The reply's flag chooses between MainActivity and
 * LandlordSelectActivity. The TaskDBManager created in onCreate is queried only when an owner id
 * comes back, and onDestroy closes it.
 */
package cn.mivorio.house.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.sqlite.TaskDBManager;
import cn.mivorio.house.user.utils.KeyBoardUtils;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyPublic;
import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.utils.MyUrl;
import cn.mivorio.house.user.utils.PermissionsUtil;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.lipo.views.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends Activity {

	private TextView cell_title_sure,
					 login_button,login_regist,login_forget;
	private EditText login_username,login_password;
	
	private ImageView cell_title_back,cell_title_commit;
	private TextView cell_title_name;
	
	private TaskDBManager dbManager;// 数据库操作
	
	private SharedPreferences preferences;// 偏好设置
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        // Opened before the clearing block below and before any login reply, because both write
        // through this field.
        preferences = getSharedPreferences("valdetor_user_data",Context.MODE_PRIVATE);// 获取SharedPreferences对象
        
        dbManager = new TaskDBManager(LoginActivity.this);
        
        initTitle();
        
        initView();
        
        // 清空保存的登录信息
        SharedPreferences.Editor preferences_edit = preferences.edit();
		// Keys are set to empty strings rather than removed. commit() writes synchronously, so the
		// cleared state is on disk before the user can log in again.
		preferences_edit.putString("access_token","");
		preferences_edit.putString("owner_name", "");
		preferences_edit.putString("owner_id", "");
		preferences_edit.commit();
        
        MyStaticData.access_token = "";// 清空内存中的access_token
        MyStaticData.owner_id = "";// 清空内存中的owner_id
        // MyStaticData.mobile is not cleared, so initView can still prefill the username box with
        // the number saved by the last successful login.
        MyStaticData.owner_name = "";
    }
    
    /**
     * 初始化标题头
     */
    private void initTitle(){
    	cell_title_back = (ImageView)findViewById(R.id.cell_title_back);
    	
		cell_title_commit = (ImageView)findViewById(R.id.cell_title_commit);
		cell_title_name = (TextView)findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView)findViewById(R.id.cell_title_sure);
		
		// The title bar has no back arrow on this screen; leaving goes through onKeyDown instead.
		cell_title_back.setVisibility(View.GONE);
		cell_title_name.setText("登录");
    }
    
    /**
     * 初始化视图
     */
    private void initView(){
    	login_username =(EditText)findViewById(R.id.login_username);
    	login_password =(EditText)findViewById(R.id.login_password);
    	
    	login_button = (TextView)findViewById(R.id.login_button);
    	login_regist = (TextView)findViewById(R.id.login_regist);
    	login_forget = (TextView)findViewById(R.id.login_forget);
    	
    	login_button.setOnClickListener(onclick);
    	login_regist.setOnClickListener(onclick);
    	login_forget.setOnClickListener(onclick);
    	
    	// Prefills the phone number held in MyStaticData.mobile, which success sets on each
    	// successful login.
    	login_username.setText(MyStaticData.mobile);
    }
    
    /**
	 * UI点击监听
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_button:// 提交
				// Submission goes ahead only when PermissionsUtil.requestMid returns true;
				// otherwise the tap does nothing and the user has to tap again.
				if(PermissionsUtil.requestMid(LoginActivity.this)){
					submitData();
				}
				
				break;
			case R.id.login_regist:// 跳转注册界面
				startIntent(RegistActivity.class);
				
				break;
			case R.id.login_forget:// 跳转修改密码界面
				startIntent(PhoneVerifyActivity.class);
				
				break;

			default:
				break;
			}
		}
	};
    
	/**
	 * 提交数据
	 */
	private void submitData(){
		// Both inputs are trimmed, so surrounding spaces are neither sent nor counted toward the
		// length checks below.
		final String mobile = login_username.getText().toString().trim();// 手机号
		String password = login_password.getText().toString().trim();// 密码
		
		// The checks run in order and only the first failure shows a toast. For example, mobile
		// "1380013800" (10 characters) fails the length check and the password is never examined.
		// Only the length is tested, so any 11 characters pass.
		if ("".equals(mobile)) {
			ToastView.setToasd(LoginActivity.this, "请输入手机号码");
		}else if(mobile.length() != 11){
			ToastView.setToasd(LoginActivity.this, "请输入正确的手机号码。");
		}else if("".equals(password)){
			ToastView.setToasd(LoginActivity.this, "请输入密码");
		}else if(password.length() < 6){
			ToastView.setToasd(LoginActivity.this, "请输入正确的密码格式。密码不少于6位。");
		}else{
			KeyBoardUtils.closeKeybord(login_username,LoginActivity.this);
			
			String url = MyUrl.login_url;
	        Map<String, String> params = new HashMap<String, String>();
	        params.put("mobile",mobile);
	        params.put("password",password);
	        
	        // Only the success callback acts on the reply; it reads the token and flag from the
	        // response's "data" object.
	        new MyHttpConn(LoginActivity.this).postData(url, params, new MyHttpConn.OnResponseListener() {
	            @Override
	            public void success(JSONObject json) {
	            	MyStaticData.istoLogin = true;// 是否是从登陆界面过来
	            	
	            	JSONObject data = json.optJSONObject("data");
	            	String access_token = data.optString("access_token");// 获取access_token
	            	
	            	// 阿里云推送绑定账号
	            	PushServiceFactory.getCloudPushService().bindAccount(mobile, new CommonCallback() {
	            	    @Override
	            	    public void onSuccess(String response) {
	            	    }
	            	    @Override
	            	    public void onFailed(String errorCode, String errorMsg) {
	            	    }
	            	});
	            	
	            	
	            	// The flag selects the route below: empty or "2" goes straight to the home
	            	// page, "1" depends on whether an owner id came back, and "0" goes to the home
	            	// page after storing the owner fields.
	            	String flag = data.optString("flag");// 登录标识
	            	
	            	MyStaticData.access_token = access_token;// 将获取的access_token保存在内存中
	            	
	            	// 存进access_token
	            	SharedPreferences.Editor preferences_edit = preferences.edit();
					// This one editor collects the token, the mobile and any owner fields, and is
					// committed once at the end of success, after the navigation calls.
					preferences_edit.putString("access_token",access_token);
					
					MyStaticData.mobile = mobile;
	            	preferences_edit.putString("user_mobile", mobile);// 存入用户手机号
	            	
	            	
	            	// This path never reads the owner fields, so owner_id and owner_name stay as
	            	// cleared in onCreate.
	            	if(flag == null || "".equals(flag) || "2".equals(flag)){// 直接进入首页
	        			Intent intent = new Intent();
	        			intent.setClass(LoginActivity.this, MainActivity.class);
	        			startActivity(intent);
	        			
	        			// Finishing here removes the login screen, so pressing back in
	        			// MainActivity does not return to it.
	        			finish();
	        			
	        			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	            	}else{
	            		String owner_mobile = data.optString("mobile");
		            	String realname = data.optString("realname");
		            	String owner_id = data.optString("ownerId");
		            	
		            	// Owner fields are stored only when the reply carries a non-empty ownerId.
		            	if(owner_id != null && !"".equals(owner_id)){
		            		// 内存中尚无业主id时查询该业主的任务
		            		if("".equals(MyStaticData.owner_id)){
		            			dbManager.query(owner_id);
		            			dbManager.closeDB();
		            		}
		            		
		            		MyStaticData.owner_id = owner_id;
		            		
		            		// The display name is realname, four spaces, then the mobile passed
		            		// through MyPublic.encyMobile. The same string is saved under
		            		// owner_name.
		            		MyStaticData.owner_name = realname + "    " + MyPublic.encyMobile(owner_mobile);
		            		preferences_edit.putString("owner_name", realname + "    " + MyPublic.encyMobile(owner_mobile));
		            		preferences_edit.putString("owner_id", owner_id);
		            	}
		            	
		            	Intent intent = new Intent();
	            		// With flag "1", an owner id leads to MainActivity and a missing one leads
	            		// to LandlordSelectActivity to choose a landlord.
	            		if("1".equals(flag)){// 无业主id时选择房东
	            			if(owner_id != null && !"".equals(owner_id)){
	            				intent.setClass(LoginActivity.this, MainActivity.class);
		            		}else{
		            			intent.setClass(LoginActivity.this, LandlordSelectActivity.class);
		            		}
		            	}else if("0".equals(flag)){// 进入首页
		            		intent.setClass(LoginActivity.this, MainActivity.class);
		            	}
	            		
	            		startActivity(intent);
	            		
	            		finish();
	            		
	            		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	            	}
	            	
	            	// startActivity and finish return at once, so this commit still runs on every
	            	// route and saves what the editor collected.
	            	preferences_edit.commit();
	            	
	            }

	            // A failed request leaves this screen as it is, with both inputs still filled.
	            @Override
	            public void error(String msg, int code) {
	            }

	        });
		}
	}
	
	
	/**
	 * 页面跳转
	 * @param className
	 */
	public void startIntent(Class<?> className){
		// Unlike the routes after a login, this does not finish the login screen, so back returns
		// here from registration or password reset.
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, className);
		startActivity(intent);
		
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * 返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the login screen and removes the entry that MainActivity.onCreate
		// registered with BaseApplication under "MainActivity". Returning true stops the default
		// back handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
			BaseApplication.removeActivity("MainActivity");
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Runs whether or not the query path ran, so closeDB can be called here after it was
		// already called in success.
		dbManager.closeDB();
	}  
}
