/*
 * Shows landlords as item_landlord rows with a labelled name and a masked mobile, reusing rows
 * through a ViewHolder in the view tag; getItem returns the LandlordInfo at a position.
 */
package cn.mivorio.house.user.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mivorio.house.user.R;
import cn.mivorio.house.user.bean.LandlordInfo;
import cn.mivorio.house.user.utils.MyPublic;

import java.util.List;

/**
 * @function房东列表（选择登入房东）
 *
 */
public class LandlordAdapter extends BaseAdapter{

	private Activity context;
	private List<LandlordInfo> list;
	private LayoutInflater inflater;

	public LandlordAdapter(Activity context, List<LandlordInfo> list){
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
		ViewHolder holder = null;

		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_landlord, null);
			// New rows get their holder here; recycled rows skip the findViewById lookups and
			// reuse the tagged holder.
			initHolder(holder, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		initData(holder, position);

		return convertView;
	}

	private class ViewHolder{
		TextView item_landlord_name, item_landlord_mobile;
	}

	private void initHolder(ViewHolder holder, View convertView){
		holder.item_landlord_name = (TextView) convertView.findViewById(R.id.item_landlord_name);
		holder.item_landlord_mobile = (TextView) convertView.findViewById(R.id.item_landlord_mobile);

		convertView.setTag(holder);
	}

	/**
	 * A null realname prints as 房东：null through string concatenation. encyMobile masks only
	 * 11-character numbers: 13912345678 becomes 139****5678, while a 10-digit number or null
	 * passes through unchanged.
	 */
	private void initData(ViewHolder holder, int position) {
		LandlordInfo info = list.get(position);

		// Same name and masked mobile as the rows of LandlordMoreAdapter.
		holder.item_landlord_name.setText("房东："+info.getRealname());
		holder.item_landlord_mobile.setText(MyPublic.encyMobile(info.getMobile()));
	}
}
