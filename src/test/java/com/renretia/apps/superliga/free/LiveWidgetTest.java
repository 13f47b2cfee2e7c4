/*
 * Sends LiveWidget the broadcasts the launcher and the system would send, with widget id 7 bound
 * to the provider before each test, and checks what the widget shows a user who does not pay. The
 * tests check that no live list is downloaded for such a user, that the first placement is logged
 * to analytics, and that boot and a package update redraw every bound widget from the "live"
 * cache.
 */
package com.renretia.apps.superliga.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.renretia.apps.footballgeneral.Downloader;
import com.renretia.apps.footballgeneral.PurchaseActivity;
import com.renretia.apps.footballgeneral.widget.LiveWidget;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

import host.AppHost;
import host.AppTest;

/** The home-screen widget as the launcher and the system drive it, for a user who does not pay. */
public class LiveWidgetTest extends AppTest {

    private Application app;
    private ShadowAppWidgetManager widgets;
    private ComponentName provider;

    @Before
    public void placeTheWidget() throws Exception {
        sample();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        provider = new ComponentName(app, LiveWidget.class);
        // Binding id 7 to the provider lets shadowOf(AppWidgetManager) return the views drawn for
        // that id.
        widgets.bindAppWidgetId(7, provider);
    }

    @Test
    public void anUpdateShowsTheOfferWhoseTapOpensThePurchaseScreen() {
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7}));
        // The update is handled asynchronously; 1.5 s gives the widget time to draw.
        AppHost.run(1500);

        View widget = widgets.getViewFor(7);
        // The whole widget reads as the title and the offer text; the list and the refresh control
        // are gone.
        assertEquals("Superliga | Live scores on the home screen come with the ad-free subscription. Tap to see it. | ", AppHost.texts(widget));
        assertEquals(View.GONE, widget.findViewById(R.id.widget_list).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.rlRefresh).getVisibility());
        // The paid check stays in force: no live list is downloaded.
        assertTrue(server.requests().isEmpty());

        widget.findViewById(R.id.llNotPro).performClick();
        // The offer's tap starts PurchaseActivity from the application context.
        assertEquals(PurchaseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void placingTheFirstWidgetIsLogged() {
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
        AppHost.run(200);

        // The first log line under the FirebaseAnalytics tag holds the select_content event with
        // the widget's screen values.
        assertEquals("select_content Bundle[{screen_class=Widget, screen_name=onEnabled}]", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }

    @Test
    public void bootAndAppUpdateRedrawTheWidgetFromTheLiveCache() throws Exception {
        // Before the app has cached a live list there is nothing to redraw, and an unpaid user downloads none.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.run(1500);
        assertNull(widgets.getViewFor(7));
        assertTrue(server.requests().isEmpty());

        // Even an empty cached list is enough for a boot to redraw the widget.
        new Downloader().writeToCacheFile(app, "live", "[]");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.run(200);
        assertEquals(View.VISIBLE, widgets.getViewFor(7).findViewById(R.id.llNotPro).getVisibility());

        // A second widget bound now is redrawn by the package-replaced broadcast as well.
        widgets.bindAppWidgetId(8, provider);
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        AppHost.run(200);
        assertEquals(View.VISIBLE, widgets.getViewFor(8).findViewById(R.id.llNotPro).getVisibility());
    }
}
