/*
 * Shows the start screen, sets up analytics, deletes an earlier downloaded APK and runs a task
 * query for the current owner, all in onCreate. Two seconds later it opens the main screen or the
 * login screen. The choice depends only on MyStaticData.access_token. The owner id and token are
 * static fields shared with the rest of the app, and the pending runnable is removed in onDestroy.
 */
package cn.mivorio.house.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.ViewStub;
import android.widget.ImageView;

import cn.mivorio.house.user.adapter.ImageViewPagerAdapter;
import cn.mivorio.house.user.sqlite.TaskDBManager;
import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.views.MyPagerIndicator;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @function启动页
 * 
 */
public class StartActivity extends Activity{
	
	private ViewPager cell_start_viewpager;
	private MyPagerIndicator cell_start_indicator;
	private ViewStub start_pager;
	private ImageView start_image;
	private SharedPreferences preferences;
	
	TaskDBManager dbManager;
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		
		// Same preferences file, "valdetor_user_data", that LandlordMoreAdapter writes owner_name
		// and owner_id into.
		preferences = getSharedPreferences("valdetor_user_data", Context.MODE_PRIVATE);
		
		start_pager = (ViewStub) findViewById(R.id.start_pager);
		start_image = (ImageView) findViewById(R.id.start_image);
		
		initUM();

		deleteApk();
		
		getNewsTask();
		
		// The 2000 ms delay is the time the start screen stays visible; the same Runnable object
		// is later removed in onDestroy, so it must stay this field.
		handler.postDelayed(task, 2000);
	}
	
	/**
	 * 清除已下载的apk
	 */
	private void deleteApk(){
		// The file sits in the "xitong" folder of the app's own external files directory; delete()
		// is only attempted when the file exists, and its result is ignored.
		String fileaddr = getExternalFilesDir("xitong") + File.separator + "yugong_user.apk";
        File file = new File(fileaddr);
        if(file.exists()){
        	file.delete();
        }
	}

	private void initViewPager() {
		List<Integer> list = new ArrayList<Integer>();
		cell_start_viewpager.setAdapter(new ImageViewPagerAdapter(this,list));
		cell_start_indicator.setPager(cell_start_viewpager,list.size());
	}
	
	/**获取未读任务号**/
	private void getNewsTask(){
		// An empty owner id means no owner is chosen yet, so no database is opened; otherwise the
		// manager is opened, queried with that id and closed within this call.
		if("".equals(MyStaticData.owner_id)){
			
		} else {
			dbManager = new TaskDBManager(this);
			dbManager.query(MyStaticData.owner_id);
			dbManager.closeDB();
		}
	}
	
	private void initUM(){
		MobclickAgent.setScenarioType(StartActivity.this,MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.enableEncrypt(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending task stops a screen that closes within the two seconds from still
		// launching the next activity.
		handler.removeCallbacks(task);
	}
		
	Runnable task = new Runnable() {
		@Override
		public void run() {
			
			// A missing, empty or literal "null" token all count as logged out and lead to
			// LoginActivity.
			if(MyStaticData.access_token != null && !"".equals(MyStaticData.access_token) && !"null".equals(MyStaticData.access_token)){
				Intent intent = new Intent(StartActivity.this, MainActivity.class);
				startActivity(intent);
				// finish() drops the start screen from the back stack, so Back from the next
				// screen does not return here.
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				Intent intent = new Intent(StartActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			
		}
	};
	
}
