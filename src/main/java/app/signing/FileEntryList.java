/*
 * Typed list of FileEntry items on top of LockableList: getItem casts the stored element to
 * FileEntry, and createEmpty returns a new empty FileEntryList.
 */
package app.signing;

public final class FileEntryList extends LockableList {
    public FileEntryList() {
    }

    public final FileEntry getItem(int index) {
        return (FileEntry) items.get(index);
    }

    @Override
    public final CloneableState createElement() {
        throw null;
    }   

    @Override
    public final LockableList createEmpty() {
        return new FileEntryList();
    }
  
}
