/*
 * Drives the sign-up flow end to end against a running backend and then checks what the server
 * stored. The `register` helper fills the registration form, submits it, waits for the member-type
 * dialog and taps a type. The traveller test then builds the profile setup screen from the
 * registration's started intent, fills it in and submits it. It also walks the privacy step and
 * hands the setup result back to the registration screen. The vendor test first picks a business
 * type in a second dialog, then fills the vendor form. Each test starts with the backend up and
 * nobody signed in.
 */
package id.code.onta.android.activity.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.philliphsu.bottomsheetpickers.date.DatePickerDialog;

import id.code.commons.android.model.Session;
import id.code.commons.android.view.InputEditTextView;
import id.code.commons.android.view.InputSpinnerView;
import id.code.commons.android.view.InputTextView;
import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.ShownDialog;
import id.code.onta.android.Views;
import id.code.onta.android.activity.profile.ProfileSetupActivity;
import id.code.onta.android.activity.profile.ProfileSetupPrivacySettingActivity;
import id.code.onta.android.activity.profile.ProfileVendorSetupActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Registering from the login page as a traveller or as a vendor, through the profile forms. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The backend is started before every test, and `signOut` makes each registration begin
        // from a signed-out session.
        Host.startBackend();
        Host.signOut();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, so the effects of a click or a
        // selection land before the next step reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * From the login page's Register: the email and password; the email is free (10007), so the
     * member type is asked, and the button of the type is tapped.
     */
    private RegistrationActivity register(String email, String password, int memberType) throws Exception {
        // The remaining steps run against this screen. The test later hands it the setup's result,
        // so it has to be returned to the caller.
        RegistrationActivity registration = LoginPage.openRegistration();
        ((InputEditTextView) registration.findViewById(R.id.txtEmail)).setText(email);
        ((InputEditTextView) registration.findViewById(R.id.txtPassword)).setText(password);
        ((InputEditTextView) registration.findViewById(R.id.txtPasswordRetype)).setText(password);
        // The member-type choice appears only after the server answers, so a plain idle is not
        // enough here.
        registration.findViewById(R.id.btnRegister).performClick();
        // Both the latest dialog and a view with the member-type id inside it are checked. An
        // earlier dialog, such as a progress one, would otherwise satisfy the wait.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(memberType) != null);
        // For a traveller, this tap starts the profile setup for a result. For a vendor, it
        // replaces the dialog with the business-type step.
        ShadowDialog.getLatestDialog().findViewById(memberType).performClick();
        return registration;
    }

    @Test
    public void newTravellerRegistersAndCompletesAProfileThatTheServerHolds() throws Exception {
        // The `nanoTime` value written in base 36 gives a short run-unique suffix. The email and
        // nickname are therefore new on every run and the address still counts as free on the
        // server.
        String stamp = Long.toString(System.nanoTime(), 36);
        String email = "sari." + stamp + "@onta.example";

        final RegistrationActivity registration = register(email, "travel123", R.id.btnTraveler);
        // This pops the intent the registration started for a result. The same intent is handed
        // back at the end so the registration can finish with the setup's result.
        ShadowActivity.IntentForResult setupIntent = shadowOf(registration).getNextStartedActivityForResult();
        assertEquals(ProfileSetupActivity.class.getName(), setupIntent.intent.getComponent().getClassName());

        // the profile form, once its occupations are loaded
        final ProfileSetupActivity setup = Robolectric.buildActivity(ProfileSetupActivity.class, setupIntent.intent).setup().get();
        // Filling the form before the content is visible would set fields on a screen that is
        // still loading.
        Host.idleUntil(() -> setup.findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE);
        ((InputEditTextView) setup.findViewById(R.id.txtFullName)).setText("Sari Lestari");
        ((InputEditTextView) setup.findViewById(R.id.txtNickName)).setText("sari" + stamp);
        ((InputEditTextView) setup.findViewById(R.id.txtAbout)).setText("Diver and island hopper.");
        ((InputEditTextView) setup.findViewById(R.id.txtPhone)).setText("+62811000099");
        ((InputSpinnerView) setup.findViewById(R.id.txtSex)).setSelection(1);
        ((InputSpinnerView) setup.findViewById(R.id.txtOccupation)).setSelection(1);
        // Lets the spinner selections be processed before the date picker is opened.
        idle();

        // birthday through the date picker
        setup.findViewById(R.id.txtBirthday).performClick();
        idle();
        // The date picker is a fragment added by the birthday click, so it is looked up among the
        // setup screen's fragments rather than among dialogs.
        DatePickerDialog picker = null;
        for (Fragment fragment : setup.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DatePickerDialog) picker = (DatePickerDialog) fragment;
        }
        // The picker's dialog is driven as the platform `DatePickerDialog`, so `updateDate` and
        // its positive button can stand in for a user's choice.
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) picker.getDialog();
        // Months are zero-based in this API. Month 4 is May, which is why the field reads
        // 1995-05-17.
        dialog.updateDate(1995, 4, 17);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1995-05-17", ((InputTextView) setup.findViewById(R.id.txtBirthday)).getText());

        setup.findViewById(R.id.button_submit).performClick();
        // Submitting goes to the server, so the test waits until the screen finishes rather than
        // idling once.
        Host.idleUntil(setup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());

        // the server holds the new profile
        long id = Session.getInstance(app).getId();
        // The token of the newly registered session authorises the reads back from the server.
        String token = Host.token();
        // The server's copy of the profile is read back, so the assertions check what was actually
        // saved, not what the screen shows.
        JSONObject user = Host.call("GET", "users/" + id + "/profile", token, null).getJSONObject("data");
        assertEquals(email, user.getString("email"));
        assertEquals("Sari Lestari", user.getString("fullName"));
        assertEquals("sari" + stamp, user.getString("nickName"));
        // Member type 0 is what a traveller registration leaves; the vendor test expects 3.
        assertEquals(0, user.getInt("memberType"));
        JSONObject profile = user.getJSONObject("user_profiles");
        assertEquals("Diver and island hopper.", profile.getString("about"));
        assertEquals("+62811000099", profile.getString("phone"));
        // The server stores 2 for spinner position 1, so position and stored value differ by one
        // here.
        assertEquals(2, profile.getInt("sex"));
        // Only the presence of an occupation is checked, because which occupation sits at position
        // 1 comes from the server's list.
        assertTrue(profile.has("occupation"));

        // then the privacy step: hide the email, save, confirm
        Intent privacyIntent = shadowOf(setup).getNextStartedActivity();
        // The setup screen opens the privacy step with a plain start, not for a result, after its
        // own submit.
        assertEquals(ProfileSetupPrivacySettingActivity.class.getName(), privacyIntent.getComponent().getClassName());
        final ProfileSetupPrivacySettingActivity privacy = Robolectric.buildActivity(ProfileSetupPrivacySettingActivity.class, privacyIntent).setup().get();
        idle();
        // One tap on the email switch turns email visibility off. That is why `emailVisible` is
        // expected to be 0 below.
        privacy.findViewById(R.id.switchEmail).performClick();
        privacy.findViewById(R.id.btnSave).performClick();
        // Saving ends with a dialog asking for email verification, and the privacy screen closes
        // only once it is confirmed.
        Host.idleUntil(() -> ShownDialog.withMessage("Please verify your email") != null);
        ((android.app.AlertDialog) ShownDialog.withMessage("Please verify your email"))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(privacy.isFinishing());
        // Reads the stored privacy settings to prove that the switch reached the server.
        assertEquals(0, Host.call("GET", "privacy_settings/" + id, token, null).getJSONObject("data").getInt("emailVisible"));

        // the registration screen closes with the setup's result
        shadowOf(registration).receiveResult(setupIntent.intent, Activity.RESULT_OK, null);
        // Handing `RESULT_OK` for the setup intent to the registration screen makes it finish with
        // that same code.
        assertTrue(registration.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
    }

    @Test
    public void newVendorChoosesABusinessTypeAndCompletesTheVendorProfile() throws Exception {
        // A base-36 `nanoTime` suffix keeps the vendor email unused on each run.
        String stamp = Long.toString(System.nanoTime(), 36);
        String email = "tours." + stamp + "@onta.example";

        // Tapping the vendor type does not start a screen yet. It leaves the business-type step as
        // the latest dialog.
        final RegistrationActivity registration = register(email, "vendor456", R.id.btnVendor);

        // vendor: the second step lists the business types from the server
        final Dialog vendorStep = ShadowDialog.getLatestDialog();
        // The progress bar is hidden once the business types have arrived from the server, and
        // only then can the list be opened.
        Host.idleUntil(() -> vendorStep.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        vendorStep.findViewById(R.id.layoutBusinessType).performClick();
        idle();
        // The business-type list opens as a popup window, so it is found through the application's
        // latest popup rather than inside the dialog.
        PopupWindow popup = shadowOf((Application) app).getLatestPopupWindow();
        ListView types = Views.find(popup.getContentView(), ListView.class);
        // The first row is expected to read "Tour Operator", which depends on the order in which
        // the server lists business types.
        assertEquals("Tour Operator", String.valueOf(Views.find(types.getAdapter().getView(0, null, types), TextView.class).getText()));
        // An item click with a null view still reaches the list's item listener with position 0
        // and its id.
        types.performItemClick(null, 0, types.getAdapter().getItemId(0));
        idle();
        assertEquals("Tour Operator", ((TextView) vendorStep.findViewById(R.id.txtBusinessTypeChosen)).getText().toString());
        vendorStep.findViewById(R.id.btnSubmit).performClick();
        // The vendor setup is started for a result only when the business-type step is submitted.
        ShadowActivity.IntentForResult setupIntent = shadowOf(registration).getNextStartedActivityForResult();
        assertEquals(ProfileVendorSetupActivity.class.getName(), setupIntent.intent.getComponent().getClassName());

        // the vendor form, once positions and business types are loaded
        final ProfileVendorSetupActivity setup = Robolectric.buildActivity(ProfileVendorSetupActivity.class, setupIntent.intent).setup().get();
        // Waits until positions and business types have loaded before filling the form.
        Host.idleUntil(() -> setup.findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE);
        ((InputEditTextView) setup.findViewById(R.id.txtFullName)).setText("Made Wirawan");
        ((InputEditTextView) setup.findViewById(R.id.txtCompanyName)).setText("Made Bali Tours");
        ((InputEditTextView) setup.findViewById(R.id.txtWhatsapp)).setText("+62811000123");
        ((InputEditTextView) setup.findViewById(R.id.txtAddress)).setText("Jl. Raya Ubud 7");
        ((InputSpinnerView) setup.findViewById(R.id.txtPosition)).setSelection(1);
        idle();
        setup.findViewById(R.id.button_submit).performClick();
        Host.idleUntil(setup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());

        // The profile is read back from the server to check the saved vendor data.
        JSONObject user = Host.call("GET", "users/" + Session.getInstance(app).getId() + "/profile", null).getJSONObject("data");
        assertEquals(email, user.getString("email"));
        assertEquals("Made Wirawan", user.getString("fullName"));
        // Member type 3 marks a vendor, unlike 0 for a traveller.
        assertEquals(3, user.getInt("memberType"));
        // The WhatsApp number is kept under `user_profiles`, while company details sit under
        // `profile_vendor`.
        assertEquals("+62811000123", user.getJSONObject("user_profiles").getString("whatsappNumber"));
        JSONObject vendor = user.getJSONObject("profile_vendor");
        assertEquals("Made Bali Tours", vendor.getString("companyName"));
        assertEquals("Jl. Raya Ubud 7", vendor.getString("optionalAddress"));
        // The vendor form never sets the business type. The name here must have come from the
        // choice made in the business-type dialog.
        assertEquals("Tour Operator", vendor.getJSONObject("business_type").getString("name"));
        assertEquals(1, vendor.getLong("vendorPositionId"));
    }
}
