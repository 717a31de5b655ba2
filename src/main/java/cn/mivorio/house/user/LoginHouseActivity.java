/*
 * Shows a titled screen with a pull-to-refresh list for landlord entries, driven by a
 * PullListViewHelper built around the longin_house_pull view. onCreate creates Gson, sets the
 * title and back action, then configures the helper's mode and dividers. initAdapter creates a
 * LandlordAdapter over infoList and attaches it to the helper on its first call; later calls only
 * notify the adapter that its data changed.
 */
package cn.mivorio.house.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.adapter.LandlordAdapter;
import cn.mivorio.house.user.bean.LandlordInfo;
import cn.mivorio.house.user.factory.PullListViewHelper;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lipo.utils.DisplayUtil;

import java.util.List;

/**
 * 选择登入房东
 */
public class LoginHouseActivity extends BaseActivity {

	private ImageView cell_title_back,cell_title_commit;
    private TextView cell_title_name,cell_title_sure;
    
    private View longin_house_pull;// 分页视图
    
    private PullListViewHelper helper;// 方便列表视图的相关设置
    private LandlordAdapter adapter;// 列表适配器
    private List<LandlordInfo> infoList;// 房东列表数据
    
    private Gson gson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_house);
		
		gson = new Gson();
		
		initTitle();
		
		initView();
	}
	
	
	/**
	 * 初始化标题
	 */
    private void initTitle(){
    	cell_title_back = (ImageView)findViewById(R.id.cell_title_back);
		cell_title_commit = (ImageView)findViewById(R.id.cell_title_commit);
		
		cell_title_name = (TextView)findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView)findViewById(R.id.cell_title_sure);
	    
		cell_title_name.setText("选择登入房东");
		
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// The back arrow closes the screen with the push_left animation pair.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
    }
    
    /**
     * 初始化视图
     */
    private void initView(){
    	longin_house_pull = findViewById(R.id.longin_house_pull);
    	
    	// The helper is an anonymous subclass, and its two overrides are the hooks it calls for
    	// loading a page and for a row tap.
    	helper = new PullListViewHelper(this,longin_house_pull){

			@Override
			public void updateData(int currentPage) {
			}

			@Override
			public void OnItemClick(int position) {
				
			}
    		
    	};
    	
    	// Mode.BOTH turns on pulling from both the top and the bottom of the list.
    	helper.setMode(PullToRefreshBase.Mode.BOTH);
    	
    	// The 8dp divider height is converted to pixels with DisplayUtil.dip2px, so the gap looks
    	// the same on every screen density.
    	helper.setDivider(R.color.main_bg,DisplayUtil.dip2px(this, 8.0F),R.color.main_bg);
    }
    
    /**
     * 初始化adapter
     */
    private void initAdapter(){
    	// After the first call the adapter keeps its original list. New rows appear on
    	// notifyDataSetChanged only if infoList is the same list instance, changed in place.
    	if(adapter == null){
    		adapter = new LandlordAdapter(this,infoList);
    		helper.setAdapter(adapter);
    	}else{
    		adapter.notifyDataSetChanged();
    	}
    }
}
