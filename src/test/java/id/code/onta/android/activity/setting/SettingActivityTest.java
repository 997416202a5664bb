package id.code.onta.android.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import id.code.commons.android.view.InputEditTextView;
import id.code.onta.android.Host;
import id.code.onta.android.R;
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

import java.util.Locale;

/** Change password and language, the two settings with their own screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        Host.startBackend();
    }

    @After
    public void tearDown() {
        AppSettings.clear(RuntimeEnvironment.getApplication());
        Locale.setDefault(Locale.US);
    }

    private static SettingChangePasswordActivity passwordForm(String oldPassword, String newPassword, String retype) throws Exception {
        final SettingChangePasswordActivity activity = Robolectric.buildActivity(SettingChangePasswordActivity.class).setup().get();
        Host.idleUntil(() -> activity.findViewById(R.id.btnSubmit).hasOnClickListeners());
        ((InputEditTextView) activity.findViewById(R.id.txtPasswordRetype)).setText(retype);
        ViewsInOrder inputs = new ViewsInOrder(activity);
        inputs.input(0).setText(oldPassword);
        inputs.input(1).setText(newPassword);
        activity.findViewById(R.id.btnSubmit).performClick();
        return activity;
    }

    @Test
    public void changedPasswordLogsInAtTheServer() throws Exception {
        Host.signIn("tom@onta.example", "leader123");
        try {
            final SettingChangePasswordActivity activity = passwordForm("leader123", "newLeader456", "newLeader456");
            Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Your password has been changed"
                    .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

            assertTrue(login("tom@onta.example", "newLeader456"));
            assertFalse(login("tom@onta.example", "leader123"));
        } finally {
            Host.call("POST", "users/change_password", Host.token(),
                    new JSONObject().put("old_password", "newLeader456").put("new_password", "leader123"));
        }
    }

    @Test
    public void wrongOldPasswordIsToldAndKeepsThePassword() throws Exception {
        Host.signIn("tom@onta.example", "leader123");
        passwordForm("notMine", "other789", "other789");
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The old password is wrong", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(login("tom@onta.example", "leader123"));
    }

    @Test
    public void mismatchedRetypeSendsNothing() throws Exception {
        Host.signIn("tom@onta.example", "leader123");
        SettingChangePasswordActivity activity = passwordForm("leader123", "newLeader456", "newLeader457");
        Host.idleFor(300);
        assertEquals("The passwords do not match",
                ((InputEditTextView) activity.findViewById(R.id.txtPasswordRetype)).getError());
        assertTrue(login("tom@onta.example", "leader123"));
    }

    @Test
    public void chosenLanguageIsSavedAndTheScreenRecreatesInIt() throws Exception {
        ActivityController<SettingLanguageActivity> controller = Robolectric.buildActivity(SettingLanguageActivity.class).setup();
        final SettingLanguageActivity activity = controller.get();
        Host.idleUntil(() -> activity.findViewById(R.id.linearIndonesia).hasOnClickListeners());
        assertEquals(Locale.ENGLISH.getLanguage(), activity.getResources().getConfiguration().getLocales().get(0).getLanguage());

        activity.findViewById(R.id.linearIndonesia).performClick();
        activity.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("in", AppSettings.getInstance(activity).getLanguage());
        controller.recreate();
        assertEquals(new Locale("in").getLanguage(), controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void keepingTheLanguageGivesNoResult() throws Exception {
        final SettingLanguageActivity activity = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();
        Host.idleUntil(() -> activity.findViewById(R.id.linearEnglish).hasOnClickListeners());
        activity.findViewById(R.id.linearEnglish).performClick();
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    private static boolean login(String email, String password) throws Exception {
        return Host.call("POST", "users/login", null, new JSONObject().put("email", email).put("password", password))
                .getJSONObject("meta").getBoolean("status");
    }

    /** The form's password fields in layout order. */
    private static final class ViewsInOrder {
        private final java.util.List<InputEditTextView> inputs = new java.util.ArrayList<>();

        ViewsInOrder(Activity activity) {
            collect(activity.getWindow().getDecorView());
        }

        private void collect(android.view.View view) {
            if (view instanceof InputEditTextView) inputs.add((InputEditTextView) view);
            else if (view instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i));
            }
        }

        InputEditTextView input(int index) {
            return inputs.get(index);
        }
    }
}
