/*
 * Shows a screen for choosing which landlord to sign in under, with a title bar whose back button
 * finishes with a slide-left animation. initView wraps the list view in a PullToRefreshBase-based
 * helper that can be pulled from either end and draws 8dp dividers. initAdapter builds a
 * LandlordAdapter over infoList on its first call and attaches it to the helper; later calls only
 * notify it.
 */
package com.valdetor.house.tenant;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lipo.utils.DisplayUtil;
import cn.mivorio.house.user.adapter.LandlordAdapter;
import cn.mivorio.house.user.bean.LandlordInfo;
import cn.mivorio.house.user.factory.PullListViewHelper;
import cn.mivorio.house.user.BaseActivity;

import java.util.List;

public class LoginHouseActivity extends BaseActivity {

	private ImageView cell_title_back, cell_title_commit; 
	private TextView cell_title_name, cell_title_sure;
	
	private PullListViewHelper helper;
	private LandlordAdapter adapter;
	private List<LandlordInfo> infoList;
	private View longin_house_pull;
	
	private Gson gson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_house);
		gson = new Gson();
		initTitle();
		initView();
	}

	private void initTitle() {
		cell_title_back = (ImageView)findViewById(R.id.cell_title_back);
		cell_title_commit = (ImageView)findViewById(R.id.cell_title_commit);
		cell_title_name = (TextView)findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView)findViewById(R.id.cell_title_sure);
		
		cell_title_name.setText("选择登入房东");
		
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.lipo.mylibrary.R.anim.push_left_in, com.lipo.mylibrary.R.anim.push_left_out);
			}
		});
	}
	
	private void initView() {
		longin_house_pull = findViewById(R.id.longin_house_pull);
		helper = new PullListViewHelper(this, longin_house_pull) {
			
			@Override
			public void updateData(int page) {
			}
			
			@Override
			public void OnItemClick(int position) {
			}
		};
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		// The 8dp divider height is converted to pixels for this device's screen density.
		helper.setDivider(R.color.main_bg, DisplayUtil.dip2px(this, 8), R.color.main_bg);
	}
	
	private void initAdapter() {
		// Created and attached once; later calls only notify, since the adapter was built over
		// infoList.
		if(adapter == null){
			adapter = new LandlordAdapter(LoginHouseActivity.this, infoList);
			helper.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	
}
