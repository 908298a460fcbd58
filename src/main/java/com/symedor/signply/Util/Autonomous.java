/*
 * Keeps usage counters in app preferences through UtilPreference. It tracks a running count of
 * signatures, a per-month event counter that restarts when the calendar month changes, and a
 * timestamp marking when a rating prompt became due. initRate reads the signature count and
 * install time to decide when to set that timestamp, and updateRate stores it. Every method reads
 * and writes preferences directly, with no state held in fields.
 */
package com.symedor.signply.Util;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

public class Autonomous {

    private static final String TAG = Autonomous.class.getName();

    /**
     * A missing key counts as 0, so the first call stores 1.
     */
    public static void addOneSignature(Context context){
        int nSignature = UtilPreference.getPreferenceInt(context, "signply-num-signatures-autonomous", 0);
        nSignature++;
        UtilPreference.setPreferenceInt(context, "signply-num-signatures-autonomous", nSignature);

    }

    /**
     * Counts one event and returns the new total for the current month. MONTH is zero-based, so +1
     * gives 1 to 12, and a stored 0 means no month was saved yet. Example: stored month 3 with a
     * total of 7, called in April (4), stores month 4, resets the total to 0, then stores and
     * returns 1.
     */
    public static int getAcumMonth(Context context){

        int month = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.MONTH) + 1;
        int monthPreference = UtilPreference.getPreferenceInt(context, "signply-analytics-month", 0);

        if(monthPreference == 0 || month != monthPreference){
            UtilPreference.setPreferenceInt(context, "signply-analytics-month", month);
            UtilPreference.setPreferenceInt(context, "signply-analytics-acum-month", 0);
        }
        monthPreference = UtilPreference.getPreferenceInt(context, "signply-analytics-acum-month", 0);
        monthPreference++;
        UtilPreference.setPreferenceInt(context, "signply-analytics-acum-month", monthPreference);
        return monthPreference;
    }

    /**
     * Acts only while no launch date is stored, so the timestamp is set at most once by this
     * method. If the install time is missing, it defaults to now, so only the 100-signature rule
     * can fire. Example: 30 signatures with an install 61 days ago sets the date to now.
     */
    public static void initRate (Context context){
        long dateLaunchRate = UtilPreference.getPreferenceLong(context, "signply-rate-launch-rate-date", 0);
        if(dateLaunchRate == 0) {
            int numSignatures = UtilPreference.getPreferenceInt(context, "signply-num-signatures-autonomous", 0);
            long installedTime = UtilPreference.getPreferenceLong(context, "signply-installed", System.currentTimeMillis());
            long now = System.currentTimeMillis();

            // 5184000000 ms = 60 days
            if(numSignatures >=100 || (now >= (installedTime + 5184000000L) && numSignatures >= 25))
                Autonomous.updateRate(context, now);
        }
    }

    /**
     * Overwrites any stored date unconditionally.
     */
    public static void updateRate (Context context, long dateLaunchRate){
        UtilPreference.setPreferenceLong(context, "signply-rate-launch-rate-date", dateLaunchRate);
    }
}
