/*
 * Describes Korean Johab as a mixed charset made of three sub-charsets: a non-Hangul part, a
 * Hangul part and ISO-8859-1. The static charsetClasses table, filled in the static initializer,
 * is what getCharsetClass hands out by index, and getCharsetsCount reports its size, so both must
 * change together. Every sub-charset gets a shift of 0. Category, description and aliases are
 * fixed strings, and create builds instances through an invoker bound to the given class and the
 * factory method name.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlJohab extends TPlMixedCharset
{
    /**
     * Shared by all instances and indexed 0 to 2; its order decides which sub-charset the parent
     * sees at each index.
     */
    static Class<? extends TPlCharset>[] charsetClasses = new Class[3];

    @Override
    public String getClassNameStr() {
        return "TPlJohab";
    }

    @SuppressWarnings("unchecked")
	@Override
    public Class getCharsetClass(int index)
    {
        Class result;
        // Any index outside 0..2 makes the array access throw ArrayIndexOutOfBoundsException, so
        // callers must stay below getCharsetsCount.
        result = charsetClasses[index];
        return result;
    }

    @Override
    public int getCharsetShift(int index) {
        int result;
        // The index is ignored; each sub-charset gets the same zero shift.
        result = 0;
        return result;
    }

    @Override
    public int getCharsetsCount()
    {
        int result;
        // Kept equal to the length of charsetClasses; a larger value would let callers ask for an
        // index the array lacks.
        result = 3;
        return result;
    }

    @Override
    public String getCategory()
    {
        String result;
        result = "Korean";
        return result;
    }

    @Override
    public String getDescription()
    {
        String result;
        result = "Korean (Johab)";
        return result;
    }

    @Override
    public String getAliases()
    {
        String result;
        // Three names in one comma-separated string, two of them numeric code-page forms.
        result = "Johab,cp1361,1361";
        return result;
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker
    {
        public CreateInvoker(Object whichObject, String methodName, Class[] parameterTypes)
        {
            super(whichObject, methodName, parameterTypes);
        }

        public CreateInvoker(MethodRecord methodRecord)
        {
            super(methodRecord);
        }

        public CreateInvoker()
        {
        }

        public final TPlJohab invoke()
        {
            return (TPlJohab) invokeObjectFunc(new Object[0]);
        }




    }

    public static TPlJohab create(Class cls)
    {
        VirtualClassMethodInvoker _invoker2;
        CreateInvoker _invoker;
        _invoker = new CreateInvoker();
        _invoker2 = new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
        _invoker2.fpcDeepCopy(_invoker);
        return _invoker.invoke();
    }


    public static TPlJohab  create__fpcvirtualclassmethod__(
            Class cls /* unused */)
    {
        TPlJohab  result;
        result = new TPlJohab();
        return result;
    }







    public static boolean allowSerializationData(Class cls)
    {
        boolean result;
        result = TPlMixedCharset.allowSerializationData(cls);
        return result;
    }

    public static boolean allowSerializationData__fpcvirtualclassmethod__(
            Class cls)
    {
        boolean result;
        result = TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
        return result;
    }



    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        // Filled before the helper call so the table is complete as soon as the class has loaded;
        // index 1 is the Hangul part and index 2 falls back to ISO-8859-1.
        charsetClasses[0] = TPlJohabNonHangul.class;
        charsetClasses[1] = TPlJohabHangul.class;
        charsetClasses[2] = TPlISO_8859_1.class;
        fpc_init_typed_consts_helper();
    } 
}
