/*
 * Holds a single error message and a fixed display name for a signature handler. create(cls)
 * builds instances through a reflective invoker that looks up create__fpcvirtualclassmethod__ by
 * name on the class passed in. reset sets the message to an empty string, and Destroy releases the
 * message before the parent's teardown.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElOfficeOpenXMLInvalidSignatureHandler extends TElOfficeOpenXMLCustomSignatureHandler
{
  public  static TElOfficeOpenXMLInvalidSignatureHandler create__fpcvirtualclassmethod__(java.lang.Class cls)
  {
    return new TElOfficeOpenXMLInvalidSignatureHandler();
  }
  
  // Dispatches by name to the class-specific create__fpcvirtualclassmethod__
  public  static TElOfficeOpenXMLInvalidSignatureHandler create(java.lang.Class cls)
  {
    {
      TElOfficeOpenXMLInvalidSignatureHandler.CreateInvoker caller = new TElOfficeOpenXMLInvalidSignatureHandler.CreateInvoker();
      // A temporary invoker bound to cls and the method name is deep-copied into caller, and
      // caller then performs the call and casts its result.
      new TElOfficeOpenXMLInvalidSignatureHandler.CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { java.lang.Class.class}).fpcDeepCopy(caller);
      return caller.invoke();
    }
  }
  
  /**
   * Read through getErrorMessage; reset sets it to the empty string, and before that it keeps the
   * Java default of null.
   */
  String FErrorMessage;
  public TElOfficeOpenXMLInvalidSignatureHandler(TSBBaseObject _Self)
  {
    super(_Self);
  }

  public TElOfficeOpenXMLInvalidSignatureHandler()
  {
  }
  
  public void Destroy()
  {
    {
      // The string goes in a one-element array so releaseString can replace the reference, and the
      // result is then written back to the field.
      final String[] store = new String[1];
      ArrayHelper.initializeArray(store, 0);
      store[0] = FErrorMessage;
      SBUtils.releaseString(store);
      FErrorMessage = store[0];
    }
    
    super.Destroy();
  }
  
  public String getErrorMessage()
  {
    return FErrorMessage;
  }
  
  public String getName()
  {
    return "Invalid Open XML Signature Handler";
  }
  
  public void reset()
  {
    // The parent state is reset first, then the message is cleared.
    super.reset();
    this.FErrorMessage = "";
  }

  public  static void fpc_init_typed_consts_helper()
  {
  }
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  
  public static final class CreateInvoker extends VirtualClassMethodInvoker
  {
    public CreateInvoker(MethodRecord methodRecord)
    {
      super(methodRecord);
    }
    
    public CreateInvoker(java.lang.Object cls, String methodName, Class[] parameters)
    {
      super(cls, methodName, parameters);
    }
    
    public CreateInvoker()
    {
      super();
    }
    
    public final TElOfficeOpenXMLInvalidSignatureHandler invoke()
    {
      return (TElOfficeOpenXMLInvalidSignatureHandler) invokeObjectFunc(new Object[0]);
    }
  }
}
