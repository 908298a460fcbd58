/*
 * Keeps a list of known elliptic-curve entries, each pairing an OID byte array with a name and a
 * bit count, and answers lookups by OID. Every new directory fills the list from its instance
 * initializer, in textual order, before the constructor body runs. getKeyBits and isKnownCurve
 * both scan that list from index 0, compare OID bytes by content and stop at the first match, so
 * when two entries share an OID the earlier one decides the result. Destroy releases the list
 * through SBUtils.freeAndNil before the base teardown.
 */
package obnorix.PKI;

import app.crypto.support.AnsiString;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

class TElPKCS11ECParamsDirectory extends TSBBaseObject {
    static {
        // Runs the empty helper below when the class is loaded; it has no effect on the curve
        // list, which is filled per instance.
        TElPKCS11ECParamsDirectory.fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Holds TElPKCS11KnownECCurveInfo entries in insertion order; this initializer must stay above
     * the instance initializer block, because Java runs both in textual order and the block adds
     * to this list.
     */
    protected ArrayList FKnownCurves = new ArrayList(); // of TElPKCS11KnownECCurveInfo;

    @Override
    public void Destroy() {
        // freeAndNil takes a one-element array so it can replace the reference it was handed; the
        // field is then read back from slot 0 so it holds whatever the helper left there.
        Object[] freeHolder = new Object[1];
        freeHolder[0] = FKnownCurves;
        SBUtils.freeAndNil(freeHolder);
        FKnownCurves = (ArrayList)freeHolder[0];
        super.Destroy();
    }

    /**
     * Appends a new entry at the end without checking for an existing OID; since lookups return
     * the first match, a later entry with a repeated OID is never reached by either lookup.
     */
    public final void addKnownCurve(String AName, byte[] AOID, int ABits) {
        TElPKCS11KnownECCurveInfo i;

        i = new TElPKCS11KnownECCurveInfo();
        i.FName = AName;
        i.FOID = SBBufferUtils.cloneArray(AOID);
        i.FBits = ABits;
        FKnownCurves.add_2(i);
    }

    public final void addKnownCurve(String AName, TByteArrayConst AOID, int ABits) {
        // Converts the constant to a plain byte array and defers to the overload above, so both
        // paths store entries the same way.
        addKnownCurve(AName, TByteArrayConst.toByteArray(AOID), ABits);
    }

    /**
     * Returns the bit count of the first entry whose OID bytes equal AOID, or 0 when nothing
     * matches or the list is empty, so a miss cannot be told apart from an entry registered with 0
     * bits. Example: with entries A→160 then B→256, asking for B checks A, then B, and returns
     * 256.
     */
    public final int getKeyBits(byte[] AOID) {
        int i;

        int stop0 = FKnownCurves.getCount() - 1;
        // stop0 is -1 for an empty list; the guard keeps the do-while, whose body always runs at
        // least once, from reading index 0 of an empty list.
        if (stop0 >= 0) {
            i = -1;
            do {
                i++;
                // The cast relies on every item being a TElPKCS11KnownECCurveInfo, which holds
                // while entries are added only through addKnownCurve.
                if (SBBufferUtils.compareContent(((TElPKCS11KnownECCurveInfo)(FKnownCurves.getItem(i))).FOID, AOID))
                    return ((TElPKCS11KnownECCurveInfo)(FKnownCurves.getItem(i))).FBits;

            } while (!(i == stop0));
        }
        return 0;
    }

    /**
     * Same first-match scan as getKeyBits, but reports only whether any entry matched; result
     * stays false on an empty list or a miss.
     */
    public final boolean isKnownCurve(byte[] AOID) {
        boolean result;
        int i;

        result = false;

        int stop0 = FKnownCurves.getCount() - 1;
        if (stop0 >= 0) {
            i = -1;
            do {
                i++;
                if (SBBufferUtils.compareContent(((TElPKCS11KnownECCurveInfo)(FKnownCurves.getItem(i))).FOID, AOID))
                    return true;

            } while (!(i == stop0));
        }
        return result;
    }

    {
        // Each instance registers its 69 entries here, after FKnownCurves has been created and
        // before the constructor body; the order below is the scan order for both lookups.
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 112);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 112);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 128);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 128);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 160);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 160);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 160);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 192);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 224);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 224);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 256);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 384);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 521);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 192);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 192);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 192);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 239);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 239);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 239);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 256);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 113);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 113);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 131);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 131);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 163);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 163);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 163);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 193);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 193);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 233);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 233);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 239);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 283);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 283);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 409);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 409);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 571);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 571);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 163);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 163);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 163);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 176);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 191);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 191);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 191);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 208);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 239);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 239);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 239);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 272);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 304);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 359);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 368);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 431);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 160);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 160);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 192);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 192);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 224);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 224);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 256);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 256);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 320);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 320);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 384);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 384);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 512);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 512);
        addKnownCurve("", SBUtils.createByteArrayConst(AnsiString.toBytes("")), 256);
    }

    /**
     * super() runs first, then the field initializer and the registration block above, so a
     * directory is fully populated once constructed.
     */
    public TElPKCS11ECParamsDirectory() {
        super();
    }
}
