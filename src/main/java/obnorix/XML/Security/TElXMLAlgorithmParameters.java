package obnorix.XML.Security;

import obnorix.Base.TElCPParameters;
import obnorix.XML.TElXMLCustomElement;

/// <summary>
///   <para>Base abstract class for XML-specific algorithm parameter implementations.</para>
/// </summary>
public abstract class TElXMLAlgorithmParameters extends TElXMLCustomElement
{

	/**
	 * Runs fpc_init_typed_consts_helper at class load. The helper is empty, so subclasses inherit
	 * no static state from here.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
  
	/// <summary>
	///   <para>Returns the crypto provider parameters representing this algorithm parameter.</para>
	/// </summary>	
	public abstract TElCPParameters getCryptoProviderParameters();

	/// <summary>
	///   <para>Creates a copy of the current algorithm parameter.</para>
	/// </summary>
	/// <returns>
	///   <para> A copy of the current parameter.</para>
	/// </returns>
	public abstract TElXMLAlgorithmParameters clone_2() ;
}
