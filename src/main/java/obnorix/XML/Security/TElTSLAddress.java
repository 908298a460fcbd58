/*
 * Groups a list of postal addresses and one electronic address into a single trust-list address
 * node that owns both. loadFromXML fills each part from the child with the matching name in the
 * namespace for the given TSL version, leaving a part unchanged when its child is absent.
 * saveToXML writes the postal addresses and then the electronic address, each stamped with this
 * node's version. assign, clear and Destroy apply to both parts in that same order.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLAddress extends TElTSLNode
{
	/**
	 * Owned list, loaded from the PostalAddresses child and freed in Destroy.
	 */
	protected TElTSLPostalAddressList FPostalAddresses;
	/**
	 * Owned single node, loaded from the ElectronicAddress child and freed after the postal list.
	 */
	protected TElTSLElectronicAddress FElectronicAddress;
	
	/**
	 * The XML name is left to the base class's no-argument constructor, unlike the second
	 * constructor, which takes it from the caller.
	 */
	public TElTSLAddress()
	{
		super();
		FPostalAddresses = new TElTSLPostalAddressList();
		FElectronicAddress = new TElTSLElectronicAddress();
	}
	
	public TElTSLAddress(String sXMLName)
	{
		super(sXMLName);
		FPostalAddresses = new TElTSLPostalAddressList();
		FElectronicAddress = new TElTSLElectronicAddress();
	}
	
	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElTSLAddress create(Class constructor, String sXMLName)
	{
		// Builds an invoker bound to the named factory on the given class, copies it into an empty
		// invoker and runs it with the name; the cast fails if the factory returns another type.
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(constructor, "create__fpcvirtualclassmethod__", new Class[] { Class.class, String.class }).fpcDeepCopy(invoker);
		return invoker.invoke(sXMLName);
	}
	
	/**
	 * Ignores the class argument and always creates a TElTSLAddress with the given name.
	 */
	public static TElTSLAddress create__fpcvirtualclassmethod__(Class constructor, String sXMLName)
	{
		return new TElTSLAddress(sXMLName);
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		// Each part passes through a one-element holder so freeAndNil can replace the reference,
		// and the field is set from the holder; the base Destroy runs last.
		Object[] postalHolder = { FPostalAddresses };
		SBUtils.freeAndNil(postalHolder);
		FPostalAddresses = (TElTSLPostalAddressList)postalHolder[0];
		Object[] electronicHolder = { FElectronicAddress };
		SBUtils.freeAndNil(electronicHolder);
		FElectronicAddress = (TElTSLElectronicAddress)electronicHolder[0];
		super.Destroy();
	}
	
	@Override
	public void assign(TElTSLNode source)
	{
		// A null or unrelated source fails instanceof and throws EElTSLError before anything is
		// copied.
		if (!(source instanceof TElTSLAddress))
			throw new EElTSLError(741381, "Invalid type cast");
		super.assign(source);
		FPostalAddresses.assign(((TElTSLAddress)source).FPostalAddresses);
		FElectronicAddress.assign(((TElTSLAddress)source).FElectronicAddress);
	}
	
	@Override
	public void clear()
	{
		super.clear();
		FPostalAddresses.clear();
		FElectronicAddress.clear();
	}
	
	public TElTSLElectronicAddress getElectronicAddress()
	{
		return FElectronicAddress;
	}
	
	public TElTSLPostalAddressList getPostalAddresses()
	{
		return FPostalAddresses;
	}
	
	@Override
	public boolean isEmpty()
	{
		// The base node's own state does not count; both parts must report empty.
		return FPostalAddresses.isEmpty() && FElectronicAddress.isEmpty();
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement xmlElement, short version)
	{
		super.loadFromXML(xmlElement, version);
		TElXMLDOMElement xmlChild = null;
		// Both children are looked up in this version's namespace only, and a missing child leaves
		// that part as it was, since nothing is cleared first.
		String xmlNamespaceURI = SBTrustedListCore.getTSLNamespaceURI(version);
		xmlChild = obnorix.XML.SBXMLUtils.findChildElement(xmlElement, "PostalAddresses", xmlNamespaceURI);
		if (xmlChild != null)
			FPostalAddresses.loadFromXML(xmlChild, version);
		xmlChild = obnorix.XML.SBXMLUtils.findChildElement(xmlElement, "ElectronicAddress", xmlNamespaceURI);
		if (xmlChild != null)
			FElectronicAddress.loadFromXML(xmlChild, version);
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;
		TElTSLNode child;
		result = super.saveToXML(doc, formatter);
		SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
		// Both parts are appended regardless of isEmpty, each first given this node's version so
		// it writes with the same version as its parent.
		child = FPostalAddresses;
		child.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, child, doc);
		child = FElectronicAddress;
		child.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, child, doc);
		return result;
	}
	
	/**
	 * Typed wrapper that casts the object returned by the generic invoker to this class.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord method)
		{
			super(method);
		}
		
		public CreateInvoker(Object newInstance, String methodName, Class[] parameterTypes)
		{
			super(newInstance, methodName, parameterTypes);
		}
		
		public CreateInvoker()
		{
			super();
		}
		
		public final TElTSLAddress invoke(String sXMLName)
		{
			return (TElTSLAddress)(invokeObjectFunc(new Object[] { sXMLName }));
		}
	}
	
}
