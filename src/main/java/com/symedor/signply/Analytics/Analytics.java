/*
 * Sends document events (sign, cancel, reject, delete, error) to whichever analytics backend the
 * device supports. Every public entry point first calls getInstanceAnalytics, which builds the
 * single instance on first use. Its constructor checks for Google and Huawei mobile services,
 * stores the results in static flags and creates the matching client. Each event method then packs
 * an origin plus optional fields into a Bundle and sends it under one event name. The bundle goes
 * to Firebase when GMS was found, otherwise to HiAnalytics when HMS was found, and is dropped when
 * neither client exists.
 */
package com.symedor.signply.Analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.symedor.signply.Constants.Ctes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.huawei.hms.analytics.HiAnalyticsTools;
import com.huawei.hms.api.HuaweiApiAvailability;

public class Analytics {

    private static final String TAG = Analytics.class.getName();

    /**
     * Lazily created shared instance; it stays null until the first public call, and the static
     * flags below read false until then.
     */
    private static Analytics analytics;

    /**
     * Set only by the constructor; at most one of the two clients is created, because the HMS
     * branch runs only when GMS is absent.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    private static HiAnalyticsInstance mHiAnalytics;

    /**
     * Check results written once by the constructor; a device that reports both services is routed
     * to Firebase only.
     */
    private static boolean isGmsAvailable;
    private static boolean isHmsAvailable;

    /**
     * Runs at most once per process through getInstanceAnalytics, so the context from that first
     * call is the one used to check services and create the client.
     */
    private Analytics(Context context) {
        super();

        isGmsAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        Log.d(TAG, "GMS: " + isGmsAvailable);

        isHmsAvailable = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == com.huawei.hms.api.ConnectionResult.SUCCESS;
        Log.d(TAG, "HMS: " + isHmsAvailable);

        // GMS takes precedence: when both services are available HiAnalytics is never initialised,
        // so every event goes to Firebase.
        if (isGmsAvailable) {
            // crear mFirebaseAnalytics
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Log.d(TAG, "mFirebaseAnalytics creado");
        } else if (isHmsAvailable) {
            // crear mHiAnalytics
            HiAnalyticsTools.enableLog();
            mHiAnalytics = HiAnalytics.getInstance(context);
            Log.d(TAG, "mHiAnalytics creado");
        }
    }

    /**
     * Returns the shared instance, constructing it only when none exists yet; the context passed
     * on later calls is ignored.
     */
    private static Analytics getInstanceAnalytics(Context context) {
        if (analytics == null) {
            analytics = new Analytics(context);
        }

        return analytics;
    }

    /**
     * Origin is always put, while idDevice and acumMonth are added only when non-null, so callers
     * pass null to leave a key out; for example sendSignAutonomous passes the autonomous origin
     * and an acumMonth with no device id.
     */
    private static void sendSign(String origin, String idDevice, String acumMonth) {
        Bundle bundle = new Bundle();
        bundle.putString(Ctes.FIREBASE_PARAMETER_ORIGIN, origin);
        if (idDevice != null) {
            bundle.putString(Ctes.FIREBASE_PARAMETER_ID_DEVICE, idDevice);
        }
        if (acumMonth != null) {
            bundle.putString(Ctes.FIREBASE_PARAMETER_ACUM_MONTH, acumMonth);
        }

        // Enviar evento firmar
        if (isGmsAvailable && mFirebaseAnalytics != null) {
            // The same event name and bundle go to either backend; when neither client was created
            // nothing is sent and no error is raised.
            mFirebaseAnalytics.logEvent(Ctes.FIREBASE_EVENT_DOCUMENT_SIGNED, bundle);
            Log.d(TAG, "Evento Firebase: sign");
        } else if (isHmsAvailable && mHiAnalytics != null) {
            mHiAnalytics.onEvent(Ctes.FIREBASE_EVENT_DOCUMENT_SIGNED, bundle);
            Log.d(TAG, "Evento Huawei: sign");
        }
    }

    /**
     * The cancel bundle carries only the origin key.
     */
    private static void sendCancel(String origin) {
        Bundle bundle = new Bundle();
        bundle.putString(Ctes.FIREBASE_PARAMETER_ORIGIN, origin);

        // Enviar evento cancelar
        if (isGmsAvailable && mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(Ctes.FIREBASE_EVENT_DOCUMENT_CANCELED, bundle);
            Log.d(TAG, "Evento Firebase: cancel");
        } else if (isHmsAvailable && mHiAnalytics != null) {
            mHiAnalytics.onEvent(Ctes.FIREBASE_EVENT_DOCUMENT_CANCELED, bundle);
            Log.d(TAG, "Evento Huawei: cancel");
        }
    }

    /**
     * param goes under its own key when non-null, next to the optional device id.
     */
    private static void sendError(String origin, String idDevice, String param) {
        Bundle bundle = new Bundle();
        bundle.putString(Ctes.FIREBASE_PARAMETER_ORIGIN, origin);
        if (idDevice != null) {
            bundle.putString(Ctes.FIREBASE_PARAMETER_ID_DEVICE, idDevice);
        }
        if (param != null) {
            bundle.putString(Ctes.FIREBASE_PARAMETER_PARAM, param);
        }

        // Enviar evento error
        if (isGmsAvailable && mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(Ctes.FIREBASE_EVENT_ERROR_APP, bundle);
            Log.d(TAG, "Evento Firebase: error");
        } else if (isHmsAvailable && mHiAnalytics != null) {
            mHiAnalytics.onEvent(Ctes.FIREBASE_EVENT_ERROR_APP, bundle);
            Log.d(TAG, "Evento Huawei: error");
        }
    }

