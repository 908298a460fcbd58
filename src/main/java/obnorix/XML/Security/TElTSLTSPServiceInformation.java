/*
 * Models one trust service's information entry in a trusted list. It holds a service type URI, a
 * status string, a status start time and six owned child nodes: names, digital identities, two URI
 * lists, supply points and extensions. loadFromXML fills these from child elements found in the
 * namespace for the given TSL version, and saveToXML writes them back in a fixed element order.
 * The constructors create the child nodes, assign and clear reuse them in place, and Destroy frees
 * them. Three predicates classify the service by comparing its type URI against fixed URI lists.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TSBXMLDateTimeFormat;

/**
 * Each child node is created once per instance and kept until Destroy, so callers may hold on to
 * references from the getters across assign and clear.
 */
public class TElTSLTSPServiceInformation extends TElTSLNode
{
  /**
   * Holds the service type URI that the three is...TrustService predicates compare against. It is
   * empty after construction and after clear.
   */
  protected String FServiceTypeIdentifier;
  protected TElTSLInternationalNames FServiceName;
  protected TElTSLDigitalIdentityList FServiceDigitalIdentity;
  protected String FServiceStatus;
  /**
   * Starts as SBDateUtils.emptyDateTime() and is reset to it by clear. isEmpty does not look at
   * it, but saveToXML always writes it.
   */
  protected java.util.Date FStatusStartingTime;
  protected TElTSLMultiLangURIList FSchemeServiceDefinitionURI;
  protected TElTSLServiceSupplyPoints FServiceSupplyPoints;
  protected TElTSLMultiLangURIList FTSPServiceDefinitionURI;
  protected TElTSLExtensionList FServiceInformationExtensions;
  
  public TElTSLMultiLangURIList getSchemeServiceDefinitionURI() { return FSchemeServiceDefinitionURI; }
  
  public TElTSLDigitalIdentityList getServiceDigitalIdentity() { return FServiceDigitalIdentity; }
  
  public TElTSLExtensionList getServiceInformationExtensions() { return FServiceInformationExtensions; }
  
  public TElTSLInternationalNames getServiceName() { return FServiceName; }
  
  public String getServiceStatus() { return FServiceStatus; }
  
  public TElTSLServiceSupplyPoints getServiceSupplyPoints() { return FServiceSupplyPoints; }
  
  public String getServiceTypeIdentifier() { return FServiceTypeIdentifier; }
  
  public java.util.Date getStatusStartingTime() { return FStatusStartingTime; }
  
  public TElTSLMultiLangURIList getTSPServiceDefinitionURI() { return FTSPServiceDefinitionURI; }
  
  /**
   * Uses the element local name "ServiceInformation". Four children get their own element names
   * here, while the digital identity list and supply points use their parameterless constructors.
   */
  public TElTSLTSPServiceInformation()
  {
    super("ServiceInformation");
    FServiceTypeIdentifier = SBStrUtils.EmptyString;
    FServiceName = new TElTSLInternationalNames("ServiceName");
    FServiceDigitalIdentity = new TElTSLDigitalIdentityList();
    FServiceStatus = SBStrUtils.EmptyString;
    FStatusStartingTime = SBDateUtils.emptyDateTime();
    FSchemeServiceDefinitionURI = new TElTSLMultiLangURIList("SchemeServiceDefinitionURI");
    FServiceSupplyPoints = new TElTSLServiceSupplyPoints();
    FTSPServiceDefinitionURI = new TElTSLMultiLangURIList("TSPServiceDefinitionURI");
    FServiceInformationExtensions = new TElTSLExtensionList("ServiceInformationExtensions");
  }
  
