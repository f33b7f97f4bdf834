/*
 * Hosts QR scanning: on creation it launches CaptureActivity for a result, then routes the scanned
 * text. Web addresses open WebActivity, and SK-PROFILE: and SK-COUPON: codes open the profile or
 * coupon screens with the part after the prefix; in each of these cases this activity closes. Any
 * other text stays here, shown in the edit box. A cancelled scan returns RESULT_CANCELED to the
 * caller and closes.
 */
package tech.belrovik.shuangkuai.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.WebActivity;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.center.PersonalInformationActivity;
import tech.belrovik.shuangkuai.communicate.CouponInformationActivity;
import tech.belrovik.tools.TextUtil;

/**
 * 二维码界面壳
 */
public class QrcodeAcitvity extends BaseActivity {
	@Bind(R.id.editText)
	EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_window);
		editText.setText("");
		Intent intent = new Intent(this, CaptureActivity.class);
		sAR(intent, 0);
	}

	@Override
	public void onClick(View view) {

	}

	private void praseString(String result) {
		show(result);
		Intent intent = null;
		if (result
				.matches("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?")
				|| result.indexOf("WWW.") == 0) {
			intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", result);
		} else if (result.indexOf("SK-PROFILE:") == 0) {
			intent = new Intent(this, PersonalInformationActivity.class);
			// split(":", -1)[1] keeps only the text between the first and second colons. A bare
			// "SK-PROFILE:" gives an empty id, because the -1 limit keeps trailing empty strings.
			intent.putExtra("id", result.split(":", -1)[1]);
		} else if (result.indexOf("SK-COUPON:") == 0) {
			intent = new Intent(this, CouponInformationActivity.class);
			intent.putExtra("no", result.split(":", -1)[1]);
		} else {
			// Fallback display of the text; with scale 1.0 the padding is 10 on the sides and 15
			// on top and bottom.
			TextUtil.setTextSize(editText, scale * 30);
			int i = (int) (scale * 10);
			editText.setPadding(i, (int) (i * 1.5), i, (int) (i * 1.5));
			editText.setText(result);
		}
		if (intent != null) {
			sA(intent);
			exit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode only; the request code is not checked, and any other result code
		// leaves the screen open.
		switch (resultCode) {
		case Activity.RESULT_OK:
			String result = data.getStringExtra("result");
			praseString(result);
			break;
		case Activity.RESULT_CANCELED:
			setResult(Activity.RESULT_CANCELED);
			exit();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 物理返回或者返回键
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
