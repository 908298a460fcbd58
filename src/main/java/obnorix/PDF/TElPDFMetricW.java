/*
 * Collects glyph widths keyed by CID in three parallel arrays and turns them into a PDF width
 * array. Callers append entries with add for one CID or addRange for a span, then call
 * createWidthArray once filling is done. FCount marks how many slots hold data, and the arrays may
 * be longer than that. A single CID is recorded with 0 in FCIDLast, which is how createWidthArray
 * tells the two kinds apart, so a range ending at CID 0 is written in the single form. Destroy
 * hands each array to SBUtils.releaseArray before the base class cleanup.
 */
package obnorix.PDF;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

// Class for managing /W arrays
public class TElPDFMetricW extends DestructibleObject {
    /**
     * Parallel storage: slot i of FCIDFirst, FCIDLast and FWidth together describe one entry, and
     * only the first FCount slots are meaningful.
     */
    protected int[] FCIDFirst;
    protected int[] FCIDLast;
    protected int[] FWidth;
    protected int FCount;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElPDFMetricW() {
        super();
        FCIDFirst = new int[0];
        FCIDLast = new int[0];
        FWidth = new int[0];
        FCount = 0;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        int[][] tempArr;
        // Each array goes through a one-element holder so releaseArray can replace the reference;
        // the field then takes back whatever the holder contains.
        tempArr = new int[1][]; ArrayHelper.initElement(tempArr, 0);
        tempArr[0] = FCIDFirst;
        SBUtils.releaseArray(tempArr);
        FCIDFirst = tempArr[0];

        tempArr = new int[1][]; ArrayHelper.initElement(tempArr, 0);
        tempArr[0] = FCIDLast;
        SBUtils.releaseArray(tempArr);
        FCIDLast = tempArr[0];

        tempArr = new int[1][]; ArrayHelper.initElement(tempArr, 0);
        tempArr[0] = FWidth;
        SBUtils.releaseArray(tempArr);
        FWidth = tempArr[0];

        super.Destroy();
    }




    public final void add(int aCID, int aWidth) {
        // grow the storage by a quarter when it is full
        if ((FWidth != null ? FWidth.length : 0) <= FCount) {
            // Only FWidth's length is checked because all three arrays are always resized together
            // to the same size. The new capacity is FCount + FCount/4 + 1, so 0 grows to 1, 4 to 6
            // and 8 to 11.
            FCIDFirst = (int[])ArrayHelper.resizeArray(FCIDFirst, new int[FCount + (FCount >>> 2) + 1], false, true);
            FCIDLast = (int[])ArrayHelper.resizeArray(FCIDLast, new int[FCount + (FCount >>> 2) + 1], false, true);
            FWidth = (int[])ArrayHelper.resizeArray(FWidth, new int[FCount + (FCount >>> 2) + 1], false, true);
        }
        FCIDFirst[FCount] = aCID;
        FCIDLast[FCount] = 0;
        FWidth[FCount] = aWidth;
        ++FCount;
    }

    public final void addRange(int aFirstCID, int aLastCID, int aWidth) {
        // grow the storage by a quarter when it is full
        if ((FWidth != null ? FWidth.length : 0) <= FCount) {
            FCIDFirst = (int[])ArrayHelper.resizeArray(FCIDFirst, new int[FCount + (FCount >>> 2) + 1], false, true);
            FCIDLast = (int[])ArrayHelper.resizeArray(FCIDLast, new int[FCount + (FCount >>> 2) + 1], false, true);
            FWidth = (int[])ArrayHelper.resizeArray(FWidth, new int[FCount + (FCount >>> 2) + 1], false, true);
        }
        FCIDFirst[FCount] = aFirstCID;
        FCIDLast[FCount] = aLastCID;
        FWidth[FCount] = aWidth;
        ++FCount;
    }

    public final TElPDFArray createWidthArray(TElPDFDocument aDocument) {
        int i;
        TElPDFReal rcid;
        TElPDFObject cw;
        TElPDFArray result;
        TElPDFArray ca;

        // Items are joined by a single space, nothing comes before the array and the file's new
        // line follows it. Rendering stays switched off while items are added and is switched back
        // on just before returning.
        result = new TElPDFArray(aDocument.FPDFFile);

        result.setBefore(SBUtils.emptyArray());
        result.setAfter(SBUtils.bytesOfString(aDocument.FPDFFile.getNewLine()));
        result.setBetween(TByteArrayConst.assign_2(SBConstants.SpaceByteArray));
        result.setRender(false);
        for (i = 0; i + 1 <= FCount; i++) {
            // Single CIDs produce "cid [w ...]" and ranges produce "first last w". For singles
            // (10, 500), (11, 600), (13, 700) followed by the range 20..30 with width 250, the
            // output is 10 [500 600] 13 [700] 20 30 250.
            if (FCIDLast[i] == 0) {
                rcid = new TElPDFReal(aDocument.FPDFFile);
                rcid.setIntValue(FCIDFirst[i]);
                rcid.setAfter(SBUtils.emptyArray());
                result.add(rcid);

                ca = new TElPDFArray(aDocument.FPDFFile);
                ca.setRender(true);
                cw = ca;
                ca.setBetween(TByteArrayConst.assign_2(SBConstants.SpaceByteArray));
                ca.setBefore(SBUtils.emptyArray());
                ca.setAfter(SBUtils.emptyArray());
                SBPDFCore.addIntObjectToArray(ca, FWidth[i]);
                // consecutive single CIDs are merged into one width list
                while (true) {
                    // A merge needs the next entry to be a single CID exactly one above the
                    // current one. Entries therefore merge only when they were added in ascending
                    // order. i advances past each merged entry, so the for loop resumes after the
                    // run.
                    if (!(i + 1 <= FCount - 1 && FCIDLast[i + 1] == 0 && FCIDFirst[i] + 1 == FCIDFirst[i + 1])) {
                        break;
                    }
                    i = i + 1;
                    SBPDFCore.addIntObjectToArray(ca, FWidth[i]);
                }
                // Every width in the inner list gets empty trailing bytes, matching the CID number
                // and the space set as the list's between bytes.
                for (int index = 0, stop = (int)(ca.getCount() - 1); index <= stop; index++) {
                    ca.getItem(index).setAfter(SBUtils.emptyArray());
                }
            } else {
                rcid = new TElPDFReal(aDocument.FPDFFile);
                rcid.setIntValue(FCIDFirst[i]);
                rcid.setAfter(SBUtils.emptyArray());
                result.add(rcid);
                rcid = new TElPDFReal(aDocument.FPDFFile);
                rcid.setIntValue(FCIDLast[i]);
                rcid.setAfter(SBUtils.emptyArray());
                result.add(rcid);
                cw = new TElPDFReal(aDocument.FPDFFile);
                ((TElPDFReal)cw).setIntValue(FWidth[i]);
                cw.setAfter(SBUtils.emptyArray());
            }
            result.add(cw);
        }
        result.setRender(true);
        return result;
    }

}
