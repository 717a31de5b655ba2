/*
 * Shows one card task and lets the tenant cancel it while it awaits review. onCreate takes the
 * task id either from a pending push id, which it consumes, or from the task_id extra, and deletes
 * the matching local record. Every onResume fetches the task again; Gson turns the data field into
 * a CardTaskInfo, and fillData and fillStatus render it. Cancelling posts the id, returns result
 * code 1078 to the caller and closes the page. The database helper opened in onCreate is closed in
 * onDestroy.
 */
package com.valdetor.house.tenant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.R;

import com.google.gson.Gson;
import com.lipo.utils.MyPublic;
import cn.mivorio.house.user.bean.CardTaskInfo;
import cn.mivorio.house.user.sqlite.TaskDBManager;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.utils.MyUrl;
import cn.mivorio.house.user.BaseActivity;
import com.valdetor.house.tenant.views.MyPromptDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CardTaskDetailActivity extends BaseActivity {

    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;
    private TextView task_detail_time, task_detail_status, task_detail_name, task_detail_number,
            task_detail_pub, task_detail_private, task_detail_date, task_detail_remark, task_detail_cancel;
    private View task_detail_name_ll, task_detail_name_line, task_detail_remark_rl, task_detail_remark_line,
            task_detail_bottom_button, task_detail_bottom_line;
    private Intent intent;
    /**
     * status_temp is overwritten from each server response and decides, in fillStatus, the status
     * text and whether the cancel button shows. entry_temp is 0 unless the launcher passes 1.
     */
    private int status_temp = 0, entry_temp = 0;
    private Gson gson;
    private CardTaskInfo info;
    private String taskId, taskType = "";
    private TaskDBManager dbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_task_detail);
        intent = getIntent();
        // Created here so the delete below can run; onDestroy closes it, so it lives exactly as
        // long as the page.
        dbManager = new TaskDBManager(this);
        entry_temp = intent.getIntExtra("entry_temp", 0);
        // Example: opened from CardRechargeActivity with entry_temp 1, the intent's task_id wins
        // even if a push id is pending. Opened without the extra while a push id is pending, the
        // push id is used.
        if (entry_temp == 0 && !"".equals(MyStaticData.push_task_id)) {
            taskId = MyStaticData.push_task_id;
            // Clearing the shared push id consumes it, so a later open without entry_temp falls
            // back to the intent's task_id.
            MyStaticData.push_task_id = "";
        } else {
            taskId = intent.getStringExtra("task_id");
        }
        gson = new Gson();
        initTitle();
        initView();
        // taskId is null when neither source supplies one. The local record for this task and the
        // current owner_id is deleted only when an id exists.
        if(taskId != null){
            dbManager.delete(taskId, MyStaticData.owner_id);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume instead of onCreate refreshes the status every time the page
        // returns to the foreground, for example after a cancel dialog or another screen.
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
            public void onClick(View v) {
                finish();
                CardTaskDetailActivity.this.overridePendingTransition(com.lipo.mylibrary.R.anim.push_left_in,
                        com.lipo.mylibrary.R.anim.push_left_out);
            }
        });
    }

    private void initView() {
        task_detail_time = (TextView) findViewById(R.id.task_detail_time);
        task_detail_status = (TextView) findViewById(R.id.task_detail_status);
        task_detail_name = (TextView) findViewById(R.id.task_detail_name);
        task_detail_number = (TextView) findViewById(R.id.task_detail_number);
        task_detail_pub = (TextView) findViewById(R.id.task_detail_pub);
        task_detail_private = (TextView) findViewById(R.id.task_detail_private);
        task_detail_date = (TextView) findViewById(R.id.task_detail_date);
        task_detail_remark = (TextView) findViewById(R.id.task_detail_remark);
        task_detail_name_ll = findViewById(R.id.task_detail_name_ll);
        task_detail_name_line = findViewById(R.id.task_detail_name_line);
        task_detail_remark_rl = findViewById(R.id.task_detail_remark_rl);
        task_detail_remark_line = findViewById(R.id.task_detail_remark_line);
        task_detail_bottom_button = findViewById(R.id.task_detail_bottom_button);
        task_detail_bottom_line = findViewById(R.id.task_detail_bottom_line);
        task_detail_cancel = (TextView) findViewById(R.id.task_detail_cancel);
        task_detail_cancel.setOnClickListener(onclick);
    }

    private void hiddenBottom() {
        task_detail_bottom_button.setVisibility(View.GONE);
        task_detail_bottom_line.setVisibility(View.GONE);
    }

    private void showBottom() {
        task_detail_bottom_button.setVisibility(View.VISIBLE);
        task_detail_bottom_line.setVisibility(View.VISIBLE);
    }

    /**
     * Created when the activity is constructed, before initView attaches it. Only the cancel
     * button's id is handled.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.task_detail_cancel:
                    cancelDialog();
                    break;
            }
        }
    };

    /**
     * Cancelling asks for confirmation first; only the confirm button triggers the network
     * request.
     */
    private void cancelDialog() {
        MyPromptDialog dialog = new MyPromptDialog(CardTaskDetailActivity.this,
                "温馨提示", "您确定要取消当前任务吗？") {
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
        params.put("id", taskId);
        MyHttpConn conn = new MyHttpConn(CardTaskDetailActivity.this);
        conn.getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                // The data field is read as a JSON string and parsed by Gson. The status string is
                // converted to an int before rendering, because fillStatus compares numbers.
                String data = json.optString("data");
                info = gson.fromJson(data, CardTaskInfo.class);
                status_temp = MyPublic.stringToInt(info.getStatus());
                fillData();
            }

            @Override
            public void error(String msg, int code) {

            }
        });
    }

    /**
     * Copies the parsed task into the labels and derives the title from the task type, then hands
     * over to fillStatus.
     */
    private void fillData() {
        // Types "0", "1" and "2" set the label. Any other type keeps the previous taskType,
        // initially "", so the title becomes just "任务详情".
        if ("0".equals(info.getType())) {
            taskType = "开卡";
        } else if ("1".equals(info.getType())) {
            taskType = "充值";
        } else if ("2".equals(info.getType())) {
            taskType = "退卡";
        }
        // A null end time is shown as empty text rather than passed through.
        if (info.getEndtime() == null) {
            task_detail_time.setText("");
        } else {
            task_detail_time.setText(info.getEndtime());
        }
        cell_title_name.setText(taskType + "任务详情");
        task_detail_name.setText(info.getOwnerName());
        task_detail_number.setText(info.getCardOutNo());
        // Null and empty amounts both show 无; any other value is formatted by MyPublic.convertTwo.
        // The private amount below follows the same rule.
        if (info.getPublicAmount() == null || "".equals(info.getPublicAmount())) {
            task_detail_pub.setText("无");
        } else {
            task_detail_pub.setText(MyPublic.convertTwo(info.getPublicAmount()));
        }
        if (info.getPrivateAmount() == null || "".equals(info.getPrivateAmount())) {
            task_detail_private.setText("无");
        } else {
            task_detail_private.setText(MyPublic.convertTwo(info.getPrivateAmount()));
        }
        task_detail_date.setText(info.getAddtime());
        fillStatus();
    }

    /**
     * Only status 0, awaiting review, shows the bottom cancel button. Statuses 1 to 4 hide it and
     * set their text. Status 5 also recolours the text with main_color. Any other value leaves the
     * previous text and button state as they were.
     */
    private void fillStatus() {
        if (status_temp == 0) {
            task_detail_status.setText("等待审核");
            showBottom();
        } else if (status_temp == 1) {
            task_detail_status.setText("已同意，等待写卡");
            hiddenBottom();
        } else if (status_temp == 2) {
            task_detail_status.setText("正在写卡");
            hiddenBottom();
        } else if (status_temp == 3) {
            task_detail_status.setText("已完成充值");
            hiddenBottom();
        } else if (status_temp == 4) {
            task_detail_status.setText("任务已取消");
            hiddenBottom();
        } else if (status_temp == 5) {
            task_detail_status.setText("充值终端设备异常,任务未能建立");
            task_detail_status.setTextColor(getResources().getColor(R.color.main_color));
            hiddenBottom();
        }
    }

    /**
     * Posts the task id. The response body is not read, so any success callback counts as
     * cancelled.
     */
    private void cancelCard() {
        String url = MyUrl.card_task_cancel_url;
        Map<String, String> params = new HashMap<>();
        params.put("id", taskId);
        MyHttpConn conn = new MyHttpConn(CardTaskDetailActivity.this);
        conn.postData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                // The result is set before finishing so that a caller started for a result
                // receives 1078.
                CardTaskDetailActivity.this.setResult(1078);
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
        // Closing here pairs with the TaskDBManager opened in onCreate.
        dbManager.closeDB();
    }
}
