/*
 * Shows one agreement as plain scrollable text under its title: type 1 is the user agreement,
 * type 2 the privacy policy, any other type the legal disclaimer.
 */
package top.maxim.im.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import top.maxim.im.R;

public class ProtocolActivity extends Activity {

    /**
     * Intent extra key read in onCreate. A missing extra falls back to TYPE_LEGAL_DISCLAIMER.
     */
    public static final String EXTRA_TYPE = "protocol_type";

    public static final int TYPE_LEGAL_DISCLAIMER = 0;

    public static final int TYPE_USER_PROTOCOL = 1;

    public static final int TYPE_PRIVACY_POLICY = 2;

    public static void openProtocol(Context context, int type) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value other than 1 or 2, including the missing-extra default of 0, keeps the
        // disclaimer ids set just below.
        int type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_LEGAL_DISCLAIMER);
        int titleId = R.string.USER_LEGAL_DISCLAIMER_TITLE;
        int textId = R.string.USER_LEGAL_DISCLAIMER_TEXT;
        if (type == TYPE_USER_PROTOCOL) {
            titleId = R.string.USER_PROTOCOL_TITLE;
            textId = R.string.USER_PROTOCOL_TEXT;
        } else if (type == TYPE_PRIVACY_POLICY) {
            titleId = R.string.USER_PRIVACY_POLICY_TITLE;
            textId = R.string.USER_PRIVACY_POLICY_TEXT;
        }
        // The same title id is used for the window title and for the heading view below.
        setTitle(titleId);

        // 16 dp is converted by display density and truncated. At density 3.0 this gives 48 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        // This single-argument overload sizes the text in sp, so it follows the user's font scale.
        title.setTextSize(18);
        title.setText(titleId);
        layout.addView(title);

        TextView content = new TextView(this);
        content.setPadding(0, padding, 0, 0);
        content.setText(textId);
        layout.addView(content);

        // A ScrollView takes one child, so the title and text are wrapped in one layout and scroll
        // together.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }
}
