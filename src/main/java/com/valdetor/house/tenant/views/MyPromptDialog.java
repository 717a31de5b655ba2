/*
 * Two-button confirmation dialog. Its title, content, button labels and content style are stored
 * on the instance and applied once, when onCreate builds the view. Subclasses supply onClickSure,
 * and an optional CancleClick hears the cancel button. The width is set from the screen width
 * before the layout is inflated.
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
public abstract class MyPromptDialog extends AlertDialog {
    private Context context;
    private Resources resourse;
    private DisplayMetrics metrics;
    private int temp = 0;
    /**
     * 0 means unset, so initView keeps the layout's colour and size; a colour value of exactly 0
     * can't be applied.
     */
    private int contentColor = 0,contentSize = 0;
    private CancleClick cancleClick;

    public MyPromptDialog(Context context) {
        super(context, R.style.mydialog);
        init(context);
    }

    protected MyPromptDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * title and content are stored here and read only in initView, so they must be in place before
     * the first show.
     */
    public MyPromptDialog(Context context,String title,String content) {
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

    private TextView dialog_prompt_title,dialog_prompt_content,dialog_prompt_cancel_button,dialog_prompt_sure_button;
    private String title,content,cancelButton,sureButton;

    // 调整弹窗大小
    private void setSizeMode() {
        // Width is 9/11 of the screen in whole pixels, e.g. 1080 * 9 / 11 = 883 on a
        // 1080-pixel-wide screen; height follows the content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 按比例引入屏幕大小
        params.width = metrics.widthPixels * 9 / 11;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(params);
    }

    public abstract void onClickSure();

    public interface CancleClick{
        void onClickCancel();
    }

    /**
     * The setters only store values. initView applies them during onCreate, which runs once, so
     * calls made after the first show have no visible effect.
     */
    public void setContentColor(int color){
        this.contentColor = color;
    }

    public void setContentSize(int size){
        // Passed to TextView.setTextSize(float), so the value is in sp.
        this.contentSize = size;
    }

    /**
     * A null label keeps the button text from the layout.
     */
    public void setButtonContent(String cancelButton,String sureButton){
        this.cancelButton = cancelButton;
        this.sureButton = sureButton;
    }

    public void setCancleClick(CancleClick cancelClick){
        this.cancleClick = cancelClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSizeMode();
        setContentView(R.layout.dialog_prompt);
        initView();
    }

    /* 初始化布局控件 */
    private void initView() {
        dialog_prompt_title = (TextView) findViewById(R.id.dialog_prompt_title);
        dialog_prompt_content = (TextView) findViewById(R.id.dialog_prompt_content);
        dialog_prompt_cancel_button = (TextView) findViewById(R.id.dialog_prompt_cancel_button);
        dialog_prompt_sure_button = (TextView) findViewById(R.id.dialog_prompt_sure_button);

        dialog_prompt_title.setText(title);
        dialog_prompt_content.setText(content);
        if(contentColor != 0){
            dialog_prompt_content.setTextColor(contentColor);
        }
        if(contentSize != 0){
            dialog_prompt_content.setTextSize(contentSize);
        }
        if(cancelButton!=null){
            dialog_prompt_cancel_button.setText(cancelButton);
        }
        if(sureButton!=null){
            dialog_prompt_sure_button.setText(sureButton);
        }
        dialog_prompt_cancel_button.setOnClickListener(onclick);
        dialog_prompt_sure_button.setOnClickListener(onclick);
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sure runs onClickSure before dismissing, while cancel dismisses first and then calls
            // the listener; only these two buttons reach either callback.
            switch (v.getId()) {
                case  R.id.dialog_prompt_sure_button:
                    onClickSure();
                    dismiss();
                    break;
                case  R.id.dialog_prompt_cancel_button:
                    dismiss();
                    if(cancleClick!=null){
                        cancleClick.onClickCancel();
                    }
                    break;
            }
        }

    };
}
