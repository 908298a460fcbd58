/*
 * Stores any number of byte ranges as start/end pairs in one flat long array: range i keeps its
 * start at index 2i and its end at 2i+1. A slot that setRangeCount has reset, or an index past the
 * end, reads as -2. For example, setRangeCount(2) makes four slots, all -2, and setRangeStart(1,
 * 100) then writes index 2.
 */
package obnorix.HTTPCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;

public class TElHTTPRanges extends EventSender {

    /**
     * Null is treated as holding no ranges.
     */
    protected long[] FContainer;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    public TElHTTPRanges() {
        super();
    }

    @Override
    public void Destroy() {
        long[][] tempVar = new long[1][];
        ArrayHelper.clearArraySlot(tempVar, 0);
        tempVar[0] = FContainer;
        SBUtils.releaseArray(tempVar);
        FContainer = tempVar[0];
        super.Destroy();
    }
    /**
     * The array is resized to the source's length before the copy, so an empty source leaves an
     * empty array and nothing is moved.
     */
    public final void assign(EventSender src) {
        TElHTTPRanges e = (TElHTTPRanges) src;
        Object tempVar = FContainer;
        long[] bv = new long[(e.FContainer != null) ? e.FContainer.length : 0];
        FContainer = (long[]) ArrayHelper.resizeArray(tempVar, bv, false, true);
        int sz = 0;
        if (e.FContainer != null) {
            sz = e.FContainer.length;
        }
        if (sz > 0) {
            // sbMove counts array elements, so four longs copy 4.
            SBUtils.sbMove(e.FContainer, 0, FContainer, 0, sz);
        }
    }
    /**
     * The copy goes through assign, so it owns its own array.
     */
    public final EventSender clone() {
        TElHTTPRanges r = new TElHTTPRanges();
        r.assign(this);
        return r;
    }
	
	public final int getRangeCount() {
		int result;
		int sz = (FContainer == null) ? 0 : FContainer.length;
		// Halves the slot count, so a length of 6 gives 3 ranges.
		result = sz >>> 1;
		return result;
	}
	
	public final long getRangeEnd(int aRangeIndex) {
		long result;
		int sz = (FContainer == null) ? 0 : FContainer.length;
		// An index whose start slot lies past the end yields -2 instead of an exception.
		if ((aRangeIndex << 1) >= sz) {
			result = -2; // Out of range
		} else {
			result = FContainer[(aRangeIndex << 1) + 1];
		}
		return result;
	}
	
	public final long getRangeStart(int aRangeIndex) {
		long result;
		int sz = (FContainer == null) ? 0 : FContainer.length;
		if ((aRangeIndex << 1) >= sz) {
			result = -2; // Out of range
		} else {
			result = FContainer[aRangeIndex << 1];
		}
		return result;
	}
	
	public final void setRangeCount(int a) {
		// A negative count leaves the current ranges as they are.
		if (a >= 0) {
			Object tempVar = FContainer;
			// Every range needs two slots, so a count of 3 allocates 6.
			long bv[] = new long[(a << 1)];
			FContainer = (long[]) ArrayHelper.resizeArray(tempVar, bv, false, true);
			int tmp = -1;
			// For a count of 0, stop is -1 and the fill loop is skipped.
			int stop = (a << 1) - 1;
			if (stop >= 0) {
				do {
					tmp++;
					FContainer[tmp] = -2; // Unset
				} while (stop > tmp);
			}
		}
	}

	public final void setRangeEnd(int aRangeIndex, long a) {
		int sz = (FContainer == null) ? 0 : FContainer.length;
		// Writes to an index past the end are silently ignored.
		if ((aRangeIndex << 1) < sz) {
			FContainer[(aRangeIndex << 1) + 1] = a;
		}
	}

	public final void setRangeStart(int aRangeIndex, long a) {
		int sz = (FContainer == null) ? 0 : FContainer.length;
		if ((aRangeIndex << 1) < sz) {
			FContainer[aRangeIndex << 1] = a;
		}
	}

}
