/*
 * Lists landlords, each row showing the name, the mobile number, a selection icon and a nested
 * non-scrolling list of that landlord's houses, built with HouseAdapter. Tapping a row posts the
 * landlord id to MyUrl.change_owner_url. On success, changeOwner stores the chosen owner in shared
 * preferences and MyStaticData, then reopens MainActivity and finishes this activity. The icon
 * compares each landlord with MyStaticData.owner_id, so it shows the owner selected at bind time.
 */
package com.valdetor.house.tenant.adapter;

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

import cn.mivorio.house.user.R;

import com.lipo.views.NoScrollListview;
import com.valdetor.house.tenant.MainActivity;
import cn.mivorio.house.user.bean.LandlordInfo;
import cn.mivorio.house.user.sqlite.TaskDBManager;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyStaticData;
import cn.mivorio.house.user.utils.MyUrl;
import cn.mivorio.house.user.adapter.HouseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LandlordMoreAdapter extends BaseAdapter{

	private List<LandlordInfo> list;
	private LayoutInflater inflater;
	private Activity context;
	/**
	 * Private preferences file that receives the owner_name and owner_id written by changeOwner.
	 */
	private SharedPreferences preferences;
	/**
	 * Created once per adapter and used only in changeOwner's success callback.
	 */
	private TaskDBManager dbManager;
	
	public LandlordMoreAdapter(Activity context,List<LandlordInfo> list){
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		preferences = context.getSharedPreferences("valdetor_user_tenant_info", Context.MODE_PRIVATE);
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
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_landlord_more, null);
			initHolder(holder,convertView);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		initData(holder,position);
		return convertView;
	}
	
	private void initHolder(ViewHolder holder,View convertView){
		holder.landlord_more_view = convertView.findViewById(R.id.landlord_more_view);
		holder.landlord_more_list = (NoScrollListview)convertView.findViewById(R.id.landlord_more_list);
		holder.landlord_more_list_name = (TextView)convertView.findViewById(R.id.landlord_more_list_name);
		holder.landlord_more_no = (TextView)convertView.findViewById(R.id.landlord_more_no);
		holder.item_card_task_card_icon = (ImageView)convertView.findViewById(R.id.item_card_task_card_icon);
		convertView.setTag(holder);
	}
	
	private void initData(ViewHolder holder,int position){
		final LandlordInfo info = list.get(position);
		holder.landlord_more_list_name.setText("房东："+info.getRealname());
		holder.landlord_more_no.setText(info.getMobile());
		// A new HouseAdapter is made on every bind because a recycled row may now show a different
		// landlord's houses.
		holder.landlord_more_list.setAdapter(new HouseAdapter(context, info.getHouseList()));
		
		// The listener is replaced on every bind so that it captures this row's info rather than
		// the landlord a recycled view showed before.
		holder.landlord_more_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored owner name is the real name, four spaces, then the mobile number.
				changeOwner(info.getId(), info.getRealname()+"    "+info.getMobile());
			}
		});
		
		// MyStaticData.owner_id must be non-null here or equals throws; only the matching landlord
		// gets the chosen icon.
		if(MyStaticData.owner_id.equals(info.getId())){
			holder.item_card_task_card_icon.setImageResource(R.drawable.choiced_icon);
		}else{
			holder.item_card_task_card_icon.setImageResource(R.drawable.choiceno_icon);
		}
	}
	
	private void changeOwner(final String owner_id,final String owner_name){
		String url = MyUrl.change_owner_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("ownerId", owner_id);
		MyHttpConn conn = new MyHttpConn(context);
		conn.postData(url, params, new MyHttpConn.OnResponseListener() {
			
			@Override
			public void success(JSONObject obj) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("owner_name", owner_name);
				editor.putString("owner_id", owner_id);
				// commit writes synchronously, so the new owner is saved before MainActivity is
				// started.
				editor.commit();
				
				MyStaticData.owner_name = owner_name;
				// This check must run before the assignment below, because it compares against the
				// previously selected owner. The query and close happen only when the owner
				// actually changes.
				if(!owner_id.equals(MyStaticData.owner_id)){
					dbManager.query(owner_id);
					dbManager.closeDB();
				}
				MyStaticData.owner_id = owner_id;

				Intent intent = new Intent();
				intent.setClass(context, MainActivity.class);
				// CLEAR_TOP removes activities above an existing MainActivity in the task. This
				// activity is then finished and the push animations are applied to the transition.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				context.finish();
				context.overridePendingTransition(com.lipo.mylibrary.R.anim.push_right_in, com.lipo.mylibrary.R.anim.push_right_out);
			}
			
			// On failure nothing is saved or changed, and the list stays as it is.
			@Override
			public void error(String msg, int errorId) {
				
			}
		});
	}
	
	private class ViewHolder{
		private View landlord_more_view;
		private NoScrollListview landlord_more_list;
		private TextView landlord_more_list_name;
		private TextView landlord_more_no;
		private ImageView item_card_task_card_icon;
	}
}
