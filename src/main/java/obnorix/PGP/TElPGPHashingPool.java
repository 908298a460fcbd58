/*
 * Keeps a pool of hash contexts, each optionally primed with a salt, and feeds the same input to
 * all of them. add appends a context and its salt at the same index of two parallel lists, which
 * remove and clear keep aligned, and reset restarts every context and re-feeds its salt. With text
 * mode on, update routes data through updateText, which buffers input in a spool, cuts it at CR,
 * LF, CRLF or LFCR and hashes each line followed by CRLF, trimming trailing whitespace unless
 * compliant mode is set. nFinalize must follow the last update to hash whatever line is still in
 * the spool.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;

public class TElPGPHashingPool extends DestructibleObject {
    /**
     * Hash contexts; entry i pairs with salt i in FSalts.
     */
    ArrayList FHashFunctions = new ArrayList();
    TElByteArrayList FSalts = new TElByteArrayList();
    /**
     * When true, update sends data through updateText instead of hashing it as is.
     */
    boolean FDataIsText = false;
    /**
     * When true, trailing whitespace on a line is hashed instead of stripped, and a final lone EOL
     * byte is hashed as CRLF.
     */
    boolean FCompMode = false;
    /**
     * Text-mode bytes not yet hashed, carried between updateText calls until nFinalize.
     */
    byte[] FSpool = new byte[0];

    static {
        fpc_init_typed_consts_helper();
    }

    public final void update(TElStream stream, int count) {
        byte[] FBuffer;
        int read;
        int tocount;

        FBuffer = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[8192], false, true);
        tocount = count;
        // A count of 0 means the size reported by SBStreams.streamSize, so a caller cannot ask for
        // zero bytes.
        if (tocount == 0) {
            tocount = (int) SBStreams.streamSize(stream);
        }
        while (tocount > 0) {
            // Each pass asks for at most 8192 bytes and subtracts what the stream actually
            // returned, so short reads just take more passes.
            read = stream.read(FBuffer, 0, (int) SBUtils.min(8192L, tocount));
            update(FBuffer, 0, read);
            tocount = tocount - read;
        }

        byte[][] releaseHolder = new byte[1][];
        ArrayHelper.initArrayElements(releaseHolder, 0);
        releaseHolder[0] = FBuffer;
        SBUtils.releaseArray(releaseHolder);
    }

    public final void update(byte[] input, int offset, int size) {
        if (!FDataIsText) {
            internalUpdate(input, offset, size);
        } else {
            updateText(input, offset, size);
        }
    }

    /**
     * Returns the absolute index of the first CR or LF in input[offset .. offset+size-2], or -1;
     * the last byte is never examined because the following byte is needed to tell a one-byte from
     * a two-byte ending. idx_size[0] becomes 2 when the next byte is the other of CR and LF and 1
     * otherwise, and is left unchanged on -1. For example 'a', 'b', CR, LF, 'c' gives 2 with size
     * 2, while LF, LF gives 0 with size 1.
     */
    public static final int getEndOfLineIndex(
            PgpMdFrame nestedvars,
            byte[] input, int offset, int size,
            int[] idx_size) {
        int result;
        int i;
        byte curchar;
        byte nextchar;

        result = -1;
        for (i = 0; i <= size - 2; i++) {
            curchar = (byte) (input[i + offset] & 0xff);
            if ((curchar == 13) ||
                    (curchar == 10)) {
                result = i + offset;
                idx_size[0] = 1;
                /* Re-check the next symbol */
                nextchar = (byte) (input[i + offset + 1] & 0xff);
                /* See if we have a 2-symbol EOL */
                if (((nextchar == 13) ||
                        (nextchar == 10)) &&
                        (nextchar != curchar))
                    idx_size[0] = 2;
                /* Exit i-cycle  */
                break;
            }
        }
        return result;
    }

    public static void fpc_init_typed_consts_helper() {

    }

    /**
     * clear frees every context before the two lists themselves are freed.
     */
    @Override
    public void Destroy() {
        clear();
        Object[] holder = new Object[1];
        holder[0] = FHashFunctions;
        SBUtils.freeAndNil(holder);
        FHashFunctions = (ArrayList) holder[0];
        holder = new Object[1];
        holder[0] = FSalts;
        SBUtils.freeAndNil(holder);
        FSalts = (TElByteArrayList) holder[0];
        super.Destroy();
    }

    /**
     * Returns the index of a context for the PGP algorithm primed with salt. With saveSalts, an
     * entry whose translated algorithm and salt both match is reused and nothing is created.
     * Otherwise a new context is built, fed the salt when non-empty, and appended with its salt.
     * If creation throws and defaultExceptionHandler returns false, -1 is returned and nothing is
     * added.
     */
    public final int add(int algorithm, byte[] salt, boolean saveSalts) {
        int result;
        TElHashFunction hash;
        int i;
        int a;

        /* Return value */
        result = -1;
        // Contexts report the translated id through getAlgorithm, so the PGP id is translated
        // before comparing.
        a = SBPGPUtils.translateMDAlgorithmFromPGP(algorithm);
        if (saveSalts) {
            i = 0;
            while (i <= FHashFunctions.getCount() - 1) {
                if ((((TElHashFunction) (FHashFunctions.getItem(i))).getAlgorithm() == a) &&
                        !(SBBufferUtils.compareArrays(FSalts.getItem(i), salt) != 0)) {
                    return i;
                }
                i++;
            }
        }
        hash = null;
        try {
            TElHashFunction[] holder = new TElHashFunction[1];
            holder[0] = hash;
            // mdInitialize takes the untranslated PGP id and fills holder[0] with the new context.
            SBPGPMD.mdInitialize(holder, algorithm);
            hash = holder[0];
            if ((salt != null) && (salt.length > 0))
                hash.update(salt, 0, (salt != null ? salt.length : 0));
        } catch (java.lang.Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, "")) throw (RuntimeException) e;
            return result;
        }
        // Both lists grow by one here, keeping FSalts and FHashFunctions at equal length.
        FSalts.add(salt);
        result = FHashFunctions.add_2(hash);
        return result;
    }

    public final void clear() {
        Object function;
        int i;
        for (i = 0; i <= FHashFunctions.getCount() - 1; i++) {
            function = ((TElHashFunction) FHashFunctions.getItem(i));
            Object[] holder = new Object[1];
            holder[0] = function;
            SBUtils.freeAndNil(holder);
            function = holder[0];
        }
        FHashFunctions.clear();
        FSalts.clear();

        FSpool = new byte[0];

    }

    public boolean getCompMode() {
        return FCompMode;
    }

    /**
     * Same match rule as add with saveSalts: the first entry with the translated algorithm and an
     * equal salt, else -1.
     */
    public final int getContextByAlgorithm(int algorithm, byte[] salt) {
        int result;
        int i;
        int a;

        result = -1;
        a = SBPGPUtils.translateMDAlgorithmFromPGP(algorithm);
        i = 0;
        while (i <= FHashFunctions.getCount() - 1) {
            if ((((TElHashFunction) (FHashFunctions.getItem(i))).getAlgorithm() == a) &&
                    !(SBBufferUtils.compareArrays(FSalts.getItem(i), salt) != 0)) {
                result = i;
                break;
            }
            i++;
        }
        return result;
    }

    public final int getCount() {
        return FHashFunctions.getCount();
    }

    public boolean getDataIsText() {
        return FDataIsText;
    }

    public final TElHashFunction getHashFunction(int index) {
        TElHashFunction result;

        // Valid indexes are 0 to getCount()-1; anything else throws EElPGPInvalidArgException.
        if ((index < 0) || (FHashFunctions.getCount() <= index)) {
            throw new EElPGPInvalidArgException("Index out of bounds");
        }
        result = ((TElHashFunction) (FHashFunctions.getItem(index)));
        return result;
    }

    public final TElHashFunction getHashFunctions(int index) {
        return getHashFunction(index);
    }

    /**
     * Feeds the same bytes to every context with no text handling; updateText and nFinalize call
     * it for each normalised piece.
     */
    public final void internalUpdate(byte[] input, int offset, int size) {
        Object function;
        int i;
        for (i = 0; i <= FHashFunctions.getCount() - 1; i++) {
            function = ((TElHashFunction) FHashFunctions.getItem(i));
            ((TElHashFunction) function).update(input, offset, size);
        }
    }

    /**
     * Hashes the line left in the spool; does nothing outside text mode or on an empty spool, and
     * leaves the spool as is, so only reset or clear empties it.
     */
    public final void nFinalize() {
        int i;

        if (!FDataIsText)
            return;

        /* Process the last partial line */
        /* Skip empty lines */
        if ((FSpool == null) || (FSpool.length <= 0))
            return;
        // Non-compliant mode walks i back over trailing whitespace and EOL bytes; compliant mode
        // only handles a final EOL byte, which updateText keeps back.
        i = (FSpool != null ? FSpool.length : 0) - 1;
        /* Remove the trailing newlines and white-space in non-compliant mode */
        if (!FCompMode)
            while ((i >= 0) &&
                    (SBPGPUtils.isWhitespace((byte) (FSpool[i] & 0xff)) ||
                            SBPGPUtils.isEOL((byte) (FSpool[i] & 0xff))))
                i--;
        else if (SBPGPUtils.isEOL((byte) (FSpool[i] & 0xff))) {
            /* In compliant mode, hash a trailing EOL byte as CRLF */
            if (i > 0)
                internalUpdate(FSpool, 0, i);
            // A lone trailing CR or LF is replaced by CRLF, e.g. compliant spool 'ab ' plus CR
            // hashes 'ab ' then CRLF.
            internalUpdate(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), 0, SBUtils.constLength(SBConstants.CRLFByteArray));
            return;
        }
        // Non-compliant spool 'ab ' plus CR stops i at 1 and hashes 'ab'; compliant mode without a
        // final EOL hashes the whole spool with no CRLF.
        if (i >= 0)
        /* Not empty line, process the non-empty part */
            internalUpdate(FSpool, 0, 0 + (i + 1) - 0);
        /* Close line */
        /* Add trailing empty line in non-compliant mode */
        if (!FCompMode) {
            // Tests the spool's last byte, not position i, so a final line ending still yields
            // CRLF after the trimmed text.
            if (SBPGPUtils.isEOL((byte) (FSpool[(FSpool != null ? FSpool.length : 0) - 1] & 0xff)))
                internalUpdate(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), 0, SBUtils.constLength(SBConstants.CRLFByteArray));
        }
    }

    /**
     * Entries after index shift down by one, so indexes returned earlier above it change.
     */
    public final void remove(int index) {
        TElHashFunction function;
        if ((index < 0) || (FHashFunctions.getCount() <= index)) {
            throw new EElPGPInvalidArgException("Index out of bounds");
        }
        function = ((TElHashFunction) (FHashFunctions.getItem(index)));
        Object[] holder = new Object[1];
        holder[0] = function;
        SBUtils.freeAndNil(holder);
        function = (TElHashFunction) holder[0];
        FHashFunctions.removeAt(index);
        FSalts.delete(index);
    }

    /**
     * Each context is restarted and fed its stored salt again, back to the state add left it in;
     * FDataIsText and FCompMode are kept.
     */
    public final void reset() {
        Object function;
        int i;
        for (i = 0; i <= FHashFunctions.getCount() - 1; i++) {
            function = ((TElHashFunction) FHashFunctions.getItem(i));
            ((TElHashFunction) function).reset();
            if ((FSalts.getItem(i) != null) && (FSalts.getItem(i).length > 0))
                ((TElHashFunction) (FHashFunctions.getItem(i))).
                        update(FSalts.getItem(i), 0, (FSalts.getItem(i) != null ? FSalts.getItem(i).length : 0));
        }
        FSpool = new byte[0];

    }

    public void setCompMode(boolean value) {
        FCompMode = value;
    }

    public void setDataIsText(boolean value) {
        FDataIsText = value;
    }

    /**
     * Appends input to the spool, then repeatedly cuts off the first complete line, hashes its
     * text plus CRLF in place of its own ending, and shifts the rest down; the remaining tail is
     * partly hashed too, keeping back only bytes a later chunk could still change.
     */
    public final void updateText(byte[] input, int offset, int size) {
        PgpMdFrame nested;
        int a;
        int p1;
        int p2;
        int eolen;
        int copy_index;
        int copy_size;

        nested = new PgpMdFrame();
        a = (FSpool != null ? FSpool.length : 0);
        // The spool grows by size and input is copied after the a bytes still buffered.
        FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[(FSpool != null ? FSpool.length : 0) + size], false, true);
        SBBufferUtils.sbMove(input, offset, FSpool, a, size);
        /* Process buffer line by line */
        int[] eolLength = new int[1];
        // A CR or LF in the spool's last byte is not found here and waits for the next chunk, so
        // 'abc' CR then LF 'x' hashes 'abc' and one CRLF, not two line breaks.
        p1 = getEndOfLineIndex(nested, FSpool, 0, (FSpool != null ? FSpool.length : 0), eolLength);
        eolen = eolLength[0];
        while (p1 >= 0) {
            /* Process the line data */
            /* Remove the trailing whitespace from the line */
            p2 = p1 - 1;
            /* Do the trailing whitespace removal in non-compliant mode only */
            if (!FCompMode)
                while ((p2 >= 0) &&
                        (SBPGPUtils.isWhitespace((byte) (FSpool[p2] & 0xff))))
                    p2--;
            // An empty or, in non-compliant mode, all-whitespace line hashes nothing before its
            // CRLF.
            if (p2 >= 0)
                internalUpdate(FSpool, 0, 0 + (p2 + 1) - 0);
            /* Process the line ending, replacing it with standard CRLF */
            internalUpdate(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), 0, 2);
            /* Remove processed line from the spool */
            SBBufferUtils.sbMove(FSpool, p1 + eolen, FSpool, 0, (FSpool != null ? FSpool.length : 0) - p1 - eolen);
            // Shrinks the spool by the line length p1 plus the eolen bytes of its ending.
            FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[(FSpool != null ? FSpool.length : 0) - p1 - eolen], false, true);
            copy_index = 0;
            copy_size = (FSpool != null ? FSpool.length : 0);
            /* Get next line */
            int[] nextEolLength = new int[1];
            nextEolLength[0] = eolen;
            p1 = getEndOfLineIndex(nested, FSpool, copy_index, copy_size, nextEolLength);
            eolen = nextEolLength[0];
        }
        /* Process buffer end */
        p1 = (FSpool != null ? FSpool.length : 0) - 1;
        // p1 moves to the last non-whitespace byte, which is kept with the whitespace after it in
        // case more text follows on the same line; e.g. 'abc  ' hashes 'ab' and keeps 'c  '.
        if (!FCompMode) {
            while ((p1 >= 0) &&
                    (SBPGPUtils.isWhitespace((byte) (FSpool[p1] & 0xff))))
                p1--;
        } else {
            // Compliant mode hashes the whole tail except a final EOL byte.
            p1 = (FSpool != null ? FSpool.length : 0) - 0;
            /* Keep a trailing EOL byte, its partner may come in the next chunk */
            if ((p1 > 0) && SBPGPUtils.isEOL((byte) (FSpool[p1 - 1] & 0xff)))
                p1--;
        }
        // p1 of 0 or less keeps the whole tail; otherwise bytes 0 to p1-1 are hashed and the rest
        // moved to the front.
        if (p1 > 0) {
            /* Process the rest of the line (if any) */
            internalUpdate(FSpool, 0, 0 + p1 - 0);
            /* Save the rest of the last line */
            SBBufferUtils.sbMove(FSpool, p1, FSpool, 0, (FSpool != null ? FSpool.length : 0) - p1);
            FSpool = (byte[]) ArrayHelper.resizeArray(FSpool, new byte[(FSpool != null ? FSpool.length : 0) - p1], false, true);
        }
    }
}
