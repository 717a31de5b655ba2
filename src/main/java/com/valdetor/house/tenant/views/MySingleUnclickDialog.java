/*
 * One-button dialog that cannot be closed by touching outside it. Pressing its button runs the
 * subclass's onSureClick and then dismisses the dialog. Pressing back closes the dialog and also
 * finishes the Activity it was created with, so the user leaves that screen too.
 */
package com.valdetor.house.tenant.views;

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

/**
 * 自定义提示窗
 **/
public abstract class MySingleUnclickDialog extends AlertDialog {
    private Context context;
    private Resources resourse;
    private DisplayMetrics metrics;
    private int temp = 0;
    /**
     * 0 keeps the layout's content colour; set it before the first show, because initView reads it
     * only in onCreate.
     */
    private int contentColor;

    public MySingleUnclickDialog(Context context) {
        super(context, R.style.mydialog);
        init(context);
    }

    protected MySingleUnclickDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * The other constructors leave title and content null, which clears the layout's text.
     */
    public MySingleUnclickDialog(Context context,String title,String content) {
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

    private TextView dialog_prompt_single_title,dialog_prompt_single_content,dialog_prompt_single_button;
    private String title,content;

    // 调整弹窗大小
    private void setSizeMode() {
        // Same sizing as the other prompt dialogs: 9/11 of the screen width, e.g. 1440 * 9 / 11 =
        // 1178 px.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 按比例引入屏幕大小
        params.width = metrics.widthPixels * 9 / 11;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(params);
    }

    public abstract void onSureClick();

    public void setContentColor(int color){
        this.contentColor = color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSizeMode();
        // Outside touches are ignored, so only the button or the back key closes it.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_prompt_single);
        initView();
    }

    /* 初始化布局控件 */
    private void initView() {
        dialog_prompt_single_title = (TextView) findViewById(R.id.dialog_prompt_single_title);
        dialog_prompt_single_content = (TextView) findViewById(R.id.dialog_prompt_single_content);
        dialog_prompt_single_button = (TextView) findViewById(R.id.dialog_prompt_single_button);

        dialog_prompt_single_title.setText(title);
        dialog_prompt_single_content.setText(content);
        if(contentColor != 0){
            dialog_prompt_single_content.setTextColor(contentColor);
        }

        dialog_prompt_single_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSureClick runs while the dialog is still showing; dismissal follows.
                onSureClick();
                dismiss();
            }
        });
    }

    /**
     * Back is consumed here: it dismisses the dialog and finishes the host, which requires context
     * to be an Activity; other keys keep their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // 返回键同时关闭所在的Activity
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            ((Activity) context).finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
}
