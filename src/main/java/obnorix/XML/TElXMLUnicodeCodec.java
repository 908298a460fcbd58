/*
 * A TElXMLCodec whose charset name follows its byte order: "utf-16" by default, or "utf-16be" when
 * set to big-endian. The flag starts false, which matches the "utf-16" set by both constructors.
 * Instances can also be built through create, which reflectively calls the static
 * create__fpcvirtualclassmethod__ of the given class.
 */
package obnorix.XML;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStream;

public class TElXMLUnicodeCodec extends TElXMLCodec
{
    /**
     * Big-endian flag; getBigEndian reports it, and setBE keeps the charset name in step with it.
     */
    protected boolean fBE = false;

    public TElXMLUnicodeCodec(TElStream owner) {
        super(owner);
        setCharsetName("utf-16");
    }

    public TElXMLUnicodeCodec() {
        super(null);
        setCharsetName("utf-16");
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElXMLUnicodeCodec create(Class fpcCurrentClass, TElStream owner)
    {
        CreateInvoker invoker = new CreateInvoker();
        new CreateInvoker(fpcCurrentClass, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, TElStream.class }).fpcDeepCopy(invoker);
        return invoker.invoke(owner);
    }

    public boolean getBigEndian() {
        return fBE;
    }

    public final void setBE(boolean value) {
        // The name is set again only when the flag changes: true gives "utf-16be" and false gives
        // "utf-16". Setting the same value twice does nothing.
        if (fBE != value) {
            fBE = value;
            setCharsetName(!fBE ? "utf-16" : "utf-16be");
        }
    }

    public final void setBigEndian(boolean value) {
        setBE(value);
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


        public final TElXMLUnicodeCodec invoke(TElStream owner) {
            // Passes owner to the bound method and casts the result.
            return (TElXMLUnicodeCodec) invokeObjectFunc(new Object[] { owner });
        }
    }


    public static void fpc_init_typed_consts_helper() {
    }

    public static TElXMLUnicodeCodec create__fpcvirtualclassmethod__(Class self, TElStream owner) {
        return new TElXMLUnicodeCodec(owner);
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
