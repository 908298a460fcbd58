/*
 * Keeps the policy or legal notice part of a trusted list as two owned lists, one of
 * multi-language URIs and one of multi-language strings. loadFromXML sorts each TSLPolicy child
 * into the first list and each TSLLegalNotice child into the second. saveToXML writes them back
 * under those element names with this node's TSL version. The node is empty only when both lists
 * are empty. assign and clear work on both lists in place.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElTSLPolicyOrLegalNotice extends TElTSLNode {

  /**
   * Both lists are owned: released in Destroy, filled in place by assign and loadFromXML, and
   * handed out live by the getters.
   */
  protected TElTSLMultiLangURIList FTSLPolicies = new TElTSLMultiLangURIList();
  protected TElTSLMultiLangStringList FTSLLegalNotices = new TElTSLMultiLangStringList();

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {

  }

  public TElTSLPolicyOrLegalNotice() {
    super("PolicyOrLegalNotice");
  }

  @Override
  public void loadFromXML(TElXMLDOMElement ANode, short ATSLVersion) {
    TElXMLDOMNode N;
    TElTSLMultiLangURI P;
    TElTSLMultiLangString N0;
    super.loadFromXML(ANode, ATSLVersion);
    N = ANode.getFirstChild();
    while (N != null) {
      // Node type 1 is an element node; each element is checked against both names in turn, other
      // children are skipped and the namespace is not compared.
      if (N.getNodeType() == 1 && !!N.getLocalName().equals("TSLPolicy")) {
        P = new TElTSLMultiLangURI("TSLPolicy");
        // A failed load frees the new entry and rethrows, so only fully loaded entries are added,
        // and entries from earlier siblings remain.
        try {
          P.loadFromXML((TElXMLDOMElement) N, ATSLVersion);
          FTSLPolicies.add(P);
        }
        catch (Throwable e)
        {
          {
            Object[] ref = new Object[]{P};
            SBUtils.freeAndNil(ref);
          }
          throw e;
        }
      }

      if (N.getNodeType() == 1 && !!N.getLocalName().equals("TSLLegalNotice")) {
        N0 = new TElTSLMultiLangString("TSLLegalNotice");
        try {
          N0.loadFromXML((TElXMLDOMElement) N, ATSLVersion);
          FTSLLegalNotices.add(N0);
        }
        catch (Throwable e)
        {
          {
            Object[] ref = new Object[]{N0};
            SBUtils.freeAndNil(ref);
          }
          throw e;
        }
      }

      N = N.getNextSibling();
    }

  }

  public TElTSLPolicyOrLegalNotice(String AName) {
    super(AName);
  }

  /**
   * The invoker is loaded with the create__fpcvirtualclassmethod__ found on Self and then called
   * with AName.
   */
  public static TElTSLPolicyOrLegalNotice create(Class Self, String AName) {
    // dispatches to the class's create__fpcvirtualclassmethod__ by reflection
    CreateInvoker invoker = new CreateInvoker();
    new CreateInvoker(Self, "create__fpcvirtualclassmethod__",
        new Class[]{Class.class, String.class}).fpcDeepCopy(invoker);
    return invoker.invoke(AName);
  }

  public static TElTSLPolicyOrLegalNotice create__fpcvirtualclassmethod__(Class Self, String AName) {
    return new TElTSLPolicyOrLegalNotice(AName);
  }

  @Override
  public void Destroy() {
    {
      // Each one-element array lets the helper clear the reference; the field takes back what
      // remains in slot 0, and both lists go before super.Destroy.
      Object[] ref = new Object[]{FTSLPolicies};
      SBUtils.freeAndNil(ref);
      FTSLPolicies = (TElTSLMultiLangURIList) ref[0];
    }
    {
      Object[] ref = new Object[]{FTSLLegalNotices};
      SBUtils.freeAndNil(ref);
      FTSLLegalNotices = (TElTSLMultiLangStringList) ref[0];
    }
    super.Destroy();
  }

  @Override
  public void assign(TElTSLNode ASource) {
    // Any other node type raises error 741381 before any state changes.
    if (!(ASource instanceof TElTSLPolicyOrLegalNotice)) {
      throw (new EElTSLError(741381, "Invalid type cast"));
    }

    super.assign(ASource);
    FTSLPolicies.assign(((TElTSLPolicyOrLegalNotice) ASource).FTSLPolicies);
    FTSLLegalNotices.assign(((TElTSLPolicyOrLegalNotice) ASource).FTSLLegalNotices);
  }

  @Override
  public void clear() {
    super.clear();
    FTSLPolicies.clear();
    FTSLLegalNotices.clear();
  }

  public TElTSLMultiLangStringList getTSLLegalNotices() {
    return FTSLLegalNotices;
  }

  public TElTSLMultiLangURIList getTSLPolicies() {
    return FTSLPolicies;
  }

  @Override
  public boolean isEmpty() {
    // A notice with one legal notice and no policies is non-empty; both lists must report empty.
    return FTSLPolicies.isEmpty() && FTSLLegalNotices.isEmpty();
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADoc, TElXMLCustomFormatter AFormatter) {
    TElXMLDOMElement Result;
    int I;
    TElTSLNode N;
    Result = super.saveToXML(ADoc, AFormatter);
    // All policies are written before all legal notices, so an interleaved source order is not
    // kept. Each entry is first renamed and given this node's version, so entries added under
    // another name still save as TSLPolicy or TSLLegalNotice in the same namespace.
    for (I = 0; I <= FTSLPolicies.getCount() - 1; I++) {
      N = FTSLPolicies.getURI(I);
      N.FXMLName = "TSLPolicy";
      N.FTSLVersion = FTSLVersion;
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, Result, N, ADoc);
    }

    for (I = 0; I <= FTSLLegalNotices.getCount() - 1; I++) {
      N = FTSLLegalNotices.getString(I);
      N.FXMLName = "TSLLegalNotice";
      N.FTSLVersion = FTSLVersion;
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, Result, N, ADoc);
    }

    return Result;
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
     * The result of invokeObjectFunc is cast to this type, so the method found on Self must return
     * such an instance.
     */
    public final TElTSLPolicyOrLegalNotice invoke(String AName) {
      return (TElTSLPolicyOrLegalNotice) invokeObjectFunc(new Object[]{AName});
    }
  }

}
