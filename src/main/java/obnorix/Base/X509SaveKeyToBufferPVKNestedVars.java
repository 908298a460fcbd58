package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElX509Certificate.saveKeyToBufferPVK, handed to its salt and blob-encryption
 * routines; they read nothing from it.
 */
final class X509SaveKeyToBufferPVKNestedVars extends Copyable {

	public X509SaveKeyToBufferPVKNestedVars() { }
}
