package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElPKCS7Message.saveRecipientInfos, handed to saveRecipientInfo; it reads nothing from
 * it.
 */
final class PKCS7SaveRecipientInfosNestedVars extends Copyable {

	public PKCS7SaveRecipientInfosNestedVars() { }
}
