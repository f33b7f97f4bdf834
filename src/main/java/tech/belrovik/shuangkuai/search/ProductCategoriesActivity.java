/*
 * Shows a two-level product category list whose data is built in code rather than loaded. init
 * creates the header and the adapter first. setVD then fills the shared list with three categories
 * holding five, three and four details and tells the adapter to redraw. The header back button and
 * the back key both set RESULT_CANCELED and close the screen.
 */
package tech.belrovik.shuangkuai.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import java.util.ArrayList;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.adapter.ProductCategoriesAdapter;
import tech.belrovik.shuangkuai.api.model.ProductCategories;
import tech.belrovik.shuangkuai.api.model.ProductCategoriesDetail;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.CreateElementUtil;

public class ProductCategoriesActivity extends BaseActivity {
    @Bind(R.id.listView)
    ListView listView;
    /**
     * Passed to the adapter in setListView and filled in place by setVD.
     */
    private List<ProductCategories> list = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_categories);
        init();
	}

    private void init() {
        // Must run before setVD, which calls notifyDataSetChanged on the adapter that setListView
        // creates; in the other order the adapter would still be null.
        frameworkInit();
        setVD();
    }

    /**
     * Each category gets an id and a name plus its own detail list, and each detail id extends its
     * category's id by one digit, such as 123 to 1231.
     */
    private void setVD() {
        ProductCategories pc = new ProductCategories();
        pc.setId("123");
        pc.setName("手机");
        List<ProductCategoriesDetail> pcds = new ArrayList<>();
        ProductCategoriesDetail pcd = new ProductCategoriesDetail();
        pcd.setName("手机");
        pcd.setId("1231");
        pcds.add(pcd);

        ProductCategoriesDetail pcd1 = new ProductCategoriesDetail();
        pcd1.setName("脚机");
        pcd1.setId("1232");
        pcds.add(pcd1);

        ProductCategoriesDetail pcd2 = new ProductCategoriesDetail();
        pcd2.setName("耳机");
        pcd2.setId("1233");
        pcds.add(pcd2);

        ProductCategoriesDetail pcd3 = new ProductCategoriesDetail();
        pcd3.setName("眼机");
        pcd3.setId("1234");
        pcds.add(pcd3);

        ProductCategoriesDetail pcd4 = new ProductCategoriesDetail();
        pcd4.setName("鼻机");
        pcd4.setId("1235");
        pcds.add(pcd4);

        pc.setList(pcds);

        list.add(pc);

        ProductCategories pc1 = new ProductCategories();
        pc1.setId("124");
        pc1.setName("眼鼻喉专科");
        List<ProductCategoriesDetail> pcds1 = new ArrayList<>();

        ProductCategoriesDetail pcd5 = new ProductCategoriesDetail();
        pcd5.setName("鼻");
        pcd5.setId("1241");
        pcds1.add(pcd5);

        ProductCategoriesDetail pcd6 = new ProductCategoriesDetail();
        pcd6.setName("眼");
        pcd6.setId("1242");
        pcds1.add(pcd6);

        ProductCategoriesDetail pcd7 = new ProductCategoriesDetail();
        pcd7.setName("耳");
        pcd7.setId("1243");
        pcds1.add(pcd7);

        pc1.setList(pcds1);

        list.add(pc1);

        ProductCategories pc2 = new ProductCategories();
        pc2.setId("125");
        pc2.setName("皮肤科");
        List<ProductCategoriesDetail> pcds2 = new ArrayList<>();
        ProductCategoriesDetail pcd8 = new ProductCategoriesDetail();
        pcd8.setName("烧伤");
        pcd8.setId("1251");
        pcds2.add(pcd8);

        ProductCategoriesDetail pcd9 = new ProductCategoriesDetail();
        pcd9.setName("真菌感染");
        pcd9.setId("1252");
        pcds2.add(pcd9);

        ProductCategoriesDetail pcd10 = new ProductCategoriesDetail();
        pcd10.setName("皮肤癌");
        pcd10.setId("1253");
        pcds2.add(pcd10);

        pc2.setList(pcds2);
        ProductCategoriesDetail pcd11 = new ProductCategoriesDetail();
        pcd11.setName("皮肤炎");
        pcd11.setId("1254");
        pcds2.add(pcd11);

        // Set again after the fourth detail was added, so pc2 ends up with all four details
        // whether setList keeps the given list or copies it.
        pc2.setList(pcds2);

        list.add(pc2);
        // One redraw after all three categories are in the list.
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化基础框架
     */
    private void frameworkInit() {
        addHeader();
        setListView();
    }

    /**
     * 设置ListView
     */
    private void setListView() {
        adapter = new ProductCategoriesAdapter(this, list);
        listView.setAdapter(adapter);
    }

    /**
     * 添加表头
     */
    private void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 0));
        V(R.id.header).setBackgroundColor(getResources().getColor(R.color.belrovik_red));
        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);
        TextView title = (TextView) V(R.id.HEADER_TITLE_ID);
        // The title joins two string resources with nothing between them.
        title.setText(getResources().getString(R.string.merchandise) + getResources().getString(R.string.categories));
    }

    @Override
    public void onClick(View v) {
        // Only the back button has a listener here, so no other id is handled.
        switch (v.getId()) {
            case R.id.HEADER_LEFT_BTN_ID:
                toBack();
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed; other keys return false without calling the superclass method.
                toBack();
                b = true;
                break;
            default:
                b = false;
        }
        return b;
    }

    /**
     * 发送返回信号
     */
    private void toBack() {
        //发送返回信号
        setResult(RESULT_CANCELED);
        // The result carries RESULT_CANCELED and no intent, unlike the list screens, which return
        // their launching intent with RESULT_OK.
        exit();
    }
}
