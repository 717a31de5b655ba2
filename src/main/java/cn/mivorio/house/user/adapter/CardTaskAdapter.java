/*
 * Binds card-writing tasks to rows showing the card number, the time, an amount label chosen by
 * task type and a status text and colour chosen by status code. A dot marks rows whose id appears
 * in the static TaskDBManager.taskList. That list is shared with the screens that run the task
 * query. Each bind sets every view again because rows are recycled.
 */
package cn.mivorio.house.user.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mivorio.house.user.R;
import cn.mivorio.house.user.bean.CardTaskInfo;
import cn.mivorio.house.user.sqlite.TaskDBManager;
import cn.mivorio.house.user.utils.MyPublic;

import com.lipo.utils.Arith;

import java.util.List;

/**
 * @function写卡任务列表
 *
 */
public class CardTaskAdapter extends BaseAdapter{

	private Activity context;
	private List<CardTaskInfo> list;
	private LayoutInflater inflater;
	private int status_temp;
	
	public CardTaskAdapter(Activity context, List<CardTaskInfo> list, int status_temp){
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.status_temp = status_temp;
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
		
		// A recycled row's holder comes from its tag; only new rows are inflated and wired up.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_card_task, null);
			initHolder(holder, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		initData(holder, position);
		
		return convertView;
	}

	private class ViewHolder{
		TextView item_card_task_card_number;
		TextView item_card_task_money;
		TextView item_card_task_state;
		TextView item_card_task_time;
		View item_card_task_dot;
	}
	
	private void initHolder(ViewHolder holder, View convertView){
		holder.item_card_task_card_number = (TextView) convertView.findViewById(R.id.item_card_task_card_number);
		holder.item_card_task_money = (TextView) convertView.findViewById(R.id.item_card_task_money);
		holder.item_card_task_state = (TextView) convertView.findViewById(R.id.item_card_task_state);
		holder.item_card_task_time = (TextView) convertView.findViewById(R.id.item_card_task_time);
		holder.item_card_task_dot = convertView.findViewById(R.id.item_card_task_dot);
		
		convertView.setTag(holder);
	}
	
	private void initData(ViewHolder holder, int position) {
		final CardTaskInfo info = list.get(position);
		
		//设置卡号
		holder.item_card_task_card_number.setText(info.getCardOutNo());
		
		//设置充值金额
		double amount = Arith.add(MyPublic.stringToDouble(info.getPrivateAmount()),MyPublic.stringToDouble(info.getPublicAmount()));
		
		// 写卡时间
		holder.item_card_task_time.setText(info.getAddtime());

		// The dot is set both ways because a recycled row may still show the previous task's
		// state.
		if(isHasTaskUnread(info.getId())){
			holder.item_card_task_dot.setVisibility(View.VISIBLE);
		} else {
			holder.item_card_task_dot.setVisibility(View.GONE);
		}
		
		// The amount is the private amount plus the public amount, each parsed from text and added
		// with Arith.add. Type "0" shows plain 开卡 when the sum is exactly 0 and otherwise appends
		// the formatted sum. Types "1" and "2" always append it. Any other type leaves the text
		// from the row's previous use.
		if("0".equals(info.getType())){
			// This is an exact double comparison, so only a sum of exactly zero drops the amount.
			if(amount == 0){
				holder.item_card_task_money.setText("开卡");
			} else {
				holder.item_card_task_money.setText("开卡 充值 " + com.lipo.utils.MyPublic.convertTwo(amount+""));
			}
		} else if("1".equals(info.getType())){
			holder.item_card_task_money.setText("充值 " + com.lipo.utils.MyPublic.convertTwo(amount+""));
		} else if("2".equals(info.getType())){
			holder.item_card_task_money.setText("退卡 " + com.lipo.utils.MyPublic.convertTwo(amount+""));
		}
		
		showStatus(info.getStatus(), holder.item_card_task_state);
	}
	
	/**判断任务是否未读**/
	private boolean isHasTaskUnread(String task_id){
		
		// The search is linear over the shared list for every row, and task_id must not be null
		// since equals is called on it.
		int lent = TaskDBManager.taskList.size();
		
		for(int i = 0; i < lent; i++){
			if(task_id.equals(TaskDBManager.taskList.get(i))){
				return true;
			}
		}
		
		return false;
	}
	
	/**写卡状态**/
	private void showStatus(String status, TextView text){
		// Status codes -1 to 5 map to fixed labels. Only 2 and 5 use main_color; the rest use
		// main_text6. An unknown code leaves the label and colour from the row's previous use.
		if("-1".equals(status)){
			text.setText("未完成支付");
			text.setTextColor(context.getResources().getColor(R.color.main_text6));
		} else if("0".equals(status)){
			text.setText("等待审核");
			text.setTextColor(context.getResources().getColor(R.color.main_text6));
		} else if("1".equals(status)){
			text.setText("等待写卡");
			text.setTextColor(context.getResources().getColor(R.color.main_text6));
		} else if("2".equals(status)){
			text.setText("写卡中");
			text.setTextColor(context.getResources().getColor(R.color.main_color));
		} else if("3".equals(status)){
			text.setText("已完成写卡");
			text.setTextColor(context.getResources().getColor(R.color.main_text6));
		} else if("4".equals(status)){
			text.setText("任务已被取消");
			text.setTextColor(context.getResources().getColor(R.color.main_text6));
		} else if("5".equals(status)){
			text.setText("写卡失败");
			text.setTextColor(context.getResources().getColor(R.color.main_color));
		}
	}
}
