/*
 * Package-private Copyable subclass that declares no fields of its own.
 */
package obnorix.SAML.IDP;

import app.crypto.support.Copyable;

final class SAMLIdentityProviderVars extends Copyable {

    public SAMLIdentityProviderVars() { super(); }
}
