/*
 * Shows an in-app browser whose start page comes from the app config string, with an address bar
 * that can be toggled and typed into. Every navigation requested in the main WebView, typed in the
 * bar or opened as a popup passes through handleOverride. It either lets the WebView load, sends
 * non-http schemes to another app, or asks the server about the host before loading. The
 * trusted-host set, the warning timestamps, the last verified host and the start-URL flag are
 * shared state across these paths, and bindWebView resets the last two before each fresh load.
 * Popup windows get a throwaway WebView whose first real URL is moved into the main WebView.
 */
package top.maxim.im.contact.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import top.maxim.im.R;
import top.maxim.im.bmxmanager.AppManager;
import top.maxim.im.common.base.BaseTitleFragment;
import top.maxim.im.common.utils.CommonUtils;
import top.maxim.im.common.utils.dialog.CommonDialog;
import top.maxim.im.common.utils.dialog.DialogUtils;
import top.maxim.im.common.view.Header;
import top.maxim.im.net.HttpResponseCallback;

@NBSInstrumented
public class WebFragment extends BaseTitleFragment {

    private static final String APP_CONFIG_KEY = "custom_page";
    /**
     * Window during which a second-level domain whose "warning" reply the user confirmed passes
     * handleOverride without asking the server again.
     */
    private static final long WARNING_CACHE_DURATION_MS = 10_000L;
    private static final String DEFAULT_URL = "https://www.chat-home.example";

    private WebView mWebView;
    private View mUrlBar;
    private EditText mUrlEt;
    private TextView mUrlBackIv;

    private String mUrl;//the current loaded url
    private boolean mUrlVisible = false;
    /**
     * Set once the start URL has taken its single pass through handleOverride; cleared on each
     * bindWebView.
     */
    private boolean mInitialUrlChecked;
    /**
     * Host most recently allowed. Navigations to exactly this host skip the server check.
     */
    private String mLastVerifiedHost;
    /**
     * Hosts allowed for the life of this fragment instance; nothing removes entries.
     */
    private final Set<String> mTrustedHosts = new HashSet<>();
    /**
     * Keyed by second-level domain; each value is the SystemClock.elapsedRealtime() reading when
     * the user confirmed the warning.
     */
    private final Map<String, Long> mWarningTimestamps = new HashMap<>();

    @Override
    protected void initDataForActivity() {
        super.initDataForActivity();
        loadUrl();
    }

    @Override
    protected Header onCreateHeader(RelativeLayout headerContainer) {
        return new Header.Builder(getActivity(), headerContainer).build();
    }

    @Override
    protected View onCreateView() {
        hideHeader();

        View root = View.inflate(getActivity(), R.layout.fragment_web, null);
        mWebView = root.findViewById(R.id.webview);
        mUrlBar = root.findViewById(R.id.url_bar);
        mUrlEt = root.findViewById(R.id.url_et);
        mUrlBackIv = root.findViewById(R.id.icon_back_iv);
        return root;
    }

    /**
     * The WebView is destroyed before super and nulled, so onShow and the listeners hit their null
     * guards afterwards.
     */
    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onShow() {
        if (mContentView != null) {
            // Reloads only when the WebView has no URL, so returning to the fragment keeps the
            // current page.
            if (mWebView != null && TextUtils.isEmpty(mWebView.getUrl())) {
                loadUrl();
            }
        }
    }

