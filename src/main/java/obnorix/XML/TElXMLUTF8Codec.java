/*
 * Sets the charset name to "utf-8" in both constructors; all reading and writing is inherited from
 * TElXMLCodec. create looks up a static method named create__fpcvirtualclassmethod__ on the given
 * class and calls it with owner through CreateInvoker, so the class named there decides what is
 * built.
 */
package obnorix.XML;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStream;

public class TElXMLUTF8Codec extends TElXMLCodec
{
    public TElXMLUTF8Codec(TElStream owner) {
        super(owner);
        setCharsetName("utf-8");
    }

    public TElXMLUTF8Codec() {
        // Builds the codec with a null owner.
        super(null);
        setCharsetName("utf-8");
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElXMLUTF8Codec create(Class fpcCurrentClass, TElStream owner)
    {
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(fpcCurrentClass, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, TElStream.class }).fpcDeepCopy(invoker);
        return invoker.invoke(owner);
    }

    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord record) {
            super(record);
        }

        public CreateInvoker(Object object, String methodName, Class[] parameterTypes) {
            super(object, methodName, parameterTypes);
        }

        public CreateInvoker() {
        }


        public final TElXMLUTF8Codec invoke(TElStream owner) {
            // Wraps owner as the single argument and casts the reflective result to this codec
            // type.
            return (TElXMLUTF8Codec) invokeObjectFunc(new Object[] { owner });
        }
    }


    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * self is not used; a plain instance is always returned.
     */
    public static TElXMLUTF8Codec create__fpcvirtualclassmethod__(Class self, TElStream owner) {
        return new TElXMLUTF8Codec(owner);
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
