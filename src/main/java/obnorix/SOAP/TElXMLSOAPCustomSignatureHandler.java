package obnorix.SOAP;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMElement;

/**
 * <p>This class is used as the base class for custom SOAP Header signature handlers.</p>
 */
public abstract class TElXMLSOAPCustomSignatureHandler extends TSBBaseObject
{
  /**
   * No constructor sets this; it stays null until setCryptoProviderManager is called.
   */
  protected TElCustomCryptoProviderManager FCryptoProviderManager;

  protected TElXMLSOAPMessage FSOAPMessage = null;

  protected TElXMLDOMElement FXMLElement = null;

  /** Indicates whether the signature was already created or not. */
  protected boolean FCalculated = false;

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public static TElXMLSOAPCustomSignatureHandler create__fpcvirtualclassmethod__(Class currentClass)
  {
    // The base class creates nothing and returns null.
    return null;
  }

  /** Dispatches to the create__fpcvirtualclassmethod__ of the given class. */
  public static TElXMLSOAPCustomSignatureHandler create(Class cls)
  {
    CreateHandlerInvoker invoker__ = new CreateHandlerInvoker();
    // The method is looked up on cls by name and parameter types. A subclass version must keep
    // both exactly, or it is not picked up.
    CreateHandlerInvoker invokerHelper__ = new CreateHandlerInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
    invokerHelper__.fpcDeepCopy(invoker__);
    return invoker__.invoke();
  }

  /** Returns the SOAP message being signed. */
  public TElXMLSOAPMessage getSOAPMessage()
  {
    return FSOAPMessage;
  }

  /** Returns the XML representation of the signature element. */
  public TElXMLDOMElement getXMLElement()
  {
    return FXMLElement;
  }

  /** Returns the value of FCalculated field. */
  public boolean getIsCalculated()
  {
    return FCalculated;
  }

  /** Loads the signature from the specified XML element. */
  public abstract void loadFromXML(TElXMLDOMElement Element, TElXMLSOAPMessage SOAPMessage);

  public void completeAsyncSign(TElDCAsyncState asyncState)
  {
    // The base class has no asynchronous signing; handlers that support it must override this.
    throw new EElXMLSOAPSecurityError(729090, "Not implemented");
  }

  /**
   * Returns the name of the signature algorithm implemented in the class.
   * The base class returns an empty string.
   */
  public static String getName__fpcvirtualclassmethod__(Class currentClass)
  {
    return SBStrUtils.EmptyString;
  }

  /** Dispatches to the getName__fpcvirtualclassmethod__ of the given class. */
  public static String getName(Class cls)
  {
    GetNameInvoker invoker__ = new GetNameInvoker();
    GetNameInvoker invokerHelper__ = new GetNameInvoker(cls, "getName__fpcvirtualclassmethod__", new Class[] {Class.class});
    invokerHelper__.fpcDeepCopy(invoker__);
    return invoker__.invoke();
  }

  /**
   * Checks whether the XML element provided contains a supported signature type.
   * The base class supports none.
   */
  public static boolean isSignatureSupported__fpcvirtualclassmethod__(Class currentClass, TElXMLDOMElement element)
  {
    return false;
  }

  /** Dispatches to the isSignatureSupported__fpcvirtualclassmethod__ of the given class. */
  public static boolean isSignatureSupported(Class cls, TElXMLDOMElement element)
  {
    IsSupportedInvoker invoker__ = new IsSupportedInvoker();
    IsSupportedInvoker invokerHelper__ = new IsSupportedInvoker(cls, "isSignatureSupported__fpcvirtualclassmethod__", new Class[] {Class.class, TElXMLDOMElement.class});
    invokerHelper__.fpcDeepCopy(invoker__);
    return invoker__.invoke(element);
  }

  /** Returns the crypto provider manager used by the signature handler. */
  public TElCustomCryptoProviderManager getCryptoProviderManager()
  {
    return FCryptoProviderManager;
  }

  /**
   * Sets the crypto provider manager to use for cryptographic operations.
   */
  public void setCryptoProviderManager(TElCustomCryptoProviderManager value)
  {
    FCryptoProviderManager = value;
  }

  /**
   * Class destructor.
   */
  @Override
  public void Destroy()
  {
    // The message and element are only dropped here, not freed. FCryptoProviderManager and
    // FCalculated are left as they are.
    FSOAPMessage = null;
    FXMLElement = null;
    super.Destroy();
  }

  /** Resets the signature handler. */
  public void reset()
  {
    // Unlike Destroy, this also clears FCalculated, so getIsCalculated reports false afterwards.
    // The crypto provider manager is kept.
    FSOAPMessage = null;
    FXMLElement = null;
    FCalculated = false;
  }

  public TElXMLSOAPCustomSignatureHandler()
  {
    super();
    FSOAPMessage = null;
    FXMLElement = null;
    FCalculated = false;
  }

  /**
   * Sets nothing itself. The fields keep their declared initial values (null, null and false), and
   * the crypto provider manager stays null.
   */
  public TElXMLSOAPCustomSignatureHandler(TSBBaseObject object)
  {
  }

  /**
   * Invokes the resolved creator with no extra arguments and casts the result.
   */
  public final static class CreateHandlerInvoker extends VirtualClassMethodInvoker
  {
    public CreateHandlerInvoker(MethodRecord methodRef__)
    {
      super(methodRef__);
    }

    public CreateHandlerInvoker(Object objRef__, String methodName__, Class[] paramClasses__)
    {
      super(objRef__, methodName__, paramClasses__);
    }

    public CreateHandlerInvoker()
    {
      super();
    }

    public final TElXMLSOAPCustomSignatureHandler invoke()
    {
      return (TElXMLSOAPCustomSignatureHandler)invokeObjectFunc(new Object[] {});
    }

  }
  /**
   * Invokes the resolved getName__fpcvirtualclassmethod__ and casts its result to String.
   */
  public final static class GetNameInvoker extends VirtualClassMethodInvoker
  {
    public GetNameInvoker(MethodRecord methodRef__)
    {
      super(methodRef__);
    }

    public GetNameInvoker(Object objRef__, String methodName__, Class[] paramClasses__)
    {
      super(objRef__, methodName__, paramClasses__);
    }

    public GetNameInvoker()
    {
      super();
    }

    public final String invoke()
    {
      return (String)invokeObjectFunc(new Object[] {});
    }

  }
  public final static class IsSupportedInvoker extends VirtualClassMethodInvoker
  {
    public IsSupportedInvoker(MethodRecord methodRef__)
    {
      super(methodRef__);
    }

    public IsSupportedInvoker(Object objRef__, String methodName__, Class[] paramClasses__)
    {
      super(objRef__, methodName__, paramClasses__);
    }

    public IsSupportedInvoker()
    {
      super();
    }

    public final boolean invoke(TElXMLDOMElement element)
    {
      // The result is unboxed, so the invoked method must return a non-null Boolean.
      return (Boolean)invokeObjectFunc(new Object[] {element});
    }

  }
}
