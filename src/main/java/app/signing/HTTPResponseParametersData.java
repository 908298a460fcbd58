/*
 * Mutable record of a name, integer flags, size and modification date, which copyFrom can fill
 * from another instance of the same type.
 */
package app.signing;

import java.util.Date;

public final class HTTPResponseParametersData extends CloneableState {
    public String name = "";
    public int flags;
    public long size;
    public java.util.Date modifiedDate;

    /**
     * Copies every field from another HTTPResponseParametersData. Any other type goes to
     * ValueUtils.throwInvalidObjectType.
     */
    @Override
    public final void copyFrom(CloneableState source) {
        if (!(source instanceof HTTPResponseParametersData)) {
            ValueUtils.throwInvalidObjectType();
        }

        HTTPResponseParametersData src = ((source instanceof HTTPResponseParametersData) ? (HTTPResponseParametersData) source : null);

        HTTPResponseParametersData dest = this;

        // The date is not assigned by reference. It is rebuilt through ValueUtils.formatDateTime
        // and parseDateTime, so the destination holds only what that text round trip keeps.
        dest.modifiedDate = ValueUtils.parseDateTime(ValueUtils.formatDateTime(src.modifiedDate));
        dest.size = src.size;
        dest.flags = src.flags;
        dest.name = ((source instanceof HTTPResponseParametersData) ? (HTTPResponseParametersData) source : null).name;
    }
}
