/*
 * Fetches the current user's profile from user_info_url and turns it into a QR code. Gson parses
 * the response's "data" object into UserInfo. generateQcode builds a JSON payload of the form
 * {"addType":"user","info":{realname, mobile, grender, idNumber}} and draws it as a 720×720 image
 * into my_qcode_icon. The image appears only after the request succeeds.
 */
package cn.mivorio.house.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.bean.UserInfo;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyUrl;
import cn.mivorio.house.user.utils.QRCodeUtil;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的二维码 
 */
public class MyQcodeActivity extends BaseActivity {

	private ImageView  cell_title_back,cell_title_commit;
    private TextView 	 cell_title_name,cell_title_sure;
    
    private ImageView my_qcode_icon;
    
    private UserInfo info;// 个人信息
    private Gson gson;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_qcode);
		
		gson = new Gson();
		
		initTitle();
		
		// Looked up before getUserInfo starts the request, so the view is set by the time the
		// success callback draws into it.
		my_qcode_icon = (ImageView)findViewById(R.id.my_qcode_icon);
		
		getUserInfo();
	}
	
	
	/**
	 * 初始化标题
	 */
    private void initTitle(){
		cell_title_back = (ImageView)findViewById(R.id.cell_title_back);
		
		cell_title_commit = (ImageView)findViewById(R.id.cell_title_commit);
		cell_title_name = (TextView)findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView)findViewById(R.id.cell_title_sure);
		
		cell_title_name.setText("我的二维码");
		
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
    }
    
    /**
     * 获取用户资料
     */
    private void getUserInfo(){
    	String url = MyUrl.user_info_url;
        // No request parameters are added; the request sends only what MyHttpConn adds itself.
        Map<String,String> params = new HashMap<String,String>();
        
        new MyHttpConn(MyQcodeActivity.this).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
            	JSONObject data = json.optJSONObject("data");
            	// Replaces info with the parsed profile, then draws the code from it at once.
            	info = gson.fromJson(data.toString(), UserInfo.class);// 个人信息
            	
            	generateQcode();
            }

            @Override
            public void error(String msg, int code) {
            }

        });
    }
    
    /**
     * 生成二维码
     */
    private void generateQcode(){
    	if(info != null){
        	JSONObject json = new JSONObject();
    		// If a put throws, the error is printed and the QR code is still drawn from the fields
    		// added before the failure.
    		try {
				json.put("addType", "user");
				
				JSONObject data = new JSONObject();
				data.put("realname", info.getRealname());
				data.put("mobile", info.getMobile());
				data.put("grender", info.getGrender());
				data.put("idNumber", info.getIdNumber());
				
				json.put("info", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		// The whole payload string is encoded, and the resulting image is set on my_qcode_icon
    		// at 720×720.
    		QRCodeUtil.createQRImage(json.toString(), 720, 720, my_qcode_icon);
        }
    }
}
