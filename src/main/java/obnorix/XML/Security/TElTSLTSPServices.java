/*
 * Keeps an ordered list of TElTSLTSPService children for a trusted-list node and reads and writes
 * it as XML. loadFromXML reads each direct TSPService child element into a new service, saveToXML
 * writes each stored service under the node's own element, and assign deep-copies another list.
 * The list owns what it holds: delete, clearServices, clear and Destroy free the services, so an
 * object added here must not be freed elsewhere.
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

public class TElTSLTSPServices extends TElTSLNode
{

    /**
     * Looks up create__fpcvirtualclassmethod__ with parameters (Class, String) on cls, carries
     * that binding into a fresh invoker with fpcDeepCopy, calls it with AType and casts the result
     * to TElTSLTSPServices.
     */
    public static TElTSLTSPServices create(Class cls, String AType)
    {
        CreateInvoker invoker = new CreateInvoker();
        CreateInvoker invoker1 = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, String.class});
        invoker1.fpcDeepCopy(invoker);
        return invoker.invoke(AType);
    }

	public TElTSLTSPServices(String AType)
	{
		super(AType);
		FServices = new ArrayList();		
	}
	
	public TElTSLTSPServices()
	{
		super("TSPServices");
		FServices = new ArrayList();
	}
	
	/**
	 * An index outside 0..getCount()-1 throws EElTSLError 741379 and leaves the list unchanged;
	 * otherwise the service is freed before its slot is removed.
	 */
	public final void delete(int idx) {
		if (((idx < 0)) ||  (idx >= getCount())) throw new EElTSLError(741379, "Index out of bounds (%d).", idx); 
		((TElTSLTSPService) FServices.getItem(idx)).Free();
		FServices.removeAt(idx);
	}
	
	public final int add() {
		return FServices.add_2(new TElTSLTSPService());
	}
	
	public final void insert(int idx, TElTSLTSPService value) {
		FServices.insert(idx, value);
	}
	
	public final int getCount() {
		return FServices.getCount();
    }
	
	public final TElTSLTSPService getTSPService(int idx) {
		if (((idx < 0)) ||  (idx >= getCount())) throw new EElTSLError(741379, "Index out of bounds (%d).", idx); 
		return (TElTSLTSPService) FServices.getItem(idx);
    }
	
	/**
	 * Each service is freed and its slot set to null before the list is emptied; on an empty list
	 * the loop runs zero times.
	 */
	public final void clearServices() {
		for (int i = 0, tmp1 = FServices.getCount() - 1; i <= tmp1; i++)
		{
			((TElTSLTSPService) FServices.getItem(i)).Free();
			FServices.setItem(i, null);
		}
		
		FServices.clear();
	}
	
	@Override
	public void Destroy() {
		// The services are freed first, while the list that holds them still exists; freeAndNil
		// gets a one-element array so the field can take back the value it leaves there.
		clearServices();
		Object[] TempObj = {FServices};
		SBUtils.freeAndNil(TempObj);
		FServices = (ArrayList) TempObj[0];
		
		super.Destroy();
	}
	
	public final int add(TElTSLTSPService service) {
		int result;

		// The element name is set to TSPService so saveToXML writes the service under that tag; a
		// null service is not stored and gives -1.
		if (service != null)
		{
			service.FXMLName = "TSPService";
			result = FServices.add_2(service);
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
		clearServices();
	}

	@Override
	public boolean isEmpty() {
		return FServices.getCount() == 0;
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement el, short version) {
		String localName;
		TElXMLDOMNode node;
		
		super.loadFromXML(el, version);
	    node = el.getFirstChild();
	    // Only element children with the local name TSPService are read, whatever their namespace;
	    // other nodes are skipped, and new services go after any already held.
	    while (node != null)
	    {
	    	// 1 is the element node type
	    	if (node.getNodeType() == 1)
	    	{
		    	localName = node.getLocalName();                            		    
		        if (localName.equals("TSPService"))
		        {
		        	TElTSLTSPService service = new TElTSLTSPService();
		        	try
		        	{
		        		service.loadFromXML((TElXMLDOMElement) node, version);
		        		FServices.add(service);
		        	}
		        	catch (java.lang.Throwable eee)
		        	{
		        		// A service that failed to load is freed and the error rethrown; services
		        		// loaded from earlier siblings stay in the list.
		        		Object[] TempObj = {service};
		            	SBUtils.freeAndNil(TempObj);
		            	service = (TElTSLTSPService) TempObj[0];
		            	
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
        
        for (int i = 0, tmp1 = FServices.getCount() - 1; i <= tmp1; i++)
        {
        	TElTSLNode el = (TElTSLNode) (TElTSLTSPService) FServices.getItem(i);
        	// Each child is written with this node's TSL version, so all services are saved under
        	// the version set on the parent.
        	el.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.<TElTSLNode>appendElement(TElXMLCustomFormatter.class, formatter, result,  el, doc);
        }
        
        return result;
	}
	
	@Override
	public void assign(TElTSLNode Source) {
		if (!(Source instanceof TElTSLTSPServices)) throw new EElTSLError(741381, "Invalid type cast");
		
		super.assign(Source);
		
		clearServices();
		
		TElTSLTSPServices src = (TElTSLTSPServices) Source;
		// Each source service is copied into a new object, so the two lists never share a service
		// that both would free.
		for (int i = 0, tmp1 = src.getCount() - 1; i <= tmp1; i++)
		{
			TElTSLTSPService service = new TElTSLTSPService();
			service.assign(src.getTSPService(i));
            FServices.add(service);
		}
	}
	
	protected ArrayList/*<TElTSLTSPService>*/ FServices;
	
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
 	
 		public final TElTSLTSPServices invoke(String AType)
 		{
			return (TElTSLTSPServices) invokeObjectFunc(new Object[] {AType});
 		}
	}
	
	public static TElTSLTSPServices create__fpcvirtualclassmethod__(Class cls, String AType)
	{
		return new TElTSLTSPServices( AType);
	}
}
