/*
 * Copyable subclass whose only member is its empty constructor.
 */
package obnorix.LDAP;

import app.crypto.support.Copyable;

final class SbLdapCertRetrieverVars extends Copyable {

    public SbLdapCertRetrieverVars() {

    }
}
