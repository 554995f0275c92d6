/*
 * Settings row built in code: left text and a switch. setCheckStatus changes the switch without
 * calling the listener, so callers can restore a state after a failed request.
 */
package top.maxim.im.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

public class ItemLineSwitch {

    public interface OnItemSwitchListener {
        void onChecked(View view, boolean isChecked);
    }

    public static class Builder {

        private final Context mContext;

        private String mLeftText;

        private int mMarginTop;

        /**
         * Mirrors the switch state. build uses it as the initial state, user toggles update it
         * through bindListener, and setCheckStatus sets it directly.
         */
        private boolean mChecked;

        private OnItemSwitchListener mListener;

        /**
         * Null until build, and setCheckStatus only touches the view once it exists.
         */
        private Switch mSwitch;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setLeftText(String text) {
            mLeftText = text;
            return this;
        }

        /**
         * Top margin in pixels.
         */
        public Builder setMarginTop(int marginTop) {
            mMarginTop = marginTop;
            return this;
        }

        public Builder setOnItemSwitchListener(OnItemSwitchListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Before build this only records the state for build to apply. Afterwards it changes the
         * live switch silently.
         */
        public Builder setCheckStatus(boolean checked) {
            mChecked = checked;
            if (mSwitch != null) {
                // Without detaching first, setChecked would run the bound callback and report a
                // programmatic restore as if the user had toggled.
                mSwitch.setOnCheckedChangeListener(null);
                mSwitch.setChecked(checked);
                // A fresh callback is attached each time. It reads mListener when it fires, so it
                // uses whatever listener is current.
                bindListener();
            }
            return this;
        }

        public View build() {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundColor(Color.WHITE);
            int padding = dp(15);
            row.setPadding(padding, 0, padding, 0);
            row.setMinimumHeight(dp(50));
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = mMarginTop;
            row.setLayoutParams(lp);

            TextView left = new TextView(mContext);
            left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            left.setTextColor(Color.parseColor("#262626"));
            left.setText(mLeftText);
            row.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            mSwitch = new Switch(mContext);
            // The initial state is applied before any callback is bound, so building never reports
            // the starting value to the listener.
            mSwitch.setChecked(mChecked);
            bindListener();
            row.addView(mSwitch);
            return row;
        }

        /**
         * Requires mSwitch to be non-null, which holds because it is called only from build and
         * from the non-null branch of setCheckStatus. Updating mChecked keeps a later build in
         * step with the last user toggle.
         */
        private void bindListener() {
            mSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                mChecked = isChecked;
                if (mListener != null) {
                    mListener.onChecked(buttonView, isChecked);
                }
            });
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    mContext.getResources().getDisplayMetrics());
        }
    }
}
