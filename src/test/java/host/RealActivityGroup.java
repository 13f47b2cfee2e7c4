// Robolectric host: lets the real TabHost, TabActivity and ActivityGroup code run (Robolectric's own shadows of
// them never start the tab activities).
package host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * It extends ChildActivity, so activities inside it also report their parent.
 */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ChildActivity {
}
