/*
 * Builds a modal dialog with a title, a message and two buttons, sized and centred like
 * AlertDialog: screen width minus 100 times the density. The constructor stores the texts, and
 * onCreate inflates the layout, sets the title even when it is null, and makes the dialog
 * non-cancellable. By default both buttons just dismiss it. setListener and setButton replace a
 * button's listener or label only for non-null arguments. Both methods use the window stored in
 * onCreate, so they must be called after the dialog has been created. tag and id are not used
 * inside the dialog, so the caller can use them to tell dialogs apart in shared listeners.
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

public class ConfirmDialog extends Dialog {
	private String title,hint;
	private Object tag;
	private Window window;
	private Context context;
	
	public Object getTag() {
		return tag;
	}
	public void setTag(Object tag) {
		this.tag = tag;
	}
	private int id;	
	public void setId(int id){
		this.id = id;
	}
	public int getId(){
		return id;
	}
	public ConfirmDialog(Context context) {
		super(context, R.style.dialog_style);
		this.context=context;
	}
	
	public ConfirmDialog(Context context,String title,String hint) {
		this(context);
		this.hint=hint;
		this.title=title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);
		window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = (int)(CommonUtils.getWidth(context) - 100*CommonUtils.getDensity(context));
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		TextView tv = (TextView) findViewById(R.id.confirm_content);
		tv.setText(hint);

		TextView tv1 = (TextView) findViewById(R.id.confirm_title);
		tv1.setText(title);
		
		setCancelable(false);

		window.findViewById(R.id.confirm_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		window.findViewById(R.id.confirm_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * A listener passed here replaces the default dismiss entirely, so the dialog stays open
	 * unless that listener dismisses it.
	 */
	public void setListener(View.OnClickListener yesListener,View.OnClickListener noListener){
		if(yesListener!=null)
			window.findViewById(R.id.confirm_ok).setOnClickListener(yesListener);
		if(noListener!=null)
			window.findViewById(R.id.confirm_cancel).setOnClickListener(noListener);
	}
	
	public void setButton(String yes,String no){
		if(yes!=null)
			((TextView)window.findViewById(R.id.confirm_ok)).setText(yes);
		if(no!=null)
			((TextView)window.findViewById(R.id.confirm_cancel)).setText(no);
	}

}
