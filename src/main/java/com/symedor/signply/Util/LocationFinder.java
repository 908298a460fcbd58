/*
 * Keeps the freshest location across all enabled providers, then waits for one live fix. The
 * constructor seeds location with the newest last-known fix by time and registers this listener on
 * every enabled provider, with callbacks on the main looper. The first onLocationChanged replaces
 * the value and unregisters from all providers at once. The getters read whatever is current, so
 * early calls may see a stale fix or zeros.
 */
package com.symedor.signply.Util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Última posición conocida del dispositivo para los datos de la firma. Se crea sólo con el
 * permiso de ubicación concedido; sin posición todos los valores son 0.
 */
public class LocationFinder implements LocationListener {

    private Location location;
    private LocationManager lm;

    @SuppressLint("MissingPermission")
    public LocationFinder(Context context) {
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return;
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            // Keeps the fix with the latest time, so a fix stamped 5000 ms replaces one stamped
            // 3000 ms, whatever the provider order.
            if (l != null && (location == null || l.getTime() > location.getTime())) location = l;
            lm.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        if (lm != null) lm.removeUpdates(this);
    }

    public double getLongitude() { return location != null ? location.getLongitude() : 0; }
    public double getLatitude() { return location != null ? location.getLatitude() : 0; }
    public double getAltitude() { return location != null ? location.getAltitude() : 0; }
    public float getAccuracy() { return location != null ? location.getAccuracy() : 0; }
    public long getTime() { return location != null ? location.getTime() : 0; }
}
