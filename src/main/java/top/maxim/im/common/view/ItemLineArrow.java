/*
 * Settings row built in code: start text, end text and a trailing arrow; the whole row is
 * clickable.
 */
package top.maxim.im.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ItemLineArrow {

    public static class Builder {

        private final Context mContext;

        private String mStartContent;

        private String mEndContent;

        private View.OnClickListener mListener;

        /**
         * Null until build. It then keeps the end text view of the latest build, so setEndContent
         * can change the shown text afterwards.
         */
        private TextView mEndView;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setStartContent(String content) {
            mStartContent = content;
            return this;
        }

        /**
         * Before build this sets the initial end text; afterwards it updates the shown text.
         */
        public Builder setEndContent(String content) {
            mEndContent = content;
            if (mEndView != null) {
                mEndView.setText(content);
            }
            return this;
        }

        public Builder setOnItemClickListener(View.OnClickListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Each call builds a new row and repoints mEndView at it, so later setEndContent calls
         * update only the newest row.
         */
        public View build() {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundColor(Color.WHITE);
            int padding = dp(15);
            row.setPadding(padding, 0, padding, 0);
            row.setMinimumHeight(dp(50));
            row.setLayoutParams(new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView start = new TextView(mContext);
            start.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            start.setTextColor(Color.parseColor("#262626"));
            start.setText(mStartContent);
            // Width 0 with weight 1 lets the start text take all width left after the end text and
            // arrow. This pushes those two to the end edge.
            row.addView(start, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            mEndView = new TextView(mContext);
            mEndView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            mEndView.setTextColor(Color.GRAY);
            mEndView.setText(mEndContent);
            row.addView(mEndView);

            TextView arrow = new TextView(mContext);
            // The arrow is a plain ">" character, not a drawable, so it follows the text size and
            // colour set here.
            arrow.setText(">");
            arrow.setTextColor(Color.GRAY);
            arrow.setPadding(dp(8), 0, 0, 0);
            row.addView(arrow);

            // The child text views are not made clickable, so taps on them reach the row and fire
            // this single listener.
            row.setOnClickListener(mListener);
            return row;
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    mContext.getResources().getDisplayMetrics());
        }
    }
}
