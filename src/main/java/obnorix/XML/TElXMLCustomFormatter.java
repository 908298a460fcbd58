/*
 * Routes DOM insertion and text output through an optional formatter object. Each static helper
 * takes a formatter that may be null. When it is null, the helper performs the plain DOM operation
 * itself (saveToXML, appendChild, insertBefore or addTextToXMLElement); otherwise it delegates to
 * the matching internal* instance method. The base internal* methods repeat those plain
 * operations, and internalClear, internalPop and internalPush do nothing, so a subclass changes
 * the output by overriding them. When a TElXMLCustomElement child is saved, the same formatter (or
 * null) is handed to its saveToXML, so nested elements are written the same way. The Class
 * parameter is not read by any helper.
 */
package obnorix.XML;

import app.crypto.support.DestructibleObject;

//The formatter for the XML output.

public class TElXMLCustomFormatter extends DestructibleObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Appends the element to the DOM tree.
	 * 
	 * 
	 */
	public static TElXMLDOMElement appendElement(Class t, TElXMLCustomFormatter formatter, TElXMLDOMElement element, TElXMLCustomElement child, TElXMLDOMDocument document)
	{
		TElXMLDOMElement result;
		if (formatter == null)
		{
			// The formatter is null here, so the child saves itself without one; a null result is
			// returned as is and nothing is attached.
			result = child.saveToXML(document, formatter);
			if ((element != null) && (result != null))
			{
				element.appendChild(result);
			}
		}
		else
		{
			// The formatter decides both how the child is saved and where it is attached, and its
			// result is returned unchanged.
			result = formatter.internalAppendElement(element, child, document);
		}
		
		return result;
	}
	/**
	 * Appends the element to the DOM tree.
	 * 
	 * 
	 */
	public TElXMLDOMElement internalAppendElement(TElXMLDOMElement element, TElXMLCustomElement child, TElXMLDOMDocument document)
	{
		TElXMLDOMElement result;
		
		// Passing this lets the child emit its own sub-elements through the same formatter.
		result = child.saveToXML(document, this);
		// A null parent is allowed: the child is still built and returned, just left detached.
		if ((element != null) && (result != null))
		{
			element.appendChild(result);
		}
		
		return result;
	}
	/**
	 * Inserts the element into the DOM tree.
	 * 
	 * 
	 */
	public static TElXMLDOMElement insertBefore(Class t, TElXMLCustomFormatter formatter, TElXMLDOMElement element, 
		TElXMLDOMNode beforeNode, TElXMLCustomElement child, TElXMLDOMDocument document)
	{
		TElXMLDOMElement result;
		
		if (formatter == null)
		{
			result = child.saveToXML(document, formatter);
			if ((element != null) && (result != null))
			{
				element.insertBefore(result, beforeNode);
			}
		}
		else
		{
			result = formatter.internalInsertBefore(element, beforeNode,
				child, document);
		}
		
		return result;
	}
	
	/**
	 * Inserts the element into the DOM tree.
	 * 
	 * 
	 */
	public TElXMLDOMElement internalInsertBefore(TElXMLDOMElement element, TElXMLDOMNode beforeNode,
		TElXMLCustomElement child, TElXMLDOMDocument document)
	{
		TElXMLDOMElement result;
		
		result = child.saveToXML(document, this);
		if ((element != null) && (result != null))
		{
			element.insertBefore(result, beforeNode);
		}
		
		return result;
	}
	// Appends the element to the DOM tree.
	public static void appendElement(Class t, TElXMLCustomFormatter formatter, TElXMLDOMElement element, TElXMLDOMElement child)
	{
		if (formatter == null)
		{
			// No null check on element here, unlike the overload that saves a custom element, so
			// callers must pass a real parent.
			element.appendChild(child);
		}
		else
		{
			formatter.internalAppendElement(element, child);
		}
	}
	/**
	 * Appends the element to the DOM tree.
	 * 
	 * 
	 */
	
	public void internalAppendElement(TElXMLDOMElement element, TElXMLDOMElement child)
	{
		element.appendChild(child);
	}
	
	public static void insertBefore(Class t, TElXMLCustomFormatter formatter, TElXMLDOMElement element,
		TElXMLDOMNode beforeNode, TElXMLDOMElement child)
	{
		if (formatter == null)
		{
			element.insertBefore(child, beforeNode);
		}
		else
		{
			formatter.internalInsertBefore(element, beforeNode, child);
		}
	}
	
	public void internalInsertBefore(TElXMLDOMElement element, TElXMLDOMNode beforeNode, TElXMLDOMElement child)
	{
		element.insertBefore(child, beforeNode);
	}
	
	/// Appends the element with text to the DOM tree.
	public static void appendElementWithText(Class t, TElXMLCustomFormatter formatter, TElXMLDOMElement element, TElXMLDOMElement child, String text, short textType)
	{
		if (formatter == null)
		{
			// The text goes into the child before the child is attached; textType only reaches a
			// formatter and is ignored on this path.
			SBXMLUtils.addTextToXMLElement(text, child);
			element.appendChild(child);
		}
		else
		{
			formatter.internalAppendElementWithText(element, child, text, textType);
		}
	}
	/**
	 * Appends the element with text to the DOM tree.
	 * 
	 * 
	 */
	
	public void internalAppendElementWithText(TElXMLDOMElement element, TElXMLDOMElement child, String text, short textType)
	{
		SBXMLUtils.addTextToXMLElement(text, child);
		element.appendChild(child);
	}
	
	/**
	 * Unlike appendElementWithText, the text is added to element itself rather than to a new
	 * child.
	 */
	public static void appendText(Class t, TElXMLCustomFormatter formatter, TElXMLDOMElement element, String text, short textType)
	{
		if (formatter == null)
		{
			SBXMLUtils.addTextToXMLElement(text, element);
		}
		else
		{
			formatter.internalAppendText(element, text, textType);
		}
	}
	
	public void internalAppendText(TElXMLDOMElement element, String text, short textType)
	{
		SBXMLUtils.addTextToXMLElement(text, element);
	}
	
	public static void clear(Class t, TElXMLCustomFormatter formatter){
		// Without a formatter clear, pop and push are no-ops, and the base internal versions are
		// empty too, so push/pop pairing only matters to a subclass that tracks nesting.
		if (formatter != null) formatter.internalClear();
	}
	
	/// Clears the XML formatter.
	public void internalClear(){
		
	};
	
	public static void pop(Class t, TElXMLCustomFormatter formatter){
		if (formatter != null) formatter.internalPop();
	};
	
	/// Pops the last pushed element.
	public void internalPop(){
		
	}
	
	public static void push(Class t, TElXMLCustomFormatter formatter, TElXMLDOMElement node){
		if (formatter != null) formatter.internalPush(node);
	}
	
	/// Pushes an element.
	public void internalPush(TElXMLDOMElement node){
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
