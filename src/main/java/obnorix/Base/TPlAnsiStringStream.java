/*
 * Keeps a stream's bytes in the inherited fData array and exposes them as an AnsiString. Resizing
 * keeps fData and the recorded size in step.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

public class TPlAnsiStringStream extends TPlCustomStringStream {
    public final AnsiString getData() {
        return SBUtils.ansiStringOfBytes(fData);
    }

    public final void setData(AnsiString value) {
        byte[] arr = SBUtils.bytesOfAnsiString(value);
        fData = arr;
        // A null conversion leaves an empty stream of size 0, and the position always restarts at
        // 0.
        fPosition = 0;
        fSize = (arr != null) ? arr.length : 0;
    }

    public static void initTypedConsts() {
    }

    @Override
    public void internalSetSize(long newSize) {
        // Negative requests clamp to 0, so the rebuilt array never gets a negative length.
        if (newSize < 0) {
            newSize = 0;
        }
        fData = (byte[]) ArrayHelper.copyArray(fData, new byte[(int) newSize], false, true);
        super.internalSetSize(newSize);
    }


    static {
        initTypedConsts();
    }
}
