/*
 * Collects per-CID width and vertical metrics (width, vx, vy) in five parallel arrays and builds
 * the matching PDF array from them. Entries are appended with add for one CID or addRange for a
 * span, and createWidthArray then emits them in insertion order. FCount counts the used slots. As
 * in TElPDFMetricW, a 0 in FCIDLast marks a single CID, so a range ending at CID 0 is emitted in
 * the single form. Destroy releases all five arrays before the base class cleanup.
 */
package obnorix.PDF;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;

// Class for managing /W2 arrays
public class TElPDFMetricW2 extends DestructibleObject {
    /**
     * Slot i across all five arrays forms one entry, and capacity can exceed FCount.
     */
    protected int[] FCIDFirst;
    protected int[] FCIDLast;
    protected int[] FWidth;
    protected int[] FVX;
    protected int[] FVY;
    protected int FCount;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElPDFMetricW2() {
        super();
        FCIDFirst = new int[0];
        FCIDLast = new int[0];
        FWidth = new int[0];
        FVX = new int[0];
        FVY = new int[0];
        FCount = 0;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        int[][] tempArr;
        // Each array passes through a one-element holder so releaseArray can swap the reference;
        // the field takes back what the holder then holds.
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

        tempArr = new int[1][]; ArrayHelper.initElement(tempArr, 0);
        tempArr[0] = FVX;
        SBUtils.releaseArray(tempArr);
        FVX = tempArr[0];

        tempArr = new int[1][]; ArrayHelper.initElement(tempArr, 0);
        tempArr[0] = FVY;
        SBUtils.releaseArray(tempArr);
        FVY = tempArr[0];

        super.Destroy();
    }



    public final void add(int aCID, int aWidth, int aVX, int aVY) {
        // grow the storage by a quarter when it is full
        if ((FWidth != null ? FWidth.length : 0) <= FCount) {
            // Growth is keyed on FWidth alone because all five arrays always receive the same new
            // length, FCount + FCount/4 + 1; with 12 used slots they grow to 16.
            FCIDFirst = (int[])ArrayHelper.resizeArray(FCIDFirst, new int[FCount + (FCount >>> 2) + 1], false, true);
            FCIDLast = (int[])ArrayHelper.resizeArray(FCIDLast, new int[FCount + (FCount >>> 2) + 1], false, true);
            FWidth = (int[])ArrayHelper.resizeArray(FWidth, new int[FCount + (FCount >>> 2) + 1], false, true);
            FVX = (int[])ArrayHelper.resizeArray(FVX, new int[FCount + (FCount >>> 2) + 1], false, true);
            FVY = (int[])ArrayHelper.resizeArray(FVY, new int[FCount + (FCount >>> 2) + 1], false, true);
        }
        FCIDFirst[FCount] = aCID;
        FCIDLast[FCount] = 0;
        FWidth[FCount] = aWidth;
        FVX[FCount] = aVX;
        FVY[FCount] = aVY;
        ++FCount;
    }

    public final void addRange(int aFirstCID, int aLastCID, int aWidth, int aVX, int aVY) {
        // grow the storage by a quarter when it is full
        if ((FWidth != null ? FWidth.length : 0) <= FCount) {
            FCIDFirst = (int[])ArrayHelper.resizeArray(FCIDFirst, new int[FCount + (FCount >>> 2) + 1], false, true);
            FCIDLast = (int[])ArrayHelper.resizeArray(FCIDLast, new int[FCount + (FCount >>> 2) + 1], false, true);
            FWidth = (int[])ArrayHelper.resizeArray(FWidth, new int[FCount + (FCount >>> 2) + 1], false, true);
            FVX = (int[])ArrayHelper.resizeArray(FVX, new int[FCount + (FCount >>> 2) + 1], false, true);
            FVY = (int[])ArrayHelper.resizeArray(FVY, new int[FCount + (FCount >>> 2) + 1], false, true);
        }
        FCIDFirst[FCount] = aFirstCID;
        FCIDLast[FCount] = aLastCID;
        FWidth[FCount] = aWidth;
        FVX[FCount] = aVX;
        FVY[FCount] = aVY;
        ++FCount;
    }

    public final TElPDFArray createWidthArray(TElPDFDocument aDocument)  {
        TElPDFArray result;
        int i;
        TElPDFObject cw;
        TElPDFReal rcid;
        TElPDFArray ca;

        // Unlike TElPDFMetricW, no before, after or between bytes are set here, so the array and
        // its items keep the ones they were created with.
        result = new TElPDFArray(aDocument.FPDFFile);

        result.setRender(false);

        for (i = 0; i <= FCount - 1; i++) {
            // A range gives five numbers: first, last, width, vx, vy. For example, addRange(5, 9,
            // 1000, 500, 880) yields 5 9 1000 500 880, with the fifth number added through cw
            // after the branch.
            if (FCIDLast[i] != 0)
            {
                rcid = new TElPDFReal(aDocument.FPDFFile);
                rcid.setIntValue(FCIDFirst[i]); 
                result.add(rcid);
                rcid = new TElPDFReal(aDocument.FPDFFile);
                rcid.setIntValue(FCIDLast[i]); 
                result.add(rcid);
                rcid = new TElPDFReal(aDocument.FPDFFile);
                rcid.setIntValue(FWidth[i]); 
                result.add(rcid);
                rcid = new TElPDFReal(aDocument.FPDFFile);
                rcid.setIntValue(FVX[i]); 
                result.add(rcid);
                cw = new TElPDFReal(aDocument.FPDFFile);
                ((TElPDFReal)cw).setIntValue(FVY[i]); 
            }
            else
            {
                // A single CID gives cid [width vx vy], and neighbouring CIDs are not merged. So
                // add(7, ...) followed by add(8, ...) yields two separate cid-and-list pairs.
                rcid = new TElPDFReal(aDocument.FPDFFile);
                rcid.setIntValue(FCIDFirst[i]);
                result.add(rcid);
                ca = new TElPDFArray(aDocument.FPDFFile);
                ca.setRender(true);
                cw = ca;
                SBPDFCore.addIntObjectToArray(ca, FWidth[i]);
                SBPDFCore.addIntObjectToArray(ca, FVX[i]);
                SBPDFCore.addIntObjectToArray(ca, FVY[i]);
            }
            result.add(cw);
        }

        result.setRender(true);

        return result;

    }

}
