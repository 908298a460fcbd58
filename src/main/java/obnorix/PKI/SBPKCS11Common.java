/*
 * Holds a single lookup table that gives a printable name for each Cryptoki function number, so
 * that a failing call can be reported by its function name.
 */
package obnorix.PKI;

/**
 * Names of the Cryptoki functions, indexed by the function numbers that pkcs11CheckError takes
 * (their order in the PKCS#11 function list: 0 C_Initialize ... 67 C_WaitForSlotEvent).
 */
public final class SBPKCS11Common {
    /**
     * Has 68 entries at indexes 0 to 67; for example, index 18 is C_Login and 43 is C_Sign. An
     * index outside that range throws ArrayIndexOutOfBoundsException, and inserting a name
     * anywhere would shift the meaning of every later number.
     */
    public static final String[] PKCS11_FuncNames = {
        "C_Initialize", "C_Finalize", "C_GetInfo", "C_GetFunctionList", "C_GetSlotList",
        "C_GetSlotInfo", "C_GetTokenInfo", "C_GetMechanismList", "C_GetMechanismInfo",
        "C_InitToken", "C_InitPIN", "C_SetPIN", "C_OpenSession", "C_CloseSession",
        "C_CloseAllSessions", "C_GetSessionInfo", "C_GetOperationState", "C_SetOperationState",
        "C_Login", "C_Logout", "C_CreateObject", "C_CopyObject", "C_DestroyObject",
        "C_GetObjectSize", "C_GetAttributeValue", "C_SetAttributeValue", "C_FindObjectsInit",
        "C_FindObjects", "C_FindObjectsFinal", "C_EncryptInit", "C_Encrypt", "C_EncryptUpdate",
        "C_EncryptFinal", "C_DecryptInit", "C_Decrypt", "C_DecryptUpdate", "C_DecryptFinal",
        "C_DigestInit", "C_Digest", "C_DigestUpdate", "C_DigestKey", "C_DigestFinal",
        "C_SignInit", "C_Sign", "C_SignUpdate", "C_SignFinal", "C_SignRecoverInit",
        "C_SignRecover", "C_VerifyInit", "C_Verify", "C_VerifyUpdate", "C_VerifyFinal",
        "C_VerifyRecoverInit", "C_VerifyRecover", "C_DigestEncryptUpdate",
        "C_DecryptDigestUpdate", "C_SignEncryptUpdate", "C_DecryptVerifyUpdate", "C_GenerateKey",
        "C_GenerateKeyPair", "C_WrapKey", "C_UnwrapKey", "C_DeriveKey", "C_SeedRandom",
        "C_GenerateRandom", "C_GetFunctionStatus", "C_CancelFunction", "C_WaitForSlotEvent"
    };

    /**
     * The private constructor prevents instances; the class only carries the table.
     */
    private SBPKCS11Common() {
    }
}
