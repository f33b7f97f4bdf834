/*
 * A centred, wrap-content loading dialog using the dialog_loading layout that is not cancelable.
 * The back key goes to an optional UndoListener; with no listener set, back dismisses the dialog
 * directly.
 */
package tech.belrovik.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import tech.belrovik.shuangkuai.R;

/**
 * Loading对话框
 */
public class LoadingDialog extends Dialog {
    private Window window;
    private Context context;
    private UndoListener undoListener;


    public LoadingDialog(Context context) {
        super(context, R.style.dialog_style);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_loading);
        window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // Blocks the built-in back cancel and outside taps; onKeyDown handles back itself.
        setCancelable(false);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (undoListener == null) {
            this.dismiss();
        } else {
            // The listener receives the dialog and decides whether it closes; nothing dismisses it
            // here.
            undoListener.undo(this);
        }
        // Consuming back stops the default handling from running as well.
        return true;

    }

    public UndoListener getUndoListener() {
        return undoListener;
    }

    public void setUndoListener(UndoListener undoListener) {
        this.undoListener = undoListener;
    }

    /**
     * Called on back in place of dismissal while the loading dialog is shown.
     */
    public interface UndoListener {
        public void undo(LoadingDialog dialog);
    }
}
