// Runs the app in its host, Robolectric, the way its user starts it: the stand-in server on this machine,
// then Main, with the main looper and the app's own threads running until the screen settles.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.renretia.apps.superliga.free.Main;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

public final class AppHost {

    private AppHost() {
    }

    /** Runs the main looper, letting the app's threads and timers work, for about that long. */
    public static void run(long millis) {
        // The condition never holds, so this always runs for the full time.
        runUntil(() -> false, millis);
    }

    /** Runs the main looper until the condition holds; false if it never did within the time. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        // The loop ends on the wall clock, while idleFor moves the looper's clock 50 ms per round.
        // run(1500) makes at most 1500/20 = 75 rounds, so it covers up to 3.75 s of posted delays.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked after every round, so a condition that holds ends the wait
            // within one round.
            if (condition.getAsBoolean())
                return true;
            try {
                // Real sleeping lets the app's own threads and the server work between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so that callers can still see it.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Only the last Main started is held here; starting another replaces it without closing the
     * first.
     */
    private static ActivityController<Main> started;

    /** Starts Main and waits until its five tabs are built. */
    public static Main startMain() {
        return startMain(new Intent(RuntimeEnvironment.getApplication(), Main.class));
    }

    public static Main startMain(Intent intent) {
        started = Robolectric.buildActivity(Main.class, intent).setup();
        Main main = started.get();
        // It waits up to 20 s for the five indicators, and returns even if they never come.
        runUntil(() -> main.getTabHost().getTabWidget() != null && main.getTabHost().getTabWidget().getChildCount() == 5, 20000);
        // This gives the first tab time to draw after the indicators exist.
        run(300);
        return main;
    }

    /** The user leaves the Main started last for another app and comes back to it. */
    public static void leaveAndReturn() {
        // The calls follow the order of the platform lifecycle for leaving an app and coming back
        // to it.
        started.pause().stop().restart().start().resume();
        run(500);
    }

    /** Closes the Main started last, with its tabs. */
    public static void finish() {
        // A test may already have closed Main before closeApp runs, and started is null then.
        if (started != null && !started.get().isDestroyed())
            started.pause().stop().destroy();
        started = null;
    }

    /**
     * The stand-in server, and a device like the users': the manifest's content provider runs (Robolectric
     * starts none by itself) and, without a Play Store, binding to billing fails.
     */
    public static StandInServer server() throws Exception {
        // This authority must match the one the manifest gives Picasso's provider, or the provider
        // never runs.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.renretia.apps.superliga.free.com.squareup.picasso");
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // Both billing bind actions fail, so the app sees a device without billing.
        application.declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        application.declareActionUnbindable("com.google.android.apps.play.billingtestcompanion.BillingOverrideService.BIND");
        return StandInServer.start();
    }

    /** The activity's shadow; Main's too (shadowOf(Main) would ask for Robolectric's TabActivity shadow). */
    public static ShadowActivity shadow(Activity activity) {
        return Shadow.extract(activity);
    }

    /** The activity of tab 0..4. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T tab(Main main, int index) {
        // The tags start at tab1, so index 0 is "tab1".
        return (T) main.getLocalActivityManager().getActivity("tab" + (index + 1));
    }

    /** Shows tab 0..4 as a tap on its indicator does, lets it load, and gives its activity. */
    public static <T extends Activity> T showTab(Main main, int index) {
        main.getTabHost().setCurrentTab(index);
        run(1500);
        return tab(main, index);
    }

    /** The tab bar, the current tab marked, then the visible texts of the current tab. */
    public static String screen(Main main) {
        StringBuilder out = new StringBuilder();
        TabHost tabHost = main.getTabHost();
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView label = tabHost.getTabWidget().getChildAt(i).findViewById(com.renretia.apps.superliga.free.R.id.text);
            String text = label == null ? "?" : label.getText().toString();
            // The current tab is shown as "[Stats] ", any other as " Stats  ".
            out.append(i == tabHost.getCurrentTab() ? "[" + text + "]" : " " + text + " ").append(' ');
        }
        out.append('\n');
        Activity tab = main.getLocalActivityManager().getActivity(tabHost.getCurrentTabTag());
        // A tab whose activity has not started yet adds nothing after the bar.
        if (tab != null)
            texts(tab.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The texts of the views that are shown, one line per row of views. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are left out, and each text that is kept ends in " | ".
            if (text != null && text.toString().trim().length() > 0)
                out.append(text.toString().trim()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The length is taken before the children are read, to tell whether this group added
            // any text.
            int length = out.length();
            for (int i = 0; i < group.getChildCount(); i++)
                texts(group.getChildAt(i), out);
            // "1 | FC North | 4 | " becomes "1 | FC North | 4\n". A row that added nothing leaves
            // no empty line.
            if (out.length() > length && isRow(group) && out.toString().endsWith(" | "))
                out.replace(out.length() - 3, out.length(), "\n");
        }
    }

    private static boolean isRow(ViewGroup group) {
        // A row is a child of a TableLayout or a ListView, or a TableRow itself.
        return group.getParent() instanceof android.widget.TableLayout || group.getParent() instanceof android.widget.ListView
                || group instanceof android.widget.TableRow;
    }
}
