/*
 * Finds the signature at a given position in a depth-first walk of a CMS signature tree, with the
 * position held in the mutable depth field. Each signature met lowers depth by one, and the
 * signature met when depth is already zero is returned. Before moving to a sibling, the walk
 * descends into that signature's timestamp signatures and then its countersignatures. The three
 * methods recurse into one another and share depth, so the caller must set it before every search;
 * a search that finds nothing leaves it reduced.
 */
package app.signing;

import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElCMSTimestamp;

public final class SignatureSearch {
    // Number of signatures still to skip; the signature reached when it hits zero is returned
    public int depth;

    /**
     * Walks the countersignatures of parent; parent itself is not counted. Example: depth is 2,
     * parent has countersignatures A and B, and A has one countersignature A1, with nothing else
     * below them. A lowers depth to 1, A1 lowers it to 0, and B is returned.
     */
    public final TElCMSSignature findInCountersignatures(TElCMSSignature parent) {
        int count = parent.getCountersignatureCount();
        TElCMSSignature result;
        int i = 0;
        if (count - 1 >= 0) {
            do {
                TElCMSSignature child = parent.getCountersignature(i);
                int remaining = depth;
                if (remaining == 0) {
                    return child;
                }
                // Depth is lowered before descending, so the signatures below this one are counted
                // after it in the walk.
                depth = remaining - 1;
                result = findInSignatureTimestamps(child);
                if (result != null) {
                    return result;
                }
                result = findInCountersignatures(child);
                if (result != null) {
                    return result;
                }
            } while (++i != count);
        }
        return null;
    }

    /**
     * Applies the same visit rule as findInCountersignatures to the signatures held by one
     * timestamp.
     */
    public final TElCMSSignature findInTimestamps(TElCMSTimestamp container) {
        int count = container.getSignatureCount();
        TElCMSSignature result;
        int i = 0;
        if (count - 1 >= 0) {
            do {
                TElCMSSignature sig = container.getSignature(i);
                int remaining = depth;
                if (remaining == 0) {
                    return sig;
                }
                depth = remaining - 1;
                result = findInSignatureTimestamps(sig);
                if (result != null) {
                    return result;
                }
                result = findInCountersignatures(sig);
                if (result != null) {
                    return result;
                }
            } while (++i != count);
        }
        return null;
    }

    /**
     * Searches the signatures inside sig's timestamps, then its content timestamps, then its
     * validation timestamps, and returns the first hit; sig itself is not counted here.
     */
    public final TElCMSSignature findInSignatureTimestamps(TElCMSSignature sig) {
        TElCMSSignature result;
        int i;

        int count = sig.getTimestampCount();
        i = 0;
        if (count - 1 >= 0) {
            do {
                result = findInTimestamps(sig.getTimestamp(i));
                if (result != null) return result;
            } while (++i != count);
        }

        count = sig.getContentTimestampCount();
        i = 0;
        if (count - 1 >= 0) {
            do {
                result = findInTimestamps(sig.getContentTimestamp(i));
                if (result != null) return result;
            } while (++i != count);
        }

        count = sig.getValidationTimestampCount();
        i = 0;
        if (count - 1 >= 0) {
            do {
                result = findInTimestamps(sig.getValidationTimestamp(i));
                if (result != null) return result;
            } while (++i != count);
        }

        return null;
    }
}
