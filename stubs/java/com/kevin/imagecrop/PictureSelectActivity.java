/* Stand-in for the com.kevin.imagecrop library (not served on Maven Central): only the members this app calls, written from its callers. */
package com.kevin.imagecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 选图并裁剪：从相册（pickPicture）或相机（takePicture）取图，居中裁成 size x size 的正方形，
 * 写成缓存目录里的 JPEG，再交给 getCropperImage(裁剪后的图, 该文件的 file:// Uri)。
 */
public abstract class PictureSelectActivity extends Activity {

    private static final int REQUEST_ALBUM = 0x5e1;
    private static final int REQUEST_CAMERA = 0x5e2;

    private int cropSize;

    /** 从相册选图 */
    public void pickPicture(int size) {
        cropSize = size;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /** 拍照（取相机返回的 "data" 图） */
    public void takePicture(int size) {
        cropSize = size;
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            Bitmap source = null;
            if (requestCode == REQUEST_ALBUM && data.getData() != null) {
                InputStream in = getContentResolver().openInputStream(data.getData());
                source = BitmapFactory.decodeStream(in);
                in.close();
            } else if (requestCode == REQUEST_CAMERA) {
                source = data.getParcelableExtra("data");
            }
            if (source != null) {
                crop(source);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void crop(Bitmap source) throws IOException {
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        Bitmap bitmap = Bitmap.createScaledBitmap(square, cropSize, cropSize, true);
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        getCropperImage(bitmap, Uri.fromFile(file));
    }

    /** 裁剪完成 */
    protected void getCropperImage(Bitmap bitmap, Uri resultUri) {
    }
}
