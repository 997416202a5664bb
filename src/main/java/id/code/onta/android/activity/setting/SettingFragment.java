/*
 * Settings screen fragment: binds AppSettings to the layout and routes taps to the privacy,
 * language and password screens, a logout confirmation and a notification toggle. Notification
 * visibility is kept in AppSettings and saved at once, while autoplay goes to a separate
 * AppPreferences instance. The language screen is started for a result, and when it reports a
 * change the host activity is recreated.
 */
package id.code.onta.android.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;

import com.zalravex.onta.android.manager.AppPreferences;

import id.code.commons.android.activity.BindingFragment;
import id.code.onta.android.R;
import id.code.onta.android.activity.home.HomeFragment;
import id.code.onta.android.activity.profile.ProfileSetupPrivacySettingActivity;
import id.code.onta.android.binding.AutoplaySettingBinding;
import id.code.onta.android.model.AppSettings;

public class SettingFragment extends BindingFragment<AutoplaySettingBinding> implements CompoundButton.OnCheckedChangeListener {

    private AppSettings preferences;
    /**
     * Static and obtained once, when the class loads, so every instance shares it.
     */
    private static AppPreferences appSettings = AppPreferences.Companion.getInstance();

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.setting);
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        super.onViewReady(savedInstanceState);
        // Enables the options menu so onPrepareOptionsMenu runs, which clears every item so this
        // screen shows none.
        super.setHasOptionsMenu(true);
        super.getBinding().setCommand(this);
        preferences = AppSettings.getInstance(getContext());
        super.getBinding().setSettingModel(preferences);

        getBinding().switchOption.setOnCheckedChangeListener(this);
        getBinding().switchAutoplay.setOnCheckedChangeListener(this);
        // The listener is attached first, so if the stored value differs from the switch's state,
        // setChecked fires onCheckedChanged and writes the same value back.
        getBinding().switchAutoplay.setChecked(appSettings.isStartVideo());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCommandExecuted(View view) {
        if (view.getId() == R.id.privacySetting) {
            startActivity(new Intent(getContext(), ProfileSetupPrivacySettingActivity.class).putExtra("extra.edit", true));
        } else if (view.getId() == R.id.languageSetting) {
            // Request code 1 is matched in onActivityResult to detect a language change.
            startActivityForResult(new Intent(getContext(), SettingLanguageActivity.class), 1);
        } else if (view.getId() == R.id.notifSetting) {
            // Stores the opposite of the switch's current state, so a tap on the row flips the
            // saved value; the switch itself is not set here.
            preferences.setNotificationVisible(!getBinding().switchOption.isChecked());
            preferences.save(getContext());
        } else if (view.getId() == R.id.btnLogout) {
            new AlertDialog.Builder(getContext())
                    .setPositiveButton(getString(R.string.setting_logout), new DialogInterface.OnClickListener() {
                        // Assumes this fragment is nested inside a HomeFragment, which performs
                        // the logout; the cast fails under any other parent.
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            ((HomeFragment) getParentFragment()).logout();
                        }
                    })
                    .setNegativeButton(getString(android.R.string.cancel), null)
                    .setCancelable(false)
                    .setTitle(R.string.confirmation)
                    .setMessage(R.string.setting_logout_comfirmation)
                    .show();
        } else if (view.getId() == R.id.btnChangePassword) {
            // Started without a result; that screen's RESULT_OK is not read here.
            super.startActivity(new Intent(super.getContext(), SettingChangePasswordActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Language was changed: rebuild the activity with the new locale
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            super.getActivity().recreate();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Matched against switchNotif, while the listener was attached to switchOption; only a
        // view with this id reaches the save below.
        if (buttonView.getId() == R.id.switchNotif) {
            preferences.setNotificationVisible(isChecked);
            preferences.save(getContext());
        } else if (buttonView.getId() == R.id.switchAutoplay) {
            // Unlike the notification branch, no save call follows, so keeping the value is left
            // to AppPreferences.
            appSettings.setStartVideo(isChecked);
            Log.d("autoplay", "switched to " + isChecked);
        }

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_setting;
    }
}
