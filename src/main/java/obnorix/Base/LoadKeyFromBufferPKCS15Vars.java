package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElX509Certificate.loadKeyFromBufferPKCS15, handed to its KDF2, HMAC-SHA1 and
 * 3DES routines; they read nothing from it.
 */
final class LoadKeyFromBufferPKCS15Vars extends Copyable {

	public LoadKeyFromBufferPKCS15Vars() { }
}
