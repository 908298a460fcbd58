/*
 * Models the EncapsulatedOCSPValue element by reusing all loading, saving and copying logic of
 * TElXMLEncapsulatedPKIData and changing only the default element name. Every constructor forwards
 * version, element name and required flag to the parent, and createInstance yields a new object of
 * this same type for a given version. The static create does not call a constructor directly; it
 * binds a CreateInvoker by name to create__fpcvirtualclassmethod__ on the supplied class and
 * invokes it.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElXMLEncapsulatedOCSPValue extends TElXMLEncapsulatedPKIData {
    @Override
    public TElXMLAdESElement createInstance(short version) { return new TElXMLEncapsulatedOCSPValue(version); }

    public TElXMLEncapsulatedOCSPValue(short version) {
        super(version, "EncapsulatedOCSPValue", false);
    }

    public TElXMLEncapsulatedOCSPValue(short version, String element_name) {
        super(version, element_name, false);
    }

    public TElXMLEncapsulatedOCSPValue(short version, String element_name, boolean required) {
        super(version, element_name, required);
    }

    public TElXMLEncapsulatedOCSPValue() {
        super();
    }

    public static TElXMLEncapsulatedOCSPValue create(Class cls, short version, String element_name, boolean required) {
        CreateInvoker invoker = new CreateInvoker();
        // The invoker is resolved against cls with the four declared parameter types, then
        // deep-copied into the empty invoker; invoke passes only version, element_name and
        // required.
        new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, short.class, String.class, boolean.class }).fpcDeepCopy(invoker);
        return invoker.invoke(version, element_name, required);
    }

    public static TElXMLEncapsulatedOCSPValue create__fpcvirtualclassmethod__(Class cls, short version, String element_name, boolean required) {
        return new TElXMLEncapsulatedOCSPValue(version, element_name, required);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord method) {
            super(method);
        }

        public CreateInvoker(Object cls, String fullMethodName, Class[] argsClasses) {
            super(cls, fullMethodName, argsClasses);
        }

        public CreateInvoker() {
            super();
        }

        public final TElXMLEncapsulatedOCSPValue invoke(short version, String element_name, boolean required) {
            return (TElXMLEncapsulatedOCSPValue) this.invokeObjectFunc(new Object[] { version, element_name, required });
        }
    };
}
