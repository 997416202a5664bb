package id.code.onta.android.activity.home;

import android.content.Context;

import id.code.onta.android.R;

/**
 * The privacy policy page of the drawer: the bundled page, shown like the terms of service.
 */
public class PrivacyPolicyFragment extends WebViewFragment {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.privacyPolicy);
    }

    @Override
    protected String getUrl() {
        return "file:///android_res/raw/privacy_policy.html";
    }
}
