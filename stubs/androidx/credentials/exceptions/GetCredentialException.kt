// A plain stand-in for Credential Manager's GetCredentialException, thrown by the CredentialManager sign-in stand-in.
package androidx.credentials.exceptions

open class GetCredentialException(val type: String, val errorMessage: CharSequence? = null) :
    Exception(errorMessage?.toString()) {

    companion object {
        const val TYPE_NO_CREDENTIAL = "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL"
    }
}
