/*
 * Abstract base for Office Open XML encryption handlers. Subclasses supply stream encryption and
 * decryption, loading and saving their own state, writing transform information, and reporting the
 * encryption version. The static create builds an instance for a given handler class through a
 * named-method invoker.
 */
package obnorix.Office;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public abstract class TElOfficeOpenXMLCustomEncryptionHandler extends TElOfficeCustomEncryptionHandler {
   public TElOfficeOpenXMLCustomEncryptionHandler() {
   }

   public TElOfficeOpenXMLCustomEncryptionHandler(TSBBaseObject owner) {
      super(owner);
   }

   public abstract void decryptStream(TElStream source, TElStream destination);

   public abstract void encryptStream(TElStream source, TElStream destination);

   public abstract TSBOfficeVersion getEncryptionVersionInfo();

   public abstract void loadFromStream(TElStream stream);

   public abstract void saveToStream(TElStream stream);

   public abstract void writeEncryptionTransformInfo(TElStream stream);

   /**
    * Builds an invoker from handlerClass, the method name create__fpcvirtualclassmethod__ and a
    * single Class parameter type. It copies that invoker into a fresh one and returns what the
    * fresh invoker's invoke yields.
    */
   public static TElOfficeOpenXMLCustomEncryptionHandler create(Class handlerClass) {
      TElOfficeOpenXMLCustomEncryptionHandler.CreateInvoker invoker = new TElOfficeOpenXMLCustomEncryptionHandler.CreateInvoker();
      TElOfficeOpenXMLCustomEncryptionHandler.CreateInvoker source = new TElOfficeOpenXMLCustomEncryptionHandler.CreateInvoker(handlerClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
      source.fpcDeepCopy(invoker);
      return invoker.invoke();
   }

   /**
    * This base version returns null, so create yields null unless the invoked method builds an
    * instance.
    */
   public static TElOfficeOpenXMLCustomEncryptionHandler create__fpcvirtualclassmethod__(Class handlerClass) {
      return null;
   }

   static {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper() {
   }

   public static final class CreateInvoker extends VirtualClassMethodInvoker {
      public CreateInvoker(MethodRecord methodRecord) {
         super(methodRecord);
      }

      public CreateInvoker(Object target, String methodName, Class[] parameterTypes) {
         super(target, methodName, parameterTypes);
      }

      public CreateInvoker() {
      }

      /**
       * Calls the target with no arguments. The result is cast, so any non-null value that is not
       * an encryption handler raises ClassCastException.
       */
      public final TElOfficeOpenXMLCustomEncryptionHandler invoke() {
         return (TElOfficeOpenXMLCustomEncryptionHandler)this.invokeObjectFunc(new Object[0]);
      }
   }
}
