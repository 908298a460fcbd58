/*
 * Keeps a stream's contents as a byte array converted to and from String with SBUtils.wideStringOf
 * and wideBytesOf.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TPlWideStringStream extends TPlCustomStringStream {

  static {
    fpc_init_typed_consts_helper();
  }

  public TPlWideStringStream() {
    super();
  }

  public final String getData() {
    return SBUtils.wideStringOf(fData);
  }

  /**
   * Replacing the data rewinds fPosition to 0 and sets fSize to the byte length, or to 0 when the
   * conversion yields null.
   */
  public final void setData(String value) {
    byte[] Src = SBUtils.wideBytesOf(value);
    fData = Src;
    fPosition = 0
                ;
    if (Src != null) {
      fSize = Src.length
              ;
    }
    else {
      fSize = 0
              ;
    }

  }

  @Override
  public void internalSetSize(long NewSize) {
    // Negative sizes are treated as zero; the size is rounded up to an even byte count
    if (NewSize < 0) {
      NewSize = 0
                ;
    }

    long ActualNewSize = 0L;
    // Rounds up so the stored size is always even: 5 gives (6 >>> 1) << 1 = 6, while 4 stays 4;
    // the parent then records that even size.
    ActualNewSize = (NewSize + 1) >>> 1 << 1;
    fData =  (byte[]) ArrayHelper.resize(fData, new byte[(int)ActualNewSize], false, true);
    super.internalSetSize(ActualNewSize);
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
