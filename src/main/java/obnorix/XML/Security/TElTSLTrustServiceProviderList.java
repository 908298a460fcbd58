/*
 * Holds the ordered list of trust service providers, each a TElTSLTSPType, and reads and writes it
 * as XML. loadFromXML turns each direct TrustServiceProvider child element into a new provider,
 * saveToXML appends each provider under the node's own element with the parent's TSL version, and
 * assign rebuilds the list from copies. The list owns its providers: delete, clearProviders, clear
 * and Destroy free them.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElTSLTrustServiceProviderList extends TElTSLNode
{

    /**
     * Calls create__fpcvirtualclassmethod__ (Class, String) found on cls through a copied invoker
     * and casts its result; AType is passed through unchanged.
     */
    public static TElTSLTrustServiceProviderList create(Class cls, String AType)
    {
        CreateInvoker invoker = new CreateInvoker();
        CreateInvoker invoker1 = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, String.class});
        invoker1.fpcDeepCopy(invoker);
        return invoker.invoke(AType);
    }

	public TElTSLTrustServiceProviderList(String AType)
	{
		super(AType);
		FProviders = new ArrayList();
	}
	
	public TElTSLTrustServiceProviderList()
	{
		super("TrustServiceProviderList");
		FProviders = new ArrayList();
	}
	
	/**
	 * An index below 0 or at or past getCount() throws EElTSLError 741379; otherwise the provider
	 * is freed and then removed, so later indexes shift down by one.
	 */
	public final void delete(int idx) {
		if (((idx < 0)) ||  (idx >= getCount())) throw new EElTSLError(741379, "Index out of bounds (%d).", idx); 
		((TElTSLTSPType) FProviders.getItem(idx)).Free();
		FProviders.removeAt(idx);
	}
	
	public final int add()  {
		// Returns the index of a new, default-constructed provider, which the list owns from then
		// on.
		return FProviders.add_2(new TElTSLTSPType());
	}
	
	public final void insert(int idx, TElTSLTSPType value) {
		FProviders.insert(idx, value);
	}
	
	public final int getCount() {
		return FProviders.getCount();
    }
	
	public final TElTSLTSPType getTrustServiceProvider(int idx) {
		if (((idx < 0)) ||  (idx >= getCount())) throw new EElTSLError(741379, "Index out of bounds (%d).", idx); 
		return (TElTSLTSPType) FProviders.getItem(idx);
    }
	
	/**
	 * Every provider is freed and its slot nulled before the list is emptied; with a count of 3
	 * the loop visits indexes 0 to 2.
	 */
	public final void clearProviders() {
		for (int i = 0, tmp1 = FProviders.getCount() - 1; i <= tmp1; i++)
		{
			((TElTSLTSPType) FProviders.getItem(i)).Free();
			FProviders.setItem(i, null);
		}
		
		FProviders.clear();
	}
	
	@Override
	public void Destroy() {
		// Providers are freed before the list object itself is released.
		clearProviders();
		Object[] TempObj = {FProviders};
		SBUtils.freeAndNil(TempObj);
		FProviders = (ArrayList) TempObj[0];
		
		super.Destroy();
	}
	
	public final int add(TElTSLTSPType TSPType) {
		int result;
		
		// Sets the element name to TrustServiceProvider so saveToXML writes it under that tag;
		// null is not added and yields -1.
		if (TSPType != null)
		{
			TSPType.FXMLName = "TrustServiceProvider";
			result = FProviders.add_2(TSPType);
		}
		else
		{
			result = -1;
		}
		
		return result;
	}
	
	@Override
	public void clear() {
		super.clear();
		clearProviders();
	}

	@Override
	public boolean isEmpty() {
		// Counts only the providers; fields kept by the base class are not considered.
		return FProviders.getCount() == 0;
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement el, short version) {
		String localName;
		TElXMLDOMNode node;
		
		super.loadFromXML(el, version);
		
		node = el.getFirstChild();
		// Walks direct children only; an element is read when its node type is 1 and its local
		// name is TrustServiceProvider, with no namespace check, and providers are appended to
		// those already present.
		while (node != null)
		{
			// 1 is the element node type
			if (node.getNodeType() == 1)
	    	{
				localName = node.getLocalName();
				
		        if (localName.equals("TrustServiceProvider"))
		        {
		        	TElTSLTSPType provider = new TElTSLTSPType();
		        	try
		        	{
		        		provider.loadFromXML((TElXMLDOMElement) node, version);
		        		FProviders.add(provider);
		        	}
		        	catch (java.lang.Throwable eee)
		        	{
		        		// The failed provider is freed before the error is rethrown, while
		        		// providers from earlier siblings stay in the list.
		        		Object[] TempObj = {provider};
		            	SBUtils.freeAndNil(TempObj);
		            	provider = (TElTSLTSPType) TempObj[0];
		            	
		            	throw eee;
		        	}
		        }
	    	}
	        
	    	node = node.getNextSibling();
		}
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
		TElXMLDOMElement result = super.saveToXML(doc, formatter);
        
        for (int i = 0, tmp1 = FProviders.getCount() - 1; i <= tmp1; i++)
        {
        	TElTSLNode el = (TElTSLNode) (TElTSLTSPType) FProviders.getItem(i);
        	// Setting the version on each provider before appending keeps the whole subtree in the
        	// parent's TSL version.
        	el.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.<TElTSLNode>appendElement( TElXMLCustomFormatter.class, formatter, result,  el, doc);
        }
        
        return result;
	}
	
	@Override
	public void assign(TElTSLNode Source) {
		if (!(Source instanceof TElTSLTrustServiceProviderList)) throw new EElTSLError(741381, "Invalid type cast");
		
		super.assign(Source);
		
		clearProviders();
		
		TElTSLTrustServiceProviderList src = (TElTSLTrustServiceProviderList) Source;
		// Each source provider is copied into a new TElTSLTSPType, so this list frees only objects
		// it created.
		for (int i = 0, tmp1 = src.getCount() - 1; i <= tmp1; i++)
		{
			TElTSLTSPType provider = new TElTSLTSPType();
			provider.assign(src.getTrustServiceProvider(i));
            FProviders.add(provider);
		}
	}
	
	protected ArrayList/*<TElTSLTSPType>*/ FProviders;
	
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
 	
 		public final TElTSLTrustServiceProviderList invoke(String AType)
 		{
			return (TElTSLTrustServiceProviderList) invokeObjectFunc(new Object[] {AType});
 		}
	}
	
	public static TElTSLTrustServiceProviderList create__fpcvirtualclassmethod__(Class cls, String AType)
	{
		return new TElTSLTrustServiceProviderList( AType);
	}
}
