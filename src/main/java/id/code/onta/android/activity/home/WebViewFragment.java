package id.code.onta.android.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import id.code.commons.android.activity.BindingFragment;
import id.code.onta.android.R;
import id.code.onta.android.binding.WebContentBinding2;

/**
 * The terms of service page of the drawer: the bundled page in a web view, with the loader shown
 * until it has loaded.
 */
public class WebViewFragment extends BindingFragment<WebContentBinding2> {

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_web_view;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.termCondition);
    }

    protected String getUrl() {
        return "file:///android_res/raw/tos.html";
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        getBinding().errorView.setLoading(true);
        getBinding().webContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!isDestroyed()) {
                    getBinding().errorView.hideAll();
                }
            }
        });
        getBinding().webContent.loadUrl(getUrl());
    }
}
