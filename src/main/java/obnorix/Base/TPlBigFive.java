/*
 * Describes the Big5 traditional Chinese charset as a TPlTableCharset, adding only metadata: empty
 * aliases and name string, the Chinese category and its description. Conversion itself comes from
 * the table base, and TPlBigFiveHKSCS lists this class as the first of its two parts. Instances
 * come from create, which dispatches through CreateInvoker to create__fpcvirtualclassmethod__ on
 * the given class reference.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlBigFive extends TPlTableCharset {
    public static boolean allowSerializationData(Class units) {
        return TPlTableCharset.allowSerializationData(units);
    }

    public static boolean allowSerializationData__fpcvirtualclassmethod__(Class units) {
        return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(units);
    }



    /**
     * fpcDeepCopy moves the classRef-bound invoker's state into the empty one before invoke, whose
     * cast needs a TPlBigFive back.
     */
    public static TPlBigFive create(Class classRef) {
        CreateInvoker invoker = new CreateInvoker();
        CreateInvoker virtInvoker = new CreateInvoker(classRef, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
        virtInvoker.fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    /**
     * Ignores classRef and always returns a new TPlBigFive.
     */
    public static TPlBigFive create__fpcvirtualclassmethod__(Class classRef) {
        TPlBigFive result = new TPlBigFive();
        return result;
    }

    public static void initTypedConsts() {
    }


    @Override
    public String getAliases() {
        return "";
    }

    @Override
    public String getCategory() {
        return "Chinese";
    }

    @Override
    public String getClassNameStr() {
        return "";
    }

    @Override
    public String getDescription() {
        return "Chinese Traditional (Big5)";
    }


    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord record) {
            super(record);
        }

        public CreateInvoker(Object invokeHost, String methodName, Class[] parameterTypes) {
            super(invokeHost, methodName, parameterTypes);
        }

        public CreateInvoker() { }

        public final TPlBigFive invoke() {
            return (TPlBigFive) invokeObjectFunc(new Object[0]);
        }
    }


    static {
        initTypedConsts();
    }
}
