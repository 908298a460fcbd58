/*
 * Keeps an ordered list of byte arrays. Each array passed to add, insert or setItem is stored as
 * the result of SBStrUtils.sbCopy over its full length. Removal through clear or delete passes
 * each removed array to SBUtils.releaseArray. sort runs an in-place quicksort over the whole list
 * with compareArrays, which orders arrays by unsigned byte values and then by length.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

// ElByteArrayList: a list of byte[]
public class TElByteArrayList extends DestructibleObject {
    /**
     * Backing store; positions in it are the list indices used by every accessor.
     */
    protected java.util.ArrayList FList = new java.util.ArrayList();

    static {
        fpc_init_typed_consts_helper();
    }

    // Compares two arrays byte by byte; a shorter array with an equal prefix sorts first
    public static final int compareArrays(ListsQuickSortNestedVars frame, byte a[], byte b[]) {
        int alen = 0;
        if (a != null)
            alen = a.length;
        int blen = 0;
        if (b != null)
            blen = b.length;

        int result = 0;
        int len = (int) SBUtils.min((long) alen, (long) blen);
        for (int i = 0, rightTo = len - 1; i <= rightTo; ++i) {
            int chA = a[i] & 0xFF;
            int chB = b[i] & 0xFF;
            result = chA - chB;
            if (result != 0)
                break;
        }

        // When the common prefix matches, the longer array is larger: {1,2} against {1,2,3} stops
        // at len 2 with result 0, and len < blen gives -1. Equal content gives 0.
        if (result == 0)
            if (len < alen) return 1;
            else if (len < blen) return -1;

        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        clear();
        super.Destroy();
    }

    public final int add(byte[] t) {
        // t may be null and is then copied with length zero; the returned index is the new last
        // position, Count - 1.
        byte[] addT = SBStrUtils.sbCopy(t, 0, t != null ? t.length : 0);
        FList.add(addT);
        return getCount() - 1;
    }

    public final void addRange(TElByteArrayList list) {
        int rightTo = list.getCount() - 1;
        for (int i = 0; i <= rightTo; ++i) {
            add(list.getItem(i));
        }
    }

    public final void assign(TElByteArrayList list) {
        clear();
        int rightTo = list.getCount() - 1;
        for (int i = 0; i <= rightTo; ++i) {
            add(list.getItem(i));
        }
    }

    public final void clear() {
        // Removes from the tail so the ArrayList never shifts the remaining elements. Each removed
        // array goes through a one-slot holder because releaseArray takes a byte[][].
        while (getCount() > 0) {
            final byte[] tmp = getItem(getCount() - 1);
            FList.remove(getCount() - 1);
            byte[][] tmpArrayVar = new byte[1][];
            ArrayHelper.initElements(tmpArrayVar, 0);
            tmpArrayVar[0] = tmp;
            SBUtils.releaseArray(tmpArrayVar);
        }
    }

    public final void delete(int index) {
        // Out-of-range indexes, negatives included, are ignored without error.
        if ((index >= 0) && (FList.size() > index)) {
            byte[] tmp = getItem(index);
            FList.remove(index);
            byte[][] tmpArrayVar = new byte[1][];
            ArrayHelper.initElements(tmpArrayVar, 0);
            tmpArrayVar[0] = tmp;
            SBUtils.releaseArray(tmpArrayVar);
        }
    }

    public final int getCapacity() {
        return FList.size();
    }

    public final int getCount() {
        return FList.size();
    }

    public final byte[] getItem(int index) {
        byte[] result = new byte[0];
        try {
            // If get throws, for example on a bad index, the exception is rethrown only when the
            // default handler returns true; otherwise the empty array is returned.
            result = (byte[]) FList.get(index);
        } catch (Exception __e) {
            if (SBBaseClasses.defaultExceptionHandler(__e, "")) {
                throw __e;
            }
        }

        return result;
    }

    /**
     * Matches by content through compareContent and returns the first equal element's index, or
     * -1.
     */
    public final int indexOf(byte[] t) {
        int result = -1;
        int rightTo = getCount() - 1;
        for (int i = 0; i <= rightTo; ++i)
            if (SBBufferUtils.compareContent(getItem(i), t)) {
                result = i;
                break;
            }

        return result;
    }

    public final void insert(int idx, byte[] t) {
        byte[] addT = SBStrUtils.sbCopy(t, 0, t != null ? t.length : 0);
        FList.add(idx, addT);
    }

    /**
     * Hoare-style partitioning around the middle element's value. The left part is sorted by
     * recursion and the right part by looping again with L = i. Swaps go through setItem and so
     * through sbCopy.
     */
    public final void quickSort(int L, int R) {
        ListsQuickSortNestedVars frame = new ListsQuickSortNestedVars();
        if (R > L)
            while (true) {
                // Using >>> 1 keeps the midpoint non-negative even if L + R overflows int.
                byte[] pivot = getItem((L + R) >>> 1);
                int i = L;
                int j = R;
                do {
                    while (compareArrays(frame, getItem(i), pivot) < 0)
                        i = i + 1;
                    while (compareArrays(frame, getItem(j), pivot) > 0)
                        j = j - 1;
                    // When i == j, both indices just step past that element; partitioning ends
                    // once j < i.
                    if (j >= i) {
                        if (j != i) {
                            byte[] temp = getItem(i);
                            setItem(i, getItem(j));
                            setItem(j, temp);
                        }
                        i = i + 1;
                        j = j - 1;
                    }
                } while (j >= i);

                if (j > L)
                    quickSort(L, j);

                if (R > i)
                    L = i;
                else
                    return;

            }

    }

    public final void setCapacity(int count) {
        FList.ensureCapacity(count);
    }

    public final void setItem(int index, byte[] t) {
        byte[] newT = SBStrUtils.sbCopy(t, 0, t != null ? t.length : 0);
        FList.set(index, newT);
    }

    public final void sort() {
        // On an empty list R is -1, and with one element R equals L, so in both cases quickSort
        // returns without work.
        quickSort(0, getCount() - 1);
    }

}
