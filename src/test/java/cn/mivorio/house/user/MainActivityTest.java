/*
 * Tests the three-tab main screen: switching tabs, each tab loading its data, the back key,
 * opening a tab given in the Intent and the dot for unread tasks. assertTab checks all three tabs
 * on each call, so a wrong fragment, icon or text colour on any tab fails. back and tap idle the
 * main looper after the event, so fragment changes are done before assertions run.
 */
package cn.mivorio.house.user;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.user.sqlite.TaskDBManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * The four arrays are indexed by tab, 0 to 2, and must keep the same order.
     */
    private static final int[] FRAGMENTS = {R.id.main_fragment1, R.id.main_fragment2, R.id.main_fragment3};
    private static final int[] IMAGES = {R.id.image1, R.id.image2, R.id.image3};
    private static final int[] TEXTS = {R.id.text1, R.id.text2, R.id.text3};
    private static final int[] PRESSED = {R.mipmap.tab1_press_icon, R.mipmap.tab2_press_icon, R.mipmap.tab3_press_icon};

    /** Only the given tab's fragment is shown and only its icon and text look pressed. */
    private static void assertTab(MainActivity activity, int tab) {
        for (int i = 0; i < 3; i++) {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(FRAGMENTS[i]);
            // Tab i must be visible exactly when it is the given tab, and hidden otherwise.
            assertEquals("tab " + i + " shown", i == tab, !f.isHidden());
            ImageView image = activity.findViewById(IMAGES[i]);
            assertEquals(i == tab, shadowOf(image.getDrawable()).getCreatedFromResId() == PRESSED[i]);
            int color = activity.getResources().getColor(i == tab ? R.color.tab_text_press : R.color.tab_text_normal);
            assertEquals(color, ((TextView) activity.findViewById(TEXTS[i])).getCurrentTextColor());
        }
    }

    private static void back(MainActivity activity) {
        // Down then up make one complete back press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rows in a tab's paged list (the list keeps one footer for "no more"). */
    private static int rows(View tab) {
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.cell_list_pull))
                .getRefreshableView();
        // No adapter yet counts as 0 rows; otherwise the footer row is subtracted.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 1;
    }

    @Test
    public void tabsSwitchLoadAndBackReturnsToFirst() {
        loggedIn();
        MainActivity activity = start(MainActivity.class);
        assertTab(activity, 0);
        View cards = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment1).getView();
        waitFor("cards", () -> rows(cards) == 12);

        tap(activity, R.id.layout2);
        assertTab(activity, 1);
        // The task tab's list is looked up inside the mainb_pager view.
        View tasks = activity.findViewById(R.id.mainb_pager);
        waitFor("written tasks", () -> rows(tasks) == 2);

        tap(activity, R.id.layout3);
        assertTab(activity, 2);
        waitFor("profile", () -> "张三".equals(((TextView) activity.findViewById(R.id.mainc_name)).getText().toString()));

        // The first back from another tab returns to tab 0 and keeps the activity open; a second
        // back on tab 0 finishes it.
        back(activity);
        assertTab(activity, 0);
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensGivenTabAndShowsDotForUnreadTasks() {
        loggedIn();
        MainActivity plain = start(MainActivity.class);
        assertEquals(View.GONE, plain.findViewById(R.id.my_tab_dot).getVisibility());

        // An id in the in-memory taskList counts as an unread task for the dot.
        TaskDBManager.taskList.add("7");
        // curently_temp 2 opens the third tab directly.
        MainActivity activity = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("curently_temp", 2));
        assertTab(activity, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_tab_dot).getVisibility());
        back(activity);
        assertTab(activity, 0);
    }
}
