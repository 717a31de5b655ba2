/*
 * Splash screen: on creation it deletes a leftover apk file from app-specific external storage and
 * runs a TaskDBManager query for MyStaticData.owner_id. After a 2-second delay, task opens
 * LoginActivity when no access token is held, or MainActivity otherwise, and closes the splash.
 * onDestroy cancels that delayed task.
 */
package com.valdetor.house.tenant;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.ViewStub;
import android.widget.ImageView;

import com.lipo.mylibrary.R;
import cn.mivorio.house.user.adapter.ImageViewPagerAdapter;
import cn.mivorio.house.user.sqlite.TaskDBManager;
import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.views.MyPagerIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StartActivity extends Activity{
	private ViewStub start_pager;
	private ImageView start_image;
	private ViewPager cell_start_viewpager;
	private MyPagerIndicator cell_start_indicator;
	private SharedPreferences preferences;
	private Handler handler = new Handler();
	TaskDBManager dbManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(cn.mivorio.house.user.R.layout.activity_start);
		preferences=getSharedPreferences("valdetor_user_tenant_info", Activity.MODE_PRIVATE);
		start_pager = (ViewStub) findViewById(cn.mivorio.house.user.R.id.start_pager);
		start_image = (ImageView) findViewById(cn.mivorio.house.user.R.id.start_image);
		deleteApk();
		getNewsTask();
		 // The delayed task decides the next screen 2000 ms after creation.
		 handler.postDelayed(task, 2000);
	}

	private void deleteApk() {
		// Path inside the app's external files directory "xitong", so no storage permission is
		// needed to remove it.
		String fileaddr = getExternalFilesDir("xitong")+ File.separator + "yugong_user.apk";
		File file = new File(fileaddr);
		if (file.exists()) {
			file.delete();
		}
	}

	private void initViewPager() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(cn.mivorio.house.user.R.drawable.start1);
		list.add(cn.mivorio.house.user.R.drawable.start2);
		list.add(cn.mivorio.house.user.R.drawable.start3);
		list.add(cn.mivorio.house.user.R.drawable.start4);
		list.add(cn.mivorio.house.user.R.drawable.start5);
		cell_start_viewpager.setAdapter(new ImageViewPagerAdapter(this, list));
		cell_start_indicator.setPager(cell_start_viewpager, list.size());
	}
	private void getNewsTask(){
		// The database is only opened when an owner id is set.
		if (!"".equals(MyStaticData.owner_id)) {
			dbManager=new TaskDBManager(this);
			dbManager.query(MyStaticData.owner_id);
			// Closed right after the single query so no connection outlives this call.
			dbManager.closeDB();
		}
	}
	 Runnable task = new Runnable() {
		@Override
		public void run() {
			// A null, empty or literal "null" token counts as logged out and leads to the login
			// screen.
			if (MyStaticData.access_token == null
						|| "".equals(MyStaticData.access_token)
						|| "null".equals(MyStaticData.access_token)) {
					Intent intent = new Intent(StartActivity.this,
							LoginActivity.class);
					startActivity(intent);
					// Finishing here keeps the back key from returning to the splash.
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					Intent intent = new Intent(StartActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If the splash is closed within the 2 seconds, the pending task is dropped and no next
		// screen is opened.
		handler.removeCallbacks(task);
	}
}
