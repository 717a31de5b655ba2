/*
 * Stores and reads task ids per owner in news_task and mirrors them in the static taskList. Each
 * instance opens a writable database in its constructor and holds it until closeDB. Callers close
 * it when done, as the push receiver does after one insert.
 */
package cn.mivorio.house.user.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TaskDBManager {
    /**
     * One static list is shared by all instances; addTask, delete and query all change it, and
     * query replaces its rows with the queried owner's.
     */
    public static List<String> taskList = new ArrayList<String>();
    private DBHelper helper;
    private SQLiteDatabase db;
    public final String TABLE_NAME="news_task";
    public TaskDBManager(Context context){
        helper=new DBHelper(context);
        db=helper.getWritableDatabase();
    }

    /**
     * 添加一条记录
     */
    public long addTask(String task_id,String owner_id){
        ContentValues cv=new ContentValues();
        cv.put("task_id",task_id);
        cv.put("owner_id",owner_id);
        // insert returns -1 on failure, but task_id is added to taskList either way.
        long rowId=db.insert(TABLE_NAME,null,cv);
        taskList.add(task_id);
        return rowId;
    }

    /**
     * 删除记录
     */
    public void delete(String task_id,String owner_id){
        db.delete(TABLE_NAME,"task_id=? and owner_id=?",new String[]{task_id,owner_id});
        // List.remove(Object) drops only the first matching entry, while the SQL delete removes
        // every matching row.
        taskList.remove(task_id);
    }

    /**根据owner_id查询任务**/
    public void query(String owner_id){
        // Clearing first means the list afterwards holds only this owner's ids, in cursor order.
        taskList.clear();
        Cursor cursor=db.rawQuery("select * from "+TABLE_NAME+" where owner_id=?",new String[]{owner_id});
        while(cursor.moveToNext()){
            String task_id=cursor.getString(cursor.getColumnIndex("task_id"));
            taskList.add(task_id);
        }
        cursor.close();
    }

    /**
     * 关闭数据库
     */
    public void closeDB(){
        db.close();
    }
}
