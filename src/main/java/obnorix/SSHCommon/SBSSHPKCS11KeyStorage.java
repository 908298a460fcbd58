/*
 * Holds user-facing error message strings for PKCS#11 key storage; being package-private, they can
 * be used only from this package.
 */
package obnorix.SSHCommon;

/** Resource strings for PKCS#11 key storage
 */
public final class SBSSHPKCS11KeyStorage {

    static final String SIncompatibleKeyType = "Incompatible key object type";
    static final String SComponentDoesNotSupportSerialization = "Component does not support serialization";
    static final String SComponentRequiresElevatedPermissions = "The component requires elevated permissions";
}
