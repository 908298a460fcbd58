/*
 * Package-private Copyable holder with one public field pointing to a TElSAMLServiceProviderInfo.
 */
package obnorix.SAML.IDP;

import app.crypto.support.Copyable;

final class SBSAMLIdentityProviderSelfVars extends Copyable {

    public TElSAMLServiceProviderInfo self;

    public SBSAMLIdentityProviderSelfVars() { super(); }
}
