/*
 * Base fragment that runs lazyLoad whenever the user-visible hint turns on, and gives subclasses
 * helpers for toasts, one reusable alert dialog and fade-animated activity starts through the
 * activity held in act. The handler h is bound to the looper of the thread that constructs the
 * fragment. showToastOnMain and showAlertDialogOnMain can be called from any thread: they queue
 * codes -4 and -5 on h, and its callback then runs show or showAlertDialog on that thread.
 */
package tech.belrovik.shuangkuai.baseclass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.tools.AlertDialog;

public abstract class BaseFragment2 extends Fragment implements View.OnClickListener {
    protected View mainView;
    protected Activity act;
    protected LinearLayout.LayoutParams llp;
    protected RelativeLayout.LayoutParams rlp;
    protected float scale;
    protected boolean isPrepared;
    protected boolean isVisible;
    private AlertDialog alertDialog;

    @SuppressLint("NewApi")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Calling super first makes getUserVisibleHint return the new value, so the branch below
        // follows isVisibleToUser.
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * This runs on every switch to visible, not just the first, so lazyLoad must tolerate repeated
     * calls.
     */
    protected void onVisible() {
        lazyLoad();
    }

    protected abstract void lazyLoad();

    protected void onInvisible() {
    }

    protected final void show(String text) {
        try {
            // Once the fragment is detached, getActivity gives no context; the resulting exception
            // is printed and swallowed rather than crashing.
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void sA(Intent intent) {
        // act must be assigned before this is called; the transition call follows the start
        // directly so the fade applies to this launch.
        act.startActivity(intent);
        act.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    protected final void sAR(Intent intent, Integer requestCode) {
        act.startActivityForResult(intent, requestCode);
        act.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    protected Handler h = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // These codes match the ones queued by the OnMain helpers below; any other code is
                // returned as unhandled.
                case -4:
                    show((String) msg.obj);
                    break;
                case -5:
                    showAlertDialog((String) msg.obj);
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    protected void showAlertDialog(String hint) {
        try {
            // A single dialog is created lazily and reused, so its constructor text matters only
            // once; each later hint reaches it through setHint.
            if (alertDialog == null) {
                alertDialog = new AlertDialog(act, "提醒", hint, "知道了");
            }
            alertDialog.show();
            alertDialog.setHint(hint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showAlertDialogOnMain(String hint) {
        // obtainMessage takes a pooled Message already targeted at h, so sendMessage delivers it
        // to the callback above.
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
    public abstract void onClick(View view);
}
