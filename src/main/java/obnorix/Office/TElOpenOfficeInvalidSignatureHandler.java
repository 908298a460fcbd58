/*
 * Signature handler that stands for an OpenOffice signature which could not be handled, carrying
 * an error message and a fixed name. It keeps the XML, package and path state of the custom
 * signature handler it extends. reset clears that inherited state first and then empties the
 * message. create uses the same named static-method lookup as the other handlers and yields a new
 * instance of this class.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElOpenOfficeInvalidSignatureHandler extends TElOpenOfficeCustomSignatureHandler
{
    /**
     * Emptied by reset; no method in this class assigns it any other value.
     */
    String FErrorMessage;

    static {
        fpc_init_typed_consts_helper(); 
    }

    public TElOpenOfficeInvalidSignatureHandler(final TSBBaseObject teil) {
        super(teil);
    }

    public TElOpenOfficeInvalidSignatureHandler() {}

    public static TElOpenOfficeInvalidSignatureHandler create(final Class classRef) {
        TElOpenOfficeInvalidSignatureHandler result;
        CreateInvoker invoker;
        CreateInvoker __test = new CreateInvoker();
        // Binds to classRef's static method named create__fpcvirtualclassmethod__ with one Class
        // parameter, so passing this class resolves to the method below.
        invoker = new CreateInvoker(classRef, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
        invoker.fpcDeepCopy(__test);
        result = (TElOpenOfficeInvalidSignatureHandler)__test.invoke();
        return result;
    }

    public static TElOpenOfficeInvalidSignatureHandler create__fpcvirtualclassmethod__(final Class classRef) {
        // Returns a real instance, so create with this class yields a usable handler rather than
        // null.
        return new TElOpenOfficeInvalidSignatureHandler();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // The message is released through a one-element array and written back before the parent's
        // Destroy runs.
        String[] holder = new String[1];
        ArrayHelper.clearElement(holder, 0);
        holder[0] = FErrorMessage;
        SBUtils.releaseString(holder);
        FErrorMessage = holder[0];
        super.Destroy();
    }

    public String getErrorMessage() {
        return FErrorMessage;
    }

    @Override
    public String getName() {
        // The name is a constant and does not depend on the error message or on any loaded state.
        return "Invalid Open Office Signature Handler";
    }

    @Override
    public void reset() {
        // The parent reset runs first and drops the package, signature path, XML element and
        // document; the message is emptied afterwards.
        super.reset();
        FErrorMessage = "";
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker {

        public CreateInvoker() {}

        public CreateInvoker(final MethodRecord record) {
            super(record);
        }

        public CreateInvoker(final Object obj, final String staticName, final Class preDefs[]) {
            super(obj, staticName, preDefs);
        }

        /**
         * Casts the result of the reflective call to this class.
         */
        public final TElOpenOfficeInvalidSignatureHandler invoke() {
            return (TElOpenOfficeInvalidSignatureHandler)invokeObjectFunc(new Object[0]);
        }
    }
} // class TElOpenOfficeInvalidSignatureHandler
