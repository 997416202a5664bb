/*
 * Follows the app from its launcher activity through at most five screens and records each one.
 * For each intent it builds the activity with Robolectric, turns the main looper for 3 s so
 * network results land, prints the visible texts and renders a 480x800 PNG. It then takes the next
 * activity that screen started. If the screen started none and a `tap` property is set, it clicks
 * the first visible TextView whose text matches, waits another second, and checks again. The loop
 * ends when no intent is left or five screens have been shown.
 */
package id.code.onta.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of the program's start (not a test: surefire runs it only when asked,
 * `mvn test -Dtest=Start`): the backend stand-in running, the launcher activity of the manifest
 * started as the device would, and every activity it opens followed. Each screen's texts are
 * printed and a PNG of it is saved under target/screens/. `-Dtap=TEXT` taps the view showing TEXT
 * on each screen that has one (e.g. `-Dtap="I agree"`).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The backend has to be up before the first activity is created, because screens may call
        // it from onCreate.
        Host.startBackend();
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // This is null when the manifest declares no launcher activity, and then the loop never
        // runs.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        String tap = System.getProperty("tap");
        // The cap of five keeps a screen that reopens itself, or two screens that open each other,
        // from looping forever.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            // The class is loaded from the intent's component name. asSubclass throws if it is not
            // an Activity, and setup runs the create-to-resume lifecycle.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            Host.idleFor(3000);
            show(screen, activity);
            // getNextStartedActivity removes the intent from Robolectric's queue, so each started
            // activity is followed once. It answers null when the screen started nothing.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The tap is tried only when the screen did not move on by itself. The check on tap
            // being non-null comes first, so the tree is not searched when no property was given.
            if (intent == null && tap != null && tapText(activity.getWindow().getDecorView(), tap)) {
                Host.idleFor(1000);
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + screen + ": " + activity.getClass().getName());
        printTexts(root);
        // The decor view gets an exact 480x800 size so that layout and draw fill the bitmap
        // created below at the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so it resolves against the working directory the test runs in.
        // mkdirs is harmless when the folder already exists.
        File dir = new File("target/screens");
        dir.mkdirs();
        // The name joins the screen number and the activity's simple name; screen 2 of an activity
        // named Foo is saved as 2-Foo.png.
        File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getPath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden texts
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static boolean tapText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        // contentEquals compares against any CharSequence, so styled text matches too. The match
        // is exact and case-sensitive. The result is performClick's own, so a matching view with
        // no click action returns false and the search moves on to later siblings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        // Reaching here means no visible view in this subtree matched and clicked.
        return false;
    }
}
