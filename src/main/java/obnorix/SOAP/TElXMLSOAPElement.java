/*
 * Base for SOAP element wrappers that tie a DOM element to an expected local name, a namespace URI
 * and a SOAP version. When the URI passed in is null or empty, the namespace falls back to the
 * default for the version from SBXMLSOAPCore. An object either loads an existing DOM element,
 * which must match the expected name and namespace, or creates a new element under a parent with
 * the five-argument constructor. Saving back to XML is not supported. Static create overloads
 * dispatch to a class chosen at run time.
 */
package obnorix.SOAP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * <p>The TElXMLSOAPElement is the custom SOAP element class.</p>
 * <p>All SOAP classes working with the XML DOM elements must be inherited from this class.</p>
 */
public class TElXMLSOAPElement extends TElXMLCustomElement
{
  /**
   * SOAP version set at construction; it picks the default namespace when no URI is given.
   */
  protected short FVersion;

  /**
   * Local name the DOM element must have: loadFromXML rejects any other name, and the
   * five-argument constructor uses it to create the element.
   */
  protected String FName;

  protected String FNamespaceURI;

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Returns the SOAP version of the element.
   */
  public short getSOAPVersion()
  {
    return FVersion;
  }

  /**
   * Returns the namespace URI of the element.
   */
  public String getNamespaceURI()
  {
    return FNamespaceURI;
  }

  /**
   * Loads the element from its XML representation.
   * @param element XML element.
   */
  @Override
  public void loadFromXML(TElXMLDOMElement element)
  {
    // Calling clear first runs any subclass override, such as the body freeing its entries, before
    // the new element is checked.
    clear();
    if (element == null) {
      throw new EElXMLSOAPError(725003, "No XML element available.");
    }

    // Both the local name and the namespace URI must match exactly; for a body built with the name
    // Body, an element named Body in another namespace, or named Header in this namespace, is
    // rejected.
    if (!element.getLocalName().equals(FName) || !element.getNamespaceURI().equals(FNamespaceURI)) {
      throw new EElXMLSOAPError(725009, "Invalid XML element.");
    }

    // The element is stored only after both checks pass, so a rejected element is never kept.
    FXMLElement = element;
  }

