// Robolectric host: an activity started inside another (the tabs of Main) reports that activity as its parent,
// as on a device; Robolectric's own activity shadow answers getParent() from a field only tests set.
package host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(Activity.class)
public class ChildActivity extends ShadowActivity {
    @Implementation
    @Override
    protected Activity getParent() {
        // The framework sets this field when an activity is attached inside another; it stays null
        // for Main itself.
        return ReflectionHelpers.getField(realActivity, "mParent");
    }
}
