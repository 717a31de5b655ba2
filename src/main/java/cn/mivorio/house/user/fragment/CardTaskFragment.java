/*
 * Shows one status tab of card-writing tasks as a paged pull-to-refresh list. The tab's status
 * comes from the fragment arguments and chooses which list URL getData calls. Loading is lazy:
 * page one is fetched only once the view is created and the fragment is visible, so whichever of
 * the two callbacks comes second triggers it. Tapping a row opens the task detail screen for a
 * result, and a matching result reloads page one. Each response replaces or extends infoList,
 * which the adapter shows.
 */
package cn.mivorio.house.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mivorio.house.user.CardTaskDetailActivity;
import cn.mivorio.house.user.R;
import cn.mivorio.house.user.adapter.CardTaskAdapter;
import cn.mivorio.house.user.bean.CardTaskInfo;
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

public class CardTaskFragment extends Fragment {


    private View mainView;
    private PullListViewHelper helper;
    private List<CardTaskInfo> infoList;
    private CardTaskAdapter adapter;
    private Gson gson;
    /**
     * Both flags must be true before getData runs, and they are set from different callbacks whose
     * order is not fixed.
     */
    private boolean isVisibleToUser = false, isCreate = false;

    private int status_temp = 0;//0申请中  1已写卡  2.已完成 3.已取消
    /**
     * True until the first successful response; it is passed to MyHttpConn, so only requests made
     * before then get true.
     */
    private boolean isFrist = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment must be created with an argument Bundle; a missing key reads as 0, the
        // applying tab.
        status_temp = getArguments().getInt("status_temp");
        mainView = inflater.inflate(R.layout.cell_list_view, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isCreate = true;
        infoList = new ArrayList<>();
        // Clearing the adapter makes initAdapter build and attach a fresh one bound to the new
        // infoList after the view is recreated.
        adapter = null;
        gson = new Gson();
        initPull();
        // Covers the case where setUserVisibleHint(true) arrived before the view existed.
        if (isVisibleToUser) {
            getData(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Page one is reloaded each time the tab becomes visible after creation, so switching back
        // to it always refreshes.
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
                // position is used directly as an index into infoList.
                CardTaskInfo cardTaskInfo = infoList.get(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), CardTaskDetailActivity.class);
                intent.putExtra("status_temp", status_temp);
                intent.putExtra("entry_temp", 1);
                intent.putExtra("task_id", cardTaskInfo.getId());
                // Request code 1078 pairs with onActivityResult, which reloads only when the
                // detail screen also returns result code 1078.
                startActivityForResult(intent, 1078);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        };
        // Pulling from both ends is enabled; the helper calls updateData with the page to load.
        helper.setMode(PullToRefreshBase.Mode.BOTH);
        helper.setDivider(R.color.main_bg, DisplayUtil.dip2px(getActivity(), 8), R.color.main_bg);
        helper.setImageIcon(R.mipmap.rechare_bg_icon);
        helper.setEmptyText("暂无写卡任务");
    }

    private void initAdapter() {
        // The first successful load creates and attaches the adapter; later loads only notify it,
        // because it already wraps the same infoList instance.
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
        // A status outside 0 to 3 leaves the URL empty.
        String url = "";
        if (status_temp == 0) {
            url = MyUrl.card_task_apply_url;
        } else if (status_temp == 1) {
            url = MyUrl.card_task_written_url;
        } else if (status_temp == 2) {
            url = MyUrl.card_task_finished_url;
        } else if (status_temp == 3) {
            url = MyUrl.card_task_canceled_url;
        }


        Map<String, String> params = new HashMap<>();
        params.put("pageNo", page + "");
        // Page one also resets the helper's own page counter, so its paging starts over with a
        // fresh reload.
        if (page == 1) {
            helper.setPage(page);
        }


        MyHttpConn myHttpConn = new MyHttpConn(getActivity(), isFrist);
        myHttpConn.getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject jsonObject) {
                isFrist = false;
                JSONObject object = jsonObject.optJSONObject("data");
                helper.setRefreshComplete();
                // Page one replaces the list; any other page appends to it.
                if (page == 1) {
                    infoList.clear();
                }
                JSONArray jsonArray = object.optJSONArray("datas");
                int lent = 0;
                if (jsonArray != null) {
                    lent = jsonArray.length();
                    for (int i = 0; i < lent; i++) {
                        String str = jsonArray.optString(i);
                        infoList.add(gson.fromJson(str, CardTaskInfo.class));
                    }
                }
                // An empty list shows the empty view with its icon and text.
                if (infoList.size() == 0) {
                    helper.setEmptyShow();
                } else {
                    helper.setEmptyDismiss();
                    // The no-more-data footer is hidden only when this page brought more than
                    // MyStaticData.pageNum rows and pageNo has not yet reached totalPage. For
                    // example, pageNo 2 with totalPage 2 shows it, and so does any page with
                    // pageNum rows or fewer.
                    if (lent > MyStaticData.pageNum) {//有下一页
                        if (object.optInt("pageNo") != object.optInt("totalPage")) {
                            helper.setFinishDismiss();
                        } else {
                            helper.setFinishShow();
                        }
                    } else {
                        helper.setFinishShow();
                    }

                }
                // This runs after every success, including empty ones, so the adapter exists even
                // when the list is empty.
                initAdapter();
            }

            @Override
            public void error(String errorStr, int code) {
                // A failure only stops the refresh indicator; the list keeps its current rows.
                helper.setRefreshComplete();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1078 && resultCode == 1078) {
            getData(1);
        }
    }
}
