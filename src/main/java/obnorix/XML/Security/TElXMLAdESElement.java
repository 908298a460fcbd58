/*
 * Base for XAdES elements tied to one XAdES version and identified by a local name plus the
 * namespace URI that SBXMLAdES derives from that version. Loading checks that a DOM element
 * matches that name and namespace, then keeps the element itself in FXMLElement. Saving creates an
 * empty element with the same name and namespace. Cloning goes through createInstance and then
 * assign. Subclasses must override createInstance because the base one throws, and assign copies
 * only the name, so version and namespace always come from the version given to createInstance.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public abstract class TElXMLAdESElement extends TElXMLCustomElement
{
	protected short FVersion;
	protected String FName;
	protected String FNamespaceURI;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Leaves the name empty and passes false for the flag that the three-argument constructor
	 * exposes as includePrefix4d.
	 */
	public TElXMLAdESElement(short version)
	{
		this();
		FVersion = version;
		FName = SBXMLDefs.EmptyXMLString;
		FNamespaceURI = SBXMLAdES.getXAdESNamespaceURI(version, false);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	// virtual abstract
	public abstract boolean isEmpty();
	
	public static final class __fpc_virtualclassmethod_pv_t19 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t19(MethodRecord r)
		{
			super(r);
		}
		
		public __fpc_virtualclassmethod_pv_t19(Object o, String s, Class[] c)
		{
			super(o,s,c);
		}
		
		public __fpc_virtualclassmethod_pv_t19()
		{
			super();
		}
		
		public final TElXMLAdESElement invoke(short version, String name, boolean prefixed)
		{
			return (TElXMLAdESElement)invokeObjectFunc(new Object[]{version, name, prefixed});
		}
	}

	
	/**
	 * The base class yields null here; create looks this name up on the class CLS.
	 */
	public static TElXMLAdESElement create__fpcvirtualclassmethod__(Class CLS, short version, String name, boolean prefixed)
	{
	    return null;		
	}
	
	/**
	 * Builds an invoker from CLS, the method name create__fpcvirtualclassmethod__ and its four
	 * parameter types, copies it into m, then calls it with the arguments.
	 */
	public static TElXMLAdESElement create(Class CLS, short version, String name, boolean prefixed)
	{
		__fpc_virtualclassmethod_pv_t19 m = new __fpc_virtualclassmethod_pv_t19();
		new __fpc_virtualclassmethod_pv_t19(CLS, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(m);
		return m.invoke(version, name, prefixed);
	}
	
	// virtual
	public void assign(TElXMLAdESElement source)
	{
		FName = source.FName;
	}
	
	public TElXMLAdESElement createInstance(short version)
	{
	    throw new EElXMLAdESError("Not implemented");		
	}
	
	@Override
	public void Destroy()
	{
		// Each string goes through a one-slot array so SBUtils.releaseString can replace the
		// reference, and the slot is written back to the field before the base destructor runs.
		String[] nameHolder = new String[1];
		ArrayHelper.initStrings(nameHolder, 0);
		nameHolder[0] = FName;
		SBUtils.releaseString(nameHolder);
		FName = nameHolder[0];
		String[] namespaceHolder = new String[1];
		ArrayHelper.initStrings(namespaceHolder, 0);
		namespaceHolder[0] = FNamespaceURI;
		SBUtils.releaseString(namespaceHolder);
		FNamespaceURI = namespaceHolder[0];
		super.Destroy();
	}
	
	public final TElXMLAdESElement clone_2()
	{
		TElXMLAdESElement result = createInstance(FVersion);
		result.assign(this);
		return result;
	}
	
	/**
	 * Unlike clone_2, the copy takes the given version and so that version's namespace, while the
	 * name still comes from this element.
	 */
	public final TElXMLAdESElement clone(short version)
	{
		TElXMLAdESElement result = createInstance(version);
		result.assign(this);
		return result;
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement element)
	{
		// Clearing happens before the checks, so a rejected element still leaves this object
		// cleared.
		clear();
	    if (element == null)
	    {
	        throw new EElXMLAdESError(725003, "No XML element available.");	        	    	
	    }
	    if (!(element instanceof TElXMLDOMElement))
	    {
	        throw new EElXMLAdESError(725009, "Invalid XML element: expected %s:%s element", SBXMLAdES.getXAdESVersionedPrefix(FNamespaceURI), FName);	        	    	
	    }
	    // The local name is compared case-insensitively but the namespace must match exactly. For
	    // example, with FName SigningTime an element named signingtime in the same namespace
	    // passes, while the right name under another version's namespace fails with 725009.
	    if (!SBStrUtils.stringToLowerInvariant(element.getLocalName())
	    		.equals(SBStrUtils.stringToLowerInvariant(FName)) || 
	       !(element.getNamespaceURI().equals(FNamespaceURI)))
	    {
	        throw new EElXMLAdESError(725009, "Invalid XML element: expected %s:%s element", SBXMLAdES.getXAdESVersionedPrefix(FNamespaceURI), FName);	        	    	
	    }
	    // The DOM element is kept by reference, not copied.
	    FXMLElement = element;		
	}
	
	public TElXMLAdESElement(short version, String name)
	{
		this();
		FVersion = version;
		FName = name;
		FNamespaceURI = SBXMLAdES.getXAdESNamespaceURI(version, false);		
	}
	
	public TElXMLAdESElement(short version, String name, boolean includePrefix4d)
	{
		this();
		FVersion = version;
		FName = name;
		FNamespaceURI = SBXMLAdES.getXAdESNamespaceURI(version, includePrefix4d);		
	}

	public TElXMLAdESElement()
	{
		super();
	}

	public short getXAdESVersion()
	{
		return FVersion;
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
	    if (document == null)
	    {
	        throw new EElXMLAdESError(725002, "No XML document available.");
	    }
	    // The new element has no content here; callers such as TElXMLAnyType.saveToXML append
	    // children to it.
	    FXMLElement = document.createElementNS(FNamespaceURI, FName);
	    return FXMLElement;
	}
}
