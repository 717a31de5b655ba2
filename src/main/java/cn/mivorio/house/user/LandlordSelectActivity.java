/*
 * Lists landlords page by page in a pull-to-refresh list, letting the user choose one. onResume
 * always starts again from page 1, and pull gestures ask the helper, which calls updateData with
 * the next page number. Each reply is appended to infoList, or replaces it for page 1. Then one
 * lazily created adapter, built with the entry_temp value from the launching intent, displays the
 * shared list. The helper's empty and finished footers are switched from the list size and the
 * length of the last reply.
 */
package cn.mivorio.house.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.adapter.LandlordMoreAdapter;
import cn.mivorio.house.user.bean.LandlordInfo;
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

/**
 * 选择房东
 */
public class LandlordSelectActivity extends BaseActivity {

    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;

    private Intent intent;
    /**
     * Read from the launching intent, default 0, and only passed on to the adapter.
     */
    private int entry_temp;

    private View landloard_select_pull;
    private PullListViewHelper helper;
    private LandlordMoreAdapter adapter;

    private List<LandlordInfo> infoList;
    private Gson gson;
    /**
     * Page to request next; set by onResume and by the helper's updateData callback, then read by
     * getDataList.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landlord_select);

        intent = getIntent();
        entry_temp = intent.getIntExtra("entry_temp", 0);

        infoList = new ArrayList<LandlordInfo>();
        gson = new Gson();

        initTitle();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads from the first page each time the screen comes back, so the list reflects
        // changes made elsewhere.
        page = 1;
        getDataList();
    }

    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);

        cell_title_name.setText("选择房东");

        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    private void initView() {
        landloard_select_pull = findViewById(R.id.landloard_select_pull);

        helper = new PullListViewHelper(LandlordSelectActivity.this, landloard_select_pull) {
            @Override
            public void updateData(int page) {
                LandlordSelectActivity.this.page = page;
                getDataList();
            }

            @Override
            public void OnItemClick(int position) {
            }
        };
        // BOTH lets the user pull down to refresh and pull up to load more.
        helper.setMode(PullToRefreshBase.Mode.BOTH);
        helper.setDivider(R.color.main_bg, DisplayUtil.dip2px(LandlordSelectActivity.this, 8), R.color.main_bg);
        helper.setImageIcon(R.mipmap.tenant_bg_icon);
        helper.setEmptyText("暂无可选房东");
    }

    /**
     * The adapter keeps a reference to infoList, so after the first call a refresh only needs
     * notifyDataSetChanged.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new LandlordMoreAdapter(LandlordSelectActivity.this, infoList, entry_temp);
            helper.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void getDataList() {
        String url = MyUrl.owner_list_url;
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNo", page + "");
        if (page == 1) {
            // Resets the helper's own page counter so the next load-more continues from page 2.
            helper.setPage(1);
        }
        // The reply is matched to the page it asked for, not to the field at reply time.
        final int pageNo = page;
        new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                helper.setRefreshComplete();
                // Only a first-page reply replaces the list; replies for other pages are appended.
                if (pageNo == 1) {
                    infoList.clear();
                }
                int lent = 0;
                JSONArray datas = json.optJSONArray("data");
                if (datas != null) {
                    lent = datas.length();
                    for (int i = 0; i < lent; i++) {
                        String gsonStr = datas.optString(i);
                        infoList.add(gson.fromJson(gsonStr, LandlordInfo.class));
                    }
                }

                // Emptiness is judged on the whole accumulated list, so an empty later page keeps
                // earlier items shown.
                if (infoList.size() == 0) {
                    helper.setEmptyShow();
                } else {
                    helper.setEmptyDismiss();
                    // A reply of MyStaticData.pageNum items or fewer shows the finished footer;
                    // only a longer one hides it.
                    if (lent <= MyStaticData.pageNum) {
                        helper.setFinishShow();
                    } else {
                        helper.setFinishDismiss();
                    }
                }

                initAdapter();
            }

            @Override
            public void error(String msg, int code) {
                // A failed request only stops the refresh indicator and leaves the current list as
                // it was.
                helper.setRefreshComplete();
            }
        });
    }
}
