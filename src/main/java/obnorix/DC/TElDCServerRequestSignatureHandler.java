/*
 * Base for request signature handlers: getName and validateSignature both throw EElDCServerError
 * "Unsupported operation" unless a subclass overrides them, as the PSK handler does.
 */
package obnorix.DC;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElDCServerRequestSignatureHandler extends TSBBaseObject
{
	static
{
fpc_init_typed_consts_helper();
}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	
	public String getName()
	{
		throw new EElDCServerError("Unsupported operation");
	}
	
	public void validateSignature(byte[] Signature, byte[] DataToBeSigned, int HashAlgorithm, TElStringList Parameters)
	{
		throw new EElDCServerError("Unsupported operation");
	}
	
	public TElDCServerRequestSignatureHandler()
	{
		super();
	}
}
