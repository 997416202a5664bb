/*
 * Opens MainActivity on one drawer page at a time through the navigationPage extra and checks the
 * terms and privacy web pages, the contact form and the settings page. setUp starts the backend
 * and tearDown signs out, so a session from one test does not carry into the next. page idles the
 * main looper before it reads the fragment container, so pending fragment work has run. The
 * settings test switches on travel mode first so that logging out can be seen stopping the
 * location service.
 */
package id.code.onta.android.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.activity.profile.ProfileSetupPrivacySettingActivity;
import id.code.onta.android.activity.setting.SettingChangePasswordActivity;
import id.code.onta.android.component.notification.MapHelper;
import id.code.onta.android.component.service.PostLocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;

/** The drawer's static pages, contact form and settings, as MainActivity shows them. */
@RunWith(RobolectricTestRunner.class)
public class DrawerPagesTest {

    @Before
    public void setUp() {
        Host.startBackend();
    }

    @After
    public void tearDown() {
        Host.signOut();
    }

    /**
     * The navigationPage extra picks the drawer page; setup drives the activity through create,
     * start and resume before the controller is returned.
     */
    private static ActivityController<MainActivity> open(String page) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("navigationPage", page)).setup();
    }

    private static Fragment page(Activity activity) {
        // Idling the main looper runs pending fragment transactions, so the container holds the
        // page's own fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static String raw(int id) {
        InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id);
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // resource as one token.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void termsAndPrivacyPagesLoadTheirBundledPages() throws Exception {
        MainActivity tos = open("tos").get();
        // The WebView's last loaded URL stays null until the fragment loads its page, so the
        // condition covers both view creation and loading.
        Host.idleUntil(() -> page(tos).getView() != null && page(tos).getView().findViewById(R.id.txtContent) != null
                && shadowOf((WebView) page(tos).getView().findViewById(R.id.txtContent)).getLastLoadedUrl() != null);
        assertTrue(page(tos) instanceof WebViewFragment);
        assertEquals("Terms and Conditions", tos.getTitle().toString());
        // The page is loaded from res/raw through the android_res scheme, and the raw file itself
        // is checked for its heading.
        assertEquals("file:///android_res/raw/tos.html",
                shadowOf((WebView) page(tos).getView().findViewById(R.id.txtContent)).getLastLoadedUrl());
        assertTrue(raw(R.raw.tos).contains("Terms of Service"));

        MainActivity privacy = open("privacyPolicy").get();
        Host.idleUntil(() -> page(privacy).getView() != null
                && shadowOf((WebView) page(privacy).getView().findViewById(R.id.txtContent)).getLastLoadedUrl() != null);
        assertEquals("Privacy policy", privacy.getTitle().toString());
        assertEquals("file:///android_res/raw/privacy_policy.html",
                shadowOf((WebView) page(privacy).getView().findViewById(R.id.txtContent)).getLastLoadedUrl());
        assertTrue(raw(R.raw.privacy_policy).contains("Privacy Policy"));
    }

    @Test
    public void contactFormSendsTheMessageToTheServer() throws Exception {
        Host.signIn("rina@onta.example", "secret123");
        // The sending test signs in first; the test below sends without a session.
        MainActivity activity = open("contactUs").get();
        // The send button gets its listener only once the fragment has set up its views, so the
        // clicks act only after that.
        Host.idleUntil(() -> page(activity).getView() != null && page(activity).getView().findViewById(R.id.btnSend).hasOnClickListeners());
        assertEquals("Contact us", activity.getTitle().toString());

        EditText subject = activity.findViewById(R.id.subjectEditText);
        EditText message = activity.findViewById(R.id.messageEditText);
        subject.setText("Booking question");
        message.setText("How do I change the date of my Lombok trip?");
        activity.findViewById(R.id.btnSend).performClick();

        // A success toast and emptied fields show the server accepted the message.
        Host.idleUntil(() -> "Your message has been sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", message.getText().toString());
        assertEquals("", subject.getText().toString());
    }

    @Test
    public void contactFormWantsAMessageAndASession() throws Exception {
        MainActivity activity = open("contactUs").get();
        Host.idleUntil(() -> page(activity).getView() != null && page(activity).getView().findViewById(R.id.btnSend).hasOnClickListeners());
        EditText message = activity.findViewById(R.id.messageEditText);

        activity.findViewById(R.id.btnSend).performClick();
        // An empty message is refused at once with a field error.
        assertEquals(activity.getString(R.string.errorMessageMustBeFilled), String.valueOf(message.getError()));

        // With a message but no session, an alert dialog with a non-empty message shows and the
        // typed text is kept.
        message.setText("Hello");
        activity.findViewById(R.id.btnSend).performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().length() > 0);
        assertEquals("Hello", message.getText().toString());
    }

    @Test
    public void settingsRowsOpenTheirScreensAndLogOutEndsTheSessionAndOnTravel() throws Exception {
        Host.signIn("rina@onta.example", "secret123");
        // On travel, switched on over the timeline: the location service runs
        MainActivity timeline = open("timeline").get();
        // Turning travel on from the timeline page must start PostLocationService, which the
        // shadow application records.
        timeline.findViewById(R.id.switchOnTravel).performClick();
        assertTrue(MapHelper.isOnTravel(timeline));
        assertEquals(PostLocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        MainActivity activity = open("settings").get();
        Host.idleUntil(() -> activity.findViewById(R.id.btnLogout) != null && activity.findViewById(R.id.btnLogout).hasOnClickListeners());

        // Each settings row is checked through the next started intent; the privacy screen must
        // get extra.edit set to true.
        activity.findViewById(R.id.btnChangePassword).performClick();
        assertEquals(SettingChangePasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.privacySetting).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileSetupPrivacySettingActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getBooleanExtra("extra.edit", false));

        // the Facebook SDK is started by its own init provider on a device
        com.facebook.FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // Confirming the logout dialog and idling must clear the token, turn travel off and stop
        // the location service.
        activity.findViewById(R.id.btnLogout).performClick();
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, Host.token());
        assertFalse(MapHelper.isOnTravel(activity));
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        // A null stopped intent compares as null, so the assertion fails with a message instead of
        // a NullPointerException.
        assertEquals(PostLocationService.class.getName(), stopped == null ? null : stopped.getComponent().getClassName());
    }
}
