/*
 * Base for HTTP body encoders and decoders. Subclasses implement initialize, encodeData and
 * decodeData, the last reporting consumed input and end of body through out-parameters, while
 * subclasses add to FBytesEncoded, read back through getBytesEncoded.
 */
package obnorix.HTTP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public abstract class TElHTTPEncodingProcessor extends DestructibleObject {
    protected boolean FIsEncoder;
    protected long FBytesEncoded;

    public abstract byte[] encodeData(byte[] buffer, int offset, int len);

    public abstract byte[] decodeData(byte[] buffer, int offset, int len, int[] processed, TSBBoolean endReached);

    public abstract void initialize(boolean IsEncoder);

    public long getBytesEncoded() {
        return FBytesEncoded;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
