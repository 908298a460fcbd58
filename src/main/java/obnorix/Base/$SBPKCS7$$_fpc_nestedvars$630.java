package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElPKCS7Message.processSignedData: the message whose signed-data content parts
 * extractEnvelopedDataPrefixAndPostfix reads.
 */
final class $SBPKCS7$$_fpc_nestedvars$630 extends Copyable {

	public TElPKCS7Message $self;

	public $SBPKCS7$$_fpc_nestedvars$630() { }
}
