/*
 * Models one pointer to another trusted list, holding a list of service digital identities, a
 * location string and additional information, and moves them to and from XML. loadFromXML and
 * saveToXML pick the TSL namespace from a version number and hand each sub-object to its own
 * loader or saver. The node owns its two sub-objects. Destroy releases them, clear empties them,
 * and assign copies into them in place. The getters return the live sub-objects.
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

public class TElTSLOtherTSLPointer extends TElTSLNode {

  /**
   * Owned by this node: created with it, released in Destroy and filled in place by assign and
   * loadFromXML, so getServiceDigitalIdentities hands out this same instance rather than a copy.
   */
  protected TElTSLServiceDigitalIdentityList FServiceDigitalIdentities = new TElTSLServiceDigitalIdentityList();
  protected TElTSLAdditionalInformation FAdditionalInformation = new TElTSLAdditionalInformation();
  /**
   * Starts as SBStrUtils.EmptyString, but setTSLLocation stores whatever it is given, which is why
   * isEmpty also accepts null.
   */
  protected String FTSLLocation = SBStrUtils.EmptyString;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElTSLOtherTSLPointer() {
    super("OtherTSLPointer");
  }

  public TElTSLOtherTSLPointer(String AName) {
    super(AName);
  }

  /**
   * The found method is copied into the empty invoker with fpcDeepCopy and then called with AName,
   * returning an instance of this type.
   */
  public static TElTSLOtherTSLPointer create(Class Self, String AName) {
    // dispatches to the class's create__fpcvirtualclassmethod__ by reflection
    CreateInvoker invoker = new CreateInvoker();
    new CreateInvoker(Self, "create__fpcvirtualclassmethod__",
        new Class[]{Class.class, String.class}).fpcDeepCopy(invoker);
    return invoker.invoke(AName);
  }

  public static TElTSLOtherTSLPointer create__fpcvirtualclassmethod__(Class Self, String AName) {
    return new TElTSLOtherTSLPointer(AName);
  }

  public static void fpc_init_typed_consts_helper() {

  }

  @Override
  public void Destroy() {
    {
      // Each one-element array lets the helper clear the reference it receives; the field then
      // takes back whatever the helper left in slot 0. Own members are released before
      // super.Destroy.
      Object[] ref = new Object[]{FServiceDigitalIdentities};
      SBUtils.freeAndNil(ref);
      FServiceDigitalIdentities = (TElTSLServiceDigitalIdentityList) ref[0];
    }
    {
      Object[] ref = new Object[]{FAdditionalInformation};
      SBUtils.freeAndNil(ref);
      FAdditionalInformation = (TElTSLAdditionalInformation) ref[0];
    }
    {
      String[] ref = new String[1];
      ArrayHelper.initArray(ref, 0);
      ref[0] = FTSLLocation;
      SBUtils.releaseString(ref);
      FTSLLocation = ref[0];
    }
    super.Destroy();
  }

  @Override
  public void assign(TElTSLNode ASource) {
    // Any other node type raises error 741381 before any state changes, so a failed call leaves
    // this node untouched.
    if (!(ASource instanceof TElTSLOtherTSLPointer)) {
      throw (new EElTSLError(741381, "Invalid type cast"));
    }

    super.assign(ASource);
    FServiceDigitalIdentities.assign(((TElTSLOtherTSLPointer) ASource).FServiceDigitalIdentities);
    // Strings are immutable, so sharing the reference is a full copy; the two sub-objects copy
    // through their own assign, which keeps the owned instances in place.
    FTSLLocation = ((TElTSLOtherTSLPointer) ASource).FTSLLocation;
    FAdditionalInformation.assign(((TElTSLOtherTSLPointer) ASource).FAdditionalInformation);
  }

  @Override
  public void clear() {
    super.clear();
    FServiceDigitalIdentities.clear();
    FAdditionalInformation.clear();
    {
      String[] ref = new String[1];
      ArrayHelper.initArray(ref, 0);
      ref[0] = FTSLLocation;
      SBUtils.releaseString(ref);
      FTSLLocation = ref[0];
    }
  }

  public TElTSLAdditionalInformation getAdditionalInformation() {
    return FAdditionalInformation;
  }

  public TElTSLServiceDigitalIdentityList getServiceDigitalIdentities() {
    return FServiceDigitalIdentities;
  }

  public String getTSLLocation() {
    return FTSLLocation;
  }

  @Override
  public boolean isEmpty() {
    // For example, a pointer with no identities and no additional information still counts as
    // non-empty if its location has one character; a null or zero-length location counts as empty.
    return FServiceDigitalIdentities.isEmpty() && 
           FAdditionalInformation.isEmpty() && 
            (FTSLLocation == null || FTSLLocation.length() == 0);
  }

  @Override
  public void loadFromXML(TElXMLDOMElement ANode, short ATSLVersion) {
    String NS;
    TElXMLDOMElement N;
    super.loadFromXML(ANode, ATSLVersion);
    // All three children are optional; a missing one leaves the current value as it was, so an
    // element holding only TSLLocation changes just FTSLLocation.
    NS = SBTrustedListCore.getTSLNamespaceURI(ATSLVersion);
    N = SBXMLUtils.findChildElement(ANode, "ServiceDigitalIdentities", NS);
    if (N != null) {
      FServiceDigitalIdentities.loadFromXML(N, ATSLVersion);
    }

    N = SBXMLUtils.findChildElement(ANode, "TSLLocation", NS);
    if (N != null) {
      // Reads the element text with getStrictTextFromXMLElement and converts it with
      // xmlStringToString, paired with stringToXMLString in saveToXML.
      FTSLLocation = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(N));
    }

    N = SBXMLUtils.findChildElement(ANode, "AdditionalInformation", NS);
    if (N != null) {
      FAdditionalInformation.loadFromXML(N, ATSLVersion);
    }

  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADoc, TElXMLCustomFormatter AFormatter) {
    TElXMLDOMElement Result;
    String NS;
    TElTSLNode N;
    Result = super.saveToXML(ADoc, AFormatter);
    // FTSLVersion is the value a parent stamps on this node before saving it, so the namespace
    // follows the parent.
    NS = SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
    if (!FServiceDigitalIdentities.isEmpty()) {
      N = FServiceDigitalIdentities;
      // The child gets this node's version first, so its own output uses the same namespace.
      N.FTSLVersion = FTSLVersion;
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, Result, N, ADoc);
    }

    // TSLLocation is written even when empty, while the two sub-objects are written only when
    // non-empty; the output order is identities, then location, then additional information.
    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, Result, ADoc.createElementNS(NS, "TSLLocation"), SBXMLUtils.stringToXMLString(FTSLLocation), (short) 0);
    if (!FAdditionalInformation.isEmpty()) {
      N = FAdditionalInformation;
      N.FTSLVersion = FTSLVersion;
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, Result, N, ADoc);
    }

    return Result;
  }

  public void setTSLLocation(String AValue) {
    FTSLLocation = AValue;
  }

  static public final class CreateInvoker extends VirtualClassMethodInvoker {
    public CreateInvoker(MethodRecord record) {
      super(record);
    }

    public CreateInvoker(Object o, String name, Class[] paramTypes) {
      super(o, name, paramTypes);
    }

    public CreateInvoker() {
      super();
    }

    /**
     * The result of invokeObjectFunc is cast to this type, so a method found on Self must return
     * such an instance or a ClassCastException follows.
     */
    public final TElTSLOtherTSLPointer invoke(String AName) {
      return (TElTSLOtherTSLPointer) invokeObjectFunc(new Object[]{AName});
    }
  }

}
