/*
 * Fragment that shows contact entries and a support form. The data binding sends every click to
 * onCommandExecuted, which matches the clicked view against each bound layout or button. Contact
 * rows pass their displayed text to a mail, dial or browser intent. The send button posts the
 * trimmed subject and message through the shared network client and shows a progress dialog that
 * both callbacks dismiss.
 */
package id.code.onta.android.activity.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalravex.onta.android.manager.NetworkHolder;

import id.code.commons.android.activity.BindingFragment;
import id.code.commons.android.util.DialogUtils;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.binding.ContactBinding;
import id.code.onta.android.component.notification.WidgetUtils;

import org.json.JSONObject;

/**
 * The contact page of the drawer: the support addresses (mail, phone, social pages, website), each
 * opening its app, and a form that sends a subject and a message to the support team.
 */
public class ContactUsFragment extends BindingFragment<ContactBinding> {

    /**
     * Kept between sendMessage and the network callbacks so that either callback can dismiss it. A
     * second send replaces the reference.
     */
    private ProgressDialog progressDialog;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_contact_us;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.contactUs);
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        // Sets this fragment as the command target, so the layout's click handlers end up in
        // onCommandExecuted.
        getBinding().setCommand(this);
    }

    @Override
    public void onCommandExecuted(View view) {
        // Views are compared by identity, and a click from any view not listed here does nothing.
        if (view == getBinding().mailLayout) {
            WidgetUtils.sendEmail(getContext(), getString(R.string.email), getBinding().mailText.getText().toString());
        } else if (view == getBinding().phoneLayout) {
            WidgetUtils.dialPhone(getContext(), getString(R.string.phone), getBinding().phoneText.getText().toString());
        } else if (view == getBinding().facebookLayout) {
            openPage(getBinding().facebookText.getText().toString());
        } else if (view == getBinding().twitterLayout) {
            openPage(getBinding().twitterText.getText().toString());
        } else if (view == getBinding().instagramLayout) {
            openPage(getBinding().instagramText.getText().toString());
        } else if (view == getBinding().websiteLayout) {
            openPage(getBinding().websiteText.getText().toString());
        } else if (view == getBinding().sendButton) {
            sendMessage();
        }
    }

    private void openPage(String url) {
        // Uses the row's displayed text as the URL, so changing the layout text changes which page
        // opens.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * A message is required; the subject may stay empty. The form is cleared once the server has
     * the message.
     */
    private void sendMessage() {
        final String subject = getBinding().subjectEditText.getText().toString().trim();
        final String message = getBinding().messageEditText.getText().toString().trim();
        // Checked after trimming, so a message made only of spaces counts as empty and shows the
        // error instead of being sent.
        if (message.isEmpty()) {
            getBinding().messageEditText.setError(getString(R.string.errorMessageMustBeFilled));
            return;
        }

        progressDialog = DialogUtils.showProgressDialog(getContext());
        NetworkHolder.Companion.getInstance().getNetworkClient().sendSupportMessage(subject, message,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DialogUtils.dismissDialog(progressDialog);
                        // The dialog is dismissed first, even when the fragment is gone. The
                        // bindings are touched only while the fragment still lives.
                        if (isDestroyed()) {
                            return;
                        }
                        getBinding().subjectEditText.setText(null);
                        getBinding().messageEditText.setText(null);
                        Toast.makeText(getContext(), R.string.messageSent, Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtils.dismissDialog(progressDialog);
                        // The error text comes from App.getErrorMessage and is shown only if the
                        // fragment still exists.
                        if (!isDestroyed()) {
                            DialogUtils.showError(getContext(), App.getErrorMessage(error));
                        }
                    }
                });
    }
}
