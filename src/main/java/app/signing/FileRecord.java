package app.signing;

import java.util.Date;

public final class FileRecord extends CloneableState {
    public String name = "";
    public int flags;
    public long size;
    public java.util.Date modifiedDate;

    /**
     * Copies every field from another FileRecord. Any other type goes to
     * ValueUtils.throwInvalidObjectType.
     */
    @Override
    public final void copyFrom(CloneableState source) {
        if (!(source instanceof FileRecord)) {
            ValueUtils.throwInvalidObjectType();
        }

        FileRecord src = ((source instanceof FileRecord) ? (FileRecord) source : null);

        FileRecord dest = this;

        // The date passes through ValueUtils' text form instead of sharing the source's reference.
        dest.modifiedDate = ValueUtils.parseDateTime(ValueUtils.formatDateTime(src.modifiedDate));
        dest.size = src.size;
        dest.flags = src.flags;
        dest.name = ((source instanceof FileRecord) ? (FileRecord) source : null).name;
    }
}
