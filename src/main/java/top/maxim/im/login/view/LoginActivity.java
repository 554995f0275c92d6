/*
 * Builds the login form in code from two text fields and a button. The button runs login, which
 * trims both fields, checks them, and then calls UserManager.signInByName. Only on a successful
 * code does the flow save the credentials and the session values the client now holds, open
 * HomeActivity and finish. Finishing removes the login screen from the back stack.
 */
package top.maxim.im.login.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import im.floo.floolib.BMXClient;
import top.maxim.im.R;
import top.maxim.im.bmxmanager.BaseManager;
import top.maxim.im.bmxmanager.UserManager;
import top.maxim.im.common.utils.SharePreferenceUtils;
import top.maxim.im.common.utils.ToastUtil;
import top.maxim.im.contact.view.HomeActivity;

/**
 * Login with user name and password; empty fields are refused, success goes home.
 */
public class LoginActivity extends Activity {

    EditText mUserName;

    EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mUserName = new EditText(this);
        mUserName.setHint(R.string.login_user_name);
        mPassword = new EditText(this);
        mPassword.setHint(R.string.login_password);
        Button login = new Button(this);
        login.setText(R.string.login);
        login.setOnClickListener(v -> login());
        layout.addView(mUserName);
        layout.addView(mPassword);
        layout.addView(login);
        setContentView(layout);
    }

    private void login() {
        // Both fields are trimmed, so "  bob " signs in as "bob", and a field holding only spaces
        // counts as empty.
        final String name = mUserName.getText().toString().trim();
        final String pwd = mPassword.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            ToastUtil.showTextViewPrompt(getString(R.string.login_empty));
            return;
        }
        UserManager.getInstance().signInByName(name, pwd, code -> {
            if (!BaseManager.bmxFinish(code)) {
                ToastUtil.showTextViewPrompt(getString(R.string.login_failed));
                return;
            }
            // Saving runs before HomeActivity starts, so the stored session values are in place
            // when home opens.
            saveLogin(name, pwd);
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        });
    }

    /**
     * The token and user id are read from BMXClient at call time. They are meaningful only after a
     * successful sign-in, which is where login calls this.
     */
    static void saveLogin(String name, String pwd) {
        SharePreferenceUtils prefs = SharePreferenceUtils.getInstance();
        prefs.putUserName(name);
        prefs.putUserPwd(pwd);
        prefs.putToken(BMXClient.getInstance().getToken());
        prefs.putUserId(BMXClient.getInstance().getUserId());
        prefs.flush();
    }
}
