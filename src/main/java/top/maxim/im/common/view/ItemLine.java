/*
 * Thin divider line for settings lists, built in code with an optional left indent.
 */
package top.maxim.im.common.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class ItemLine {

    public static class Builder {

        private final Context mContext;

        private int mMarginLeft;

        public Builder(Context context, ViewGroup parent) {
            mContext = context;
        }

        /**
         * The value is in pixels and is applied as a left margin, not a start margin, so it does
         * not mirror in right-to-left layouts.
         */
        public Builder setMarginLeft(int marginLeft) {
            mMarginLeft = marginLeft;
            return this;
        }

        /**
         * Each call creates a new line exactly 1 pixel high, not 1 dp, spanning the parent's
         * width.
         */
        public View build() {
            View line = new View(mContext);
            line.setBackgroundColor(Color.parseColor("#E5E5E5"));
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lp.leftMargin = mMarginLeft;
            line.setLayoutParams(lp);
            return line;
        }
    }
}
