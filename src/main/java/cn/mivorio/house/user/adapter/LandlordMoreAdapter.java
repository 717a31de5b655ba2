/*
 * Lists landlords with their real name, masked mobile and a nested house list, and marks the one
 * whose id equals MyStaticData.owner_id. Tapping a row's remark view asks the server to switch the
 * owner. On success the name and id are saved to the "valdetor_user_data" preferences and into
 * MyStaticData, and tasks are queried when the owner really changed. The screen then either closes
 * or returns to MainActivity, depending on entry_temp.
 */
package cn.mivorio.house.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.MainActivity;
import cn.mivorio.house.user.R;
import cn.mivorio.house.user.bean.LandlordInfo;
import cn.mivorio.house.user.sqlite.TaskDBManager;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyPublic;
import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.utils.MyUrl;

import com.lipo.views.NoScrollListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LandlordMoreAdapter extends BaseAdapter{

	private Activity context;
	private List<LandlordInfo> list;
	private LayoutInflater inflater;
	/**
	 * A value of 2 makes a successful owner switch just finish this activity; any other value goes
	 * to MainActivity.
	 */
	private int entry_temp;
	
	private TaskDBManager dbManager;
	private SharedPreferences preferences;
	
	public LandlordMoreAdapter(Activity context, List<LandlordInfo> list, int entry_temp){
		this.context = context;
		this.list = list;
		this.entry_temp = entry_temp;
		inflater = LayoutInflater.from(context);
		preferences = context.getSharedPreferences("valdetor_user_data", Context.MODE_PRIVATE);
		// One TaskDBManager is created per adapter and used by every owner switch.
		dbManager = new TaskDBManager(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_landlord_more, null);
			initHolder(holder, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		initData(holder, position);
		
		return convertView;
	}

	private class ViewHolder{
		View landlord_more_remark;
		NoScrollListview landlord_more_list;
		TextView landlord_more_list_name, landlord_more_no;
		ImageView item_card_task_card_icon;
	}
	
	private void initHolder(ViewHolder holder, View convertView){
		holder.landlord_more_remark = convertView.findViewById(R.id.landlord_more_remark);
		holder.landlord_more_list = (NoScrollListview) convertView.findViewById(R.id.landlord_more_list);
		holder.landlord_more_list_name = (TextView) convertView.findViewById(R.id.landlord_more_list_name);
		holder.landlord_more_no = (TextView) convertView.findViewById(R.id.landlord_more_no);
		holder.item_card_task_card_icon = (ImageView) convertView.findViewById(R.id.item_card_task_card_icon);
		
		convertView.setTag(holder);
	}
	
	private void initData(ViewHolder holder, int position) {
		final LandlordInfo info = list.get(position);
		
		holder.landlord_more_list_name.setText("房东："+info.getRealname());
		holder.landlord_more_no.setText(MyPublic.encyMobile(info.getMobile()));
		// Each bind gives the nested list a new HouseAdapter over this landlord's houses.
		holder.landlord_more_list.setAdapter(new HouseAdapter(context, info.getHouseList()));
		
		holder.landlord_more_remark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored owner name is the real name, four spaces, then the masked mobile.
				changeOwner(info.getId(), info.getRealname()+"    "+MyPublic.encyMobile(info.getMobile()));
			}
		});
		
		// MyStaticData.owner_id must not be null here; the icon is set both ways because rows are
		// recycled.
		if(MyStaticData.owner_id.equals(info.getId())){
			holder.item_card_task_card_icon.setImageResource(R.mipmap.choiced_icon);
		} else {
			holder.item_card_task_card_icon.setImageResource(R.mipmap.choiceno_icon);
		}
	}
	
	/**
	 * Posts the chosen owner id to the change-owner URL; the local state changes only in the
	 * success callback.
	 */
	private void changeOwner(final String owner_id, final String owner_name){
		String url = MyUrl.change_owner_url;
		Map<String, String> map = new HashMap<>();
		map.put("ownerId", owner_id);
		
		new MyHttpConn(context).postData(url, map, new MyHttpConn.OnResponseListener() {
			
			@Override
			public void success(JSONObject json) {
				
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("owner_name", owner_name);
				editor.putString("owner_id", owner_id);
				// commit() writes synchronously, so the new owner is on disk before the screen
				// changes.
				editor.commit();
				
				MyStaticData.owner_name = owner_name;
				if(!owner_id.equals(MyStaticData.owner_id)){
					// Only another owner's tasks are loaded; the query uses the new owner id
					// before MyStaticData.owner_id is replaced below.
					dbManager.query(owner_id);
					// The manager is closed directly after the query.
					dbManager.closeDB();
				}
				MyStaticData.owner_id = owner_id;
				
				// In both branches this activity finishes, each with its own transition animation.
				if(entry_temp == 2){
					context.finish();
					context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Intent intent = new Intent();
					intent.setClass(context,MainActivity.class);
					// With CLEAR_TOP, a MainActivity already in the task is brought forward and
					// the activities above it are closed.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
					context.finish();
					context.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
				
			}
			
			// On failure nothing is saved and the shown selection stays as it was.
			@Override
			public void error(String desc, int code) {
				
			}
			
		});
	}
}
