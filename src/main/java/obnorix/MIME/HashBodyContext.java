/*
 * Carries a single public TElDomainKeysSigner reference, signer, in a Copyable holder.
 */
package obnorix.MIME;

import app.crypto.support.Copyable;

final class HashBodyContext extends Copyable {

    public TElDomainKeysSigner signer;

    public HashBodyContext() {

    }
}
