/*
 * Opens the app's single SQLite database "sk.db"; its schema version is read from the db_version
 * integer resource. onCreate creates seven tables, each guarded by IF NOT EXISTS. onUpgrade
 * applies step migrations chosen by the old version, and when coming from below 3 it reruns
 * onCreate so that every table exists afterwards. Every statement goes through exec, which prints
 * and swallows any exception, so one failing statement does not stop the ones after it.
 */
package tech.belrovik.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tech.belrovik.shuangkuai.R;

public class DBUtil extends SQLiteOpenHelper
{
    /**
     * Lazily created shared instance, reused for the whole process.
     */
    private static DBUtil db;

    /**
     * 获取数据库
     */
    public static synchronized DBUtil getInstance(Context context)
    {
        // Because the method is synchronized, two threads calling at the same moment still create
        // just one helper. Only the context from the first call is used; contexts passed later are
        // ignored.
        if (null == db)
            db = new DBUtil(context);
        return db;
    }

    private DBUtil(Context context)
    {
        // The version comes from SKApplication.getUseableActivity()'s resources, not from the
        // context passed in. So an activity must be available from that call when the helper is
        // first built.
        super(context, "sk.db", null, SKApplication.getUseableActivity().getResources().getInteger(R.integer.db_version));
    }


    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // work_log has no primary key; ID is only NOT NULL, so duplicate IDs are accepted.
        exec(db, "create table IF NOT EXISTS work_log(ID varchar(36) NOT NULL," +
                "title varchar(36) DEFAULT NULL," +
                "content text," +
                "user_id varchar(36) DEFAULT NULL," +
                "create_at int(10) DEFAULT NULL," +
                "last_update int(10) DEFAULT NULL," +
                "address varchar(255) DEFAULT NULL," +
                "type int(4) DEFAULT NULL," +
                "object_id varchar(36) default null" +
                ");"
        );
        exec(db, "create table IF NOT EXISTS schedule(ID varchar(36) not null," +
                "title varchar(50)," +
                "user_id varchar(36) not null," +
                "remark text," +
                "sch_time int(10)," +
                "remind_time int(10)," +
                "create_at int(10)," +
                "last_update int(10)," +
                "status tinyint(4) default 0," +
                "remind_type tinyint(4) default 0);");
        exec(
                db, "create table IF NOT EXISTS Customer(ID varchar(36) not null," +
                "name varchar(16)," +
                "fullname varchar(20)," +
                "cno varchar(10)," +
                "gender tinyint(4)," +
                "level tinyint(4)," +
                "status tinyint(4)," +
                "address varchar(255)," +
                "phone varchar(18)," +
                "telephone varchar(18)," +
                "intro varchar(255)," +
                "website varchar(255)," +
                "user_id varchar(36)," +
                "create_at int(10)," +
                "last_update int(10));"
        );
        // In SQLite an INTEGER PRIMARY KEY column is the rowid, so ID is assigned automatically
        // when an insert omits it.
        exec(db, "create table IF NOT EXISTS Search(" +
                "ID INTEGER PRIMARY KEY," +
                "key varchar(20) not null," +
                "type int(4) default 0);"
        );

        // Keyed on user_id, so inserting a second row with the same user_id fails unless the
        // insert uses a conflict clause.
        exec(db, "create table IF NOT EXISTS Chat_User(" +
                "user_id varchar(36) NOT NULL," +
                "name varchar(20) DEFAULT NULL," +
                "portrait varchar(100) DEFAULT NULL," +
                "rtc_key varchar(50) DEFAULT NULL," +
                "phone varchar(20) DEFAULT NULL," +
                "PRIMARY KEY (`user_id`));"
        );
        // Same definition as in toVer2 and toVer3, so fresh installs and upgraded databases end
        // with the same Chat table.
        exec(db, "create table IF NOT EXISTS Chat(" +
                "id integer PRIMARY KEY autoincrement," +
                "message_Id varchar(30) NOT NULL," +
                "sent_Id varchar(30) NOT NULL," +
                "receiver_Id varchar(30) NOT NULL," +
                "content text DEFAULT NULL," +
                "conversation_Id varchar(50) not null," +
                "type tinyint(4) NOT NULL," +
                "create_at int(13) NOT NULL" +
                ");"
        );
        exec(db, "create table IF NOT EXISTS Chat_Last_Message(" +
                "id integer PRIMARY KEY autoincrement," +
                "conversation_id varchar(50) not null," +
                "message_id varchar(36) NOT NULL," +
                "name varchar(20) DEFAULT NULL," +
                "members varchar(100) not null," +
                "date int(13) not null" +
                ");"
        );
    }

    /**
     * Example: from version 1, toVer2 runs, then toVer3, then onCreate. From version 2, only
     * toVer3 and onCreate run. From version 3 or higher, nothing runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (oldVersion < 2)
        {
            try
            {
                toVer2(db);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (oldVersion < 3)
        {
            try
            {
                toVer3(db);
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                // finally makes onCreate run even if toVer3 throws. Every CREATE uses IF NOT
                // EXISTS, so tables that already exist are left as they are and any missing ones,
                // such as Search or Customer, are created.
                onCreate(db);
            }
        }
    }

    private void toVer3(SQLiteDatabase db)
    {
        // Dropping Chat removes all chat rows stored so far before the table is recreated.
        exec(db, "drop table if exists Chat");
        exec(db, "create table IF NOT EXISTS Chat(" +
                "id integer PRIMARY KEY autoincrement," +
                "message_Id varchar(30) NOT NULL," +
                "sent_Id varchar(30) NOT NULL," +
                "receiver_Id varchar(30) NOT NULL," +
                "content text DEFAULT NULL," +
                "conversation_Id varchar(50) not null," +
                "type tinyint(4) NOT NULL," +
                "create_at int(13) NOT NULL" +
                ");"
        );
        // Chat_Last_Message first appears at this step, with the same definition as in onCreate.
        exec(db, "create table IF NOT EXISTS Chat_Last_Message(" +
                "id integer PRIMARY KEY autoincrement," +
                "conversation_id varchar(50) not null," +
                "message_id varchar(36) NOT NULL," +
                "name varchar(20) DEFAULT NULL," +
                "members varchar(100) not null," +
                "date int(13) not null" +
                ");"
        );
        System.out.println("toVer3");
    }

    /**
     * Step from version 1: adds Chat_User and Chat. It drops nothing, so existing rows are kept.
     */
    private void toVer2(SQLiteDatabase db)
    {
        exec(db, "create table IF NOT EXISTS Chat_User(" +
                "user_id varchar(36) NOT NULL," +
                "name varchar(20) DEFAULT NULL," +
                "portrait varchar(100) DEFAULT NULL," +
                "rtc_key varchar(50) DEFAULT NULL," +
                "phone varchar(20) DEFAULT NULL," +
                "PRIMARY KEY (`user_id`));"
        );
        exec(db, "create table IF NOT EXISTS Chat(" +
                "id integer PRIMARY KEY autoincrement," +
                "message_Id varchar(30) NOT NULL," +
                "sent_Id varchar(30) NOT NULL," +
                "receiver_Id varchar(30) NOT NULL," +
                "content text DEFAULT NULL," +
                "conversation_Id varchar(50) not null," +
                "type tinyint(4) NOT NULL," +
                "create_at int(13) NOT NULL" +
                ");"
        );
        System.out.println("toVer2");
    }

    /**
     * Runs one statement and only prints a failure. As a result, the try blocks in onUpgrade do
     * not see failures of individual statements.
     */
    private void exec(SQLiteDatabase db, String sql)
    {
        try
        {
            db.execSQL(sql);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
