/*
 * For the "LogInformationActivity" class extra, looks up the "id" extra in the schedule table. It
 * calls MessageHandler.sendNotification with the row's remark only while the row's status is zero
 * or below.
 */
package tech.belrovik.shuangkuai.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import tech.belrovik.shuangkuai.MessageHandler;
import tech.belrovik.tools.DBUtil;

public class NotificationReceiver extends BroadcastReceiver {
    private SQLiteDatabase db;
    @Override
    public void onReceive(Context context, Intent intent) {
        String id    = intent.getStringExtra("id");
        String catagory=intent.getStringExtra("class");
        if("LogInformationActivity".equals(catagory)){
            db=DBUtil.getInstance(context).getWritableDatabase();
            String sql="select * from schedule where ID=?";
            Cursor cursor=db.rawQuery(sql,new String[]{String.valueOf(id)});
            if(cursor.moveToFirst()) {
                // A status above zero suppresses the notification, and a missing row (moveToFirst
                // false) sends nothing either.
                if (cursor.getInt(cursor.getColumnIndex("status")) <= 0) {
                    MessageHandler.sendNotification(context, "LogInformationActivity", id, cursor.getString(cursor.getColumnIndex("remark")));
                }
            }
            cursor.close();
            db.close();
        }
    }
}
