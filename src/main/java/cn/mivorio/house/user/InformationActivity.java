/*
 * Shows and edits the signed-in user's account details: real name, gender, QQ, ID number, email
 * and avatar. It also draws a QR code of the profile, offers password change and logs out.
 * onCreate binds the views, then fetches the profile; its reply fills the form and builds the QR
 * code. Picking a new avatar runs from permission checks through the picture dialog and cropping
 * to getCropperImage, which uploads the file to object storage. The upload callback stores the
 * public URL in imageUrl and posts it as the avatar. imageUrl is shared with finishBack, which
 * then sets a result code for the caller.
 */
package cn.mivorio.house.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.bean.UserInfo;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyImageLoader;
import cn.mivorio.house.user.utils.MyPublic;
import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.utils.MyUrl;
import cn.mivorio.house.user.utils.PermissionsUtil;
import cn.mivorio.house.user.utils.QRCodeUtil;
import cn.mivorio.house.user.utils.UploadFilesUtils;
import cn.mivorio.house.user.views.UploadOneImageDialog;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.Gson;
import com.kevin.imagecrop.PictureSelectActivity;
import com.lipo.utils.UriToFile;
import com.lipo.views.RoundedImageView;
import com.lipo.views.ToastView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationActivity extends PictureSelectActivity {

    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;

    private Activity mContext;
    private SharedPreferences preferences;

    private TextView information_quit, information_id;
    private EditText information_name, information_qq, information_idno, information_email;
    private View information_repassword;
    private View information_sex_man, information_sex_girl;
    private ImageView information_sex_man_radio, information_sex_girl_radio, information_qcode;
    private RoundedImageView information_header;

    /**
     * Gender as the form holds it: 0 selects the man radio, 1 the girl radio. updateUser sends it
     * as sex_temp + 1, and fillData maps it back from the server's grender.
     */
    private int sex_temp = 0;

    private Gson gson = new Gson();

    /**
     * Profile from the last successful fetch; it stays null until getUserInfo's reply arrives,
     * which generateQcode checks for.
     */
    private UserInfo info;

    private UploadFilesUtils uploadFilesUtils;
    private UploadOneImageDialog uploadOneImageDialog;

    /**
     * Shared click handler for the header, password, both gender rows and quit views, all wired in
     * initView.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.information_header:
                    // The checks are nested, so the camera permission is only requested once
                    // storage access is granted, and the picture dialog opens only when both calls
                    // return true.
                    if (PermissionsUtil.requestMyPermission(mContext, "yg_readsd",
                            "android.permission.READ_EXTERNAL_STORAGE", "读写手机存储")) {
                        if (PermissionsUtil.requestMyPermission(mContext, "yg_camera",
                                "android.permission.CAMERA", "手机相机")) {
                            uploadOneImageDialog.show();
                        }
                    }
                    break;
                case R.id.information_repassword:
                    Intent intent = new Intent();
                    intent.setClass(mContext, PasswordModifyActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case R.id.information_sex_man:
                    // The guard skips redrawing when the tapped gender is already selected; the
                    // two radios always change together, so exactly one shows as selected.
                    if (sex_temp != 0) {
                        sex_temp = 0;
                        information_sex_man_radio.setImageResource(R.mipmap.selected);
                        information_sex_girl_radio.setImageResource(R.mipmap.selectno);
                    }
                    break;
                case R.id.information_sex_girl:
                    if (sex_temp != 1) {
                        sex_temp = 1;
                        information_sex_girl_radio.setImageResource(R.mipmap.selected);
                        information_sex_man_radio.setImageResource(R.mipmap.selectno);
                    }
                    break;
                case R.id.information_quit:
                    // Logout clears the token both in memory and in the preferences file, so a
                    // later launch also starts logged out; commit writes synchronously.
                    MyStaticData.access_token = "";
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("access_token", "");
                    editor.commit();

                    MyStaticData.owner_name = "";

                    // Detaches the push account from this device; both outcomes are ignored, so
                    // logout goes ahead even if unbinding fails.
                    PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
                        @Override
                        public void onSuccess(String s) {

                        }

                        @Override
                        public void onFailed(String s, String s1) {

                        }
                    });

                    Intent intentQuit = new Intent();
                    finish();
                    // CLEAR_TOP removes any activities above an existing LoginActivity in the task
                    // instead of stacking a new login screen on them.
                    intentQuit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentQuit.setClass(mContext, LoginActivity.class);
                    startActivity(intentQuit);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        mContext = this;

        // Same preferences file whose access_token the quit branch blanks.
        preferences = getSharedPreferences("valdetor_user_data", MODE_PRIVATE);

        // Holds the OSS client used by uploadFile; it must exist before any upload starts.
        uploadFilesUtils = new UploadFilesUtils(this);

        initTitle();
        initView();

        gson = new Gson();

        // Runs after initView because the reply writes straight into the views bound there.
        getUserInfo();
    }

    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);

        cell_title_sure.setVisibility(View.VISIBLE);
        cell_title_name.setText("账号信息");
        cell_title_sure.setText("保存");

        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishBack();
            }
        });
        // The save text only becomes visible here; tapping it validates and submits the form
        // through updateUser.
        cell_title_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUser();
            }
        });
    }

    private void initView() {
        information_quit = (TextView) findViewById(R.id.information_quit);
        information_id = (TextView) findViewById(R.id.information_id);
        information_name = (EditText) findViewById(R.id.information_name);
        information_repassword = findViewById(R.id.information_repassword);
        information_sex_man = findViewById(R.id.information_sex_man);
        information_sex_girl = findViewById(R.id.information_sex_girl);
        information_sex_man_radio = (ImageView) findViewById(R.id.information_sex_man_radio);
        information_sex_girl_radio = (ImageView) findViewById(R.id.information_sex_girl_radio);
        information_qcode = (ImageView) findViewById(R.id.information_qcode);
        information_qq = (EditText) findViewById(R.id.information_qq);
        information_idno = (EditText) findViewById(R.id.information_idno);
        information_email = (EditText) findViewById(R.id.information_email);
        information_header = (RoundedImageView) findViewById(R.id.information_header);

        information_quit.setOnClickListener(onclick);
        information_repassword.setOnClickListener(onclick);
        information_sex_man.setOnClickListener(onclick);
        information_sex_girl.setOnClickListener(onclick);
        information_header.setOnClickListener(onclick);

        // The dialog is created once and reused; onDestroy dismisses it if it is still open.
        uploadOneImageDialog = new UploadOneImageDialog(this);
    }

    private void getUserInfo() {
        String url = MyUrl.user_info_url;
        Map<String, String> params = new HashMap<String, String>();
        // Sends an empty parameter map, so the server identifies the user some other way than by
        // query parameters.
        new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                // Parses the data object of the reply into the bean; the form and QR code are only
                // built after this succeeds, and a failed request leaves the screen unfilled.
                info = gson.fromJson(data.toString(), UserInfo.class);

                fillData();
                generateQcode();
            }

            @Override
            public void error(String msg, int code) {

            }
        });
    }

    private void fillData() {
        information_id.setText(info.getUsername());
        information_name.setText(info.getRealname());
        // Only the string "1" means man; any other value, including null, selects girl. Example:
        // grender "2" gives sex_temp 1, which updateUser would send back as "2".
        if ("1".equals(info.getGrender())) {
            sex_temp = 0;
            information_sex_man_radio.setImageResource(R.mipmap.selected);
            information_sex_girl_radio.setImageResource(R.mipmap.selectno);
        } else {
            sex_temp = 1;
            information_sex_girl_radio.setImageResource(R.mipmap.selected);
            information_sex_man_radio.setImageResource(R.mipmap.selectno);
        }
        information_qq.setText(info.getQq());
        information_email.setText(info.getEmail());
        information_idno.setText(info.getIdNumber());

        MyImageLoader.loaderHeader(information_header, info.getAvatar());
    }

    private void uploadHeader() {
        // Does nothing until an upload has produced a URL, so it never posts an empty avatar.
        if (!MyPublic.isEmpty(imageUrl)) {
            String url = MyUrl.user_update_url;
            Map<String, String> params = new HashMap<String, String>();
            params.put("avatar", imageUrl);
            new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {
                @Override
                public void success(JSONObject json) {
                    MyImageLoader.loader(information_header, imageUrl);
                    ToastView.setToasd(mContext, "头像更新成功");
                    // Updates the shared avatar copy so other screens reading MyStaticData can
                    // show the new picture.
                    MyStaticData.head_avatar = imageUrl;
                }

                @Override
                public void error(String msg, int code) {

                }
            });
        }
    }

    private void updateUser() {
        String realname = information_name.getText().toString().trim();
        String email = information_email.getText().toString().trim();
        String qq = information_qq.getText().toString().trim();
        String idNumber = information_idno.getText().toString().trim();

        // Real name is the only required field; trimming means a name of only spaces also fails.
        if ("".equals(realname)) {
            ToastView.setToasd(this, "请输入真实姓名");
        } else {
            String url = MyUrl.user_update_url;
            Map<String, String> params = new HashMap<String, String>();
            params.put("realname", realname);
            // Gender is always sent. Example: girl selected gives sex_temp 1, sent as "2".
            params.put("grender", "" + (sex_temp + 1));
            // Email is checked only when given; a malformed one aborts the whole save with a
            // toast, before any request is sent.
            if (!"".equals(email)) {
                if (!com.lipo.utils.MyPublic.isEmail(email)) {
                    ToastView.setToasd(this, "您输入正确的邮箱格式");
                    return;
                } else {
                    params.put("email", email);
                }
            }
            // Blank QQ and ID number are left out of the request rather than sent empty.
            if (!"".equals(qq)) {
                params.put("qq", qq);
            }
            if (!"".equals(idNumber)) {
                params.put("idNumber", idNumber);
            }

            new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {
                @Override
                public void success(JSONObject json) {
                    // Leaves the screen only after the server accepts the changes; on error the
                    // form stays open unchanged.
                    finishBack();
                }

                @Override
                public void error(String msg, int code) {

                }
            });
        }
    }

    /**
     * Encodes a JSON object with addType "user" and the whole profile re-serialized by Gson as
     * info. It is drawn as a 720 by 720 pixel image into information_qcode. If building the JSON
     * throws, the exception is printed and whatever was already added is still encoded.
     */
    private void generateQcode() {
        if (info != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("addType", "user");
                json.put("info", new JSONObject(gson.toJson(info)));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            QRCodeUtil.createQRImage(json.toString(), 720, 720, information_qcode);
        }
    }

    /**
     * Every exit path (title back button, hardware back, successful save) goes through here.
     * Result code 10783 is set only when imageUrl is non-empty, that is after an avatar upload
     * succeeded in this session.
     */
    private void finishBack() {
        if (imageUrl != null && !"".equals(imageUrl)) {
            setResult(10783);
        }

        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Empty until an avatar upload succeeds; uploadHeader and finishBack both treat empty as no
     * new avatar.
     */
    private String imageUrl = "";

    @Override
    protected void getCropperImage(Bitmap bitmap, Uri resultUri) {
        super.getCropperImage(bitmap, resultUri);
        if (resultUri != null) {
            String imageFile = UriToFile.getImageAbsolutePath(this, resultUri);
            // Object key built from the current time in milliseconds plus a random number from 0
            // to 999, written without padding. Example: time 1000 and random 7 give
            // avatar_10007.jpg.
            final String lastFileName = "avatar_" + System.currentTimeMillis() + (new Random().nextInt(1000)) + ".jpg";
            uploadFile("media-bucket", lastFileName, imageFile, 0);
        }
    }

    /**
     * Uploads the file at uploadFilePath under the key uploadObject without blocking; the
     * callbacks below run off the UI thread. fileType 0 marks a temporary cropped file that is
     * deleted after a successful upload.
     */
    public void uploadFile(String bucketName, final String uploadObject, final String uploadFilePath, final int fileType) {
        PutObjectRequest put = new PutObjectRequest(bucketName, uploadObject, uploadFilePath);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        uploadFilesUtils.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Set before switching threads, so uploadHeader on the UI thread sees the new URL.
                // The system property "mivorio.media" points the address at another store.
                imageUrl = System.getProperty("mivorio.media", "https://media-bucket.example/") + uploadObject;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastView.setToasd(mContext, "上传成功，正在更新头像");
                        uploadHeader();
                    }
                });

                // The local file is removed only after success; on failure it stays on disk.
                if (fileType == 0) {
                    File file = new File(uploadFilePath);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }
            }

            // Failure only prints a client-side exception; no toast is shown and imageUrl keeps
            // its previous value.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through finishBack so the result code and exit animation
        // match the title back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing a still-showing dialog before the activity goes away avoids leaking its
        // window.
        if (uploadOneImageDialog != null && uploadOneImageDialog.isShowing()) {
            uploadOneImageDialog.dismiss();
        }
    }
}
