package com.zalravex.onta.android.activity.marketplace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import id.code.onta.android.Host;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What the marketplace screen tests share: requests on the marketplace's base, the texts a list
 * shows, and the activity a screen started.
 */
final class Market {
    private Market() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** One request to the marketplace's base on the backend stand-in, signed as the session is. */
    static JSONObject call(String method, String path, JSONObject body) throws Exception {
        return Host.call(method, Host.MARKET + path, body);
    }

    /** Lays the view out at phone size, so a list's rows or a pager's pages exist. */
    static <T extends View> T laidOut(T list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, Math.max(list.getMeasuredHeight(), 4000));
        return list;
    }

    /** The texts of one view id in each row of the list. */
    static List<String> column(RecyclerView list, int id) {
        laidOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null) texts.add(view.getText().toString());
        }
        return texts;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The activity the given one started last, or null. */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The row of the list whose view of the given id shows the text, or null. */
    static View row(RecyclerView list, int id, String text) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().equals(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** The text a share button handed to the chooser the activity started last. */
    static String shared(Activity activity) {
        Intent chooser = started(activity);
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The app's activity that a tapped link (a browsable view of the Uri) opens, or null. */
    static String opener(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo found = app().getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        return found == null ? null : found.activityInfo.name;
    }
}
