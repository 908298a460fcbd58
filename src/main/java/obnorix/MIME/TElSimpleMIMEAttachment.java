/*
 * Describes one MIME attachment: its name, content type, disposition, content id and a content
 * stream. FDisposeStream decides whether this object frees the stream when it is replaced or when
 * the object is destroyed. attachFile is a shortcut that opens a file, takes ownership of it and
 * names the attachment after the file.
 */
package obnorix.MIME;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public class TElSimpleMIMEAttachment extends TSBBaseObject {
  protected String FContentDisposition = "attachment";
  protected String FContentId;
  protected String FContentType;
  /**
   * Owned only when FDisposeStream is true; otherwise the caller stays responsible for freeing it.
   */
  protected TElStream FContentStream;
  protected boolean FDisposeStream;
  protected String FName;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElSimpleMIMEAttachment() {
    super();
    FContentId = SBStrUtils.EmptyString;
    FContentType = "application/octet-stream";
    FContentStream = null;
    FDisposeStream = true;
    FName = SBStrUtils.EmptyString;
  }

  public static void fpc_init_typed_consts_helper() {}

  @Override
  public void Destroy() {
    // Routing through setContentStream frees the stream only if it is owned.
    setContentStream((TElStream) null);
    String[] array_ = new String[1];
    // Each string field is released through a one-element array, and whatever releaseString leaves
    // is written back into the field.
    ArrayHelper.initStrings(array_, 0);
    array_[0] = FContentDisposition;
    SBUtils.releaseString(array_);
    FContentDisposition = array_[0];
    array_ = new String[1];
    ArrayHelper.initStrings(array_, 0);
    array_[0] = FContentId;
    SBUtils.releaseString(array_);
    FContentId = array_[0];
    array_ = new String[1];
    ArrayHelper.initStrings(array_, 0);
    array_[0] = FContentType;
    SBUtils.releaseString(array_);
    FContentType = array_[0];
    array_ = new String[1];
    ArrayHelper.initStrings(array_, 0);
    array_[0] = FName;
    SBUtils.releaseString(array_);
    FName = array_[0];
    super.Destroy();
  }

  public final void attachFile(String fileName) {
    // The previous stream is freed according to the old flag, because ownership is set to true
    // only after the replacement.
    setContentStream(new TElFileStream(fileName, "r", false));
    FDisposeStream = true;
    // Only the file-name part of the path becomes the attachment name.
    setName(SBStrUtils.sbExtractFileName(fileName));
  }

  public String getContentDisposition() {
    return FContentDisposition;
  }

  public String getContentId() {
    return FContentId;
  }

  public TElStream getContentStream() {
    return FContentStream;
  }

  public String getContentType() {
    return FContentType;
  }

  public boolean getDisposeStream() {
    return FDisposeStream;
  }

  public String getName() {
    return FName;
  }

  public void setContentDisposition(String newValue) {
    FContentDisposition = newValue;
  }

  public void setContentId(String newValue) {
    FContentId = newValue;
  }

  public final void setContentStream(TElStream newValue) {
    if (FContentStream != null) {
      // A shared stream (flag false) is dropped without being freed.
      if (FDisposeStream) {
        Object[] array_ = new Object[]{FContentStream};
        SBUtils.freeAndNil(array_);
        FContentStream = (TElStream) (array_[0]);
      }
    }
    FContentStream = newValue;
  }

  public void setContentType(String newValue) {
    FContentType = newValue;
  }

  public void setDisposeStream(boolean newValue) {
    FDisposeStream = newValue;
  }

  public void setName(String newValue) {
    FName = newValue;
  }

}
