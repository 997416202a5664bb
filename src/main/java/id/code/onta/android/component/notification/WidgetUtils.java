package id.code.onta.android.component.notification;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;

import id.code.commons.android.adapter.ArrayTextAdapter;
import id.code.commons.android.util.ViewUtils;
import id.code.onta.android.R;

import java.util.ArrayList;

/**
 * Adapter and sharing helpers that extend ViewUtils.
 */
public class WidgetUtils extends ViewUtils
{
    /**
     * Builds a spinner adapter over a string-array resource. arrayId must name a string array.
     */
    public static ArrayTextAdapter<String> createStringAdapter(Context context, int arrayId)
    {
        return new ArrayTextAdapter<>(R.layout.item_text_spinner, android.R.layout.simple_list_item_1, context.getResources().getStringArray(arrayId));
    }

    public static <T> ArrayTextAdapter<T> createListAdapter(ArrayList<T> list)
    {
        return new ArrayTextAdapter<>(R.layout.item_text_spinner, android.R.layout.simple_list_item_1, list);
    }

    /**
     * Enables or disables the view, and every view inside it when it is a group.
     */
    public static void setViewEnabled(View view, boolean enabled)
    {
        if (view instanceof ViewGroup)
            setEnabledRecursive((ViewGroup) view, enabled);
        else
            view.setEnabled(enabled);
    }

    /**
     * Sends the title, the short text and the HTML text through a chooser that also uses title as
     * its heading.
     */
    public static void shareText(Context context, String title, String shortText, String longText)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shortText);
        shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, longText);
        context.startActivity(Intent.createChooser(shareIntent, title));
    }

    /**
     * Opens a mail app addressed to the email, through a chooser headed by title.
     */
    public static void sendEmail(Context context, String title, String email)
    {
        context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null)), title));
    }

    /**
     * Opens the dialer with the number filled in, through a chooser headed by title.
     */
    public static void dialPhone(Context context, String title, String phone)
    {
        context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)), title));
    }
}
