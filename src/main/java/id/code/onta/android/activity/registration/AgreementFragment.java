/*
 * Shows the bundled terms page in a web view and records agreement when the command fires.
 * onViewReady shows a loading state, loads the local raw HTML with caching turned off, and hides
 * the state views once the page finishes. onCommandExecuted marks the terms agreed and asks the
 * host activity to open the marketplace.
 */
package id.code.onta.android.activity.registration;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalravex.onta.android.activity.TermAgreedActivity;

import id.code.commons.android.activity.BindingFragment;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.binding.WebContentBinding;

public class AgreementFragment extends BindingFragment<WebContentBinding> {
    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_agreement;
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        super.getBinding().setCommand(this);
        // The loading indicator stays visible until onPageFinished below calls hideAll.
        getBinding().errorView.setLoading(true);
        getBinding().webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getBinding().errorView.hideAll();
            }
        });
        // With the cache off, the page is read from the raw resource on every load instead of from
        // a stored copy.
        getBinding().webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        getBinding().webView.getSettings().setAppCacheEnabled(false);
        getBinding().webView.loadUrl("file:///android_res/raw/tos.html");
    }

    @Override
    public void onCommandExecuted(View view) {
        // Agreement is stored before navigating; the cast on the next line requires the host to be
        // a TermAgreedActivity, otherwise it throws ClassCastException.
        App.getInstance().setTermAgreed();
       ((TermAgreedActivity)getActivity()).openMarketplace();
    }
}
