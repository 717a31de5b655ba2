/*
 * Creates and opens the SQLite file yugong_userdata.db, whose news_task table pairs a task_id with
 * an owner_id under an auto-increment key.
 */
package cn.mivorio.house.user.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME="yugong_userdata.db";
    private static final int DATABASE_VERSION=1;

    public DBHelper(Context context){
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREAT_TABLE="CREATE TABLE IF NOT EXISTS news_task(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "task_id VARCHAR," +
                "owner_id VARCHAR)";
        db.execSQL(CREAT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls this only when DATABASE_VERSION exceeds the stored version, so at
        // version 1 it does not run; when it does, it adds the orther column.
        String UPDATE_TABLE = "ALTER TABLE news_task ADD COLUMN orther STRING";
        db.execSQL(UPDATE_TABLE);
    }
}
