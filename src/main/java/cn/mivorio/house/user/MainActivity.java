/*
 * Hosts the three-tab home screen: three fragments from the layout are shown one at a time, and a
 * bottom bar of three layouts marks the chosen tab. The starting tab comes from the
 * "curently_temp" intent extra, which defaults to 0. changeLayout swaps the visible fragment and
 * calls changeBottom, which treats currentTab as the previous tab, so currentTab is updated only
 * afterward. onResume refreshes the red dot from TaskDBManager.taskList and runs the update check
 * while MyStaticData.isVersionFrist is still true. The activity registers itself with
 * BaseApplication under "MainActivity".
 */
package cn.mivorio.house.user;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.factory.APPUploadHelper;
import cn.mivorio.house.user.sqlite.TaskDBManager;
import cn.mivorio.house.user.utils.MyStaticData;

import com.google.gson.Gson;

/**
 * 业主端首页,包含基础下标三部分主体
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Index (0–2) of the shown tab. changeBottom reads it as the tab to reset, so it must change
	 * only after changeBottom runs.
	 */
	private int currentTab = 0;// 临时存放点击界面id
	
	private View[] linears = new View[3];// 下标三个整体布局
	private ImageView[] imageViews = new ImageView[3];// 下标三个图标
	private TextView[] textViews = new TextView[3];// 下标三个文字
	
	private Fragment[] fragments = new Fragment[3];
	private FragmentManager manager;// 片段管理器
	
	/**
	 * Both icon arrays are indexed by tab number and must keep the same order as fragments,
	 * linears, imageViews and textViews.
	 */
	private int[] images_selected = new int[]{R.mipmap.tab1_press_icon,R.mipmap.tab2_press_icon,R.mipmap.tab3_press_icon};
	private int[] images = new int[]{R.mipmap.tab1_normal_icon,R.mipmap.tab2_normal_icon,R.mipmap.tab3_normal_icon};
	
	private View my_tab_dot;
	
	private PackageInfo packageInfo;// 应用包信息
	
	private Intent intent;
	
	private Gson gson;
	
	private int curently;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BaseApplication.addActivity("MainActivity", this);
		
		setContentView(R.layout.activity_main);
		
		intent = getIntent();
		// Used directly as an index into fragments, so the extra must be 0, 1 or 2.
		curently = intent.getIntExtra("curently_temp", 0);// 当前位置
		
		gson = new Gson();
		MyStaticData.istoLogin = true;// 是否是从登陆界面过来
		
		manager = getSupportFragmentManager();
		
		initView();
		
		initYiJI();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 更新小红点状态
		if(TaskDBManager.taskList.size() > 0){
			my_tab_dot.setVisibility(View.VISIBLE);
		}else{
			my_tab_dot.setVisibility(View.GONE);
		}
		
		getVersion();
	}


	/**
	 * 初始化视图元素
	 */
	private void initView(){
		my_tab_dot = findViewById(R.id.my_tab_dot);
		
		fragments[0] = manager.findFragmentById(R.id.main_fragment1);
		fragments[1] = manager.findFragmentById(R.id.main_fragment2);
		fragments[2] = manager.findFragmentById(R.id.main_fragment3);
		
		linears[0] = findViewById(R.id.layout1);
		linears[1] = findViewById(R.id.layout2);
		linears[2] = findViewById(R.id.layout3);
		
		imageViews[0] = (ImageView)findViewById(R.id.image1);
		imageViews[1] = (ImageView)findViewById(R.id.image2);
		imageViews[2] = (ImageView)findViewById(R.id.image3);
		
		textViews[0] = (TextView)findViewById(R.id.text1);
		textViews[1] = (TextView)findViewById(R.id.text2);
		textViews[2] = (TextView)findViewById(R.id.text3);
		
		FragmentTransaction transcation = manager.beginTransaction();
		// All three fragments are hidden and only the starting one is shown, in one transaction,
		// so exactly one is visible after the commit.
		for (int i = 0; i < 3; i++) {
			transcation.hide(fragments[i]);
		}
		transcation.show(fragments[curently]);
		transcation.commit();
		
		// changeBottom is skipped for tab 0. With currentTab also 0, it would select the tab and then
		// reset the same tab to normal.
		if(curently != 0){
			// For example, with curently = 2, changeBottom highlights tab 2 and resets tab 0
			// (currentTab is still 0), and then currentTab becomes 2.
			changeBottom(curently);
			currentTab = curently;
		}
		
		PackageManager packageManager = getPackageManager();
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);//获取包信息,通过该对象可以获取到APP版本信息
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Stores the installed version name in MyStaticData.version_name.
		MyStaticData.version_name = packageInfo.versionName;
	}
	
	/**
	 * 切换布局
	 * @param curently
	 */
	public void changeLayout(int curently){
		// Tapping the tab already shown does nothing.
		if(curently != currentTab){
			FragmentTransaction transcation = manager.beginTransaction();
			transcation.hide(fragments[currentTab]);
			transcation.show(fragments[curently]);
			transcation.commit();
			
			changeBottom(curently);
			
			currentTab = curently;
		}
	}
	
	/**
	 * 切换底部
	 * @param curently
	 */
	private void changeBottom(int curently){
		// 设置选中
		imageViews[curently].setImageResource(images_selected[curently]);
		textViews[curently].setTextColor(getResources().getColor(R.color.tab_text_press));
		
		// 恢复以前的状态
		imageViews[currentTab].setImageResource(images[currentTab]);
		textViews[currentTab].setTextColor(getResources().getColor(R.color.tab_text_normal));
	}
	
	/**
	 * 点击事件监听
	 * @param view
	 */
	public void LayoutOnclickMethod(View view){
		// Maps the three bottom layout ids to tabs 0, 1 and 2; any other view is ignored.
		switch (view.getId()) {
		case R.id.layout1:
			changeLayout(0);
			
			break;
		case R.id.layout2:
			changeLayout(1);
			
			break;
		case R.id.layout3:
			changeLayout(2);
			
			break;

		default:
			break;
		}
	}
	
	private void initYiJI(){
	}
	
	/**
	 * 返回按钮监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on tab 1 or 2 switches to tab 0 and consumes the key; on tab 0 the default handling
		// applies.
		if(keyCode == KeyEvent.KEYCODE_BACK && currentTab != 0){
			changeLayout(0);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void getVersion(){
		// The flag is cleared before the check runs, so later resumes skip it.
		if(MyStaticData.isVersionFrist){// 仅首次检查版本更新
			
			MyStaticData.isVersionFrist = false;
			
			APPUploadHelper.getVersion(MainActivity.this, false);
		}
	}
	
	long currentMilla = 0l;
	long currentMillb = 0l;
}
