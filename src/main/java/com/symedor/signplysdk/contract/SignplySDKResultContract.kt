/*
 * Wraps the SDK's launcher activity as an Activity Result contract. createIntent passes the
 * caller's parameters to the launcher as an extra, and parseResult turns the returned result code
 * and extras into one result object. Callers register the contract and check which field of the
 * result is set.
 */
package com.symedor.signplysdk.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.symedor.signplysdk.data.SignplySDKParams
import com.symedor.signplysdk.presentation.SignplySDKLauncher

class SignplySDKResultContract : ActivityResultContract<SignplySDKParams, SignplySDKIntentResult>() {

    override fun createIntent(context: Context, input: SignplySDKParams) =
        Intent(context, SignplySDKLauncher::class.java).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            putExtra("signplySDKParams", input)
        }

    /**
     * Cancellation and any unmatched code both give an all-null result, so callers cannot tell
     * them apart.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): SignplySDKIntentResult =
        when (resultCode) {
            Activity.RESULT_CANCELED -> SignplySDKIntentResult()
            // A null intent leaves both Uris null.
            Activity.RESULT_OK -> SignplySDKIntentResult(
                intent?.data, intent?.getParcelableExtra("signplySDKSignatureImageUri")
            )

            // Failure result carries the error as a serializable extra
            Activity.RESULT_FIRST_USER -> SignplySDKIntentResult(
                throwable = intent?.getSerializableExtra("signplySDKThrowable") as? Throwable
            )

            // Rejected by the user
            -2 -> SignplySDKIntentResult(
                rejectReason = intent?.getStringExtra("reject_reason")
            )

            else -> SignplySDKIntentResult()
        }
}
