// Base of the tests that run the app: each test starts from a fresh app state (Robolectric renews the
// application, its files and preferences; the app's static state is set back here) and the stand-in server,
// emptied; the Main a test started is closed after it.
package host;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.NativePopup;
import com.renretia.apps.footballgeneral.NotificationFavorites;
import com.renretia.apps.footballgeneral.Team;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.HashMap;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;

    @Before
    public void freshApp() throws Exception {
        // Robolectric renews the application but not static fields, so the cached settings and the
        // Picasso instances would otherwise still hold the last test's context.
        setStatic(Globals.class, "settingsOnline", null);
        setStatic(Team.class, "picasso", null);
        setStatic(Picasso.class, "singleton", null);
        Globals.NewTeamNames = new HashMap<>();
        Globals.IsPro = false;
        Globals.InAppBillingAvailable = false;
        Globals.MobileAdsInitialized = false;
        Globals.SetupBannerCalled = false;
        Globals.SetupNativeAdsCalled = false;
        Globals.FromNotification = false;
        Globals.PendingStandingsPullLiga = false;
        Globals.BackFromRateDialog = false;
        Globals.InterstitialAdMob = null;
        Globals.CurrentPopup = null;
        Globals.CurrentRound = 1;
        // Popups left over from the last test are destroyed.
        NativePopup.destroyAll(true);
        NotificationFavorites.LigaExcludedMatches = null;
        NotificationFavorites.CupIncludedMatches = null;
        NotificationFavorites.EuroIncludedMatches = null;
        NotificationFavorites.InternationalExcludedMatches = null;
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(new HashMap<>());
        // The provider and billing are set up before any Main starts.
        server = AppHost.server();
        // Run with -Dlog=true to print the app's log.
        if (Boolean.getBoolean("log")) org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @After
    public void closeApp() {
        // This runs even after a failed test, so no Main is carried into the next test.
        AppHost.finish();
    }

    /** The server holding the sample data set of stubs/server/sample. */
    protected StandInServer sample() throws Exception {
        // The path is relative to the working directory of the test run.
        return server.load(Paths.get("stubs/server/sample"));
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // Only fields declared on this class are found. A renamed field throws here and fails
        // every test.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
