/*
 * Models one trust service provider entry as a pair of owned children, a TElTSLTSPInformation and
 * a TElTSLTSPServices, both created by each constructor. loadFromXML finds the TSPInformation and
 * TSPServices child elements in the namespace for the given version and hands each to its child.
 * saveToXML appends the two children in that order after building its own element, and assign
 * copies each child in place.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLTSPType extends TElTSLNode
{
  
    /**
     * Resolves create__fpcvirtualclassmethod__ (Class, String) on cls through a
     * VirtualClassMethodInvoker, copies the binding into a fresh invoker and calls it with AType.
     */
    public static TElTSLTSPType create(Class cls, String AType)
    {
        CreateInvoker invoker = new CreateInvoker();
        CreateInvoker invoker1 = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, String.class});
        invoker1.fpcDeepCopy(invoker);
        return invoker.invoke(AType);
    }

	public TElTSLTSPType(String AType)
	{
		super(AType);
		FTSPInformation = new TElTSLTSPInformation();
		FTSPServices = new TElTSLTSPServices();		
	}
	
	public TElTSLTSPType()
	{
		super("TrustServiceProvider");
		FTSPInformation = new TElTSLTSPInformation();
		FTSPServices = new TElTSLTSPServices();
	}
	
	public TElTSLTSPInformation getTSPInformation() {
		return FTSPInformation;
    }
	
	public TElTSLTSPServices getTSPServices() {
		return FTSPServices;
    }
	
	@Override
	public void Destroy() 
	{
		// Both children are freed through freeAndNil before the base class is torn down.
		Object[] TempObj = {FTSPInformation};
		SBUtils.freeAndNil(TempObj);
		FTSPInformation = (TElTSLTSPInformation) TempObj[0];
		
		Object[] TempObj1 = {FTSPServices};
		SBUtils.freeAndNil(TempObj1);
		FTSPServices = (TElTSLTSPServices) TempObj1[0];
		
		super.Destroy();
	}
	
	@Override
	public void clear() 
	{
		super.clear();
		FTSPInformation.clear();
        FTSPServices.clear();
	}

	@Override
	public boolean isEmpty() {
		// True only when both children are empty; state kept by the base class is not checked.
		return (FTSPInformation.isEmpty() && FTSPServices.isEmpty());
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement el, short version) {
		TElXMLDOMElement service_information;
        TElXMLDOMElement services;
		
		super.loadFromXML(el, version);
	    
		String xmlNS = SBTrustedListCore.getTSLNamespaceURI(version);

		// A missing element leaves the matching child as it was, so loading into a used object
		// keeps the old content of that part.
		service_information = SBXMLUtils.findChildElement(el, "TSPInformation", xmlNS);
        if (service_information != null)
            FTSPInformation.loadFromXML(service_information, version);

        services = SBXMLUtils.findChildElement(el, "TSPServices", xmlNS);
        if (services != null)
            FTSPServices.loadFromXML(services, version);
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
		TElXMLDOMElement result = super.saveToXML(doc, formatter);
        SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
        // The version is pushed down before each append so both children are written in the same
        // TSL version as this node.
        FTSPInformation.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.<TElTSLNode>appendElement( TElXMLCustomFormatter.class,formatter, result,  FTSPInformation, doc);

        FTSPServices.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.<TElTSLNode>appendElement( TElXMLCustomFormatter.class, formatter, result,  FTSPServices, doc);
        
        return result;
	}
	
	@Override
	public void assign(TElTSLNode Source) {
		if (!(Source instanceof TElTSLTSPType)) throw new EElTSLError(741381, "Invalid type cast");
		
		super.assign(Source);
		
		// The children keep their identity; only their contents are copied from the source's
		// children.
		FTSPInformation.assign(((TElTSLTSPType)Source).FTSPInformation);
		FTSPServices.assign(((TElTSLTSPType)Source).FTSPServices);
	}
	
	/**
	 * Replaces the held reference; whichever object is held when Destroy runs is the one freed
	 * there.
	 */
	public void setTSPInformation(TElTSLTSPInformation TSPInformation) {
		FTSPInformation = TSPInformation;
	}
	
	protected TElTSLTSPInformation FTSPInformation;
	protected TElTSLTSPServices FTSPServices;
	
	static 
	{
		initTypedConsts();
	}
	
	public static void initTypedConsts() 
	{
     
    }
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{		
 		public CreateInvoker(MethodRecord record)
 		{
 			super(record);
 		}
 		
 		public CreateInvoker(Object instance, String name, Class[] paramTypes)
 		{	
 			super(instance, name, paramTypes);
 		}
 		
 		public CreateInvoker() 
 		{
 		}
 	
 		public final TElTSLTSPType invoke(String AType)
 		{
			return (TElTSLTSPType) invokeObjectFunc(new Object[] {AType});
 		}
	}
	
	public static TElTSLTSPType create__fpcvirtualclassmethod__(Class cls, String AType)
	{
		return new TElTSLTSPType( AType);
	}
}
