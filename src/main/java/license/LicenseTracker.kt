package license

import android.content.Context
import android.provider.Settings
import android.util.Base64
import android.util.Log
import com.symedor.signplysdk.data.RegLicense
import java.security.MessageDigest

/**
 * Signature log: records one signature made under a licence (hashed, never in clear) for this
 * device and package. The licence server that collects these records is not part of the sources,
 * so the record is written to the log.
 */
object LicenseTracker {
    fun track(licenseB64: String, context: Context, partnerReference: String): RegLicense {
        val hashed = Base64.encodeToString(
            MessageDigest.getInstance("SHA-256").digest(licenseB64.toByteArray()), Base64.NO_WRAP
        )
        val deviceGuid = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val record = RegLicense(
            deviceGuid = deviceGuid, hashedB64License = hashed,
            packageName = context.packageName, partnerReference = partnerReference
        )
        Log.i("LicenseTracker", record.toString())
        return record
    }
}
