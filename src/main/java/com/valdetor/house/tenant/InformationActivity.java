/*
 * Shows the signed-in tenant's account details and lets the user change gender, QQ, ID number and
 * email, then posts the changes back. onCreate binds the views before calling getUserInfo, so the
 * fetched UserInfo can fill them in fillData. The title bar's save text runs updateUser. The
 * gender choice lives in sex_temp, which fillData sets first, the two gender rows change, and
 * updateUser reads when building the request. The quit row clears the stored token, unbinds the
 * push account and returns to LoginActivity.
 */
package com.valdetor.house.tenant;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.R;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.google.gson.Gson;
import com.lipo.views.ToastView;
import cn.mivorio.house.user.bean.UserInfo;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.utils.MyUrl;
import cn.mivorio.house.user.BaseActivity;
import cn.mivorio.house.user.PasswordModifyActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InformationActivity extends BaseActivity {

	private SharedPreferences preferences;
	private ImageView 	cell_title_back, cell_title_commit;
	private TextView 	cell_title_name, cell_title_sure;
	private TextView 	information_quit, information_id, information_name;
	private EditText 	information_qq, information_idno, information_email;
	private View 		information_sex_man, information_sex_girl, information_repassword;
	private ImageView 	information_sex_man_radio, information_sex_girl_radio;
	/**
	 * 0 selects the man row and 1 the girl row; updateUser sends the value plus one, so the server
	 * receives "1" or "2".
	 */
	private int 		sex_temp = 0;
	
	private Gson gson;
	private UserInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		// Same preferences file that LoginActivity writes access_token into; the quit action
		// blanks that key here.
		preferences = getSharedPreferences("valdetor_user_tenant_info", MODE_PRIVATE);
		initTitle();
		initView();
		gson = new Gson();
		// Runs after initView because its reply handler writes straight into the bound views.
		getUserInfo();
	}
	
	private void initTitle() {
		cell_title_back = (ImageView)findViewById(R.id.cell_title_back);
		cell_title_commit = (ImageView)findViewById(R.id.cell_title_commit);
		cell_title_name = (TextView)findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView)findViewById(R.id.cell_title_sure);
		// Made visible so the title bar offers a save action, wired below to updateUser.
		cell_title_sure.setVisibility(View.VISIBLE);
		
		cell_title_name.setText("账号信息");
		cell_title_sure.setText("保存");
		
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.lipo.mylibrary.R.anim.push_left_in, com.lipo.mylibrary.R.anim.push_left_out);
			}
		});
		cell_title_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateUser();
			}
		});
	}
	
	private void initView() {
		information_quit	= (TextView)findViewById(R.id.information_quit);
		information_id		= (TextView)findViewById(R.id.information_id);
		information_name	= (TextView)findViewById(R.id.information_name);
		information_repassword		= findViewById(R.id.information_repassword);
		information_sex_man			= findViewById(R.id.information_sex_man);
		information_sex_girl		= findViewById(R.id.information_sex_girl);
		information_sex_man_radio		= (ImageView)findViewById(R.id.information_sex_man_radio);
		information_sex_girl_radio		= (ImageView)findViewById(R.id.information_sex_girl_radio);
		information_qq		= (EditText)findViewById(R.id.information_qq);
		information_idno	= (EditText)findViewById(R.id.information_idno);
		information_email	= (EditText)findViewById(R.id.information_email);
		
		information_quit.setOnClickListener(onclick);
		information_repassword.setOnClickListener(onclick);
		information_sex_man.setOnClickListener(onclick);
		information_sex_girl.setOnClickListener(onclick);
	}
	
	
	/**
	 * One listener shared by the quit, password and two gender rows, dispatched by view id.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.information_quit:
				// The token is cleared both in memory and in preferences so the two copies agree
				// after sign-out.
				MyStaticData.access_token = "";
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("access_token", "");
				editor.commit();
				
				AlibabaSDK.getService(CloudPushService.class).unbindAccount();
				Intent intentY = new Intent();
				finish();
				startIntent(intentY, LoginActivity.class);
				break;
			case R.id.information_repassword:
				startIntent(PasswordModifyActivity.class);
				break;
			case R.id.information_sex_man:
				// The guard skips redrawing the radio images when this row is already selected.
				if(sex_temp != 0){
					sex_temp = 0;
					information_sex_man_radio.setImageResource(R.drawable.selected);
					information_sex_girl_radio.setImageResource(R.drawable.selectno);
				}
				break;
			case R.id.information_sex_girl:
				if(sex_temp != 1){
					sex_temp = 1;
					information_sex_girl_radio.setImageResource(R.drawable.selected);
					information_sex_man_radio.setImageResource(R.drawable.selectno);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void getUserInfo() {
		String url = MyUrl.user_info_url;
		Map<String, String> params = new HashMap<String, String>();
		new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
			
			@Override
			public void success(JSONObject json) {
				JSONObject data = json.optJSONObject("data");
				// The whole data object is mapped onto UserInfo by Gson; if the request fails,
				// error does nothing and the fields stay as laid out.
				info = gson.fromJson(data.toString(), UserInfo.class);
				fillData();
			}
			
			@Override
			public void error(String error, int code) {
			}
		});
	}
	
	private void fillData() {
		information_id.setText(info.getUsername());
		information_name.setText(info.getRealname());
		// Gender code "1" maps to the man row (sex_temp 0); any other value, including null, picks
		// the girl row (sex_temp 1).
		if("1".equals(info.getGrender())){
			sex_temp = 0;
			information_sex_man_radio.setImageResource(R.drawable.selected);
			information_sex_girl_radio.setImageResource(R.drawable.selectno);
		}else{
			sex_temp = 1;
			information_sex_girl_radio.setImageResource(R.drawable.selected);
			information_sex_man_radio.setImageResource(R.drawable.selectno);
		}
		information_qq.setText(info.getQq());
		information_email.setText(info.getEmail());
		information_idno.setText(info.getIdNumber());
	}

	/**
	 * Only the real name is required; an empty email, QQ or ID number is left out of the request
	 * rather than sent as an empty string.
	 */
	private void updateUser() {
		String realname =  information_name.getText().toString().trim();
		String email 	= information_email.getText().toString().trim();
		String qq 		= information_qq.getText().toString().trim();
		String idNumber = information_idno.getText().toString().trim();
		
		if("".equals(realname)){
			ToastView.setToasd(this, "请输入真实姓名");
		}else{
			String url = MyUrl.user_update_url;
			Map<String, String> params = new HashMap<String, String>();
			params.put("realname", realname);
			// Evaluated left to right as (sex_temp + 1) + "", so sex_temp 0 sends "1" and 1 sends
			// "2", the reverse of fillData's mapping.
			params.put("grender", sex_temp+1 + "");
			if(!"".equals(email))
				params.put("email", email);
			if(!"".equals(qq))
				params.put("qq", qq);
			if(!"".equals(idNumber))
				params.put("idNumber", idNumber);
			new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {
				
				@Override
				public void success(JSONObject json) {
					ToastView.setToasd(mContext, "保存成功");
					finishActivity();
				}
				
				// On failure nothing is shown here and the screen stays open with the user's
				// edits.
				@Override
				public void error(String error, int code) {
				}
			});
		}
	}
	
}
