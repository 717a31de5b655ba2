/*
 * Single-button dialog the user cannot close by touching outside; pressing back dismisses it,
 * finishes the hosting Activity and sets MyStaticData.isVersionFrist to true. The shared flag
 * MyStaticData.isDowning sets its look when built: while set, the button shows a greyed
 * downloading label with no handler and the message is left unfilled. Otherwise the content and
 * optional colour are applied and the button calls onSureClick. Setters must run before the first
 * show, since onCreate reads the fields then.
 */
package cn.mivorio.house.user.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.mivorio.house.user.R;
import cn.mivorio.house.user.utils.MyStaticData;

/**
 * 单按钮提示框，按返回键时关闭所在的Activity
 */
public abstract class MySingleUnclickDialog extends AlertDialog {

    private DisplayMetrics metrics;
    private Context context;
    private Resources resourse;
    private TextView dialog_prompt_single_title, dialog_prompt_single_content,
            dialog_prompt_single_button;
    private View dialog_prompt_single_bai;
    private int temp = 0;
    private String title;
    private String content;
    /**
     * Zero, the default, keeps the layout's content colour.
     */
    private int contentColor;
    private boolean isClear = false;

    public MySingleUnclickDialog(Context context) {
        super(context, R.style.mydialog);
        init(context);
    }

    protected MySingleUnclickDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public MySingleUnclickDialog(Context context, String title, String content) {
        super(context, R.style.mydialog);
        this.title = title;
        this.content = content;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        resourse = context.getResources();
        metrics = context.getResources().getDisplayMetrics();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSizeMode();
        // Outside taps are ignored, which leaves back, handled in onKeyDown, or the button as the
        // ways out.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_prompt_single);
        initView();
    }

    private void initView() {
        dialog_prompt_single_title = (TextView) findViewById(R.id.dialog_prompt_single_title);
        dialog_prompt_single_content = (TextView) findViewById(R.id.dialog_prompt_single_content);
        dialog_prompt_single_button = (TextView) findViewById(R.id.dialog_prompt_single_button);
        dialog_prompt_single_bai = findViewById(R.id.dialog_prompt_single_bai);
        if(isClear) {
            dialog_prompt_single_bai.setVisibility(View.GONE);
        }else{
            dialog_prompt_single_bai.setVisibility(View.VISIBLE);
        }
        dialog_prompt_single_title.setText(title);
        // Read once when the views are built; a later change to isDowning does not alter a dialog
        // already shown unless setButtonNoClick is called.
        if (MyStaticData.isDowning) {
            setButtonNoClick();
        } else {
            dialog_prompt_single_content.setText(content);
            if(contentColor != 0)
                dialog_prompt_single_content.setTextColor(contentColor);

            dialog_prompt_single_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The button does not dismiss the dialog itself; onSureClick decides what
                    // happens.
                    onSureClick();
                }
            });
        }
    }

    private void setSizeMode() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = metrics.widthPixels * 9 / 11;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    public abstract void onSureClick();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The cast below needs an Activity as the context; any other Context throws
            // ClassCastException here.
            dismiss();
            ((Activity)context).finish();
            MyStaticData.isVersionFrist = true;
            // Returning true marks back as handled; other keys fall through to the default
            // handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示正在下载，请勿关闭程序，并去掉点击事件
     */
    public void setButtonNoClick() {
        // Uses the button found in initView, so it must be called only after the dialog has been
        // created.
        dialog_prompt_single_button.setText("正在下载，请勿关闭程序");
        dialog_prompt_single_button.setTextColor(resourse
                .getColor(R.color.main_text9));
        dialog_prompt_single_button.setBackgroundResource(R.drawable.main_gray_bg);
        // With the listener removed, taps do nothing and back becomes the only way out.
        dialog_prompt_single_button.setOnClickListener(null);
    }
    public void setContentColor(int contentColor){
        this.contentColor = contentColor;
    }

    public void setClearJianju(boolean isClear){
        this.isClear = isClear;
    }

}
