/*
 * Gathers the app-wide constants in one place. These are preference keys for launch, first-visit
 * hints, login and push state, and file paths under the external storage root. There are also SQL
 * strings for the local tables, each a create statement, a drop statement and a table name, plus
 * generic create, drop and alter prefixes. Further constants hold web page prefixes, QR code
 * matchers and prefixes, and socket connection key prefixes. The path fields are built once,
 * during class initialization, by calling getSDPath, so they reflect the storage root at the
 * moment the class is first used. The three image paths are not final and may be reassigned at
 * runtime.
 */
package tech.belrovik.tools;

import java.io.File;

import android.os.Environment;

/**
 * App中有用到的静态参数
 * 
 */
public class StaticInformation {
	/** 启动延迟 */
	public static final int Launch_Delay = 500;
	/** 启动延迟，出现异常 */
	public static final int Launch_Delay_On_Error = 1;
	/** 当前启动版本 */
	public static final String First_Launch_Version = "Launch_Version";
	/** 是否第一次启动 */
	public static final String First_Launch = "IsFirst";
	/** 签到日期 */
	public static final String Sign_In_Date = "SignInDate";
	/** 文件储存路径 */
	public static final String APK_PATH = getSDPath() + "/ShuangKuai.apk";
	/** APK名 */
	public static final String APK_NAME = "ShuangKuai.apk";
	/** 文件存储 */
	public static String image_absPath = getSDPath() + "/belrovik/photo/";
	/** 用户头像文件存储 */
	public static String user_absPath = getSDPath() + "/belrovik/user/";
	/** 文件存储 */
	public static String image_temp_absPath = getSDPath()
			+ "/belrovik/temp/photo/";
	/** 首次进入历史记录 */
	public static final String First_To_Storage = "First_To_Storage";
	/** 首次进入公司主页 */
	public static final String First_To_Product_Public = "First_To_Product_Public";
	/** 首次进入私人库 */
	public static final String First_To_Product_Private = "First_To_Product_Private";
	/** 首次产生点赞行为 */
	public static final String First_To_Like = "First_To_Like";
	/** 首次产生动态行为 */
	public static final String First_To_Tweet = "First_To_Tweet";
	/** 首次进入模板页 */
	public static final String First_To_Template = "First_To_Template";
	/** 首次修改模板 */
	public static final String First_To_Template_Modify = "First_To_Template_Modify";
	/** 是否已开启推送 */
	public static final String Push_Opened = "IsPush";
	/** 手机号 */
	public static final String Login_Phone = "phone";
	/** 密码 */
	public static final String Login_Password = "password";
	/** 上次登陆手机号 */
	public static final String Last_Login_Phone = "last_phone";
	/** 是否通过推送与服务器建立连接 */
	public static final String Has_Connect_Push = "HCP";
	/** 服务器意外重启 */
	public static final String SERVER_RESTART = "WR";

	/**
	 * Called from the static field initializers above, so it runs when the class loads; it reads
	 * no fields of this class, so the textual order of initialization does not matter. For
	 * example, a root of "/mnt/sdcard" makes APK_PATH "/mnt/sdcard/ShuangKuai.apk" and
	 * image_absPath "/mnt/sdcard/belrovik/photo/".
	 */
	public static final String getSDPath() {
		// The null initial value is overwritten on the next line.
		File sdDir = null;
		// Uses the platform call for the primary external storage directory.
		sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		// The result is not checked for null before getPath, and the returned string has no
		// trailing slash, which is why each path constant starts with "/".
		return sdDir.getPath();
	}

	/** 数据库信息 */
	/** 数据库名称 */
	public static final String DB_Name = "sk.db";
	/** 创建聊天表语句 */
	public static final String DB_Chat_SQL = "create table IF NOT EXISTS Chat("
			+ "id integer PRIMARY KEY autoincrement,message_Id varchar(30) NOT NULL,"
			+ "sent_Id varchar(30) NOT NULL,receiver_Id varchar(30) NOT NULL,"
			+ "content text DEFAULT NULL,conversation_Id varchar(50) not null,"
			+ "type tinyint(4) NOT NULL,create_at int(13) NOT NULL);";
	/** 删除聊天表语句 */
	public static final String DB_Drop_Chat = "drop table if exists Chat";
	/** 聊天表名 */
	public static final String DB_Chat = "Chat";

	/** 创建聊天用户存储表语句 */
	public static final String DB_Chat_User_SQL = "create table IF NOT EXISTS Chat_User("
			+ "user_id varchar(36) NOT NULL,name varchar(20) DEFAULT NULL,"
			+ "portrait varchar(100) DEFAULT NULL,rtc_key varchar(50) DEFAULT NULL,"
			+ "phone varchar(20) DEFAULT NULL,PRIMARY KEY (`user_id`));";
	/** 删除聊天用户存储表语句 */
	public static final String DB_Drop_Chat_User = "drop table if exists Chat_User";
	/** 聊天用户存储表名 */
	public static final String DB_Chat_User = "Chat_User";

	/** 创建文本搜索表语句 */
	public static final String DB_Search_SQL = "create table IF NOT EXISTS Search("
			+ "ID INTEGER PRIMARY KEY,key varchar(20) not null,type int(4) default 0);";
	/** 删除文本搜索表语句 */
	public static final String DB_Drop_Search = "drop table if exists Search";
	/** 文本搜索表名 */
	public static final String DB_Search = "Search";

