/*
 * Holds one mutable record of name parts, dates, a byte payload, text fields, an offset and a
 * placeholder flag, copied through the Copyable contract. Every constructor calls reset first, so
 * fields start from known defaults before a placeholder mark or name parsing is applied.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;

public final class ListItem extends Copyable {
  public String suffix;
  public String prefix;
  public Date createdTime;
  public byte[] payload;
  public String label;
  public String tag;
  public String comment;
  public java.util.Date lastModified;
  public java.util.Date expiryDate;
  public long offset;
  public boolean placeholder;
  
  public ListItem() {
    super();
    reset();
  }
  
  @Override
  public final Copyable newInstance() {
    return new ListItem();
  }
  
  /**
   * Defaults are empty strings, dates at OLE date zero, an empty payload, offset -1 and
   * placeholder false.
   */
  public final void reset() {
    suffix = "";
    prefix = "";
    createdTime = ValueUtils.fromOleDate(0.0);
    payload = ValueUtils.resizeBytes(0, (byte[]) null);
    label = "";
    tag = "";
    comment = "";
    placeholder = false;
    lastModified = ValueUtils.fromOleDate(0.0);
    expiryDate = ValueUtils.fromOleDate(0.0);
    offset = -1;
  }
  
  /**
   * The int argument's value is never read; any call yields a reset item with placeholder set.
   */
  public ListItem(int placeholder) {
    super();
    reset();
    this.placeholder = true;
  }
  
  @Override
  public final void copyFrom(Copyable source) {
    // A null source returns this item to its defaults rather than failing.
    if (source == null) {
      reset();
      return;
    }
    if (!(source instanceof ListItem)) {
      ValueUtils.throwInvalidCast();
    }
    ListItem other = (ListItem) source;
    suffix = other.suffix;
    prefix = other.prefix;
    // Dates and payload are cloned so the two items share no mutable state; the strings are
    // immutable and are shared.
    createdTime = SBDateUtils.dateTimeClone(other.createdTime);
    payload = ValueUtils.cloneBytes(other.payload);
    label = other.label;
    tag = other.tag;
    comment = other.comment;
    placeholder = other.placeholder;
    lastModified = SBDateUtils.dateTimeClone(other.lastModified);
    expiryDate = SBDateUtils.dateTimeClone(other.expiryDate);
    offset = other.offset;
  }
  
  public ListItem(String names) {
    super();
    reset();
    setNames(names);
  }
  
  // "prefix/suffix" is split in two; anything else is taken as the prefix alone
  public final void setNames(String names) {
    // For example "a/b" gives prefix "a" and suffix "b", while "a" or "a/b/c" becomes the whole
    // prefix and leaves suffix as it was.
    String[] items = SBStrUtils.stringSplit(names, '/');
    if ((items != null) && (items.length == 2)) {
      this.prefix = items[0];
      suffix = items[1];
    } else {
      this.prefix = names;
    }
  }
}
