/*
 * Bottom sheet style dialog bound to a PictureSelectActivity. onCreate sizes the window, loads the
 * layout and routes all three buttons through one listener. That listener closes the dialog and
 * then asks the activity to take or pick a picture cropped to CROP_SIZE.
 */
package cn.mivorio.house.user.views;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.mivorio.house.user.R;

import com.kevin.imagecrop.PictureSelectActivity;

/**
 * 上传一张图片：底部弹出，选择拍照或从相册选取，或取消。选中的图由 PictureSelectActivity
 * 裁剪后交给它的 getCropperImage。
 */
public class UploadOneImageDialog extends AlertDialog {

	/** 裁剪后图片的边长（像素） */
	private static final int CROP_SIZE = 400;

	private PictureSelectActivity context;

	public UploadOneImageDialog(PictureSelectActivity context) {
		// mydialog sets the dialog theme. The activity is kept because both the button actions and
		// the screen width come from it.
		super(context, R.style.mydialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSizeMode();
		setContentView(R.layout.dialog_upload_one_image);

		findViewById(R.id.upload_one_image_camera).setOnClickListener(onclick);
		findViewById(R.id.upload_one_image_album).setOnClickListener(onclick);
		findViewById(R.id.upload_one_image_cancel).setOnClickListener(onclick);
	}

	/** 宽度铺满屏幕，贴在底部 */
	private void setSizeMode() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Uses the screen width in pixels, for example 1080 on a 1080-wide display, while the
		// height follows the content.
		params.width = context.getResources().getDisplayMetrics().widthPixels;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(params);
	}

	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every button closes the dialog first; cancel does nothing else.
			dismiss();
			switch (v.getId()) {
			case R.id.upload_one_image_camera:
				context.takePicture(CROP_SIZE);
				break;
			case R.id.upload_one_image_album:
				context.pickPicture(CROP_SIZE);
				break;
			}
		}
	};
}
