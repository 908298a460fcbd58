/*
 * Pools byte arrays by exact length so buffers can be reused. Each tracked array has a
 * TElByteArrayInfo entry holding the array, its length and a vacant flag. getArray hands out a
 * zeroed vacant array of the requested length or allocates and tracks a new one. releaseArray
 * marks an array vacant again, and resizeArray moves data into a buffer of another size. All
 * access to the entry list happens between lockArrays and unlockArrays, and unlockArrays is called
 * in finally.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElByteArrayManager extends TSBBaseObject {
    /**
     * Holds the TElSharedResource used as the lock; it is created in the constructor.
     */
    protected TSBObject FSharedResource = new TSBObject();
    /**
     * Holds entries for handed-out arrays (FVacant false) and for free ones (FVacant true).
     */
    protected ArrayList FAllocatedArrays = new ArrayList();
    protected boolean FEnabled;
    /**
     * Entry count above which a released array is dropped instead of kept; defaults to 100.
     */
    protected int FMaxCount;

    static {
        fpc_init_typed_consts_helper();
    }

    public final byte[] getArray(int lSize) {
        return getArray(lSize, FEnabled);
    }

    /**
     * a is a one-slot holder so the callee can replace the caller's reference; the result is
     * copied back into a[0].
     */
    public final void releaseArray(byte[][] a) {
        byte[][] tmpArrayVar = new byte[1][];
        ArrayHelper.initElements(tmpArrayVar, 0);
        tmpArrayVar[0] = a[0];
        releaseArray(tmpArrayVar, FEnabled);
        a[0] = tmpArrayVar[0];
    }

    public final void resizeArray(byte[][] a, int lSize) {
        byte[][] tmpArrayVar = new byte[1][];
        ArrayHelper.initElements(tmpArrayVar, 0);
        tmpArrayVar[0] = a[0];
        resizeArray(tmpArrayVar, lSize, FEnabled);
        a[0] = tmpArrayVar[0];
    }

    public final byte[] getArray(int lSize, boolean lEnabled) {
        byte[] result = new byte[0];
        TElByteArrayInfo arrayInfo = null;
        // Pooling applies only when both the manager and the call allow it; otherwise a plain
        // untracked array of lSize is returned.
        if (!FEnabled || !lEnabled)
            result = (byte[]) ArrayHelper.setLength(result, new byte[lSize], false, true);
        else {
            lockArrays();
            try {
                int rightTo = FAllocatedArrays.getCount() - 1;
                for (int i = 0; i <= rightTo; ++i) {
                    // Only a vacant entry of exactly lSize is taken; a vacant 32-byte array is not
                    // reused for a 16-byte request.
                    if (((TElByteArrayInfo) FAllocatedArrays.getItem(i)).FVacant &&
                            (((TElByteArrayInfo) FAllocatedArrays.getItem(i)).FLength == lSize)) {
                        arrayInfo = (TElByteArrayInfo) FAllocatedArrays.getItem(i);
                        break;
                    }

                }

                if (arrayInfo == null) {
                    arrayInfo = new TElByteArrayInfo();
                    arrayInfo.FOwner = this;
                    result = arrayInfo.FArray = (byte[]) ArrayHelper.setLength(arrayInfo.FArray, new byte[lSize], false, true);
                    arrayInfo.FLength = lSize;
                    arrayInfo.FVacant = false;
                    FAllocatedArrays.add_2(arrayInfo);
                } else {
                    arrayInfo.FVacant = false;
                    result = arrayInfo.FArray;
                    int rightTo1 = (result != null ? result.length : 0) - 1;
                    // Reused arrays are zeroed so the earlier contents do not reach the new user.
                    for (int i = 0; i <= rightTo1; ++i) {
                        result[i] = 0;
                    }

                }

            } finally {
                unlockArrays();
            }
        }

        return result;
    }

    public final void releaseArray(byte[][] a, boolean lEnabled) {
        int i = 0;
        // When both the manager and the call have pooling off, the caller's reference is replaced
        // by an empty array and the list is not touched.
        if (!FEnabled && !lEnabled) {
            a[0] = new byte[0];
            a[0] = new byte[0];
        } else {
            lockArrays();
            try {
                int rightTo = FAllocatedArrays.getCount() - 1;
                for (i = 0; i <= rightTo; ++i) {
                    // Matches by reference identity, not content. An array that is not tracked
                    // finds no entry, and only the caller's reference is cleared below.
                    if (((TElByteArrayInfo) FAllocatedArrays.getItem(i)).FArray == a[0]) {
                        ((TElByteArrayInfo) FAllocatedArrays.getItem(i)).FVacant = true;
                        // With FMaxCount 100 and 101 entries, releasing one removes its entry and
                        // leaves 100. At 100 entries the array stays as a vacant reusable buffer.
                        if (FAllocatedArrays.getCount() > FMaxCount) {
                            ((TElByteArrayInfo) FAllocatedArrays.getItem(i)).FArray = new byte[0];
                            ((TElByteArrayInfo) FAllocatedArrays.getItem(i)).FLength = 0;
                            FAllocatedArrays.setItem(i, null);
                            FAllocatedArrays.removeAt(i);
                        }

                        break;
                    }

                }

            } finally {
                unlockArrays();
            }

            // The caller's reference is replaced, as in the unpooled branch, so the caller no
            // longer holds a buffer the pool may hand out again.
            a[0] = new byte[0];
        }

    }

    public final void resizeArray(byte[][] a, int lSize, boolean lEnabled) {
        int i = 0;
        TElByteArrayInfo arrayInfo = null;
        TElByteArrayInfo item = null;
        byte[] oldArray = new byte[0];
        if (!FEnabled && !lEnabled)
            (a[0]) = (byte[]) ArrayHelper.setLength(a[0], new byte[lSize], false, true);
        else {
            lockArrays();
            try {
                int rightTo = FAllocatedArrays.getCount() - 1;
                // One pass finds both the entry holding the current array (item) and a vacant
                // entry of the target size (arrayInfo), and stops once both are known.
                for (i = 0; i <= rightTo; ++i) {
                    if (((TElByteArrayInfo) FAllocatedArrays.getItem(i)).FArray == a[0]) {
                        item = (TElByteArrayInfo) FAllocatedArrays.getItem(i);
                    } else {
                        if (((TElByteArrayInfo) FAllocatedArrays.getItem(i)).FVacant &&
                                (((TElByteArrayInfo) FAllocatedArrays.getItem(i)).FLength == lSize))
                            arrayInfo = (TElByteArrayInfo) FAllocatedArrays.getItem(i);

                    }

                    if ((item != null) && (arrayInfo != null))
                        break;

                }

                oldArray = a[0];
                // arrayInfo is only chosen from entries other than item, so marking the old buffer
                // vacant here never makes it its own target.
                if (item != null)
                    item.FVacant = true;

                // If either the manager or the call has pooling off, the data goes into an
                // untracked array.
                if (!FEnabled || !lEnabled) {
                    byte[] newArray = (byte[]) ArrayHelper.setLength(new byte[0], new byte[lSize], false, true);
                    SBBufferUtils.sbMove(oldArray, 0, newArray, 0, (int) SBUtils.min((long) lSize, (long) (oldArray != null ? oldArray.length : 0)));
                    a[0] = newArray;
                } else {
                    if (arrayInfo == null) {
                        arrayInfo = new TElByteArrayInfo();
                        arrayInfo.FOwner = this;
                        arrayInfo.FArray = (byte[]) ArrayHelper.setLength(arrayInfo.FArray, new byte[lSize], false, true);
                        arrayInfo.FLength = lSize;
                        arrayInfo.FVacant = false;
                        a[0] = arrayInfo.FArray;
                        FAllocatedArrays.add_2(arrayInfo);
                    } else {
                        a[0] = arrayInfo.FArray;
                        arrayInfo.FVacant = false;
                        int rightTo1 = (a[0] != null ? a[0].length : 0) - 1;
                        for (i = 0; i <= rightTo1; ++i) {
                            a[0][i] = 0;
                        }

                    }

                    // Copies min(lSize, old length) bytes. A 16-byte array resized to 8 keeps its
                    // first 8 bytes; resized to 32 it keeps all 16, and the remaining 16 are zero.
                    SBBufferUtils.sbMove(oldArray, 0, a[0], 0, (int) SBUtils.min((long) lSize, (long) (oldArray != null ? oldArray.length : 0)));
                }

            } finally {
                unlockArrays();
            }
        }

    }

    public TElByteArrayManager() {
        // Creates the TElSharedResource that lockArrays and unlockArrays use. Pooling starts
        // enabled with a limit of 100 entries.
        TSBObject.assign((Object) new TElSharedResource()).fpcDeepCopy(FSharedResource);
        FEnabled = true;
        FMaxCount = 100;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // Frees every entry under the lock, then frees the list and the shared resource.
        lockArrays();
        try {
            int rightTo = FAllocatedArrays.getCount() - 1;
            for (int i = 0; i <= rightTo; ++i) {
                Object[] tmpObjVar = {(TElByteArrayInfo) FAllocatedArrays.getItem(i)};
                SBUtils.freeAndNil(tmpObjVar);
            }

            FAllocatedArrays.clear();
        } finally {
            unlockArrays();
        }

        Object[] tmpObjVar = {FAllocatedArrays};
        SBUtils.freeAndNil(tmpObjVar);
        FAllocatedArrays = (ArrayList) tmpObjVar[0];
        Object[] tmpObjVar1 = {FSharedResource};
        SBUtils.freeAndNil(tmpObjVar1);
        ((TSBObject) tmpObjVar1[0]).fpcDeepCopy(FSharedResource);
        super.Destroy();
    }

    /**
     * With lStaticArray false the array leaves the pool: its entry is removed and the caller keeps
     * the array. With true, a caller-owned array is registered as in use, so a later releaseArray
     * can make it vacant and reusable. An array that is already tracked is left alone, and nothing
     * is registered while FEnabled is false.
     */
    public final void changeArrayOwnership(byte[][] a, boolean lStaticArray) {
        int i = 0;
        lockArrays();
        try {
            if (!lStaticArray) {
                int rightTo = FAllocatedArrays.getCount() - 1;
                for (i = 0; i <= rightTo; ++i) {
                    if (((TElByteArrayInfo) FAllocatedArrays.getItem(i)).FArray == a[0]) {
                        ((TElByteArrayInfo) FAllocatedArrays.getItem(i)).FArray = new byte[0];
                        ((TElByteArrayInfo) FAllocatedArrays.getItem(i)).FLength = 0;
                        FAllocatedArrays.setItem(i, null);
                        FAllocatedArrays.removeAt(i);
                        break;
                    }

                }

            } else {
                int rightTo = FAllocatedArrays.getCount() - 1;
                for (i = 0; i <= rightTo; ++i) {
                    if (((TElByteArrayInfo) FAllocatedArrays.getItem(i)).FArray == a[0])
                        return;

                }

                if (FEnabled) {
                    TElByteArrayInfo ai = new TElByteArrayInfo();
                    ai.FOwner = this;
                    ai.FArray = a[0];
                    ai.FLength = a[0] != null ? a[0].length : 0;
                    ai.FVacant = false;
                    FAllocatedArrays.add_2(ai);
                }

            }

        } finally {
            unlockArrays();
        }

    }

    public boolean getEnabled() {
        return FEnabled;
    }

    public int getMaxCount() {
        return FMaxCount;
    }

    /**
     * Must be paired with unlockArrays in a finally block, as each caller here does.
     */
    public final void lockArrays() {
        ((TElSharedResource) FSharedResource.value).waitToWrite();
    }

    /**
     * Forgets every tracked entry and empties each entry's array reference. Arrays already handed
     * out stay with their holders, but later releases of them find no entry.
     */
    public final void releaseAll() {
        lockArrays();
        try {
            int rightTo = FAllocatedArrays.getCount() - 1;
            for (int i = 0; i <= rightTo; ++i) {
                ((TElByteArrayInfo) FAllocatedArrays.getItem(i)).FVacant = false;
                ((TElByteArrayInfo) FAllocatedArrays.getItem(i)).FLength = 0;
                ((TElByteArrayInfo) FAllocatedArrays.getItem(i)).FArray = new byte[0];
                FAllocatedArrays.setItem(i, null);
            }

            FAllocatedArrays.clear();
        } finally {
            unlockArrays();
        }

    }

    public final void setEnabled(boolean Value) {
        // Turning pooling off first drops all tracked entries, so turning it back on starts from
        // an empty pool.
        if (FEnabled != Value) {
            if (!Value)
                releaseAll();

            FEnabled = Value;
        }

    }

    public void setMaxCount(int Value) {
        FMaxCount = Value;
    }

    public final void unlockArrays() {
        ((TElSharedResource) FSharedResource.value).done();
    }

}
