/*
 * Holds three package-private message strings for serialization, permission and key-type errors;
 * it has no state or behaviour.
 */
package obnorix.SSH;

public final class SBSSHPKCS11KeyStorage
{
    final static String SComponentDoesNotSupportSerialization = "Component does not support serialization";
    final static String SComponentRequiresElevatedPermissions = "The component requires elevated permissions";
    final static String SIncompatibleKeyType = "Incompatible key object type";
}
