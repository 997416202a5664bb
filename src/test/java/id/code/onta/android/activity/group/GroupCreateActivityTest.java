/*
 * Fills GroupCreateActivity's name field through its data binding and presses save, signed in as a
 * seeded user. A new, unique name must make the activity finish with RESULT_OK and return a
 * GroupModel. The server must then hold that group with the creator as owner and admin, and the
 * activity must have started GroupPhotoUploadService. A two-character name must be refused by the
 * form with an input error, and a name the server already holds must bring up an alert dialog with
 * its own message. In both refused cases the activity stays open.
 */
package id.code.onta.android.activity.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import id.code.onta.android.App;
import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.binding.GroupFormBinding;
import id.code.onta.android.component.service.GroupPhotoUploadService;
import id.code.onta.android.model.group.GroupModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupCreateActivityTest {
    private GroupCreateActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.signIn("tom@onta.example", "leader123");
        activity = Robolectric.buildActivity(GroupCreateActivity.class,
                new Intent(App.getInstance(), GroupCreateActivity.class)).setup().get();
        // Turning the main looper lets the work posted during setup finish before the form is
        // used.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewGroupIsHeldByTheServerWithItsCreatorAsAdmin() throws Exception {
        // The nanoTime suffix keeps the name unique across runs, so this save never meets the
        // taken-name refusal tested below.
        String name = "Kuta Surfers " + System.nanoTime();
        save(name);

        // The wait ends when the activity calls finish, which it reaches only after the server
        // answers.
        Host.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        GroupModel created = shadowOf(activity).getResultIntent().getParcelableExtra(GroupModel.class.getSimpleName());
        // This GET uses the session's token, and the group is the first element of the data array.
        JSONObject held = Host.call("GET", "groups/" + created.getId(), null)
                .getJSONArray("data").getJSONObject(0);
        assertEquals(name, held.getString("name"));
        // 4 is the id the test expects for the seeded user signed in by setUp.
        assertEquals(4, held.getInt("ownerUserId"));
        assertEquals(1, held.getInt("isAdmin"));
        assertEquals(1, held.getInt("public"));
        Intent upload = shadowOf(activity).getNextStartedService();
        assertEquals(GroupPhotoUploadService.class.getName(), upload.getComponent().getClassName());
    }

    @Test
    public void aShortNameIsRefusedBeforeAnythingIsSent() {
        // Two characters, which the form refuses with an error on the input.
        save("ab");

        assertEquals("The name is too short", form().nameInput.getError().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aTakenNameGetsItsOwnMessage() throws Exception {
        save("lombok backpackers");

        // The wait matches only the support AlertDialog type, so any other dialog that happens to
        // be shown latest does not end it.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("A group with this name already exists",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    private void save(String name) {
        form().nameInput.setText(name);
        form().saveButton.performClick();
    }

    private GroupFormBinding form() {
        // findBinding returns the binding of the layout that holds the save button, which gives
        // access to the form's views.
        return DataBindingUtil.findBinding(activity.findViewById(R.id.btnSave));
    }
}
