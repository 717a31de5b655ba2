/*
 * Abstract two-button prompt dialog. The constructors only store text and display metrics, and the
 * views are built in onCreate, so setter values take effect only when set before the dialog is
 * first shown. onCreate sizes the window, inflates dialog_prompt and copies the stored title,
 * content, colour, size and button labels onto it. Subclasses supply onClickSure, while cancel
 * goes to an optional CancleClick callback.
 */
package cn.mivorio.house.user.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.mivorio.house.user.R;

public abstract class MyPromptDialog extends AlertDialog {

	private DisplayMetrics metrics;
	private Context context;
	private Resources resourse;
	private TextView dialog_prompt_title,dialog_prompt_content, dialog_prompt_cancel_button,
			dialog_prompt_sure_button;
	private View dialog_prompt_bai;
	private int temp = 0;
	private String title;
	private Spanned spanContent;
	private String content;
	private CancleClick cancleClick;
	/**
	 * Zero means keep the layout's own colour, so a colour value of 0 cannot be applied.
	 */
	private int contentColor = 0;
	/**
	 * Zero keeps the layout's text size; other values go to TextView.setTextSize, which reads them
	 * as sp.
	 */
	private int contentSize = 0;
	private String cancelButton;
	private String sureButton;
	/**
	 * When true the view dialog_prompt_bai is set to GONE, otherwise VISIBLE.
	 */
	private boolean isClear;

	// 不带内容的
	public MyPromptDialog(Context context) {
		// Title stays null and shows as empty text; the content view keeps its layout text.
		super(context, R.style.mydialog);
		init(context);
	}

	protected MyPromptDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	// 带富文本的
	public MyPromptDialog(Context context, String title, Spanned spanContent) {
		super(context, R.style.mydialog);
		this.title = title;
		this.spanContent = spanContent;
		init(context);
	}

	// 带内容的
	public MyPromptDialog(Context context, String title, String content) {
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
		// Width is 9/11 of the screen in whole pixels, e.g. 1080 gives 9720 / 11 = 883.
		setSizeMode();
		setContentView(R.layout.dialog_prompt);
		initView();
	}

	private void initView() {
		dialog_prompt_title = (TextView) findViewById(R.id.dialog_prompt_title);
		dialog_prompt_content = (TextView) findViewById(R.id.dialog_prompt_content);
		dialog_prompt_cancel_button = (TextView) findViewById(R.id.dialog_prompt_cancel_button);
		dialog_prompt_sure_button = (TextView) findViewById(R.id.dialog_prompt_sure_button);
		dialog_prompt_bai = findViewById(R.id.dialog_prompt_bai);

		if(isClear) {
			dialog_prompt_bai.setVisibility(View.GONE);
		}else{
			dialog_prompt_bai.setVisibility(View.VISIBLE);
		}
		dialog_prompt_title.setText(title);
		// Plain content wins over rich text; a null or empty string falls back to spanContent, and
		// with neither the layout text remains.
		if (null != content && !"".equals(content)) {
			dialog_prompt_content.setText(content);
		} else if (null != spanContent) {
			dialog_prompt_content.setText(spanContent);
		}
		if (contentColor != 0) {
			dialog_prompt_content.setTextColor(contentColor);
		}
		if (contentSize != 0) {
			dialog_prompt_content.setTextSize(contentSize);
		}
		if (cancelButton != null) {
			dialog_prompt_cancel_button.setText(cancelButton);
		}
		if (sureButton != null) {
			dialog_prompt_sure_button.setText(sureButton);
		}
		// Both buttons share one listener that switches on the view id.
		dialog_prompt_cancel_button.setOnClickListener(onclick);
		dialog_prompt_sure_button.setOnClickListener(onclick);
	}

	private void setSizeMode() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = metrics.widthPixels * 9 / 11;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
	}

	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_prompt_sure_button:
				// Sure dismisses before calling onClickSure, while cancel calls its callback first
				// and dismisses after.
				dismiss();
				onClickSure();
				break;
			case R.id.dialog_prompt_cancel_button:
				if (cancleClick != null) {
					cancleClick.onClickCancel();
				}
				dismiss();
				break;
			}
		}
	};
	public abstract void onClickSure();

	public void setContentColor(int contentColor) {
		this.contentColor = contentColor;
	}

	public void setContentSize(int contentSize) {
		this.contentSize = contentSize;
	}

	/**
	 * A null label keeps the layout's text for that button.
	 */
	public void setButtonContent(String cancelButton, String sureButton) {
		this.cancelButton = cancelButton;
		this.sureButton = sureButton;
	}

	public void setCancleClick(CancleClick cancleClick) {
		this.cancleClick = cancleClick;
	}

	public void setClearJianju(boolean isClear){
		this.isClear = isClear;
	}
	public interface CancleClick {
		public void onClickCancel();
	}

}
