/*
 * Home tab that lists the user's cards with paging and pull-to-refresh, and shows a server notice
 * in a title bar. On creation it builds the title and list views and asks only for the notice.
 * Cards load when the tab is shown, when it resumes while visible after a first success, and on
 * pull gestures. Each of these sets the shared page field before getCardList reads it. Cards with
 * status 1 open a recharge screen, a separate button opens card number verification, and tapping
 * the notice opens its detail when it has a title.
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

import cn.mivorio.house.user.CardNoVerifiActivity;
import cn.mivorio.house.user.CardRechargeActivity;
import cn.mivorio.house.user.NoticeActivity;
import cn.mivorio.house.user.R;
import cn.mivorio.house.user.adapter.CardAdapter;
import cn.mivorio.house.user.bean.CardInfo;
import cn.mivorio.house.user.bean.NotificationInfo;
import cn.mivorio.house.user.factory.PullListViewHelper;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyPublic;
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

public class MainFragmenta extends Fragment {

    private View mainView;

    /**
     * Starts true, so onResume loads nothing until onHiddenChanged has reported the tab as shown.
     */
    private boolean hidden = true;
    private PullListViewHelper helper;
    private List<CardInfo> infoList;
    private CardAdapter adapter;
    /**
     * True until the first successful card response; it is passed to MyHttpConn for requests made
     * before then and also blocks onResume reloads until that point.
     */
    private boolean isRefresh;
    private Gson gson;


    private TextView maina_one_title_notice, maina_rechare;
    private View maina_pull, maina_one_title_notice_view;//通知view
    private NotificationInfo notificationInfo;

    /**
     * Shared by every load trigger and by getCardList, which reads it when building the request
     * and again in the response callback. The response is therefore handled against whatever value
     * page holds when it arrives.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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
        // Paging is reset and only the notice is requested here; the first card load waits for
        // onHiddenChanged.
        page = 1;
        getNotification();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on return only when the tab is visible and a first load has already succeeded,
        // so the initial request is not sent twice.
        if (!hidden && !isRefresh) {
            page = 1;
            getCardList();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Each time the tab becomes visible, the list restarts from page 1.
        if (!hidden) {
            page = 1;
            getCardList();
        }
    }

    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;

    private void initTitle() {
        cell_title_back = (ImageView) mainView.findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) mainView.findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) mainView.findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) mainView.findViewById(R.id.cell_title_sure);
        cell_title_name.setText("卡片列表");
        cell_title_back.setVisibility(View.GONE);
        // The right-hand title text appears only when MyUrl.key_name is non-empty; otherwise it
        // keeps its layout visibility.
        if (!MyPublic.isEmpty(MyUrl.key_name)) {
            cell_title_sure.setText(MyUrl.key_name);
            cell_title_sure.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        maina_one_title_notice = (TextView) mainView.findViewById(R.id.maina_one_title_notice);
        maina_one_title_notice_view = mainView.findViewById(R.id.maina_one_title_notice_view);
        maina_rechare = (TextView) mainView.findViewById(R.id.maina_rechare);
        maina_pull = mainView.findViewById(R.id.maina_pull);


        helper = new PullListViewHelper(getActivity(), maina_pull) {

            @Override
            public void updateData(int page) {
                // The requested page is stored in the field first, because getCardList takes its
                // page from the field rather than from a parameter.
                MainFragmenta.this.page = page;
                getCardList();
            }

            @Override
            public void OnItemClick(int position) {
                CardInfo cardInfo = infoList.get(position);
                // Only cards whose status is the string "1" react to a tap; other statuses are
                // ignored.
                if ("1".equals(cardInfo.getStatus())) {
                    Intent intentA = new Intent();
                    intentA.setClass(getActivity(), CardRechargeActivity.class);
                    intentA.putExtra("entry_temp", 0);
                    intentA.putExtra("card_id", cardInfo.getId());
                    intentA.putExtra("card_no", cardInfo.getOutCode());
                    startActivity(intentA);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }
        };
        helper.setMode(PullToRefreshBase.Mode.BOTH);
        helper.setDivider(R.color.main_bg, DisplayUtil.dip2px(getActivity(), 8), R.color.main_bg);
        helper.setEmptyText("暂无卡片");

        maina_rechare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentA = new Intent();
                intentA.setClass(getActivity(), CardNoVerifiActivity.class);
                startActivity(intentA);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        maina_one_title_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice opens only if one was loaded and has a non-empty title, the same rule
                // that makes the notice bar visible.
                if (notificationInfo == null) {
                    return;
                }
                if (notificationInfo.getTitle() == null || notificationInfo.getTitle().equals("")) {
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(getActivity(), NoticeActivity.class);
                // The notice travels as an Intent extra, so NotificationInfo has to be
                // Serializable or Parcelable.
                intent.putExtra("notice_data", notificationInfo);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

    }


    private void initAdapter() {
        // The first successful load creates and attaches the adapter; later loads only notify it,
        // since it wraps the same infoList instance.
        if (adapter == null) {
            adapter = new CardAdapter(getActivity(), infoList);
            helper.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }


    }


    private void getCardList() {
        String url = MyUrl.card_list_url;
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", page + "");
        // Page one also resets the helper's own page counter, so its paging starts over with a
        // fresh reload.
        if (page == 1) {
            helper.setPage(1);
        }
        MyHttpConn myHttpConn = new MyHttpConn(getActivity(), isRefresh);
        myHttpConn.getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject jsonObject) {
                // Cleared on the first success, which lets onResume reload from then on.
                isRefresh = false;

                JSONObject object = jsonObject.optJSONObject("data");
                helper.setRefreshComplete();
                // The page field, read at response time, decides whether the rows replace or
                // extend the list.
                if (page == 1) {
                    infoList.clear();
                }
                JSONArray jsonArray = object.optJSONArray("datas");
                int lent = 0;
                if (jsonArray != null) {
                    lent = jsonArray.length();
                    for (int i = 0; i < lent; i++) {
                        String str = jsonArray.optString(i);
                        infoList.add(gson.fromJson(str, CardInfo.class));
                    }
                }
                // An empty list shows the empty view with the no-cards text.
                if (infoList.size() == 0) {
                    helper.setEmptyShow();
                } else {
                    helper.setEmptyDismiss();
                    // The no-more-data footer is hidden only when this page brought more than
                    // MyStaticData.pageNum rows and pageNo has not yet reached totalPage. For
                    // example, pageNo 3 with totalPage 3 shows it, and so does any page with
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
                // when no card is returned.
                initAdapter();
            }

            @Override
            public void error(String errorStr, int code) {
                // A failure only stops the refresh indicator; existing rows and the page field
                // stay as they were.
                helper.setRefreshComplete();
            }
        });
    }


    //请求通知
    private void getNotification() {

        String url = MyUrl.notification_url;
        Map<String, String> params = new HashMap<>();
        params.put("app", "yuzuke");
        // Notice requests pass false to MyHttpConn, unlike the first card request.
        MyHttpConn myHttpConn = new MyHttpConn(getActivity(), false);
        myHttpConn.getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject jsonObject) {
                String str = jsonObject.optString("data");
                // A missing data key gives an empty string, which Gson turns into null; the check
                // below catches that.
                if (str != null) {
                    notificationInfo = gson.fromJson(str, NotificationInfo.class);
                }

                if (notificationInfo == null) {
                    return;
                }
                if (notificationInfo.getTitle() == null || notificationInfo.getTitle().equals("")) {
                    return;
                }
                // The notice bar is made visible only when a titled notice arrives; failures leave
                // it as it was.
                maina_one_title_notice_view.setVisibility(View.VISIBLE);
                maina_one_title_notice.setText(notificationInfo.getTitle());
            }

            @Override
            public void error(String errorStr, int code) {

            }
        });
    }

}
