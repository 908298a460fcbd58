/*
 * Carries the geometry of one PDF page: integer width, height and rotation, the crop and media
 * boxes as lower-left and upper-right coordinates, a user unit, and the page dictionary. Only
 * getters are public, so the package-visible fields are filled directly by code in the same
 * package. Destroy clears the dictionary reference without destroying the dictionary.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;

public class TElPDFPageInfo extends DestructibleObject {

    public TElPDFPageInfo() {
        super();
        FWidth = 0;
        FHeight = 0;
        FRotate = 0;
        FCropLLX = 0.0;
        FCropLLY = 0.0;
        FCropURX = 0.0;
        FCropURY = 0.0;
        FMediaLLX = 0.0;
        FMediaLLY = 0.0;
        FMediaURX = 0.0;
        FMediaURY = 0.0;
        // The user unit starts at 1, while every other number starts at zero.
        FUserUnit = 1;
        FPageObj = null;
    }

    @Override
    public void Destroy() {
        FPageObj = null;
        super.Destroy();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Returns true only when all four crop coordinates are exactly 0.0, which is the state the
     * constructor leaves. A crop box deliberately set to all zeros therefore reads the same as one
     * that was never set.
     */
    public final boolean cropBoxEmpty() {
        boolean result;
        result = 0.0 == FCropLLX && 0.0 == FCropLLY && 0.0 == FCropURX && 0.0 == FCropURY;
        return result;
    }

    public double getCropLLX() {
        double result;
        result = FCropLLX;
        return result;
    }

    public double getCropLLY() {
        double result;
        result = FCropLLY;
        return result;
    }

    public double getCropURX() {
        double result;
        result = FCropURX;
        return result;
    }

    public double getCropURY() {
        double result;
        result = FCropURY;
        return result;
    }

    public int getHeight() {
        int result;
        result = FHeight;
        return result;
    }

    public double getMediaLLX() {
        double result;
        result = FMediaLLX;
        return result;
    }

    public double getMediaLLY() {
        double result;
        result = FMediaLLY;
        return result;
    }

    public double getMediaURX() {
        double result;
        result = FMediaURX;
        return result;
    }

    public double getMediaURY() {
        double result;
        result = FMediaURY;
        return result;
    }

    public TElPDFDictionary getPageObject() {
        TElPDFDictionary result;
        result = FPageObj;
        return result;
    }

    public int getRotate() {
        int result;
        result = FRotate;
        return result;
    }

    public double getUserUnit() {
        double result;
        result = FUserUnit;
        return result;
    }

    public int getWidth() {
        int result;
        result = FWidth;
        return result;
    }

    int FWidth;
    int FHeight;
    double FCropLLX;
    double FCropLLY;
    double FCropURX;
    double FCropURY;
    double FMediaLLX;
    double FMediaLLY;
    double FMediaURX;
    double FMediaURY;
    int FRotate;
    double FUserUnit;
    /**
     * Destroy only clears this reference; it does not destroy the dictionary.
     */
    TElPDFDictionary FPageObj;
}
