/*
 * Builds and caches lookup tables of precomputed multiples of one curve448 group point, used for
 * fixed-base scalar multiplication. A table object is made from an affine point, which the
 * constructor also keeps in extensible and twisted extensible form; getInstance and
 * getGoldilocksInstance lazily create one shared object for each of two base points. Each table is
 * filled on first demand: a require method checks the field, takes the global lock, checks again
 * and then calls a static precompute method. That method builds the array locally and assigns it
 * to the volatile field only once it is complete. Destroy empties the tables, so a later require
 * call rebuilds them.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElFixedBaseTable448 extends DestructibleObject {
    /**
     * The base point as given; the two fields below hold the same point in extensible and then
     * twisted extensible coordinates, set together by the point constructor.
     */
    protected TSBGroupElement448_Affine FBasePoint;
    protected TSBGroupElement448_Extensible FExtBasePoint;
    protected TSBGroupElement448_TwistedExtensible FTwExtBasePoint;
    /**
     * Signed comb table of FN blocks with 2^(FT-1) normalized entries each, built by
     * precomputeTwistedFixedBase; null or empty until then.
     */
    protected volatile TSBGroupElement448_TwistedNiels[] FTwistedNielsTable;
    /**
     * Comb parameters recorded by precomputeTwistedFixedBase: number of blocks, points per block,
     * and doublings between successive points.
     */
    protected int FN;
    protected int FT;
    protected int FS;
    /**
     * Two 14-word scalars in words 0–13 and 14–27; precomputeTwistedFixedBase decides which value
     * lands in which half.
     */
    protected int[] FScalarAdjustments;
    /**
     * Odd multiples B, 3B, 5B, … of the twisted base point, 2^FWnafBitsPre entries.
     */
    protected volatile TSBGroupElement448_TwistedNiels[] FWnaf;
    protected int FWnafBitsPre;
    /**
     * Entry i holds 2^i times the extensible base point, for i from 0 to 447.
     */
    protected volatile TSBGroupElement448_Extensible[] FDoubleExtensibleTable;

    static {
        // The helper has an empty body, so this initializer has no effect.
        fpc_init_typed_consts_helper();
    }

    /**
     * Leaves the three point holders unset; only the point constructor fills them.
     */
    public TElFixedBaseTable448 () {
        FBasePoint = new TSBGroupElement448_Affine();
        FExtBasePoint = new TSBGroupElement448_Extensible();
        FTwExtBasePoint = new TSBGroupElement448_TwistedExtensible();
        
    }
    /**
     * Runs with the global lock held by requireDoubleExtensibleTable; the inner emptiness check
     * makes a second call a no-op.
     */
    public static final void precomputeDoubleExtensibleTable(EdMathRequireDoubleExtensibleTableNestedVars vars) {
        TSBGroupElement448_Extensible ExtTmp = new TSBGroupElement448_Extensible();
        int i;
        int idx;
        if ((vars.owner.FDoubleExtensibleTable == null || vars.owner.FDoubleExtensibleTable.length == 0)) {
            SBEdMath.ge448_Extensible_Copy(ExtTmp, vars.owner.FExtBasePoint);
            TSBGroupElement448_Extensible[] newTable = new TSBGroupElement448_Extensible[448];
            ArrayHelper.fillArray(newTable, 0, new TSBGroupElement448_Extensible());
            // The fresh 448-entry array is what gets filled; the old field value is not written
            // through.
            newTable = (TSBGroupElement448_Extensible[]) ArrayHelper.resizeArray(vars.owner.FDoubleExtensibleTable, newTable, false);
            SBEdMath.ge448_Extensible_Copy(newTable[0], ExtTmp);
            // With 448 entries this runs i from 1 to 447, each step doubling once more, so entry 5
            // is 32 times the base point.
            idx = (newTable != null? newTable.length:0) - 1;
            for(i = 1; i<= idx; i++) {
                SBEdMath.ge448_DoubleExtensible(ExtTmp);
                SBEdMath.ge448_Extensible_Copy(newTable[i], ExtTmp);
            }
            // Assigned only after every entry is filled, so a reader of the volatile field never
            // sees a half-built table.
            vars.owner.FDoubleExtensibleTable = newTable;
        }
    }
    
    /**
     * Returns 0 without touching any field when a parameter is below 1 or n·t·s is under 446 bits.
     * The default call (8, 4, 14) covers 448 bits and yields 64 entries.
     */
    public static final int precomputeTwistedFixedBase(EdMathRequireTwistedFixedBaseNestedVars vars, int n, int t, int s) {
        int result = 0;
        TSBGroupElement448_TwistedExtensible TwExtTmp = new TSBGroupElement448_TwistedExtensible();
        TSBGroupElement448_TwistedExtensible TwExtTmp2 = new TSBGroupElement448_TwistedExtensible();
        TSBGroupElement448_TwistedProjectiveNiels TwPNiTmp = new TSBGroupElement448_TwistedProjectiveNiels();
        int[] TmpFe = new int[16];
        TSBGroupElement448_TwistedProjectiveNiels[] TwPNiSet = new TSBGroupElement448_TwistedProjectiveNiels[0];
        ArrayHelper.fillArray(TwPNiSet, 0, new TSBGroupElement448_TwistedProjectiveNiels());
        int[][] TmpFes = new int[0][];
        int[][] OutFes = new int[0][];
        TSBGroupElement448_TwistedNiels[] TwNiTable = new TSBGroupElement448_TwistedNiels[0];
        ArrayHelper.fillArray(TwNiTable, 0, new TSBGroupElement448_TwistedNiels());
        int[] s_full_inc = new int[0];
        int Count;
        int Div58;
        int I;
        int J;
        int K;
        int Gray;
        int Bit;
        int Pos;
        int Mul;
        int Idx;
        int[][] TmpFePtrs;
        int[][][] OutFePtrs;
        if((n < 1) || (t < 1) || (s < 1)) {
            return result;
        }
        if(((n * t) * s) < 446) {
            return result;
        }
        if(((SBEdMath.G_Curve448_PrimeOrder.PrimeLow== null) || (SBEdMath.G_Curve448_PrimeOrder.PrimeLow.length == 0))) {
            SBEdMath.initializeCurve448Order();
        }
        // Parameters are stored before the table exists; the table field itself is assigned only
        // at the end.
        vars.owner.FN = n;
        vars.owner.FT = t;
        vars.owner.FS = s;
        
        SBEdMath.ge448_TwistedExtensible_Copy(TwExtTmp, vars.owner.FTwExtBasePoint);
        // One saved point per position except the last, since a block's top point never changes
        // sign.
        TSBGroupElement448_TwistedProjectiveNiels[] anon = new TSBGroupElement448_TwistedProjectiveNiels[t -1];
        ArrayHelper.fillArray(anon, 0, new TSBGroupElement448_TwistedProjectiveNiels());
        TwPNiSet = (TSBGroupElement448_TwistedProjectiveNiels[]) ArrayHelper.resizeArray(TwPNiSet, anon, false);
        // Entries in total: n blocks of 2^(t-1); for 8 and 4 that is 8 << 3 = 64.
        Count = n << (t - 1);
        TmpFes = (int[][]) ArrayHelper.resizeMultiArray(TmpFes, new int[Count][16], false, 2, (char) 73);
        OutFes = (int[][]) ArrayHelper.resizeMultiArray(OutFes, new int[Count][16], false, 2, (char) 73);
        TSBGroupElement448_TwistedNiels[] niTable = new TSBGroupElement448_TwistedNiels[Count];
        ArrayHelper.fillArray(niTable, 0, new TSBGroupElement448_TwistedNiels());
        TwNiTable = (TSBGroupElement448_TwistedNiels[]) ArrayHelper.resizeArray(TwNiTable, niTable, false);
        vars.owner.FScalarAdjustments = (int[]) ArrayHelper.resizePrimitiveArray(vars.owner.FScalarAdjustments, new int[14 * 2], false, true);
        // Index of the word holding bit n·t·s; for 448 bits it is 14, so the buffer has 15 words.
        Div58 = (n * t * s) / 32;
        s_full_inc = (int[]) ArrayHelper.resizePrimitiveArray(s_full_inc, new int[Div58 + 1], false, true);
        for(I = 0; I<= Div58; I++) {
            s_full_inc[I] = -1;
        }
        // All words at -1 plus 2^(r) in the top word, with the carry out of that word dropped,
        // leaves exactly 2^(n·t·s) − 1. For 448, r is 0, so word 14 becomes 0 and words 0–13 stay
        // all ones.
        s_full_inc[Div58] += 1 << (n * t * s) % 32;
        TmpFePtrs = new int[1][];
        ArrayHelper.resetElement(TmpFePtrs, 0);
        TmpFePtrs[0] = s_full_inc;
        SBEdMath.sc448_BarrettReduce(TmpFePtrs, Div58 + 1, 0, SBEdMath.G_Curve448_PrimeOrder);
        s_full_inc = TmpFePtrs[0];
        // The low bit of the reduced value picks its slot: words 14–27 if odd, 0–13 if even; Mul
        // points at the other slot.
        Idx = 14 * (s_full_inc[0] & 1);
        Mul = 14 * (1 - (s_full_inc[0] & 1));
        for(I = 0; I<= 13; I++) {
            vars.owner.FScalarAdjustments[Idx + I] = s_full_inc[I];
        }
        TmpFePtrs = new int[1][];
        ArrayHelper.resetElement(TmpFePtrs, 0);
        TmpFePtrs[0] = vars.owner.FScalarAdjustments;
        // Fills the other slot from the reduced value and the order's low words.
        SBEdMath.sc448_SubNrExtPacked(TmpFePtrs, Mul, s_full_inc, 14, SBEdMath.G_Curve448_PrimeOrder.PrimeLow, SBEdMath.G_Curve448_PrimeOrder.LowWordsCount, -1);
        vars.owner.FScalarAdjustments = TmpFePtrs[0];
        // Adds the top bit of the order that the low-word subtraction leaves out, when PrimeShift
        // is nonzero.
        if((SBEdMath.G_Curve448_PrimeOrder.PrimeShift) != 0) {
            vars.owner.FScalarAdjustments[Mul + SBEdMath.G_Curve448_PrimeOrder.WordsCount - 1] += 1 << SBEdMath.G_Curve448_PrimeOrder.PrimeShift;
        }
        // The point TwExtTmp advances by 2^s per step over all n·t positions, so position (I, J)
        // holds 2^(s·(I·t+J)) times the base point. TwExtTmp2 collects the sum of a block's t
        // points.
        for(I = 0; I< n; I++) {
            for(J = 0; J< t; J++) {
                if(J == 0) {
                    SBEdMath.ge448_TwistedExtensible_Copy(TwExtTmp2, TwExtTmp);
                } else {
                    SBEdMath.ge448_TwistedExtensibleToTwistedPNiels(TwPNiTmp, TwExtTmp);
                    SBEdMath.ge448_AddTwistedPNielsToTwistedExtensible(TwExtTmp2, TwPNiTmp);
                }
                // the very last block needs no further doubling
                if((J == t - 1) && (I == n - 1)) {
                    break;
                }
                SBEdMath.ge448_DoubleTwistedExtensible(TwExtTmp);
                if(J < t - 1) {
                    // Holds twice the point at position J, the amount the block sum shifts when
                    // that point's sign flips.
                    SBEdMath.ge448_TwistedExtensibleToTwistedPNiels(TwPNiSet[J], TwExtTmp);
                }
                for(K = 0; K< s - 1; K++) {
                    SBEdMath.ge448_DoubleTwistedExtensible(TwExtTmp);
                }
            }
            // walk the table in Gray code order, changing one addend per step
            J = 0;
            while(true) {
                Gray = J ^ (J >>>1);
                // The low t-1 bits of the block's last index are all ones, so the offset is the
                // complement of Gray. Gray 0 gives offset 7 for t = 4, where all points are added;
                // a set Gray bit marks a point taken with minus sign.
                Pos = (((I + 1) << (t - 1)) - 1) ^ Gray;
                SBEdMath.ge448_TwistedExtensibleToTwistedPNiels(TwPNiTmp, TwExtTmp2);
                SBEdMath.ge448_TwistedNiels_Copy(TwNiTable[Pos], TwPNiTmp.N);
                SBEdMath.fe448_Copy(TmpFes[Pos], TwPNiTmp.Z);
                // Stops after storing 2^(t-1) entries, eight when t is 4.
                if(J >= (1 << (t - 1)) - 1) {
                    break;
                }
                J++;
                // Consecutive Gray codes differ in one bit; the loop turns that bit into its
                // index, so J = 2 (Gray 3, previous 1) gives Bit 1.
                K = (J ^ (J >>>1)) ^ Gray;
                Bit = 0;
                while(K > 1) {
                    K >>>= 1;
                    Bit++;
                }
                // Tested against the old Gray: a bit turning on means that point turns negative,
                // so twice it is subtracted.
                if(((1 << Bit) & Gray) <= 0) {
                    SBEdMath.ge448_SubTwistedPNielsFromTwistedExtensible(TwExtTmp2, TwPNiSet[Bit]);
                } else {
                    SBEdMath.ge448_AddTwistedPNielsToTwistedExtensible(TwExtTmp2, TwPNiSet[Bit]);
                }
            }
        }
        OutFePtrs = new int[1][][];
        ArrayHelper.resetElement(OutFePtrs, 0);
        OutFePtrs[0] = OutFes;
        // One batched inversion of all Count Z values; each entry's A, B and C are then multiplied
        // by its inverse and fully reduced, giving entries with Z equal to one.
        SBEdMath.fe448_SimultaneousInvert(OutFePtrs, TmpFes, Count);
        OutFes = OutFePtrs[0];
        for(I = 0; I< Count; I++) {
            SBEdMath.fe448_Mul(TmpFe, TwNiTable[I].A, OutFes[I]);
            SBEdMath.fe448_StrongReduce(TmpFe);
            SBEdMath.fe448_Copy(TwNiTable[I].A, TmpFe);
            SBEdMath.fe448_Mul(TmpFe, TwNiTable[I].B, OutFes[I]);
            SBEdMath.fe448_StrongReduce(TmpFe);
            SBEdMath.fe448_Copy(TwNiTable[I].B, TmpFe);
            SBEdMath.fe448_Mul(TmpFe, TwNiTable[I].C, OutFes[I]);
            SBEdMath.fe448_StrongReduce(TmpFe);
            SBEdMath.fe448_Copy(TwNiTable[I].C, TmpFe);
        }
        vars.owner.FTwistedNielsTable = TwNiTable;
        // The result is the bitwise complement of fe448_IsZero on the first inverted Z;
        // requireTwistedFixedBase ignores it.
        result = ~SBEdMath.fe448_IsZero(OutFes[0]);
        return result;
    }
    
    public static final boolean precomputeTwistedFixedBaseWnaf(EdMathRequireTwistedFixedBaseWnafNestedVars vars, int presize) {
        boolean result = true;
        int[] TmpFe = new int[16];
        TSBGroupElement448_TwistedExtensible TwExtTmp = new TSBGroupElement448_TwistedExtensible();
        TSBGroupElement448_TwistedProjectiveNiels TwPNi = new TSBGroupElement448_TwistedProjectiveNiels();
        TSBGroupElement448_TwistedProjectiveNiels TwPNiTmp = new TSBGroupElement448_TwistedProjectiveNiels();
        int I;
        int[][] TwNiTmpFes = new int[0][];
        int[][] TwNiOutFes = new int[0][];
        int[][][] OutFePtrs;
        vars.owner.FWnafBitsPre = presize;
        TSBGroupElement448_TwistedNiels[] wnafTable = new TSBGroupElement448_TwistedNiels[1 << presize];
        ArrayHelper.fillArray(wnafTable, 0, new TSBGroupElement448_TwistedNiels());
        wnafTable = (TSBGroupElement448_TwistedNiels[]) ArrayHelper.resizeArray(vars.owner.FWnaf, wnafTable, false);
        TwNiTmpFes = (int[][]) ArrayHelper.resizeMultiArray(TwNiTmpFes, new int[1 << presize][16], false, 2, (char) 73);
        TwNiOutFes = (int[][]) ArrayHelper.resizeMultiArray(TwNiOutFes, new int[1 << presize][16], false, 2, (char) 73);
        SBEdMath.ge448_TwistedExtensible_Copy(TwExtTmp, vars.owner.FTwExtBasePoint);
        // TwPNiTmp now holds B, so the step below computes 2B + B = 3B.
        SBEdMath.ge448_TwistedExtensibleToTwistedPNiels(TwPNiTmp, TwExtTmp);
        SBEdMath.fe448_Copy(TwNiTmpFes[0], TwPNiTmp.Z);
        SBEdMath.ge448_TwistedNiels_Copy(wnafTable[0], TwPNiTmp.N);
        if(presize > 0) {
            SBEdMath.ge448_DoubleTwistedExtensible(TwExtTmp);
            // TwPNi keeps 2B, added once per loop step to move to the next odd multiple.
            SBEdMath.ge448_TwistedExtensibleToTwistedPNiels(TwPNi, TwExtTmp);
            SBEdMath.ge448_AddTwistedPNielsToTwistedExtensible(TwExtTmp, TwPNiTmp);
            SBEdMath.ge448_TwistedExtensibleToTwistedPNiels(TwPNiTmp, TwExtTmp);
            SBEdMath.fe448_Copy(TwNiTmpFes[1], TwPNiTmp.Z);
            SBEdMath.ge448_TwistedNiels_Copy(wnafTable[1], TwPNiTmp.N);
            for(I = 2; I< (1 << presize); I++) {
                SBEdMath.ge448_AddTwistedPNielsToTwistedExtensible(TwExtTmp, TwPNi);
                SBEdMath.ge448_TwistedExtensibleToTwistedPNiels(TwPNiTmp, TwExtTmp);
                SBEdMath.fe448_Copy(TwNiTmpFes[I], TwPNiTmp.Z);
                SBEdMath.ge448_TwistedNiels_Copy(wnafTable[I], TwPNiTmp.N);
            }
        }
        OutFePtrs = new int[1][][];
        ArrayHelper.resetElement(OutFePtrs, 0);
        OutFePtrs[0] = TwNiOutFes;
        // Same normalization as the comb table: a batched Z inversion, then A, B and C scaled by
        // each inverse.
        SBEdMath.fe448_SimultaneousInvert(OutFePtrs, TwNiTmpFes, 1 << presize);
        TwNiOutFes = OutFePtrs[0];
        for(I = 0; I< (1 << presize); I++) {
            SBEdMath.fe448_Mul(TmpFe, wnafTable[I].A, TwNiOutFes[I]);
            SBEdMath.fe448_StrongReduce(TmpFe);
            SBEdMath.fe448_Copy(wnafTable[I].A, TmpFe);
            SBEdMath.fe448_Mul(TmpFe, wnafTable[I].B, TwNiOutFes[I]);
            SBEdMath.fe448_StrongReduce(TmpFe);
            SBEdMath.fe448_Copy(wnafTable[I].B, TmpFe);
            SBEdMath.fe448_Mul(TmpFe, wnafTable[I].C, TwNiOutFes[I]);
            SBEdMath.fe448_StrongReduce(TmpFe);
            SBEdMath.fe448_Copy(wnafTable[I].C, TmpFe);
        }
        vars.owner.FWnaf = wnafTable;
        return result;
    }
    
    public static void fpc_init_typed_consts_helper () {
    }
    
    /**
     * Converts the point in order: affine copy, then extensible, then the twisted form that every
     * twisted table starts from.
     */
    public TElFixedBaseTable448 (TSBGroupElement448_Affine APoint) {
        this();
        SBEdMath.ge448_Affine_Copy(FBasePoint, APoint);
        SBEdMath.ge448_AffineToExtensible(FExtBasePoint, APoint);
        SBEdMath.ge448_TwistEven(FTwExtBasePoint, FExtBasePoint);
    }
    
    /**
     * Lazily creates one shared table for the base point from ge448_BasePoint. The second null
     * check under the global lock keeps two racing callers from both building it.
     */
    public static TElFixedBaseTable448 getInstance() {
        TSBGroupElement448_Affine temp;
    
        if(SBEdMath.G_FixedBaseTable448 == null) {
            temp = new TSBGroupElement448_Affine();
            SBUtils.acquireGlobalLock();
            try {
                if(SBEdMath.G_FixedBaseTable448 == null) {
                    SBEdMath.ge448_BasePoint(temp);
                    SBEdMath.G_FixedBaseTable448 = new TElFixedBaseTable448(temp);
                    SBUtils.registerGlobalObject(SBEdMath.G_FixedBaseTable448);
                }
            } finally {
                SBUtils.releaseGlobalLock();
            }
        }
        return SBEdMath.G_FixedBaseTable448;
    }
    
    /**
     * Same scheme as getInstance, but for the point from ge448_BasePoint_Goldilocks, with its own
     * shared field.
     */
    public static TElFixedBaseTable448 getGoldilocksInstance() {
        TSBGroupElement448_Affine temp;
    
        if(SBEdMath.G_FixedBaseTable448_Goldilocks == null) {
            temp = new TSBGroupElement448_Affine();
            SBUtils.acquireGlobalLock();
            try {
                if(SBEdMath.G_FixedBaseTable448_Goldilocks == null) {
                    SBEdMath.ge448_BasePoint_Goldilocks(temp);
                    SBEdMath.G_FixedBaseTable448_Goldilocks = new TElFixedBaseTable448(temp);
                    SBUtils.registerGlobalObject(SBEdMath.G_FixedBaseTable448_Goldilocks);
                }
            } finally {
                SBUtils.releaseGlobalLock();
            }
        }
        return SBEdMath.G_FixedBaseTable448_Goldilocks;
    }
    
    @Override
    public void Destroy() {
        // Empty arrays, not null, replace each table; the require methods treat both as missing
        // and would rebuild.
        TSBGroupElement448_TwistedNiels[] nielsArrayTmp1 = new TSBGroupElement448_TwistedNiels[0];
        ArrayHelper.fillArray(nielsArrayTmp1, 0, new TSBGroupElement448_TwistedNiels());
        FTwistedNielsTable = nielsArrayTmp1;
        TSBGroupElement448_TwistedNiels[] nielsArrayTmp2 = new TSBGroupElement448_TwistedNiels[0];
        ArrayHelper.fillArray(nielsArrayTmp2, 0, new TSBGroupElement448_TwistedNiels());
        FWnaf = nielsArrayTmp2;
        TSBGroupElement448_Extensible[] extensibleArrayTmp1 = new TSBGroupElement448_Extensible[0];
        ArrayHelper.fillArray(extensibleArrayTmp1, 0, new TSBGroupElement448_Extensible());
        FDoubleExtensibleTable = extensibleArrayTmp1;
        int[][] intArrayTmp1 =  new int[1][];
        ArrayHelper.resetElement(intArrayTmp1, 0);
        // releaseArray works through a one-element holder, and whatever it leaves there is written
        // back to the field.
        intArrayTmp1[0] = FScalarAdjustments;

        SBUtils.releaseArray(intArrayTmp1, 0);
        FScalarAdjustments = intArrayTmp1[0];
        super.Destroy();
    }
    
    public final void requireDoubleExtensibleTable() {
        EdMathRequireDoubleExtensibleTableNestedVars vars;
        // The vars object only carries this instance to the static precompute method.
        vars = new EdMathRequireDoubleExtensibleTableNestedVars();
        vars.owner= this;
        if((FDoubleExtensibleTable == null || FDoubleExtensibleTable.length == 0)) {
            SBUtils.acquireGlobalLock();
            try {
                if((vars.owner.FDoubleExtensibleTable == null || vars.owner.FDoubleExtensibleTable.length == 0)) {
                    precomputeDoubleExtensibleTable(vars);
                }
            } finally {
                SBUtils.releaseGlobalLock();
            }
        }
    }
    
    public final void requireTwistedFixedBase() {
        EdMathRequireTwistedFixedBaseNestedVars vars;
        vars = new EdMathRequireTwistedFixedBaseNestedVars();
        vars.owner= this;
        if((FTwistedNielsTable == null || FTwistedNielsTable.length== 0)) {
            SBUtils.acquireGlobalLock();
            try {
                if((vars.owner.FTwistedNielsTable == null || vars.owner.FTwistedNielsTable.length== 0)) {
                    // 8 blocks × 4 points × 14 doublings covers 448 scalar bits.
                    precomputeTwistedFixedBase(vars, 8, 4, 14);
                }
            } finally {
                SBUtils.releaseGlobalLock();
            }
        }
    }
    
    public final void requireTwistedFixedBaseWnaf() {
        EdMathRequireTwistedFixedBaseWnafNestedVars vars;
        vars = new EdMathRequireTwistedFixedBaseWnafNestedVars();
        vars.owner= this;
        if((FWnaf == null || FWnaf.length == 0)) {
            SBUtils.acquireGlobalLock();
            try {
                if((vars.owner.FWnaf == null || vars.owner.FWnaf.length == 0)) {
                    // Window of 5 bits, giving 32 odd multiples.
                    precomputeTwistedFixedBaseWnaf(vars, 5);
                }
            } finally {
                SBUtils.releaseGlobalLock();
            }
        }
    }

}
