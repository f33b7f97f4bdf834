/*
 * A centred dialog showing a title, a progress bar and a percentage text, with two buttons that
 * both dismiss it by default. setProgress stores the value and posts a message, and the handler
 * then updates the bar and text on the looper of the thread that built the dialog. The
 * constructor's title and progress are applied in onCreate. setMax, setListener and setButton use
 * views or the window fetched in onCreate, so they need the dialog created, for example shown,
 * first.
 */
package tech.belrovik.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

import tech.belrovik.shuangkuai.R;

public class ProgressDialog extends Dialog {
    private Window window;
    private Context context;
    /**
     * Last value given; the handler reads it when the message runs, so quick successive calls show
     * only the newest.
     */
    private int progress;
    private ProgressBar progressBar;
    private String title;
    private TextView progress_text;
    private int id;
    private Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public ProgressDialog(Context context) {
        super(context, R.style.dialog_style);
        this.context = context;
    }

    public ProgressDialog(Context context, String title, int progress) {
        this(context);
        this.progress = progress;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_down_progress);
        window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Width is the screen width less 100 times the density; for example, if getWidth gives
        // 1080 and getDensity gives 3, the width is 780.
        params.width = (int) (CommonUtils.getWidth(context) - 100
                * CommonUtils.getDensity(context));
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        TextView tv = (TextView) findViewById(R.id.confirm_title);
        tv.setText(title);
        progress_text = (TextView) findViewById(R.id.progress_text);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Shows the constructor's progress through the same handler path as later updates.
        setProgress(progress);
        setCancelable(false);
        // Both buttons only dismiss until setListener replaces their handlers.
        window.findViewById(R.id.confirm_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dismiss();
                    }
                });
        window.findViewById(R.id.confirm_ok).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dismiss();
                    }
                });
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Dropping a pending update keeps at most one in the queue; the field carries the latest
        // value.
        handler.removeMessages(-0xf);
        handler.sendEmptyMessage(-0xf);
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public void setListener(final View.OnClickListener yesListener,
                            final View.OnClickListener noListener) {
        if (yesListener != null) {
            window.findViewById(R.id.confirm_ok).setOnClickListener(yesListener);
        }
        if (noListener != null) {
            window.findViewById(R.id.confirm_cancel).setOnClickListener(noListener);
        }
    }

    public void setButton(final String yesText, final String noText) {
        if (yesText != null) {
            ((TextView) window.findViewById(R.id.confirm_ok)).setText(yesText);
        }
        if (noText != null) {
            ((TextView) window.findViewById(R.id.confirm_cancel))
                    .setText(noText);
        }
    }

    /**
     * Bound to the looper of the thread that creates the dialog, since the field initializer runs
     * during construction.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -0xf:
                    progressBar.setProgress(progress);
                    // Percent is progress divided by one hundredth of max. Example: progress 30
                    // with max 200 gives 30 / 2 = 15, shown as "15.00%". The bar clamps progress
                    // to max first.
                    float percent = progressBar.getProgress()
                            / (progressBar.getMax() / 100f);
                    progress_text.setText(new DecimalFormat("##0.00").format(percent)
                            + "%");
                    return true;
            }
            return false;
        }
    });
}
