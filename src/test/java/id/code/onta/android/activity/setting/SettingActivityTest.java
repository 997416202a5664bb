/*
 * Tests the change-password screen and the language picker against a running backend.
 * `passwordForm` fills and submits the password screen. `login` asks the server directly whether a
 * pair of credentials works, which shows whether a password really changed. `chooseLanguage` walks
 * from the settings page into the picker and back, and returns the activity rebuilt in the new
 * language. `settingsTexts` and `marketplaceTabs` read the labels that prove the switch. Stored
 * settings and the default locale are reset after every test, so a language choice does not carry
 * into the next test.
 */
package id.code.onta.android.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalravex.onta.android.activity.MarketplaceActivity;
import com.zalravex.onta.android.activity.TermAgreedActivity;

import id.code.commons.android.view.InputEditTextView;
import id.code.onta.android.App;
import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.Views;
import id.code.onta.android.activity.home.MainActivity;
import id.code.onta.android.model.AppSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Change password and language, the two settings with their own screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Only the backend is started here. Each test signs in as its own user when it needs one.
     */
    @Before
    public void setUp() {
        Host.startBackend();
    }

    @After
    public void tearDown() {
        // Clears stored settings, such as the chosen language, so the next test sees none.
        AppSettings.clear(RuntimeEnvironment.getApplication());
        // Puts the JVM default locale back to US for later tests.
        Locale.setDefault(Locale.US);
    }

    /**
     * Builds the screen and submits it. The old and new passwords go into the first two input
     * fields in layout order, and the retype field is found by its id.
     */
    private static SettingChangePasswordActivity passwordForm(String oldPassword, String newPassword, String retype) throws Exception {
        final SettingChangePasswordActivity activity = Robolectric.buildActivity(SettingChangePasswordActivity.class).setup().get();
        // Clicking before the submit button has a listener would do nothing, so the test waits for
        // one.
        Host.idleUntil(() -> activity.findViewById(R.id.btnSubmit).hasOnClickListeners());
        ((InputEditTextView) activity.findViewById(R.id.txtPasswordRetype)).setText(retype);
        ViewsInOrder inputs = new ViewsInOrder(activity);
        // Index 0 is the first `InputEditTextView` found depth-first in the window, taken as the
        // old password. Index 1 is taken as the new one.
        inputs.input(0).setText(oldPassword);
        inputs.input(1).setText(newPassword);
        activity.findViewById(R.id.btnSubmit).performClick();
        return activity;
    }

    @Test
    public void changedPasswordLogsInAtTheServer() throws Exception {
        // The password is changed for the account that is signed in.
        Host.signIn("tom@onta.example", "leader123");
        // The `finally` block sets the password back to "leader123", which the other tests use to
        // sign in.
        try {
            final SettingChangePasswordActivity activity = passwordForm("leader123", "newLeader456", "newLeader456");
            // Success is shown in a platform alert dialog with this message. The wait checks the
            // message so that an unrelated dialog is not taken for it.
            Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Your password has been changed"
                    .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idles so the dialog's button handler can finish the screen.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

            // The new password works at the server and the old one no longer does.
            assertTrue(login("tom@onta.example", "newLeader456"));
            assertFalse(login("tom@onta.example", "leader123"));
        } finally {
            // Changes the password back through the API with the session's token, even when an
            // assertion above failed.
            Host.call("POST", "users/change_password", Host.token(),
                    new JSONObject().put("old_password", "newLeader456").put("new_password", "leader123"));
        }
    }

    @Test
    public void wrongOldPasswordIsToldAndKeepsThePassword() throws Exception {
        Host.signIn("tom@onta.example", "leader123");
        passwordForm("notMine", "other789", "other789");
        // The wrong-password message arrives in a support-library `AlertDialog`, not in the
        // platform one that the success case waits on.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read from the dialog's standard message view.
        assertEquals("The old password is wrong", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The server still accepts the original password, so nothing was changed.
        assertTrue(login("tom@onta.example", "leader123"));
    }

    @Test
    public void emptyOrMismatchedNewPasswordSendsNothing() throws Exception {
        Host.signIn("tom@onta.example", "leader123");
        // With an empty new password, the same required-field text is expected both in a snackbar
        // and as the new-password field's error.
        SettingChangePasswordActivity empty = passwordForm("leader123", "", "");
        shadowOf(Looper.getMainLooper()).idle();
        String mustBeFilled = empty.getString(R.string.errorPasswordMustBeFilled);
        // The snackbar's text view is found by the design library's id from the window's decor
        // view.
        TextView snackbar = empty.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(mustBeFilled, snackbar.getText().toString());
        // Index 1 is the new-password field, the same one `passwordForm` filled.
        assertEquals(mustBeFilled, new ViewsInOrder(empty).input(1).getError());

        // The new password and its retype differ by one character, so only the mismatch check can
        // stop this submit.
        SettingChangePasswordActivity activity = passwordForm("leader123", "newLeader456", "newLeader457");
        // No dialog or screen change marks the end of this check, so the looper runs for a fixed
        // span before the retype field's error is read.
        Host.idleFor(300);
        assertEquals("The passwords do not match",
                ((InputEditTextView) activity.findViewById(R.id.txtPasswordRetype)).getError());
        // The mismatch must not have reached the server.
        assertTrue(login("tom@onta.example", "leader123"));
    }

    @Test
    public void chosenLanguageIsSavedAndTheSettingsAndTheMarketplaceShowIt() throws Exception {
        Host.signIn("rina@onta.example", "secret123");
        // The controller is kept because rebuilding after a language change swaps the activity
        // that `settings.get()` returns.
        ActivityController<MainActivity> settings = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("navigationPage", "settings")).setup();
        // The first three labels are the page title, then the first two rows.
        assertEquals(Arrays.asList("Settings", "Privacy", "Language"), settingsTexts(settings.get()).subList(0, 3));

        // Picking Indonesian stores the code "in", and the page comes back translated.
        MainActivity rebuilt = chooseLanguage(settings, R.id.linearIndonesia);
        assertEquals("in", AppSettings.getInstance(rebuilt).getLanguage());
        assertEquals(Arrays.asList("Pengaturan", "Privasi", "Bahasa"), settingsTexts(rebuilt).subList(0, 3));
        // A marketplace hub built after the change shows its tab labels in the stored language
        // too.
        assertEquals(Arrays.asList("Beranda", "Favorit", "Toko penjual"), marketplaceTabs());

        // Switching back to English shows that the change works in both directions.
        rebuilt = chooseLanguage(settings, R.id.linearEnglish);
        assertEquals("en", AppSettings.getInstance(rebuilt).getLanguage());
        assertEquals(Arrays.asList("Settings", "Privacy", "Language"), settingsTexts(rebuilt).subList(0, 3));
        assertEquals(Arrays.asList("Home", "Favorite", "Seller store"), marketplaceTabs());
    }

    /**
     * Opens Language from the settings page, taps the language, goes back and hands the picker's
     * result to the settings page, which rebuilds its activity; answers the rebuilt one.
     */
    private static MainActivity chooseLanguage(ActivityController<MainActivity> settings, int language) throws Exception {
        // The activity in place before the switch. The result is handed to it, and the rebuilt one
        // is compared against it.
        final MainActivity activity = settings.get();
        // The language row can appear after the page loads, so the test waits for it and for its
        // listener.
        Host.idleUntil(() -> activity.findViewById(R.id.languageSetting) != null
                && activity.findViewById(R.id.languageSetting).hasOnClickListeners());
        activity.findViewById(R.id.languageSetting).performClick();
        // The picker is started with a plain intent, and that intent is used again when the result
        // is delivered.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingLanguageActivity.class.getName(), started.getComponent().getClassName());

        final SettingLanguageActivity picker = Robolectric.buildActivity(SettingLanguageActivity.class, started).setup().get();
        Host.idleUntil(() -> picker.findViewById(language).hasOnClickListeners());
        picker.findViewById(language).performClick();
        // The choice is returned only when the picker is left with back, not when the row is
        // tapped.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        // Giving the picker's result to the old activity triggers the rebuild.
        shadowOf(activity).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // A different instance in the controller proves that the settings activity was recreated.
        assertNotSame(activity, settings.get());
        return settings.get();
    }

    /** The settings page's title, then its rows' texts. */
    private static List<String> settingsTexts(final MainActivity activity) throws Exception {
        // Waits until the settings page is shown, because the rows are read from the language
        // row's parent.
        Host.idleUntil(() -> activity.findViewById(R.id.languageSetting) != null);
        List<String> texts = new ArrayList<>();
        texts.add(activity.getTitle().toString());
        // All texts found under the rows' container are added, in the order `Views.texts` returns
        // them.
        texts.addAll(Views.texts((View) activity.findViewById(R.id.languageSetting).getParent()));
        return texts;
    }

    /** The tab labels of the marketplace hub that the launcher starts, terms already agreed. */
    private static List<String> marketplaceTabs() {
        // Terms are marked as agreed so the launcher goes straight on to the marketplace. The hub
        // is built from the activity that the launcher starts.
        Context app = RuntimeEnvironment.getApplication();
        App.getInstance().setTermAgreed();
        TermAgreedActivity launcher = Robolectric.buildActivity(TermAgreedActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        MarketplaceActivity hub = Robolectric.buildActivity(MarketplaceActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // The tab labels are read from the bottom navigation view.
        return Views.texts(hub.findViewById(R.id.bottom_navigation_view));
    }

    @Test
    public void keepingTheLanguageGivesNoResult() throws Exception {
        // With settings cleared after the previous test, tapping the language already in use
        // changes nothing.
        final SettingLanguageActivity activity = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();
        Host.idleUntil(() -> activity.findViewById(R.id.linearEnglish).hasOnClickListeners());
        activity.findViewById(R.id.linearEnglish).performClick();
        activity.onBackPressed();
        // Back after an unchanged choice gives `RESULT_CANCELED`, so the settings page would not
        // rebuild.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void backWithNoStoredLanguageGivesNoResult() throws Exception {
        // Saving a fresh settings object leaves no language stored.
        new AppSettings().save(RuntimeEnvironment.getApplication());
        SettingLanguageActivity activity = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();
        // Back with no tap at all still finishes the picker and gives no result.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /**
     * Returns `meta.status` of a direct login call made without a token, so the check does not
     * depend on the app's session.
     */
    private static boolean login(String email, String password) throws Exception {
        return Host.call("POST", "users/login", null, new JSONObject().put("email", email).put("password", password))
                .getJSONObject("meta").getBoolean("status");
    }

    /** The form's password fields in layout order. */
    private static final class ViewsInOrder {
        /**
         * Filled once by the constructor and read by index.
         */
        private final java.util.List<InputEditTextView> inputs = new java.util.ArrayList<>();

        /**
         * Walks from the decor view, so every input field in the whole window is collected.
         */
        ViewsInOrder(Activity activity) {
            collect(activity.getWindow().getDecorView());
        }

        /**
         * Depth-first, with children in index order. A view that is an `InputEditTextView` is not
         * descended into, so only the outermost input fields are counted.
         */
        private void collect(android.view.View view) {
            if (view instanceof InputEditTextView) inputs.add((InputEditTextView) view);
            else if (view instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i));
            }
        }

        /**
         * Index 0 is the first field in layout order. An index past the number found throws.
         */
        InputEditTextView input(int index) {
            return inputs.get(index);
        }
    }
}
