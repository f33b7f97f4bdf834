/*
 * Builds the shared page frame: a header from layout_header with optional left and right buttons
 * and a centred title, and a footer from layout_footer split into equal-width slots. Both builders
 * first fill the shared static scale, then multiply design sizes by it. Callers find the created
 * views through the id constants here; footer slot n gets id FOOTER_DEFAULT_ID + n.
 */
package tech.belrovik.tools;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tech.belrovik.shuangkuai.R;

/**
 * 功能描述：用于快速搭建一个通用页面框架
 */
public class CreateElementUtil
{
    /**
     * Cached value from WindowSizeUtil.getWindowScale with base 640. 0 means not yet computed. It
     * is computed once, by whichever of createHeader or createFooter runs first, and then reused
     * for every later activity.
     */
    private static float scale;
    /**
     * Values for createHeader's btnType. Any other value adds no buttons and leaves only the
     * title.
     */
    public static final int ONLY_LEFT_BTN = 0,
            ONLY_RIGHT_BTN = 1,
            BOTH_BTN = 2;
    /**
     * Ids set on the created title and left button so callers can look them up with findViewById
     * on the returned header.
     */
    public static final int HEADER_TITLE_ID = R.id.HEADER_TITLE_ID,
            HEADER_LEFT_BTN_ID = R.id.HEADER_LEFT_BTN_ID;

    public static final int HEADER_RIGHT_BTN_ID = R.id.HEADER_RIGHT_BTN_ID;

    /**
     * 创建一个界面的头布局
     */
    public static RelativeLayout createHeader(Activity act, int btnType)
    {
        if (0 >= scale)
            scale = WindowSizeUtil.getWindowScale(act, 640);
        RelativeLayout r = (RelativeLayout) View.inflate(act, R.layout.layout_header, null);
        // Header height is 88 design units, so with scale 1.5 it is 132 px.
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (88 * scale));

        r.setLayoutParams(p);
        // The buttons are added before the title. addHeaderBtn reads scale, which was set just
        // above.
        switch (btnType)
        {
            case ONLY_LEFT_BTN:
                addHeaderBtn(act, r, true, false);
                break;
            case ONLY_RIGHT_BTN:
                addHeaderBtn(act, r, false, true);
                break;
            case BOTH_BTN:
                addHeaderBtn(act, r, true, true);
                break;
        }
        TextView title = new TextView(act);
        // Title text size is 36 design units times scale, e.g. 54 at scale 1.5.
        TextUtil.setTextSize(title, 36 * scale);

        title.setTextColor(Color.WHITE);
        title.setId(HEADER_TITLE_ID);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        title.setLayoutParams(rlp);
        ((RelativeLayout) r.findViewById(R.id.middle)).addView(title);
        return r;
    }

    public static final int HEADER_SEARCH_BTN_ID = 1005;

    /**
     * Adds a left button when l is true and a right button when r is true, each into the inflated
     * child container with id left or right. It uses the static scale, so it must only run after
     * scale is set, as createHeader ensures.
     */
    private static void addHeaderBtn(Activity act, RelativeLayout p, boolean l, boolean r)
    {
        if (l)
        {
            // The left button is a square of 70 × scale, e.g. 105 px at scale 1.5, vertically
            // centred in its container.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int) (70 * scale), (int) (70 * scale));
            rlp.addRule(RelativeLayout.CENTER_VERTICAL);
            Button b = new Button(act);
            b.setId(HEADER_LEFT_BTN_ID);
            b.setLayoutParams(rlp);
            ((RelativeLayout) p.findViewById(R.id.left)).addView(b);
            RelativeLayout.LayoutParams rlp0 = (RelativeLayout.LayoutParams) p.findViewById(R.id.left).getLayoutParams();
            p.findViewById(R.id.left).setLayoutParams(rlp0);
        }

        if (r)
        {
            Button b = new Button(act);
            b.setId(HEADER_RIGHT_BTN_ID);
            // The right button gets a selector text colour, the transparent alpha0 background and
            // text size 30 × scale. No label is set here, so callers set the text through
            // HEADER_RIGHT_BTN_ID.
            b.setTextColor(act.getResources().getColorStateList(R.color.text_btn_selector));
            b.setBackgroundColor(act.getResources().getColor(R.color.alpha0));
            TextUtil.setTextSize(b, 30 * scale);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int) (70 * scale), (int) (70 * scale));
            rlp.addRule(RelativeLayout.CENTER_VERTICAL);
            // Pinned to the right edge of the right container, so it sits at the far right of the
            // header.
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            b.setLayoutParams(rlp);
            ((RelativeLayout) p.findViewById(R.id.right)).addView(b);
            RelativeLayout.LayoutParams rlp0 = (RelativeLayout.LayoutParams) p.findViewById(R.id.right).getLayoutParams();
            p.findViewById(R.id.right).setLayoutParams(rlp0);
        }
    }

    /**
     * Base for footer slot ids. Slots are numbered from 1, so the first slot is 20001.
     */
    public static final int FOOTER_DEFAULT_ID = 20000;

    /**
     * 创建一个界面的脚布局
     */
    public static LinearLayout createFooter(Activity act, int count)
    {
        if (0 >= scale)
            scale = WindowSizeUtil.getWindowScale(act, 640);
        LinearLayout l = (LinearLayout) View.inflate(act, R.layout.layout_footer, null);
        l.setOrientation(LinearLayout.HORIZONTAL);
        // These are RelativeLayout params, so the footer is meant to be added to a RelativeLayout
        // parent, where it sticks to the bottom at 98 × scale high.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (98 * scale));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        l.setLayoutParams(rlp);
        // Width 0 with weight 1 splits the footer width equally among all slots. The one params
        // object is shared by every slot.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT);
        llp.weight = 1;
        // With count 3 the slots get ids 20001, 20002 and 20003. A count of 0 or less gives an
        // empty footer.
        for (int i = 1; i <= count; i++)
        {
            LinearLayout fl = new LinearLayout(act);
            fl.setOrientation(LinearLayout.VERTICAL);
            fl.setGravity(Gravity.CENTER);
            fl.setLayoutParams(llp);
            fl.setId(i + FOOTER_DEFAULT_ID);
            l.addView(fl);
        }
        return l;
    }
}
