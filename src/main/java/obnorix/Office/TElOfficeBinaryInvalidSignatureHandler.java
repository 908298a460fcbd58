/*
 * Signature handler variant with a fixed name that also holds an error message string. reset
 * extends the parent's reset by setting the message to an empty string. The parent's load methods
 * call reset virtually, so each load also clears the message. Destroy hands the message to
 * SBUtils.releaseString, keeps whatever that leaves in the one-element array, and then runs the
 * parent cleanup.
 */
package obnorix.Office;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElOfficeBinaryInvalidSignatureHandler extends TElOfficeBinaryCustomSignatureHandler {
    String FErrorMessage;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Builds the instance through the named static method of class c, as the parent factory does,
     * and casts the result to this type.
     */
    public  static   TElOfficeBinaryInvalidSignatureHandler create(Class c) {
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public  static   TElOfficeBinaryInvalidSignatureHandler create__fpcvirtualclassmethod__(Class c) {
        return new TElOfficeBinaryInvalidSignatureHandler();
    }

    public  static   void fpc_init_typed_consts_helper() {
    }

    public   TElOfficeBinaryInvalidSignatureHandler(TSBBaseObject owner) {
        super(owner);
    }

    public   TElOfficeBinaryInvalidSignatureHandler() {
    }

    @Override
    public   void Destroy() {
        String[] buffer = new String[1];
        ArrayHelper.initStrings(buffer, 0);
        buffer[0] = FErrorMessage;
        SBUtils.releaseString(buffer);
        FErrorMessage = buffer[0];
        super.Destroy();
    }

    public   String getErrorMessage() {
        return FErrorMessage;
    }

    @Override
    public   String getName() {
        return "Invalid Binary Signature Handler";
    }

    @Override
    public   void reset() {
        super.reset();
        // After any reset, getErrorMessage returns an empty string rather than null.
        FErrorMessage = "";
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord record) {
            super(record);
        }

        public CreateInvoker(Object object, String name, Class args[]) {
            super(object, name, args);
        }

        public CreateInvoker() {
        }

        public final  TElOfficeBinaryInvalidSignatureHandler invoke() {
            return (TElOfficeBinaryInvalidSignatureHandler) invokeObjectFunc(new Object[] { });
        }
    }

}
