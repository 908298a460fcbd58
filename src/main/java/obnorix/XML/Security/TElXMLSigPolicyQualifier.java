/*
 * Models an XAdES SigPolicyQualifier element that carries either an SPURI child or an SPUserNotice
 * child, recorded in an integer qualifier type (0 none, 1 URI, 2 user notice). loadFromXML sets
 * that type from the child it finds, and resets it to 0 unless the source holds exactly one
 * element child. isEmpty and saveToXML branch on the type and fall back to the base any-type
 * behaviour for 0. The constructors that take a version create both child objects, which this
 * instance owns and releases in Destroy.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSigPolicyQualifier extends TElXMLAnyType {
  protected int FQualifierType;

  protected TElXMLSPURI FSigPolicyURI;

  protected TElXMLSPUserNotice FSigPolicyUserNotice;

  public TElXMLSigPolicyQualifier(short AXAdESVersion) {
    super(AXAdESVersion, "SigPolicyQualifier", false);
    FQualifierType = 0;
    FSigPolicyURI = new TElXMLSPURI(AXAdESVersion);
    FSigPolicyUserNotice = new TElXMLSPUserNotice(AXAdESVersion);
  }

  public TElXMLSigPolicyQualifier(short AXAdESVersion, String NSURI) {
    super(AXAdESVersion, NSURI, false);
    FQualifierType = 0;
    FSigPolicyURI = new TElXMLSPURI(AXAdESVersion);
    FSigPolicyUserNotice = new TElXMLSPUserNotice(AXAdESVersion);
  }

  /**
   * Leaves the qualifier type at 0 and both child fields null; only the other constructors create
   * the child objects.
   */
  public TElXMLSigPolicyQualifier() {
    super();
  }

  @Override
  public void Destroy() {
    // freeAndNil works on a one-slot array so it can clear the slot; the slot is then copied back
    // into the field, and the same is done for the notice.
    Object[] uriHolder = { FSigPolicyURI };
    SBUtils.freeAndNil(uriHolder);
    FSigPolicyURI = (TElXMLSPURI)(uriHolder[0]);
    Object[] noticeHolder = { FSigPolicyUserNotice };
    SBUtils.freeAndNil(noticeHolder);
    FSigPolicyUserNotice = (TElXMLSPUserNotice)(noticeHolder[0]);
    super.Destroy();
  }

  @Override
  public void assign(TElXMLAdESElement Source) {
    // The type check comes before super.assign, so on a mismatch nothing is copied.
    if (!(Source instanceof TElXMLSigPolicyQualifier)) {
      throw new EElXMLAdESError(726275, "Invalid type cast");
    }
    super.assign(Source);
    FQualifierType = ((TElXMLSigPolicyQualifier)(Source)).FQualifierType;
    // Children are assigned into this instance's own child objects rather than replaced, so source
    // and target keep separate child objects.
    FSigPolicyURI.assign(((TElXMLSigPolicyQualifier)(Source)).FSigPolicyURI);
    FSigPolicyUserNotice.assign(((TElXMLSigPolicyQualifier)(Source)).FSigPolicyUserNotice);
  }

  @Override
  public void clear() {
    super.clear();
    FQualifierType = 0;
    FSigPolicyURI.clear();
    FSigPolicyUserNotice.clear();
  }

  @Override
  public TElXMLAdESElement createInstance(short AXAdESVersion) {
    TElXMLAdESElement result;
    result = new TElXMLSigPolicyQualifier(AXAdESVersion);
    return result;
  }

  public int getQualifierType() {
    int result;
    result = FQualifierType;
    return result;
  }

  public TElXMLSPURI getSigPolicyURI() {
    TElXMLSPURI result;
    result = FSigPolicyURI;
    return result;
  }

  public TElXMLSPUserNotice getSigPolicyUserNotice() {
    TElXMLSPUserNotice result;
    result = FSigPolicyUserNotice;
    return result;
  }

  @Override
  public boolean isEmpty() {
    boolean result;
    // Only the child named by the type decides emptiness; with type 1, a filled user notice is
    // ignored.
    switch (FQualifierType) {
      case 1:
        result= FSigPolicyURI.isEmpty();
        break;
      case 2:
        result= FSigPolicyUserNotice.isEmpty();
        break;
      default:
        result= super.isEmpty();
        break;
    }
    return result;
  }

  @Override
  public void loadFromXML(TElXMLDOMElement src) {
    TElXMLDOMNode n;
    int cnt;
    super.loadFromXML(src);
    // Reset first so a type left from an earlier load cannot survive a source with neither child.
    FQualifierType = 0;

    // SigPolicyURI
    n = SBXMLSec.findChildElementXAdES(src, "SPURI", FNamespaceURI);
    if ((n != null)) {
      FSigPolicyURI.loadFromXML((TElXMLDOMElement)(n));
      FQualifierType = 1;
    }
    // SigPolicyUserNotice
    n = SBXMLSec.findChildElementXAdES(src, "SPUserNotice", FNamespaceURI);
    // If both children exist, the type ends at 2 here, but the count below then finds at least 2
    // elements and drops it to 0.
    if ((n != null)) {
      FSigPolicyUserNotice.loadFromXML((TElXMLDOMElement)(n));
      FQualifierType = 2;
    }
    // a qualifier is valid only when it holds exactly one child element
    if (FQualifierType != 0) {
      n = src.getFirstChild();
      cnt = 0;
      while ((n != null)) {
        // Node type 1 is the DOM element type, so text, whitespace and comments are not counted;
        // an SPURI plus surrounding whitespace still counts as 1.
        if (n.getNodeType() == 1) {
          cnt++;
        }
        n = n.getNextSibling();
      }
      if (cnt != 1) {
        FQualifierType = 0;
      }
    }
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter customFormatter) {
    TElXMLDOMElement result;
    switch (FQualifierType) {
      case 1:
        // The element for this qualifier is produced first, and the single chosen child is then
        // appended through the formatter.
        result= parentSaveToXML(doc, customFormatter);
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, result, FSigPolicyURI, doc);
        break;
      case 2:
        result= parentSaveToXML(doc, customFormatter);
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, result, FSigPolicyUserNotice, doc);
        break;
      default:
        result= super.saveToXML(doc, customFormatter);
        break;
    }
    return result;
  }

  /**
   * No check is made; any value other than 1 or 2 makes isEmpty and saveToXML behave as for 0.
   */
  public void setQualifierType(int value) {
    FQualifierType = value;
  }

  /**
   * Builds an invoker for create__fpcvirtualclassmethod__ with the parameter types Class, short,
   * String and boolean, then calls it with the remaining arguments.
   */
  public static TElXMLSigPolicyQualifier create(Class cls, short AXAdESVersion, String NSURI, boolean IsOptional) {
    CreateInvoker invoker = new CreateInvoker();
    CreateInvoker wrapper = new
        CreateInvoker(cls, "create__fpcvirtualclassmethod__",
            new Class[] { Class.class,Short.TYPE,String.class,Boolean.TYPE});
    wrapper.fpcDeepCopy(invoker);

    return invoker.invoke(AXAdESVersion, NSURI, IsOptional);
  }

  public static TElXMLSigPolicyQualifier create__fpcvirtualclassmethod__(Class cls, short AXAdESVersion, String NSURI, boolean IsOptional) {
    TElXMLSigPolicyQualifier result;
    result = new TElXMLSigPolicyQualifier(AXAdESVersion, NSURI, IsOptional);
    return result;
  }

  public TElXMLSigPolicyQualifier(short AXAdESVersion, String NSURI, boolean ARequired) {
    super(AXAdESVersion, NSURI, ARequired);
    FQualifierType = 0;
    FSigPolicyURI = new TElXMLSPURI(AXAdESVersion);
    FSigPolicyUserNotice = new TElXMLSPUserNotice(AXAdESVersion);
  }

  public static void initTypedConsts() {
  }

  static {
    initTypedConsts();
  }

  /**
   * Typed wrapper that boxes the three arguments into an array and casts the returned object to
   * this class.
   */
  public static final class CreateInvoker extends VirtualClassMethodInvoker {

    public CreateInvoker(MethodRecord record) {
      super(record);
    }

    public CreateInvoker(Object object, String methodName,
        Class[] argTypes) {
      super(object, methodName, argTypes);
    }

    public CreateInvoker() {
    }

    public final TElXMLSigPolicyQualifier invoke(short AXAdESVersion, String NSURI, boolean IsOptional) {
      return (TElXMLSigPolicyQualifier)(invokeObjectFunc(new Object[] { AXAdESVersion,NSURI,IsOptional}));
    }
  }
}
