// Robolectric host: an activity started inside an ActivityGroup (a tab of Main) has that group as its parent, as on a
// device; Robolectric's own ShadowActivity answers getParent() only from setParent(), so a tab would have none.
package host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(Activity.class)
public class RealActivityParent extends ShadowActivity {
    @Implementation
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : ReflectionHelpers.getField(realActivity, "mParent");
    }
}
