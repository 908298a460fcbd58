/*
 * Holds three strings, each starting empty, and supports CloneableState copying: newInstance gives
 * a blank instance and copyFrom overwrites all three fields from another SAMLIDPEntryData.
 */
package app.signing;

public final class SAMLIDPEntryData extends CloneableState {
    public String label = "";
    public String kind = "";
    public String detail = "";

    @Override
    public final CloneableState newInstance() {
        return new SAMLIDPEntryData();
    }

    @Override
    public final void copyFrom(final CloneableState x) {
        // Any other type, null included, goes to ValueUtils.throwInvalidObjectType.
        if (!(x instanceof SAMLIDPEntryData)) {
            ValueUtils.throwInvalidObjectType();
        } else {
        	this.label 	= (x instanceof SAMLIDPEntryData ? (SAMLIDPEntryData) x : null).label;
        	this.kind	= (x instanceof SAMLIDPEntryData ? (SAMLIDPEntryData) x : null).kind;
        	this.detail	= (x instanceof SAMLIDPEntryData ? (SAMLIDPEntryData) x : null).detail;
        }
    }
}
