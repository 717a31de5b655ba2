/*
 * Binds a list of CardInfo to item_card rows for a ListView. getView reuses recycled rows through
 * a ViewHolder kept in the view tag, then initData writes the card number, the status text and
 * colour, and the balance for that position. The list is held by reference, so changes to it show
 * on the next getView.
 */
package cn.mivorio.house.user.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mivorio.house.user.R;
import cn.mivorio.house.user.bean.CardInfo;
import cn.mivorio.house.user.utils.MyStaticData;

import java.util.List;

/**
 * @function卡片列表
 *
 */
public class CardAdapter extends BaseAdapter{

	private Activity context;
	private List<CardInfo> list;
	private LayoutInflater inflater;

	public CardAdapter(Activity context, List<CardInfo> list){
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
		// Ids are just positions, so they are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if(convertView == null){
			holder = new ViewHolder();
			// Inflating with a null parent drops the root layout params of item_card. A recycled
			// row skips this step and reuses its tagged holder.
			convertView = inflater.inflate(R.layout.item_card, null);
			initHolder(holder, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		initData(holder, position);

		return convertView;
	}

	private class ViewHolder{
		TextView item_card_number;
		TextView item_card_status;
		TextView item_card_balance;
	}

	private void initHolder(ViewHolder holder, View convertView){
		holder.item_card_number = (TextView) convertView.findViewById(R.id.item_card_number);
		holder.item_card_status = (TextView) convertView.findViewById(R.id.item_card_status);
		holder.item_card_balance = (TextView) convertView.findViewById(R.id.item_card_balance);

		convertView.setTag(holder);
	}

	/**
	 * A null balance is shown as 0, giving 余额：0元, and "25.5" gives 余额：25.5元; the text is shown as
	 * received, not reformatted.
	 */
	private void initData(ViewHolder holder, int position) {
		CardInfo info = list.get(position);

		//卡号
		holder.item_card_number.setText(info.getOutCode());

		// Status "1" (in use) is the only one that opens the recharge screen, so it is drawn in
		// main_color. A code missing from cardStatusMap shows empty text.
		holder.item_card_status.setText(MyStaticData.cardStatusMap.get(info.getStatus()));
		if("1".equals(info.getStatus())){
			holder.item_card_status.setTextColor(context.getResources().getColor(R.color.main_color));
		} else {
			// Both branches set a colour, because a recycled row would otherwise keep the previous
			// card's colour.
			holder.item_card_status.setTextColor(context.getResources().getColor(R.color.main_text9));
		}

		//余额
		holder.item_card_balance.setText("余额：" + (info.getBalance() == null ? "0" : info.getBalance()) + "元");
	}
}
