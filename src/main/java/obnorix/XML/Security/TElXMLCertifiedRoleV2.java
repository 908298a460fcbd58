/*
 * Models a certified role that can hold two optional children: an X509 attribute certificate and
 * an "other" attribute certificate, each created only when first requested. loadFromXML runs the
 * base load, then finds each child by local name in FNamespaceURI and loads it into its child
 * object. saveToXML appends only the children that exist and are not empty. assign copies the
 * children the source actually holds, while clear and Destroy free both children. create builds a
 * CreateInvoker for create__fpcvirtualclassmethod__ on the passed class and invokes it with the
 * version, node name and defaults flag.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLCertifiedRoleV2 
	extends TElXMLEncapsulatedPKIData
{
	/**
	 * Null means the child is absent; isEmpty and saveToXML treat null the same as an empty child.
	 */
	protected TElXMLEncapsulatedPKIData FX509AttributeCertificate;
	protected TElXMLAnyType FOtherAttributeCertificate; 
		
	static
	{
		fpc_init_typed_consts_helper();
	}
	
 	public static void fpc_init_typed_consts_helper ()
	{
	}
	
	
	/**
	 * On first call the child is created with this element's version and the node name
	 * "X509AttributeCertificate". Later calls return the same object, so the result is never null.
	 */
	public final TElXMLEncapsulatedPKIData getX509AttributeCertificate()
	{
        if (FX509AttributeCertificate  == null)
        {
			FX509AttributeCertificate = new TElXMLEncapsulatedPKIData(FVersion, "X509AttributeCertificate");
		}
        return FX509AttributeCertificate;
	}
	
	public final TElXMLAnyType getOtherAttributeCertificate()
	{
        if (FOtherAttributeCertificate == null)
        {
			FOtherAttributeCertificate = new TElXMLAnyType(FVersion, "OtherAttributeCertificate");
		}
		return FOtherAttributeCertificate;
	} 
		
    @Override
	public void Destroy()
	{
		// freeAndNil works on an array slot, and whatever it leaves in tmp[0] is copied back into
		// the field; the same pattern repeats for the second child.
		Object[] tmp = {FX509AttributeCertificate};
		SBUtils.freeAndNil(tmp);
		FX509AttributeCertificate = (TElXMLEncapsulatedPKIData) tmp[0];
		Object[] tmp1 = {FOtherAttributeCertificate};
		SBUtils.freeAndNil(tmp1);
		FOtherAttributeCertificate = (TElXMLAnyType) tmp1[0];
		// Both children are released before the base part of the object.
		super.Destroy();
	}
		
    @Override
	public void assign(TElXMLAdESElement Value)
	{
		// The type is checked before super.assign, so a wrong argument throws before any state is
		// copied.
		if (!(Value instanceof TElXMLCertifiedRoleV2))
		{
        	throw new EElXMLAdESError(726275, "Invalid type cast");
		}
		
		super.assign(Value);
		
		TElXMLCertifiedRoleV2 spElem = (TElXMLCertifiedRoleV2)Value;
		
		// If a child is null on the source, this element's matching child is left as it was; it is
		// not cleared.
		if (spElem.FX509AttributeCertificate != null)
		{
			getX509AttributeCertificate().assign(spElem.FX509AttributeCertificate);
		}
		
		if (spElem.FOtherAttributeCertificate != null)
		{
			getOtherAttributeCertificate().assign(spElem.FOtherAttributeCertificate);
		}
	}
		
    @Override
	public void clear()
	{
		super.clear();
		
		// Both children are released after super.clear, so isEmpty reports true once clear
		// returns.
		Object[] tmp = {FX509AttributeCertificate};
		SBUtils.freeAndNil(tmp);
		FX509AttributeCertificate = (TElXMLEncapsulatedPKIData) tmp[0];
		Object[] tmp1 = {FOtherAttributeCertificate};
		SBUtils.freeAndNil(tmp1);
		FOtherAttributeCertificate = (TElXMLAnyType) tmp1[0];
	}
		
    @Override
	public TElXMLAdESElement createInstance(short version) {
		return new TElXMLCertifiedRoleV2(version);
	}
		
    @Override
	public boolean isEmpty()
	{
		// For example, an X509 child holding data and a null Other child gives false; two null
		// children give true.
		return (FX509AttributeCertificate == null || FX509AttributeCertificate.isEmpty()) &&
	           (FOtherAttributeCertificate == null || FOtherAttributeCertificate.isEmpty());
	}
		
    @Override
	public void loadFromXML(TElXMLDOMElement Element)
	{
		super.loadFromXML(Element);
		
		// If a child element is not found, the matching field is left unchanged, because this
		// method does not reset it first.
		TElXMLDOMElement el = (TElXMLDOMElement) SBXMLSec.findChildElementXAdES(Element, "X509AttributeCertificate", FNamespaceURI);
		if (el != null)
		{
			getX509AttributeCertificate().loadFromXML(el);
		}
		el = (TElXMLDOMElement) SBXMLSec.findChildElementXAdES(Element, "OtherAttributeCertificate", FNamespaceURI);
		if (el != null)
		{
			getOtherAttributeCertificate().loadFromXML(el);
		}
	}
		
    @Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement result = super.saveToXML(Document, Formatter);
		// Children are appended in a fixed order, X509 first and Other second, and only when they
		// hold content.
		if (FX509AttributeCertificate != null && !FX509AttributeCertificate.isEmpty())
		{
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter,   result,   FX509AttributeCertificate, Document);
		}
		if (FOtherAttributeCertificate != null && !FOtherAttributeCertificate.isEmpty())
		{
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter,   result,   FOtherAttributeCertificate, Document);
		}
		return result;
	}
		
    public static final class CreateInvoker extends VirtualClassMethodInvoker 
	{
		public CreateInvoker(MethodRecord method)
		{
			super(method);
		}
		
		public CreateInvoker(Object instance, String methodName, Class[] argClasses)
		{ 
			super(instance, methodName, argClasses);
		}
		
		public CreateInvoker()
		{
			super();
		}
		
		/**
		 * Passes the three arguments boxed, in the order the looked-up create method expects, and
		 * casts the result back to this type.
		 */
		public final TElXMLCertifiedRoleV2 invoke(short version, String nodeName, boolean initWithDefaults)
		{
			return (TElXMLCertifiedRoleV2)invokeObjectFunc(new Object[]{ version, nodeName, initWithDefaults });
		}
	 }
	 
	public static TElXMLCertifiedRoleV2 create(  Class cls, short version, String nodeName, boolean initWithDefaults)
	{
		CreateInvoker result = new CreateInvoker();
		// The invoker is bound to cls and the method name, then copied into result, which performs
		// the call.
		new CreateInvoker(cls,  "create__fpcvirtualclassmethod__", new Class[]{  Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(result);
		return result.invoke(version, nodeName, initWithDefaults);
	}
	
	// Looked up by name from create()
	public static TElXMLCertifiedRoleV2 create__fpcvirtualclassmethod__(  Class cls, short version, String nodeName, boolean initWithDefaults)
	{
		return new  TElXMLCertifiedRoleV2(version, nodeName, initWithDefaults);
	}
	
	public TElXMLCertifiedRoleV2( short version, String nodeName, boolean initWithDefaults) 
	{
		super(version, nodeName, initWithDefaults);
		// A new role starts with no children; the getters create them on demand.
		FX509AttributeCertificate = null;
		FOtherAttributeCertificate = null;
	}
	
	public TElXMLCertifiedRoleV2( short version, String nodeName) 
	{
		super(version, nodeName, false);
		FX509AttributeCertificate = null;
		FOtherAttributeCertificate = null;
	}
	
	public TElXMLCertifiedRoleV2( short version) 
	{
		super(version, "CertifiedRole", false);
		FX509AttributeCertificate = null;
		FOtherAttributeCertificate = null;
	}
	
	/**
	 * This constructor sets no fields, so both children stay at Java's default of null.
	 */
	public TElXMLCertifiedRoleV2() 
	{
		super();
	}

}
