/*
 * Collects a delivery address (receiver name, phone, region and street detail) and forwards it to
 * DetermineOrderActivity, together with a "list" extra copied from the starting intent. The region
 * comes from a three-level picker built the first time the region button is tapped, from the
 * area.json asset. Its three parallel lists are indexed by the picker's selected positions. Layout
 * sizes are fixed base values scaled by the scale field, and the header back button and hardware
 * back key both cancel and exit.
 */
package tech.belrovik.shuangkuai.storage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.OptionsPickerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.ProvinceBean;
import tech.belrovik.tools.TextUtil;

public class ReceivingAddressActivity extends BaseActivity {
    /**
     * Code given to the placeholder entries used when a province has no second-level arrays.
     */
    private static final long DEFAULT_CODE = 0;
    /**
     * Key prefixes: the children of an entry with code c are read from the arrays "name"+c and
     * "code"+c, e.g. code 11 gives "name11" and "code11".
     */
    private static final String CODE_KEY = "code";
    private static final String NAME_KEY = "name";
    @Bind(R.id.info_layout)
    View info_layout;
    @Bind(R.id.receiver)
    EditText receiver;
    @Bind(R.id.phone)
    EditText phone;
    @Bind(R.id.area)
    Button area;
    @Bind(R.id.address)
    EditText address;
    @Bind(R.id.save_btn)
    Button save_btn;
    /**
     * Created on the first area tap whose asset read succeeds, and reused afterwards.
     */
    private OptionsPickerView pvOptions;
    private JSONObject json;
    /**
     * Three parallel levels for the picker: options2Items.get(i) holds the cities of
     * options1Items.get(i), and options3Items.get(i).get(j) holds the districts of that city;
     * placeholders keep the indices aligned for onOptionsSelect.
     */
    private ArrayList<ProvinceBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<ProvinceBean>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<ProvinceBean>>> options3Items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiving_address);
        init();
    }

    private void init() {
        frameworkInit();
    }

    private void frameworkInit() {
        addHeader();
        infoEidtLayout();
    }

    /**
     * Sizes are base values multiplied by scale and truncated, e.g. with scale 1.5 the 20 left
     * padding becomes 30 and text size 26 becomes 39.0. The three text fields and the area button
     * share padding and text size; the save button gets a scaled width, height and top margin, and
     * both buttons route clicks to onClick.
     */
    private void infoEidtLayout() {
        info_layout.setPadding((int) (20 * scale), 0, 0, 0);
        EditText[] ets = {receiver, phone, address};
        for (EditText et : ets) {
            et.setPadding(0, (int) (20 * scale), (int) (5 * scale), (int) (20 * scale));
            TextUtil.setTextSize(et, 26 * scale);
        }
        area.setPadding(0, (int) (20 * scale), (int) (5 * scale), (int) (20 * scale));
        TextUtil.setTextSize(area, 26 * scale);
        area.setOnClickListener(this);
        rlp = (RelativeLayout.LayoutParams) save_btn.getLayoutParams();
        rlp.width = (int) (540 * scale);
        rlp.height = (int) (80 * scale);
        rlp.topMargin = (int) (50 * scale);
        save_btn.setLayoutParams(rlp);
        TextUtil.setTextSize(save_btn, 30 * scale);
        save_btn.setText(Html.fromHtml(TextUtil.changeText(save_btn.getText().toString())));
        save_btn.setOnClickListener(this);
    }

    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(0xFFC40D26);

        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        title.setTextColor(0xFFFFFFFF);
        title.setText(R.string.title_activity_receiving_address);
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                setResult(RESULT_CANCELED);
                exit();
                break;
            case R.id.area:
                hideKeyboard();
                showAreaSelector();
                break;
            // Fields are checked in order and only the first empty one is reported. When all four
            // are filled, the region text and street detail are joined without a separator into
            // "address", the incoming "list" extra is copied onto the new intent, and it goes to
            // sAR with request code 0 before this screen exits.
            case R.id.save_btn:
                String name = receiver.getText().toString();
                String phoneNo = phone.getText().toString();
                String prefix = area.getText().toString();
                String suffix = address.getText().toString();
                if (TextUtils.isEmpty(name)) showAlertDialogOnMain("请输入收货人名字。");
                else if (TextUtils.isEmpty(phoneNo)) showAlertDialogOnMain("请输入收货人联系电话。");
                else if (TextUtils.isEmpty(prefix)) showAlertDialogOnMain("请选择省市区。");
                else if (TextUtils.isEmpty(suffix)) showAlertDialogOnMain("请输入详细地址。");
                else {
                    Intent intent = new Intent(this, DetermineOrderActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("phone", phoneNo);
                    intent.putExtra("address", prefix + suffix);
                    intent.putExtra("list", getIntent().getSerializableExtra("list"));
                    sAR(intent, 0);
                    exit();
                }
                break;
            default:
        }
    }

    private void showAreaSelector() {
        // Picker data is loaded only while pvOptions is null; later taps skip straight to
        // preselecting and showing.
        if (pvOptions == null) {
            try {
                InputStream inputStream = getAssets().open("area.json");
                // The whole asset is read into a buffer sized by available() and decoded with the
                // platform default charset before parsing.
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                String text = new String(buffer).trim();
                json = JSON.parseObject(text);
                // provinces are under "name0"/"code0"; children of an entry are under "name<code>"/"code<code>"
                JSONArray names0 = json.getJSONArray("name0");
                JSONArray codes0 = json.getJSONArray("code0");
                for (int i = 0; i < names0.size(); ++i) {
                    // Each province iteration appends exactly one entry to options1Items,
                    // options2Items and options3Items, so index i ties all three together.
                    long code0 = codes0.getLong(i);
                    String name0 = names0.getString(i);
                    options1Items.add(new ProvinceBean(code0, name0, null, null));

                    JSONArray names1 = json.getJSONArray(NAME_KEY + code0);
                    JSONArray codes1 = json.getJSONArray(CODE_KEY + code0);
                    ArrayList<ProvinceBean> citylist = new ArrayList<>();

                    // If either array is missing under the province's code, the else branch adds
                    // one empty-named city with one empty-named district so the lower wheels still
                    // have an entry.
                    if (names1 != null && codes1 != null) {
                        ArrayList<ArrayList<ProvinceBean>> districtlist = new ArrayList<>();
                        for (int j = 0; j < names1.size(); ++j) {
                            long code1 = codes1.getLong(j);
                            String name1 = names1.getString(j);
                            citylist.add(new ProvinceBean(code1, name1, null, null));
                            JSONArray names2 = json.getJSONArray(NAME_KEY + code1);
                            JSONArray codes2 = json.getJSONArray(CODE_KEY + code1);
                            // A city without its own district arrays gets itself as its only
                            // district, so choosing it yields province + city + city, e.g. "A" +
                            // "B" + "B" = "ABB".
                            if (names2 != null && codes2 != null) {
                                ArrayList<ProvinceBean> temp = new ArrayList<>();
                                for (int k = 0; k < names2.size(); ++k) {
                                    long code2 = codes2.getLong(k);
                                    String name2 = names2.getString(k);
                                    temp.add(new ProvinceBean(code2, name2, null, null));
                                }
                                districtlist.add(temp);
                            } else {
                                ArrayList<ProvinceBean> temp = new ArrayList<>();
                                temp.add(new ProvinceBean(code1, name1, null, null));
                                districtlist.add(temp);
                            }
                        }
                        options2Items.add(citylist);
                        options3Items.add(districtlist);
                    } else {
                        ArrayList<ProvinceBean> temp = new ArrayList<>();
                        temp.add(new ProvinceBean(DEFAULT_CODE, "", null, null));
                        options2Items.add(temp);
                        ArrayList<ArrayList<ProvinceBean>> districtlist = new ArrayList<>();
                        ArrayList<ProvinceBean> temp2 = new ArrayList<>();
                        temp2.add(new ProvinceBean(DEFAULT_CODE, "", null, null));
                        districtlist.add(temp2);
                        options3Items.add(districtlist);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            pvOptions = new OptionsPickerView(this);
            // The selected indices pick one name per level, and the three are concatenated without
            // separators into the area button's text, which the save step later uses as the
            // address prefix.
            pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    String opt1tx = options1Items.get(options1).getPickerViewText();
                    String opt2tx = options2Items.get(options1).get(option2).getPickerViewText();
                    String opt3tx = options3Items.get(options1).get(option2).get(options3).getPickerViewText();
                    area.setText(opt1tx + opt2tx + opt3tx);
                }
            });
            pvOptions.setTitle("选择城市");
            // Passing true links the wheels, so the second and third follow the first selection;
            // setCyclic(false, false, false) stops every wheel from wrapping around.
            pvOptions.setPicker(options1Items, options2Items, options3Items, true);
            pvOptions.setCyclic(false, false, false);
        }
        // Each time the picker opens it starts at first-level index 18 with the first city and
        // district.
        pvOptions.setSelectOptions(18, 0, 0);
        pvOptions.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key cancels like the header button before the default handling runs.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(RESULT_CANCELED);
            exit();
        }

        return super.onKeyDown(keyCode, event);
    }
}
