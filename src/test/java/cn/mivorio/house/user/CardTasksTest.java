/*
 * Tests the four-page task pager on MainActivity's task tab and the pull-to-refresh lists inside
 * it. Helpers take a page's fragment from the adapter, wait for its list adapter, and flatten each
 * row to number, money and state, adding a star when the unread dot shows, so a page compares as
 * one string. Nothing is drawn here, so frame advances the looper clock and calls computeScroll
 * itself to let a tab switch or drag settle. CardTaskDetailActivityTest reuses these helpers.
 */
package cn.mivorio.house.user;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.user.sqlite.TaskDBManager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardTasksTest extends AppTestBase {

    /** The pull list of a page, once the page has loaded its first rows. */
    static PullToRefreshListView pull(ViewPager pager, int page) {
        // The wait needs both the fragment's view and its list adapter, and the adapter is set
        // only after the page's first reply is handled.
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        waitFor("page " + page, () -> f.getView() != null
                && ((PullToRefreshListView) f.getView().findViewById(R.id.cell_list_pull)).getRefreshableView().getAdapter() != null);
        return (PullToRefreshListView) f.getView().findViewById(R.id.cell_list_pull);
    }

    /**
     * Every row ends with ';', so a page with two tasks reads "a;b;". A row gets " *" when its dot
     * is visible, as task 10000004 does after it is put in taskList.
     */
    static String rows(ViewPager pager, int page) {
        ListView list = pull(pager, page).getRefreshableView();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) { // the last row is the "no more" footer
            View v = list.getAdapter().getView(i, null, list);
            s.append(text(v, R.id.item_card_task_card_number)).append(' ').append(text(v, R.id.item_card_task_money))
                    .append(' ').append(text(v, R.id.item_card_task_state))
                    .append(v.findViewById(R.id.item_card_task_dot).getVisibility() == View.VISIBLE ? " *" : "").append(';');
        }
        return s.toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Lets the pager's scroll run to its end, as the next frames would (nothing draws here). */
    static void frame(ViewPager pager) {
        // Advancing the clock a second lets any scroll animation time run out. computeScroll is
        // called twice because no frame calls it here, and the short idle afterwards runs any
        // main-looper work the settle queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Clicks the tab-bar view layout2 and returns the pager from MainActivity's layout.
     */
    static ViewPager tasksTab(MainActivity main) {
        main.findViewById(R.id.layout2).performClick();
        return main.findViewById(R.id.mainb_pager);
    }

    /**
     * Task 4, added to taskList before start, shows with its dot on page 0. The tab underline
     * moves a quarter of the screen width per tab; on a 320-pixel-wide screen, for example, tab 2
     * puts it at 160. Clicking a page-0 row opens the detail for a result with task id 3 and
     * entry_temp 1.
     */
    @Test
    public void tabsAndSwipeMoveThePagerWhosePagesListTheirTasks() {
        loggedIn();
        TaskDBManager.taskList.add("4");
        MainActivity main = start(MainActivity.class);
        ViewPager pager = tasksTab(main);
        assertEquals("10000004 充值 20.00 写卡中 *;10000001 充值 20.00 写卡失败;", rows(pager, 0));

        float line = main.getResources().getDisplayMetrics().widthPixels / 4f;
        main.findViewById(R.id.mainb_state3).performClick();
        frame(pager);
        assertEquals(2, pager.getCurrentItem());
        assertTab(main, 2, 2 * line);
        assertEquals("10000002 充值 40.00 任务已被取消;", rows(pager, 2));

        // A negative drag of 0.6 of the pager's width passes the halfway point, so the pager moves
        // on from page 2 to page 3.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        frame(pager);
        assertEquals(3, pager.getCurrentItem());
        assertTab(main, 3, 3 * line);
        assertEquals("10000006 充值 25.00 未完成支付;10000002 充值 40.00 等待审核;10000005 充值 100.00 等待写卡;", rows(pager, 3));

        main.findViewById(R.id.mainb_state2).performClick();
        frame(pager);
        assertEquals("10000001 开卡 充值 50.00 已完成写卡;", rows(pager, 1));

        ListView list = pull(pager, 0).getRefreshableView();
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CardTaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("task_id"));
        assertEquals(1, detail.getIntExtra("entry_temp", 0));
    }

    /**
     * Only the selected tab's label uses main_color and the other three use main_text3; the 0.5
     * tolerance absorbs float rounding in the underline's translation.
     */
    private static void assertTab(MainActivity main, int selected, float lineX) {
        int[] ids = {R.id.mainb_state1, R.id.mainb_state2, R.id.mainb_state3, R.id.mainb_state4};
        for (int i = 0; i < 4; i++) {
            assertEquals(main.getResources().getColor(i == selected ? R.color.main_color : R.color.main_text3),
                    ((TextView) main.findViewById(ids[i])).getCurrentTextColor());
        }
        assertEquals(lineX, main.findViewById(R.id.mainb_line).getTranslationX(), 0.5f);
    }

    /**
     * The seed gives page 3 three tasks, and ten more make 13. The first page load shows 12 of
     * them plus the footer row, 13 adapter rows, with the finish marker hidden. One pull-up loads
     * the remaining task to reach 14 rows and shows the marker, and a further pull-up is refused.
     */
    @Test
    public void aLongListLoadsItsNextPageOnPullUpUntilTheLast() throws Exception {
        loggedIn();
        for (int i = 0; i < 10; i++) {
            Api.call("yuzuke/renderCardTaskController/addRechargeCardTask", "cardId", "1", "privateAmount", "1");
        }
        MainActivity main = start(MainActivity.class);
        ViewPager pager = tasksTab(main);
        main.findViewById(R.id.mainb_state4).performClick();
        frame(pager);
        PullToRefreshListView pull = pull(pager, 3);
        assertEquals(12 + 1, pull.getRefreshableView().getAdapter().getCount());
        assertEquals(View.GONE, pull.getRefreshableView().findViewById(R.id.cell_list_finish).getVisibility());
        assertTrue(pull.pullUpToRefresh());
        waitFor("page 2", () -> pull.getRefreshableView().getAdapter().getCount() == 13 + 1);
        View finish = pull.getRefreshableView().findViewById(R.id.cell_list_finish);
        assertEquals(View.VISIBLE, finish.getVisibility());
        assertFalse(pull.pullUpToRefresh());
    }
}
