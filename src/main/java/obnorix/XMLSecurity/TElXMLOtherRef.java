/*
 * Represents an XAdES element named OtherRef by default that adds no fields of its own, so all
 * reading, writing and clearing come from TElXMLAnyType. The constructors only choose the version,
 * the element name and whether a namespace prefix is expected. create dispatches by reflection to
 * create__fpcvirtualclassmethod__ of the given class, and createInstance builds a fresh OtherRef
 * for a given version.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

public class TElXMLOtherRef extends TElXMLAnyType {
    static {
        fpc_init_typed_consts_helper();
    }

    public TElXMLOtherRef() {
        super();
    }

    /**
     * Fixes the name OtherRef and turns off the prefix expectation.
     */
    public TElXMLOtherRef(short sVersion) {
        super(sVersion, "OtherRef", false);
    }

    public TElXMLOtherRef(short sVersion, String sName) {
        super(sVersion, sName, false);
    }

    public TElXMLOtherRef(short sVersion, String sName, boolean bExpectNSprefix) {
        super(sVersion, sName, bExpectNSprefix);
    }

    /**
     * m is filled by deep-copying a pointer bound to class c, then invoked with the remaining
     * three arguments.
     */
    public static TElXMLOtherRef create(Class c, short sVersion, String sName, boolean bExpectNSprefix) {
        __fpc_virtualclassmethod_pv_t1543 m;
        m = new __fpc_virtualclassmethod_pv_t1543();
        // dispatch to the class method of the given class by reflection
        new __fpc_virtualclassmethod_pv_t1543(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Short.TYPE, String.class, Boolean.TYPE}).fpcDeepCopy(m);
        return m.invoke(sVersion, sName, bExpectNSprefix);
    }

    public static TElXMLOtherRef create__fpcvirtualclassmethod__(Class c, short sVersion, String sName, boolean bExpectNSprefix) {
        return new TElXMLOtherRef(sVersion, sName, bExpectNSprefix);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Uses the version-only constructor, so the new object is always named OtherRef whatever name
     * this instance was built with.
     */
    @Override
    public TElXMLAdESElement createInstance(short sVersion) {
        return new TElXMLOtherRef(sVersion);
    }

    /**
     * Typed pointer for create; invoke boxes the short and boolean arguments and casts the result
     * to TElXMLOtherRef.
     */
    public static final class __fpc_virtualclassmethod_pv_t1543 extends MethodPointer {

        public __fpc_virtualclassmethod_pv_t1543() {
            super();
        }

        public __fpc_virtualclassmethod_pv_t1543(Object instance, String methodName, Class[] argTypes) {
            super(instance, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_pv_t1543(ClassTypeDescriptor c) {
            super(c);
        }

        public final TElXMLOtherRef invoke(short sVersion, String sName, boolean bExpectNSprefix) {
            return (TElXMLOtherRef) (invokeObjectFunc(new Object[]{Short.valueOf(sVersion), sName, Boolean.valueOf(bExpectNSprefix)}));
        }
    }
}
