/*
 * Builds Big5 HKSCS as a mixed charset of two parts, TPlBigFive and TPlHKSCSData, which the
 * TPlMixedCharset base reaches through getCharsetsCount, getCharsetClass and getCharsetShift. The
 * part list is a static array, so the count of 2 and the array contents must be kept in step.
 * Creation and the serialization checks follow the same pattern as the other charsets here.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlBigFiveHKSCS extends TPlMixedCharset {
    /**
     * Index 0 is TPlBigFive and index 1 is TPlHKSCSData, matching the indexes getCharsetClass
     * receives.
     */
    static Class<? extends TPlCharset>[] charsetClasses = new Class[] {
        (Class<? extends TPlCharset>) TPlBigFive.class,
        (Class<? extends TPlCharset>) TPlHKSCSData.class
    };

    public static boolean allowSerializationData(Class units) {
        return TPlMixedCharset.allowSerializationData(units);
    }

    public static boolean allowSerializationData__fpcvirtualclassmethod__(Class units) {
        return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(units);
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord record) {
            super(record);
        }

        public CreateInvoker(Object invokeHost, String methodName, Class[] parameterTypes) {
            super(invokeHost, methodName, parameterTypes);
        }

        public CreateInvoker() { }

        public final TPlBigFiveHKSCS invoke() {
            return (TPlBigFiveHKSCS) invokeObjectFunc(new Object[0]);
        }
    }


    public static TPlBigFiveHKSCS create(Class classRef) {
        CreateInvoker invoker = new CreateInvoker();
        CreateInvoker virtInvoker = new CreateInvoker(classRef, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
        virtInvoker.fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    /**
     * classRef is unused; the result is always a plain TPlBigFiveHKSCS.
     */
    public static TPlBigFiveHKSCS create__fpcvirtualclassmethod__(Class classRef) {
        TPlBigFiveHKSCS result = new TPlBigFiveHKSCS();
        return result;
    }

    public static void initTypedConsts() {
    }


    @Override
    public Class getCharsetClass(int index) {
        return charsetClasses[index];
    }

    @Override
    public int getCharsetShift(int index) {
        return 0;
    }

    @Override
    public int getCharsetsCount() {
        return 2;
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
        return "Chinese Traditional (Big5 HKSCS)";
    }


    static {
        initTypedConsts();
    }
}
