/*
 * Carries two public flags, ValidateChain and ValidateSignature, accessed directly without
 * accessors; both start false.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;

public class TElJAdESSignatureValidationStartEventParams extends DestructibleObject
{
	public boolean ValidateChain;
	
	public boolean ValidateSignature;
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
