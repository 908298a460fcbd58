/*
 * Holder with one public field referring to an LDAP partial attribute.
 */
package obnorix.LDAP;

import app.crypto.support.Copyable;

final class PartialAttributeSaveContext extends Copyable {

    public TElLDAPPartialAttribute owner;

    public PartialAttributeSaveContext() {

    }
}