    @Override
    protected void setViewListener() {
        mUrlBackIv.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            }
            NBSActionInstrumentation.onClickEventExit();
        });

        mUrlEt.setOnEditorActionListener((v, actionId, event) -> {
            boolean isGoAction = actionId == EditorInfo.IME_ACTION_GO;
            // Hardware Enter is acted on only on key-up. Key-down is consumed, whatever the action
            // id, since the text view hands key-up on only after that, so each press loads once.
            boolean isEnterKey = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            if (isEnterKey && event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            }
            boolean isEnterAction = isEnterKey && event.getAction() == KeyEvent.ACTION_UP;
            if (isGoAction || isEnterAction) {
                loadAddressFromInput();
                return true;
            }

            return false;
        });
    }

    /**
     * Runs on every loadUrl call with a non-empty address. It reapplies settings, installs fresh
     * clients and loads mUrl.
     */
    private void bindWebView() {
        if (mWebView == null) {
            return;
        }

        // 隐藏Webview滚动条
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        configureWebSettings(mWebView);
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager != null) {
            cookieManager.setAcceptCookie(true);
            // Third-party cookies are a per-WebView setting, so they are set for the main view
            // here.
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The popup WebView is handed back through the transport but never added to the
                // layout. It exists only to capture the URL the page opens.
                WebView popupWebView = new WebView(getActivity());
                configureWebSettings(popupWebView);
                NBSWebViewClient client = new NBSWebViewClient() {
                    // Override, page-started and page-finished can all fire for one navigation.
                    // This flag makes only the first one forward the URL.
                    private boolean mPopupUrlHandled;

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // about:blank is allowed to load in the popup, so a window that opens
                        // blank first is not forwarded or destroyed.
                        if (isBlankUrl(url)) {
                            return false;
                        }
                        return handlePopupNavigation(view, url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        if (request == null || request.getUrl() == null) {
                            return false;
                        }

                        String url = request.getUrl().toString();
                        if (isBlankUrl(url)) {
                            return false;
                        }
                        return handlePopupNavigation(view, url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        if (mPopupUrlHandled || isBlankUrl(url)) {
                            return;
                        }
                        mPopupUrlHandled = true;
                        loadPopupUrlInMainWebView(url);
                        // Loading is stopped before destroy so the popup does not keep fetching
                        // the page.
                        view.stopLoading();
                        view.destroy();
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Fallback for a URL that neither the override nor onPageStarted handled.
                        if (mPopupUrlHandled || isBlankUrl(url)) {
                            return;
                        }
                        handlePopupNavigation(view, url);
                    }

                    private boolean handlePopupNavigation(WebView popupView, String url) {
                        mPopupUrlHandled = true;
                        loadPopupUrlInMainWebView(url);
                        popupView.destroy();
                        return true;
                    }
                };

                NBSWebLoadInstrument.setWebViewClient(popupWebView, client);
                // resultMsg.obj is the WebViewTransport. The new WebView must be set on it before
                // sendToTarget, and returning true reports that the window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(popupWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });
        NBSWebViewClient webViewClient = new NBSWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleOverride(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request == null || request.getUrl() == null) {
                    return false;
                }
                return handleOverride(view, request.getUrl().toString());
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Keeps the address bar in step with back/forward and redirects as well as with
                // new loads.
                syncNavigatedAddress(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                syncNavigatedAddress(url);
            }
        };

        NBSWebLoadInstrument.setWebViewClient(mWebView, webViewClient);
        // Reset here so the start URL gets its one pass again and no host stays verified from an
        // earlier load.
        mInitialUrlChecked = false;
        mLastVerifiedHost = null;
        NBSWebLoadInstrument.loadUrl(mWebView, mUrl);
    }

    /**
     * 处理跳转白名单
     */
    private boolean handleOverride(WebView view, String url) {
        // Returning false lets the WebView load the URL itself. Returning true means this code has
        // taken over, or blocked, the navigation.
        if (view == null || TextUtils.isEmpty(url)) {
            return false;
        }

        if (isBlankUrl(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri == null ? null : uri.getScheme();
        if (!isHttpOrHttps(scheme)) {
            // For example, a "tel:" link goes to an external app and the WebView never loads it.
            return openExternalUrl(url);
        }

        String host = getHost(url);
        if (TextUtils.isEmpty(host)) {
            // URL.getHost() gives an empty string when there is no host, and getHost gives null
            // when parsing fails. Both fall back to the WebView.
            return false;
        }

        // For example, "m.news.example.com" gives "example.com".
        String secondLevelDomain = getSecondLevelDomain(host);
        //同二级域相同不再提示
        if (isSameInitialSecondLevelDomain(secondLevelDomain)) {
            // The host is also recorded as trusted and last verified, so later checks end at the
            // earlier branches.
            mTrustedHosts.add(host);
            mLastVerifiedHost = host;
            return false;
        }

        // Example: a warning stored at 100000 ms and a request at 108000 ms gives 8000 ≤ 10000, so
        // it passes. At 111000 ms it would go on to the remaining checks.
        if (isRecentlyWarned(secondLevelDomain)) {
            mTrustedHosts.add(host);
            mLastVerifiedHost = host;
            return false;
        }

        // 同主机没有必要重新检查
        if (mTrustedHosts.contains(host)) {
            return false;
        }

        // The exact start URL passes once without a server check. That pass sets the last verified
        // host but does not add it to the trusted set.
        if (!mInitialUrlChecked && TextUtils.equals(url, mUrl)) {
            mInitialUrlChecked = true;
            mLastVerifiedHost = host;
            return false;
        }

        if (TextUtils.equals(host, mLastVerifiedHost)) {
            return false;
        }

        // Returns true so the WebView does not load now. Any load happens later, in the server
        // reply handler.
        verifyDomainAndLoad(view, url, host);
        return true;
    }

    private boolean openExternalUrl(String url) {
        if (getActivity() == null || TextUtils.isEmpty(url)) {
            return false;
        }

        // CATEGORY_BROWSABLE limits the match to activities that accept links opened from a
        // browser.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("WebFragment", "No activity found to handle url: " + url, e);
        }
        // Returns true even when no app can handle the URL; that case is only logged. Either way
        // the WebView does not try the non-http URL.
        return true;
    }

    private void loadAddressFromInput() {
        String inputUrl = normalizeInputUrl(mUrlEt.getText().toString());
        if (TextUtils.isEmpty(inputUrl) || mWebView == null) {
            return;
        }

        hideKeyboard();

        if (handleOverride(mWebView, inputUrl)) {
            return;
        }

        updateAddressBar(inputUrl);
        mUrlEt.setSelection(mUrlEt.getText().length());
        NBSWebLoadInstrument.loadUrl(mWebView, inputUrl);
    }

    private void loadPopupUrlInMainWebView(String url) {
        if (mWebView == null || TextUtils.isEmpty(url) || isBlankUrl(url)) {
            return;
        }

        // Popup URLs go through the same gate as in-page navigation, so a popup cannot skip the
        // domain check.
        if (handleOverride(mWebView, url)) {
            return;
        }

        NBSWebLoadInstrument.loadUrl(mWebView, url);
    }

    private void verifyDomainAndLoad(WebView view, String url, String host) {
        AppManager.getInstance().getDomainAccessibility(host, new HttpResponseCallback<String>() {
            @Override
            public void onResponse(String result) {
                // A reply that arrives after the fragment left its activity, or after its WebView
                // was destroyed, is dropped.
                if (!isAdded() || view != mWebView) {
                    return;
                }
                // Replies are compared case-sensitively. Anything other than "safe" or "warning",
                // and any request failure, shows a dialog whose buttons do nothing, so the page is
                // not loaded.
                if ("safe".equals(result)) {
                    mTrustedHosts.add(host);
                    // The URL loads into the view given here, which on every path into this method
                    // is the main WebView.
                    NBSWebLoadInstrument.loadUrl(view, url);
                    mLastVerifiedHost = host;
                } else if ("warning".equals(result)) {
                    String secondLevelDomain = getSecondLevelDomain(host);
                    Log.d("WebFragment", "verifyDomainAndLoad warning:" + url);
                    DialogUtils.getInstance().showDialog(getActivity(), getString(R.string.web_domain_check_title), getString(R.string.web_domain_warning), new CommonDialog.OnDialogListener() {
                        @Override
                        public void onConfirmListener() {
                            // Confirming trusts the host for the rest of the fragment's life, so
                            // later links to it skip the server, and starts the 10-second pass
                            // window for the whole second-level domain.
                            markWarning(secondLevelDomain);
                            mTrustedHosts.add(host);
                            mLastVerifiedHost = host;
                            NBSWebLoadInstrument.loadUrl(view, url);
                        }

                        @Override
                        public void onCancelListener() {

                        }
                    });
                } else {
                    DialogUtils.getInstance().showDialog(getActivity(), getString(R.string.web_domain_check_title), getString(R.string.web_domain_blocked), new CommonDialog.OnDialogListener() {
                        @Override
                        public void onConfirmListener() {

                        }

                        @Override
                        public void onCancelListener() {

                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, String errorRes, Throwable e) {
                if (!isAdded() || view != mWebView) {
                    return;
                }
                DialogUtils.getInstance().showDialog(getActivity(), getString(R.string.web_domain_check_title), getString(R.string.web_domain_blocked), new CommonDialog.OnDialogListener() {
                    @Override
                    public void onConfirmListener() {

                    }

                    @Override
                    public void onCancelListener() {
                    }
                });
            }
        });
    }

    private void loadUrl() {
        // The config value and DEFAULT_URL go through resolveUrl, and the result is normalised
        // like typed input.
        mUrl = normalizeInputUrl(WebPageConfig.resolveUrl(CommonUtils.getAppConfigString(APP_CONFIG_KEY), DEFAULT_URL));
        updateAddressBar(mUrl);

        // With no usable address, the view is blanked and the clients are not installed.
        if (TextUtils.isEmpty(mUrl)) {
            if (mWebView != null) {
                NBSWebLoadInstrument.loadUrl(mWebView, "about:blank");
            }
            return;
        }
        bindWebView();
    }

    public void toggleUrlVisibility() {
        // The flag flips even when the bar view is missing, so a later call still alternates
        // correctly.
        mUrlVisible = !mUrlVisible;
        if (mUrlBar != null) {
            mUrlBar.setVisibility(mUrlVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    private String getHost(String url) {
        try {
            // java.net.URL throws for unknown schemes and malformed text. Such input yields null.
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
        }
        return null;
    }

    private String getSecondLevelDomain(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        String[] parts = host.split("\\.");
        // A single-label host such as "localhost" is returned unchanged.
        if (parts.length < 2) {
            return host;
        }

        return parts[parts.length - 2] + "." + parts[parts.length - 1];
    }

    private boolean isBlankUrl(String url) {
        return "about:blank".equalsIgnoreCase(url);
    }

    private boolean isHttpOrHttps(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private String normalizeInputUrl(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }

        String trimmed = input.trim();
        if (TextUtils.isEmpty(trimmed)) {
            return "";
        }

        String lowerCase = trimmed.toLowerCase();
        if (lowerCase.startsWith("http://") || lowerCase.startsWith("https://")) {
            return trimmed;
        }

        return "https://" + trimmed;
    }

    private void updateAddressBar(String url) {
        if (TextUtils.isEmpty(url) || mUrlEt == null) {
            return;
        }

        // Also overwrites mUrl, so the start-URL pass and the same-domain check compare against
        // the most recently shown address. Nothing is updated while mUrlEt is null.
        mUrl = url;
        mUrlEt.setText(url);
    }

    private void syncNavigatedAddress(String url) {
        if (mUrlEt != null) {
            // Focus is dropped before the text is replaced, on every history update and page
            // finish.
            mUrlEt.clearFocus();
        }
        updateAddressBar(url);
    }

    private void hideKeyboard() {
        if (getActivity() == null || mUrlEt == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mUrlEt.getWindowToken(), 0);
        }
        mUrlEt.clearFocus();
    }

    private boolean isRecentlyWarned(String secondLevelDomain) {
        if (TextUtils.isEmpty(secondLevelDomain)) {
            return false;
        }

        // A domain matching the current address's second-level domain counts as warned without any
        // timestamp.
        if (isSameInitialSecondLevelDomain(secondLevelDomain)) {
            return true;
        }

        Long warnedAt = mWarningTimestamps.get(secondLevelDomain);
        // elapsedRealtime is monotonic, so wall-clock changes do not lengthen or shorten the
        // window.
        return warnedAt != null && SystemClock.elapsedRealtime() - warnedAt <= WARNING_CACHE_DURATION_MS;
    }

    private boolean isSameInitialSecondLevelDomain(String secondLevelDomain) {
        if (TextUtils.isEmpty(secondLevelDomain)) {
            return false;
        }

        String initialSecondLevelDomain = getSecondLevelDomain(getHost(mUrl));
        // The comparison ignores case. When mUrl has no parseable host, the result is null and
        // nothing matches.
        return initialSecondLevelDomain != null && initialSecondLevelDomain.equalsIgnoreCase(secondLevelDomain);
    }

    private void markWarning(String secondLevelDomain) {
        if (TextUtils.isEmpty(secondLevelDomain)) {
            return;
        }
        mWarningTimestamps.put(secondLevelDomain, SystemClock.elapsedRealtime());
    }

    private void configureWebSettings(WebView webView) {
        if (webView == null) {
            return;
        }

        WebSettings settings = webView.getSettings();
        if (settings == null) {
            return;
        }

        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        // Together with setSupportMultipleWindows below, this lets pages open windows, which is
        // what routes them to onCreateWindow.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // The same settings are applied to popup views, so a popup runs the page's script the way
        // the main view does.
        settings.setSupportMultipleWindows(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultFontSize(18);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
