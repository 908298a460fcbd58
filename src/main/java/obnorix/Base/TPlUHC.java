/*
 * Declares the UHC charset as a table-driven charset whose conversion comes entirely from
 * TPlTableCharset. It adds only its class name string, serialization checks passed on to the
 * parent, and a create factory.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlUHC extends TPlTableCharset {
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord r) { super(r); }
        public CreateInvoker(Object target, String methodName, Class[] args) { super(target, methodName, args); }
        public CreateInvoker() { super(); }

        public final TPlUHC invoke() {
            return (TPlUHC) invokeObjectFunc(new Object[]{});
        }
    }


    @Override
    public String getClassNameStr() {
        return "TPlUHC";
    }


    public static void fpc_init_typed_consts_helper() {}

    static {
        fpc_init_typed_consts_helper();
    }

    public static boolean allowSerializationData(Class class_) {
        // Gives the same answer as TPlTableCharset for the given class.
        return TPlTableCharset.allowSerializationData(class_);
    }
    public static boolean allowSerializationData__fpcvirtualclassmethod__(Class class_) {
        return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(class_);
    }

    static public TPlUHC create(Class class_) {
        CreateInvoker invoker;
        CreateInvoker auxInvoker;
        
        invoker = new CreateInvoker();
        // Looks up create__fpcvirtualclassmethod__ with a single Class parameter on class_. The
        // copied binding's result is cast to TPlUHC, so any other return type throws
        // ClassCastException.
        auxInvoker = new CreateInvoker(class_, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
        auxInvoker.fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    static public TPlUHC create__fpcvirtualclassmethod__(Class self) {
        return new TPlUHC();
    }
}
