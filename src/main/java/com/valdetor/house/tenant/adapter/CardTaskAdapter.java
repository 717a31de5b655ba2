/*
 * Shows card tasks as rows with the card number, an amount line, a status label, the add time and
 * a dot. getView reuses rows through a ViewHolder kept in the view's tag. initHolder runs once for
 * each inflated row, and initData runs on every bind, reading that row's CardTaskInfo, the fixed
 * status_temp and the static TaskDBManager.taskList.
 */
package com.valdetor.house.tenant.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mivorio.house.user.R;

import com.lipo.utils.Arith;
import cn.mivorio.house.user.bean.CardTaskInfo;
import cn.mivorio.house.user.sqlite.TaskDBManager;
import cn.mivorio.house.user.utils.MyPublic;

import java.util.List;

/**
 * Lists card tasks. status_temp picks the status labels: 0, 1 and 2 set a fixed label when a row view is
 * created, and 3 and 1 then refine it per item from the task status.
 */
public class CardTaskAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Activity context;
	/**
	 * Set once in the constructor. Both initHolder and initData branch on it, so one adapter
	 * instance serves one status group.
	 */
	private int status_temp;
	private List<CardTaskInfo> list;
	
	public CardTaskAdapter(Activity context,List<CardTaskInfo> list,int status_temp){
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
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_card_task, null);
			initHolder(holder,convertView);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		initData(holder,position);
		
		return convertView;
	}

	private void initHolder(ViewHolder holder,View convertView){
		holder.item_card_task_card_number = (TextView)convertView.findViewById(R.id.item_card_task_card_number);
		holder.item_card_task_money = (TextView)convertView.findViewById(R.id.item_card_task_money);
		holder.item_card_task_state = (TextView)convertView.findViewById(R.id.item_card_task_state);
		holder.item_card_task_time = (TextView)convertView.findViewById(R.id.item_card_task_time);		
		holder.item_card_task_dot = convertView.findViewById(R.id.item_card_task_dot);
		convertView.setTag(holder);
		
		// This runs once per inflated view, so anything set here stays on recycled rows. For status_temp
		// 0 and 2, initData never changes the label.
		if(status_temp==3){
			// For group 3, this only sets the default label colour; initData sets the text and may
			// change the colour per task.
			holder.item_card_task_state.setTextColor(context.getResources().getColor(R.color.main_text6));
		}else if(status_temp==0){
			holder.item_card_task_state.setText("等待审核");
		}else if(status_temp==1){
			holder.item_card_task_state.setText("等待写卡");
		}else if(status_temp==2){
			holder.item_card_task_state.setText("已完成写卡");
		}
	}
	
	private void initData(ViewHolder holder,int position){
		final CardTaskInfo info = list.get(position);
		holder.item_card_task_card_number.setText(info.getCardOutNo());
		
		// The amount is the private and public amounts, each converted by MyPublic.stringToDouble
		// and summed with Arith.add. It is used only by the type branch below.
		double amount = Arith.add(MyPublic.stringToDouble(info.getPrivateAmount()), MyPublic.stringToDouble(info.getPublicAmount()));
		if(status_temp==3){
			// Status "4" is shown as cancelled in main_text6 and status "5" as a terminal error in
			// main_color. Other statuses set nothing in this branch.
			if("4".equals(info.getStatus())){
				holder.item_card_task_state.setTextColor(context.getResources().getColor(R.color.main_text6));
				holder.item_card_task_state.setText("任务已被取消");
			}else if("5".equals(info.getStatus())){
				holder.item_card_task_state.setTextColor(context.getResources().getColor(R.color.main_color));
				holder.item_card_task_state.setText("充值终端设备异常，无法充值");
			}
		}else if(status_temp==1){
			// In group 1, status "1" shows waiting to write and status "2" shows writing in
			// progress.
			if("1".equals(info.getStatus())){
				holder.item_card_task_state.setText("等待写卡");
			}else if("2".equals(info.getStatus())){
				holder.item_card_task_state.setText("写卡中");
			}
		}
		
		holder.item_card_task_time.setText(info.getAddtime());
		
		// Both branches are needed because a recycled row keeps the dot visibility from the item
		// it showed before.
		if(isHasTaskUnread(info.getId())){
			holder.item_card_task_dot.setVisibility(View.VISIBLE);
		}else{
			holder.item_card_task_dot.setVisibility(View.GONE);
		}
		
		// For example, an amount of 30 gives "开卡 充值 30.0" for type "0", "充值 30.0" for "1" and "退卡
		// 30.0" for "2". Type "0" with an amount of exactly 0 shows "开卡" alone.
		if("0".equals(info.getType())){
			if(amount==0){
				holder.item_card_task_money.setText("开卡");
			}else{
				holder.item_card_task_money.setText("开卡 充值 "+amount);
			}
		}else if("1".equals(info.getType())){
			holder.item_card_task_money.setText("充值 "+amount);
		}else if("2".equals(info.getType())){
			holder.item_card_task_money.setText("退卡 "+amount);
		}
		
	}
	
	/**
	 * Linear scan of the static TaskDBManager.taskList using equals on task_id. It returns true at
	 * the first match, and a null task_id throws NullPointerException when the list is not empty.
	 */
	private boolean isHasTaskUnread(String task_id){
		int lent = TaskDBManager.taskList.size();
		for(int i=0;i<lent;i++){
			if(task_id.equals(TaskDBManager.taskList.get(i))){
				return true;
			}
		}
		return false;
	}
	
	
	private class ViewHolder{
		
		private TextView item_card_task_card_number;//卡出厂编号
		private TextView item_card_task_money;//充值或退卡金额
		private TextView item_card_task_state;//任务状态
		private TextView item_card_task_time;//添加时间
		/**
		 * Held as a plain View because only its visibility is changed.
		 */
		private View item_card_task_dot;
	}
}
