/*
 * Abstract fragment base for lazily loaded pages. setUserVisibleHint records visibility in
 * isVisible and calls onVisible, which calls lazyLoad, or onInvisible, which does nothing by
 * default. The handler accepts codes -4 and -5, the same values BaseActivity names SHOW_TOAST and
 * SHOW_DIALOG, so showToastOnMain and showAlertDialogOnMain can be called from any thread. It also
 * offers fade-animated starts through act, a reused alert dialog and a spacialMode flag.
 */
package tech.belrovik.shuangkuai.baseclass;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.tools.AlertDialog;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	protected float scale;
	protected View mainView;
	// Fragment当前状态是否可见
	protected boolean isVisible;
	// 标志位，标志已经初始化完成
	protected boolean isPrepared;
	/**
	 * Not set here; sA, sAR and showAlertDialog rely on a subclass assigning it.
	 */
	protected BaseActivity act;
	protected boolean spacialMode;
	protected LinearLayout.LayoutParams llp;
	protected RelativeLayout.LayoutParams rlp;

	protected Handler h = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			boolean isOK = true;
			switch (msg.what) {
			case -4:
				show((String) msg.obj);
				break;
			case -5:
				showAlertDialog((String) msg.obj);
				break;
			default:
				isOK = false;
				break;
			}
			return isOK;
		}
	});

	/**
	 * 在这里实现Fragment数据的缓加载.
	 */
	@SuppressLint("NewApi")
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// lazyLoad can run every time the page becomes visible, possibly before the view exists,
		// so implementations should check isPrepared and isVisible themselves.
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	protected void onVisible() {
		lazyLoad();
	}

	protected void onInvisible() {
	}

	/**
	 * 要实现延迟加载Fragment内容,需要在 onCreateView isPrepared = true;
	 */
	protected abstract void lazyLoad();

	/** 展示Toast */
	protected final void show(String str) {
		try {
			// Uses getActivity() rather than act, so toasts work while the fragment is attached
			// even if act is unset; any failure is caught and printed.
			Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected final void sA(Intent intent) {
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	protected final void sAR(Intent intent, Integer rCode) {
		act.startActivityForResult(intent, rCode);
		act.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public boolean isSpacialMode() {
		return spacialMode;
	}

	public void setSpacialMode(boolean spacialMode) {
		this.spacialMode = spacialMode;
	}

	/** 展示弹窗 */

	private AlertDialog d;

	protected void showAlertDialog(String hint) {
		try {
			if (d == null) {
				// act is the dialog's context, so a null act makes construction fail, and the
				// catch below only prints it.
				d = new AlertDialog(act, "提醒", hint, "知道了");
			}
			d.show();
			d.setHint(hint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void showAlertDialogOnMain(String hint) {
		Message msg = h.obtainMessage();
		msg.what = -5;
		msg.obj = hint;
		h.sendMessage(msg);
	}

	public final void showToastOnMain(String hint) {
		Message msg = h.obtainMessage();
		msg.what = -4;
		msg.obj = hint;
		h.sendMessage(msg);
	}

	@Override
	public abstract void onClick(View v);
}
