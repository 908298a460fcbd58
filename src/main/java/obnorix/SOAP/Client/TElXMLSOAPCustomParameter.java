/*
 * Holds one SOAP parameter element: its name, its namespace URI and an owned list of attribute
 * objects, read from and written back to a DOM element. loadFromXML empties the object, checks or
 * adopts the element's name, then copies every attribute except namespace declarations into the
 * list. saveToXML creates an element with the stored name and writes the list back as namespaced
 * attributes. The find methods return list indices, which the get, set and remove methods share.
 * createFromXML hands construction to a static method chosen by class through an invoker.
 */
package obnorix.SOAP.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLCore;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSOAPCustomParameter extends TElXMLCustomElement {
  /**
   * Holds TElXMLSOAPParameterAttribute objects and owns them; clearAttributes, the remove methods
   * and Destroy free them.
   */
  protected ArrayList FAttributes;
  /**
   * Empty until it is set or taken from the first loaded element; once it is non-empty,
   * loadFromXML accepts only an element with this local name.
   */
  protected String FParameterName;
  protected String FParameterNamespaceURI;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElXMLSOAPCustomParameter(){
    super();
    FAttributes = new ArrayList();
    FParameterNamespaceURI = FParameterName = SBXMLDefs.EmptyXMLString;
  }

  /**
   * Static helper that works on state.self. It appends to the list without clearing it first, so
   * loadFromXML clears the list before calling it.
   */
  public final static void loadAttributesFromXML(SOAPParameterLoadFromXMLScope state, TElXMLDOMElement xmlNode) {

    TElXMLSOAPParameterAttribute attr;
    TElXMLDOMAttr attrNode;
    int i;
    for (i = 0; i <= xmlNode.getAttributes().getCount() - 1; i++) {
      attrNode = (TElXMLDOMAttr) (xmlNode.getAttributes().getItem_2(i));
      // namespace declarations are not stored as parameter attributes
      if ((attrNode.getNodeName().equals("xmlns")) || (attrNode.getPrefix().equals("xmlns")))  {
        continue;
      }
      // Attributes are wrapped in document order, and duplicates are not checked.
      attr = new TElXMLSOAPParameterAttribute(attrNode);
      state.self.FAttributes.add_2(attr);
    }
  }

  /**
   * Splits a qualified name and compares both parts with each stored attribute. For example,
   * "ns1:id" matches only an attribute with prefix "ns1" and name "id". Returns the first matching
   * index, or -1.
   */
  public final int findAttribute(String name) {
    int result;
    int i;
    String Prefix;

    String Str1;

    Str1 = SBXMLCore.xmlGetLocalName(name);
    Prefix = SBXMLCore.xmlGetPrefix(name);
    name = (Str1);

    result = -1;
    for (i = 0; i <= FAttributes.getCount() - 1; i++) {
      if ((((TElXMLSOAPParameterAttribute)FAttributes.getItem(i)).getPrefix().equals(Prefix)) && (((TElXMLSOAPParameterAttribute)FAttributes.getItem(i)).getName().equals(name))) {
        result = i;
        break;
      }
    }
    return result;
  }

  public final int findAttributeNS(String namespaceURI, String name) {
    int result;
    int i;

    String Str1;

    // Any prefix in name is dropped, so "p:id" with namespace "urn:x" matches an attribute whose
    // namespace is urn:x and whose name is id, whatever its prefix.
    Str1 = SBXMLCore.xmlGetLocalName(name);
    name = (Str1);

    result = -1;
    for (i = 0; i <= FAttributes.getCount() - 1; i++) {
      if ((((TElXMLSOAPParameterAttribute)FAttributes.getItem(i)).getNamespaceURI().equals(namespaceURI))
          && (((TElXMLSOAPParameterAttribute)FAttributes.getItem(i)).getName().equals(name))) {
        result = i;
        break;
      }
    }

    return result;
  }

  @Override
  public void loadFromXML(TElXMLDOMElement xmlNode) {

    SOAPParameterLoadFromXMLScope state = new SOAPParameterLoadFromXMLScope();
    state.self = this;

    // Runs before the null check, so even a call that fails leaves the attributes empty.
    clear();
    if (xmlNode == null) {
      throw new EElXMLSOAPParameterError(725003, "No XML element available.");
    }
    // A preset name acts as a filter: both the local name and the namespace URI of the element
    // must equal the stored ones, or error 725009 is raised.
    if (((!((state.self.FParameterName == null) || (state.self.FParameterName.length() == 0))
        && ((!xmlNode.getLocalName().equals(state.self.FParameterName)) || (!xmlNode.getNamespaceURI().equals(state.self.FParameterNamespaceURI)))))) {
      throw new EElXMLSOAPParameterError(725009, "Invalid XML element.");
    }
    state.self.FXMLElement = xmlNode;

    // With no name preset, the parameter takes on the identity of the element it was loaded from.
    if ((state.self.FParameterName == null) || (state.self.FParameterName.length() == 0)) {
      state.self.FParameterName = xmlNode.getLocalName();
      state.self.FParameterNamespaceURI = xmlNode.getNamespaceURI();
    }

    TElXMLSOAPCustomParameter.loadAttributesFromXML(state, xmlNode);
  }


  /**
   * Writes each stored attribute onto xmlNode under its own namespace URI and with its own value.
   */
  public final static void saveAttributesToXML(SOAPParameterSaveToXMLScope state, TElXMLDOMElement xmlNode) {

    TElXMLSOAPParameterAttribute attr;
    String nodeName = "";
    int i;

    String[] Buf = new String[1];

    for (i = 0; i <= state.self.FAttributes.getCount() - 1; i++) {
      attr = (TElXMLSOAPParameterAttribute) (state.self.FAttributes.getItem(i));

      // An attribute with no prefix is written under its bare local name.
      if ((attr.getPrefix() == null) || (attr.getPrefix().length() == 0)){
        nodeName = attr.getName();
      }else {
        ArrayHelper.initStrings(Buf, 0);Buf[0] = nodeName;


        String[] vid_realParams = new String[] {(attr.getPrefix()) ,
                                                (":") ,
                                                (attr.getName())};

        ArrayHelper.concatStrings(Buf, vid_realParams);


        nodeName = (Buf[0]);
      }
      xmlNode.setAttributeNS(attr.getNamespaceURI(), nodeName, attr.getValue());
    }
  }

  /**
   * Typed wrapper around VirtualClassMethodInvoker whose invoke passes the node and casts the
   * result to a parameter.
   */
  public static final class CreateFromXMLInvoker extends VirtualClassMethodInvoker {
    public CreateFromXMLInvoker(MethodRecord method) {
      super(method);
    }

    public CreateFromXMLInvoker(Object ACodeReceiver, String AMethodName, java.lang.Class[] AMethodArgs) {
      super(ACodeReceiver, AMethodName, AMethodArgs);
    }

    public CreateFromXMLInvoker() {
      super();
    }

 public final TElXMLSOAPCustomParameter invoke(TElXMLDOMElement xmlNode) {
 return (TElXMLSOAPCustomParameter)invokeObjectFunc( new Object[] 
	{xmlNode}
);
 }

  }

 
 /**
  * Builds an invoker that names the suffixed createFromXML method on xmlParameterClass, copies it
  * into a local invoker and calls it with the node, returning whatever that method returns.
  */
 public static TElXMLSOAPCustomParameter createFromXML(Class xmlParameterClass, TElXMLDOMElement xmlNode) {
 CreateFromXMLInvoker localInvoker_ = new CreateFromXMLInvoker();
 new TElXMLSOAPCustomParameter.CreateFromXMLInvoker(xmlParameterClass, "createFromXML" + "__fpcvirtualclassmethod__", new java.lang.Class[] {java.lang.Class.class, TElXMLDOMElement.class}).fpcDeepCopy(localInvoker_);
 return localInvoker_.invoke(xmlNode);
 }

 
 /**
  * The base variant returns null, so this class by itself builds no parameter from XML.
  */
 public static TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(Class xmlParameterClass, TElXMLDOMElement xmlNode) {
 return null;
 }


  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void Destroy() {
    // Runs while FAttributes still exists, because clearAttributes reads the list before the list
    // itself is freed.
    clearAttributes();
    {
      Object[] _Obj = {FAttributes};
      SBUtils.freeAndNil(_Obj);
      FAttributes = (ArrayList)_Obj[0];
    }
    {
      String[] BufWrapperS0 = new String[1];
      ArrayHelper.initStrings(BufWrapperS0, 0);
      BufWrapperS0[0] = FParameterNamespaceURI;
      SBUtils.releaseString(BufWrapperS0);
      FParameterNamespaceURI = (BufWrapperS0[0]);
    }
    {
      String[] BufWrapperS0 = new String[1];
      ArrayHelper.initStrings(BufWrapperS0, 0);
      BufWrapperS0[0] = FParameterName;
      SBUtils.releaseString(BufWrapperS0);
      FParameterName = (BufWrapperS0[0]);
    }
    super.Destroy();
  }

  @Override
  public void clear() {
    super.clear();
    clearAttributes();
  }


  /**
   * Frees each attribute and nulls its slot before emptying the list. The null check lets this run
   * safely after Destroy has released the list.
   */
  public final void clearAttributes() {
    TElXMLSOAPParameterAttribute attr;
    int i;

    if (FAttributes != null) {
      for (i = 0; i <= FAttributes.getCount() - 1; i++) {
        attr = (TElXMLSOAPParameterAttribute) (FAttributes.getItem(i));
        attr.Free();
        FAttributes.setItem(i, null);
      }
      FAttributes.clear();
    }
  }

  /**
   * The base version returns null; the subclasses shown override it to build a copy of their own
   * type.
   */
  public TElXMLSOAPCustomParameter clone_2() {
    TElXMLSOAPCustomParameter result;

    result = null;
    return result;
  }

  /**
   * Copies go from this object into parameter, whose own attributes are freed first. Each
   * attribute is cloned so the two lists share no objects; a null target does nothing.
   */
  public final void cloneAttributes(final TElXMLSOAPCustomParameter parameter) {
    TElXMLSOAPParameterAttribute srcAttr;
    TElXMLSOAPParameterAttribute destAttr;
    int i;

    if (parameter != null) {
      parameter.clearAttributes();
      for (i = 0; i <= FAttributes.getCount() - 1; i++) {
        srcAttr = (TElXMLSOAPParameterAttribute) (FAttributes.getItem(i));
        destAttr = srcAttr.clone();
        parameter.FAttributes.add_2(destAttr);
      }
    }
  }

  public final String getAttribute(final String name) {
    String result;
    int i;

    i = findAttribute(name);
    if (i < 0) {
      result = SBXMLDefs.EmptyXMLString;
    }
    else {
      result = ((TElXMLSOAPParameterAttribute)FAttributes.getItem(i)).getValue();
    }

    return result;
  }

  public final TElXMLSOAPParameterAttribute getAttributeByIndex(int index) {
    TElXMLSOAPParameterAttribute result;

    // Valid indices run from 0 to count - 1; anything else raises error 724995 carrying the index.
    if ((index < 0) || (FAttributes.getCount() <= index)) {
      throw new EElXMLSOAPParameterError(724995, "Index out of bounds (%d).", index);
    }
    result = (TElXMLSOAPParameterAttribute)FAttributes.getItem(index);

    return result;
  }

  public final int getAttributeCount() {
    int result;

    result = FAttributes.getCount();
    return result;
  }

  public final String getAttributeNS(final String namespaceURI, final String name) {
    String result;
    int i;

    i = findAttributeNS(namespaceURI, name);
    if (i < 0) {
      result = SBXMLDefs.EmptyXMLString;
    }
    else {
      result = ((TElXMLSOAPParameterAttribute)FAttributes.getItem(i)).getValue();
    }

    return result;
  }

  public String getParameterName() {
    String result;

    result = FParameterName;
    return result;
  }

  public String getParameterNamespaceURI() {
    String result;

    result = FParameterNamespaceURI;
    return result;
  }

  public final void removeAttribute(final String name) {
    int i;

    i = findAttribute(name);
    // After removal, later attributes shift down one index, so indices saved earlier become stale.
    if (i >= 0) {
      ((TElXMLSOAPParameterAttribute)FAttributes.getItem(i)).Free();
      FAttributes.setItem(i, null);
      FAttributes.removeAt(i);
    }
  }

  public final void removeAttributeNS(final String namespaceURI, final String name) {
    int i;

    i = findAttributeNS(namespaceURI, name);
    if (i >= 0) {
      ((TElXMLSOAPParameterAttribute)FAttributes.getItem(i)).Free();
      FAttributes.setItem(i, null);
      FAttributes.removeAt(i);
    }
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument xmlDoc, final TElXMLCustomFormatter formatter) {
    TElXMLDOMElement result;

    SOAPParameterSaveToXMLScope state = new SOAPParameterSaveToXMLScope();
    state.self = this;

    result = null;
    // The element is created from FParameterNamespaceURI and FParameterName as they stand and
    // becomes FXMLElement before the attributes are written to it.
    if (xmlDoc == null) {
      throw new EElXMLSOAPParameterError(725002, "No XML document available.");
    }
    result = xmlDoc.createElementNS(FParameterNamespaceURI, FParameterName);
    state.self.FXMLElement = result;

    saveAttributesToXML(state, result);

    return result;
  }


  public final void setAttribStrings(final String name, final String value) {
    setAttribute(name, value);
  }

  /**
   * Updates the first attribute found under the qualified name, or appends a new one built from
   * name and value.
   */
  public final void setAttribute(final String name, final String value) {
    int i;
    TElXMLSOAPParameterAttribute attr;

    i = findAttribute(name);
    if (i < 0) {
      attr = new TElXMLSOAPParameterAttribute(name, value);
      FAttributes.add_2(attr);
    }
    else {
      ((TElXMLSOAPParameterAttribute)FAttributes.getItem(i)).setValue(value);
    }
  }

  public final void setAttributeNS(final String namespaceURI, final String name, final String value) {
    int i;
    TElXMLSOAPParameterAttribute attr;

    // Matches on namespace and local name; when nothing matches, a new attribute that carries the
    // namespace URI is appended.
    i = findAttributeNS(namespaceURI, name);
    if (i < 0) {
      attr = new TElXMLSOAPParameterAttribute(namespaceURI, name, value);
      FAttributes.add_2(attr);
    }
    else {
      ((TElXMLSOAPParameterAttribute)FAttributes.getItem(i)).setValue(value);
    }
  }

  public void setParameterName(final String value) {
    FParameterName = value;
  }

  public void setParameterNamespaceURI(final String value) {
    FParameterNamespaceURI = value;
  }

  /**
   * Same as getAttributeByIndex, with the same bounds check.
   */
  public final TElXMLSOAPParameterAttribute getAttributeAt(int index) {
    TElXMLSOAPParameterAttribute result;

    result = getAttributeByIndex(index);
    return result;
  }

}
