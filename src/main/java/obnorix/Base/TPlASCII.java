/*
 * Describes the US-ASCII 7-bit charset on top of the table-driven charset base, supplying its
 * aliases, category, description, name string and extra from-UCS byte data. Instances come from
 * create, which routes through a CreateInvoker bound to a class reference so that the matching
 * create__fpcvirtualclassmethod__ builds the object. The serialization checks pass straight to
 * TPlTableCharset.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlASCII extends TPlTableCharset {
    public static boolean allowSerializationData(Class units) {
        return TPlTableCharset.allowSerializationData(units);
    }

    public static boolean allowSerializationData__fpcvirtualclassmethod__(Class units) {
        return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(units);
    }



    /**
     * The invoker bound to classRef and create__fpcvirtualclassmethod__ is deep-copied into the
     * empty invoker, which is then run. Its result is cast to TPlASCII, so classRef must name a
     * class whose method returns one.
     */
    public static TPlASCII create(Class classRef) {
        CreateInvoker invoker = new CreateInvoker();
        CreateInvoker virtInvoker = new CreateInvoker(classRef, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
        virtInvoker.fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static TPlASCII create__fpcvirtualclassmethod__(Class classRef) {
        TPlASCII result = new TPlASCII();
        return result;
    }

    public static void initTypedConsts() {
    }

    @Override
    public byte[] getAdditionalFromUCS() {
        // The shared SBChSConvBase constant is filled on demand when its length is 0; because the
        // field is shared, every later caller sees the fill.
        if (SBUtils.constLength(SBChSConvBase.ASCIIAdditionalFromUCS) == 0) {
            TByteArrayConst.assign(SBUtils.bytesOfString("")).fpcDeepCopy(SBChSConvBase.ASCIIAdditionalFromUCS);
        }

        return TByteArrayConst.toByteArray(SBChSConvBase.ASCIIAdditionalFromUCS);
    }


    @Override
    public String getAliases() {
        return "us-ascii,ansi_x3.4-1968,ANSI_X3.4-1986,ISO_646.irv:1991,ASCII,ISO646-US,us,IBM367,cp367,csASCII,iso-ir-6,20127";
    }

    @Override
    public String getCategory() {
        return "United States";
    }

    @Override
    public String getClassNameStr() {
        return "TPlASCII";
    }

    @Override
    public String getDescription() {
        return "US-ASCII (7 bit)";
    }


    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord record) {
            super(record);
        }

        public CreateInvoker(Object invokeHost, String methodName, Class[] parameterTypes) {
            super(invokeHost, methodName, parameterTypes);
        }

        public CreateInvoker() { }

        public final TPlASCII invoke() {
            return (TPlASCII) invokeObjectFunc(new Object[0]);
        }
    }


    static {
        initTypedConsts();
    }
}
