/*
 * Holds FTPListEntry directory entries as underlying SftpFileEntry records: convertIn unwraps an
 * entry to its record and convertOut wraps a record in a new FTPListEntry, while clone and addAll
 * copy records instead of sharing them.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class FTPListEntryList extends app.signing.ListWrapper implements Cloneable {
	public FTPListEntryList() {
		super(new app.signing.FTPListEntryStore(), false);
	}

	public FTPListEntryList(List values, boolean readOnly) {
		super(values, readOnly);
	}

	public FTPListEntry wrapEntry(app.signing.SftpFileEntry entry) {
		return new FTPListEntry(entry);
	}

	public app.signing.SftpFileEntry unwrapEntry(FTPListEntry value) {
		return value.getEntry();
	}

	@Override
	public Object convertOut(Object value) {
		return wrapEntry((app.signing.SftpFileEntry)value);
	}

	@Override
	public Object convertIn(Object value) {
		return unwrapEntry((FTPListEntry)value);
	}

	/**
	 * Builds a Vector of fresh records filled by copyFrom, so the copy keeps this list's read-only
	 * flag but none of its record objects.
	 */
	public Object clone() {
		Vector cloned = new Vector();
		for (int i = 0; i < size(); i++) {
			app.signing.SftpFileEntry c = unwrapEntry(item(i));
			app.signing.SftpFileEntry cf = (app.signing.SftpFileEntry)(c.newInstance());
			cf.copyFrom(c);
			cloned.add(cf);
		}
		return new FTPListEntryList(cloned, this.readOnly);
	}

  public boolean addAll(Collection values) {
    return addAll(size(), values);
  }

  /**
   * A read-only list throws before anything is added; otherwise clones go in at consecutive
   * positions from index, and the result is true only when values held something.
   */
  public boolean addAll(int index, Collection values) {
    if (this.readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    boolean result = !values.isEmpty();
    int dup = index;
    for (Iterator it = values.iterator(); it.hasNext();) {
      add(dup++, ((FTPListEntry)it.next()).clone());
    }

    return result;
  }

	public FTPListEntry item(int index) {
		return (FTPListEntry)get(index);
	}

	public int size() {
		return super.size();
	}

}
