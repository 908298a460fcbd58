package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElPKCS7Message.saveRecipientInfos, handed to saveRecipientInfo; it reads nothing from
 * it.
 */
final class $SBPKCS7$$_fpc_nestedvars$650 extends Copyable {

	public $SBPKCS7$$_fpc_nestedvars$650() { }
}
