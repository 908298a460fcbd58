/*
 * Holds a PDF name object whose raw data is the slash-prefixed name with #XY escapes, decoding it
 * on read and encoding it on write. rName walks the bytes after the leading '/' and turns each #XY
 * escape into one byte. It stops with an empty result on a byte flagged in SBPDFCore.PDFCharProps
 * or on a malformed escape. getName and setData both run rName, so reading the name or assigning
 * data refreshes the type error flag, while setName goes through wName, which leaves the flag
 * untouched.
 */
package obnorix.PDF;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFName extends TElPDFObject {

    static {
        fpc_init_typed_consts_helper();
    }

    public TElPDFName(TElPDFFile file) {
        super(file);
    }

    public TElPDFName() {
    }

    public static void fpc_init_typed_consts_helper() {
    }

    // Creates a copy of the PDF object
    @Override
    public TElPDFObject createCopy() {
        // copyBaseProps clears the copy's data and copies the source's type error flag before
        // getName re-decodes the source. The copy's data is then rebuilt by encoding the decoded
        // name.
        TElPDFName result;

        result = new TElPDFName(FFile);
        copyBaseProps(result);

        result.setName(getName());

        return result;
    }

    public final String getName() {
        String result;
        result = rName();
        return result;
    }

    // Decodes the raw data into the PDF name, as a string; sets the type error flag on malformed data
    public final String rName() {
        String result;
        int p;
        byte[] tmps;

        result =  "";
        tmps = new byte[0];
        // The flag starts set and is cleared only after the loop finishes without a break, so
        // every early exit leaves it set. Data consisting of '/' alone fails the length check.
        ftypeerr = true;

        if ((FData == null) || (FData.length < 2) || ((FData[0] & 0xff) != 47)) return result;

        int i0;
        boolean breakFor = false;
        // Decoded bytes go into a 16-byte scratch buffer that addB fills at position p, passing it
        // through a holder so it can be replaced. Only the first p bytes form the result.
        tmps = (byte[])ArrayHelper.resizeArray(tmps, new byte[16], false, true);

        try {
            p = 0;
            // the leading '/' is skipped
            for (i0 = 1; i0 < (FData != null ? FData.length : 0); i0++) {
                if ((short)((short)((SBPDFCore.PDFCharProps[FData[i0] & 0xff]) & 0xFF) & 3) > 0) {
                    breakFor = true;
                    break;
                } else {
                // Resolving hex-codes
                    if (FData[i0]==35) {
                        // must be hex literal - #XY
                        if (i0 + 2 >= (FData != null ? FData.length : 0)) {
                            breakFor = true;
                            break;
                        }
                        String[] rv = new String[1]; ArrayHelper.initStringElement(rv, 0);
                        rv[0] = "";
                        // The two characters get a '$' prefix, the hex marker for strToIntDef, so
                        // /A#42 yields code 66 and the name AB. A non-hex pair yields -1 and
                        // aborts decoding.
                        ArrayHelper.concat("$", SBUtils.stringOfBytes(FData, i0 + 1, 2), rv);
                        int code = SBStrUtils.strToIntDef(rv[0], -1);
                        if (code < 0) {
                            ftypeerr = true;
                            breakFor = true;
                            break;
                        }
                        byte[][] tmpsArr1 = new byte[1][]; ArrayHelper.initElement(tmpsArr1, 0);
                        tmpsArr1[0] = tmps;
                        p = SBPDFCore.addB(tmpsArr1, p, (byte)(code & 0xff));
                        tmps = tmpsArr1[0];
                        // Together with the loop's increment, this moves to the byte after the
                        // three-character escape.
                        i0 = i0 + 2;
                    } else {
                        byte[][] tmpsArr2 = new byte[1][]; ArrayHelper.initElement(tmpsArr2, 0);
                        tmpsArr2[0] = tmps;
                        p = SBPDFCore.addB(tmpsArr2, p, (byte)((FData[i0]) & 0xff));
                        tmps = tmpsArr2[0];
                    }
                }
            }

            if (!breakFor) {
                result = SBUtils.stringOfBytes(SBBufferUtils.cloneArray(tmps, 0, p));
                ftypeerr = false;
            }

        } finally {
            // The scratch buffer is released even when decoding fails; the result was already
            // built with cloneArray before this point.
            byte[][] tmpsArr3 = new byte[1][]; ArrayHelper.initElement(tmpsArr3, 0);
            tmpsArr3[0] = tmps;
            SBUtils.releaseArray(tmpsArr3);
            tmps = tmpsArr3[0];
        }

        return result;
    }

    // Parses the new data to refresh the type error flag
    @Override
    public void setData(byte[] value) {
        // The decoded string is discarded here; only the refreshed type error flag matters.
        super.setData(value);
        rName();
    }

    public final void setName(String value) {
        wName(value);
    }

    // Encodes the name and stores it with a leading '/'
    public final void wName(String value) {
        String[] tmpsArr = new String[1]; ArrayHelper.initStringElement(tmpsArr, 0);
        tmpsArr[0] = "";
        ArrayHelper.concat("/", SBPDFCore.formatName(value), tmpsArr);
        FData = SBUtils.bytesOfString(tmpsArr[0]);
    }
}
