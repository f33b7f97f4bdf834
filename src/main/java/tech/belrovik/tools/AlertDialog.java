/*
 * Builds a modal dialog with one button, a message, and an optional title and button label. The
 * constructor only stores the texts, and onCreate inflates the layout and applies them. A null
 * title or label keeps the layout's own text. The window is centred, and its width is the screen
 * width minus 100 times the density, so a 1080 px screen at density 3 gives 780 px. The dialog
 * cannot be cancelled, so the button is the way out. A listener set with setOnClickListener
 * replaces the default dismiss, and then the dialog stays open unless the listener closes it.
 * setHint uses the window stored in onCreate, so it only works after the dialog has been created.
 */
package tech.belrovik.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import tech.belrovik.shuangkuai.R;

public class AlertDialog extends Dialog {
	private String title,hint,btn;
	private View.OnClickListener listener;
	private Window window;
	private Context context;

	private AlertDialog(Context context) {
		super(context, R.style.dialog_style);
		this.context=context;
	}
	
	public AlertDialog(Context context,String title,String hint,String btn) {
		this(context);
		this.title=title;
		this.hint=hint;
		this.btn=btn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alert);
		window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = (int)(CommonUtils.getWidth(context) - 100*CommonUtils.getDensity(context));
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		TextView tv = (TextView) findViewById(R.id.alert_content);
		tv.setText(hint);

		if (title != null) {
			TextView tv1 = (TextView) findViewById(R.id.alert_title);
			tv1.setText(title);
		}	

		if (btn != null) {
			TextView tv2 = (TextView) findViewById(R.id.alert_ok);
			tv2.setText(btn);

		}
		
		setCancelable(false);
		
		findViewById(R.id.alert_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener==null){
					dismiss();
				}else{
					listener.onClick(v);
				}
			}
		});

	}

	public void setHint(String hint) {
		this.hint = hint;
		((TextView)window.findViewById(R.id.alert_content)).setText(this.hint);
	}

	public void setOnClickListener(View.OnClickListener listener){
		this.listener=listener;
	}

}
