/*
 * Shows companies with a logo, name, description and follow toggle button, and sends follow or
 * unfollow requests through SKApiManager. Each bind stores the row position in the tags of the
 * logo and the button; the listeners, made once per inflated view, read those tags to find the
 * Company. A button tap guarded by isBind and bindView starts setLike. Its OkHttp callback parses
 * the reply and, on success, posts a REFRESH message to the handler, which updates the Company's
 * follow flag and redraws the list. On failure it shows an alert and leaves the flag as it was.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.WebActivity;
import tech.belrovik.shuangkuai.api.SKApiManager;
import tech.belrovik.shuangkuai.api.model.Company;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;

/**
 * 企业列表点赞
 */
public class EnterpriseListViewAdapter extends BaseAdapter {
    /**
     * Message code the handler acts on. Any other code makes handleMessage return false, meaning
     * unhandled.
     */
    private static final int REFRESH = -1;
    private List<Company> list;
    /**
     * Built with only a Callback, so it runs on the Looper of the thread that created the adapter.
     * The list change and notifyDataSetChanged therefore happen there, not on the network callback
     * thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    // For example, arg1 2 and arg2 0 set company 2 as not followed, and the redraw
                    // turns its button red.
                    Company company = list.get(msg.arg1);
                    company.setIsFollow(msg.arg2 == 1);
                    if (msg.arg2 == 1) {
                    }
                    notifyDataSetChanged();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    public EnterpriseListViewAdapter(Activity act, List<Company> list) {
        this.act = (BaseActivity) act;
        this.list = list;
        getScale();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int location) {
        return list.get(location);
    }

    @Override
    public long getItemId(int location) {
        return location;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int location, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(act, R.layout.layout_item_enterprise_listview, null);
            vh = new ViewHolder();
            vh.image = (ImageView) convertView.findViewById(R.id.image);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) vh.image.getLayoutParams();
            rlp.width = (int) (scale * 238);
            rlp.height = (int) (scale * 168);
            rlp.rightMargin = (int) (10 * scale);
            vh.image.setLayoutParams(rlp);
            // Opens the company's page in WebActivity, using the id of the company whose position
            // is in the logo's tag.
            vh.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //企业详情
                    Company item = list.get((int) view.getTag());
                    Intent intent = new Intent(act, WebActivity.class);
                    intent.putExtra("url", "http://portal.example:1224/app/company.html?cid=" + item.getId());
                    sA(intent);
                }
            });
            vh.name = (TextView) convertView.findViewById(R.id.name);
            TextUtil.setTextSize(vh.name, scale * 30);
            vh.description = (TextView) convertView.findViewById(R.id.description);
            TextUtil.setTextSize(vh.description, scale * 20);
            vh.likeBtn = (Button) convertView.findViewById(R.id.like_btn);
            // The button keeps its layout params but is resized to 100 by 50 units with top and
            // right margins. Its padding is zeroed and its text scaled.
            RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) vh.likeBtn.getLayoutParams();

            rlp1.width = (int) (scale * 100);
            rlp1.height = (int) (scale * 50);
            rlp1.topMargin = (int) (10 * scale);
            rlp1.rightMargin = (int) (20 * scale);
            vh.likeBtn.setLayoutParams(rlp1);
            vh.likeBtn.setPadding(0, 0, 0, 0);
            TextUtil.setTextSize(vh.likeBtn, scale * 20);
            vh.likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Goes ahead only when isBind(position) is false. bindView is called before
                    // the request, and every outcome in setLike calls unbindView for the same
                    // position.
                    switch (view.getId()) {
                        case R.id.like_btn:
                            int position = (int) view.getTag();
                            if (!isBind(position)) {
                                bindView(position);
                                setLike(position);
                            }
                            break;
                    }
                }
            });
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        Company item = list.get(location);
        ImageLoader.getInstance().displayImage(item.getLogoPath(), vh.image, builder.build());
        vh.name.setText(item.getName());
        vh.description.setText(item.getDescr());
        // Button look follows the current follow flag, so a recycled row is redrawn for the
        // company it now shows.
        setLikeBtn(vh.likeBtn, item.getIsFollow());
        // Both tags must be refreshed on every bind, because the listeners were made for whichever
        // row first inflated this view.
        vh.likeBtn.setTag(location);
        vh.image.setTag(location);
        return convertView;
    }

    private void setLike(final int position) {
        Company item = list.get(position);
        // Asks for the opposite of the current state: a followed company sends 0 and an unfollowed
        // one sends 1.
        final int follow = item.getIsFollow() ? 0 : 1;
        SKApiManager.followCompany(item.getId(), follow, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // On a network failure the row is unbound and an alert shown; the follow flag is
                // not touched.
                unbindView(position);
                act.showAlertDialogOnMain("操作失败，请稍后再试。");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Success needs a parsed object whose status is 0. Any RuntimeException while
                // parsing or reading status, such as from non-JSON text, counts as failure.
                String string = response.body().string();
                boolean ok;
                try {
                    JSONObject object = JSON.parseObject(string);
                    ok = object.getShort("status") == 0;
                } catch (RuntimeException e) {
                    ok = false;
                }
                if (ok) {
                    // The flip and the repaint are posted to handler, with arg1 as the row and
                    // arg2 as the new state (1 means followed).
                    Message msg = handler.obtainMessage();
                    msg.what = REFRESH;
                    msg.arg1 = position;
                    msg.arg2 = follow;
                    unbindView(position);
                    handler.sendMessage(msg);
                } else {
                    unbindView(position);
                    act.showAlertDialogOnMain("操作失败，请稍后再试。");
                }
            }
        });
    }

    /**
     * Sets both the background and the label from one flag: gray with the islike text when
     * followed, red with the like text otherwise.
     */
    private void setLikeBtn(Button btn, boolean isLike) {
        if (isLike) {
            btn.setBackgroundResource(R.drawable.like_button_gray_background);
            btn.setText(R.string.enterprise_list_item_islike);
        } else {
            btn.setBackgroundResource(R.drawable.like_button_red_background);
            btn.setText(R.string.enterprise_list_item_like);
        }
    }

    private class ViewHolder {
        ImageView image;
        TextView name;
        TextView description;
        Button likeBtn;
    }
}
