/*
 * Tests the landlord picker: the paged list after login, choosing a landlord from the login flow
 * or from the profile tab, and the empty state. The helpers unwrap the HeaderViewListAdapter
 * around the screen's own BaseAdapter, so counts exclude the extra list rows. They also build rows
 * with getView to read their text and check icon. Tests store task 7 under owner 1 in
 * TaskDBManager. They check TaskDBManager.taskList after a choice to see whose tasks were loaded.
 */
package cn.mivorio.house.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import cn.mivorio.house.user.sqlite.TaskDBManager;
import cn.mivorio.house.user.utils.MyStaticData;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LandlordSelectActivityTest extends AppTestBase {

    private static ListView list(LandlordSelectActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.cell_list_pull)).getRefreshableView();
    }

    /** The landlords the screen shows (null until its adapter is set). */
    private static BaseAdapter rows(LandlordSelectActivity a) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(a).getAdapter();
        return adapter == null ? null : (BaseAdapter) adapter.getWrappedAdapter();
    }

    private static void waitForRows(LandlordSelectActivity a, int count) {
        // A null adapter counts as not ready, so the wait keeps polling until the first load sets
        // one.
        waitFor(count + " landlords", () -> rows(a) != null && rows(a).getCount() == count);
    }

    private static View row(LandlordSelectActivity a, int i) {
        return rows(a).getView(i, null, list(a));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // Reads the mipmap the check icon was loaded from, telling choiced_icon from
        // choiceno_icon.
        return shadowOf(((ImageView) row.findViewById(R.id.item_card_task_card_icon)).getDrawable()).getCreatedFromResId();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("valdetor_user_data", Context.MODE_PRIVATE);
    }

    @Test
    public void afterFlagOneLoginPagedLandlordsWithHousesAndChoosingOneSavesItAndOpensMain() {
        TaskDBManager db = new TaskDBManager(app);
        db.addTask("7", "1");
        db.closeDB();
        // Empties the in-memory list after storing task 7, so the final assertion shows the list
        // being refilled from the database.
        TaskDBManager.taskList.clear();
        // Login needs READ_PHONE_STATE; without it the screen asks for the permission and sends
        // nothing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // User 13800000002 has flag 1 and no owner, so login routes to this screen.
        LoginActivity login = LoginActivityTest.login("13800000002", "123456");
        LandlordSelectActivity a = start(LandlordSelectActivity.class, nextStarted(login));
        waitForRows(a, 12);
        View first = row(a, 0);
        assertEquals("房东：陈房东", text(first, R.id.landlord_more_list_name));
        assertEquals("139****0001", text(first, R.id.landlord_more_no));
        assertEquals(R.mipmap.choiceno_icon, icon(first));
        // Each landlord row holds a nested list of its houses: two here, with the rent type in
        // brackets.
        ListView houses = first.findViewById(R.id.landlord_more_list);
        assertEquals(2, houses.getAdapter().getCount());
        assertEquals("杭州市  西湖区  文新小区3幢502  A室(分租)", text(houses.getAdapter().getView(0, null, houses), R.id.item_house_text));
        assertEquals("杭州市  西湖区  文新小区5幢101(整租)", text(houses.getAdapter().getView(1, null, houses), R.id.item_house_text));

        PullToRefreshListView pull = a.findViewById(R.id.cell_list_pull);
        // pullUpToRefresh returns true when a load can start; 13 landlords leave a second page of
        // one.
        assertTrue(pull.pullUpToRefresh());
        waitForRows(a, 13);
        assertEquals("房东：韩房东", text(row(a, 12), R.id.landlord_more_list_name));
        assertFalse(pull.pullUpToRefresh()); // a short page ends the list

        // Tapping the remark view of a row is what chooses that landlord.
        first.findViewById(R.id.landlord_more_remark).performClick();
        Intent next = nextStarted(a);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The choice goes into both the preferences and MyStaticData, with the name and masked
        // mobile joined by four spaces.
        assertEquals("1", prefs().getString("owner_id", ""));
        assertEquals("陈房东    139****0001", prefs().getString("owner_name", ""));
        assertEquals("1", MyStaticData.owner_id);
        assertEquals("陈房东    139****0001", MyStaticData.owner_name);
        // Task 7 is back because owner 1 was chosen and its stored task was reloaded.
        assertEquals(Arrays.asList("7"), TaskDBManager.taskList);
    }

    @Test
    public void fromMineTheCurrentOwnerIsCheckedAndChoosingJustCloses() {
        loggedIn();
        TaskDBManager db = new TaskDBManager(app);
        db.addTask("7", "1");
        db.closeDB();
        // entry_temp 2 marks entry from the profile tab, where a choice only closes the screen
        // instead of opening main.
        LandlordSelectActivity a = start(LandlordSelectActivity.class, new Intent().putExtra("entry_temp", 2));
        waitForRows(a, 12);
        // Owner 1, the logged-in user's current owner, shows the checked icon.
        assertEquals(R.mipmap.choiced_icon, icon(row(a, 0)));
        assertEquals(R.mipmap.choiceno_icon, icon(row(a, 1)));
        row(a, 1).findViewById(R.id.landlord_more_remark).performClick();
        waitFor("the screen to close", a::isFinishing);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("2", prefs().getString("owner_id", ""));
        assertEquals("林房东    139****0002", MyStaticData.owner_name);
        // Owner 2 has no stored tasks, so the list is empty after choosing it.
        assertTrue(TaskDBManager.taskList.isEmpty()); // the unread tasks of the chosen landlord only
    }

    @Test
    public void choosingTheCurrentOwnerAgainLoadsItsTasksNoSecondTime() {
        loggedIn();
        TaskDBManager db = new TaskDBManager(app);
        db.addTask("7", "1");
        db.closeDB();
        LandlordSelectActivity a = start(LandlordSelectActivity.class, new Intent().putExtra("entry_temp", 2));
        waitForRows(a, 12);
        row(a, 0).findViewById(R.id.landlord_more_remark).performClick();
        waitFor("the screen to close", a::isFinishing);
        // Task 7 appears once, not twice, so choosing the current owner again adds none of its
        // tasks.
        assertEquals(Arrays.asList("7"), TaskDBManager.taskList);
    }

    @Test
    public void noLandlordsShowsTheEmptyText() throws Exception {
        // Reads the backend's private db field by reflection and empties its owners array while
        // holding the lock on server.
        Field data = BackendServer.class.getDeclaredField("db");
        data.setAccessible(true);
        synchronized (server) {
            ((JsonObject) data.get(server)).getAsJsonArray("owners").asList().clear();
        }
        loggedIn();
        LandlordSelectActivity a = start(LandlordSelectActivity.class);
        waitForRows(a, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.cell_list_empty).getVisibility());
        // The empty text sits inside the landloard_select_pull view, so the lookup starts there.
        assertEquals("暂无可选房东", text(a.findViewById(R.id.landloard_select_pull), R.id.cell_list_empty_text));
    }
}
