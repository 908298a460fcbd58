/*
 * Represents a double SOAP parameter stored as the inherited string FStringValue. The factory
 * accepts only elements without child elements whose trimmed text parses as a number, and returns
 * null otherwise. getValue parses the string on each call, and setValue stores Java's standard
 * text form of the value.
 */
package obnorix.SOAPClient;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
* Double SOAP parameter.
*/
public class TElXMLSOAPDoubleParameter extends TElXMLSOAPBaseParameter
{

	public static TElXMLSOAPCustomParameter createFromXML(Class Self, TElXMLDOMElement elem)
	{
		TElXMLSOAPCustomParameter result = null;
		result = TElXMLSOAPBaseParameter.createFromXML(Self, elem);
		return result;
	}
	/**
	 * Declines elements with any child element (node type 1). It then loads and test-parses the
	 * value, freeing the half-built parameter and returning null on failure unless the default
	 * handler asks for a rethrow.
	 */
	public static TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(Class Self, TElXMLDOMElement elem)
	{
		TElXMLSOAPDoubleParameter param;
		TElXMLDOMNode child;

		// an element with child elements is not a simple value
		child = elem.getFirstChild();
		while (child != null)
		{
			if (child.getNodeType() == 1)
			{
				return null;
			}
			child = child.getNextSibling();
		}
		param = new TElXMLSOAPDoubleParameter();
		try
		{
			param.loadFromXML(elem);
			param.getValue();
			return param;
		}
		catch(Exception E)
		{
			if (SBBaseClasses.defaultExceptionHandler(E))
			{
				throw E;
			}
			Object[] paramRef = {param};
			SBUtils.freeAndNil(paramRef);
			param = (TElXMLSOAPDoubleParameter)paramRef[0];
		}
		return null;
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	@Override
	public TElXMLSOAPCustomParameter clone() 
	{
		TElXMLSOAPDoubleParameter result = null;

		// The copy carries over the name, namespace, attributes and string value.
		result = new TElXMLSOAPDoubleParameter();
		result.setParameterName(FParameterName);
		result.setParameterNamespaceURI(FParameterNamespaceURI);
		cloneAttributes(result);
		result.setStringValue(FStringValue);
		return result;
	}

	/**
	* The value of the parameter, as Double.
	*/
	public final double getValue() 
	{
		double result = 0;
		try
		{
			// "1.5" gives 1.5; "abc" throws, and the error is either rethrown or turned into
			// EElXMLSOAPParameterError quoting the text.
			result = Double.parseDouble(FStringValue);
		}
		catch(Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e))
			{
				throw e;
			}
			throw new EElXMLSOAPParameterError(729861, "Parameter value '%s' is not a number", new Object[]{FStringValue});
		}
		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element) 
	{
		super.loadFromXML(element);
		FStringValue = SBStrUtils.stringTrim(FStringValue);
	}

	/**
	* The value of the parameter, as Double.
	*/
	public final void setValue(double value) 
	{
		// Uses Double.toString, so 0.5 is stored as "0.5", 1e10 as "1.0E10", and special values as
		// "NaN" or "Infinity".
		FStringValue = new Double(value).toString();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
