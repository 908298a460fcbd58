/*
 * Wraps a SOAP Body element and keeps a list of entry wrappers, one for each child element of the
 * loaded DOM element. loadFromXML lets the base class check the element's name and namespace, then
 * calls reloadEntries to rebuild the list. clear, reloadEntries and Destroy all free the current
 * entries before the list changes or is released. The static create overloads pick a class at run
 * time and build the body through its create__fpcvirtualclassmethod__.
 */
package obnorix.SOAP;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * <p>This class represents the Body element of the SOAP message.</p>
 */
public class TElXMLSOAPBody extends TElXMLSOAPElement
{

  /**
   * List of TElXMLSOAPBodyEntry objects in document order that this class frees itself, in
   * clearEntries; Destroy releases the list object too.
   */
  ArrayList FEntries;

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /** Clears this object. */
  @Override
  public void clear()
  {
    // This override matters because TElXMLSOAPElement.loadFromXML calls clear before loading, so
    // every load also frees the old entries.
    super.clear();
    clearEntries();
  }

  /** Clears the list of entries. */
  public final void clearEntries()
  {
    // Each entry is freed and its slot set to null before the list is emptied, so no freed object
    // stays reachable through FEntries; on an empty list the loop body never runs.
    for (int i = 0; i <= FEntries.getCount() - 1; i++) {
      ((TElXMLSOAPBodyEntry) (FEntries.getItem(i))).Free();
      FEntries.setItem(i, null);
    }
    FEntries.clear();
  }

  /**
   * Returns the specific SOAP body entry.
   * @param index Body entry index.
   * @return The SOAP body entry with the specified index.
   */
  public final TElXMLSOAPBodyEntry getEntry(int index)
  {
    // Valid indices run from 0 to getEntryCount() - 1; with 3 entries, index 3 or -1 throws
    // EElXMLSOAPError with the index in its message.
    if (index < 0 || FEntries.getCount() <= index) {
      throw new EElXMLSOAPError(724995, "Index out of bounds (%d).", index);
    }

    return ((TElXMLSOAPBodyEntry) (FEntries.getItem(index)));
  }

  /**
   * Returns the count of SOAP body entries.
   * @return The SOAP body entry count.
   */
  public final int getEntryCount()
  {
    return FEntries.getCount();
  }

  /**
   * Loads the content from the associated XML element.
   * @param element XML element.
   */
  @Override
  public void loadFromXML(TElXMLDOMElement element)
  {
    // The base load clears this object, including its entries, checks the element's local name and
    // namespace, and stores it; only after that can the children be read.
    super.loadFromXML(element);
    reloadEntries();
  }

  /** Reloads entry list. */
  public final void reloadEntries()
  {
    // Old entries are freed before the null check, so a call on an unloaded body still empties the
    // list before it throws.
    clearEntries();

    if (FXMLElement == null) {
      throw new EElXMLSOAPError(729102, "Body element is not loaded");
    }

    // Only direct children are visited, in document order; deeper descendants stay inside their
    // entry's element.
    TElXMLDOMNode child = FXMLElement.getFirstChild();
    while (child != null) {
      // only element nodes become body entries
      if (child.getNodeType() == 1) {
        // Each entry gets the body's namespace URI, which it later uses to read and write its
        // encodingStyle attribute.
        TElXMLSOAPBodyEntry entry = new TElXMLSOAPBodyEntry(FNamespaceURI);
        try {
          entry.loadFromXML((TElXMLDOMElement) child);
          FEntries.add_2(entry);
        } catch (Throwable __exception__) {
          Object[] tempObjectArray__ = new Object[] {entry};
          SBUtils.freeAndNil(tempObjectArray__);
          entry = (TElXMLSOAPBodyEntry)tempObjectArray__[0];
          throw __exception__;
        }
      }

      child = child.getNextSibling();
    }
  }

  /**
   * Class destructor.
   */
  @Override
  public void Destroy()
  {
    // clear frees the entries before the list object itself is released, and the base class is
    // torn down last.
    clear();
    Object[] tempObjectArray__ = new Object[] {FEntries};
    SBUtils.freeAndNil(tempObjectArray__);
    FEntries = (ArrayList)tempObjectArray__[0];
    super.Destroy();
  }

