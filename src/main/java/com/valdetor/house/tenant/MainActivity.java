/*
 * Hosts three tab fragments and a bottom bar of three icon and label pairs, keeping the visible
 * fragment and the highlighted tab in step through the shared currentTab index. Tab clicks and the
 * back key both go through changeLayout, which hides the old fragment, shows the new one and
 * recolors the bar. On creation it also asks the server, at most once while a static flag stays
 * set, whether a different version exists. If so, it shows an optional or a forced update dialog.
 * The dialog downloads an APK and opens the installer only when the file carries the same package
 * name and signatures as the installed app.
 */
package com.valdetor.house.tenant;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.R;

import com.google.gson.Gson;
import com.lipo.utils.NetWork;
import com.lipo.views.ToastView;
import cn.mivorio.house.user.bean.VersionInfo;
import cn.mivorio.house.user.sqlite.TaskDBManager;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.utils.MyUrl;
import com.valdetor.house.tenant.views.MyPromptDialog;
import com.valdetor.house.tenant.views.MySingleUnclickDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
    private FragmentManager manager;
    
    private Intent intent;
    
    private int curently;
    private Gson gson;
    private View my_tab_dot;
    
    private PackageInfo packageInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.addActivity("MainActivity", this);
        setContentView(R.layout.activity_main);

        intent = getIntent();
        // Start tab comes from the launching intent, defaulting to 0; it indexes the three-slot
        // arrays, so it must be 0, 1 or 2.
        curently = intent.getIntExtra("curently_temp", 0);
        
        gson = new Gson();
        
        MyStaticData.istoLogin = true;
        
        manager = getSupportFragmentManager();
        // initView must run before getVersion, because it fills packageInfo, whose versionName the
        // version request sends.
        initView();
        
        getVersion();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume so the dot follows the static task list, shown only while it
        // holds at least one entry.
        if(TaskDBManager.taskList.size()>0){
        	my_tab_dot.setVisibility(View.VISIBLE);
        }else{
        	my_tab_dot.setVisibility(View.GONE);
        }
    }
    
    /**
     * These arrays and the two drawable arrays are parallel, so index i means the same tab in
     * each.
     */
    private View[] linears = new View[3];
    private ImageView[] imageViews = new ImageView[3];
    private TextView[] textViews = new TextView[3];
    
    private void initView() {
    	
        my_tab_dot = findViewById(R.id.my_tab_dot);
        
        // The fragments are declared in the layout, so they already exist and are only looked up
        // here.
        fragments[0] = manager.findFragmentById(R.id.main_fragment1);
        fragments[1] = manager.findFragmentById(R.id.main_fragment2);
        fragments[2] = manager.findFragmentById(R.id.main_fragment3);
        
        linears[0] = findViewById(R.id.layout1);
        linears[1] = findViewById(R.id.layout2);
        linears[2] = findViewById(R.id.layout3);
        
        imageViews[0] = (ImageView) findViewById(R.id.image1);
        imageViews[1] = (ImageView) findViewById(R.id.image2);
        imageViews[2] = (ImageView) findViewById(R.id.image3);
        
        textViews[0] = (TextView) findViewById(R.id.text1);
        textViews[1] = (TextView) findViewById(R.id.text2);
        textViews[2] = (TextView) findViewById(R.id.text3);
        
        // Hiding all three first and then showing the start tab leaves exactly one fragment
        // visible, whatever the layout showed by default.
        FragmentTransaction transcation = manager.beginTransaction();
        for(int i=0;i<3;i++){
            transcation.hide(fragments[i]);
        }
        transcation.show(fragments[curently]);
        transcation.commit();
        
        // currentTab is still 0 here, so changeBottom selects the start tab and draws tab 0 as normal.
        // When the start tab is 0, the bar is left as the layout draws it.
        if(curently!=0){
            changeBottom(curently);
            currentTab = curently;
        }
        
        /** 获取版本号信息 */
	     	PackageManager packageManager = getPackageManager();  
	     	try {
	     		packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
    }
    
    private int currentTab = 0;
    
    private Fragment[] fragments = new Fragment[3];
    
    
    public void changeLayout(int currently){
        // Selecting the tab already shown does nothing, so repeated taps cause no transaction.
        if(currently!=currentTab){
            FragmentTransaction transcation = manager.beginTransaction();
            transcation.hide(fragments[currentTab]);
            transcation.show(fragments[currently]);
            transcation.commit();
            // Must run before currentTab is reassigned, or the old tab would keep its pressed icon and
            // color.
            changeBottom(currently);
            currentTab = currently;
        }
    }
    
    private int[] images_selected = {R.drawable.tab1_press_icon,R.drawable.tab2_press_icon,R.drawable.tab3_press_icon};
    private int[] images = {R.drawable.tab1_normal_icon,R.drawable.tab2_normal_icon,R.drawable.tab3_normal_icon};
    
    /**
     * Highlights the new tab and resets the one in currentTab. For example, with currentTab 2 and
     * currently 0, icon 0 gets its pressed drawable and color, and icon 2 returns to normal.
     */
    private void changeBottom(int currently){
        imageViews[currently].setImageResource(images_selected[currently]);
        textViews[currently].setTextColor(getResources().getColor(R.color.tab_text_press));
        imageViews[currentTab].setImageResource(images[currentTab]);
        textViews[currentTab].setTextColor(getResources().getColor(R.color.tab_text_normal));
    }
    


    
    public void LayoutOnclickMethod(View view){
        // Ids other than the three tab layouts fall through the switch and are ignored.
        switch(view.getId()){
            case R.id.layout1:
                changeLayout(0);
                break;
            case R.id.layout2:
                changeLayout(1);
                break;
            case R.id.layout3:
                changeLayout(2);
                break;
              
        }
    }

    long currentMilla = 0;
    long currentMillb = 0;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        boolean ret;
        // Back on tab 1 or 2 returns to tab 0 and consumes the key. Back on tab 0 goes to the
        // default handling, so two presses from tab 2 first show tab 0 and then leave.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentTab!=0) {  
            changeLayout(0);
            ret = true;
        } else { 
            ret = super.onKeyDown(keyCode, event);
        } 
        return ret;
    } 
    private void getVersion(){
    	// The flag is cleared before the request is sent, so a recreated activity skips the check
    	// even if this request fails.
    	if(MyStaticData.isVersionFrist){
    		MyStaticData.isVersionFrist = false;
	    	String url = MyUrl.get_version_url;
	        Map<String, String> params = new HashMap<String, String>();
	        params.put("version", packageInfo.versionName);
	        new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {

	        @Override
	        public void success(JSONObject json) {
	            String data = json.optString("data");
	            // The payload sits as a JSON string under "data" and is parsed with Gson; an empty
	            // or absent value yields no prompt.
	            VersionInfo versionInfo = gson.fromJson(data, VersionInfo.class);
	            // Plain string inequality, so any differing server version prompts, whether it is
	            // higher or lower than the installed one.
	            if(versionInfo!=null&&!packageInfo.versionName.equals(versionInfo.getVersion())){
	                // Only the exact string "1" selects the forced dialog; any other value gets
	                // the dialog with a cancel button.
	                if("1".equals(versionInfo.getForceUpgrade())){
	                    forceUploadDialog(versionInfo);
	                }else{
	                    uploadDialog(versionInfo);
	                }
	            }
	        }

	        @Override
	        public void error(String msg, int code) {
	        }
	    });
    	}
    }
    
    private void uploadDialog(final VersionInfo versionInfo){
        // The release notes arrive as HTML and are shown as plain text after Html.fromHtml strips
        // the markup.
        MyPromptDialog promptDialog = new MyPromptDialog(this, "发现新版本，立即更新", 
            Html.fromHtml(versionInfo.getContent()).toString()) {
            @Override
            public void onClickSure() {
                downloadApk(versionInfo.getUrl());
            }
        };
        promptDialog.setButtonContent("取消", "立即更新");
        promptDialog.setContentColor(getResources().getColor(R.color.main_color));
        promptDialog.show();
    }
    
    private void forceUploadDialog(final VersionInfo versionInfo){
        MySingleUnclickDialog promptDialog = new MySingleUnclickDialog(this, "发布新版本，强制更新", 
            Html.fromHtml(versionInfo.getContent()).toString()) {
            @Override
            public void onSureClick() {
                downloadApk(versionInfo.getUrl());
            }
        };
        promptDialog.setContentColor(getResources().getColor(R.color.main_color));
        promptDialog.show();
    }
    
    private void downloadApk(String url){
    	// APKs go to the app's external files directory under a fixed name, so each download
    	// replaces the previous file.
    	String destFileDir = this.getExternalFilesDir("xitong").getPath(); 
    	if(NetWork.isNetworkConnected(this)){
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            OkHttpUtils.get().headers(headers).url(url).build().execute(new FileCallBack(destFileDir, "house_user.apk") {

                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastView.setToasd(MainActivity.this, "下载失败");
                }

                @Override
                public void onResponse(File file, int id) {
                    // An APK that fails the signature check is deleted and dropped with no message
                    // to the user.
                    if(!isSignedLikeInstalled(file)){
                        file.delete();
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Hands the file to the system installer as a file URI with the APK MIME type.
                    intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()),
                                    "application/vnd.android.package-archive");
                     startActivity(intent);
                }

            });
        }else{
            ToastView.setToasd(this, "没有网络");
        }
    }

    private boolean isSignedLikeInstalled(File apk){
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Rejects an archive that cannot be parsed, has no signatures, or declares a different
        // package name.
        if(archive==null||archive.signatures==null||archive.signatures.length==0
                ||!getPackageName().equals(archive.packageName)){
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element in order, so the
            // lists must match in both length and order.
            return installed.signatures!=null&&Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, the download is treated as not matching.
            return false;
        }
    }

    
}
