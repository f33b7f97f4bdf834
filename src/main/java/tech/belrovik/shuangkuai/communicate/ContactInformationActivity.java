/*
 * Shows a contact's details. After setContentView, onCreate adds a header with a back button and
 * scales the photo, the text rows and the chat button by the screen scale. Back, from the header
 * button or the key, sets result 0 and exits. The chat button opens ChatActivity with the contact
 * name this activity received.
 */
package tech.belrovik.shuangkuai.communicate;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.CircleImageView;

public class ContactInformationActivity extends BaseActivity {
	@Bind(R.id.image)
	CircleImageView image;
	@Bind(R.id.name)
	TextView name;
	@Bind(R.id.remarks)
	TextView remarks;
	@Bind(R.id.mobilephone)
	TextView mobilephone;
	@Bind(R.id.telephone)
	TextView telephone;
	@Bind(R.id.location)
	TextView location;
	@Bind(R.id.chat)
	Button chat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_information);
		init();
	}

	private void init() {
		frameworkInit();
	}

	/* 框架设置 */
	private void frameworkInit() {
		addHeader();
		setInfoLayout();
	}
	private void setInfoLayout(){
		// Every size here is multiplied by scale; with a scale of 1.5 the padding is 30 px and the
		// photo is 150 by 150.
		int padding = (int)(20*scale);
		View imageParent = (View)image.getParent();
		imageParent.setPadding(padding, padding, padding, padding);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
		int width = (int)(100 * scale);
		params.width = width;
		params.height = width;
		params.rightMargin = padding;
		image.setLayoutParams(params);

		// Text rows that all get the same text size and parent padding; the three label ids among
		// them also get a fixed width.
		int[] ids = {R.id.name,R.id.remarks,R.id.mobilephone_text,R.id.mobilephone,R.id.telephone_text,R.id.telephone,R.id.location_text,R.id.location};
		for(int id : ids){
			View view = v(id);
			TextUtil.setTextSize(view, 30 * scale);
			View parent = (View)view.getParent();
			parent.setPadding(padding, padding, padding, padding);
			// Labels get a width of 130 times scale, so the values next to them line up.
			if(id == R.id.mobilephone_text || id == R.id.telephone_text || id == R.id.location_text){
				params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				width = (int)(130 * scale);
				params.width = width;
				view.setLayoutParams(params);
			}
		}
		TextView location = (TextView)v(R.id.location_text);
		location.setText(Html.fromHtml(TextUtil.changeText(location.getText().toString())));
		TextUtil.setTextSize(chat, 30 * scale);
		// The chat button is 540 by 80 times scale, with a top margin of 50 times scale.
		LinearLayout.LayoutParams chatParams = (LinearLayout.LayoutParams) chat.getLayoutParams();
		chatParams.topMargin = (int)(50*scale);
		chatParams.height = (int)(80*scale);
		chatParams.width = (int)(540*scale);
		chat.setLayoutParams(chatParams);
		chat.setOnClickListener(this);
	}
	/* 设置头部 */
	protected final void addHeader() {
		((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
		V(R.id.header).setBackgroundColor(-3928794);
		TextView mTV = (TextView) V(R.id.HEADER_TITLE_ID);
		mTV.setTextColor(-1);
		mTV.setText(R.string.title_activity_contact_information);

		V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
		V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent i = null;
		switch (view.getId()) {
			case R.id.HEADER_LEFT_BTN_ID:
				setResult(0);
				exit();
				break;
			case R.id.chat:
				i = new Intent(this, ChatActivity.class);
				// The chat intent carries id 0 and the "name" extra taken from the intent that
				// opened this activity.
				i.putExtra("id", 0);
				i.putExtra("name", getIntent().getStringExtra("name"));
				break;
			default:
				break;
		}
		if(i != null){
			sAR(i, 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(0);
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}
}
