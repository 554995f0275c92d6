/*
 * Title bar built in code inside the RelativeLayout a screen passes in: an optional back icon on
 * the left, a centred title, and an optional right text or icon. Each icon carries a word beside it.
 */
package top.maxim.im.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import top.maxim.im.R;

/**
 * Only the right-hand text view is exposed here. It is filled in only when build takes the
 * right-text branch, and stays null when the right side is an icon or is empty.
 */
public class Header {

    private TextView mRightText;

    public TextView getRightText() {
        return mRightText;
    }

    /**
     * The setters only record resource ids and listeners, and nothing touches the container until
     * build. Each build call adds a fresh set of child views, so calling it twice on one container
     * adds a second set.
     */
    public static class Builder {

        private final Context mContext;

        private final RelativeLayout mContainer;

        /**
         * 0 means no back icon, and build then adds nothing on the left. The title, right text and
         * right icon ids follow the same zero-means-absent rule.
         */
        private int mBackIcon;

        private View.OnClickListener mBackListener;

        private int mTitle;

        /**
         * A non-zero right text takes precedence: build checks it before the right icon and
         * ignores mRightIcon when both are set.
         */
        private int mRightText;

        private View.OnClickListener mRightTextListener;

        private int mRightIcon;

        private View.OnClickListener mRightIconListener;

        public Builder(Context context, RelativeLayout container) {
            mContext = context;
            mContainer = container;
        }

        public Builder setBackIcon(int iconRes, View.OnClickListener listener) {
            mBackIcon = iconRes;
            mBackListener = listener;
            return this;
        }

        public Builder setTitle(int titleRes) {
            mTitle = titleRes;
            return this;
        }

        public Builder setRightText(int textRes, View.OnClickListener listener) {
            mRightText = textRes;
            mRightTextListener = listener;
            return this;
        }

        public Builder setRightIcon(int iconRes, View.OnClickListener listener) {
            mRightIcon = iconRes;
            mRightIconListener = listener;
            return this;
        }

        public Header build() {
            Header header = new Header();
            // Every child is given this same height and vertical centring, so the back button,
            // title and right item share one baseline band. For example, 48 dp at density 2.0
            // gives 96 px.
            int height = dp(48);
            mContainer.setMinimumHeight(height);
            // Dark, so the white text that screens give an enabled action reads on it.
            mContainer.setBackgroundColor(Color.parseColor("#262626"));
            if (mBackIcon != 0) {
                // The back button uses the header_back word beside its icon, through iconButton.
                TextView back = iconButton(mBackIcon, R.string.header_back, mBackListener);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, height);
                lp.addRule(RelativeLayout.ALIGN_PARENT_START);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                mContainer.addView(back, lp);
            }
            if (mTitle != 0) {
                TextView title = new TextView(mContext);
                title.setText(mTitle);
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                title.setTextColor(Color.WHITE);
                title.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, height);
                // The title is centred in the whole container, not in the space left between the
                // side items, so a long title can run under them.
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                mContainer.addView(title, lp);
            }
            if (mRightText != 0) {
                // No text colour is set on this view, so it keeps the TextView default until a
                // caller styles it through getRightText.
                TextView right = new TextView(mContext);
                right.setText(mRightText);
                right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                right.setGravity(Gravity.CENTER);
                right.setPadding(dp(15), 0, dp(15), 0);
                right.setOnClickListener(mRightTextListener);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, height);
                lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                mContainer.addView(right, lp);
                // This is the only branch that stores a view into the returned Header. The icon
                // branch below leaves getRightText returning null.
                header.mRightText = right;
            } else if (mRightIcon != 0) {
                // A right icon is used only when no right text was set, and it carries the
                // header_add word.
                TextView right = iconButton(mRightIcon, R.string.header_add, mRightIconListener);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, height);
                lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                mContainer.addView(right, lp);
            }
            return header;
        }

        /** A placeholder icon with its word beside it, so the button reads without its art. */
        private TextView iconButton(int iconRes, int wordRes, View.OnClickListener listener) {
            TextView button = new TextView(mContext);
            // The relative variant places the drawable on the start side, so it moves to the right
            // of the word in right-to-left layouts.
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
            button.setCompoundDrawablePadding(dp(4));
            button.setText(wordRes);
            button.setTextColor(Color.WHITE);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            button.setGravity(Gravity.CENTER);
            button.setPadding(dp(12), 0, dp(12), 0);
            button.setOnClickListener(listener);
            return button;
        }

        /**
         * The cast truncates toward zero. For example, 15 dp at density 1.75 is 26.25 px, which
         * becomes 26.
         */
        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    mContext.getResources().getDisplayMetrics());
        }
    }
}
