/*
 * Displays one notification passed in the "notice_data" intent extra as a NotificationInfo. The
 * title falls back to "系统消息" when the notification has none. The body is shown as plain text in a
 * scroll view when the URL is empty, and in a WebView otherwise. In the URL case a progress dialog
 * covers the load and is dismissed in onPageFinished; onDestroy dismisses it if it is still
 * showing.
 */
package cn.mivorio.house.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.bean.NotificationInfo;
import cn.mivorio.house.user.utils.MyPublic;

import com.lipo.views.MyProgreeDialog;

/**
 * 通知详情
 */
public class NoticeActivity extends BaseActivity {

	private ImageView cell_title_back;
    private TextView    cell_title_name;
    
    private TextView notice_content;
    private View notice_scroll;
    
    private WebView notice_web;
    private MyProgreeDialog myDialog;// 加载进度圈 
    
    private NotificationInfo notificationInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		
		myDialog = new MyProgreeDialog(NoticeActivity.this);
		
		// Read before initTitle and initView because both read notificationInfo.
		notificationInfo = (NotificationInfo)getIntent().getSerializableExtra("notice_data");
		
		initTitle();
		
		initView();
	}
	
	
	/**
	 * 初始化标题
	 */
    private void initTitle(){
    	cell_title_back = (ImageView)findViewById(R.id.cell_title_back);
    	cell_title_name = (TextView)findViewById(R.id.cell_title_name);
    	
    	if(MyPublic.isEmpty(notificationInfo.getTitle())){
    		cell_title_name.setText("系统消息");
    	}else{
    		cell_title_name.setText(notificationInfo.getTitle());
    	}
		
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
    }
    
    /**
     * 初始化视图
     */
    private void initView(){
    	notice_web = (WebView)findViewById(R.id.notice_web);
    	notice_scroll = findViewById(R.id.notice_scroll);
    	
    	// An empty URL selects the text view and hides the WebView; a non-empty URL does the
    	// reverse.
    	if(MyPublic.isEmpty(notificationInfo.getUrl())){// 显示文字 
    		notice_content = (TextView)findViewById(R.id.notice_content);
    		notice_content.setText(notificationInfo.getContent());
    		
    		notice_scroll.setVisibility(View.VISIBLE);
    		notice_web.setVisibility(View.GONE);
    	}else{// 显示URL 
    		notice_scroll.setVisibility(View.GONE);
    		notice_web.setVisibility(View.VISIBLE);
    		
    		// Settings are applied before loadUrl so the first page already loads with JavaScript
    		// and zoom set up.
    		initWeb();
    		notice_web.loadUrl(notificationInfo.getUrl());
    		
    		myDialog.show();
    		
    		// Links the user follows are loaded in this same WebView; returning true tells the
    		// WebView the load is already handled.
    		notice_web.setWebViewClient(new WebViewClient() {  
                @Override  
                public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                   view.loadUrl(url);  
                   return true;  
                } 
                
                @Override
                public void onPageFinished(WebView view, String url) {
                	super.onPageFinished(view, url);
                	
                	 // The isShowing guard lets the page-finished event fire again (for example
                	 // after a followed link) without another dismiss.
                	 if(myDialog != null && myDialog.isShowing()){
     					myDialog.dismiss();
     				}
                }  
             });  
    	}
    }
    
    /**
     * 初始化WebView
     */
    private void initWeb(){
    	WebSettings  webSettings = notice_web.getSettings();
    	
        webSettings.setJavaScriptEnabled(true);// 支持javascript
        
        // With the wide viewport off and overview mode on, the page is fitted to the WebView's
        // width.
        webSettings.setUseWideViewPort(false); // 不使用宽视口

        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片  
        
        webSettings.setSupportZoom(true);  //支持缩放
        webSettings.setBuiltInZoomControls(true);// 可以缩放
        // Pinch zoom works, but no on-screen zoom buttons are drawn.
        webSettings.setDisplayZoomControls(false);// 不显示自带的缩放工具  
    }
    
    @Override
    protected void onDestroy() {
		super.onDestroy();
		
		// The dialog can still be up if the user leaves before the page finishes, so it is
		// dismissed here rather than left with the destroyed activity.
		if(myDialog != null && myDialog.isShowing()){
			myDialog.dismiss();
		}
	}
}
