/*
 * Pop-up list of menu rows built in code, shown below its anchor or at a screen position; tapping
 * a row dismisses the window and reports that row's bean.
 */
package top.maxim.im.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import top.maxim.im.common.bean.RightMenuBean;

/**
 * Construct it with an anchor, fill it with setMenuData, then call showMenu or showMenuAt. The
 * click listener may be set at any time before a tap, because each row reads it when tapped.
 */
public class RightMenuPopWindow extends PopupWindow {

    public interface OnMenuClickListener {
        void onMenuClick(RightMenuBean bean);
    }

    private final Context mContext;

    private final View mAnchor;

    private final LinearLayout mMenuLayout;

    private OnMenuClickListener mListener;

    public RightMenuPopWindow(Context context, View anchor) {
        super(context);
        mContext = context;
        mAnchor = anchor;
        mMenuLayout = new LinearLayout(context);
        mMenuLayout.setOrientation(LinearLayout.VERTICAL);
        mMenuLayout.setBackgroundColor(Color.WHITE);
        setContentView(mMenuLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background, together with the outside-touchable and focusable settings, lets
        // a tap outside the window or the back key dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setMenuData(List<RightMenuBean> menuBeans) {
        // Old rows are removed first, so repeated calls replace the menu instead of appending to
        // it. A null list leaves the menu empty.
        mMenuLayout.removeAllViews();
        if (menuBeans == null) {
            return;
        }
        // The padding is 12 dp, doubled horizontally. At density 2.0 that is 24 px above and below
        // each row and 48 px at the sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                mContext.getResources().getDisplayMetrics());
        for (RightMenuBean bean : menuBeans) {
            TextView item = new TextView(mContext);
            item.setText(bean.getTitle());
            item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            item.setTextColor(Color.parseColor("#262626"));
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setOnClickListener(v -> {
                // The window is dismissed before the listener runs, so it is already closed when
                // the listener, for example, opens another screen.
                dismiss();
                if (mListener != null) {
                    // Each row's lambda captures its own bean, so a tap reports the entry that row
                    // was built from.
                    mListener.onMenuClick(bean);
                }
            });
            mMenuLayout.addView(item);
        }
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        mListener = listener;
    }

    public void showMenu() {
        // The menu opens just below the anchor view.
        showAsDropDown(mAnchor);
    }

    public void showMenuAt(int x, int y) {
        // With NO_GRAVITY, x and y are pixel offsets from the top-left. The anchor only supplies
        // the window to attach to.
        showAtLocation(mAnchor, Gravity.NO_GRAVITY, x, y);
    }
}
