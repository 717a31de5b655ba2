/*
 * Tests the task detail screen: what it shows for each task status, its cancel action and the
 * result that reloads the task list, and the feedback screen it opens. detail waits until the
 * content view turns visible, which marks that the task reply has been applied. shown writes "-"
 * for a field that is not on screen, so one joined string checks both text and visibility. The
 * cancel test borrows CardTasksTest's helpers to open the detail from the list and to read the
 * list after the result returns.
 */
package cn.mivorio.house.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.mivorio.house.user.sqlite.TaskDBManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardTaskDetailActivityTest extends AppTestBase {

    static CardTaskDetailActivity detail(Intent intent) {
        CardTaskDetailActivity a = start(CardTaskDetailActivity.class, intent);
        waitFor("the task", () -> a.findViewById(R.id.card_task_detail_content).getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * entry_temp 1 matches what the task list passes when it opens a detail.
     */
    static Intent task(String id) {
        return new Intent().putExtra("task_id", id).putExtra("entry_temp", 1);
    }

    /**
     * isShown is false when the view or any ancestor is hidden, so a field inside a hidden section
     * also reads "-".
     */
    static String shown(Activity a, int id) {
        return a.findViewById(id).isShown() ? CardTasksTest.text(a.getWindow().getDecorView(), id) : "-";
    }

    /**
     * Task 3 is first added to TaskDBManager for user 1. Opening its detail leaves taskList empty,
     * and a fresh query for user 1 leaves it empty too, so the unread mark is gone from the
     * database as well. Each case row is a task id, then the expected status, cancel bar, feedback
     * button and remark.
     */
    @Test
    public void showsTheTaskAndDropsItsUnreadMark() {
        loggedIn();
        new TaskDBManager(app).addTask("3", "1");
        CardTaskDetailActivity a = detail(task("3"));
        assertEquals("充值任务详情|陈房东|10000001|张三|无|20.00|2024-03-08 18:40:00|2024-03-09 08:00:00|银行卡快捷支付|写卡失败|已退回款项，请重新充值。",
                String.join("|", shown(a, R.id.cell_title_name), shown(a, R.id.task_detail_name), shown(a, R.id.task_detail_number),
                        shown(a, R.id.task_detail_man), shown(a, R.id.task_detail_pub), shown(a, R.id.task_detail_private),
                        shown(a, R.id.task_detail_date), shown(a, R.id.task_detail_time), shown(a, R.id.task_detail_pay),
                        shown(a, R.id.task_detail_status), shown(a, R.id.task_detail_reply_content)));
        assertTrue(TaskDBManager.taskList.isEmpty());
        new TaskDBManager(app).query("1");
        assertTrue(TaskDBManager.taskList.isEmpty());

        // each status: its text, the cancel bar (awaiting review, unpaid), feedback (writing, failed); and the remark
        String[][] cases = {{"1", "任务已完成|-|-|开卡"}, {"2", "任务已取消|-|-|"}, {"4", "写卡中|-|任务反馈|"},
                {"5", "已同意，等待写卡|-|-|三月电费"}, {"6", "等待审核|取消任务|-|"}, {"7", "未完成支付|取消任务|-|"}};
        for (String[] c : cases) {
            a = detail(task(c[0]));
            // The task id is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], String.join("|", shown(a, R.id.task_detail_status), shown(a, R.id.task_detail_cancel),
                    shown(a, R.id.task_detail_bottom_feedback), shown(a, R.id.task_detail_remark)));
        }
        // a is the last detail opened, task 7, whose reply section is hidden.
        assertEquals("-", shown(a, R.id.task_detail_reply));
    }

    /**
     * The row opened from the fourth page is the task awaiting review. Cancelling it and
     * confirming closes the detail with result code 1078, and handing that result to MainActivity
     * reloads the page without the cancelled task.
     */
    @Test
    public void cancelClosesWithItsResultAndTheListReloads() {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        ViewPager pager = CardTasksTest.tasksTab(main);
        main.findViewById(R.id.mainb_state4).performClick();
        CardTasksTest.frame(pager);
        CardTasksTest.pull(pager, 3).getRefreshableView().performItemClick(null, 1, 1);
        // The list opens details for a result, and that is what lets the 1078 code come back to
        // MainActivity.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;

        CardTaskDetailActivity a = detail(open);
        assertEquals("等待审核", shown(a, R.id.task_detail_status));
        a.findViewById(R.id.task_detail_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_sure_button).performClick();
        waitFor("the screen to close", a::isFinishing);
        assertEquals(1078, shadowOf(a).getResultCode());

        // receiveResult delivers the result as if the detail had returned; the wait holds until
        // the reloaded page no longer shows the awaiting-review status.
        shadowOf(main).receiveResult(open, 1078, null);
        waitFor("page 1 again", () -> !CardTasksTest.rows(pager, 3).contains("等待审核"));
        assertEquals("10000006 充值 25.00 未完成支付;10000005 充值 100.00 等待写卡;", CardTasksTest.rows(pager, 3));
    }

    /**
     * Cancelling task 7 directly on the backend first makes the screen's own cancel fail. The
     * screen shows the server's refusal, stays open and sets no result, which leaves
     * RESULT_CANCELED.
     */
    @Test
    public void aCancelTheStandInRefusesKeepsTheScreenOpen() throws Exception {
        loggedIn();
        CardTaskDetailActivity a = detail(task("7"));
        Api.call("yuzuke/renderCardTaskController/cancelCardTask", "id", "7"); // cancelled elsewhere meanwhile
        a.findViewById(R.id.task_detail_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_sure_button).performClick();
        waitFor("the refusal", () -> "当前任务不能取消".equals(latestToast()));
        assertFalse(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    /**
     * Task 4 is in the writing state, which shows the feedback button. It opens FeedbackActivity,
     * titled with the card number, task type and status. Whitespace-only text is rejected with a
     * toast; otherwise the text is posted trimmed and stored as the task's reviewRequest.
     */
    @Test
    public void feedbackNeedsTextAndPostsItWithTheTaskId() throws Exception {
        loggedIn();
        CardTaskDetailActivity a = detail(task("4"));
        a.findViewById(R.id.task_detail_bottom_feedback).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        assertEquals("卡号：10000004\n任务类型：充值任务\n状态：写卡中", shown(f, R.id.feedback_title));

        // The submit button is found as the last child of the layout's root, so reordering that
        // layout's children would break this lookup.
        ViewGroup root = (ViewGroup) ((ViewGroup) f.findViewById(android.R.id.content)).getChildAt(0);
        View submit = root.getChildAt(root.getChildCount() - 1);
        ((EditText) f.findViewById(R.id.feedback_edit)).setText("   ");
        submit.performClick();
        assertEquals("请输入反馈内容", latestToast());
        assertFalse(f.isFinishing());

        ((EditText) f.findViewById(R.id.feedback_edit)).setText(" 一直显示写卡中 ");
        submit.performClick();
        waitFor("the screen to close", f::isFinishing);
        assertEquals("一直显示写卡中",
                Api.call("yuzuke/renderCardTaskController/renderCardTaskById", "id", "4").getAsJsonObject("data").get("reviewRequest").getAsString());
    }
}
