/*
 * Exposes one WebDAV listing entry as properties backed by a DavEntry. Getters read its fields
 * directly. Setters write them, turning any OperationException into ObnoRixException while runtime
 * exceptions pass through unchanged. An instance either wraps a DavEntry it is given and shares
 * that object's state, or starts with a new DavEntry of its own. clone breaks that sharing by
 * building a separate DavEntry through newInstance and copyFrom.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.DavEntry;
import app.signing.OperationException;

public class WebDAVListEntry implements Cloneable {

  /**
   * Keeps the given DavEntry itself, so changes made through this wrapper show up for anyone else
   * holding it. With a null argument every accessor throws NullPointerException.
   */
  public WebDAVListEntry(DavEntry field) {
    entry = field;
  }

  public DavEntry getEntry() {
    return entry;
  }
  private DavEntry entry;

  /**
   * Starts from a DavEntry made by its no-argument constructor, so values are whatever that class
   * sets by default.
   */
  public WebDAVListEntry() {
    entry = new DavEntry();
  }

  /**
   * Does not use super.clone. The entry creates a new instance of its own kind and copies its
   * state into it, and the copy is wrapped, so the clone and the original no longer share a
   * DavEntry.
   */
  @Override
  public Object clone() {
    CloneableState peerEntry = entry;
    CloneableState resultEntry = peerEntry.newInstance();
    resultEntry.copyFrom(peerEntry);
    return new WebDAVListEntry((DavEntry) resultEntry);
  }

  public String getATime() {
    return entry.aTime;
  }

  /**
   * Stores the time string exactly as given. Like the other time setters, it does not parse or
   * check the value.
   */
  public void setATime(String value) throws ObnoRixException {
    try {
      entry.aTime = value;
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String getCTime() {
    return entry.cTime;
  }

  public void setCTime(String value) throws ObnoRixException {
    try {
      entry.cTime = value;
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String getContentType() {
    return entry.displayName;
  }

  public void setContentType(String value) throws ObnoRixException {
    // The value is not stored.
  }

  public boolean getDirectory() {
    return entry.directory;
  }

  /**
   * Only the flag changes; the URL and size fields stay as they are.
   */
  public void setDirectory(boolean value) throws ObnoRixException {
    try {
      entry.directory = value;
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String getDisplayName() {
    return entry.displayName;
  }

  public void setDisplayName(String value) throws ObnoRixException {
    try {
      entry.displayName = value;
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String getETag() {
    return entry.eTag;
  }

  public void setETag(String value) throws ObnoRixException {
    try {
      entry.eTag = value;
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Stored separately from url and parentURL, and nothing here keeps the three consistent.
   */
  public String getFullURL() {
    return entry.fullURL;
  }

  public void setFullURL(String value) throws ObnoRixException {
    try {
      entry.fullURL = value;
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String getMTime() {
    return entry.mTime;
  }

  public void setMTime(String value) throws ObnoRixException {
    try {
      entry.mTime = value;
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String getParentURL() {
    return entry.parentURL;
  }

  public void setParentURL(String value) throws ObnoRixException {
    try {
      entry.parentURL = value;
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public long getSize() {
    return entry.size;
  }

  /**
   * Any long is accepted, including negative values, and stored as given.
   */
  public void setSize(long value) throws ObnoRixException {
    try {
      entry.size = value;
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public boolean getSupportsExclusiveLock() {
    return entry.supportsExclusiveLock;
  }

  /**
   * The exclusive and shared lock flags are independent fields, so both can be true at once.
   */
  public void setSupportsExclusiveLock(boolean value) throws ObnoRixException {
    try {
      entry.supportsExclusiveLock = value;
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public boolean getSupportsSharedLock() {
    return entry.supportsSharedLock;
  }

  public void setSupportsSharedLock(boolean value) throws ObnoRixException {
    try {
      entry.supportsSharedLock = value;
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String getURL() {
    return entry.url;
  }

  public void setURL(String value) throws ObnoRixException {
    try {
      entry.url = value;
    } catch (java.lang.RuntimeException __ex) {
      throw __ex;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
}
