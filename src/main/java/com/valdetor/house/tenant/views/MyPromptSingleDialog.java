/*
 * One-button notice dialog. It shows a title and content stored at construction and applied when
 * onCreate builds the view. Its button only dismisses, with no callback, and its width follows the
 * screen width.
 */
package com.valdetor.house.tenant.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.mivorio.house.user.R;

/**
 * 自定义提示窗
 **/
public class MyPromptSingleDialog extends AlertDialog {
    private Context context;
    private Resources resourse;
    private DisplayMetrics metrics;
    private int temp = 0;

    public MyPromptSingleDialog(Context context) {
        super(context, R.style.mydialog);
        init(context);
    }

    protected MyPromptSingleDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * The other constructors leave title and content null, so initView replaces the layout's text
     * with empty text.
     */
    public MyPromptSingleDialog(Context context,String title,String content) {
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
        // Width is 9/11 of the screen in whole pixels, e.g. 720 * 9 / 11 = 589 on a 720-pixel-wide
        // screen.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 按比例引入屏幕大小
        params.width = metrics.widthPixels * 9 / 11;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(params);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById lookups depend on it.
        setSizeMode();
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

        // Dismissing is the only action, so callers cannot learn that the button was pressed.
        dialog_prompt_single_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
