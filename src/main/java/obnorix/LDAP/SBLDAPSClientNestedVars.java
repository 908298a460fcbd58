/*
 * Copyable subclass with no fields and only an empty constructor.
 */
package obnorix.LDAP;

import app.crypto.support.Copyable;

final class SBLDAPSClientNestedVars extends Copyable {

    public SBLDAPSClientNestedVars() {

    }
}
