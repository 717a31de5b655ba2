/*
 * Starts a screen and a fragment that nothing else in the app opens, checks that they inflate
 * their own layouts, then checks the card list fragment's paging. The fragment is added to a plain
 * FragmentActivity under android.R.id.content with commitNow, so its view exists as soon as the
 * call returns.
 */
package cn.mivorio.house.user;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.user.fragment.MainFragmenta_one;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Screens nothing in the app starts open with their own layouts when started. */
public class UnstartedScreensTest extends AppTestBase {

    @Test
    public void loginHouseAndCardListWithHeaderOpen() {
        loggedIn();
        LoginHouseActivity house = start(LoginHouseActivity.class);
        assertEquals("选择登入房东", ((TextView) house.findViewById(R.id.cell_title_name)).getText().toString());
        assertNotNull(house.findViewById(R.id.longin_house_pull).findViewById(R.id.cell_list_pull));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MainFragmenta_one fragment = new MainFragmenta_one();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View notice = fragment.getView().findViewById(R.id.maina_one_title_notice);
        waitFor("the notice banner", () -> notice.getVisibility() == View.VISIBLE);
        assertNotNull(fragment.getView().findViewById(R.id.maina_one_card_task));

        // shown again after its second page, the card list reloads page 1 alone
        PullToRefreshListView pull = fragment.getView().findViewById(R.id.cell_list_pull);
        ListView list = pull.getRefreshableView();
        reshow(host, fragment);
        // The adapter count includes two rows that are not data, hence the minus two. The server
        // pages by twelve, so page 1 is full at 12 rows and page 2 adds one more, 13 in all.
        waitFor("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() - 2 == 12);
        pull.pullUpToRefresh();
        waitFor("page 2", () -> list.getAdapter().getCount() - 2 == 13);
        // Hiding and showing again must reload page 1 alone, dropping the second page's row and
        // bringing the count back to 12.
        reshow(host, fragment);
        settle();
        assertEquals(12, list.getAdapter().getCount() - 2);
    }

    /**
     * Hides and then shows the fragment, committing each change at once, so the fragment sees its
     * hidden state change both ways.
     */
    private static void reshow(FragmentActivity host, Fragment fragment) {
        host.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
    }
}