  /**
   * Not supported for this class; always throws.
   */
  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter Formatter)
  {
    throw new EElXMLSOAPError(729093, "This operation is not supported");
  }

  /**
   * Class destructor.
   */
  @Override
  public void Destroy()
  {
    // Each string field is released through a one-element array so that SBUtils.releaseString can
    // write back the released value, which is then stored in the field.
    String[] tempStringArray__ = new String[1];
    ArrayHelper.initStrings(tempStringArray__, 0);
    tempStringArray__[0] = FName;
    SBUtils.releaseString(tempStringArray__);
    FName = tempStringArray__[0];
    String[] tempStringArray1__ = new String[1];
    ArrayHelper.initStrings(tempStringArray1__, 0);
    tempStringArray1__[0] = FNamespaceURI;
    SBUtils.releaseString(tempStringArray1__);
    FNamespaceURI = tempStringArray1__[0];
    super.Destroy();
  }

  public TElXMLSOAPElement(short SOAPVersion, String SOAPNamespaceURI)
  {
    super();
    FVersion = SOAPVersion;
    FName = SBXMLDefs.EmptyXMLString;
    // A null or empty URI falls back to the namespace for FVersion, so callers may pass only the
    // version.
    if (SOAPNamespaceURI == null || SOAPNamespaceURI.length() == 0) {
      FNamespaceURI = SBXMLSOAPCore.getSOAPNamespaceURI(FVersion);
    } else {
      FNamespaceURI = SOAPNamespaceURI;
    }

  }

  public TElXMLSOAPElement()
  {
  }

  public TElXMLSOAPElement(short SOAPVersion, String SOAPNamespaceURI, String Name)
  {
    super();
    FVersion = SOAPVersion;
    FName = Name;
    if (SOAPNamespaceURI == null || SOAPNamespaceURI.length() == 0) {
      FNamespaceURI = SBXMLSOAPCore.getSOAPNamespaceURI(FVersion);
    } else {
      FNamespaceURI = SOAPNamespaceURI;
    }

  }

  /**
   * This form always throws after the base constructor runs; the five-argument form with
   * insertBefore and Name is the one that builds an element.
   */
  public TElXMLSOAPElement(TElXMLDOMElement element, short SOAPVersion, String SOAPNamespaceURI)
  {
    super();
    throw new EElXMLSOAPError(729093, "This operation is not supported");
  }

  public TElXMLSOAPElement(TElXMLDOMElement element, TElXMLDOMElement insertBefore, short SOAPVersion, String SOAPNamespaceURI, String Name)
  {
    super();
    FVersion = SOAPVersion;
    FName = Name;
    // The parent is checked before the namespace is resolved or any DOM node is created, so a null
    // parent leaves every document unchanged.
    if (element == null) {
      throw new EElXMLSOAPError(725003, "No XML element available.");
    }

    if (SOAPNamespaceURI == null || SOAPNamespaceURI.length() == 0) {
      FNamespaceURI = SBXMLSOAPCore.getSOAPNamespaceURI(FVersion);
    } else {
      FNamespaceURI = SOAPNamespaceURI;
    }

    // The new element is created in the parent's owner document with FName as its name, then
    // placed before insertBefore when one is given, or appended as the last child otherwise.
    TElXMLDOMElement node = element.getOwnerDocument().createElementNS(FNamespaceURI, FName);

    FXMLElement = node;
    if (insertBefore != null) {
      element.insertBefore(FXMLElement, insertBefore);
    } else {
      element.appendChild(FXMLElement);
    }

  }

  /** Dispatches to the create__fpcvirtualclassmethod__ of the given class. */
  public static TElXMLSOAPElement create(Class cls, short SOAPVersion, String SOAPNamespaceURI, String Name)
  {
    // Binds to the static create__fpcvirtualclassmethod__ of cls with the listed parameter types,
    // deep-copies that binding into invoker__ and calls it, so the class passed in decides which
    // object is built.
    CreateShortInvoker invoker__ = new CreateShortInvoker();
    CreateShortInvoker invokerHelper__ = new CreateShortInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Short.TYPE, String.class, String.class});
    invokerHelper__.fpcDeepCopy(invoker__);
    return invoker__.invoke(SOAPVersion, SOAPNamespaceURI, Name);
  }

  public static TElXMLSOAPElement create__fpcvirtualclassmethod__(Class currentClass, short SOAPVersion, String SOAPNamespaceURI, String Name)
  {
    return new TElXMLSOAPElement(SOAPVersion, SOAPNamespaceURI, Name);
  }

  /** Dispatches to the create__fpcvirtualclassmethod__ of the given class. */
  public static TElXMLSOAPElement create(Class cls, TElXMLDOMElement element, TElXMLDOMElement insertBefore, short SOAPVersion, String SOAPNamespaceURI, String Name)
  {
    // Same dispatch, for the form that also creates the DOM element under element.
    CreateElementInvoker invoker__ = new CreateElementInvoker();
    CreateElementInvoker invokerHelper__ = new CreateElementInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElXMLDOMElement.class, TElXMLDOMElement.class, Short.TYPE, String.class, String.class});
    invokerHelper__.fpcDeepCopy(invoker__);
    return invoker__.invoke(element, insertBefore, SOAPVersion, SOAPNamespaceURI, Name);
  }

  public static TElXMLSOAPElement create__fpcvirtualclassmethod__(Class currentClass, TElXMLDOMElement element, TElXMLDOMElement insertBefore, short SOAPVersion, String SOAPNamespaceURI, String Name)
  {
    return new TElXMLSOAPElement(element, insertBefore, SOAPVersion, SOAPNamespaceURI, Name);
  }

  /**
   * Invoker that boxes the version, passes the three arguments to the bound method and casts its
   * result.
   */
  public final static class CreateShortInvoker extends VirtualClassMethodInvoker
  {
    public CreateShortInvoker(MethodRecord methodRef__)
    {
      super(methodRef__);
    }

    public CreateShortInvoker(Object objRef__, String methodName__, Class[] paramClasses__)
    {
      super(objRef__, methodName__, paramClasses__);
    }

    public CreateShortInvoker()
    {
      super();
    }

    public final TElXMLSOAPElement invoke(short SOAPVersion, String SOAPNamespaceURI, String Name)
    {
      return (TElXMLSOAPElement)invokeObjectFunc(new Object[] {Short.valueOf(SOAPVersion), SOAPNamespaceURI, Name});
    }

  }
  /**
   * Invoker for the five-argument creation form; it boxes the version and casts the result.
   */
  public final static class CreateElementInvoker extends VirtualClassMethodInvoker
  {
    public CreateElementInvoker(MethodRecord methodRef__)
    {
      super(methodRef__);
    }

    public CreateElementInvoker(Object objRef__, String methodName__, Class[] paramClasses__)
    {
      super(objRef__, methodName__, paramClasses__);
    }

    public CreateElementInvoker()
    {
      super();
    }

    public final TElXMLSOAPElement invoke(TElXMLDOMElement element, TElXMLDOMElement insertBefore, short SOAPVersion, String SOAPNamespaceURI, String Name)
    {
      return (TElXMLSOAPElement)invokeObjectFunc(new Object[] {element, insertBefore, Short.valueOf(SOAPVersion), SOAPNamespaceURI, Name});
    }

  }
}
