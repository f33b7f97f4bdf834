/*
 * Shows a full-screen translucent overlay of hint entries, each an image plus a text label pinned
 * to an edge, a corner or an offset inside the screen, which closes on a tap anywhere. A Builder
 * fills the static script list, either from Script objects directly or by parsing JSON strings
 * from a string-array resource and scaling their offsets. The Builder also stores a static dismiss
 * listener. show() replaces any earlier Mask fragment and commits a new one; Mask.onCreateView
 * reads the static list to build one child layout per Script, and Mask.onDestroy calls the static
 * listener. Because list and listener are static, every instance shares them and the most recent
 * Builder call wins.
 */
package tech.belrovik.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class FirstOpenDialog {
    /**
     * One hint entry: pixel margins x and y, a drawable resource id for the image, the anchor on
     * screen, and the side of the image where the text goes.
     */
    public static final class Script {
        /**
         * Anchor for the entry inside the overlay; getChild maps each constant to RelativeLayout
         * alignment rules and decides which margins x and y fill.
         */
        public static enum Position {
            Top, Bottom, Left, Right, LeftTOP, LeftBottom, RightTop, RightBottom, Center
        }

        /**
         * Side of the image that holds the hint text; Top and Bottom stack the two vertically,
         * Left and Right place them side by side.
         */
        public static enum TextIndex {
            Top, Bottom, Left, Right
        }

        private Position position;
        private TextIndex index;
        /**
         * Used as left or right and top or bottom margins, chosen by position; values from JSON
         * are already multiplied by the Builder's scale.
         */
        private float x, y;
        /**
         * Drawable resource id; from JSON it comes from getIdentifier, which yields 0 when the
         * name does not resolve.
         */
        private int cursor;
        private String hint;

        public Script(float x, float y, int cursor, Position position,
                      TextIndex index, String hint) {
            super();

            this.x = x;
            this.y = y;
            this.cursor = cursor;
            this.position = position;
            this.index = index;
            this.hint = hint;
        }

        public Position getPosition() {
            return position;
        }

        public void setPosition(Position position) {
            this.position = position;
        }

        public TextIndex getIndex() {
            return index;
        }

        public void setIndex(TextIndex index) {
            this.index = index;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public int getCursor() {
            return cursor;
        }

        public void setCursor(int cursor) {
            this.cursor = cursor;
        }

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

    }

    /**
     * Fragment for the current show(); replaced on each show() and used by dismiss() and cancel().
     */
    private Mask mask;
    /**
     * Static so Mask, a static nested fragment with no link to this object, can read it while
     * building its view.
     */
    private static List<Script> scripts;
    private Activity act;
    /**
     * Static for the same reason; called from Mask.onDestroy.
     */
    private static OnDismissListener onDismissListener;

    private FirstOpenDialog(Activity context) {
        act = context;
    }

    public static final class Builder {
        private Activity act;
        private FirstOpenDialog fodf;
        /**
         * Factor from WindowSizeUtil.getWindowScale(act, 640f), computed once per Builder and
         * multiplied into JSON x and y; lists passed to setScript(List) are not scaled.
         */
        private float scale;

        public Builder(Activity context) {
            this.act = context;
            this.scale = WindowSizeUtil.getWindowScale(act, 640f);
            this.fodf = new FirstOpenDialog(context);
        }

        /**
         * Stores the caller's list as given, so its x and y must already be pixel values.
         */
        public Builder setScript(List<Script> scripts) {
            FirstOpenDialog.scripts = scripts;
            return this;
        }

        /**
         * Each array item must be a JSON object with keys cursor (a drawable name), x, y,
         * position, index and hint; position and index go through valueOf, so they must match a
         * constant name exactly, case included. An item that fails to parse is printed and
         * skipped, so the list can come out shorter than the array, or empty. Example: x 100 with
         * scale 1.5 gives a 150 px margin.
         */
        public Builder setScript(int scripts) {
            List<Script> temp = new ArrayList<Script>();
            String s[] = this.act.getResources().getStringArray(scripts);
            for (String str : s) {

                System.out.println("json:" + str);
                int img;
                try {
                    JSONObject json = JSON.parseObject(str);
                    // Looks the drawable name up in the app's own package.
                    img = act.getResources().getIdentifier(
                            json.getString("cursor"), "drawable",
                            act.getApplicationInfo().packageName);
                    temp.add(new Script(json.getFloatValue("x") * this.scale, json
                            .getFloatValue("y") * this.scale, img, Script.Position.valueOf(json
                            .getString("position")), Script.TextIndex.valueOf(json
                            .getString("index")), json.getString("hint")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Replaces any list set earlier, including one from the other overload.
            FirstOpenDialog.scripts = temp;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            FirstOpenDialog.onDismissListener = onDismissListener;
            return this;
        }

        /**
         * Returns the instance made in the Builder constructor, so repeated calls give the same
         * dialog.
         */
        public FirstOpenDialog Build() {
            return fodf;
        }
    }

    /**
     * Dismisses a mask left from an earlier show() before making a new one, so one instance never
     * stacks two overlays.
     */
    private final void createMask() {
        if (mask != null) {
            mask.dismiss();
            mask = null;
        }
        mask = new Mask();
    }

    /**
     * The script list must be set through the Builder first, as Mask.onCreateView iterates it.
     */
    public void show() {
        createMask();
        FragmentTransaction ft = act.getFragmentManager().beginTransaction();
        mask.show(ft, "mask");
    }

    public void dismiss() {
        if (mask != null) {
            mask.dismiss();
        }
    }

    /**
     * Unlike dismiss(), goes through Dialog.cancel, which reports the cancellation to the fragment
     * before it dismisses.
     */
    public void cancel() {
        if (mask != null && mask.getDialog() != null) {
            mask.getDialog().cancel();
        }
    }

    public static class Mask extends DialogFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The translucent, title-less theme keeps the activity visible behind the dimmed
            // backdrop.
            setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        }

        @Override
        public void onStart() {
            super.onStart();
            // The window is resized here, after the dialog exists, because a default dialog window
            // wraps its content; getDialog is null when the fragment is not shown as a dialog.
            Dialog dialog = getDialog();
            if (dialog != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setLayout(width, height);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            RelativeLayout mask = new RelativeLayout(getActivity());
            mask.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // ARGB colour with alpha 0x99 (153 of 255), black at about 60 % opacity.
            mask.setBackgroundColor(0x99000000);
            for (Script s1 : scripts) {
                mask.addView(getChild(s1));
            }
            // The child layouts set no click handler, so a tap anywhere on the overlay reaches
            // this listener and ends it.
            mask.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dismiss();
                }
            });
            return mask;
        }

        /**
         * Builds one entry: the position switch picks alignment rules and margins, then the index
         * switches set orientation and child order. Example: RightBottom with x 20 and y 30 aligns
         * to the bottom-right corner, 30 px above the bottom edge and 20 px from the right.
         */
        private LinearLayout getChild(Script s1) {
            LinearLayout ll = new LinearLayout(getActivity());
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            switch (s1.getPosition()) {
                case Top:
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    rlp.topMargin = (int) s1.getY();
                    rlp.leftMargin = (int) s1.getX();
                    ll.setGravity(Gravity.CENTER_HORIZONTAL);
                    break;
                case Bottom:
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rlp.bottomMargin = (int) s1.getY();
                    rlp.leftMargin = (int) s1.getX();
                    ll.setGravity(Gravity.CENTER_HORIZONTAL);
                    break;
                case Left:
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rlp.topMargin = (int) s1.getY();
                    rlp.leftMargin = (int) s1.getX();
                    ll.setGravity(Gravity.LEFT);
                    break;
                case Right:
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rlp.topMargin = (int) s1.getY();
                    rlp.rightMargin = (int) s1.getX();
                    ll.setGravity(Gravity.RIGHT);
                    break;
                case LeftBottom:
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rlp.bottomMargin = (int) s1.getY();
                    rlp.leftMargin = (int) s1.getX();
                    ll.setGravity(Gravity.LEFT);
                    break;
                case RightTop:
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    rlp.topMargin = (int) s1.getY();
                    rlp.rightMargin = (int) s1.getX();
                    ll.setGravity(Gravity.RIGHT);
                    break;
                case RightBottom:
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rlp.bottomMargin = (int) s1.getY();
                    rlp.rightMargin = (int) s1.getX();
                    ll.setGravity(Gravity.RIGHT);
                    break;
                case LeftTOP:
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    rlp.topMargin = (int) s1.getY();
                    rlp.leftMargin = (int) s1.getX();
                    ll.setGravity(Gravity.LEFT);
                    break;

                // Adds no alignment rule, so the entry starts at the top-left, shifted by x and y;
                // only its contents are centred.
                case Center:
                    rlp.topMargin = (int) s1.getY();
                    rlp.leftMargin = (int) s1.getX();
                    ll.setGravity(Gravity.CENTER);
                    break;
            }
            ll.setLayoutParams(rlp);
            ll.setBackgroundColor(Color.TRANSPARENT);
            // Orientation here and child order in the next switch together decide where the text
            // sits relative to the image.
            switch (s1.getIndex()) {
                case Top:
                case Bottom:
                    ll.setOrientation(LinearLayout.VERTICAL);

                    break;
                case Left:
                case Right:
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    break;
            }
            // Text is added first for Top and Left, so it shows above or left of the image; for
            // Bottom and Right it comes after.
            switch (s1.getIndex()) {
                case Top:
                case Left:

                    ll.addView(getText(s1.hint));
                    ll.addView(getImage(s1.getCursor()));
                    break;
                case Bottom:
                case Right:
                    ll.addView(getImage(s1.getCursor()));
                    ll.addView(getText(s1.hint));
                    break;
            }
            return ll;
        }

        private ImageView getImage(int src) {
            ImageView cur = new ImageView(getActivity());
            cur.setImageResource(src);
            cur.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            cur.setBackgroundColor(Color.TRANSPARENT);
            return cur;
        }

        private TextView getText(String hint) {
            TextView text = new TextView(getActivity());
            text.setText(hint);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            text.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Text size is 20 times the same 640-reference factor the Builder uses for offsets.
            TextUtil.setTextSize(text, 20f * WindowSizeUtil.getWindowScale(getActivity(), 640f));
            return text;
        }

        /**
         * Runs on any destruction of the fragment, whether by a tap, dismiss(), cancel() or the
         * host activity going away, and calls the shared listener each time.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            if (FirstOpenDialog.onDismissListener != null) {
                FirstOpenDialog.onDismissListener.onDismiss();
            }
        }

    }

    /**
     * Callback set through Builder.setOnDismissListener and called when the overlay's fragment is
     * destroyed.
     */
    public static interface OnDismissListener {
        public abstract void onDismiss();
    }
}