  /**
   * Same setup as the default constructor but with a caller-chosen element name.
   * create__fpcvirtualclassmethod__ reaches this one.
   */
  public TElTSLTSPServiceInformation(String AXmlLocalName)
  {
    super(AXmlLocalName);
    FServiceTypeIdentifier = SBStrUtils.EmptyString;
    FServiceName = new TElTSLInternationalNames("ServiceName");
    FServiceDigitalIdentity = new TElTSLDigitalIdentityList();
    FServiceStatus = SBStrUtils.EmptyString;
    FStatusStartingTime = SBDateUtils.emptyDateTime();
    FSchemeServiceDefinitionURI = new TElTSLMultiLangURIList("SchemeServiceDefinitionURI");
    FServiceSupplyPoints = new TElTSLServiceSupplyPoints();
    FTSPServiceDefinitionURI = new TElTSLMultiLangURIList("TSPServiceDefinitionURI");
    FServiceInformationExtensions = new TElTSLExtensionList("ServiceInformationExtensions");
  }
  
  @Override
  public void Destroy()
  {
    // freeAndNil takes a one-slot array so it can replace the reference. Writing slot 0 back
    // stores whatever it left there in the field, so the field no longer points at the freed
    // object.
    Object[] tempVar = {FServiceName};
    SBUtils.freeAndNil(tempVar);
    FServiceName = (TElTSLInternationalNames)tempVar[0];
    Object[] tempVar2 = {FServiceDigitalIdentity};
    SBUtils.freeAndNil(tempVar2);
    FServiceDigitalIdentity = (TElTSLDigitalIdentityList)tempVar2[0];
    Object[] tempVar3 = {FSchemeServiceDefinitionURI};
    SBUtils.freeAndNil(tempVar3);
    FSchemeServiceDefinitionURI = (TElTSLMultiLangURIList)tempVar3[0];
    Object[] tempVar4 = {FServiceSupplyPoints};
    SBUtils.freeAndNil(tempVar4);
    FServiceSupplyPoints = (TElTSLServiceSupplyPoints)tempVar4[0];
    Object[] tempVar5 = {FTSPServiceDefinitionURI};
    SBUtils.freeAndNil(tempVar5);
    FTSPServiceDefinitionURI = (TElTSLMultiLangURIList)tempVar5[0];
    Object[] tempVar6 = {FServiceInformationExtensions};
    SBUtils.freeAndNil(tempVar6);
    FServiceInformationExtensions = (TElTSLExtensionList)tempVar6[0];
    
    // The two string fields go through the same one-slot pattern via releaseString, and the result
    // is copied back into the field.
    String[] tempArray = new String[1];
		ArrayHelper.initStringArray(tempArray, 0);
		tempArray[0] = FServiceTypeIdentifier;
		SBUtils.releaseString(tempArray);
		FServiceTypeIdentifier = tempArray[0];
    String[] tempArray2 = new String[1];
		ArrayHelper.initStringArray(tempArray2, 0);
		tempArray2[0] = FServiceStatus;
		SBUtils.releaseString(tempArray2);
		FServiceStatus = tempArray2[0];
    // The base is torn down last, after every owned child of this class has been freed.
    super.Destroy();
  }
  
  @Override
  public void assign(TElTSLNode _source)
  {
    // The type check comes before super.assign, so a wrong source type throws error 741381 and
    // leaves the base state untouched.
    if (!(_source instanceof TElTSLTSPServiceInformation))
      throw new EElTSLError(741381, "Invalid type cast");
    super.assign(_source);
    // Strings and the date are copied by reference. Child nodes are assigned into this object's
    // existing instances, so the two objects never share children.
    TElTSLTSPServiceInformation SRC = (TElTSLTSPServiceInformation)_source;
    FServiceTypeIdentifier = SRC.FServiceTypeIdentifier;
    FServiceName.assign(SRC.FServiceName);
    FServiceDigitalIdentity.assign(SRC.FServiceDigitalIdentity);
    FServiceStatus = SRC.FServiceStatus;
    FStatusStartingTime = SRC.FStatusStartingTime;
    FSchemeServiceDefinitionURI.assign(SRC.FSchemeServiceDefinitionURI);
    FServiceSupplyPoints.assign(SRC.FServiceSupplyPoints);
    FTSPServiceDefinitionURI.assign(SRC.FTSPServiceDefinitionURI);
    FServiceInformationExtensions.assign(SRC.FServiceInformationExtensions);
  }
  
