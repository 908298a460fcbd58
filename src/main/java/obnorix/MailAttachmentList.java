/*
 * Adapts a list of FileEntry objects to MailAttachment values on top of ListWrapper: convertIn
 * unwraps an attachment to its entry and convertOut wraps an entry in a new MailAttachment. Bulk
 * adds insert clones of the given attachments, and clone copies every entry into a new
 * Vector-backed list that keeps the read-only flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.FileEntryList;
import app.signing.FileEntry;
import app.signing.ListWrapper;

public final class MailAttachmentList extends ListWrapper implements Cloneable {
  public MailAttachmentList() {
    super(new FileEntryList(), false);
  }

  public Object getBackingList() {
    return wrapped;
  }

  @Override public boolean addAll(int index, Collection<? extends MailAttachment> values) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }
    Iterator<? extends MailAttachment> iter = values.iterator();
    boolean result = iter.hasNext();
    for (; iter.hasNext(); index++) {
      try {
        // lets the compiler accept the fallback branch below
        if (false) {
          throw (CloneNotSupportedException) null;
        }
        // Inserts a clone rather than the caller's object, so later edits to that attachment don't
        // change the list; each element goes one index after the last.
        add(index, (MailAttachment) iter.next().clone());
      } catch (CloneNotSupportedException ex) {
        index++;
        add(index, (MailAttachment) iter.next());
      }
    }

    return result;
  }

  @Override public Object clone() {
    Vector clones = new Vector();
    for (int i = 0; i < size(); ++i) {
      FileEntry entry = toInternal((MailAttachment) get(i));
      CloneableState copy = entry.newInstance();
      copy.assign(entry);
      clones.add(copy);
    }
    return new MailAttachmentList(clones, readOnly);
  }

  public MailAttachmentList(List delegate, boolean readOnly) {
    super(delegate, readOnly);
  }

  @Override public Object convertOut(Object value) {
    // Creates a fresh MailAttachment each time, so two reads of one entry give distinct wrappers
    // over the same FileEntry.
    return fromInternal((FileEntry) value);
  }

  @Override public boolean addAll(Collection<? extends MailAttachment> c) {
    // Appends by inserting at the current size, so the read-only check and the cloning of the
    // indexed overload apply here too.
    return addAll(size(), c);
  }

  public FileEntry toInternal(MailAttachment entry) {
    return entry.getDelegate();
  }

  public MailAttachment fromInternal(FileEntry entry) {
    return new MailAttachment(entry);
  }

  @Override public Object convertIn(Object value) {
    return toInternal((MailAttachment) value);
  }

  public MailAttachment item(int i) {
    return (MailAttachment) get(i);
  }

  @Override public int size() {
    return super.size();
  }
}
