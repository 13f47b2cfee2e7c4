// Robolectric host: lets the real spinner selection code run. Robolectric's own shadow calls the selection
// listener inside every setSelection, where a device only reports a changed selection, after layout.
package host;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * No method is implemented here, so every AbsSpinner call runs the framework code.
 */
@Implements(AbsSpinner.class)
public class RealAbsSpinner extends ShadowAdapterView {
}
