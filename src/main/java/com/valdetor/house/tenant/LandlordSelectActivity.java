/*
 * Lists landlords the tenant can pick from, page by page, in a pull-to-refresh list. onResume
 * resets page to 1 and loads, so coming back to the screen reloads from the first page, while the
 * helper's updateData sets the page it wants and loads again. Each reply appends parsed
 * LandlordInfo items to infoList, which the adapter reads, and switches the helper's empty and
 * finished footers.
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
import com.valdetor.house.tenant.adapter.LandlordMoreAdapter;
import cn.mivorio.house.user.bean.LandlordInfo;
import cn.mivorio.house.user.factory.PullListViewHelper;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.utils.MyUrl;
import cn.mivorio.house.user.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LandlordSelectActivity extends BaseActivity {

	private ImageView cell_title_back, cell_title_commit; 
	private TextView cell_title_name, cell_title_sure;
	
	private PullListViewHelper helper;
	private LandlordMoreAdapter adapter;
	/**
	 * Owned by this activity and handed to the adapter once; later replies change it in place and
	 * then notify the adapter.
	 */
	private List<LandlordInfo> infoList;
	private View landloard_select_pull;
	/**
	 * Page to request next, starting at 1; written by onResume and by the helper's updateData.
	 */
	private int page;
	
	private Gson gson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landlord_select);
		infoList = new ArrayList<LandlordInfo>();
		gson = new Gson();
		initTitle();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		page = 1;
		getDataList();
	};

	private void initTitle() {
		cell_title_back = (ImageView)findViewById(R.id.cell_title_back);
		cell_title_commit = (ImageView)findViewById(R.id.cell_title_commit);
		cell_title_name = (TextView)findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView)findViewById(R.id.cell_title_sure);
		
		cell_title_name.setText("选择房东");
		
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.lipo.mylibrary.R.anim.push_left_in, com.lipo.mylibrary.R.anim.push_left_out);
			}
		});
	}
	
	private void initView() {
		landloard_select_pull = findViewById(R.id.landloard_select_pull);
		helper = new PullListViewHelper(this, landloard_select_pull) {
			
			@Override
			public void updateData(int page) {
				LandlordSelectActivity.this.page = page;
				getDataList();
			}
			
			@Override
			public void OnItemClick(int position) {
			}
		};
		// BOTH allows pulling from either end of the list.
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.main_bg, DisplayUtil.dip2px(this, 8), R.color.main_bg);
		helper.setImageIcon(R.drawable.tenant_bg_icon);
		helper.setEmptyText("暂无可选房东");
	}
	
	private void initAdapter() {
		// The adapter is created on the first reply only; later replies just notify it, since it
		// was built over infoList.
		if(adapter == null){
			adapter = new LandlordMoreAdapter(LandlordSelectActivity.this, infoList);
			helper.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	private void getDataList() {
		String url = MyUrl.owner_list_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNo", page + "");
		// A first-page load also resets the helper's own page counter.
		if(page == 1)
			helper.setPage(1);
		// The reply is matched to the page it asked for, not to the field at reply time.
		final int pageNo = page;
		new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
			
			@Override
			public void success(JSONObject json) {
				helper.setRefreshComplete();
				// Clearing only for a page-1 reply drops old rows on refresh but keeps earlier
				// pages when appending.
				if(pageNo == 1)
					infoList.clear();
				int lent = 0;
				JSONArray datas = json.optJSONArray("data");
				if(datas != null){
					lent = datas.length();
					for(int i=0; i<lent; i++){
						String gsonStr = datas.optString(i);
						infoList.add(gson.fromJson(gsonStr, LandlordInfo.class));
					}
				}
				// Emptiness is judged on the whole list, not on this reply, so an empty later page
				// leaves existing rows visible.
				if(infoList.size() == 0){
					helper.setEmptyShow();
				}else{
					helper.setEmptyDismiss();
					// lent counts this reply only; a reply with no more items than
					// MyStaticData.pageNum shows the finished footer.
					if(lent <= MyStaticData.pageNum){
						helper.setFinishShow();
					}else{
						helper.setFinishDismiss();
					}
				}
				initAdapter();
			}
			
			@Override
			public void error(String error, int code) {
				// On failure only the refresh indicator is stopped; the list keeps its current
				// rows.
				helper.setRefreshComplete();
			}
		});
	}
}
