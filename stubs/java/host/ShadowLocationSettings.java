// Stand-in for Google Play services' location settings check, which is absent under Robolectric:
// the check answers at once that location is on, as on a phone where it is switched on.
package host;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadows play-services-location 17.0.0's implementation of LocationServices.SettingsApi. */
@Implements(className = "com.google.android.gms.internal.location.zzbk", isInAndroidSdk = false)
public class ShadowLocationSettings {
    /**
     * Unlike Play services, this ignores the request and device and always reports SUCCESS.
     */
    @Implementation
    protected PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        return PendingResults.immediatePendingResult(new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS)));
    }
}
