package obnorix.XML;

import app.crypto.support.DestructibleObject;

public abstract class TElXMLCustomElement extends DestructibleObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Loads an element from XML.
	 * 
	 * 
	 */
	public abstract void loadFromXML(TElXMLDOMElement elm);
	/**
	 * Writes an element without a formatter.
	 * 
	 * \param parentElement Document in which the element is created.
	 * \return The created output element.
	 * 
	 * 
	 */
	public final TElXMLDOMElement saveToXML(TElXMLDOMDocument parentElement)
	{
		// Passing a null formatter makes subclasses write the element without any formatter calls.
		return saveToXML(parentElement, null);
	}
	
	/**
	 * Writes an element.
	 * 
	 * \param parentElement Document in which the element is created.
	 * \param formatter The formatter for the output.
	 * \return The created output element.
	 * 
	 * 
	 */
	public abstract TElXMLDOMElement saveToXML(TElXMLDOMDocument parentElement, TElXMLCustomFormatter formatter);
	
/**
 * Only a reference. clear and Destroy set it to null and never free the element itself.
 */
protected TElXMLDOMElement FXMLElement = null;

/**
 * Destroys an element.
 * 
 * 
 */
@Override
public void Destroy()
{
	FXMLElement = null;
	super.Destroy();
}
/**
 * Clears the internal XML element.
 * 
 * 
 */
public void clear()
{
	FXMLElement = null;
}
/**
 * Returns the internal XML element.
 * 
 * \return The XML element.
 * 
 * 
 */
public TElXMLDOMElement getXMLElement()
{
	return FXMLElement;
}
/**
 * Sets the internal XML element.
 * 
 * \param value The XML element.
 * 
 * 
 */
public void setXMLElement(TElXMLDOMElement value)
{
	FXMLElement = value;
}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
