/*
 * A dialog that cannot be cancelled, built from layout dialog_edit, with a title, a prompt line,
 * an EditText and OK and cancel buttons. The title and hint from the constructor are put into
 * their views in onCreate. Cancel always dismisses. OK hands the EditText to the registered
 * listener and leaves the dialog open, or dismisses it when no listener is set. tag and id are
 * stored only for the caller's use.
 */
package tech.belrovik.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import tech.belrovik.shuangkuai.R;

public class EditDialog extends Dialog
{
    private String title;
    private String hint;
    /**
     * A value held for the caller; it is not a view id and nothing in the dialog reads it.
     */
    private int id;
    private Context context;
    private Window window;
    private Object tag;

    public Object getTag()
    {
        return tag;
    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    /**
     * 设置点击确定后的监听器
     */
    public interface OnYesClickListener
    {
        /**
         * 接收输入框对象
         * @param edit 输入框对象
         */
        void onClick(EditText edit);
    }

    public EditDialog(Context context)
    {
        super(context, R.style.dialog_style);
        this.context = context;
    }

    /**
     * Both strings are only put into the views in onCreate, so they take effect when the dialog is
     * first shown.
     */
    public EditDialog(Context context, String title, String hint)
    {
        this(context);
        this.hint = hint;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit);
        /*
        *  对话框宽度为屏幕宽度减去100dp，高度自适应
        */
        this.window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Example: a width of 1080 px and a density of 3 give a dialog width of 1080 − 300 = 780
        // px.
        params.width = (int) (CommonUtils.getWidth(context) - 100 * CommonUtils
                .getDensity(context));
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        TextView tv = (TextView) findViewById(R.id.confirm_content);
        // The hint is shown as the text of the confirm_content view, not as the EditText's
        // placeholder hint.
        tv.setText(this.hint);
        TextView tv1 = (TextView) findViewById(R.id.confirm_title);
        tv1.setText(this.title);
        // The back key cannot cancel the dialog; only the two buttons, or the listener, can close
        // it.
        setCancelable(false);
        window.findViewById(R.id.confirm_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
        window.findViewById(R.id.confirm_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // When a listener is set, the dialog stays open after OK, so the listener must
                // call dismiss itself, for example once the input is valid.
                if (onYesClickListener != null)
                {
                    onYesClickListener.onClick((EditText) window.findViewById(R.id.edit));
                } else
                {
                    dismiss();
                }
            }
        });
    }

    /**
     * window is assigned in onCreate, so call this only after the dialog has been created, for
     * example after show(). A null argument leaves that button's label unchanged.
     */
    public void setButton(String yes, String no)
    {
        if (yes != null)
            ((TextView) window.findViewById(R.id.confirm_ok)).setText(yes);
        if (no != null)
            ((TextView) window.findViewById(R.id.confirm_cancel)).setText(no);
    }

    public OnYesClickListener getOnYesClickListener()
    {
        return onYesClickListener;
    }

    private OnYesClickListener onYesClickListener;

    public void setOnYesClickListener(OnYesClickListener onYesClickListener)
    {
        this.onYesClickListener = onYesClickListener;
    }

}
