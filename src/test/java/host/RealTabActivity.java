// Robolectric host: lets the real TabHost, TabActivity and ActivityGroup code run (Robolectric's own shadows of
// them never start the tab activities).
package host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/**
 * It adds nothing to RealActivityGroup, so the real TabActivity code runs.
 */
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {
}
