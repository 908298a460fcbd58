/*
 * Checks one certificate extension at a time against the OID held in oid and acts on a match
 * according to three flags, which the caller sets in the public fields beforehand. A non-empty
 * name turns matching on. A null or empty name makes both methods only collect each visited
 * extension's OID text into oidList. processOtherExtension handles entries of the other-extension
 * list by index. matchExtension handles a built-in extension identified by its bit in the included
 * mask. Both clear extension on entry and set it only when a match is accepted.
 */
package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCertificateExtensions;
import obnorix.Base.TElCustomExtension;
import obnorix.Base.TElStringList;

public final class ExtensionMatcher {
    public TElStringList oidList;
    public boolean removeMatched;
    public boolean acceptMatched;
    public boolean requireIncluded;
    public TElCertificateExtensions extensions;
    public byte[] oid;
    public String name;
    public TElCustomExtension extension;

    public final boolean processOtherExtension(int index) {
        TElCustomExtension other = this.extensions.getOtherExtension(index);
        this.extension = null;
        // removeMatched is tested before acceptMatched, so when both are set a match is deleted
        // from the list and never returned.
        if (this.name != null && this.name.length() > 0 && SBBufferUtils.compareContent(other.getOID(), this.oid)) {
            if (this.removeMatched) {
                this.extensions.removeOther(index);
                return true;
            }

            if (this.acceptMatched) {
                this.extension = other;
                return true;
            }

            if (this.oidList != null) {
                this.oidList.add(this.name);
            }
        } else if ((this.name == null || this.name.length() == 0) && this.oidList != null) {
            this.oidList.add(SBStrUtils.oidToStr(other.getOID()));
        }

        return false;
    }

    public final boolean matchExtension(TElCustomExtension candidate, int flag) {
        this.extension = null;
        if (this.name != null && this.name.length() > 0 && SBBufferUtils.compareContent(candidate.getOID(), this.oid)) {
            // Removing a built-in extension only clears its bit in the included mask. If that bit
            // is already clear, control falls through to the accept branch.
            if (this.removeMatched && (this.extensions.getIncluded() & flag) == flag) {
                this.extensions.setIncluded(this.extensions.getIncluded() & ~flag);
                return true;
            }

            if (this.acceptMatched) {
                // When the bit is clear, for example included 0b0100 and flag 0b0010,
                // requireIncluded sets the bit and accepts the match. Without requireIncluded the
                // method returns true but leaves extension null.
                if ((this.extensions.getIncluded() & flag) != flag) {
                    if (this.requireIncluded) {
                        this.extensions.setIncluded(this.extensions.getIncluded() | flag);
                    } else {
                        return true;
                    }
                }

                this.extension = candidate;
                return true;
            }

            if (this.oidList != null) {
                this.oidList.add(this.name);
            }
        } else if ((this.name == null || this.name.length() == 0) && (this.extensions.getIncluded() & flag) == flag && this.oidList != null) {
            this.oidList.add(SBStrUtils.oidToStr(candidate.getOID()));
        }

        return false;
    }
}
