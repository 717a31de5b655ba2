/*
 * Shows a pull-to-refresh, paged list of cards under a header view and a notice banner that opens
 * a notice screen. onActivityCreated wires the views and fetches only the notice, while card pages
 * are loaded by getCardList whenever the fragment becomes visible or the list helper asks for a
 * page. Each success either replaces the list (page 1) or appends to it, then toggles the empty
 * and "finished" footers. The fields page, isRefresh and hidden are shared between the lifecycle
 * callbacks, the helper callbacks and the async responses.
 */
package cn.mivorio.house.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.CardRechargeActivity;
import cn.mivorio.house.user.NoticeActivity;
import cn.mivorio.house.user.R;
import cn.mivorio.house.user.adapter.CardAdapter;
import cn.mivorio.house.user.bean.CardInfo;
import cn.mivorio.house.user.bean.NotificationInfo;
import cn.mivorio.house.user.factory.PullListViewHelper;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.utils.MyUrl;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lipo.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragmenta_one extends Fragment {
	
	private View mainView;
	/**
	 * Inflated separately and added as the list's header, so list positions are shifted by one
	 * relative to infoList.
	 */
	private View headerView;
	private View maina_pull;
	/**我的合同 */
	private View maina_one_contract;
	private View maina_one_bill;
	private View maina_one_card_task;
	private View maina_one_contract_dot;
	private View maina_one_bill_dot;
	private View maina_one_card_task_dot;
	/**公告 */
	private TextView maina_one_title_notice;
	
	private TextView cell_title_name;
	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_sure;

	private CardAdapter adapter;
	private PullListViewHelper helper;
	
	private List<CardInfo> infoList;
	
	private NotificationInfo notificationInfo;
	
	private Gson gson;
	/**
	 * Starts true, so onResume loads nothing until onHiddenChanged has reported the fragment as
	 * shown.
	 */
	private boolean hidden = true;
	/**
	 * True until the first successful card response, and passed to MyHttpConn; while it is true,
	 * onResume skips reloading.
	 */
	private boolean isRefresh;
	/**
	 * Page most recently requested; the success callback reads it when the response arrives, so
	 * page 1 means "replace" rather than "append".
	 */
	private int page = 1;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		headerView = inflater.inflate(R.layout.main_fragmenta_one_content, null);
		mainView = inflater.inflate(R.layout.main_fragmenta, null);
		return mainView;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		infoList = new ArrayList<>();
		gson = new Gson();
		isRefresh = true;
		initTitle();
		initView();
		initHeaderView();
		// No card request happens here; the first list load comes from onHiddenChanged(false) or
		// from the helper's updateData.
		page = 1;
		getNotification();
	}
	@Override
	public void onResume() {
		super.onResume();
		if(!hidden){
			// After the first successful load, returning to a visible fragment refetches page 1
			// and replaces the list.
			if (!isRefresh) {
				page = 1;
				getCardList();
			}
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		if (!hidden) {
			// Reloads from page 1, which replaces the list.
			page = 1;
			getCardList();
		}
	}
	private void initTitle() {
		cell_title_back = (ImageView) mainView.findViewById(R.id.cell_title_back);
		cell_title_commit = (ImageView) mainView.findViewById(R.id.cell_title_commit);
		cell_title_name = (TextView) mainView.findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView) mainView.findViewById(R.id.cell_title_sure);

		cell_title_name.setText("卡片列表");
		cell_title_back.setVisibility(View.GONE);
	}
	private void initView() {
		maina_one_title_notice = (TextView) mainView.findViewById(R.id.maina_one_title_notice);
		maina_pull = mainView.findViewById(R.id.maina_pull);
		helper = new PullListViewHelper(getActivity(), maina_pull) {
			
			@Override
			public void updateData(int page) {
				// The helper supplies the page to fetch; storing it first lets getCardList and its
				// callback decide between clearing and appending.
				MainFragmenta_one.this.page = page;
				getCardList();
			}
			
			@Override
			public void OnItemClick(int position) {
				// position 0 is the header view
				if (position>0) {
					CardInfo info = infoList.get(position-1);
					// Only cards whose status is "1" open the recharge screen; taps on other cards
					// do nothing.
					if ("1".equals(info.getStatus())) {
						Intent intentA = new Intent();
						intentA.setClass(getActivity(), CardRechargeActivity.class);
						intentA.putExtra("card_id", info.getId());
						intentA.putExtra("card_no", info.getOutCode());
						startActivity(intentA);
						getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				}
			}
		};
		helper.setBackground(R.color.white);
		helper.addHeaderView(headerView);
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.white, DisplayUtil.dip2px(getActivity(), 8), R.color.white);
		helper.setEmptyText("暂无卡片");
		
		maina_one_title_notice.setOnClickListener(onclick);
	}
	private void initHeaderView() {
		maina_one_contract = headerView.findViewById(R.id.maina_one_contract);
		maina_one_bill = headerView.findViewById(R.id.maina_one_bill);
		maina_one_card_task = headerView.findViewById(R.id.maina_one_card_task);
		maina_one_contract_dot = headerView.findViewById(R.id.maina_one_contract_dot);
		maina_one_bill_dot = headerView.findViewById(R.id.maina_one_bill_dot);
		maina_one_card_task_dot = headerView.findViewById(R.id.maina_one_card_task_dot);
		
		maina_one_contract.setOnClickListener(onclick);
		maina_one_bill.setOnClickListener(onclick);
		maina_one_card_task.setOnClickListener(onclick);
	}
	/**
	 * The adapter is built once around infoList itself, so later loads only mutate that list and
	 * notify.
	 */
	private void initAdapter() {
		if (adapter == null) {
			adapter = new CardAdapter(getActivity(), infoList);
			helper.setAdapter(adapter);
		} else{
			adapter.notifyDataSetChanged();
		}
		
	}
	private void getCardList() {
		final String url = MyUrl.card_list_url;
		Map<String, String> params = new HashMap<>();
		params.put("pageNo", page+"");
		// Resets the helper's own page counter so later load-more requests count up from 1 again.
		if (page == 1) {
			helper.setPage(1);
		}
		new MyHttpConn(getActivity(), isRefresh).getData(url, params, new MyHttpConn.OnResponseListener() {
			
			@Override
			public void success(JSONObject json) {
				// Cleared on the first success, which makes later requests pass false to
				// MyHttpConn and lets onResume refresh.
				isRefresh = false;
				JSONObject data = json.optJSONObject("data");
				helper.setRefreshComplete();
				if (page==1) {
					infoList.clear();
				}
				// Counts the items in this response only, not the accumulated list.
				int lent = 0;
				JSONArray datas = data.optJSONArray("datas");
				if (datas != null) {
					lent = datas.length();
					for (int i = 0; i < lent; i++) {
						String gsonStr = datas.optString(i);
						CardInfo cardInfo = gson.fromJson(gsonStr, CardInfo.class);
						infoList.add(cardInfo);
					}
				}
				if (infoList.size()==0) {
					helper.setEmptyShow();
				} else{
					helper.setEmptyDismiss();
					// The finish footer stays hidden only when this page held more than pageNum
					// items and pageNo differs from totalPage; otherwise, for example with fewer
					// than pageNum items, it is shown.
					if (lent > MyStaticData.pageNum  && data.optInt("pageNo") != data.optInt("totalPage")) {
						helper.setFinishDismiss();
					} else{
						helper.setFinishShow();
					}
				}
				
				initAdapter();
			}
			
			@Override
			public void error(String msg, int code) {
				// Only stops the refresh spinner; the list and page keep their previous values.
				helper.setRefreshComplete();
			}
		});
	}
	private void getNotification() {
		final String url = MyUrl.notification_url;
		Map<String, String> params = new HashMap<>();
		params.put("app", "yuzuke");
		new MyHttpConn(getActivity(), false).getData(url, params, new MyHttpConn.OnResponseListener() {
			
			@Override
			public void success(JSONObject json) {
				String data = json.optString("data");
				if (data != null) {
					notificationInfo = gson.fromJson(data, NotificationInfo.class);
				}
				// The banner is made visible only for non-empty content; otherwise its visibility
				// is left as the layout set it.
				if (notificationInfo != null && notificationInfo.getContent()!=null && !notificationInfo.getContent().equals("")) {
					maina_one_title_notice.setVisibility(View.VISIBLE);
					maina_one_title_notice.setText(notificationInfo.getContent());
				}
			}
			
			@Override
			public void error(String msg, int code) {
				
			}
		});
	}
	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			/**公告 */
			case R.id.maina_one_title_notice:
				// Repeats the content check so a tap opens NoticeActivity only when the banner
				// actually carries text.
				if (notificationInfo != null && notificationInfo.getContent()!=null && !notificationInfo.getContent().equals("")) {
					Intent noticeIntent = new Intent();
					noticeIntent.setClass(getActivity(), NoticeActivity.class);
					noticeIntent.putExtra("notice_data", notificationInfo);
					getActivity().startActivity(noticeIntent);
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
				break;

			
			}
			
		}
	};
}
