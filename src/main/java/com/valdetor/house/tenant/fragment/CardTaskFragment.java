/*
 * Shows one paged, pull-to-refresh list of card-writing tasks, whose server endpoint is picked by
 * the integer status_temp argument, and opens a detail screen for a tapped task. A load needs two
 * things: onActivityCreated must have built the helper, and the fragment must be the visible page.
 * Either setUserVisibleHint or onResume then starts the request. Each successful response is
 * parsed with Gson into infoList, which the adapter shows; page 1 replaces the list and later
 * pages add to it.
 */
package com.valdetor.house.tenant.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mivorio.house.user.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lipo.utils.DisplayUtil;
import com.valdetor.house.tenant.CardTaskDetailActivity;
import com.valdetor.house.tenant.adapter.CardTaskAdapter;
import cn.mivorio.house.user.bean.CardTaskInfo;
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

public class CardTaskFragment extends Fragment {

	private PullListViewHelper helper;
	private CardTaskAdapter adapter;
	private List<CardTaskInfo> infoList;
	private View mainView;
	/**
	 * isCreate is true from onActivityCreated until onDestroy, so visibility changes before the
	 * view exists or after destruction request nothing. isFrist goes to MyHttpConn and stays true
	 * until the first successful response.
	 */
	private boolean isVisibleToUser = false, isCreate = false, isFrist = true;
	private Gson gson;
	/**
	 * Status selector 0 to 3, read from the arguments; it picks the endpoint in getData and is
	 * passed on to the adapter and the detail screen.
	 */
	private int status_temp = 0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The fragment must be created with arguments; a missing key reads as 0, which selects the
		// first endpoint.
		status_temp = getArguments().getInt("status_temp");
		mainView = inflater.inflate(R.layout.cell_list_view, null);
		return mainView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isCreate = true;
		infoList = new ArrayList<CardTaskInfo>();
		// Cleared so that, if the view is created again, a new adapter is built around the new
		// infoList and attached to the new helper.
		adapter = null;
		gson = new Gson();
		initPull();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 on every resume while visible, so returning from the detail screen
		// refreshes the list.
		if (isVisibleToUser) {
			getData(1);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		// If the hint arrives before onActivityCreated, only the visibility is recorded, and
		// onResume performs the first load.
		if (isCreate && isVisibleToUser) {
			getData(1);
		}
	}

	private void initPull() {
		helper = new PullListViewHelper(getActivity(), mainView) {

			@Override
			public void updateData(int page) {
				getData(page);
			}

			@Override
			public void OnItemClick(int position) {
				// position indexes infoList directly, so the helper must report list positions.
				CardTaskInfo info = infoList.get(position);
				Intent intent = new Intent();
				intent.setClass(getActivity(), CardTaskDetailActivity.class);
				intent.putExtra("status_temp", status_temp);
				intent.putExtra("entry_temp", 1);
				intent.putExtra("task_id", info.getId());
				startActivityForResult(intent, 1078);
				getActivity().overridePendingTransition(
						com.lipo.mylibrary.R.anim.push_right_in,
						com.lipo.mylibrary.R.anim.push_right_out);
			}
		};
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.main_bg, DisplayUtil.dip2px(getActivity(), 8),
				R.color.main_bg);
		helper.setImageIcon(R.drawable.rechare_bg_icon);
		helper.setEmptyText("暂无写卡任务");
	}

	private void initAdapter() {
		// The adapter holds infoList itself, so later responses only change that same list and
		// notify.
		if (adapter == null) {
			adapter = new CardTaskAdapter(getActivity(), infoList, status_temp);
			helper.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isCreate = false;
	}

	private void getData(final int page) {
		String url = "";
		// Any status outside 0 to 3 leaves url empty.
		if (status_temp == 0) {
			url = MyUrl.card_task_apply_url;
		} else if (status_temp == 1) {
			url = MyUrl.card_task_written_url;
		} else if (status_temp == 2) {
			url = MyUrl.card_task_finished_url;
		} else if (status_temp == 3) {
			url = MyUrl.card_task_canceled_url;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNo", page + "");
		// A refresh tells the helper the list restarts at page 1; load-more calls keep the
		// helper's own count.
		if (page == 1) {
			helper.setPage(page);
		}
		new MyHttpConn(getActivity(), isFrist).getData(url, params,
				new MyHttpConn.OnResponseListener() {

					@Override
					public void success(JSONObject json) {
						isFrist = false;
						JSONObject data = json.optJSONObject("data");
						helper.setRefreshComplete();
						// The list is cleared only inside the success path, so a failed refresh
						// leaves the old rows on screen.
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
										CardTaskInfo.class));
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
								// Load-more stays open only when both checks pass. optInt gives 0
								// for a missing key, so a reply lacking pageNo and totalPage
								// compares 0 with 0 and shows the finish footer.
								helper.setFinishDismiss();
							} else {
								helper.setFinishShow();
							}
						}
						initAdapter();
					}

					@Override
					public void error(String msg, int code) {
						// On failure the list and footers stay unchanged; only the refresh
						// indicator stops.
						helper.setRefreshComplete();
					}
				});
	}
}
