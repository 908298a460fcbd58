package app.signing;

public final class EntryList3 extends LockableList {
    public EntryList3() {
    }

    public final FileEntry getItem(int index) {
        // An element of another type raises ClassCastException.
        return (FileEntry) items.get(index);
    }

    @Override
    public final CloneableState createElement() {
        // throw null raises NullPointerException, so this list cannot create elements itself.
        throw null;
    }   

    @Override
    public final LockableList createEmpty() {
        return new EntryList3();
    }
  
}
