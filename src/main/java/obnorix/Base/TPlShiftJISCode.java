/*
 * Converts two-byte codes between JIS X 0208 row/cell form (both bytes 33 to 126) and Shift-JIS
 * lead/trail bytes. The bytes are changed in place through one-element arrays. convertFrom maps
 * JIS to Shift-JIS, convertTo is its exact inverse, and getBaseCharsetClass names TPlJIS_0208 as
 * the charset the JIS form belongs to.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TPlShiftJISCode extends TPlConvertingCharset {
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord r) { super(r); }
        public CreateInvoker(Object target, String methodName, Class[] args) { super(target, methodName, args); }
        public CreateInvoker() { super(); }

        public final TPlShiftJISCode invoke() {
            return (TPlShiftJISCode) invokeObjectFunc(new Object[]{});
        }
    }


    @Override
    public Class getBaseCharsetClass() {
        return TPlJIS_0208.class;
    }
    @Override
    public String getClassNameStr() {
        return "TPlShiftJISCode";
    }
    @Override
    public void convertFrom(int[] lead, int[] trail) {
        int step = 0;
        int page = 0;
        // Zero-based row and cell. Two JIS rows share one Shift-JIS lead byte, so an odd row moves
        // its cell up by 94. Example: 0x30,0x21 gives step 15 and page 0, then page 94 and step 7.
        step = lead[0] - 33;
        page = trail[0] - 33;
        page += (step & 1) * 94;
        step = step >>> 1;
        // Lead bytes skip the 0xA0-0xDF gap: steps 0-30 map to 0x81-0x9F, and later steps start at
        // 0xE0. Step 7 gives 0x88.
        if (step < 31) {
            lead[0] = step + 129;
        }
        else {
            lead[0] = step + 193;
        }
        // Trail bytes skip 0x7F: pages 0-62 map to 0x40-0x7E and the rest to 0x80 upward. Page 94
        // gives 0x9F, so the example yields 0x889F.
        if (page < 63) {
            trail[0] = page + 64;
        }
        else {
            trail[0] = page + 65;
        }
    }
    @Override
    public void convertTo(int[] lead, int[] trail) {
        int stepLow = 0;
        int stepHigh = 0;
        int page = 0;
        stepHigh = lead[0];
        page = trail[0];
        // Undoes the lead-byte gap and the 0x7F trail gap; for example, 0x88,0x9F gives stepHigh 7
        // and page 94.
        if (stepHigh < 224) {
            stepHigh -= 129;
        }
        else {
            stepHigh -= 193;
        }
        if (page < 128) {
            page -= 64;
        }
        else {
            page -= 65;
        }
        stepLow = stepHigh << 1;
        lead[0] = stepLow + 33;
        // A page of 94 or more came from the odd row of the pair, so the lead becomes odd and the
        // page drops by 94. Here 7 doubles to 14, giving lead 48 (0x30) and trail 33 (0x21).
        if (page >= 94) {
            lead[0] = stepLow + 34;
            page -= 94;
        }
        trail[0] = page + 33;
    }


    public static void fpc_init_typed_consts_helper() {}

    static {
        

        fpc_init_typed_consts_helper();
    }

    public static boolean allowSerializationData(Class class_) {
        return TPlConvertingCharset.allowSerializationData(class_);
    }
    public static boolean allowSerializationData__fpcvirtualclassmethod__(Class class_) {
        return TPlConvertingCharset.allowSerializationData__fpcvirtualclassmethod__(class_);
    }

    static public TPlShiftJISCode create(Class class_) {
        CreateInvoker invoker;
        CreateInvoker auxInvoker;
        
        invoker = new CreateInvoker();
        auxInvoker = new CreateInvoker(class_, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
        auxInvoker.fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    static public TPlShiftJISCode create__fpcvirtualclassmethod__(Class self) {
        return new TPlShiftJISCode();
    }
}
