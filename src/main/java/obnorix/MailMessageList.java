/*
 * Presents a list of engine-side MailMessageFields entries as MailMessage objects. convertOut
 * wraps each stored entry in a new MailMessage on read, and convertIn unwraps a MailMessage to its
 * delegate on write. The readOnly flag passed to ListWrapper blocks addAll. clone copies every
 * entry into a fresh instance and keeps the same readOnly flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.MailMessageStore;
import app.signing.ListWrapper;
import app.signing.MailMessageFields;

/** The list of MailMessage objects. Backed by {@code MailMessageFields}. */
public final class MailMessageList
  extends ListWrapper
  implements Cloneable {
  public MailMessageList() {
    super(new MailMessageStore(), false);
  }

  @Override
  public Object convertOut(Object to) {
    return fromInternal((MailMessageFields) to);
  }

  /**
   * Inserts a clone of each source message at consecutive positions from index, so three messages
   * added at index 2 land at 2, 3 and 4. Returns true only when src had at least one element; an
   * empty src returns false and changes nothing.
   */
  public boolean addAll(final int index, Collection<? extends MailMessage> src) {
    if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

    int i = index;
    Iterator<? extends MailMessage> iter = src.iterator();
    boolean result = iter.hasNext();
    while (iter.hasNext()) {
      add(i++, (MailMessage) ((MailMessage) iter.next()).clone());
    }
    return result;
  }

  public Object clone() {
    Vector<CloneableState> list = new Vector<CloneableState>();
    // Each entry is copied into a new instance from newInstance, so the result does not share
    // field objects with this list.
    for (int cnt = 0; cnt < size(); cnt++) {
      MailMessageFields src = toInternal(item(cnt));
      CloneableState dest = src.newInstance();
      dest.copyFrom(src);
      list.add(dest);
    }
    MailMessageList result = new MailMessageList(list, readOnly);
    return result;
  }

  public MailMessageList(List data, boolean readOnly) {
    super(data, readOnly);
  }

  public MailMessageFields toInternal(MailMessage record) {
    MailMessageFields e = record.getDelegate();
    return e;
  }

  /**
   * Appends by inserting at the current size.
   */
  public boolean addAll(Collection<? extends MailMessage> coll) {
    return addAll(size(), coll);
  }

  public MailMessage fromInternal(MailMessageFields to) {
    MailMessage result = new MailMessage(to);
    return result;
  }

  @Override
  public Object convertIn(Object to) {
    return toInternal((MailMessage) to);
  }

  public MailMessage item(int index) {
    MailMessage result = (MailMessage) get(index);
    return result;
  }

  public int size() {
    return super.size();
  }

}
