// Robolectric host: lets the real TabHost, TabActivity and ActivityGroup code run (Robolectric's own shadows of
// them never start the tab activities).
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * No method is replaced, so the real TabHost runs on the plain view-group shadow.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
