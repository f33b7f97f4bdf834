/*
 * Shows one user's profile, either the signed-in user's own or someone else's, as picked by the
 * "id" intent extra. init compares that id with the global user to set self, then sizes and styles
 * the layout. Each onResume refetches the profile through SKApiManager.queryUserProfile. The
 * callback parses the JSON off the main thread, stores it in the shared user field and posts
 * UPDATE_DATA, and the Handler then fills the views on the main thread. The header button either
 * edits one's own profile or adds a friend, and the chat bar is shown only for an existing
 * relation. A load failure closes the screen with result 0, while a failed friend request only
 * shows an alert.
 */
package tech.belrovik.shuangkuai.center;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.BelrovikSKApplication;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.User;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.shuangkuai.communicate.ChatActivity;
import tech.belrovik.tools.TextUtil;
import tech.belrovik.view.CircleImageView;

public class PersonalInformationActivity extends BaseActivity {

    /**
     * This is the only message code the handler acts on. Any other what value returns false.
     */
    private static final int UPDATE_DATA = 0;

    @Bind(R.id.mobilephone)
    TextView mobilephone;
    @Bind(R.id.location)
    TextView location;
    @Bind(R.id.enterprise)
    TextView enterprise;
    @Bind(R.id.gender)
    TextView gender;
    @Bind(R.id.industry)
    TextView industry;
    @Bind(R.id.to_chat)
    View to_chat;
    @Bind(R.id.bottom)
    View bottom;
    @Bind(R.id.circle_btn)
    TextView circle_btn;

    @Bind(R.id.toBack)
    Button toBack;
    @Bind(R.id.toInfoModify)
    Button toInfoModify;

    @Bind(R.id.image)
    CircleImageView image;
    @Bind(R.id.name)
    TextView name;
    @Bind(R.id.introduction)
    TextView introduction;

