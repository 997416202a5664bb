package id.code.onta.android.activity.timeline;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import id.code.onta.android.Host;
import id.code.onta.android.Views;
import id.code.onta.android.R;
import id.code.onta.android.activity.home.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The timeline as the app opens it in tests: MainActivity on its "timeline" page, the list of the
 * selected tab, and what its views show.
 */
public final class TimelineScreens {
    private TimelineScreens() {
    }

    public static MainActivity openTimeline() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("navigationPage", "timeline");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The list of the selected tab. */
    public static RecyclerView feed(MainActivity activity) {
        View page = currentPage(activity);
        return page == null ? null : page.findViewById(R.id.recyclerView);
    }

    /** The view of the selected tab: the page the pager shows to the user. */
    public static View currentPage(MainActivity activity) {
        for (Fragment page : pages(activity)) {
            if (page.getUserVisibleHint() && page.getView() != null) return page.getView();
        }
        return null;
    }

    /** The pages of the timeline tabs, from MainActivity's page down to the pager's fragments. */
    public static List<Fragment> pages(MainActivity activity) {
        List<Fragment> out = new ArrayList<>();
        for (Fragment home : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment timeline : home.getChildFragmentManager().getFragments()) {
                out.addAll(timeline.getChildFragmentManager().getFragments());
            }
        }
        return out;
    }

    /** The first view under v (depth first) that has a click listener: what a tap reaches. */
    public static View clickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = clickable(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the shown text views under v, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i)));
        }
        return out;
    }

    /** The selected tab's list once the server answered, laid out on a tall screen. */
    public static RecyclerView laidOutFeed(MainActivity activity) throws Exception {
        Host.idleUntil(() -> feed(activity) != null);
        return Views.loaded(feed(activity));
    }

    /** A post's thread (a detail or replies screen's list), laid out on a tall screen. */
    public static RecyclerView thread(android.app.Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    /** Types into a thread's send row (the last item) and taps its send button. */
    public static void send(RecyclerView thread, String text) {
        View row = thread.findViewHolderForAdapterPosition(thread.getAdapter().getItemCount() - 1).itemView;
        Views.find(row, EditText.class).setText(text);
        Views.find(row, ImageView.class).performClick();
    }
}
