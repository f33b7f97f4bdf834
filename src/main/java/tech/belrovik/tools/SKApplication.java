/*
 * Tracks open BaseActivity screens in one static list, in the order addActivity receives them, and
 * treats the last entry as the current screen. Lookups read the list: getUseableActivity scans
 * from the newest entry and prunes dead ones, while getHomeActivity scans from the oldest. The
 * finish, close, closeOther, exit and toLogin methods end activities and drop them from the list.
 * The list is shared by every caller, but only getInstance, close, closeOther and exit are
 * synchronized.
 */
package tech.belrovik.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tech.belrovik.shuangkuai.HomeActivity;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.login.LoginActivity;
import tech.belrovik.shuangkuai.service.LiveService;

/**
 * 全局过程控制类
 */
public class SKApplication extends Application {
	private static SKApplication instance;
	/**
	 * Index 0 is the oldest entry and size-1 the newest; entries may be null or already finishing
	 * until a lookup prunes them.
	 */
	private static List<BaseActivity> activitys = new ArrayList<BaseActivity>();

	private SKApplication() {
	}

	/**
	 * 单例模式获取实例
	 */
	public synchronized static final SKApplication getInstance() {
		if (instance == null) {
			instance = new SKApplication();
		}
		return instance;
	}

	/**
	 * 过程追加新的activity
	 * 
	 * @param activity
	 */
	@SuppressLint("UseSparseArrays")
	public final void addActivity(BaseActivity activity) {
		activitys.add(activity);
	}

	/**
	 * 获得activity
	 * 
	 * @return
	 */
	public static final List<BaseActivity> getActivitys() {
		return activitys;
	}

	/**
	 * 获得可用的activity
	 * 
	 * @return
	 */
	public static final BaseActivity getUseableActivity() {
		BaseActivity act = null;
		if (getActivitys() != null && getActivitys().size() >= 1) {
			// Works on a copy so that removing dead entries from the real list cannot shift the
			// indices being walked.
			List<BaseActivity> temp = new ArrayList<BaseActivity>(
					getActivitys());
			// Walks from the newest entry. For example, with [A, B] where B is finishing, B is
			// removed and A is returned; an empty list returns null.
			for (int i = temp.size() - 1; i >= 0; i--) {
				BaseActivity candidate = temp.get(i);
				if (candidate == null || candidate.isFinishing()) {
					getActivitys().remove(candidate);
				} else {
					act = candidate;
					break;
				}
			}
		}
		return act;
	}

	public static final BaseActivity getHomeActivity() {
		BaseActivity act = null;
		if (getActivitys() != null && getActivitys().size() >= 1) {
			// Returns the oldest live HomeActivity; finishing entries are skipped but stay in the
			// list.
			Iterator<BaseActivity> iterator = getActivitys().iterator();
			while (iterator.hasNext()) {
				BaseActivity candidate = iterator.next();
				if (candidate != null && candidate instanceof HomeActivity
						&& !candidate.isFinishing()) {
					act = candidate;
					break;
				}
			}
		}
		return act;
	}

	/**
	 * 结束指定activity
	 * 
	 * @param act
	 *            要结束的activity
	 */
	public static final void finish(BaseActivity act) {
		try {
			// The entry is removed before finish is called; a null argument makes act.finish()
			// throw, and the exception is only printed.
			activitys.remove(act);
			act.finish();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * 结束指定位置的activity <br>
	 * <b>位置</b>从0始,最后一个activity即为末位
	 * 
	 * @param i
	 *            位置
	 */
	public static final void finish(int i) {
		try {
			// An index out of range throws before anything changes, and the exception is only
			// printed.
			activitys.get(i).finish();
			activitys.remove(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 结束当前activity
	 */
	public static final void finish() {
		try {
			// On an empty list get(-1) throws and is caught, so nothing happens.
			activitys.get(activitys.size() - 1).finish();
			activitys.remove(activitys.size() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 结束指定类名的activity
	 * 
	 * @param c
	 *            activity对应的类
	 */
	public synchronized static final void close(Class c) {
		if (activitys != null && activitys.size() > 0) {
			// 从末位向前遍历，移除元素后不会跳过下一个
			for (int i = activitys.size() - 1; i >= 0; i--) {
				try {
					// Matches the exact class only, so subclasses of c are kept; a null entry
					// throws, is caught, and the loop moves on.
					if (activitys.get(i).getClass().equals(c)) {
						System.out.println("Activity:::" + c.getName());
						finish(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 结束除指定类名外的所有activity
	 * 
	 * @param c
	 *            activity对应的类
	 */
	public synchronized static final void closeOther(Class c) {
		if (activitys != null) {
			for (int i = activitys.size() - 1; i >= 0; i--) {
				try {
					if (!activitys.get(i).getClass().equals(c)) {
						System.out.println("Activity:::" + c.getName());
						finish(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 结束所有activity，并退出程序。 无论有没有activity，进程都会结束。
	 */
	public synchronized static final void exit() {
		if (activitys != null && activitys.size() > 0) {
			for (Activity Activity : activitys) {
				try {
					Activity.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		// Runs even when the list is empty or a finish call threw.
		System.exit(0);
	}

	/**
	 * 清栈至登录页
	 * 
	 * @param context
	 */
	public static final void toLogin(Context context) {
		if (context == null) {
			// Falls back to the newest live tracked activity; if none exists, context stays null
			// and startActivity throws.
			context = getUseableActivity();
		}
		Intent i = new Intent(context, LoginActivity.class);
		// The login screen is started first, and only then are all tracked activities finished,
		// newest first; LiveService is stopped only when the list is not empty.
		context.startActivity(i);
		if (activitys != null && activitys.size() > 0) {
			context.stopService(new Intent(context, LiveService.class));
			for (int j = activitys.size() - 1; j > -1; j--) {
				try {
					finish(j);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
