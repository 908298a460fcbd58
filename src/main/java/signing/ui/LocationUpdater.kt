package signing.ui

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

import com.symedor.signplysdk.presentation.SignplySDKLauncher

/**
 * A simple implementation of LocationListener that updates the last known
 * location in the SignplySDKLauncher instance.
 *
 * @property launcher The associated SignplySDKLauncher instance.
 */
class LocationUpdater(private val launcher: SignplySDKLauncher) : LocationListener {
    /**
     * Updates the last known location in the launcher when the location changes.
     *
     * @param location The new location of the device.
     */
    override fun onLocationChanged(location: Location) {
        // Only the most recent fix is kept. Each update replaces the previous one, and the signing
        // step later reads it as lastLocation.
        launcher.lastLocation = location
    }

    // Provider and status changes are not used.
    override fun onProviderDisabled(provider: String) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    /**
     * Kept as an empty override because onStatusChanged is deprecated, and newer Android versions
     * never call it.
     */
    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
    }
}
