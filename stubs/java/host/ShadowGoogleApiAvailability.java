// Stand-in for Google Play services on the device, which is absent under Robolectric: it reports
// Play services as available, or the result code a test sets.
package host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    private static int result = ConnectionResult.SUCCESS;

    public static void setResult(int connectionResult) {
        result = connectionResult;
    }

    /**
     * Unlike Play services, this ignores the device and returns the code that was set.
     */
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return result;
    }

    @Resetter
    public static void reset() {
        result = ConnectionResult.SUCCESS;
    }
}
