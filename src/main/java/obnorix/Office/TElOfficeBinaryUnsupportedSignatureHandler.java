/*
 * Signature handler variant that adds only a fixed display name to the base binary handler, plus a
 * factory that builds instances through a named static method on a class supplied at run time.
 */
package obnorix.Office;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;

import obnorix.Base.TSBBaseObject;

public class TElOfficeBinaryUnsupportedSignatureHandler extends TElOfficeBinaryCustomSignatureHandler {
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Binds an invoker to create__fpcvirtualclassmethod__ on class c, copies it into a fresh
     * invoker and runs that with no arguments. For this class, that method ignores its argument
     * and returns a new instance without an owner.
     */
    public  static   TElOfficeBinaryUnsupportedSignatureHandler create(Class c) {
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public  static   TElOfficeBinaryUnsupportedSignatureHandler create__fpcvirtualclassmethod__(Class c) {
        return new TElOfficeBinaryUnsupportedSignatureHandler();
    }

    public  static   void fpc_init_typed_consts_helper() {
    }

    @Override
    public  String getName() {
        return "Unsupported Binary Signature Handler";
    }

    public   TElOfficeBinaryUnsupportedSignatureHandler(TSBBaseObject owner) {
        super(owner);
    }

    public   TElOfficeBinaryUnsupportedSignatureHandler() {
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

        public final  TElOfficeBinaryUnsupportedSignatureHandler invoke() {
            return (TElOfficeBinaryUnsupportedSignatureHandler) invokeObjectFunc(new Object[] { });
        }
    }

}
