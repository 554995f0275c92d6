/*
 * Base for screens with a title header above their content. onCreate reads the launching intent
 * through initDataFromFront, lets the subclass build the header into a RelativeLayout and the
 * content view, sets both as the content, then calls setViewListener and initDataForActivity.
 */
package top.maxim.im.common.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import top.maxim.im.common.view.Header;

/**
 * onCreateView is the only hook a subclass must implement; when onCreateHeader returns null the
 * header container stays empty and mHeader stays null.
 */
public abstract class BaseTitleActivity extends Activity {

    protected Header mHeader;

    private RelativeLayout mHeaderContainer;

    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isFullScreen is read only here, so changing its answer after onCreate has no effect.
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Runs before any view is built, so onCreateHeader and onCreateView can use values read
        // from the intent.
        initDataFromFront(getIntent());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer = new RelativeLayout(this);
        root.addView(mHeaderContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeader = onCreateHeader(mHeaderContainer);
        View content = onCreateView();
        if (content != null) {
            // A height of 0 with a weight of 1 makes the content take all the height left below
            // the header.
            root.addView(content, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        setContentView(root);
        // Listeners and data loading run only after setContentView, so the views they touch
        // already exist.
        setViewListener();
        initDataForActivity();
    }

    protected Header onCreateHeader(RelativeLayout headerContainer) {
        return null;
    }

    protected abstract View onCreateView();

    protected void setViewListener() {
    }

    protected void initDataFromFront(Intent intent) {
    }

    protected void initDataForActivity() {
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected void hideHeader() {
        // mHeaderContainer is set in onCreate, so this is only usable after onCreate has run.
        mHeaderContainer.setVisibility(View.GONE);
    }

    protected void showLoadingDialog(boolean cancelable) {
        // Nothing is shown on a finishing activity, so no dialog is opened on a window that is
        // going away.
        if (isFinishing()) {
            return;
        }
        // One dialog is reused for the activity's life; each show updates whether back can cancel
        // it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
        }
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left attached to a destroyed
        // activity.
        dismissLoadingDialog();
        super.onDestroy();
    }
}
