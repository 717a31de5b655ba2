/*
 * Shows each HouseInfo as a single line of address text, with an optional room name and a
 * letting-type suffix. getView inflates item_house only when no recycled view is passed in, and
 * keeps the row's TextView in a ViewHolder stored as the view's tag. initData rebuilds the text on
 * every bind.
 */
package cn.mivorio.house.user.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mivorio.house.user.R;

import cn.mivorio.house.user.bean.HouseInfo;

import java.util.List;

public class HouseAdapter extends BaseAdapter{

	private List<HouseInfo> list;
	private LayoutInflater inflater;
	private Activity context;
	
	public HouseAdapter(Activity context,List<HouseInfo> list){
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		// A recycled convertView already carries the holder that initHolder stored with setTag, so
		// only new rows look up their views.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_house, null);
			initHolder(holder,convertView);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		initData(holder,position);
		return convertView;
	}
	
	private void initHolder(ViewHolder holder,View convertView){
		holder.item_house_text = (TextView)convertView.findViewById(R.id.item_house_text);
		convertView.setTag(holder);
	}
	
	private void initData(ViewHolder holder,int position){
		HouseInfo info = list.get(position);
		
		// Village and house names are joined with no separator. For example, city A, county B,
		// village V, house H, room R and type "0" give "A  B  VH  R(整租)".
		String address = info.getCityName()+"  "+info.getCountyName()+"  "+info.getVillageName()+info.getHouseName();
		// A null or empty room name adds nothing, so no trailing spaces appear.
		if(info.getRoomName()!=null&&!"".equals(info.getRoomName())){
			address = address+"  "+info.getRoomName();
		}
		
		// Only types "0" and "1" add a suffix; any other value leaves the address unmarked.
		if("0".equals(info.getType())){
			address = address+"(整租)";
		}else if("1".equals(info.getType())){
			address = address+"(分租)";
		}
		holder.item_house_text.setText(address);
	}
	
	private class ViewHolder{
		private TextView item_house_text;
	}
}
