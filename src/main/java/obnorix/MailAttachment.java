package obnorix;

import app.signing.CloneableState;
import app.signing.FileEntry;
import app.signing.OperationException;
import app.signing.ValueUtils;

public class MailAttachment implements Cloneable {
  private FileEntry delegate;

  public MailAttachment(String fileName) {
    delegate = new FileEntry(fileName);
  }

  @Override public Object clone() {
    CloneableState copy = delegate.newInstance();
    copy.assign(delegate);
    return new MailAttachment((FileEntry) copy);
  }

  public String getContentSubtype() {
    return delegate.suffix;
  }

  public String getContentType() {
    return delegate.prefix;
  }

  public String getCreationDate() {
    return ValueUtils.formatDateTime(delegate.createdTime);
  }

  public byte[] getData() {
    // Returns the stored array itself, so changes the caller makes to it alter the attachment.
    return delegate.payload;
  }

  public String getDescription() {
    return delegate.label;
  }

  public String getFileName() {
    return delegate.tag;
  }

  public String getID() {
    return delegate.comment;
  }

  public String getModificationDate() {
    return ValueUtils.formatDateTime(delegate.lastModified);
  }

  public String getReadDate() {
    return ValueUtils.formatDateTime(delegate.expiryDate);
  }

  public long getSize() {
    // Read from offset, which only setSize writes in this class; setData leaves it unchanged.
    return delegate.offset;
  }

  public void setContentSubtype(String value) throws ObnoRixException {
    try { delegate.suffix = value; } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  /**
   * An OperationException from parsing is rethrown as ObnoRixException.
   */
  public void setCreationDate(String value) throws ObnoRixException {
    try { delegate.createdTime = ValueUtils.parseDateTime(value); } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setData(byte[] value) throws ObnoRixException {
    try {
      // Copies the input first so later changes to the caller's array can't reach the attachment;
      // null is passed on as null.
      byte[] copy = value != null ? (byte[]) value.clone() : null;
      delegate.payload = ValueUtils.normalizeBytes(copy);
    } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setDescription(String value) throws ObnoRixException {
    try { delegate.label = value; } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setFileName(String value) throws ObnoRixException {
    try { delegate.tag = value; } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setID(String value) throws ObnoRixException {
    try { delegate.comment = value; } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setModificationDate(String value) throws ObnoRixException {
    try { delegate.lastModified = ValueUtils.parseDateTime(value); } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setReadDate(String value) throws ObnoRixException {
    // A parse failure leaves expiryDate unchanged, since the assignment happens only after
    // parseDateTime returns.
    try { delegate.expiryDate = ValueUtils.parseDateTime(value); } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public void setSize(long value) throws ObnoRixException {
    try { delegate.offset = value; } catch (OperationException e) { throw new ObnoRixException(e); }
  }

  public MailAttachment(FileEntry delegate) {
    this.delegate = delegate;
  }

  public FileEntry getDelegate() {
    return delegate;
  }

  public void setContentType(String value) throws ObnoRixException {
    // Goes through FileEntry.setContentType, unlike setContentSubtype which writes suffix
    // directly.
    try { delegate.setContentType(value); } catch (OperationException e) { throw new ObnoRixException(e); }
  }
}
