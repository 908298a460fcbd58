/*
 * Holds the next-update date of a trusted list as a TSL element, named NextUpdate by default. The
 * empty date-time from SBUtils marks that no date is set, and both isEmpty and clear rely on it.
 * Which XML form the value takes depends on the TSL version, and loadFromXML and saveToXML follow
 * the same version rule.
 */
package obnorix.XMLSecurity;

import java.util.Date;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TSBXMLDateTimeFormat;

public class TElTSLNextUpdate extends TElTSLNode
{

	/**
	 * SBUtils.emptyDateTime() here means no date is set.
	 */
	protected Date FValue;
	
	public TElTSLNextUpdate()
	{
		super("NextUpdate");
		FValue = SBUtils.emptyDateTime();
	}
	
	public TElTSLNextUpdate(String aXMLName)
	{
		super(aXMLName);
		FValue = SBUtils.emptyDateTime();
	}

	public static TElTSLNextUpdate create(Class cls, String AXMLName)
	{
		CreateMethod ptr = new CreateMethod();
		MethodPointer valueof_ptr = new CreateMethod(cls, "create__fpcvirtualclassmethod__", new Class []{Class.class, String.class});
		valueof_ptr.fpcDeepCopy(ptr);
		return ptr.invoke(AXMLName);		
	}
	
	public static TElTSLNextUpdate create__fpcvirtualclassmethod__(Class cls, String AXMLName)
	{
		return new TElTSLNextUpdate(AXMLName);
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}	

	@Override
	public void assign(TElTSLNode Source)
	{
		if (!(Source instanceof TElTSLNextUpdate))
			throw new EElTSLError(0x000B5005, "Invalid type cast");
		super.assign(Source);
		// Copies the Date reference, so both nodes share one Date object, and a change to it
		// through one node shows in the other.
		FValue = ((TElTSLNextUpdate)Source).FValue;
	}

	@Override
	public void clear()
	{
		super.clear();
		FValue = SBUtils.emptyDateTime();
	}

	public Date getValue()
	{
		Date result;
		result = FValue;
		return result;
	}

	@Override
	public boolean isEmpty()
	{
		boolean result = false;
		result = SBUtils.isEmptyDateTime(FValue);
		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement Element, short TSLVersion)
	{
		// The base call has already reset FValue to the empty date-time, so any early return below
		// leaves the node empty.
		super.loadFromXML(Element, TSLVersion);
		TElXMLDOMElement tmp = Element;
		// version 1 keeps the date as the element's own text, later versions in a dateTime child
		if (TSLVersion != 1)
		{
			tmp = SBXMLUtils.findChildElement(tmp, "dateTime", SBTrustedListCore.getTSLNamespaceURI(TSLVersion));
			// A missing dateTime child is not an error; the node just stays empty.
			if (tmp == null)
				return;
		}
		FValue = SBXMLUtils.xmlStringToDateTime(SBXMLUtils.getStrictTextFromXMLElement(tmp));
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement result = null;
		String s = null;
		result = super.saveToXML(Document, Formatter);
		// The string is formatted even for an empty date, because version 1 writes it in every
		// case.
		s = SBXMLUtils.dateTimeToXMLString(FValue, TSBXMLDateTimeFormat.xdfDateTimeWithSeconds);
		if (FTSLVersion != 1)
		{
			// In later versions an empty date writes no dateTime child, which leaves the element
			// with no content.
			if (!(SBUtils.isEmptyDateTime(FValue)))
			{
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatter, result, Document.createElementNS(SBTrustedListCore.getTSLNamespaceURI(FTSLVersion), "dateTime"), s, (short)0);
			}
		}
		else
			TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, Formatter, result, s, (short)0);
		return result;
	}

	public void setValue(Date Value)
	{
		FValue = Value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static final class CreateMethod extends MethodPointer
	{
		public CreateMethod()
		{
		}

		public CreateMethod(Object o, String name, Class[] params)
		{
			super(o, name, params);
		}
		public CreateMethod(ClassTypeDescriptor classDescr)
		{
			super(classDescr);
		}
		public final TElTSLNextUpdate invoke(String AXMLName)
		{
			return (TElTSLNextUpdate)invokeObjectFunc(new Object[] {AXMLName});
		}
	}

}
