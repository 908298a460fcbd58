/*
 * Declares the AtariST charset as a TPlASCII subclass, so it inherits the ASCII table behaviour
 * and the additional from-UCS data and only replaces the aliases, category, description and name
 * string. Its create and CreateInvoker follow the same class-reference path as TPlASCII, and the
 * serialization checks defer to TPlASCII.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlAtariST extends TPlASCII {
    public static boolean allowSerializationData(Class units) {
        return TPlASCII.allowSerializationData(units);
    }

    public static boolean allowSerializationData__fpcvirtualclassmethod__(Class units) {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(units);
    }


    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord record) {
            super(record);
        }

        public CreateInvoker(Object invokeHost, String methodName, Class[] parameterTypes) {
            super(invokeHost, methodName, parameterTypes);
        }

        public CreateInvoker() { }

        public final TPlAtariST invoke() {
            return (TPlAtariST) invokeObjectFunc(new Object[0]);
        }
    }


    /**
     * The cast in CreateInvoker.invoke requires classRef's create__fpcvirtualclassmethod__ to
     * return a TPlAtariST; the instance is built there, not here.
     */
    public static TPlAtariST create(Class classRef) {
        CreateInvoker invoker = new CreateInvoker();
        CreateInvoker virtInvoker = new CreateInvoker(classRef, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
        virtInvoker.fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    /**
     * classRef is not read; this method always constructs a plain TPlAtariST.
     */
    public static TPlAtariST create__fpcvirtualclassmethod__(Class classRef) {
        TPlAtariST result = new TPlAtariST();
        return result;
    }

    public static void initTypedConsts() {
    }


    @Override
    public String getAliases() {
        return "atarist,atari,x-atarist";
    }

    @Override
    public String getCategory() {
        return "Western European";
    }

    @Override
    public String getClassNameStr() {
        return "";
    }

    @Override
    public String getDescription() {
        return "AtariST";
    }


    static {
        initTypedConsts();
    }
}
