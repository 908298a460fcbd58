/*
 * Holds a single URI string as an XML element's text content. loadFromXML reads the element's text
 * and trims it, and saveToXML appends the stored URI as text to the element the base class
 * creates. assign copies the URI from another instance of this type. The URI starts as the empty
 * XML string, isEmpty is true while it is null or empty, and a static create builds instances
 * through a reflective class-method invoker.
 */
package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSPURI extends TElXMLAdESElement
{
	/**
	 * Releases the URI string through a one-element array so the helper can write the cleared
	 * value back before the base destroy runs.
	 */
	@Override
	public void Destroy()
	{
		{
			String[] tempVar = new String[1];
			ArrayHelper.initStrings(tempVar, 0);
			tempVar[0] = FURI;
			SBUtils.releaseString(tempVar);
			FURI = tempVar[0];
		}
		
		super.Destroy();
	}
	
	public TElXMLSPURI(short version)
	{
		super(version, "SPURI", false);
		FURI = SBXMLDefs.EmptyXMLString;
	}
	
	protected String FURI;
	
	@Override
	public void assign(TElXMLAdESElement element)
	{
		// Rejects any other element type before touching state, so a failed assign leaves this
		// object as it was.
		if (!(element instanceof TElXMLSPURI))
		{
			throw new EElXMLAdESError(726275, "Invalid type cast");
		}
		
		super.assign(element);
		FURI = ((TElXMLSPURI)element).FURI;
	}
	
	@Override
	public void clear()
	{
		super.clear();
		
		FURI = SBXMLDefs.EmptyXMLString;
	}
	
	@Override
	public TElXMLAdESElement createInstance(short version)
	{
		TElXMLAdESElement Result = new TElXMLSPURI(version);
		return Result;
	}
	
	public String getURI()
	{
		String Result = FURI;
		return Result;
	}
	
	@Override
	public boolean isEmpty()
	{
		boolean Result = (FURI == null || FURI.length() == 0);
		return Result;
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		super.loadFromXML(element);
		// Leading and trailing whitespace is trimmed, so a URI padded with newlines in the
		// document is stored without them.
		FURI = obnorix.Base.SBStrUtils.stringTrim(obnorix.XML.SBXMLUtils.getStrictTextFromXMLElement(element));
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aOwner, obnorix.XML.TElXMLCustomFormatter additionalData)
	{
		Class<TElXMLCustomFormatter> additionalDataClass = TElXMLCustomFormatter.class;
		TElXMLDOMElement Result = null;
		Result = super.saveToXML(aOwner, additionalData);
		// The URI is appended without any emptiness check.
		TElXMLCustomFormatter.appendText(additionalDataClass, additionalData, Result, FURI, (short) 0);
		return Result;
	}
	
	public void setURI(String value)
	{
		FURI = value;
	}
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord aMethodRec)
		{
			super(aMethodRec);
		}
		
		public CreateInvoker(Object aObj, String aMethodName, Class<?>[] aTypes)
		{
			super(aObj, aMethodName, aTypes);
		}
		
		public CreateInvoker()
		{
			super();
		}
		
		public final TElXMLSPURI invoke(short version, String name, boolean isMandatory)
		{
			return (TElXMLSPURI)invokeObjectFunc(new Object [] {new Short((short)(version)), name, new Boolean(isMandatory)});
		}
	}
	
	public static TElXMLSPURI create__fpcvirtualclassmethod__(Class Self, short version, String name, boolean isMandatory)
	{
		// Reflective target used by create. It builds this exact class regardless of Self.
		return new TElXMLSPURI(version, name, isMandatory);
	}
	
	// Dispatches by reflection to create__fpcvirtualclassmethod__ of the given class
	public static TElXMLSPURI create(Class Self, short version, String name, boolean isMandatory)
	{
		TElXMLSPURI.CreateInvoker invoker = new TElXMLSPURI.CreateInvoker();
		// The type array must match the declared signature of create__fpcvirtualclassmethod__
		// (Class, short, String, boolean), and the configured invoker is deep-copied into the
		// fresh one before use.
		new TElXMLSPURI.CreateInvoker(Self, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Short.TYPE, String.class, Boolean.TYPE}).fpcDeepCopy(invoker);
		return invoker.invoke(version, name, isMandatory);
	}
	
	public TElXMLSPURI(short version, String name)
	{
		super(version, name, false);
		FURI = SBXMLDefs.EmptyXMLString;
	}
	
	public TElXMLSPURI(short version, String name, boolean isMandatory)
	{
		super(version, name, isMandatory);
		FURI = SBXMLDefs.EmptyXMLString;
	}
	
	public TElXMLSPURI()
	{
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
