package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.NumberBuffer;

public final class SBMath {

    final public static short MAXDIGIT = 768;

    final public static byte RandKeyLength = 2;


    static final String SMathOperationCanceled = "Mathematical operation canceled";
    static final short SmallPrimesCount = 2048;

    public static final String sDivisionByZero = "Division by zero";
    public static final String sNumberTooLarge = "Number too large";

    static int[] SmallPrimes;
    static byte[] HexSyms;

    static NumberBuffer Q1;
    static NumberBuffer R1;
    static NumberBuffer R2;

    static {
        // Fill the small prime table and the hex symbol table from packed data
        SmallPrimes = new int[SmallPrimesCount];
        HexSyms = new byte[16];
        ArrayHelper.loadInts("",
                SmallPrimes, SmallPrimesCount);
        ArrayHelper.loadBytes(16, "", HexSyms);
        Q1 = new NumberBuffer();
        R1 = new NumberBuffer();
        R2 = new NumberBuffer();
    }
}