    /**
     * Holds the last profile parsed from the server. It is written on the network callback thread
     * and read by the handler and onClick. It stays null until the first successful response.
     */
    private User user;
    /**
     * True when the requested id equals the signed-in user's id. It drives the header button and
     * onActivityResult.
     */
    private boolean self;
    private String id;
    /**
     * The Handler is built in a field initializer, so it binds to the thread constructing the
     * activity, which is the main thread. This lets network callbacks hand UI work back to it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = false;
            switch (msg.what) {
                case UPDATE_DATA:
                    // Picks one of three header states. For one's own profile it shows the modify
                    // button and copies the fresh profile into the global
                    // BelrovikSKApplication.user. When relation is 0 it relabels the button as
                    // add-friend. Otherwise the button is hidden and the chat bar is shown.
                    if (self) {
                        toInfoModify.setVisibility(View.VISIBLE);
                        bottom.setVisibility(View.GONE);
                        BelrovikSKApplication.user = user;
                        toInfoModify.setText(R.string.info_modify_text);
                    } else if (user.getRelation() == 0) {
                        toInfoModify.setVisibility(View.VISIBLE);
                        bottom.setVisibility(View.GONE);
                        toInfoModify.setText(R.string.info_add_friend);
                    } else {
                        toInfoModify.setVisibility(View.GONE);
                        bottom.setVisibility(View.VISIBLE);
                    }

                    // The default drawable is used for an empty URI, a failed load and while
                    // loading. The settings are applied to the builder object held in
                    // BaseAdapter.builder.
                    DisplayImageOptions.Builder builder = BaseAdapter.builder;
                    builder.showImageForEmptyUri(R.drawable.image_default);
                    builder.showImageOnFail(R.drawable.image_default);
                    builder.showImageOnLoading(R.drawable.image_default);
                    ImageLoader.getInstance().displayImage(user.getPortrait(), image, builder.build());
                    name.setText(user.getName());
                    // An empty or null intro is shown as a fixed placeholder after the
                    // introduction label.
                    introduction.setText(getString(R.string.introduction)
                            + (TextUtils.isEmpty(user.getIntro()) ? "未填写" : user.getIntro()));
                    // Gender code 0 shows unknown, 1 shows male, and any other value shows female.
                    // For example, both 2 and 5 display female.
                    gender.setText((user.getGender() == 0 ? "未知" : (user.getGender() == 1 ? "男" : "女")));

                    location.setText(TextUtils.isEmpty(user.getAddress()) ? "未填写" : user.getAddress());
                    enterprise.setText(TextUtils.isEmpty(user.getCompanyName()) ? "未填写" : user.getCompanyName());

                    mobilephone.setText(user.getPhone());
                    // An empty industry tag gets its own fixed message rather than the generic
                    // placeholder used for address and company.
                    industry.setText(TextUtils.isEmpty(user.getInduTag()) ? "用户未选择行业" : user.getInduTag());
                    result = true;
                    break;

            }
            return result;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);

        init();
    }

    private void init() {
        // A missing id sets result 0, shows a message and exits before any layout styling.
        id = getIntent().getStringExtra("id");
        if (id == null) {
            setResult(0);
            show("无法查看该用户信息");
            exit();
        } else {
            // This requires the global BelrovikSKApplication.user to be set, because its id is
            // read here.
            self = id.equals(BelrovikSKApplication.user.getUserid());
            frameworkInit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch runs on every resume rather than once in onCreate. This refreshes the profile
        // after returning from the modify, chat or QR screens.
        getData();
    }

    private void getData() {
        Callback callback = new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = JSON.parseObject(response.body().string());
                    // Status 0 means success. Any other status, a null parsed result, or any
                    // exception thrown while reading or parsing the body ends in fail.
                    if (json.getShort("status")==0) {
                        System.out.println(json.toJSONString());
                        user = JSON.parseObject(json.getString("result"), User.class);
                        if (user == null) {
                            fail();
                        } else {
                            handler.sendEmptyMessage(UPDATE_DATA);
                        }
                    } else {
                        fail();
                    }
                } catch (Exception e) {
                    fail();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }

            // This local fail closes the screen with result 0. It is separate from the activity's
            // fail, which is used for friend requests.
            private void fail() {
                setResult(0);
                showToastOnMain("无法查看该用户信息");
                exit();
            }
        };
        // The id from the intent is sent as the profile to query, so the same request serves both
        // one's own profile and another user's.
        SKApiManager.queryUserProfile(id, callback);
    }

    // Framework Init ******************************************************************************

    private void frameworkInit() {
        // Styling is split into header, tab row and info rows. All sizes are multiplied by scale
        // from BaseActivity, so with scale 1.5 a value of 20 becomes 30 pixels.
        setHearder();

        setPageSelectLayout();

        setInfoLayout();
    }

    private void setInfoLayout() {
        V(R.id.layout2).setPadding((int) (scale * 20), 0, 0, 0);
        // Both labels and values get the same scaled text size and padding. The loop sets the
        // default padding first, and location_text then overrides it with an extra left padding of
        // 20*scale.
        int[] tvs = {R.id.mobilephone_text, R.id.mobilephone, R.id.location_text, R.id.location, R.id.industry_text,
                R.id.industry, R.id.enterprise, R.id.enterprise_text, R.id.gender, R.id.gender_text, R.id.qrcode_text};
        for (int id : tvs) {
            TextUtil.setTextSize(v(id), 30 * scale);
            v(id).setPadding(0, (int) (30 * scale), (int) (20 * scale), (int) (30 * scale));
            if (id == R.id.location_text) {
                v(id).setPadding((int) (20 * scale), (int) (30 * scale), (int) (20 * scale), (int) (30 * scale));
            }
        }

        int[] icons = {R.id.mobilephone_text_to_icon, R.id.qrcode_text_to_icon, R.id.industry_text_to_icon, R.id
                .enterprise_text_to_icon, R.id.gender_text_to_icon, R.id.location_text_to_icon};
        // The arrow icons are hidden, but each icon's parent row gets this activity as its click
        // listener. That is how a click on qrcode_text_layout reaches onClick.
        for (int id : icons) {
            View icon = V(id);
            rlp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            icon.setVisibility(View.GONE);
            ((View) icon.getParent()).setOnClickListener(this);
        }

        // The QR icon is a square of 45*scale with a right margin of 20*scale. For example, scale
        // 2 gives a 90 px square with a 40 px margin.
        rlp = (RelativeLayout.LayoutParams) V(R.id.qrcode).getLayoutParams();
        rlp.width = ((int) (scale * 45));
        rlp.height = ((int) (scale * 45));
        rlp.rightMargin = (int) (scale * 20);
        V(R.id.qrcode).setLayoutParams(rlp);

        // The chat bar is sized to 540 by 80 scaled units and routes its clicks to onClick.
        rlp = (RelativeLayout.LayoutParams) to_chat.getLayoutParams();
        rlp.width = ((int) (scale * 540));
        rlp.height = ((int) (scale * 80));
        to_chat.setLayoutParams(rlp);

        to_chat.setOnClickListener(this);
        TextUtil.setTextSize(to_chat, 30 * scale);
        bottom.setPadding(0, ((int) (10 * scale)), 0, ((int) (10 * scale)));
    }

    private void setPageSelectLayout() {
        // Both tabs get the same text size and padding, but only circle_btn gets a click listener.
        int[] ids = {R.id.information_btn, R.id.circle_btn};
        for (int id : ids) {
            TextUtil.setTextSize(v(id), 26 * scale);
            v(id).setPadding((int) (20 * scale), (int) (10 * scale), (int) (20 * scale), (int) (10 * scale));
        }
        circle_btn.setOnClickListener(this);
    }

    private void setHearder() {
        // The header block is given a fixed height of 300*scale at full parent width.
        v(R.id.layout1).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (300 * scale)));

        rlp = (RelativeLayout.LayoutParams) toBack.getLayoutParams();
        rlp.width = ((int) (scale * 90));
        rlp.height = ((int) (scale * 90));
        toBack.setLayoutParams(rlp);
        toBack.setOnClickListener(this);

        TextUtil.setTextSize(toInfoModify, 30 * scale);
        toInfoModify.setPadding((int) (20 * scale), (int) (20 * scale), (int) (20 * scale), (int) (20 * scale));
        toInfoModify.setOnClickListener(this);

        rlp = (RelativeLayout.LayoutParams) image.getLayoutParams();
        rlp.bottomMargin = ((int) (10 * scale));
        rlp.height = ((int) (100 * scale));
        rlp.width = ((int) (100 * scale));
        image.setLayoutParams(rlp);

        TextUtil.setTextSize(name, 30 * scale);
        TextUtil.setTextSize(introduction, 30 * scale);

        // The button label starts empty until the handler picks the modify or add-friend text once
        // the profile arrives.
        toInfoModify.setText("");
    }

    // Override functions***************************************************************************

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id. The chat, modify and QR cases read the loaded user, so
        // they need a profile to have arrived first.
        switch (v.getId()) {
            case R.id.to_chat:
                // The chat screen receives the profile's user id, rtc_key and display name as
                // extras.
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("id", user.getUserid());
                intent.putExtra("rtc_key", user.getRtcKey());
                intent.putExtra("name", user.getName());
                sA(intent);
                break;
            case R.id.toBack:
                setResult(0);
                exit();
                break;
            case R.id.toInfoModify:
                // Editing opens the modify screen with request code 0, while relation 0 sends a
                // friend request. Otherwise the click does nothing, since the button is hidden in
                // that state.
                if (self) {
                    Intent i = new Intent(this, PersonalInfoModifyActivity.class);
                    sAR(i, 0);
                } else if (user.getRelation() == 0) {
                    addFriend();
                }
                break;
            case R.id.circle_btn:
                // The circle list is opened for the same id, and this screen is closed straight
                // after starting it.
                Intent intent_c = new Intent(this, MyCircleListActivity.class);
                intent_c.putExtra("id", id);
                sA(intent_c);
                exit();
                break;
            case R.id.qrcode_text_layout:
                Intent intent3 = new Intent(this, QRCodeActivity.class);
                // The whole User is passed as an extra, and QRCodeActivity reads it back with
                // getSerializableExtra under the same "user" key.
                intent3.putExtra("user", user);
                sAR(intent3, 0);
                break;
            default:
                break;
        }
    }

    private void addFriend() {
        // On status 0 the relation is set to 1 locally and UPDATE_DATA is reposted. The header
        // then hides the button and shows the chat bar without another fetch.
        SKApiManager.addUserRelation(user.getUserid(), null, 1, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                fail();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject object = JSON.parseObject(response.body().string());
                    if (object.getShort("status") == 0) {
                        user.setRelation(1);
                        handler.sendEmptyMessage(UPDATE_DATA);
                    } else {
                        fail();
                    }
                } catch (Exception e) {
                    fail();
                }
            }
        });
    }

    /**
     * Used only for friend requests, this shows an alert on the main thread and leaves the screen
     * open.
     */
    private void fail() {
        showAlertDialogOnMain("添加好友失败。");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key. It sets result 0 and exits, then still passes the event to
        // the superclass.
        if (4 == keyCode) {
            setResult(0);
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any launched screen returning 0 triggers a portrait
        // reload. For one's own profile the global user is read, since the handler copies the
        // profile there. onResume follows and refetches the full profile.
        switch (resultCode) {
            case 0:
                ImageLoader.getInstance().displayImage((self ? BelrovikSKApplication.user : user).getPortrait(), image, BaseAdapter
                        .builder.build());
                break;
            default:
                break;
        }
    }
}
