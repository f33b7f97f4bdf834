/*
 * Runs the check-in screen. On creation it opens the place picker, then fills the label and the
 * stored address from the picker's result, and posts that address when sign-in is tapped. The
 * request answers on a background thread, so feedback goes through the OnMain helpers and closing
 * is queued on the handler h. Only a reply whose JSON status is 0 counts as success; a network
 * error, any other status or any parse failure all show the same failure dialog.
 */
package tech.belrovik.shuangkuai.communicate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.TextUtil;

/**
 * 签到: the place comes from LocationSearchActivity's nearby list (mode 0, chosen by the "from"
 * extra), and the check-in sends its address to the server.
 */
public class SignInActivity extends BaseActivity {
	private TextView location;

	/**
	 * Stays null until the picker returns RESULT_OK, and signIn checks it before sending anything.
	 */
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		addHeader();
		location = (TextView) v(R.id.location);
		TextUtil.setTextSize(location, 28 * scale);
		v(R.id.choose_location).setOnClickListener(this);
		v(R.id.sign_in).setOnClickListener(this);
		// Opens the picker straight away. Until it returns, address is null and tapping sign-in
		// only shows a prompt.
		chooseLocation();
	}

	private void addHeader() {
		((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
		V(R.id.header).setBackgroundColor(0xffc40d26);
		TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
		title.setTextColor(0xffffffff);
		title.setText("签到");
		V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
		V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
	}

	private void chooseLocation() {
		Intent intent = new Intent(this, LocationSearchActivity.class);
		intent.putExtra("from", getClassName());
		sAR(intent, 0);
	}

	private void signIn() {
		if (address == null) {
			show("请先选择签到地点");
			return;
		}
		SKApiManager.pounchIn(address, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				showAlertDialogOnMain("签到失败。");
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					// getShort returns a boxed Short, so a reply without a status unboxes null,
					// and the resulting exception lands in the catch below.
					if (JSON.parseObject(response.body().string()).getShort("status") == 0) {
						showToastOnMain("签到成功");
						h.sendEmptyMessage(EXIT_FOR_RESULT);
					} else {
						showAlertDialogOnMain("签到失败。");
					}
				} catch (Exception e) {
					showAlertDialogOnMain("签到失败。");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the previous address and label in place.
		if (resultCode == RESULT_OK && data != null) {
			address = data.getStringExtra("address");
			location.setText(data.getStringExtra("select") + "\n" + address);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.HEADER_LEFT_BTN_ID:
				exit();
				break;
			case R.id.choose_location:
				chooseLocation();
				break;
			case R.id.sign_in:
				signIn();
				break;
		}
	}
}
