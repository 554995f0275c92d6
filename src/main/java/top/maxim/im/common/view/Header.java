/*
 * Title bar built in code inside the RelativeLayout a screen passes in: an optional back icon on
 * the left, a centred title, and an optional right text or icon.
 */
package top.maxim.im.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Header {

    private TextView mRightText;

    public TextView getRightText() {
        return mRightText;
    }

    public static class Builder {

        private final Context mContext;

        private final RelativeLayout mContainer;

        private int mBackIcon;

        private View.OnClickListener mBackListener;

        private int mTitle;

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
            int height = dp(48);
            mContainer.setMinimumHeight(height);
            if (mBackIcon != 0) {
                ImageView back = new ImageView(mContext);
                back.setImageResource(mBackIcon);
                back.setScaleType(ImageView.ScaleType.CENTER);
                back.setOnClickListener(mBackListener);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(height, height);
                lp.addRule(RelativeLayout.ALIGN_PARENT_START);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                mContainer.addView(back, lp);
            }
            if (mTitle != 0) {
                TextView title = new TextView(mContext);
                title.setText(mTitle);
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, height);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                mContainer.addView(title, lp);
            }
            if (mRightText != 0) {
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
                header.mRightText = right;
            } else if (mRightIcon != 0) {
                ImageView right = new ImageView(mContext);
                right.setImageResource(mRightIcon);
                right.setScaleType(ImageView.ScaleType.CENTER);
                right.setOnClickListener(mRightIconListener);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(height, height);
                lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                mContainer.addView(right, lp);
            }
            return header;
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    mContext.getResources().getDisplayMetrics());
        }
    }
}
