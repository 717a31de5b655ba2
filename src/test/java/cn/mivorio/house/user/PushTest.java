/*
 * Follows a pushed task notification end to end. The broadcast receiver stores the task id per
 * owner in the task database, the main screen lights a dot on its tab, and opening the task detail
 * clears both the pending id and the list. TaskDBManager.taskList is a static list that all these
 * steps share, so the tests clear it before each query to see only what that query loads. Other
 * tests also use logIn to log in through the real login screen.
 */
package cn.mivorio.house.user;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.mivorio.house.user.sqlite.TaskDBManager;
import cn.mivorio.house.user.utils.MyStaticData;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    /**
     * Sends the push receive broadcast with a title, summary and task id, adding an ownerId extra
     * only when one is given. It then idles the main looper so the receiver has run before the
     * caller asserts.
     */
    private void push(String id, String ownerId) {
        Intent intent = new Intent("com.alibaba.sdk.android.push.RECEIVE").putExtra("title", "写卡任务").putExtra("summary", "任务有更新")
                .putExtra("id", id);
        app.sendBroadcast(ownerId == null ? intent : intent.putExtra("ownerId", ownerId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in on the login screen, as the user would. */
    static LoginActivity logIn(String mobile, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_username)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void aPushedTaskIsStoredLightsTheDotAndOpensInDetail() {
        loggedIn();
        push("4", "1");
        assertEquals("4", MyStaticData.push_task_id);
        assertEquals(Collections.singletonList("4"), TaskDBManager.taskList);
        // The list is cleared so that the next query proves the id was written to the database for
        // owner 1, not just kept in memory.
        TaskDBManager.taskList.clear();
        new TaskDBManager(app).query("1");
        assertEquals(Collections.singletonList("4"), TaskDBManager.taskList);

        MainActivity main = start(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_tab_dot).getVisibility());

        CardTaskDetailActivity detail = CardTaskDetailActivityTest.detail(new Intent());
        assertEquals("10000004", CardTaskDetailActivityTest.shown(detail, R.id.task_detail_number));
        // Opening the detail consumes the pending push: the stored id is emptied and the task list
        // cleared.
        assertEquals("", MyStaticData.push_task_id);
        assertEquals(Collections.emptyList(), TaskDBManager.taskList);
    }

    @Test
    public void startAndLoginLoadTheStoredTasksOfTheSavedOwner() {
        // Three pushes arrive: one with no owner, one for owner 1 and one for owner 2. The one
        // without an ownerId is filed under "0", so query("0") returns only 7.
        push("7", null);
        push("6", "1");
        push("8", "2");
        TaskDBManager.taskList.clear();
        new TaskDBManager(app).query("0");
        assertEquals(Collections.singletonList("7"), TaskDBManager.taskList);

        TaskDBManager.taskList.clear();
        loggedIn();
        start(StartActivity.class);
        // Starting with a saved login loads only owner 1's task, 6, and neither 7 nor 8; logging
        // in again below loads the same single task.
        assertEquals(Collections.singletonList("6"), TaskDBManager.taskList);

        TaskDBManager.taskList.clear();
        LoginActivity login = logIn("13800000001", "123456");
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(Collections.singletonList("6"), TaskDBManager.taskList);
    }
}
