/*
 * Single-button prompt dialog showing a title and a message, which closes itself when its button
 * is tapped and reports nothing back to the caller. The constructors only store the strings and
 * display metrics; onCreate sets the window width, inflates dialog_prompt_single and fills the
 * views.
 */
package cn.mivorio.house.user.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.mivorio.house.user.R;

public class MyPromptSingleDialog extends AlertDialog {

	private DisplayMetrics metrics;
	private Context context;
	private Resources resourse;
	private TextView dialog_prompt_single_title,  dialog_prompt_single_content,
			dialog_prompt_single_button;
	private int temp = 0;
	private String title;
	private String content;

	public MyPromptSingleDialog(Context context) {
		super(context, R.style.mydialog);
		init(context);
	}

	protected MyPromptSingleDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	/**
	 * Both strings are stored as given and shown only once onCreate runs on first display.
	 */
	public MyPromptSingleDialog(Context context, String title, String content) {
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
		setContentView(R.layout.dialog_prompt_single);
		initView();
	}

	private void initView() {
		dialog_prompt_single_title = (TextView) findViewById(R.id.dialog_prompt_single_title);
		dialog_prompt_single_content = (TextView) findViewById(R.id.dialog_prompt_single_content);
		dialog_prompt_single_button = (TextView) findViewById(R.id.dialog_prompt_single_button);
		// setText is called with no checks, so a null title or content shows as empty text.
		dialog_prompt_single_title.setText(title);
		dialog_prompt_single_content.setText(content);
		
		
		dialog_prompt_single_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The only action is to close; no hook exists for callers to react to the tap.
				dismiss();
			}
		});
	}
	
	
	

	private void setSizeMode() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Multiplying first keeps the ratio from truncating to zero in integer maths, e.g. 720
		// pixels gives 6480 / 11 = 589.
		params.width = metrics.widthPixels * 9 / 11;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
	}
	

	
	
}
