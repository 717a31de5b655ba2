/*
 * Handles callbacks from the Alibaba push SDK. Call and message callbacks only defer to the base
 * class. For each notification, the task id from its extras is kept in MyStaticData.push_task_id
 * and stored with the owner id as a row through TaskDBManager.
 */
package cn.mivorio.house.user.receiver;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import cn.mivorio.house.user.sqlite.TaskDBManager;
import cn.mivorio.house.user.utils.MyPublic;
import cn.mivorio.house.user.utils.MyStaticData;

import java.util.Map;

public class MyMessageReceiver extends MessageReceiver {

    @Override
    public void onHandleCall(Context context, Intent intent) {
        super.onHandleCall(context, intent);
    }

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        super.onMessage(context, cPushMessage);
    }

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        super.onNotification(context, title, summary, extraMap);
        String owner_id;
        MyPublic.log(extraMap.get("id"));
        // Every notification overwrites this static field, and it becomes null when the extras
        // carry no "id".
        MyStaticData.push_task_id=extraMap.get("id");
        owner_id=extraMap.get("ownerId");
        // A missing or empty ownerId is stored as "0".
        if(owner_id==null||"".equals(owner_id)){
            owner_id="0";
        }
        if(MyStaticData.push_task_id!=null){
            //保存推送的任务
            addNewsTask(context,MyStaticData.push_task_id,owner_id);
        }

    }


    private void addNewsTask(Context context,String task_id,String owner_id){

        TaskDBManager mManager=new TaskDBManager(context);
            mManager.addTask(task_id,owner_id);
        mManager.closeDB();
    }
}
