/*
 * List of SMTPServerInfo items stored as SmtpCapabilities records, each item being a thin wrapper
 * around one record. toInner and fromInner convert between the two forms for ListWrapper.
 * Insertion and cloning copy records, so this list never shares records with the caller.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.SMTPServerInfoStore;
import app.signing.SmtpCapabilities;

public final class SMTPServerInfoList extends ListWrapper implements Cloneable {

  @Override
  public Object fromInner(Object inner) {
    return fromRecord((SmtpCapabilities)inner);
  }

  @Override
  public boolean addAll(int index, Collection<? extends SMTPServerInfo> c) {
    // Checked before iterating, so a read-only list is left entirely unchanged.
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    boolean modified = false;

    Iterator<? extends SMTPServerInfo> it = c.iterator();
    // An empty collection returns false without touching the list.
    if (it.hasNext())
      modified = true;

    // items are inserted as clones
    for (; it.hasNext(); ++index) {
      // Each clone copies its record; index advances so order holds: inserting [a, b] at 2 puts a
      // at 2 and b at 3.
      add(index, (SMTPServerInfo)it.next().clone());
    }

    return modified;
  }

  @Override
  public Object clone() {
    // Builds a deep copy record by record (newInstance plus copyFrom) and keeps the readOnly flag.
    Vector vec = new Vector(size());
    for (int i = 0; i < size(); ++i) {
      SmtpCapabilities r1 = toRecord((SMTPServerInfo)get(i));
      CloneableState r2 = r1.newInstance();
      r2.copyFrom(r1);
      vec.add(r2);
    }

    return new SMTPServerInfoList(vec, readOnly);
  }

public SMTPServerInfoList() {
    super(new SMTPServerInfoStore(), false);

  }

public SMTPServerInfoList(List records, boolean readOnly) {
    super(records, readOnly);

  }

public SmtpCapabilities toRecord(SMTPServerInfo item) {
    return item.getRecord();
  }

public SMTPServerInfo fromRecord(SmtpCapabilities r) {
    return new SMTPServerInfo(r);
  }

@Override
public boolean addAll(Collection<? extends SMTPServerInfo> c) {
    // Appends by inserting at the current size, so items still go in as clones.
    return addAll(size(), c);
  }

@Override
public Object toInner(Object item) {
    return toRecord((SMTPServerInfo)item);
  }

@Override
public int size() {
    return super.size();
  }

public SMTPServerInfo item(int index) {
    return (SMTPServerInfo)get(index);
  }

}
