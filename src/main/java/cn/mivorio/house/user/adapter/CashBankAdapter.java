/*
 * Binds CashBankInfo entries to item_cash_bank rows, each with a name and a selected or unselected
 * icon, and recycles rows through a ViewHolder stored in the view tag. The adapter only reads
 * isChoice, so changing the selection means updating the flags in the list and redrawing.
 */
package cn.mivorio.house.user.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.R;
import cn.mivorio.house.user.bean.CashBankInfo;

import java.util.List;

/**
 * @function支付方式列表（单选）
 *
 */
public class CashBankAdapter extends BaseAdapter{

	private List<CashBankInfo> list;
	private LayoutInflater inflater;

	/**
	 * The context is used only to get the inflater and is not kept.
	 */
	public CashBankAdapter(Activity context, List<CashBankInfo> list){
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
			convertView = inflater.inflate(R.layout.item_cash_bank, null);
			initHolder(holder, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		initData(holder, position);

		return convertView;
	}

	private class ViewHolder{
		TextView item_cash_bank_name;
		ImageView item_cash_bank_choice;
	}

	private void initHolder(ViewHolder holder, View convertView){
		holder.item_cash_bank_name = (TextView) convertView.findViewById(R.id.item_cash_bank_name);
		holder.item_cash_bank_choice = (ImageView) convertView.findViewById(R.id.item_cash_bank_choice);

		convertView.setTag(holder);
	}

	/**
	 * Reads name and isChoice straight from the public fields. Both branches set an icon, so a
	 * reused row never keeps the previous entry's state.
	 */
	private void initData(ViewHolder holder, int position) {
		CashBankInfo info = list.get(position);

		holder.item_cash_bank_name.setText(info.name);
		// The caller keeps exactly one entry with isChoice set.
		if(info.isChoice){
			holder.item_cash_bank_choice.setImageResource(R.mipmap.selected);
		} else {
			holder.item_cash_bank_choice.setImageResource(R.mipmap.selectno);
		}
	}
}
