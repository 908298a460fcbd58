/*
 * Holds SignatureConfig entries and finds them by a key joined from tag and name. An entry
 * appended without a name is named after the highest S-number that shares its tag.
 */
package app.signing;

import obnorix.Base.SBStrUtils;

public abstract class IndexedList extends LockableList {
    /**
     * Scans from the start and returns the first index whose joined tag and name equals n exactly,
     * or -1 when none does or the list is empty.
     */
    public final int indexOfName(String n) {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            String key = CodecUtils.joinWithColon(getEntry(i).policyTag, getEntry(i).policyName);
            if (key != null && key.equals(n)) {
                return i;
            }
        }
        return -1;
    }

    public final SignatureConfig getEntry(int anIndex) {
        return (SignatureConfig) items.get(anIndex);
    }

    @Override
    public final void afterAppend(int itemIndex, Object newItem) {
        SignatureConfig sp = (SignatureConfig) newItem;
        // Unnamed entries get the next free "S<n>" name within their tag
        if (ValueUtils.isNullOrEmpty(sp.policyName)) {
            String base = sp.policyTag;
            int currIndex = 0;
            int count = items.size();
            for (int i = 0; i < count; i++) {
                if (SBStrUtils.stringEquals(getEntry(i).policyTag, base)) {
                    String stripped = getEntry(i).policyName;
                    if (stripped != null && stripped.length() > 1 && stripped.charAt(0) == 'S') {
                        // A tail that does not parse gives -1 and is skipped; names S0, S3 and Sx
                        // under one tag leave currIndex at 4, so the new entry becomes S4.
                        long v = ValueUtils.parseLongOr(-1L, ValueUtils.substringFrom(1, stripped));
                        if (v >= currIndex) {
                            currIndex = (int) v + 1;
                        }
                    }
                }
            }
            String name = Integer.toString(currIndex);
            if (name != null) {
                name = "S" + name;
            } else {
                name = "S";
            }
            sp.policyName = name;
        }
    }

    /**
     * Only another IndexedList is copied through the base class; any other list goes to
     * ValueUtils.throwInvalidObjectType instead.
     */
    @Override
    public void copyFrom(LockableList v) {
        if (v instanceof IndexedList) {
            super.copyFrom(v);
        } else {
            ValueUtils.throwInvalidObjectType();
        }
    }
} // End IndexedList