    /**
     * Reject and delete build the same bundle shape, origin plus an optional device id, and differ
     * only in event name.
     */
    private static void sendReject(String origin, String idDevice) {
        Bundle bundle = new Bundle();
        bundle.putString(Ctes.FIREBASE_PARAMETER_ORIGIN, origin);
        if (idDevice != null) {
            bundle.putString(Ctes.FIREBASE_PARAMETER_ID_DEVICE, idDevice);
        }

        // Enviar evento rechazar
        if (isGmsAvailable && mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(Ctes.FIREBASE_EVENT_DOCUMENT_REJECT, bundle);
            Log.d(TAG, "Evento Firebase: reject");
        } else if (isHmsAvailable && mHiAnalytics != null) {
            mHiAnalytics.onEvent(Ctes.FIREBASE_EVENT_DOCUMENT_REJECT, bundle);
            Log.d(TAG, "Evento Huawei: reject");
        }
    }

    private static void sendDelete(String origin, String idDevice) {
        Bundle bundle = new Bundle();
        bundle.putString(Ctes.FIREBASE_PARAMETER_ORIGIN, origin);
        if (idDevice != null) {
            bundle.putString(Ctes.FIREBASE_PARAMETER_ID_DEVICE, idDevice);
        }

        // Enviar evento borrar
        if (isGmsAvailable && mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(Ctes.FIREBASE_EVENT_DOCUMENT_DELETE, bundle);
            Log.d(TAG, "Evento Firebase: delete");
        } else if (isHmsAvailable && mHiAnalytics != null) {
            mHiAnalytics.onEvent(Ctes.FIREBASE_EVENT_DOCUMENT_DELETE, bundle);
            Log.d(TAG, "Evento Huawei: delete");
        }
    }

    /**
     * Passes null for acumMonth, so the bundle holds the origin and, if given, idDevice.
     */
    public static void sendSignAsynchronous(Context context, String origin, String idDevice) {
        Log.d(TAG, "sendSignAsynchronous()");
        Analytics a = getInstanceAnalytics(context);
        a.sendSign(origin, idDevice, null);
    }

    public static void sendRejectAsynchronous(Context context, String origin, String idDevice) {
        Log.d(TAG, "sendRejectAsynchronous()");
        Analytics a = getInstanceAnalytics(context);
        a.sendReject(origin, idDevice);
    }

    public static void sendDeleteAsynchronous(Context context, String origin, String idDevice) {
        Log.d(TAG, "sendDeleteAsynchronous()");
        Analytics a = getInstanceAnalytics(context);
        a.sendDelete(origin, idDevice);
    }

    public static void sendErrorAsynchronous(Context context, String origin, String idDevice, String param) {
        Log.d(TAG, "sendErrorAsynchronous()");
        Analytics a = getInstanceAnalytics(context);
        a.sendError(origin, idDevice, param);
    }

    /**
     * Origin is fixed to the autonomous constant; acumMonth is forwarded and the device id is left
     * out.
     */
    public static void sendSignAutonomous(Context context, String acumMonth) {
        Log.d(TAG, "sendSignAutonomous()");
        Analytics a = getInstanceAnalytics(context);
        a.sendSign(Ctes.FIREBASE_PARAMETER_ORIGIN_AUTONOMOUS, null, acumMonth);
    }

    public static void sendCancelExternal(Context context) {
        Log.d(TAG, "sendCancelExternal()");
        Analytics a = getInstanceAnalytics(context);
        a.sendCancel(Ctes.FIREBASE_PARAMETER_ORIGIN_EXTERNAL);
    }

    /**
     * External, protocol and list-custom signs send a bundle holding only their fixed origin.
     */
    public static void sendSignExternal(Context context) {
        Log.d(TAG, "sendSignExternal()");
        Analytics a = getInstanceAnalytics(context);
        a.sendSign(Ctes.FIREBASE_PARAMETER_ORIGIN_EXTERNAL, null, null);
    }

    public static void sendSignProtocol(Context context) {
        Log.d(TAG, "sendSignProtocol()");
        Analytics a = getInstanceAnalytics(context);
        a.sendSign(Ctes.FIREBASE_PARAMETER_ORIGIN_PROTOCOL, null, null);
    }

    public static void sendSignListCustom(Context context) {
        Log.d(TAG, "sendSignListCustom()");
        Analytics a = getInstanceAnalytics(context);
        a.sendSign(Ctes.FIREBASE_PARAMETER_ORIGIN_LIST_CUSTOM, null, null);
    }

    /**
     * Calling getInstanceAnalytics first makes sure the check has run; without it the flag would
     * read false until some event had been sent.
     */
    public static boolean isGms(Context context) {
        getInstanceAnalytics(context);
        return isGmsAvailable;
    }

    public static boolean isHms(Context context) {
        getInstanceAnalytics(context);
        return isHmsAvailable;
    }

}
