/*
 * Lets the user pick English or Indonesian by showing a check image beside the choice. It stores
 * the choice only when leaving the screen, and returns RESULT_OK only if it differs from the saved
 * language. The activity's own context is wrapped with the saved language when it is attached.
 */
package id.code.onta.android.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import id.code.commons.android.LocaleHelper;
import id.code.commons.android.activity.BindingActivity;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.binding.LanguageBinding;
import id.code.onta.android.component.RemoteConfig;
import id.code.onta.android.model.AppSettings;

import java.util.Locale;

public class SettingLanguageActivity extends BindingActivity<LanguageBinding> {

    private AppSettings preferences;
    private String selectedLanguage;

    @Override
    public void onCommandExecuted(View view) {
        selectLanguage(view);
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        super.onViewReady(savedInstanceState);

        setDisplayHomeAsUpEnabled(true);
        getBinding().setCommandHandler(this);
        preferences = AppSettings.getInstance(this);
        selectedLanguage = preferences.getLanguage();
        // A null stored language counts as English; any other value that is not English, compared
        // case-insensitively, shows the Indonesian check.
        if (selectedLanguage == null || selectedLanguage.equalsIgnoreCase(Locale.ENGLISH.getLanguage())) {
            getBinding().englishImage.setVisibility(View.VISIBLE);
        } else {
            getBinding().indonesiaImage.setVisibility(View.VISIBLE);
        }
    }

    private void selectLanguage(View view) {

        if (view.getId() == R.id.linearIndonesia) {
            getBinding().indonesiaImage.setVisibility(View.VISIBLE);
            getBinding().englishImage.setVisibility(View.INVISIBLE);
            // Kept only in memory until back is pressed; tapping does not save anything.
            selectedLanguage = "in";
        } else if (view.getId() == R.id.linearEnglish) {
            getBinding().indonesiaImage.setVisibility(View.INVISIBLE);
            getBinding().englishImage.setVisibility(View.VISIBLE);
            selectedLanguage = "en";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it saves in the same way as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Saves only a real change. For example, with "en" saved, tapping Indonesian and then
        // English leaves "en": nothing is saved and no result is set, so the caller does not
        // recreate.
        if (selectedLanguage != null && !selectedLanguage.equalsIgnoreCase(preferences.getLanguage())) {
            preferences.setLanguage(selectedLanguage);
            preferences.save(super.getContext());
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Uses the App instance to read settings because the activity's own context is not
        // attached yet. The wrapped context is what makes this screen use the saved language.
        super.attachBaseContext(LocaleHelper.wrap(newBase, AppSettings.getInstance(App.getInstance()).getLanguage()));
        RemoteConfig.initializeDependencies();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_language_setting;
    }
}
