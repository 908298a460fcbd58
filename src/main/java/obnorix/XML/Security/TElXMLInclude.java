/*
 * Models an Include element that names data by URI and can supply that data from one of three
 * sources: raw bytes, a reference object or a DOM node. processIncludeData picks a source and
 * feeds its bytes into a caller's hash function. The referencedData flag decides whether a node is
 * hashed as it stands or is read as a reference whose target is resolved and transformed.
 * loadFromXML and saveToXML add the URI and referencedData attributes to the base element
 * handling, and callers set the data source through the setters before hashing.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLInclude extends TElXMLAdESElement {
  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  protected String FURI;
  /**
   * Raw bytes that, when non-empty, take priority over both the reference and the node in
   * processIncludeData.
   */
  protected byte[] FURIData;
  protected TElXMLDOMNode FURINode;
  protected TElXMLReference FURIReference;
  /**
   * Chooses how processIncludeData treats a reference or node, and mirrors the referencedData
   * attribute on load and save.
   */
  protected boolean FReferencedData;

  public TElXMLInclude(short IncludeMode) {
    super(IncludeMode, "Include", false);
    FURI = SBXMLDefs.EmptyXMLString;
    FURIData = new byte[0];
    FURINode = null;
    FURIReference = null;
    FReferencedData = false;
  }

  public TElXMLInclude(short IncludeMode, String IncludeLocalName) {
    super(IncludeMode, IncludeLocalName, false);
    FURI = SBXMLDefs.EmptyXMLString;
    FURIData = new byte[0];
    FURINode = null;
    FURIReference = null;
    FReferencedData = false;
  }

  public TElXMLInclude(short IncludeMode, String IncludeLocalName, boolean NonStandard) {
    super(IncludeMode, IncludeLocalName, NonStandard);
    FURI = SBXMLDefs.EmptyXMLString;
    FURIData = new byte[0];
    FURINode = null;
    FURIReference = null;
    FReferencedData = false;
  }

  /**
   * This constructor sets none of the fields, so FURI and FURIData stay null rather than empty;
   * isEmpty and processIncludeData both allow for null.
   */
  public TElXMLInclude() {}

  @Override
  public void Destroy() {
    final String[] _arg0 = new String[1];
    ArrayHelper.clearStringSlot(_arg0, 0);
    _arg0[0] = FURI;
    SBUtils.releaseString(_arg0);
    FURI = _arg0[0];
    final byte[][] _arg1 = new byte[1][];
    ArrayHelper.clearByteArraySlot(_arg1, 0);
    _arg1[0] = FURIData;
    SBUtils.releaseArray(_arg1);
    FURIData = _arg1[0];
    FURINode = null;
    FURIReference = null;
    super.Destroy();
  }

  @Override
  public void assign(TElXMLAdESElement Source) {
    // Always throws, so an Include cannot be copied through the base assign.
    throw new EElXMLAdESError("Not implemented");
  }

  @Override
  public void clear() {
    super.clear();
    FURI = SBXMLDefs.EmptyXMLString;
    FURIData = new byte[0];
    FURINode = null;
    FURIReference = null;
    FReferencedData = false;
  }

  @Override
  public TElXMLAdESElement createInstance(short ElementType) {
    // Uses the one-argument constructor, so the new instance gets the local name "Include" and
    // NonStandard false whatever this instance was built with.
    return new TElXMLInclude(ElementType);
  }

  public boolean getReferencedData() {
    return FReferencedData;
  }

  public String getURI() {
    return FURI;
  }

  public byte[] getURIData() {
    return FURIData;
  }

  public TElXMLDOMNode getURINode() {
    return FURINode;
  }

  public TElXMLReference getURIReference() {
    return FURIReference;
  }

  @Override
  public boolean isEmpty() {
    // Looks only at the URI; an include holding data, a node or a reference but no URI still
    // counts as empty.
    return (FURI == null) || (FURI.length() == 0);
  }

  /**
   * Checks sources in a fixed order: non-empty FURIData, then FURIReference, then FURINode; with
   * none of them set it raises error 726281. Every branch except the reference branch leaves its
   * bytes in ref for the single HashFunction.update at the end.
   */
  public final void processIncludeData(short Flags, TElHashFunction HashFunction) {
    byte[] ref = null;
    String S = "";
    ref = SBUtils.emptyArray();
    try {
      if ((FURIData != null) && (FURIData.length > 0)) {
        ref = FURIData;
      }
      else if (FURIReference != null) {
        // A reference object is accepted only when referencedData is true; otherwise error 726282.
        if (!FReferencedData) {
          throw new EElXMLAdESError(726282, "Include has a wrong context.");
        }
        FURIReference.processData(HashFunction, Flags);
        // The reference hashes its own data through processData, so returning here skips the
        // update below while the finally block still runs.
        return;
      }
      else if (FURINode != null) {
        if (!FReferencedData) {
          // With referencedData false the node itself is hashed: its canonical outer XML in the
          // Flags mode, encoded as UTF-8.
          S = FURINode.getOuterXMLCanonical(Flags);
          ref = SBStrUtils.strToUTF8(S);
        }
        else {
          // only an element node can be loaded as a reference
          if (FURINode.getNodeType() != 1) {
            throw new EElXMLAdESError(726282, "Include has a wrong context.");
          }
          // The node is parsed as a reference element, and what its URI points to, run through its
          // transform chain, becomes the hashed data.
          TElXMLReference R = new TElXMLReference();
          try {
            R.loadFromXML((TElXMLDOMElement)FURINode);
            TElXMLDOMElement El;
            // An empty URI selects the owner document's root element as the input to the
            // transforms.
            if ((R.getURI() == null) || (R.getURI().length() == 0)) {
              El = FURINode.getOwnerDocument().getDocumentElement();
              if (El != null) {
                ref = R.getTransformChain().transformData(El, Flags);
              }
              else {
                throw new EElXMLAdESError(725505, "Reference requires a context");
              }
            }
            else {
              String id = "";
              final String[] _arg0 = new String[1];
              ArrayHelper.clearStringSlot(_arg0, 0);
              // Only a URI from which a non-empty id can be extracted, and whose id is found in
              // the owner document, resolves; otherwise El stays null and error 725505 follows.
              boolean extractIdFromLocalURI_result = SBXMLUtils.extractIdFromLocalURI(R.getURI(), _arg0);
              id = _arg0[0];
              if (extractIdFromLocalURI_result && ((id != null) && (id.length() > 0))) {
                El = SBXMLUtils.findElementById(FURINode.getOwnerDocument().getDocumentElement(), id);
              }
              else {
                El = null;
              }
              if (El != null) {
                ref = R.getTransformChain().transformData(El, Flags);
              }
              else {
                throw new EElXMLAdESError(725505, "Reference requires a context");
              }
            }
          }
          finally {
            // The temporary reference is freed whether loading and transforming succeed or throw.
            final Object[] _arg1 = new Object[] { R };
            SBUtils.freeAndNil(_arg1);
            R = (TElXMLReference)_arg1[0];
          }
        }
      }
      else {
        throw new EElXMLAdESError(726281, "Include require context.");
      }
      // Empty output leaves the hash state untouched.
      if ((ref != null) && (ref.length > 0)) {
        HashFunction.update(ref, 0, (ref != null) ? ref.length : 0);
      }
    }
    finally {
      final byte[][] _arg2 = new byte[1][];
      ArrayHelper.clearByteArraySlot(_arg2, 0);
      _arg2[0] = ref;
      SBUtils.releaseArray(_arg2);
      ref = _arg2[0];
      final String[] _arg3 = new String[1];
      ArrayHelper.clearStringSlot(_arg3, 0);
      _arg3[0] = S;
      SBUtils.releaseString(_arg3);
      S = _arg3[0];
    }
  }

  public void setReferencedData(boolean value) {
    FReferencedData = value;
  }

  public void setURI(String Value) {
    FURI = Value;
  }

  /**
   * The array is stored by reference, so later changes the caller makes to it show through here.
   */
  public void setURIData(byte[] Value) {
    FURIData = Value;
  }

  public void setURINode(TElXMLDOMNode Value) {
    FURINode = Value;
  }

  public void setURIReference(TElXMLReference Value) {
    FURIReference = Value;
  }

  @Override
  public void loadFromXML(TElXMLDOMElement Element) {
    String s = "";
    super.loadFromXML(Element);
    // The attribute is trimmed and lower-cased, so "true", " TRUE " and "1" all set the flag and
    // any other value clears it.
    s = SBStrUtils.stringToLowerInvariant(SBStrUtils.stringTrim(Element.getAttribStrings("referencedData")));
    if (s.equals("true") || s.equals("1")) {
      FReferencedData = true;
    }
    else {
      FReferencedData = false;
    }
    // Falls back to a lower-case "uri" attribute when "URI" yields an empty or null value.
    FURI = Element.getAttribStrings("URI");
    if ((FURI == null) || (FURI.length() == 0)) {
      FURI = Element.getAttribStrings("uri");
    }
    final String[] _arg0 = new String[1];
    ArrayHelper.clearStringSlot(_arg0, 0);
    _arg0[0] = s;
    SBUtils.releaseString(_arg0);
    s = _arg0[0];
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument XMLDocument, TElXMLCustomFormatter Formatter) {
    final TElXMLDOMElement result = super.saveToXML(XMLDocument, Formatter);
    result.setAttribStrings("URI", FURI);
    // With the flag false, referencedData="false" is written only if a reference object is set or
    // the node is an XML-DSig element whose local name, compared case-insensitively, is
    // "reference"; otherwise the attribute is left out. With the flag true, "true" is always
    // written.
    if (!FReferencedData) {
      if (FURIReference == null) {
        if (FURINode != null) {
          if (FURINode.getNodeType() != 1) {
            return result;
          }
          if (!((TElXMLDOMElement)FURINode).getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#")) {
            return result;
          }
          if (!SBStrUtils.stringToLowerInvariant(((TElXMLDOMElement)FURINode).getLocalName()).equals("reference")) {
            return result;
          }
        }
        else {
          return result;
        }
      }
      result.setAttribStrings("referencedData", "false");
    }
    else {
      result.setAttribStrings("referencedData", "true");
    }
    return result;
  }

  public static final class CreateInvoker extends VirtualClassMethodInvoker {
    public CreateInvoker(MethodRecord m) {
      super(m);
    }
    public CreateInvoker(Object target, String namePrefix, Class[] args) {
      super(target, namePrefix, args);
    }
    public CreateInvoker() {}
    public final TElXMLInclude invoke(short IncludeMode, String IncludeLocalName, boolean NonStandard) {
      return (TElXMLInclude)invokeObjectFunc(new Object[] { IncludeMode, IncludeLocalName, NonStandard});
    }
  }

  /**
   * Resolves create__fpcvirtualclassmethod__ with the parameters (Class, short, String, boolean)
   * on cls through CreateInvoker and calls it; the version below ignores ClassType and builds a
   * TElXMLInclude.
   */
  public static TElXMLInclude create(Class cls, short IncludeMode, String IncludeLocalName, boolean NonStandard) {
    final CreateInvoker m = new CreateInvoker();
    new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Short.TYPE, String.class, Boolean.TYPE}).fpcDeepCopy(m);
    return m.invoke(IncludeMode, IncludeLocalName, NonStandard);
  }

  public static TElXMLInclude create__fpcvirtualclassmethod__(Class ClassType, short IncludeMode, String IncludeLocalName, boolean NonStandard) {
    return new TElXMLInclude(IncludeMode, IncludeLocalName, NonStandard);
  }

}
