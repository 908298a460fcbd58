// A plain stand-in for Play Core's update information (not served).
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {

    private final int updateAvailability;

    AppUpdateInfo(int updateAvailability) { this.updateAvailability = updateAvailability; }

    public int updateAvailability() { return updateAvailability; }
}
