/*
 * Abstract base for manifest XML elements that adds a modified flag to TElXMLCustomElement; clear
 * resets the flag to false after the base clear.
 */
package obnorix.ASiC;

import obnorix.XML.TElXMLCustomElement;

public abstract class TElOpenDocumentXMLElement extends TElXMLCustomElement 
{
	protected boolean FModified;
	
	
	public void clear() {
		super.clear();
		FModified = false;
	}
	
	
	public boolean getIsModified() {
		return FModified;
	}

	
	public void setIsModified(boolean value) {
		FModified = value;
	}

	
	static 
	{
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper() {
	}
}
