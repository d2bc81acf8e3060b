/*
 * The WebView is configured with JavaScript, DOM storage and zoom before the arguments are read.
 * The mOpenedExternally flag carries the choice made in onCreateView over to onResume.
 */
package il.net.sysazo.sharedvod.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import il.net.sysazo.sharedvod.AppController;
import il.net.sysazo.sharedvod.ContentHelperUtils;
import il.net.sysazo.sharedvod.R;
import il.net.sysazo.sharedvod.ui.activities.MainActivity;
import il.net.beldelix.GeneralDeclaration;
import il.net.beldelix.SideMenuObject;

/**
 * Loads the url argument in a WebView, or sends it to an external app and then dismisses itself
 * when resumed.
 */
public class WebViewFragment extends DialogFragment {

    private WebView mWebView;

    private String url;

    /**
     * Set only when the url matches the external menu entry, and read by onResume.
     */
    private boolean mOpenedExternally;

    public WebViewFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.web_view_fragment_layout, container, false);
        mWebView = contentView.findViewById(R.id.web_view_fragment_web_view);

        // Without arguments nothing is loaded and the WebView stays blank.
        Bundle args = getArguments();
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);



        webSettings.setPluginState(WebSettings.PluginState.ON);

        if (args != null) {
            // The fallback url is used only when the "url_path" key is absent.
            url = args.getString("url_path", "https://google.com");

            boolean shouldLoadUrl = true;

            // Menu object "28" opens its url in an external browser instead
            for (SideMenuObject sideMenuObject : GeneralDeclaration.getInstance().getData().getMenuObjects()) {
                // A match needs both the same application path and menu id "28"; each matching
                // entry starts its own ACTION_VIEW activity.
                if (url.equals(sideMenuObject.getApplication_path())
                        && sideMenuObject.getId().equals("28")) {

                    // Before leaving, the selected universe becomes the main universe and its icon
                    // is marked selected.
                    AppController.getUniversalsStackManager().setUNIVERSE_ID(ContentHelperUtils.getMainUniverseId());
                    MainActivity.setPrimaryUniverseIconSelected(ContentHelperUtils.getMainUniverseId());

                    Uri webpage = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

                    startActivity(intent);
                    shouldLoadUrl = false;
                    mOpenedExternally = true;
                }
            }
            if (shouldLoadUrl) {
                mWebView.loadUrl(url);
            }

        }


        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Dismisses on resume only when the url was sent to an external app.
        if (mOpenedExternally) {
            dismiss();
        }


    }


}
