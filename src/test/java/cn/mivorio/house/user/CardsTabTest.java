/*
 * Drives the card tab of the main screen under Robolectric, against the backend reached through
 * server.key(). The first test checks paging. It waits for the first page, pulls up for the second
 * and checks that the pull mode changes. Then it checks that returning reloads page 1, switches
 * the owner on the server and pulls down to reach the empty text. The second test taps rows, the
 * recharge button and the notice banner, and reads each started Intent. It then starts
 * NoticeActivity with a text notice and again with a notice that carries a URL.
 */
package cn.mivorio.house.user;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.user.bean.NotificationInfo;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CardsTabTest extends AppTestBase {

    @Test
    public void pagesCardsForCurrentOwnerAndShowsEmptyText() throws Exception {
        loggedIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View tab = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment1).getView();
        PullToRefreshListView pull = tab.findViewById(R.id.cell_list_pull);
        ListView list = pull.getRefreshableView();
        // 13 cards of owner 1: a full first page leaves the pull-up open, the second page closes it
        waitFor("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() - 1 == 12);
        // BOTH means pull-up loading stays enabled after a full first page.
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
        pull.pullUpToRefresh();
        waitFor("page 2", () -> list.getAdapter().getCount() - 1 == 13);
        // Position 12 is the thirteenth card, appended by the second page; getView with a null
        // convert view inflates a fresh row to read.
        assertEquals("10000013", ((TextView) list.getAdapter().getView(12, null, list).findViewById(R.id.item_card_number)).getText());
        // After the short second page, only pull-down refresh is left enabled.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
        // coming back to the screen, or to the tab, reloads page 1 alone
        controller.pause().resume();
        activity.findViewById(R.id.layout3).performClick();
        activity.findViewById(R.id.layout1).performClick();
        // Lets the reloads finish; 12 rather than 13 shows that page 1 replaced the list instead
        // of being appended to it.
        settle();
        assertEquals(12, list.getAdapter().getCount() - 1);

        // Changes the current owner on the server through its HTTP endpoint, outside the app, so
        // the next refresh returns owner 3's cards, which the wait below expects to be none.
        new URL(server.key() + "yuzuke/ownerController/changeOwnerById?access_token=seed-token-1&ownerId=3").openStream().close();
        pull.pullDownToRefresh();
        waitFor("empty list", () -> list.getAdapter().getCount() - 1 == 0);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.cell_list_empty).getVisibility());
        assertEquals("暂无卡片", ((TextView) tab.findViewById(R.id.cell_list_empty_text)).getText().toString());
    }

    @Test
    public void noticeAndCardTapsOpenTheirScreens() {
        loggedIn();
        MainActivity activity = start(MainActivity.class);
        View tab = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment1).getView();
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.cell_list_pull)).getRefreshableView();
        waitFor("cards", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        shadowOf(list).performItemClick(2); // 10000003 is disabled
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Item clicks use list positions, so position 0 is the first card, whose id and number
        // travel as Intent extras.
        shadowOf(list).performItemClick(0);
        Intent recharge = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardRechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals("1", recharge.getStringExtra("card_id"));
        assertEquals("10000001", recharge.getStringExtra("card_no"));

        // The recharge button leads to card-number verification, not straight to recharge.
        tab.findViewById(R.id.maina_rechare).performClick();
        assertEquals(CardNoVerifiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TextView banner = tab.findViewById(R.id.maina_one_title_notice);
        // The banner container becomes visible only once the notice has loaded, so the test waits
        // on it before reading the title.
        waitFor("notice", () -> tab.findViewById(R.id.maina_one_title_notice_view).getVisibility() == View.VISIBLE);
        assertEquals("系统维护通知", banner.getText().toString());
        banner.performClick();
        Intent notice = shadowOf(activity).getNextStartedActivity();
        // Starting the screen with the banner's own Intent shows the notice as text in the scroll
        // view.
        NoticeActivity text = start(NoticeActivity.class, notice);
        assertEquals(View.VISIBLE, text.findViewById(R.id.notice_scroll).getVisibility());
        assertEquals("本周六 00:00 至 02:00 系统维护，期间暂停充值。",
                ((TextView) text.findViewById(R.id.notice_content)).getText().toString());

        String page = server.key() + "notice.html";
        // A notice with a url field, built with Gson into the app's bean, makes NoticeActivity
        // hide the text and load the page in its WebView instead.
        NotificationInfo withUrl = new Gson().fromJson("{\"title\":\"t\",\"url\":\"" + page + "\"}", NotificationInfo.class);
        NoticeActivity web = start(NoticeActivity.class, new Intent(app, NoticeActivity.class).putExtra("notice_data", withUrl));
        assertEquals(View.GONE, web.findViewById(R.id.notice_scroll).getVisibility());
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.notice_web)).getLastLoadedUrl());
    }
}
