/*
 * Holds two public flags, ValidateChain and ValidateSignature, that travel with a
 * timestamp-validation-start event.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

public class TElXAdESTimestampValidationStartEventParams extends DestructibleObject
{
	public boolean ValidateChain;

	public boolean ValidateSignature;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
		// Nothing.
	}
}
