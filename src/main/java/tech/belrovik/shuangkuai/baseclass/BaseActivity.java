/*
 * Abstract base for the app's activities. onCreate registers the activity with SKApplication,
 * computes a shared scale once and locks portrait orientation, and setContentView also runs
 * ButterKnife binding. A handler, bound to the looper of the thread that constructs the activity,
 * handles toasts, the alert dialog, returning a result and exiting, and marking or unmarking
 * positions in BindViewMap. The *OnMain, exitForResult and bind/unbind methods only post messages,
 * so worker threads can request UI work. Helpers cover toasts, fade-animated activity starts and
 * finishes, keyboard hiding and a two-tap exit.
 */
package tech.belrovik.shuangkuai.baseclass;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import java.util.Timer;
import java.util.TimerTask;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.tools.AlertDialog;
import tech.belrovik.tools.SKApplication;
import tech.belrovik.tools.WindowSizeUtil;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, BindView {
	public static final int ADD_LAST = 0;
	public static final int ADD_FIRST = 1;
	/**
	 * Static, so the pending double-tap state is shared by every activity instance.
	 */
	private static Boolean isExit = false;

	public static final int REFRESH_LIST = -1;
	public static final int REFRESH_DATA = -2;
	public static final int REFRESH_COMMENT = -3;
	public static final int SHOW_TOAST = -4;
	public static final int SHOW_DIALOG = -5;
	public static final int COMPLETE = -6;
	public static final int EXIT_FOR_RESULT = -10;
	public static final int SHOW_PROGRESS = -11;
	public static final int DISMISS_PROGRESS = -12;
	public static final int CREATE = -13;
	public static final int MODIFY = -14;
	public static final int REFRESH = -15;
	public static final int CONNECT_LEANCLOUD = -16;
	public static final int VERSION_REFRESH = -17;
	public static final int GET_DATA = -18;

	public static final int START_ACTIVITY_FOR_RESULT = 0;
	/**
	 * Static and computed only while it is zero or less, so the first activity created sets it for
	 * all later ones.
	 */
	protected static float scale;

	protected Handler h = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			boolean isOK = true;
			switch (msg.what) {
			case SHOW_TOAST:
				show((String) msg.obj);
				break;
			case SHOW_DIALOG:
				showAlertDialog((String) msg.obj);
				break;
			case EXIT_FOR_RESULT:
				final Intent intent = getIntent();
				// The caller's onActivityResult can read "from" to learn which activity class
				// returned.
				intent.putExtra("from", getClassName());
				setResult(RESULT_OK, intent);
				exit();
				break;
			// -101 and -102 are the private codes sent by bindView and unbindView, so changes to
			// BindViewMap happen on the handler's thread, in posting order.
			case -101:
				BindViewMap.put(msg.arg1, null);
				break;
			case -102:
				BindViewMap.remove(msg.arg1);
				break;
			default:
				isOK = false;
				break;
			}
			return isOK;
		}
	});
	protected static LinearLayout.LayoutParams llp;
	protected static RelativeLayout.LayoutParams rlp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SKApplication.getInstance().addActivity(this);// 将该activity独享压入栈中
		if (scale <= 0) {
			scale = WindowSizeUtil.getWindowScale(this, 640);
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		ButterKnife.bind(this);
	}

	// 获取控件
	protected final View v(int id) {
		return findViewById(id);
	}

	protected final View V(int id) {
		return findViewById(id);
	}

	/** 点击控件响应事件 */
	public abstract void onClick(View v);

	/** 退出activity */
	public void exit() {
		SKApplication.finish();
		SKApplication.finish(this);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);// 淡入淡出
	}

	public void exit2() {
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);// 淡入淡出
	}

	/** 展示Toast */
	public final void show(String str) {
		try {
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 连续2次点击退出 */
	protected final void exitBy2Click() {
		// The first tap sets isExit and starts an 800 ms timer that clears it, and a second tap
		// inside that window reaches exit(). Taps at 0 ms and 500 ms exit; taps at 0 ms and 900 ms
		// just show the toast twice.
		if (!isExit) {
			isExit = true; // 准备退出
			show("双击退出爽快");
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 800); // 0.8秒内再次点击，则退出程序
		} else {
			exit();
		}
	}

	/** 隐藏键盘 */
	protected final void hideKeyboard() {
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) V(R.id.mainView).getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A view with id mainView must exist in the current layout; otherwise the lookup above
		// returns null and throws before this check.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(V(R.id.mainView).getApplicationWindowToken(), 0);
		}
	}

	public final void sA(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public final void sAR(Intent intent, Integer rCode) {
		startActivityForResult(intent, rCode);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private AlertDialog d;

	protected void showAlertDialog(String hint) {
		try {
			// One dialog is created lazily and then reused, and later calls only replace its hint.
			if (d == null) {
				d = new AlertDialog(BaseActivity.this, "提醒", hint, "知道了");
			}
			// show() runs before setHint, so the new text is applied to the dialog already on
			// screen.
			d.show();
			d.setHint(hint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void showAlertDialogOnMain(String hint) {
		// Posting instead of calling showAlertDialog directly lets any thread request the dialog,
		// and obtainMessage takes a pooled Message.
		Message msg = h.obtainMessage();
		msg.what = SHOW_DIALOG;
		msg.obj = hint;
		h.sendMessage(msg);
	}

	public final void showToastOnMain(String hint) {
		Message msg = h.obtainMessage();
		msg.what = SHOW_TOAST;
		msg.obj = hint;
		h.sendMessage(msg);
	}

	public final void exitForResult() {
		h.sendEmptyMessage(EXIT_FOR_RESULT);
	}

	protected final String getClassName() {
		return getClass().getName();
	}

	// 在主线程中标记或取消标记某个位置
	@Override
	public boolean isBind(int location) {
		// This reads BindViewMap directly, so a bindView that was just posted is not visible here
		// until its message has been handled.
		return BindViewMap.containsKey(location);
	}

	@Override
	public void bindView(int location) {
		Message m = h.obtainMessage();
		m.what = -101;
		m.arg1 = location;
		h.sendMessage(m);
	}

	@Override
	public void unbindView(int location) {
		Message m = h.obtainMessage();
		m.what = -102;
		m.arg1 = location;
		h.sendMessage(m);
	}

	// 通知主线程显示或隐藏进度
	public void showProgressInMainThread(String hint) {
		Message m = h.obtainMessage();
		m.what = SHOW_PROGRESS;
		m.obj = hint;
		h.sendMessage(m);
	}

	public void dismissProgressInMainThread() {
		h.sendEmptyMessage(DISMISS_PROGRESS);
	}
}