  public TElXMLSOAPBody()
  {
  }

  public TElXMLSOAPBody(short SOAPVersion, String SOAPNamespaceURI)
  {
    super(SOAPVersion, SOAPNamespaceURI, "Body");
    FEntries = new ArrayList();
  }

  public TElXMLSOAPBody(short SOAPVersion, String SOAPNamespaceURI, String Name)
  {
    super(SOAPVersion, SOAPNamespaceURI, Name);
    FEntries = new ArrayList();
  }

  public TElXMLSOAPBody(TElXMLDOMElement element, short SOAPVersion, String SOAPNamespaceURI)
  {
    // Creates a new element named Body under element and appends it as the last child, since
    // insertBefore is null.
    super(element, null, SOAPVersion, SOAPNamespaceURI, "Body");
    FEntries = new ArrayList();
  }

  public TElXMLSOAPBody(TElXMLDOMElement element, TElXMLDOMElement insertBefore, short SOAPVersion, String SOAPNamespaceURI, String Name)
  {
    super(element, insertBefore, SOAPVersion, SOAPNamespaceURI, Name);
    FEntries = new ArrayList();
  }

  /** Dispatches to the create__fpcvirtualclassmethod__ of the given class. */
  public static TElXMLSOAPBody create(Class cls, TElXMLDOMElement element, TElXMLDOMElement insertBefore, short SOAPVersion, String SOAPNamespaceURI, String Name)
  {
    // Binds to the static create__fpcvirtualclassmethod__ of cls with the listed parameter types,
    // deep-copies that binding into invoker__ and calls it, so the object comes from whichever
    // class is passed.
    CreateElementInvoker invoker__ = new CreateElementInvoker();
    CreateElementInvoker invokerHelper__ = new CreateElementInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElXMLDOMElement.class, TElXMLDOMElement.class, Short.TYPE, String.class, String.class});
    invokerHelper__.fpcDeepCopy(invoker__);
    return invoker__.invoke(element, insertBefore, SOAPVersion, SOAPNamespaceURI, Name);
  }

  public static TElXMLSOAPBody create__fpcvirtualclassmethod__(Class currentClass, TElXMLDOMElement element, TElXMLDOMElement insertBefore, short SOAPVersion, String SOAPNamespaceURI, String Name)
  {
    return new TElXMLSOAPBody(element, insertBefore, SOAPVersion, SOAPNamespaceURI, Name);
  }

  /** Dispatches to the create__fpcvirtualclassmethod__ of the given class. */
  public static TElXMLSOAPBody create(Class cls, short SOAPVersion, String SOAPNamespaceURI, String Name)
  {
    // Same dispatch, but the target constructor creates no DOM element; the body needs loadFromXML
    // before its entries can be read.
    CreateShortInvoker invoker__ = new CreateShortInvoker();
    CreateShortInvoker invokerHelper__ = new CreateShortInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Short.TYPE, String.class, String.class});
    invokerHelper__.fpcDeepCopy(invoker__);
    return invoker__.invoke(SOAPVersion, SOAPNamespaceURI, Name);
  }

  public static TElXMLSOAPBody create__fpcvirtualclassmethod__(Class currentClass, short SOAPVersion, String SOAPNamespaceURI, String Name)
  {
    return new TElXMLSOAPBody(SOAPVersion, SOAPNamespaceURI, Name);
  }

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

    public final TElXMLSOAPBody invoke(TElXMLDOMElement element, TElXMLDOMElement insertBefore, short SOAPVersion, String SOAPNamespaceURI, String Name)
    {
      return (TElXMLSOAPBody)invokeObjectFunc(new Object[] {element, insertBefore, Short.valueOf(SOAPVersion), SOAPNamespaceURI, Name});
    }

  }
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

    public final TElXMLSOAPBody invoke(short SOAPVersion, String SOAPNamespaceURI, String Name)
    {
      return (TElXMLSOAPBody)invokeObjectFunc(new Object[] {Short.valueOf(SOAPVersion), SOAPNamespaceURI, Name});
    }

  }
}
