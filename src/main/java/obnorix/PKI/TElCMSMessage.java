/*
 * Holds a CMS message as a PKCS#7 message object with optional content, and drives loading and
 * saving it. open and both createNew overloads start with reset, which replaces the PKCS#7 object
 * and frees any content, so calling them throws away earlier state. open also records the source
 * stream, which lets save refuse to write back into it. afterLoad and beforeSave are empty hooks.
 * They run at the end of open and just before saveToStream, so subclasses can adjust the message
 * there.
 */
package obnorix.PKI;

import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public class TElCMSMessage extends TSBBaseObject {
  protected TElCMSContent FContent = null;
  protected TElPKCS7Message FMessage;
  protected TElStream FStream;
  protected boolean FNew;
  protected boolean FDetached;
  protected boolean FUseUndefSize = true;
  protected boolean FReadOnly = false;

  public final void createNew(TElStream stream, long offset, long size) {
    reset();
    SBRandom.sbRndSeed(SBUtils.emptyArray());
    FContent = new TElCMSContent();
    FContent.init(stream, offset, size);
  }

  public final void createNew(byte[] data, int offset, int size) {
    reset();
    SBRandom.sbRndSeed(SBUtils.emptyArray());
    FContent = new TElCMSContent();
    FContent.init(data, offset, size);
  }

  public TElCMSMessage() {
    super();
    reset();
  }

  @Override
  public void Destroy() {
    reset();
    // reset has just created a fresh PKCS#7 object, and that object is freed here.
    Object[] aMessage = new Object[] {FMessage};
    SBUtils.freeAndNil(aMessage);
    FMessage = (TElPKCS7Message) aMessage[0];
    super.Destroy();
  }

  public void afterLoad() {
    // do nothing
  }

  public void beforeSave() {
    // do nothing
  }

  public final void clear() {
    reset();
  }

  public final void close() {
    // Only the PKCS#7 object is reset; FContent, FStream and the flags keep their values.
    FMessage.reset();
  }

  public TElCMSContent getContent() {
    return FContent;
  }

  public boolean getDetached() {
    return FDetached;
  }

  public boolean getReadOnly() {
    return FReadOnly;
  }

  public boolean getUseUndefSize() {
    return FUseUndefSize;
  }

  public final void open(TElStream stream, TElStream content, long maxSize, long contentSize) {
    reset();
    // FReadOnly is passed to the loader, and maxSize is narrowed to int, so values above
    // Integer.MAX_VALUE wrap.
    int res = FMessage.loadFromStream(stream, FReadOnly, (int) maxSize);
    if (res != 0) {
      throw new EElCMSError(9232, res, "Failed to load CMS message, error %d", res);
    }
    SBRandom.sbRndSeed(SBUtils.emptyArray());
    FNew = false;
    FStream = stream;
    if (content == null) {
      FContent = null;
    }
    else {
      FContent = new TElCMSContent();
      FContent.init(content, 0L, contentSize);
    }
    // The undefined-length setting follows the loaded encoding, overriding any value set before
    // open.
    FUseUndefSize = FMessage.getUseUndefSize();
    afterLoad();
  }

  /**
   * Leaves FMessage non-null, so close, open and save use it without checks; FDetached, FReadOnly
   * and FUseUndefSize are not touched.
   */
  public void reset() {
    FNew = true;
    if (FMessage != null) {
      Object[] aMessage = new Object[] {FMessage};
      SBUtils.freeAndNil(aMessage);
      FMessage = (TElPKCS7Message) aMessage[0];
    }
    FMessage = new TElPKCS7Message();
    if (FContent != null) {
      Object[] aContent = new Object[] {FContent};
      SBUtils.freeAndNil(aContent);
      FContent = (TElCMSContent) aContent[0];
    }
    FStream = null;
  }

  public final void save(TElStream stream) {
    if (stream == null) {
      return;
    }

    // FStream is set only by open, so after createNew or reset any non-null stream is accepted.
    if (FStream == stream) {
      throw new EElCMSError(9287, "Cannot save message to source stream");
    }

    SBRandom.sbRndSeed(SBUtils.emptyArray());
    // The flag is copied before beforeSave, so a subclass hook sees the setting that will be
    // written and can still change it.
    FMessage.setUseUndefSize(FUseUndefSize);
    beforeSave();

    FMessage.saveToStream(stream);
  }

  public void setDetached(boolean value) {
    FDetached = value;
  }

  public void setReadOnly(boolean value) {
    FReadOnly = value;
  }

  public void setUseUndefSize(boolean value) {
    FUseUndefSize = value;
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
