/*
 * Binds a list of bank accounts to rows that show a chosen or unchosen icon and either the account
 * details with a delete button or an "other account" row. The delete button posts the account id
 * to the server. On success it removes the entry from the shared list and keeps BankActivity's
 * selected index in step. The context passed in must be a BankActivity, because the delete
 * callback casts to it.
 */
package cn.mivorio.house.user.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.BankActivity;
import cn.mivorio.house.user.R;
import cn.mivorio.house.user.bean.BankInfo;
import cn.mivorio.house.user.utils.MyHttpConn;
import cn.mivorio.house.user.utils.MyUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @function银行卡列表
 * 
 */
public class BankAdapter extends BaseAdapter{

	private Activity context;
	private List<BankInfo> list;
	private LayoutInflater inflater;
	
	public BankAdapter(Activity context, List<BankInfo> list){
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
		
		// A new row is inflated only when there is no recycled view; its holder is kept as the
		// view tag and read back for reused rows.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_bank, null);
			initHolder(holder, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		initData(holder, position);
		
		return convertView;
	}

	private class ViewHolder{
		TextView item_bank_name;
		ImageView item_bank_choice, item_bank_delete;
	}
	
	private void initHolder(ViewHolder holder, View convertView){
		holder.item_bank_name = (TextView) convertView.findViewById(R.id.item_bank_name);
		holder.item_bank_choice = (ImageView) convertView.findViewById(R.id.item_bank_choice);
		holder.item_bank_delete = (ImageView) convertView.findViewById(R.id.item_bank_delete);
		
		convertView.setTag(holder);
	}
	
	private void initData(ViewHolder holder, final int position){
		final BankInfo info = list.get(position);
		
		//选择按钮
		if(info.isChoice){
			holder.item_bank_choice.setImageResource(R.mipmap.selected);
		} else {
			holder.item_bank_choice.setImageResource(R.mipmap.selectno);
		}
		
		//显示银行卡以及删除按钮
		if(info.isHaving){
			// Text is the card number, a line break, then the account name and id number separated
			// by two spaces.
			holder.item_bank_name.setText(info.getBankNo() +"\n"+info.getAcctName()+"  "+info.getIdNumber());
			holder.item_bank_delete.setVisibility(View.VISIBLE);
		} else {
			holder.item_bank_name.setText("指定其他账户");
			holder.item_bank_delete.setVisibility(View.GONE);
		}
		
		// The listener is set again on every bind so it captures this row's current info and
		// position.
		holder.item_bank_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String url = MyUrl.bank_delete_url;
				Map<String, String> map = new HashMap<>();
				map.put("id", info.getId());
				
				new MyHttpConn(context).postData(url, map, new MyHttpConn.OnResponseListener() {
					
					@Override
					public void success(JSONObject json) {
						
						// Removal uses the position captured at bind time. If the removed entry
						// was chosen, entry 0 becomes chosen and the activity index resets to 0.
						// If it lay before the chosen entry the index moves down by one, for
						// example chosen 3 and removed 1 gives 2. At least one entry must remain.
						list.remove(position);
						if(info.isChoice){
							list.get(0).isChoice = true;
							((BankActivity)context).position = 0;
						} else if(position < ((BankActivity)context).position){
							((BankActivity)context).position = ((BankActivity)context).position - 1;
						}
						// When the first remaining entry holds no account, the activity is told to
						// show its layout for that case.
						if(!list.get(0).isHaving){
							((BankActivity)context).showLL();
						}
						
						notifyDataSetChanged();
						
					}
					
					@Override
					public void error(String desc, int code) {
						
					}
				});
				
			}
		});
	}
}
