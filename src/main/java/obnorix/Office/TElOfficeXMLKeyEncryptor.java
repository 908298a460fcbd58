/*
 * Abstract base for key encryptor elements; it stores a URI string, exposes it read-only, and
 * releases it in Destroy before the base class cleans up.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;

public abstract class TElOfficeXMLKeyEncryptor extends TElXMLCustomElement
{
	String FURI = SBXMLDefs.EmptyXMLString;

	@Override
	public void  Destroy()
	{
		String[] stempVar0 = new String[1];
		ArrayHelper.nullStringElement(stempVar0, 0);
		stempVar0[0] = FURI;
		SBUtils.releaseString(stempVar0);
		FURI = stempVar0[0];
		
		super.Destroy();
		
	}

	public String getURI()
	{
		return FURI;
	}
	

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		;
	}
}
