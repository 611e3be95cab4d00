// Part of the device stand-in. On a phone, Spinner.setSelection tells the listener only when the
// selection changes, at the next layout; Robolectric's own shadow tells it at once on every call,
// so a listener that sets the selection it was given (GMaps' does) would call itself forever. This
// empty shadow, named in robolectric.properties, takes the place of Robolectric's and leaves
// Android's own setSelection in force.
package device;

import android.widget.AbsSpinner;
import android.widget.SpinnerAdapter;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

@Implements(AbsSpinner.class)
public class DeviceSpinner extends ShadowAdapterView<SpinnerAdapter> {
}
