/*
 * Represents a date/time SOAP parameter whose value is kept as the inherited string FStringValue
 * and converted by SBXMLUtils on each get or set. The factory accepts only elements with no child
 * elements whose trimmed text parses as a date/time, and otherwise returns null. setValue formats
 * the value using the chosen format, with or without a time zone.
 */
package obnorix.SOAPClient;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TSBXMLDateTimeFormat;

/**
* Date/time  SOAP parameter.
*/
public class TElXMLSOAPDateTimeParameter extends TElXMLSOAPBaseParameter
{
	TSBXMLDateTimeFormat FDateTimeFormat = TSBXMLDateTimeFormat.xdfDateTimeWithSeconds;
	boolean FIncludeTimeZone = true;
	public TElXMLSOAPDateTimeParameter()
	{
	}

	

	public static TElXMLSOAPCustomParameter createFromXML(Class Self, TElXMLDOMElement elem)
	{
		TElXMLSOAPCustomParameter result = null;
		result = TElXMLSOAPBaseParameter.createFromXML(Self, elem);
		return result;
	}
	/**
	 * Node type 1 is an element node, so any child element makes this a complex value and the
	 * factory declines it.
	 */
	public static TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(Class Self, TElXMLDOMElement elem)
	{
		TElXMLSOAPDateTimeParameter param;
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
		param = new TElXMLSOAPDateTimeParameter();
		try
		{
			param.loadFromXML(elem);
			// Called only to prove that the text parses; a parse failure jumps to the catch, which
			// either rethrows or frees param and returns null.
			param.getValue();
			return param;
		}
		catch(Exception E)
		{
			// When the default handler asks for it, the exception is rethrown instead of turning
			// into a null result.
			if (SBBaseClasses.defaultExceptionHandler(E))
			{
				throw E;
			}
			Object[] paramRef = {param};
			SBUtils.freeAndNil(paramRef);
			param = (TElXMLSOAPDateTimeParameter)paramRef[0];
		}
		return null;
	}
	public static void fpc_init_typed_consts_helper() 
	{
	}
	@Override
	public TElXMLSOAPCustomParameter clone() 
	{
		// The copy carries over the name, namespace, attributes, string value and format.
		TElXMLSOAPDateTimeParameter result = null;

		result = new TElXMLSOAPDateTimeParameter();
		result.setParameterName(FParameterName);
		result.setParameterNamespaceURI(FParameterNamespaceURI);
		cloneAttributes(result);
		result.setStringValue(FStringValue);
		result.setDateTimeFormat(FDateTimeFormat);
		return result;
	}

	public TSBXMLDateTimeFormat getDateTimeFormat() 
	{
		TSBXMLDateTimeFormat result = TSBXMLDateTimeFormat.xdfYear;
		result = FDateTimeFormat;
	
		return result;
	}

	public boolean getIncludeTimeZone() 
	{
		boolean result = false;
		result = FIncludeTimeZone;
		return result;
	}

	/**
	* The value of the parameter, as Date/Time.
	*/
	public final Date getValue() 
	{
		Date result = null;
	
		// A parse failure is rethrown when the default handler asks for it; otherwise it becomes
		// an EElXMLSOAPParameterError that quotes the raw string.
		try
		{
			result = SBXMLUtils.xmlStringToDateTime(FStringValue);
		}
		catch(Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e))
			{
				throw e;
			}
			else
			{
				throw new EElXMLSOAPParameterError(729862, "Parameter value '%s' is not a properly formatted DateTime", new Object[]{FStringValue});
			}
		}
		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element) 
	{
		super.loadFromXML(element);
		// Trimming lets text with surrounding whitespace or line breaks still parse.
		FStringValue = SBStrUtils.stringTrim(FStringValue);
	}

	public void setDateTimeFormat(TSBXMLDateTimeFormat value) 
	{
		FDateTimeFormat = value;
	}

	public void setIncludeTimeZone(boolean value) 
	{
		FIncludeTimeZone = value;
	}

	/**
	* The value of the parameter, as Date/Time.
	*/
	public final void setValue(Date value) 
	{
		// Without a time zone the four-argument formatter overload is used; with one, the
		// three-argument overload is used.
		if (!FIncludeTimeZone)
		{
			FStringValue = SBXMLUtils.dateTimeToXMLString(value, FDateTimeFormat, -1000);
		}
		else
		{
			FStringValue = SBXMLUtils.dateTimeToXMLString(value, FDateTimeFormat);
		}
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