  @Override
  public void clear()
  {
    // Child nodes are cleared in place rather than replaced, so references from the getters stay
    // valid.
    super.clear();
    String[] tempArray = new String[1];
		ArrayHelper.initStringArray(tempArray, 0);
		tempArray[0] = FServiceTypeIdentifier;
		SBUtils.releaseString(tempArray);
		FServiceTypeIdentifier = tempArray[0];
    FServiceName.clear();
    FServiceDigitalIdentity.clear();
    String[] tempArray2 = new String[1];
		ArrayHelper.initStringArray(tempArray2, 0);
		tempArray2[0] = FServiceStatus;
		SBUtils.releaseString(tempArray2);
		FServiceStatus = tempArray2[0];
    // The date goes back to the same empty value the constructors use.
    FStatusStartingTime = SBDateUtils.emptyDateTime();
    FSchemeServiceDefinitionURI.clear();
    FServiceSupplyPoints.clear();
    FTSPServiceDefinitionURI.clear();
    FServiceInformationExtensions.clear();
  }
  
  // Dispatches to the create__fpcvirtualclassmethod__ of the given class, looked up by name
  public static TElTSLTSPServiceInformation create(Class cls, String AXmlLocalName)
  {
    // Builds an empty invoker, then a second one bound to cls, the method name and the parameter
    // types (Class, String). fpcDeepCopy copies the bound one into the first, which is then called
    // with AXmlLocalName only.
    CreateInvoker invoker = new CreateInvoker();
    new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, String.class}).fpcDeepCopy(invoker);
    return invoker.invoke(AXmlLocalName);
  }
  
  /**
   * Default factory for this class. It ignores cls and builds a plain instance with the given
   * element name.
   */
  public static TElTSLTSPServiceInformation create__fpcvirtualclassmethod__(Class cls, String AXmlLocalName)
  {
    return new TElTSLTSPServiceInformation(AXmlLocalName);
  }
  
  static  {
    // Runs once when the class is loaded.
    fpc_init_typed_consts_helper();  
  }

  /**
   * The body is empty, so the static block above has no effect.
   */
  public static void fpc_init_typed_consts_helper()  
  {  
  }
  
  @Override
  public boolean isEmpty()
  {
    // A null or zero-length string counts as empty. FStatusStartingTime is not tested, so an
    // object whose only value is a status start time still reports true.
    return (FServiceTypeIdentifier == null || FServiceTypeIdentifier.length() == 0) && FServiceName.isEmpty() && FServiceDigitalIdentity.isEmpty() && (FServiceStatus == null || FServiceStatus.length() == 0) && 
      FSchemeServiceDefinitionURI.isEmpty() && FServiceSupplyPoints.isEmpty() && FTSPServiceDefinitionURI.isEmpty() && 
      FServiceInformationExtensions.isEmpty();
  }
  
  /**
   * Each of the 15 URIs is compared with the whole identifier through SBStrUtils.stringEquals. No
   * URI appears in the other two predicates' lists, so for a given identifier at most one of the
   * three returns true. An empty identifier makes all three return false.
   */
  public final boolean isNationalTrustService()
  {
    return SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/RA")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/RA/nothavingPKIid")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/ACA")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/SignaturePolicyAuthority")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/Archiv")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/Archiv/nothavingPKIid")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/IdV")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/IdV/nothavingPKIid")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/KEscrow")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/KEscrow/nothavingPKIid")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/PPwd")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/PPwd/nothavingPKIid")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/TLIssuer")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/NationalRootCA-QC")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/unspecified");
  }
  
  /**
   * Compares against 11 URIs. Because comparison is whole-string, ".../Certstatus/OCSP" matches
   * here but ".../Certstatus/OCSP/QC" does not; that one matches only isQualifiedTrustService.
   */
  public final boolean isNonQualifiedTrustService()
  {
    return SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/CA/PKC")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/Certstatus/OCSP")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/Certstatus/CRL")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/TSA")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/TSA/TSS-QC")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/TSA/TSS-AdESQCandQES")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/EDS")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/EDS/REM")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/PSES")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/AdESValidation")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/AdESGeneration");
  }
  
  /**
   * Compares against 9 URIs, most of them ending in "/QC", "/Q" or "/QTST". Any identifier not in
   * this exact list returns false, even if it shares a prefix with an entry.
   */
  public final boolean isQualifiedTrustService()
  {
    return SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/CA/QC")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/Certstatus/OCSP/QC")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/Certstatus/CRL/QC")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/TSA/QTST")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/EDS/Q")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/EDS/REM/Q")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/PSES/Q")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/QESValidation/Q")|| SBStrUtils.stringEquals(FServiceTypeIdentifier, "http://uri.etsi.org/TrstSvc/Svctype/RemoteQSCDManagement/Q");
  }
  
  @Override
  public void loadFromXML(TElXMLDOMElement ANode, short ATSLVersion)
  {
    // The base node is loaded first, before this class reads its own child elements.
    super.loadFromXML(ANode, ATSLVersion);
    // Every child element below is looked up in the namespace chosen by ATSLVersion. A document
    // using another namespace finds none, and every field keeps its previous value.
    String NamespaceURI = SBTrustedListCore.getTSLNamespaceURI(ATSLVersion);
    TElXMLDOMElement ChildNode = null;
    ChildNode = SBXMLUtils.findChildElement(ANode,  "ServiceTypeIdentifier", NamespaceURI);
    // A missing element leaves the field unchanged rather than resetting it. Loading into an
    // object that was not cleared can therefore mix old and new values.
    if (ChildNode != null)
      FServiceTypeIdentifier = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(ChildNode));
    ChildNode = SBXMLUtils.findChildElement(ANode,  "ServiceName", NamespaceURI);
    if (ChildNode != null)
      FServiceName.loadFromXML(ChildNode, ATSLVersion);
    ChildNode = SBXMLUtils.findChildElement(ANode,  "ServiceDigitalIdentity", NamespaceURI);
    if (ChildNode != null)
      FServiceDigitalIdentity.loadFromXML(ChildNode, ATSLVersion);
    ChildNode = SBXMLUtils.findChildElement(ANode,  "ServiceStatus", NamespaceURI);
    if (ChildNode != null)
      FServiceStatus = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(ChildNode));
    ChildNode = SBXMLUtils.findChildElement(ANode,  "StatusStartingTime", NamespaceURI);
    // The text is parsed by xmlStringToDateTime. Without this element the start time keeps its
    // prior value, which is emptyDateTime on a fresh object.
    if (ChildNode != null)
      FStatusStartingTime = SBXMLUtils.xmlStringToDateTime(SBXMLUtils.getStrictTextFromXMLElement(ChildNode));
    ChildNode = SBXMLUtils.findChildElement(ANode,  "SchemeServiceDefinitionURI", NamespaceURI);
    if (ChildNode != null)
      FSchemeServiceDefinitionURI.loadFromXML(ChildNode, ATSLVersion);
    ChildNode = SBXMLUtils.findChildElement(ANode,  "ServiceSupplyPoints", NamespaceURI);
    if (ChildNode != null)
      FServiceSupplyPoints.loadFromXML(ChildNode, ATSLVersion);
    ChildNode = SBXMLUtils.findChildElement(ANode,  "TSPServiceDefinitionURI", NamespaceURI);
    if (ChildNode != null)
      FTSPServiceDefinitionURI.loadFromXML(ChildNode, ATSLVersion);
    ChildNode = SBXMLUtils.findChildElement(ANode,  "ServiceInformationExtensions", NamespaceURI);
    if (ChildNode != null)
      FServiceInformationExtensions.loadFromXML(ChildNode, ATSLVersion);
  }
  
  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
  {
    // The base creates the ServiceInformation element, and every child below is appended to it in
    // this order.
    TElXMLDOMElement Result = super.saveToXML(ADocument, AFormatter);
    // The namespace comes from the FTSLVersion field, not from a parameter, so it must already
    // hold the intended version before saving.
    String NamespaceURI = SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
    // Always written, even when the identifier is empty; in that case the element is written with
    // empty text.
    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class,  AFormatter, Result, ADocument.createElementNS(NamespaceURI, "ServiceTypeIdentifier"), SBXMLUtils.stringToXMLString(FServiceTypeIdentifier), (short)0);
    ((TElTSLNode)(Object)(FServiceName)).FTSLVersion = FTSLVersion;
    // The line above copies this node's FTSLVersion into the child, so the child writes its
    // elements in the same namespace.
    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,  AFormatter, Result, FServiceName, ADocument);
    ((TElTSLNode)(Object)(FServiceDigitalIdentity)).FTSLVersion = FTSLVersion;
    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,  AFormatter, Result, FServiceDigitalIdentity, ADocument);
    // Like the type identifier, the status element is written whether or not it has a value.
    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class,  AFormatter, Result, ADocument.createElementNS(NamespaceURI, "ServiceStatus"), SBXMLUtils.stringToXMLString(FServiceStatus), (short)0);
    // Uses the date-time-with-seconds format. An unset time still produces an element, holding
    // whatever dateTimeToXMLString gives for emptyDateTime.
    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class,  AFormatter, Result, ADocument.createElementNS(NamespaceURI, "StatusStartingTime"), SBXMLUtils.dateTimeToXMLString(FStatusStartingTime, TSBXMLDateTimeFormat.xdfDateTimeWithSeconds), (short)0);
    // The remaining four children are optional. Each is written only when its isEmpty is false,
    // and its version is set just before it is appended.
    if (!FSchemeServiceDefinitionURI.isEmpty())
    {
      ((TElTSLNode)(Object)(FSchemeServiceDefinitionURI)).FTSLVersion = FTSLVersion;
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,  AFormatter, Result, FSchemeServiceDefinitionURI, ADocument);
    }
    
    if (!FServiceSupplyPoints.isEmpty())
    {
      ((TElTSLNode)(Object)(FServiceSupplyPoints)).FTSLVersion = FTSLVersion;
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,  AFormatter, Result, FServiceSupplyPoints, ADocument);
    }
    
    if (!FTSPServiceDefinitionURI.isEmpty())
    {
      ((TElTSLNode)(Object)(FTSPServiceDefinitionURI)).FTSLVersion = FTSLVersion;
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,  AFormatter, Result, FTSPServiceDefinitionURI, ADocument);
    }
    
    if (!FServiceInformationExtensions.isEmpty())
    {
      ((TElTSLNode)(Object)(FServiceInformationExtensions)).FTSLVersion = FTSLVersion;
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,  AFormatter, Result, FServiceInformationExtensions, ADocument);
    }
    
    // The caller gets the filled element; this method does not attach it to ADocument itself.
    return Result;
  }
  
  /**
   * No validation is done. Null is accepted, and isEmpty treats it the same as an empty string.
   */
  public void setServiceStatus(String value)
  {
    FServiceStatus = value;
  }
  
  /**
   * Changing this value changes what the three classification predicates return.
   */
  public void setServiceTypeIdentifier(String value)
  {
    FServiceTypeIdentifier = value;
  }
  
  /**
   * No check is made. Null is stored as given and reaches dateTimeToXMLString on save.
   */
  public void setStatusStartingTime(java.util.Date value)
  {
    FStatusStartingTime = value;
  }
  
  /**
   * Typed wrapper around VirtualClassMethodInvoker, used by create to call a named static factory.
   */
  public static final class CreateInvoker extends VirtualClassMethodInvoker
  {
    public CreateInvoker(MethodRecord ASource)
    {
      super(ASource);
    }
    
    /**
     * create passes the target class, the factory name and the class array of its parameter types
     * here.
     */
    public CreateInvoker(Object target, String methodName, Class[] page)
    {
      super(target, methodName, page);
    }
    
    /**
     * Leaves the invoker unbound; create fills it through fpcDeepCopy before calling invoke.
     */
    public CreateInvoker()
    {
    }
    
    public final TElTSLTSPServiceInformation invoke(String AXmlLocalName)
    {
      // Wraps the name in an argument array and casts the returned object to
      // TElTSLTSPServiceInformation. A factory returning another type would fail at this cast.
      return (TElTSLTSPServiceInformation)invokeObjectFunc(new Object[] {AXmlLocalName});
    }
    
  }
  
}
