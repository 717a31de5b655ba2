/*
 * Shows a web page inside the app, taking its address and title from the "web_url" and "web_title"
 * extras, as RegistActivity sends for its agreement link. A progress dialog is shown when loading
 * starts and is dismissed when a page finishes loading or when the activity is destroyed.
 */
package cn.mivorio.house.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.R;

import com.lipo.views.MyProgreeDialog;

public class WebActivity extends Activity {
	private ImageView cell_title_back;
	private TextView cell_title_name;
	private WebView web_content;
	private Intent intent;
	private String web_url,web_title;
	private MyProgreeDialog myDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		intent=getIntent();
		web_url=intent.getStringExtra("web_url");
		web_title=intent.getStringExtra("web_title");
		myDialog=new MyProgreeDialog(WebActivity.this);
		initTitle();
		initView();
	}
	private void initTitle() {
		cell_title_back=(ImageView)findViewById(R.id.cell_title_back);
		cell_title_name=(TextView)findViewById(R.id.cell_title_name);
		cell_title_name.setText(web_title);
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.lipo.mylibrary.R.anim.push_left_in,com.lipo.mylibrary.R.anim.push_left_out);
			}
		});
	}
	private void initView() {
		web_content=(WebView)findViewById(R.id.web_content);
		initWeb();
		web_content.loadUrl(web_url);
		myDialog.show();
		web_content.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {//防止打开系统浏览器
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onPageFinished can fire more than once, for example on redirects or followed
				// links, so the dialog is only dismissed while it is showing.
				if(myDialog!=null && myDialog.isShowing()){
					myDialog.dismiss();
				}
			}
		});
	}
	

	/**
	 * 初始化网页内容
	 */
	private void initWeb(){
		WebSettings webSettings =web_content.getSettings();
		// JavaScript is enabled so scripted pages work, and zoom is allowed with the built-in
		// controls.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing if the user leaves before the page finishes.
		if(myDialog!=null && myDialog.isShowing()){
			myDialog.dismiss();
		}
	}

}
