/*
 * Defines a theme palette of 58 Compose colors as static long fields, each the value
 * `ColorKt.Color` returns for a 32-bit ARGB integer given as a long literal. Every field is
 * computed once, in the static initializer, the first time the class is used, and many fields
 * share the same literal. Callers read the fields directly, since the class is abstract and
 * declares no methods.
 */
package app.ui.theme;

import androidx.compose.ui.graphics.ColorKt;

public abstract class ColorPalette {

    /**
     * Each field holds Compose's packed Color representation rather than the literal itself, so it
     * belongs where a Color value is expected and is not to be passed back into `ColorKt.Color`.
     */
    public static final long colorA;
    public static final long colorAA;
    public static final long colorAB;
    public static final long colorAC;
    public static final long colorAD;
    public static final long colorAE;
    public static final long colorAF;
    public static final long colorAG;
    public static final long colorAH;
    public static final long colorAI;
    public static final long colorAJ;
    public static final long colorAK;
    public static final long colorAL;
    public static final long colorAM;
    public static final long colorAN;
    public static final long colorAO;
    public static final long colorAP;
    public static final long colorAQ;
    public static final long colorAR;
    public static final long colorAS;
    public static final long colorAT;
    public static final long colorAU;
    public static final long colorAV;
    public static final long colorAW;
    public static final long colorAX;
    public static final long colorAY;
    public static final long colorAZ;
    public static final long colorB;
    public static final long colorBA;
    public static final long colorBB;
    public static final long colorBC;
    public static final long colorBD;
    public static final long colorBE;
    public static final long colorBF;
    public static final long colorC;
    public static final long colorD;
    public static final long colorE;
    public static final long colorF;
    public static final long colorG;
    public static final long colorH;
    public static final long colorI;
    public static final long colorJ;
    public static final long colorK;
    public static final long colorL;
    public static final long colorM;
    public static final long colorN;
    public static final long colorO;
    public static final long colorP;
    public static final long colorQ;
    public static final long colorR;
    public static final long colorS;
    public static final long colorT;
    public static final long colorU;
    public static final long colorV;
    public static final long colorW;
    public static final long colorX;
    public static final long colorY;
    public static final long colorZ;

    static {
        // `colorAA` and `colorBC` are built from this same literal, but each field is separate, so
        // changing one literal here leaves those two unchanged.
        colorA = ColorKt.Color(4280115110L);
        // `colorF`, `colorJ`, `colorO` and one discarded call near the end of the block use this
        // same literal.
        colorB = ColorKt.Color(4294967295L);
        // `colorK`, `colorAG` and `colorAO` repeat this literal.
        colorC = ColorKt.Color(4292142079L);
        colorD = ColorKt.Color(4278197306L);
        colorE = ColorKt.Color(4283719537L);
        colorF = ColorKt.Color(4294967295L);
        // `colorAK` reuses this literal.
        colorG = ColorKt.Color(4292404216L);
        colorH = ColorKt.Color(4279311403L);
        colorI = ColorKt.Color(4280180646L);
        colorJ = ColorKt.Color(4294967295L);
        colorK = ColorKt.Color(4292142079L);
        colorL = ColorKt.Color(4278197306L);
        colorM = ColorKt.Color(4290386458L);
        colorN = ColorKt.Color(4294957782L);
        colorO = ColorKt.Color(4294967295L);
        colorP = ColorKt.Color(4282449922L);
        // `colorS` reuses this literal.
        colorQ = ColorKt.Color(4294835455L);
        // `colorT`, `colorAT`, `colorAV` and `colorBA` reuse this literal.
        colorR = ColorKt.Color(4279901214L);
        colorS = ColorKt.Color(4294835455L);
        colorT = ColorKt.Color(4279901214L);
        colorU = ColorKt.Color(4292928236L);
        // `colorAX` and `colorBE` reuse this literal.
        colorV = ColorKt.Color(4282599246L);
        colorW = ColorKt.Color(4285822847L);
        colorX = ColorKt.Color(4294045940L);
        colorY = ColorKt.Color(4281282611L);
        // `colorAD`, `colorAL` and `colorBD` reuse this literal.
        colorZ = ColorKt.Color(4289054975L);
        // Colors created without being stored are unused palette entries
        ColorKt.Color(4278190080L);
        colorAA = ColorKt.Color(4280115110L);
        colorAB = ColorKt.Color(4291020495L);
        colorAC = ColorKt.Color(4278190080L);
        colorAD = ColorKt.Color(4289054975L);
        colorAE = ColorKt.Color(4278202718L);
        colorAF = ColorKt.Color(4278208389L);
        colorAG = ColorKt.Color(4292142079L);
        colorAH = ColorKt.Color(4290562012L);
        colorAI = ColorKt.Color(4280693057L);
        colorAJ = ColorKt.Color(4282206040L);
        colorAK = ColorKt.Color(4292404216L);
        colorAL = ColorKt.Color(4289054975L);
        colorAM = ColorKt.Color(4278202718L);
        colorAN = ColorKt.Color(4278208389L);
        colorAO = ColorKt.Color(4292142079L);
        colorAP = ColorKt.Color(4294948011L);
        colorAQ = ColorKt.Color(4287823882L);
        colorAR = ColorKt.Color(4285071365L);
        colorAS = ColorKt.Color(4294957782L);
        colorAT = ColorKt.Color(4279901214L);
        // `colorAW` and `colorBB` reuse this literal.
        colorAU = ColorKt.Color(4293124838L);
        colorAV = ColorKt.Color(4279901214L);
        colorAW = ColorKt.Color(4293124838L);
        colorAX = ColorKt.Color(4282599246L);
        colorAY = ColorKt.Color(4291020495L);
        colorAZ = ColorKt.Color(4287467929L);
        colorBA = ColorKt.Color(4279901214L);
        colorBB = ColorKt.Color(4293124838L);
        colorBC = ColorKt.Color(4280115110L);
        ColorKt.Color(4278190080L);
        colorBD = ColorKt.Color(4289054975L);
        colorBE = ColorKt.Color(4282599246L);
        colorBF = ColorKt.Color(4278190080L);
        // The remaining ten calls also discard their results; they run during class initialization
        // but set no field, so the stored palette ends at `colorBF`.
        ColorKt.Color(4294944550L);
        ColorKt.Color(4278227787L);
        ColorKt.Color(4278218038L);
        ColorKt.Color(4294967295L);
        ColorKt.Color(4286970534L);
        ColorKt.Color(4278198540L);
        ColorKt.Color(4285062540L);
        ColorKt.Color(4278204697L);
        ColorKt.Color(4278211111L);
        ColorKt.Color(4286970534L);
    }
}
