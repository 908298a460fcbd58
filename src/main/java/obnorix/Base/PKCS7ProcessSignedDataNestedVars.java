package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElPKCS7Message.processSignedData: the message whose signed-data content parts
 * extractEnvelopedDataPrefixAndPostfix reads.
 */
final class PKCS7ProcessSignedDataNestedVars extends Copyable {

	public TElPKCS7Message self;

	public PKCS7ProcessSignedDataNestedVars() { }
}
