package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

/// <summary>
///   Holds the outcome of a XAdES verification.
/// </summary>
public class TElXAdESVerifierResult extends DestructibleObject
{
    /// <summary>
    ///   Indicates whether the XML signature passed verification.
    /// </summary>
	public TSBXAdESValidity Validity;

    /// <summary>
    ///   Indicates all reasons why the signature is deemed invalid.
    /// </summary>
	public int Reasons;
	
	/**
	 * Runs fpc_init_typed_consts_helper once when the class loads. Its body is empty, so loading
	 * changes no state.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

}
