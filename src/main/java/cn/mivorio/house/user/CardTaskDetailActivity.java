/*
 * Shows the details of one card-writing task loaded from the server, and lets the user cancel the
 * task or go on to send feedback about it. onCreate picks the task id (a pending push id first,
 * otherwise the "task_id" extra), binds the views and deletes the stored notice. Every onResume
 * reloads the task. A successful load keeps the parsed CardTaskInfo in info and its numeric status
 * in status_temp. fillData and fillStatus turn these into text and visibility, and the feedback
 * click reads them again later. Cancelling goes through a confirmation dialog, then a POST, and
 * closes the screen with result code 1078.
 */
package cn.mivorio.house.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.bean.CardTaskInfo;
import cn.mivorio.house.user.sqlite.TaskDBManager;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyPublic;
import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.utils.MyUrl;
import cn.mivorio.house.user.views.MyPromptDialog;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CardTaskDetailActivity extends BaseActivity {

    private ImageView cell_title_back;
    private ImageView cell_title_commit;
    private TextView cell_title_name;
    private TextView cell_title_sure;
    private View card_task_detail_content;

    private Intent intent;
    private TaskDBManager dbManager;
    /**
     * Numeric task status parsed in getData, 0 until the first successful load; fillStatus maps -1
     * to 5 onto text and buttons, and the feedback handler reads 2 and 5.
     */
    private int status_temp = 0;
    /**
     * Read from the "entry_temp" extra, default 0; only 0 lets a pending push id take priority,
     * and 1 makes the back button also remove the CardNoVerifiActivity screen.
     */
    private int entry_temp = 0;
    /**
     * Chinese label for the task type, set in fillData and reused in the title and in the feedback
     * description.
     */
    private String taskType = "";
    private Gson gson;

    private TextView task_detail_time;
    private TextView task_detail_status;

    private TextView task_detail_name;
    private TextView task_detail_number;
    private TextView task_detail_pub;
    private TextView task_detail_private;
    private TextView task_detail_date;
    private TextView task_detail_remark;
    private TextView task_detail_pay;
    private TextView task_detail_man;
    private View task_detail_name_ll;
    private View task_detail_name_line;

    private View task_detail_remark_rl;
    private View task_detail_remark_line;

    private View task_detail_bottom_button;
    private View task_detail_bottom_line;
    private TextView task_detail_bottom_feedback;

    private View task_detail_reply;
    private TextView task_detail_reply_content;

    private TextView task_detail_cancel;
    private String taskId;
    /**
     * Last task loaded from the server; stays null until getData gets a non-empty "data" field.
     */
    private CardTaskInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_task_detail);
        intent = getIntent();
        dbManager = new TaskDBManager(this);

        entry_temp = intent.getIntExtra("entry_temp", 0);
        // 优先取推送
        if(entry_temp == 0 && !"".equals(MyStaticData.push_task_id)){
            taskId = MyStaticData.push_task_id;
            // The push id is used once: clearing it means a later opening with entry_temp 0 falls
            // back to the "task_id" extra.
            MyStaticData.push_task_id = "";
        } else {
            taskId = intent.getStringExtra("task_id");
        }
        gson = new Gson();
        initTitle();
        initView();
        // taskId is null when there is neither a push id nor a "task_id" extra. The stored notice
        // for this task is deleted only for a real id, and only for the current owner.
        if(taskId != null){
            // 点击去除该提示
            dbManager.delete(taskId, MyStaticData.owner_id);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate fetches the task again each time the screen comes
        // back to the foreground, for example after FeedbackActivity closes.
        getData();
    }

    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
        cell_title_name.setText("写卡任务详情");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(entry_temp == 1){
                    BaseApplication.removeActivity("CardNoVerifiActivity");
                }
                finish();
                // Slide-out animation run right after finish so the screen leaves to the left.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    private void initView() {
        card_task_detail_content = findViewById(R.id.card_task_detail_content);
        task_detail_time = (TextView) findViewById(R.id.task_detail_time);
        task_detail_status = (TextView) findViewById(R.id.task_detail_status);
        task_detail_name = (TextView) findViewById(R.id.task_detail_name);
        task_detail_number = (TextView) findViewById(R.id.task_detail_number);
        task_detail_pub = (TextView) findViewById(R.id.task_detail_pub);
        task_detail_private = (TextView) findViewById(R.id.task_detail_private);
        task_detail_date = (TextView) findViewById(R.id.task_detail_date);
        task_detail_remark = (TextView) findViewById(R.id.task_detail_remark);
        task_detail_pay = (TextView) findViewById(R.id.task_detail_pay);
        task_detail_man = (TextView) findViewById(R.id.task_detail_man);
        task_detail_name_ll = findViewById(R.id.task_detail_name_ll);
        task_detail_name_line = findViewById(R.id.task_detail_name_line);

        task_detail_remark_rl = findViewById(R.id.task_detail_remark_rl);
        task_detail_remark_line = findViewById(R.id.task_detail_remark_line);

        task_detail_bottom_button = findViewById(R.id.task_detail_bottom_button);
        task_detail_bottom_line = findViewById(R.id.task_detail_bottom_line);
        task_detail_bottom_feedback = (TextView) findViewById(R.id.task_detail_bottom_feedback);

        task_detail_reply = findViewById(R.id.task_detail_reply);
        task_detail_reply_content = (TextView) findViewById(R.id.task_detail_reply_content);

        task_detail_cancel = (TextView) findViewById(R.id.task_detail_cancel);

        task_detail_cancel.setOnClickListener(onclick);
        task_detail_bottom_feedback.setOnClickListener(onclick);
    }

    /**
     * The bottom button and its divider line are always toggled together.
     */
    private void hiddenBottom() {
        task_detail_bottom_button.setVisibility(View.GONE);
        task_detail_bottom_line.setVisibility(View.GONE);
    }

    private void showBottom() {
        task_detail_bottom_button.setVisibility(View.VISIBLE);
        task_detail_bottom_line.setVisibility(View.VISIBLE);
    }

    /**
     * The reply block and the remark divider line are shown or hidden together.
     */
    private void isShowReply(boolean isshow) {
        if (isshow) {
            task_detail_reply.setVisibility(View.VISIBLE);
            task_detail_remark_line.setVisibility(View.VISIBLE);
        } else {
            task_detail_reply.setVisibility(View.GONE);
            task_detail_remark_line.setVisibility(View.GONE);
        }
    }

    private void isShowQuery(boolean isshow) {
        if (isshow) {
            task_detail_bottom_feedback.setVisibility(View.VISIBLE);
        } else {
            task_detail_bottom_feedback.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener shared by the cancel and feedback views, dispatched by view id.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.task_detail_cancel:
                    cancelDialog();
                    break;
                case R.id.task_detail_bottom_feedback:
                    // 跳到反馈
                    Intent intentFeed = new Intent();
                    intentFeed.putExtra("task_id", info.getId());
                    intentFeed.putExtra("card_name", info.getCardOutNo());
                    // Only statuses 2 and 5 get a status word, and those are the only statuses
                    // where fillStatus shows the feedback button; e.g. type "1" and status 5 give
                    // "任务类型：充值任务\n状态：写卡失败".
                    String taskStatus = "";
                    if(status_temp == 2){
                        taskStatus = "写卡中";
                    } else if(status_temp == 5){
                        taskStatus = "写卡失败";
                    }
                    intentFeed.putExtra("task_type", "任务类型：" + taskType + "任务\n状态：" + taskStatus);
                    startIntent(intentFeed, FeedbackActivity.class);
                    break;
            }
        }
    };

    private void cancelDialog(){
        // Only the confirm button triggers cancelCard; closing the dialog any other way leaves the
        // task as it is.
        MyPromptDialog dialog = new MyPromptDialog(this, "温馨提示", "您确定要取消当前任务吗？") {
            @Override
            public void onClickSure() {
                cancelCard();
            }
        };
        dialog.show();
    }

    private void getData() {
        String url = MyUrl.card_task_detail_url;
        Map<String, String> params = new HashMap<>();
        // The server looks the task up by the "id" parameter.
        params.put("id", taskId);
        new MyHttpConn(CardTaskDetailActivity.this).getData(url, params,
                new MyHttpConn.OnResponseListener() {
                    @Override
                    public void success(JSONObject json) {
                        String data = json.optString("data");
                        // optString gives "" for a missing key, and the server may send the
                        // literal text "null"; in both cases info and the screen stay unchanged,
                        // and the content view is not made visible by this call.
                        if (!MyPublic.isEmpty(data) && !"null".equals(data)) {
                            info = gson.fromJson(data, CardTaskInfo.class);
                            // The status arrives as a string and is converted to an int so that
                            // fillStatus and the feedback handler can compare numbers.
                            status_temp = com.lipo.utils.MyPublic.stringToInt(info.getStatus());
                            fillData();
                        }
                    }

                    @Override
                    public void error(String msg, int code) {

                    }
                });
    }

    private void fillData() {
        // The content container is made visible only once task data has arrived.
        card_task_detail_content.setVisibility(View.VISIBLE);

        // For any type other than "0", "1" or "2", taskType keeps its previous value (empty at
        // first), and the title then reads just "任务详情".
        if ("0".equals(info.getType())) {
            taskType = "开卡";
        } else if ("1".equals(info.getType())) {
            taskType = "充值";
        } else if ("2".equals(info.getType())) {
            taskType = "退卡";
        }

        // A null end time is shown as an empty field rather than passed to setText.
        if (info.getEndtime() == null) {
            task_detail_time.setText("");
        } else {
            task_detail_time.setText(info.getEndtime());
        }
        cell_title_name.setText(taskType +  "任务详情");
        task_detail_name.setText(info.getOwnerName());
        task_detail_number.setText(info.getCardOutNo());
        task_detail_man.setText(info.getUsername());

        // A null or empty amount is shown as "无"; otherwise the string goes through convertTwo
        // before display.
        if (info.getPublicAmount() == null || "".equals(info.getPublicAmount())) {
            task_detail_pub.setText("无");
        } else {
            task_detail_pub.setText(com.lipo.utils.MyPublic.convertTwo(info.getPublicAmount()));
        }
        if (info.getPrivateAmount() == null || "".equals(info.getPrivateAmount())) {
            task_detail_private.setText("无");
        } else {
            task_detail_private.setText(com.lipo.utils.MyPublic.convertTwo(info.getPrivateAmount()));
        }

        task_detail_date.setText(info.getAddtime());

        // The pay type code is shown through the payWayMap lookup rather than as raw text.
        task_detail_pay.setText(MyStaticData.payWayMap.get(info.getPayType()));
        task_detail_remark.setText(info.getRemark());
        // fillStatus depends on status_temp, which getData sets before calling fillData.
        fillStatus();

        // Hidden when reviewStatus is null, or when it is not "2" and there is no response text;
        // e.g. status "2" with an empty response still shows the block, and status "1" with
        // response "ok" shows it too.
        if (info.getReviewStatus() == null || (!"2".equals(info.getReviewStatus()) && MyPublic.isEmpty(info.getReviewResponse()))) {
            // 不显示回复信息
            isShowReply(false);
        } else {
            // 显示回复信息
            isShowReply(true);
            task_detail_reply_content.setText(info.getReviewResponse());
        }
    }

    private void fillStatus() {
        // Only -1 and 0 show the bottom bar; any value outside -1 to 5 leaves the status text and
        // bottom bar as they were.
        if (status_temp == 0) {// 等待审核
            task_detail_status.setText("等待审核");
            showBottom();
        } else if(status_temp == -1){// 未完成支付
            task_detail_status.setText("未完成支付");
            showBottom();
        } else if (status_temp == 1 ) {// 已同意，等待写卡
            task_detail_status.setText("已同意，等待写卡");
            hiddenBottom();
        } else if (status_temp == 2) {
            task_detail_status.setText("写卡中");
            hiddenBottom();
        } else if (status_temp == 3) {// 任务已完成
            task_detail_status.setText("任务已完成");
            hiddenBottom();
        } else if (status_temp == 4) {// 任务已取消
            task_detail_status.setText("任务已取消");
            hiddenBottom();
        } else if(status_temp == 5){
            task_detail_status.setText("写卡失败");
            task_detail_status.setTextColor(getResources().getColor(R.color.main_color));
            hiddenBottom();
        }

        // Feedback is offered only while writing (2) or after a failed write (5), the same two
        // statuses that the feedback handler labels.
        if(status_temp == 2 || status_temp == 5){
            task_detail_bottom_feedback.setVisibility(View.VISIBLE);
        } else {
            task_detail_bottom_feedback.setVisibility(View.GONE);
        }
    }

    private void cancelCard(){
        String url = MyUrl.card_task_cancel_url;
        Map<String, String> params = new HashMap<>();
        // Cancels the same task id that getData loaded.
        params.put("id", taskId);
        new MyHttpConn(CardTaskDetailActivity.this).postData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                // Result code 1078 tells the calling screen that the task was cancelled, before
                // this screen closes.
                setResult(1078);
                finishActivity();
            }

            @Override
            public void error(String msg, int code) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database helper opened in onCreate.
        dbManager.closeDB();
    }
}
