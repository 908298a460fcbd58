/*
 * Holds two optional JSON values, each limited to an object or an array, along with a header name
 * that defaults to "kid" and a label. Values enter only as text, through the two parse methods.
 * Copying uses the same path, so a copy holds freshly parsed entities rather than the source's
 * objects.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;

public final class JsonHeaderPair extends CloneableState {
    public TElJsonEntity firstEntity = null;
    public TElJsonEntity secondEntity = null;
    public String headerName = "kid";
    public String label = "";

    public JsonHeaderPair() {}

    @Override public final CloneableState newInstance() { return new JsonHeaderPair(); }
    /**
     * An absent source entity becomes the empty string, which leaves the matching field null. A
     * present one is written out as JSON text and parsed again.
     */
    @Override public final void copyFrom(CloneableState src) {
        if (!(src instanceof JsonHeaderPair)) ValueUtils.throwInvalidObjectType();
        JsonHeaderPair typed = (JsonHeaderPair)src;
        this.firstEntity = null;
        this.secondEntity = null;
        this.parseFirstEntity(typed.firstEntity != null ? typed.firstEntity.write() : "");
        this.parseSecondEntity(typed.secondEntity != null ? typed.secondEntity.write() : "");
    }
    /**
     * Empty input clears the field. Any other input must parse to an object or an array. Scalars
     * and unparsable text both end in error 1048580, because the inner throw is caught and raised
     * again with the same code.
     */
    public final void parseFirstEntity(String value) {
        if (this.firstEntity != null) this.firstEntity = null;
        if (!SBStrUtils.stringIsEmpty(value)) {
            try {
                this.firstEntity = TElJsonEntity.read(value);
                if (!(this.firstEntity instanceof TElJsonObject) && !(this.firstEntity instanceof TElJsonArray)) {
                    ValueUtils.throwHexError(1048580, "Invalid JSON value");
                }
            } catch (Throwable e) {
                ValueUtils.throwHexError(1048580, "Invalid JSON value");
            }
        }
    }
    /**
     * Same rules as parseFirstEntity, applied to secondEntity.
     */
    public final void parseSecondEntity(String value) {
        if (this.secondEntity != null) this.secondEntity = null;
        if (!SBStrUtils.stringIsEmpty(value)) {
            try {
                this.secondEntity = TElJsonEntity.read(value);
                if (!(this.secondEntity instanceof TElJsonObject) && !(this.secondEntity instanceof TElJsonArray)) {
                    ValueUtils.throwHexError(1048580, "Invalid JSON value");
                }
            } catch (Throwable e) {
                ValueUtils.throwHexError(1048580, "Invalid JSON value");
            }
        }
    }
}
