/*
 * Collects a written complaint about one card task and posts it to the server. The task id, card
 * number and a ready-made task description arrive as the "task_id", "card_name" and "task_type"
 * extras, which CardTaskDetailActivity fills, and the last two form the header. onSureClick runs
 * submit, which checks the text and posts it with the task id; on success it shows a confirmation
 * toast and closes the screen.
 */
package cn.mivorio.house.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyPublic;
import cn.mivorio.house.user.utils.MyUrl;

import com.lipo.views.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity{
    private ImageView cell_title_back;
    private ImageView cell_title_commit;
    private TextView cell_title_name;
    private TextView cell_title_sure;

    private TextView feedback_title;
    private EditText feedback_edit;

    private String task_id;   // 任务的ID
    private String cardName;    // 卡的名字    卡号
    private String taskType;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        intent = getIntent();
        task_id = intent.getStringExtra("task_id");
        cardName = intent.getStringExtra("card_name");
        // This text already holds both the type and the status lines, built by the sender, and is
        // displayed unchanged.
        taskType = intent.getStringExtra("task_type");

        initTitle();
        initView();
    }

    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
        cell_title_name.setText("任务反馈");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    private void initView() {
        feedback_title = (TextView) findViewById(R.id.feedback_title);
        feedback_edit = (EditText) findViewById(R.id.feedback_edit);
        // Header is "卡号：" plus the card number, a line break, then the task description; a missing
        // extra is printed as "null" by string concatenation.
        feedback_title.setText("卡号：" + cardName + "\n" + taskType);
    }

    // 点击提交
    public void onSureClick(View view){
        submit();
    }

    private void submit(){
        // Trimmed first, so input of only spaces counts as empty and is refused with a toast.
        String reviewRequest = feedback_edit.getText().toString().trim();
        if(MyPublic.isEmpty(reviewRequest)){
            ToastView.setToasd(mContext, "请输入反馈内容");
        } else {
            String url = MyUrl.card_task_complain_url;
            Map<String, String> params = new HashMap<>();
            // The server receives the task id as "id" and the complaint text as "reviewRequest".
            params.put("id", task_id);
            params.put("reviewRequest", reviewRequest);
            new MyHttpConn(FeedbackActivity.this).postData(url, params, new MyHttpConn.OnResponseListener() {
                @Override
                public void success(JSONObject json) {
                    ToastView.setToasd(mContext, "示例团队已经收到您的反馈意见，马上开始处理，处理结果将在APP上通知您。");
                    // The screen closes only after the server accepts the feedback; the typed text
                    // stays in place until then.
                    finishActivity();
                }

                @Override
                public void error(String msg, int code) {

                }
            });
        }
    }
}
