/*
 * Displays a QR code for a user passed in as a Serializable "user" extra, together with that
 * user's portrait and name. onCreate inflates the layout, then init reads the user and runs
 * frameworkInit. That step adds a generated header, sizes the views by scale and encodes the user
 * id into the QR bitmap. The back button and back key both close the screen with result 0.
 */
package tech.belrovik.shuangkuai.center;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.google.zxing.WriterException;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.User;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.qrcode.EncodingHandler;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.CircleImageView;

public class QRCodeActivity extends BaseActivity {

    @Bind(R.id.image)
    CircleImageView image;
    @Bind(R.id.qrcode)
    ImageView qrcode;
    @Bind(R.id.name)
    TextView name;
    @Bind(R.id.qrcode_tips)
    TextView qrcode_tips;
    /**
     * Read once in init and never refetched. It must be non-null, because frameworkInit reads its
     * name, portrait and id.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        init();
    }

    private void init() {
        Intent intent = getIntent();
        user = (User) intent.getSerializableExtra("user");
        frameworkInit();
    }

    private void frameworkInit() {
        addHeader();

        // Sizes are multiplied by scale. The portrait is a 100*scale square and the QR view is a
        // 345*scale square.
        llp = (LinearLayout.LayoutParams) image.getLayoutParams();
        llp.width = ((int) (scale * 100));
        llp.height = ((int) (scale * 100));
        llp.topMargin = (int) (scale * 80);
        llp.bottomMargin = (int) (scale * 15);
        image.setLayoutParams(llp);

        llp = (LinearLayout.LayoutParams) qrcode.getLayoutParams();
        llp.width = ((int) (scale * 345));
        llp.height = ((int) (scale * 345));
        llp.topMargin = (int) (scale * 80);
        llp.bottomMargin = (int) (scale * 40);
        qrcode.setLayoutParams(llp);

        TextUtil.setTextSize(name, 30 * scale);
        TextUtil.setTextSize(qrcode_tips, 26 * scale);

        name.setText(user.getName());
        // A bundled placeholder image is set first, then the portrait URL is handed to
        // FunctionUtil.setImage.
        image.setImageResource(R.drawable.qiye02);
        FunctionUtil.setImage(image, user.getPortrait());
        try {
            // The encoded text is "SK-PROFILE:" followed by the user id. The bitmap edge matches
            // the view width, so scale 2 gives a 690 px code. If a WriterException is thrown, the
            // stack trace is printed and the view is left without a code.
            Bitmap mbm = EncodingHandler.createQRCode("SK-PROFILE:" + user.getUserid(), (int) (345 * scale));
            qrcode.setImageBitmap(mbm);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * The header is built by CreateElementUtil and added to mainView, then its parts are looked up
     * by fixed ids to set the red background, white title and back icon.
     */
    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(0xffc40d26);
        TextView tv = (TextView) V(R.id.HEADER_TITLE_ID);
        tv.setTextColor(0xffffffff);
        tv.setText(R.string.title_activity_qrcode);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                setResult(0);
                exit();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key. It sets result 0 before exiting, and the event still goes to
        // the superclass.
        if (4 == keyCode) {
            setResult(0);
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }
}
