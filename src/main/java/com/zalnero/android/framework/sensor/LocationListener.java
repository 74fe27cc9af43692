/*
 * Callback set that LocationManager fans out to: filtered fixes, provider status changes, and
 * provider enable or disable events.
 */
package com.zalnero.android.framework.sensor;

import android.location.Location;
import android.os.Bundle;

public interface LocationListener extends SensorListener {

    /**
     * Can receive null, which is sent about a second after start.
     */
    public void onLocationChanged(Location location);

    public void onStatusChanged(String provider, int status, Bundle extras);

    public void onProviderEnabled(String provider);

    public void onProviderDisabled(String provider);
}