	/** 创建工作日志表语句 */
	public static final String DB_Work_Log_SQL = "create table IF NOT EXISTS work_log("
			+ "ID varchar(36) NOT NULL,title varchar(36) DEFAULT NULL,content text,"
			+ "user_id varchar(36) DEFAULT NULL,create_at int(10) DEFAULT NULL,"
			+ "last_update int(10) DEFAULT NULL,address varchar(255) DEFAULT NULL,"
			+ "type int(4) DEFAULT NULL,object_id varchar(36) default null);";
	/** 删除工作日志表语句 */
	public static final String DB_Drop_Work_Log = "drop table if exists work_log";
	/** 工作日志表名 */
	public static final String DB_Work_Log = "work_log";
	/** 创建操作语句 */
	public static final String DB_Create_Table = "create table IF NOT EXISTS ";
	/** 删除表操作语句 */
	public static final String DB_Drop_Table = "drop table if exists ";
	/** 表追加字段操作语句 */
	public static final String DB_Alter_Table = "ALTER TABLE ";

	/** 创建客户表语句 */
	public static final String DB_Customer_SQL = "create table IF NOT EXISTS Customer("
			+ "ID varchar(36) not null,name varchar(16),fullname varchar(20),cno varchar(10),"
			+ "gender tinyint(4),level tinyint(4),status tinyint(4),address varchar(255),"
			+ "phone varchar(18),telephone varchar(18),intro varchar(255),"
			+ "website varchar(255),user_id varchar(36),create_at int(10),last_update int(10));";
	/** 删除客户表语句 */
	public static final String DB_Drop_Customer = "drop table if exists Customer";
	/** 客户表名 */
	public static final String DB_Customer = "Customer";

	/** 创建日程表语句 */
	public static final String DB_Schedule_SQL = "create table IF NOT EXISTS schedule("
			+ "ID varchar(36) not null,title varchar(50),user_id varchar(36) not null,"
			+ "remark text,sch_time int(10),remind_time int(10),"
			+ "create_at int(10),last_update int(10),status tinyint(4) default 0,"
			+ "remind_type tinyint(4) default 0);";
	/** 删除日程表语句 */
	public static final String DB_Drop_Schedule = "drop table if exists schedule";
	/** 日程表名 */
	public static final String DB_Schedule = "schedule";

	/** 创建聊天最新消息语句 */
	public static final String DB_Chat_Last_Message_SQL = "create table IF NOT EXISTS Chat_Last_Message("
			+ "id integer PRIMARY KEY autoincrement,conversation_id varchar(50) not null,"
			+ "message_id varchar(36) NOT NULL,name varchar(20) DEFAULT NULL,"
			+ "members varchar(100) not null,date int(13) not null);";
	/** 删除聊天最新消息语句 */
	public static final String DB_Drop_Chat_Last_Message = "drop table if exists Chat_Last_Message";
	/** 聊天最新消息 */
	public static final String DB_Chat_Last_Message = "Chat_Last_Message";

	/** URL */
	/** 活动详情页 */
	public static final String URL_Activity = "http://www.app-site.example:1224/mobile_app/sk_act_detail.html?aid=";
	/**
	 * Ends with the query parameter name and an equals sign, so callers append the shared favorite
	 * id directly; it uses the same host and port as URL_Site.
	 */
	public static final String URL_Storage_Share = "http://www.app-site.example:1224/mobile_app/sk_sales.html?favId=";
	/**
	 * The caller appends a company id after "cid=".
	 */
	public static final String URL_Company = "http://www.app-site.example:1224/mobile_app/sk_company.html?cid=";
	/**
	 * Also ends in "cid=", the same parameter name as the company page, but the value appended
	 * here is a coupon id.
	 */
	public static final String URL_Coupon = "http://www.app-site.example:1224/mobile_app/sk_coupon_detail.html?cid=";
	/**
	 * The caller appends a product id after "pid=" to build the product detail page address.
	 */
	public static final String URL_Product = "http://www.app-site.example:1224/mobile_app/sk_product_detail.html?pid=";
	/** 购物车 */
	public static final String URL_Shopping_Cart = "http://www.app-site.example:1224/mobile_app/sk_cart.html?uid=";
	/** 订单详情 */
	public static final String URL_Order = "http://www.app-site.example:1224/mobile_app/orderDtl.html?oId=";
	/** 官网根地址 */
	public static final String URL_Site = "http://www.app-site.example:1224/mobile_app";

	/** http链接 */
	public static final String QR_KEY_HTTP = "((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
	/** 优惠券 */
	public static final String QR_KEY_COUPON = "SK-COUPON:";
	/** 用户头像二维码 */
	public static final String QR_KEY_PROFILE = "SK-PROFILE:";
	/** 网站 */
	public static final String QR_KEY_WWW = "WWW.";

	/** 需要重新登陆401错误码 */
	public static final String TO_LOGIN = "401";

	/** 登陆验证 */
	/** 验证方式 */
	public static final String Login_State_Key = "isLogin";
	/** 上次登陆用户ID */
	public static final String Last_Login_User = "Last_Login_User";

	/** Socket */
	/** 客户链接建立key */
	public static final String CUSTOMER_CONNECT_KEY = "shuangkuai-customer-";
	/** 销售链接建立key */
	public static final String SALES_CONNECT_KEY = "Sales-";
}
