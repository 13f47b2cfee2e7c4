package com.renretia.apps.superliga.free;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import host.AppHost;

/**
 * The start command (README): the stand-in server with the sample data in stubs/server/sample,
 * then Main; prints what the screen shows. -Dstart.tab=N opens tab N first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.server().load(Paths.get("stubs/server/sample"));
        Main main = AppHost.startMain();
        // Integer.getInteger gives 0 when the property is missing or not a number. Tab 0 is
        // already shown.
        int tab = Integer.getInteger("start.tab", 0);
        if (tab != 0)
            main.getTabHost().setCurrentTab(tab);
        // 3000 ms lets the downloads finish before the screen is printed.
        AppHost.run(3000);
        System.out.println(AppHost.screen(main));
    }
}
