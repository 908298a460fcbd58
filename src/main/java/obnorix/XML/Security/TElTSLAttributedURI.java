/*
 * Holds one URI string and an optional type string, and maps them to one XML element. The URI
 * becomes the element's text, and the type, when it is non-empty, becomes its "type" attribute.
 * loadFromXML reads the same two places back. Both fields are set at construction, and Destroy and
 * clear reset them through SBUtils.releaseString. isEmpty treats null and zero-length strings
 * alike.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * Represents a URI with an optional type attribute in TSL-related structures.
 */
public class TElTSLAttributedURI extends TElTSLNode 
{
	@Override
	public void Destroy()
	{
		// The string goes into a one-element array so releaseString can replace it, and the result
		// is written back to the field. FURIType goes through the same steps.
		String[] ss = new String[1];
		ArrayHelper.initStringArray(ss, 0);
		ss[0] = FURI;
		SBUtils.releaseString(ss);
		FURI = ss[0];
		String[] ss1 = new String[1];
		ArrayHelper.initStringArray(ss1, 0);
		ss1[0] = FURIType;
		SBUtils.releaseString(ss1);
		FURIType = ss1[0];
		super.Destroy();
	}

	@Override
	public void assign(TElTSLNode source)
	{
		if (!(source instanceof TElTSLAttributedURI))
			throw new EElTSLError(741381, "Invalid type cast");

		super.assign(source);
		TElTSLAttributedURI typedSource = (TElTSLAttributedURI)source;
		// Java strings are immutable, so sharing the source's references leaves the two nodes
		// independent.
		FURI = typedSource.FURI;
		FURIType = typedSource.FURIType;
	}

	@Override
	public void clear()
	{
		super.clear();
		// Resets both strings after the base clear, leaving the node usable, unlike Destroy.
		String[] ss = new String[1];
		ArrayHelper.initStringArray(ss, 0);
		ss[0] = FURI;
		SBUtils.releaseString(ss);
		FURI = ss[0];
		String[] ss1 = new String[1];
		ArrayHelper.initStringArray(ss1, 0);
		ss1[0] = FURIType;
		SBUtils.releaseString(ss1);
		FURIType = ss1[0];
	}


	/**
	 * The URI itself.
	 */
	public String getURI()
	{
		return FURI; 
	}

	public void setURI(String value)
	{
		FURI = value;
	}	    

	/**
	 * The type attribute of the URI.
	 */
	public String getURIType()
	{
		return FURIType;
	}

	public void setURIType(String value)
	{
		FURIType = value;
	}	    




	
	@Override
	public boolean isEmpty()
	{
		// For example, a URI of "" with a null type counts as empty, while any non-empty URI or
		// type makes the node non-empty.
		return ((FURI == null || FURI.length() == 0) && (FURIType == null || FURIType.length() == 0));
	}	   

	public TElTSLAttributedURI(String _ns)
	{
		super(_ns);

		

		// Both fields are set here so the getters and isEmpty work before any load.
		FURI = SBStrUtils.EmptyString;
		FURIType = SBStrUtils.EmptyString;
	}
	
	public TElTSLAttributedURI()
	{
		

		FURI = SBStrUtils.EmptyString;
		FURIType = SBStrUtils.EmptyString;
	}	

	public static TElTSLAttributedURI create__fpcvirtualclassmethod__(Class cls,String _ns)
	{
		return new TElTSLAttributedURI(_ns);
	}
	
	public static TElTSLAttributedURI create(Class cls, String _ns)
	{		
		ClassMethodInvoker tempClassMethodInvoker = new ClassMethodInvoker();
		// Same pattern as the other node classes: an invoker for create__fpcvirtualclassmethod__
		// on cls is copied into the empty invoker, and the call is made with _ns.
		ClassMethodInvoker result = new ClassMethodInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class});
		result.fpcDeepCopy(tempClassMethodInvoker);
		return tempClassMethodInvoker.invoke( _ns);
	} 


	protected String FURI;
	protected String FURIType;

	@Override
	public void loadFromXML(TElXMLDOMElement e, short behaviors)
	{
		super.loadFromXML(e, behaviors);
		// The URI comes from the element's text and the type from its "type" attribute, both
		// converted from XML strings.
		FURI = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(e));
		FURIType = SBXMLUtils.xmlStringToString(e.getAttribStrings("type"));
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		// The base creates the element, and this method only adds the attribute and the text.
		TElXMLDOMElement result = super.saveToXML(doc, formatter);
		// The attribute is written only for a non-empty type, so an empty type produces no
		// attribute at all.
		if ((FURIType != null) &&  FURIType.length() > 0)
		{
			result.setAttribStrings("type", SBXMLUtils.stringToXMLString(FURIType));
		}

		// The URI is appended as text even when it is empty.
		TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, formatter,result, SBXMLUtils.stringToXMLString(FURI), (short) 0);
		return result;
	}
	// helper function to call a virtual class method by address. used by create to create the object with the right type 
	public final static class ClassMethodInvoker  extends VirtualClassMethodInvoker
	{
		public ClassMethodInvoker(MethodRecord vmtAddr)
		{
			super(vmtAddr);
		}
		
		public ClassMethodInvoker(Object vmtAddr, String methodName, Class[] methodTypes)
		{
			super(vmtAddr, methodName, methodTypes);
		}

		public ClassMethodInvoker()
		{
		}

		public final TElTSLAttributedURI invoke(String _ns)
		{
			return (TElTSLAttributedURI)invokeObjectFunc(new Object[]{_ns});
		}		
	}
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}


}
