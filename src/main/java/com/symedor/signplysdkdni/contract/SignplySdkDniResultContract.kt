/*
 * Bridges the Activity Result API to SignplySdkDniLauncher. createIntent packs the params into the
 * intent as a Serializable extra, and parseResult maps the activity's result code into a
 * SignplySdkDniResult. RESULT_OK yields the Uri carried in the returned intent's data.
 * RESULT_FIRST_USER yields the stored throwable. Any other code, such as a cancel, yields a result
 * whose fields are both null.
 */
package com.symedor.signplysdkdni.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.symedor.signplysdkdni.data.SignplySdkDniParams
import com.symedor.signplysdkdni.presentation.SignplySdkDniLauncher

class SignplySdkDniResultContract: ActivityResultContract<SignplySdkDniParams, SignplySdkDniResult>() {
    override fun createIntent(
        context: Context,
        input: SignplySdkDniParams
    ): Intent {
        val intent = Intent(context, SignplySdkDniLauncher::class.java)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // This key must match the one the launcher reads in onCreate, or the launcher reports
        // invalid params.
        intent.putExtra("signplySdkDniParams", input)
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): SignplySdkDniResult {
        return when (resultCode) {
            Activity.RESULT_OK -> {
                SignplySdkDniResult(
                    signedUri = intent?.data
                )
            }
            // RESULT_FIRST_USER is how the launcher reports failure, with the throwable stored under
            // "signplySdkDniThrowable".
            Activity.RESULT_FIRST_USER -> {
                // A missing intent, or an extra that is not a Throwable, leaves throwable null.
                SignplySdkDniResult(
                    throwable = intent?.getSerializableExtra("signplySdkDniThrowable") as? Throwable
                )
            }
            else -> {
                SignplySdkDniResult()
            }
        }
    }
}
