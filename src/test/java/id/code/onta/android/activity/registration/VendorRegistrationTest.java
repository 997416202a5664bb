package id.code.onta.android.activity.registration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import id.code.commons.android.model.Session;
import id.code.commons.android.session.UserSession;
import id.code.commons.android.view.InputEditTextView;
import id.code.commons.android.view.InputSpinnerView;
import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.activity.home.MainActivity;
import id.code.onta.android.activity.timeline.Backend;
import id.code.onta.android.activity.profile.ProfileVendorSetupActivity;
import id.code.onta.android.model.user.UserModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VendorRegistrationTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.startBackend();
        UserSession.getSession(app).clear(app);
        UserModel.clearPreferences(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newVendorChoosesABusinessTypeAndCompletesTheVendorProfile() throws Exception {
        String stamp = Long.toString(System.nanoTime(), 36);
        String email = "tours." + stamp + "@onta.example";

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("marketplace", true)).setup().get();
        idle();
        main.findViewById(R.id.btnRegister).performClick();
        final RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        ((InputEditTextView) registration.findViewById(R.id.txtEmail)).setText(email);
        ((InputEditTextView) registration.findViewById(R.id.txtPassword)).setText("vendor456");
        ((InputEditTextView) registration.findViewById(R.id.txtPasswordRetype)).setText("vendor456");
        registration.findViewById(R.id.btnRegister).performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnVendor) != null);

        // vendor: the second step lists the business types from the server
        ShadowDialog.getLatestDialog().findViewById(R.id.btnVendor).performClick();
        final Dialog vendorStep = ShadowDialog.getLatestDialog();
        Host.idleUntil(() -> vendorStep.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        vendorStep.findViewById(R.id.layoutBusinessType).performClick();
        idle();
        PopupWindow popup = shadowOf((Application) app).getLatestPopupWindow();
        ListView types = findList(popup.getContentView());
        assertEquals("Tour Operator", String.valueOf(((TextView) findText(types.getAdapter().getView(0, null, types))).getText()));
        types.performItemClick(null, 0, types.getAdapter().getItemId(0));
        idle();
        assertEquals("Tour Operator", ((TextView) vendorStep.findViewById(R.id.txtBusinessTypeChosen)).getText().toString());
        vendorStep.findViewById(R.id.btnSubmit).performClick();
        ShadowActivity.IntentForResult setupIntent = shadowOf(registration).getNextStartedActivityForResult();
        assertEquals(ProfileVendorSetupActivity.class.getName(), setupIntent.intent.getComponent().getClassName());

        // the vendor form, once positions and business types are loaded
        final ProfileVendorSetupActivity setup = Robolectric.buildActivity(ProfileVendorSetupActivity.class, setupIntent.intent).setup().get();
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

        JSONObject user = Backend.call("GET", "users/" + Session.getInstance(app).getId() + "/profile", Session.getInstance(app).getAuthToken(), null).getJSONObject("data");
        assertEquals(email, user.getString("email"));
        assertEquals("Made Wirawan", user.getString("fullName"));
        assertEquals(3, user.getInt("memberType"));
        assertEquals("+62811000123", user.getJSONObject("user_profiles").getString("whatsappNumber"));
        JSONObject vendor = user.getJSONObject("profile_vendor");
        assertEquals("Made Bali Tours", vendor.getString("companyName"));
        assertEquals("Jl. Raya Ubud 7", vendor.getString("optionalAddress"));
        assertEquals("Tour Operator", vendor.getJSONObject("business_type").getString("name"));
        assertEquals(1, vendor.getLong("vendorPositionId"));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findText(View view) {
        if (view instanceof TextView) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

}
