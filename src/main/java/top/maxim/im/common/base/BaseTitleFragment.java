/*
 * Fragment counterpart of BaseTitleActivity: the header goes into a RelativeLayout above the
 * subclass's content view (kept in mContentView); setViewListener and initDataForActivity run once
 * the view exists. onShow is a hook for the host to call when the fragment comes to the front.
 */
package top.maxim.im.common.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import top.maxim.im.common.view.Header;

public abstract class BaseTitleFragment extends Fragment {

    protected Header mHeader;

    protected View mContentView;

    private RelativeLayout mHeaderContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer = new RelativeLayout(getActivity());
        root.addView(mHeaderContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeader = onCreateHeader(mHeaderContainer);
        mContentView = onCreateView();
        if (mContentView != null) {
            root.addView(mContentView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViewListener();
        initDataForActivity();
    }

    @Override
    public void onDestroyView() {
        mContentView = null;
        super.onDestroyView();
    }

    protected Header onCreateHeader(RelativeLayout headerContainer) {
        return null;
    }

    protected abstract View onCreateView();

    protected void setViewListener() {
    }

    protected void initDataForActivity() {
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected void hideHeader() {
        mHeaderContainer.setVisibility(View.GONE);
    }

    public void onShow() {
    }
}
