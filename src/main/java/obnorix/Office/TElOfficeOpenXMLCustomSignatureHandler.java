/*
 * Base signature handler for Office Open XML packages. It keeps references to a package, the
 * signature part it was loaded from, an origin part and a signature view. loadFromPart resets
 * state and then binds the handler to a part and that part's package. reset unbinds only the
 * package and the signature part. The view methods in this base reject every call, so a subclass
 * must override them to support views.
 */
package obnorix.Office;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBaseObject;

public class TElOfficeOpenXMLCustomSignatureHandler extends TElOfficeCustomSignatureHandler {
   protected TElOfficePackage FPackage;
   protected TElOfficePackagePart FSignaturePart;
   protected TElOfficePackagePart FOriginPart;
   protected TElOfficeOpenXMLSignatureView FSignatureView;

   public TElOfficeOpenXMLCustomSignatureHandler() {
   }

   public TElOfficeOpenXMLCustomSignatureHandler(TSBBaseObject owner) {
      super(owner);
   }

   /**
    * Only drops the four references before the inherited teardown runs. It does not free the
    * objects they point to.
    */
   @Override
   public void Destroy() {
      this.FPackage = null;
      this.FSignaturePart = null;
      this.FOriginPart = null;
      this.FSignatureView = null;
      super.Destroy();
   }

   /**
    * Throws error 733201 unconditionally, as does detachFromSignatureView.
    * isAttachedToSignatureView likewise always answers false.
    */
   public void attachToSignatureView(TElOfficeOpenXMLSignatureView view) {
      throw new EElOfficeDocumentError(733201, "Invalid signature handler");
   }

   public void detachFromSignatureView(TElOfficeOpenXMLSignatureView view) {
      throw new EElOfficeDocumentError(733201, "Invalid signature handler");
   }

   public TElOfficePackage getPackage() {
      return this.FPackage;
   }

   public TElOfficePackagePart getSignaturePart() {
      return this.FSignaturePart;
   }

   public boolean isAttachedToSignatureView(TElOfficeOpenXMLSignatureView view) {
      return false;
   }

   public void loadFromPart(TElOfficePackagePart part) {
      // reset runs first so that state from an earlier part is cleared. part must be non-null,
      // because its package is read right after it is stored. FCalculated is set to true for the
      // newly bound part.
      this.reset();
      this.FSignaturePart = part;
      this.FPackage = part.getPackage();
      this.FCalculated = true;
   }

   @Override
   public void reset() {
      // The origin part and the signature view are left as they are.
      super.reset();
      this.FPackage = null;
      this.FSignaturePart = null;
   }

   public static TElOfficeOpenXMLCustomSignatureHandler create(Class handlerClass) {
      TElOfficeOpenXMLCustomSignatureHandler.CreateInvoker invoker = new TElOfficeOpenXMLCustomSignatureHandler.CreateInvoker();
      TElOfficeOpenXMLCustomSignatureHandler.CreateInvoker source = new TElOfficeOpenXMLCustomSignatureHandler.CreateInvoker(handlerClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
      source.fpcDeepCopy(invoker);
      return invoker.invoke();
   }

   /**
    * Unlike the encryption handler base, this base version builds a plain instance instead of
    * returning null.
    */
   public static TElOfficeOpenXMLCustomSignatureHandler create__fpcvirtualclassmethod__(Class handlerClass) {
      return new TElOfficeOpenXMLCustomSignatureHandler();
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

      public final TElOfficeOpenXMLCustomSignatureHandler invoke() {
         // Runs the target with no arguments and casts the result to a signature handler.
         return (TElOfficeOpenXMLCustomSignatureHandler)this.invokeObjectFunc(new Object[0]);
      }
   }
}
