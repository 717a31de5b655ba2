/*
 * Abstract single-button dialog showing a title, an image resource and a message; tapping the
 * button dismisses it and then calls the subclass's onClickSure. The constructors store the
 * values, and onCreate sets the window to 9/11 of the screen width, inflates dialog_single_pic and
 * binds the views.
 */
package cn.mivorio.house.user.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.R;

public abstract class MySinglePicDialog extends AlertDialog {

	private DisplayMetrics metrics;
	private Context context;
	private Resources resourse;
	private TextView dialog_single_pic_title,  dialog_single_pic_content,
			dialog_single_pic_button;
	private ImageView dialog_single_pic_icon;
	private int temp = 0;
	private String title;
	private String content;
	/**
	 * Drawable resource id, left at 0 by the one-argument and theme constructors.
	 */
	private int drawable ;

	public MySinglePicDialog(Context context) {
		super(context, R.style.mydialog);
		init(context);
	}

	protected MySinglePicDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public MySinglePicDialog(Context context, String title, int drawable, String content) {
		super(context, R.style.mydialog);
		this.title = title;
		this.content = content;
		this.drawable = drawable;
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
		setContentView(R.layout.dialog_single_pic);
		initView();
	}

	private void initView() {
		dialog_single_pic_title = (TextView) findViewById(R.id.dialog_single_pic_title);
		dialog_single_pic_content = (TextView) findViewById(R.id.dialog_single_pic_content);
		dialog_single_pic_button = (TextView) findViewById(R.id.dialog_single_pic_button);
		dialog_single_pic_icon = (ImageView) findViewById(R.id.dialog_single_pic_icon);
		dialog_single_pic_title.setText(title);
		dialog_single_pic_content.setText(content);
		// Reads the id stored by the constructor when onCreate runs, so it cannot be changed after
		// construction.
		dialog_single_pic_icon.setImageResource(drawable);
		
		
		dialog_single_pic_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissal comes first, so onClickSure runs while this dialog is already closing.
				dismiss();
				onClickSure();
			}
		});
	}
	
	
	

	private void setSizeMode() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = metrics.widthPixels * 9 / 11;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
	}
	
	/**
	 * Called on the UI thread from the button's click handler, after dismiss.
	 */
	public abstract void onClickSure();
	
}
