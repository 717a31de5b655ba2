/*
 * Shows the user's cards in a paged pull-to-refresh list and opens the recharge screen for cards
 * whose status is "1". The host shows and hides the fragment: hidden starts true,
 * onHiddenChanged(false) reloads from page 1, and onResume reloads only while shown and after a
 * first load has succeeded. Every load goes through getCardList, which reads the shared page
 * field, so callers set page before calling it. Responses are parsed with Gson into infoList
 * behind one CardAdapter.
 */
package com.valdetor.house.tenant.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lipo.utils.DisplayUtil;
import com.valdetor.house.tenant.CardRechargeActivity;
import cn.mivorio.house.user.adapter.CardAdapter;
import cn.mivorio.house.user.bean.CardInfo;
import cn.mivorio.house.user.factory.PullListViewHelper;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.utils.MyUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragmenta extends Fragment {

	private View mainView;
	private ImageView cell_title_back, cell_title_commit;
	private TextView cell_title_name, cell_title_sure;
	private PullListViewHelper helper;
	private CardAdapter adapter;
	private List<CardInfo> infoList;
	private Gson gson;
	/**
	 * True until the first successful response. It goes to MyHttpConn and stops onResume from
	 * reloading before that first load.
	 */
	private boolean isRefresh;
	private View maina_pull;
	/**
	 * Starts true, so onResume does nothing until the host reports the fragment shown.
	 */
	private boolean hidden = true;
	/**
	 * Page to request. onHiddenChanged, onResume and the helper's updateData write it; getCardList
	 * reads it when sending and again when the reply arrives.
	 */
	private int page = 1;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.main_fragmenta, null);
		return mainView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		infoList = new ArrayList<CardInfo>();
		gson = new Gson();
		isRefresh = true;
		initTitle();
		initView();
		// A re-created view gets a fresh infoList, so paging starts over.
		page = 1;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Showing the fragment already loads through onHiddenChanged; this path covers coming back
		// to an already shown fragment, such as from the recharge screen.
		if (!hidden && !isRefresh) {
			page = 1;
			getCardList();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		// The reload starts again from page 1, which replaces the list.
		if (!hidden) {
			page = 1;
			getCardList();
		}
	}

	private void initTitle() {
		cell_title_back = (ImageView) mainView
				.findViewById(R.id.cell_title_back);
		cell_title_commit = (ImageView) mainView
				.findViewById(R.id.cell_title_commit);
		cell_title_name = (TextView) mainView
				.findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView) mainView
				.findViewById(R.id.cell_title_sure);

		cell_title_name.setText("卡片列表");
		cell_title_back.setVisibility(View.GONE);
	}

	private void initView() {
		maina_pull = mainView.findViewById(R.id.maina_pull);
		// The helper drives the list inside maina_pull, and its callbacks feed page numbers back
		// into this fragment.
		helper = new PullListViewHelper(getActivity(), maina_pull) {

			@Override
			public void updateData(int page) {
				// Stored in the field first because getCardList takes no parameter.
				MainFragmenta.this.page = page;
				getCardList();
			}

			@Override
			public void OnItemClick(int position) {
				CardInfo info = infoList.get(position);
				// Only cards with status "1" react to a tap; a null status compares false, so
				// nothing opens.
				if ("1".equals(info.getStatus())) {
					Intent intentA = new Intent();
					intentA.setClass(getActivity(), CardRechargeActivity.class);
					intentA.putExtra("card_id", info.getId());
					intentA.putExtra("card_no", info.getOutCode());
					startActivity(intentA);
					getActivity().overridePendingTransition(
							com.lipo.mylibrary.R.anim.push_right_in,
							com.lipo.mylibrary.R.anim.push_right_out);
				}
			}
		};
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.main_bg, DisplayUtil.dip2px(getActivity(), 8),
				R.color.main_bg);
		helper.setEmptyText("暂无卡片");
	}

	private void initAdapter() {
		// Built once around infoList; every later load only changes that list and calls
		// notifyDataSetChanged.
		if (adapter == null) {
			adapter = new CardAdapter(getActivity(), infoList);
			helper.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void getCardList() {
		String url = MyUrl.card_list_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNo", page + "");
		if (page == 1) {
			helper.setPage(1);
		}
		new MyHttpConn(getActivity(), isRefresh).getData(url, params,
				new MyHttpConn.OnResponseListener() {

					@Override
					public void success(JSONObject json) {
						isRefresh = false;
						JSONObject data = json.optJSONObject("data");
						helper.setRefreshComplete();
						// The field is read when the reply arrives. A page-1 reply clears the
						// list, so a pull-down after three loaded pages drops all three before
						// adding the fresh rows.
						if (page == 1) {
							infoList.clear();
						}
						int lent = 0;
						JSONArray datas = data.optJSONArray("datas");
						if (datas != null) {
							lent = datas.length();
							for (int i = 0; i < lent; i++) {
								String gsonStr = datas.optString(i);
								infoList.add(gson.fromJson(gsonStr,
										CardInfo.class));
							}
						}
						if (infoList.size() == 0) {
							helper.setEmptyShow();
						} else {
							helper.setEmptyDismiss();
							// more than 11 items and not the last page: more can be loaded
							if (lent > MyStaticData.pageNum
									&& data.optInt("pageNo") != data
											.optInt("totalPage")) {
								// Load-more stays open only if this reply had more than
								// MyStaticData.pageNum rows and pageNo differs from totalPage. A
								// reply with pageNo 3 and totalPage 3 shows the finish footer
								// instead.
								helper.setFinishDismiss();
							} else {
								helper.setFinishShow();
							}
						}
						initAdapter();
					}

					@Override
					public void error(String msg, int code) {
						// A failed request leaves infoList and the footers as they were.
						helper.setRefreshComplete();
					}
				});
	}
}
