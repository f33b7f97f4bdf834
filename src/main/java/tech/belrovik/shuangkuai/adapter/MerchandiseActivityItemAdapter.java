/*
 * Binds ActivityDetail entries to fixed-width grid cells showing an image, title, final price, a
 * struck-through original price and, outside private mode, a commission line. getView builds and
 * sizes a cell once and stores its ViewHolder in the tag. On every call it loads the image through
 * Universal Image Loader, using options from the inherited builder, and fills in the texts. The
 * mode passed to the constructor decides at cell creation whether the commission view is hidden or
 * held in the holder, and binding checks the holder for it. Mode is set only in the constructor,
 * so every cell of one adapter takes the same branch.
 */
package tech.belrovik.shuangkuai.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import tech.belrovik.shuangkuai.R;
import tech.belrovik.shuangkuai.api.model.ActivityDetail;
import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.shuangkuai.baseclass.BaseAdapter;
import tech.belrovik.tools.TextUtil;

public class MerchandiseActivityItemAdapter extends BaseAdapter {
    private List<ActivityDetail> list;
    /**
     * Compared with R.id.Activity_Information_Mode_Private; any other value shows the commission
     * line.
     */
    private int mode;

    public MerchandiseActivityItemAdapter(Activity act, List<ActivityDetail> list, int mode) {
        this.act = (BaseActivity) act;
        this.list = list;
        this.mode = mode;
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

    @Override
    public View getView(int location, View view, ViewGroup parent) {
        ViewHolder vh;
        if (view == null) {
            view = View.inflate(act, R.layout.layout_item_merchandise_activity_gridview, null);
            // The cell is 290*scale pixels wide, e.g. 435 at scale 1.5, and its height follows the
            // content.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams((int) (290 * scale), AbsListView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);

            vh = new ViewHolder();

            vh.image = (ImageView) view.findViewById(R.id.image);
            // The image fills the cell width and is 304*scale tall; FIT_XY stretches the bitmap to
            // exactly that box whatever its aspect ratio.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (304 * scale));
            vh.image.setLayoutParams(rlp);
            vh.image.setAdjustViewBounds(true);
            vh.image.setScaleType(ImageView.ScaleType.FIT_XY);
            ((View) vh.image.getParent()).setPadding(0, 0, 0, 0);
            ((View) vh.image.getParent()).setBackgroundColor(act.getResources().getColor(R.color.white));

            vh.title = (TextView) view.findViewById(R.id.title);
            TextUtil.setTextSize(vh.title, 27.5f * scale);
            vh.title.setPadding((int) (7.7 * scale), 0, 0, 0);

            vh.current = (TextView) view.findViewById(R.id.current);
            TextUtil.setTextSize(vh.current, 24.5f * scale);
            vh.current.setPadding((int) (7.7 * scale), 0, 0, 0);

            vh.original = (TextView) view.findViewById(R.id.original);
            TextUtil.setTextSize(vh.original, 21.5f * scale);
            vh.original.setPadding((int) (7.7 * scale), 0, 0, 0);
            // OR-ing the flag keeps the paint's existing flags and adds strike-through to the
            // original price.
            vh.original.getPaint().setFlags(vh.original.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // Leaving vh.commision null here is what the null check during binding relies on.
            if (mode == R.id.Activity_Information_Mode_Private) {
                view.findViewById(R.id.commision).setVisibility(View.GONE);
            }
            else {
                vh.commision = (TextView) view.findViewById(R.id.commision);
                TextUtil.setTextSize(vh.commision, 21.5f * scale);
                vh.commision.setPadding((int) (7.7 * scale), 0, 0, 0);
            }
            // The add button in the layout is hidden in every cell.
            view.findViewById(R.id.add_btn).setVisibility(View.GONE);

            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        ActivityDetail item = list.get(location);

        // The shared builder is set up on every bind, so the empty-URI and failure placeholders
        // and the loading indicator are in place before build() makes the options for this image.
        builder.showImageForEmptyUri(R.drawable.none_image_background);
        builder.showImageOnFail(R.drawable.none_image_background);
        builder.showImageOnLoading(R.drawable.progress_circular);
        ImageLoader.getInstance().displayImage(item.getImagePath(), vh.image, builder.build());

        vh.title.setText(item.getItemName());
        // The final price gets a fixed one-character prefix, and the original price is prefixed
        // with the R.string.price text.
        vh.current.setText("\uffe5" + item.getFinalPrice());
        vh.original.setText(act.getResources().getString(R.string.price) + item.getPrice());
        // the commission view is hidden and never bound in private mode
        if (vh.commision != null) {
            vh.commision.setText(act.getResources().getString(R.string.commission) + item.getCommission());
        }

        return view;
    }

    protected class ViewHolder {
        ImageView image;
        TextView title;
        TextView current;
        TextView original;
        TextView commision;
        Button addBtn;
    }
}
