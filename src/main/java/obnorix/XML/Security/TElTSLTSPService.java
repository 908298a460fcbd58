/*
 * Models a TSPService element of a trusted list as a node that owns two sub-nodes: service
 * information and service history. Both constructors create the two sub-nodes. Loading lets the
 * base class read the element, then fills each sub-node from the ServiceInformation and
 * ServiceHistory children found in the namespace for the scheme version. Saving always writes
 * service information and adds history only when it is not empty. assign, clear, isEmpty and
 * Destroy treat the pair the same way.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLTSPService
  extends TElTSLNode
{
  protected TElTSLTSPServiceInformation FServiceInformation;
  protected TElTSLServiceHistory FServiceHistory;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public TElTSLTSPService()
  {
    super("TSPService");
    // The sub-nodes use their no-argument constructors, so their element names are whatever those
    // classes default to.
    FServiceInformation = new TElTSLTSPServiceInformation();
    FServiceHistory = new TElTSLServiceHistory();
  }
  
  public TElTSLTSPService(String nodeName)
  {
    super(nodeName);
    FServiceInformation = new TElTSLTSPServiceInformation();
    FServiceHistory = new TElTSLServiceHistory();
  }
  
  // Dispatches by reflection to create__fpcvirtualclassmethod__ of the given class.
  public static TElTSLTSPService create(Class fpcSelf, String nodeName)
  {
    TElTSLTSPService.CreateInvoker createInvoker = new TElTSLTSPService.CreateInvoker();
    new TElTSLTSPService.CreateInvoker(fpcSelf, "create__fpcvirtualclassmethod__", new Class[] { Class.class, String.class }).fpcDeepCopy(createInvoker);
    return createInvoker.invoke(nodeName);
  }
  
  public static TElTSLTSPService create__fpcvirtualclassmethod__(Class fpcSelf, String nodeName)
  {
    // fpcSelf is ignored, so the result is always a TElTSLTSPService.
    return new TElTSLTSPService(nodeName);
  }
  
  public static void fpc_init_typed_consts_helper() {}
  
  @Override
  public void Destroy()
  {
    // One holder array per field lets freeAndNil set the slot that is then read back; both
    // sub-nodes are released before the base class is destroyed.
    Object[] holder = new Object[] { FServiceInformation };
    SBUtils.freeAndNil(holder);
    FServiceInformation = ((TElTSLTSPServiceInformation)holder[0]);
    holder = new Object[] { FServiceHistory };
    SBUtils.freeAndNil(holder);
    FServiceHistory = ((TElTSLServiceHistory)holder[0]);
    super.Destroy();
  }
  
  @Override
  public void assign(TElTSLNode source)
  {
    // A source of another type throws EElTSLError 741381 with nothing changed; otherwise each
    // sub-node is assigned from its counterpart, keeping this object's own instances.
    if ((source instanceof TElTSLTSPService))
    {
      super.assign(source);
      FServiceInformation.assign(((TElTSLTSPService)source).FServiceInformation);
      FServiceHistory.assign(((TElTSLTSPService)source).FServiceHistory);
    }
    else
    {
      throw new EElTSLError(741381, "Invalid type cast");
    }
  }
  
  @Override
  public void clear()
  {
    super.clear();
    FServiceInformation.clear();
    FServiceHistory.clear();
  }
  
  public TElTSLServiceHistory getServiceHistory()
  {
    return FServiceHistory;
  }
  
  public TElTSLTSPServiceInformation getServiceInformation()
  {
    return FServiceInformation;
  }
  
  @Override
  public boolean isEmpty()
  {
    // Base-class state is not part of this check; only the two sub-nodes decide it.
    return (FServiceInformation.isEmpty()) && (FServiceHistory.isEmpty());
  }
  
  @Override
  public void loadFromXML(TElXMLDOMElement node, short schemeVersion)
  {
    super.loadFromXML(node, schemeVersion);
    String namespaceURI = SBTrustedListCore.getTSLNamespaceURI(schemeVersion);
    // child is typed Object, so each use casts it; a missing element leaves the sub-node unchanged
    // rather than cleared.
    Object child = SBXMLUtils.findChildElement(node, "ServiceInformation", namespaceURI);
    if (child != null) {
      FServiceInformation.loadFromXML((TElXMLDOMElement)child, schemeVersion);
    }
    child = SBXMLUtils.findChildElement(node, "ServiceHistory", namespaceURI);
    if (child != null) {
      FServiceHistory.loadFromXML((TElXMLDOMElement)child, schemeVersion);
    }
  }
  
  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
  {
    TElXMLDOMElement element = super.saveToXML(doc, formatter);
    SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
    TElTSLNode child = FServiceInformation;
    // The child receives this node's version before it is appended, so it serializes under the
    // same scheme version.
    child.FTSLVersion = FTSLVersion;
    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, child, doc);
    // History is optional in the output and is skipped when empty, while service information is
    // always written.
    if (!FServiceHistory.isEmpty())
    {
      child = FServiceHistory;
      child.FTSLVersion = FTSLVersion;
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, child, doc);
    }
    return element;
  }
  
  public static final class CreateInvoker
    extends VirtualClassMethodInvoker
  {
    public CreateInvoker(MethodRecord record)
    {
      super(record);
    }
    
    public CreateInvoker(Object target, String methodName, Class[] parameterTypes)
    {
      super(target, methodName, parameterTypes);
    }
    
    public CreateInvoker() {}
    
    public final TElTSLTSPService invoke(String nodeName)
    {
      // The generic result is cast to TElTSLTSPService, so a target returning another type fails
      // with ClassCastException.
      return (TElTSLTSPService)invokeObjectFunc(new Object[] { nodeName });
    }
  }
}
