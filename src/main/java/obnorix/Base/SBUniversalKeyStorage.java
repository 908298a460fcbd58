/*
 * Collects key-storage error codes and their messages; the codes are a facility base plus a small
 * offset, and the message strings are package-private while the codes are public.
 */
package obnorix.Base;

public final class SBUniversalKeyStorage {
    static final String SStorageAlreadyOpen = "Storage is already open";
    public static final int ERROR_FACILITY_KEYSTORAGE = 151552;
    /**
     * Codes count up from the facility base: 151552 + 1 = 151553 for a missing key, through 151552
     * + 4 = 151556 for a failed add.
     */
    public static final int ERROR_KS_KEY_NOT_FOUND = ERROR_FACILITY_KEYSTORAGE + 1;
    public static final int ERROR_KS_UNSUPPORTED_KEY_TYPE = ERROR_FACILITY_KEYSTORAGE + 2;
    public static final int ERROR_KS_OBJECT_NOT_FOUND = ERROR_FACILITY_KEYSTORAGE + 3;
    public static final int ERROR_KS_FAILED_TO_ADD_OBJECT = ERROR_FACILITY_KEYSTORAGE + 4;
    static final String SKeyNotFound = "Key not found";
    static final String SUnsupportedKeyType = "Unsupported key type";
    static final String SStorageNotOpen = "Storage is not opened";
    static final String SStorageReadOnly = "Storage is read-only";
    static final String SObjectNotFound = "Object not found";
    static final String SFailedToAddObject = "Failed to add object";
    static final String SCryptoProviderNotFound = "Cryptoprovider not found";
    static final String SCannotChangeCPContainerOpen = "Cannot change the cryptoprovider for an opened storage";
}
