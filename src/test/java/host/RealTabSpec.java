// Robolectric host: lets the real TabHost, TabActivity and ActivityGroup code run (Robolectric's own shadows of
// them never start the tab activities).
package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * An empty shadow, so TabSpec runs its own code.
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
