/*
 * Declares an empty final class with no members or behavior.
 */
package obnorix.PGP.LDAP;

public final class PGPLDAPBBoxJava {
}
