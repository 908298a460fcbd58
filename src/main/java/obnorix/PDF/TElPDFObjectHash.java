/*
 * Holds a hash as a byte array. setHash stores the output of SBBufferUtils.cloneArray for the
 * given bytes, and Destroy passes the array to SBUtils.releaseArray through a one-element holder
 * before base cleanup. FHash is package-visible.
 */
package obnorix.PDF;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElPDFObjectHash extends TSBBaseObject {

    byte[] FHash;


    static {
        fpc_init_typed_consts_helper();
    }

    public TElPDFObjectHash() {
        super();
        FHash = new byte[0];

    }

    public static void fpc_init_typed_consts_helper() {
    }


    @Override
    public void Destroy() {
        byte[][] tempArr = new byte[1][]; ArrayHelper.initElement(tempArr, 0);
        tempArr[0] = FHash;
        SBUtils.releaseArray(tempArr);
        FHash = tempArr[0];
        super.Destroy();
    }

    public final void setHash(byte[] value) {
        FHash = SBBufferUtils.cloneArray(value);
    }
}
