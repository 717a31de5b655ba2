/*
 * Wraps a pull-to-refresh ListView together with its empty view and a "no more" footer, and turns
 * pulls into page requests for a subclass. The subclass implements updateData to load a page and
 * OnItemClick for taps. After each load it reports back through setRefreshComplete, setPage, the
 * empty show/dismiss pair and the finish show/dismiss pair. mode remembers the chosen pull
 * directions, so the finish footer can narrow them and later restore them.
 */
package cn.mivorio.house.user.factory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.user.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 分页列表：包装 R.layout.cell_list_view（或 include 它的视图）。
 * 下拉刷新调 updateData(1)，上拉加载调 updateData(page + 1)，page 为 setPage 最后设置的页码（上拉后随之加一）。
 */
public abstract class PullListViewHelper {

    private Context context;
    private View mainView;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private View emptyView, finishView;
    private ImageView emptyIcon;
    private TextView emptyText;
    /**
     * Requested mode. pullListView may run in a narrower mode while the finish footer is shown.
     */
    private PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.PULL_FROM_START;
    private int page = 1;

    /**
     * view must contain the cell_list ids, since every findViewById result is used without a null
     * check.
     */
    public PullListViewHelper(Context context, View view) {
        this.context = context;
        mainView = view;
        pullListView = (PullToRefreshListView) view.findViewById(R.id.cell_list_pull);
        listView = pullListView.getRefreshableView();
        emptyView = view.findViewById(R.id.cell_list_empty);
        emptyIcon = (ImageView) view.findViewById(R.id.cell_list_empty_icon);
        emptyText = (TextView) view.findViewById(R.id.cell_list_empty_text);
        finishView = view.findViewById(R.id.cell_list_finish);
        // “没有更多”放到列表底部，不可点击
        View finishParent = view.findViewById(R.id.cell_list_finish_view);
        ((ViewGroup) finishParent.getParent()).removeView(finishParent);
        // The footer view has left its layout parent, and ListView children need
        // AbsListView.LayoutParams, so new params replace the old ones.
        finishParent.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Added in the constructor, before any setAdapter call, which older ListView versions
        // require for footers.
        listView.addFooterView(finishParent, null, false);

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh always restarts at page 1: after pages 1 to 3 were loaded, a pull-down
                // requests 1 again.
                page = 1;
                updateData(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The counter moves before the load, so two pull-ups after a refresh request 2 and
                // then 3. A failed load leaves the counter advanced unless setPage puts it back.
                page++;
                updateData(page);
            }
        });
        // 列表里只有调用者加的头部，position 与 ListView 的一致
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnItemClick(position);
            }
        });
    }

    /** 加载第 page 页 */
    public abstract void updateData(int page);

    /**
     * position is the ListView position, so headers count: with one header added, the first
     * adapter item arrives as 1.
     */
    public abstract void OnItemClick(int position);

    public void setMode(PullToRefreshBase.Mode mode) {
        this.mode = mode;
        pullListView.setMode(mode);
    }

    public void setDivider(int colorRes, int height, int selectorRes) {
        listView.setDivider(context.getResources().getDrawable(colorRes));
        listView.setDividerHeight(height);
        listView.setSelector(selectorRes);
    }

    public void setBackground(int res) {
        mainView.setBackgroundResource(res);
    }

    public void addHeaderView(View view) {
        listView.addHeaderView(view);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * The next pull-up requests page + 1, so after setPage(3) it asks for 4.
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Ends the refresh indicator of the current pull. Call it after every updateData, whether the
     * load worked or not.
     */
    public void setRefreshComplete() {
        pullListView.onRefreshComplete();
    }

    public void setEmptyText(String text) {
        emptyText.setText(text);
    }

    public void setImageIcon(int res) {
        emptyIcon.setImageResource(res);
    }

    public void setEmptyShow() {
        emptyView.setVisibility(View.VISIBLE);
    }

    public void setEmptyDismiss() {
        emptyView.setVisibility(View.GONE);
    }

    /** 已无下一页：显示“没有更多”，不能再上拉 */
    public void setFinishShow() {
        finishView.setVisibility(View.VISIBLE);
        // Only BOTH is narrowed. PULL_FROM_START already has no pull-up, and other modes are left
        // as they are.
        if (mode == PullToRefreshBase.Mode.BOTH) {
            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    public void setFinishDismiss() {
        finishView.setVisibility(View.GONE);
        // Restores the saved mode, so a list in BOTH can be pulled up again.
        pullListView.setMode(mode);
    }
}
