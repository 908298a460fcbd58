/*
 * A LockableList of OcspResponseHolder entries that can be searched by OCSP response and copied
 * only from another OcspResponseList.
 */
package app.signing;

import obnorix.Base.TElOCSPResponse;

public final class OcspResponseList extends LockableList {
    /**
     * Returns the index of the first entry whose response satisfies equalsTo with the argument. A
     * null argument or no match gives -1, and the comparison uses equalsTo, not reference
     * identity.
     */
    public final int indexOfResponse(TElOCSPResponse tElOCSPResponse) {
        if (tElOCSPResponse != null) {
            int size = this.items.size();
            for (int i = 0; i != size; i++) {
                if (tElOCSPResponse.equalsTo(getEntry(i).response)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final OcspResponseHolder getEntry(int i) {
        Object obj = this.items.get(i);
        // An item that is not an OcspResponseHolder comes back as null instead of raising
        // ClassCastException.
        return !(obj instanceof OcspResponseHolder) ? null : (OcspResponseHolder) obj;
    }

    @Override
    public final LockableList createEmpty() {
        return new OcspResponseList();
    }

    @Override
    public final void copyFrom(LockableList lockableList) {
        if (lockableList instanceof OcspResponseList) {
            super.copyFrom(lockableList);
        } else {
            ValueUtils.throwInvalidObjectType();
            throw null;
        }
    }

    @Override
    public final CloneableState createElement() {
        throw null;
    }
}
