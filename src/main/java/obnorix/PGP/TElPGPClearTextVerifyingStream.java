/*
 * Verifies a PGP clear-signed text message as it streams in. dataAvailable reads input blocks,
 * converts them to UTF-8 when FInputEncoding is not 2, and hands them to processBlock.
 * processBlock moves FState from 0 (leading header line) to 1 (armor headers) to 2 (signed text),
 * and to 3 at a line beginning with two dashes. In state 2 each line is canonicalized, hashed into
 * two parallel pools and written to output. In state 3 the inner dearmoring stream pulls the rest
 * of the input through onDearmoringStreamRead and pushes decoded bytes into FSignatures; when it
 * finishes, checkSignatures parses them, reports signer key IDs, verifies each signature with the
 * strict pool and then the lenient one, and reports the results. Call setInputEncoding before
 * initialize, and initialize before feeding data.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;

public class TElPGPClearTextVerifyingStream extends TElPGPStream
{
    /**
     * Optional caller-owned stream that receives a copy of every output byte; checkSignatures
     * reads it back to hash the text again for version 6 signatures, and Destroy only drops the
     * reference.
     */
    TElStream FTempStream;
    /**
     * Caller-owned keyring searched by signer key ID; while it is null every signature is reported
     * as svNoKey.
     */
    TElPGPKeyring FKeyring;
    TSBPGPSignaturesEvent FOnSignatures;
    TSBPGPKeyIDsEvent FOnKeyIDs;
    /**
     * Owned inner stream that decodes the armored signature block after the text, reading through
     * onDearmoringStreamRead and writing through onDearmoringStreamWrite.
     */
    TElPGPDearmoringStream FDearmoringStream;
    //  Two sets of hashing contexts: a strict one and a lenient one that is
    //  used as a fallback when the strict verification fails
    TElPGPHashingPool FHashingPool;
    /**
     * Contexts are always added to both pools in the same order, so one index means the same
     * algorithm and salt in each; checkSignatures relies on this when it falls back to the lenient
     * pool.
     */
    TElPGPHashingPool FBuggyHashingPool;
    /**
     * Decoded binary signature block: appended by onDearmoringStreamWrite and drained from the
     * front by onProcessorRead.
     */
    byte[] FSignatures;
    /**
     * Armor header lines found between the header line and the first empty line, each without its
     * line ending; createHashContexts scans them.
     */
    TElStringList FHeaders;

    /**
     * Signature entities filled by the packet processor; owned here and freed by
     * destroySignatureEntities.
     */
    ArrayList/*of TElPGPSignatureEntity*/ FSignatureEntities;
    /**
     * Set by onProcessorFinish; checkSignatures keeps pumping the processor until it becomes true.
     */
    boolean FProcessorFinished;
    /**
     * Input bytes not yet converted to UTF-8, such as the first bytes of a character split across
     * reads; they are prepended to the next conversion.
     */
    byte[] FUnicodeSpool;

    // Contains type of encoding of incoming data
    int FInputEncoding;

    // Contains size of one ascii char
    int FASCIICharSize;

    /**
     * True when the next byte in FBuffer starts a new line; it persists between blocks, so a line
     * cut at a block boundary is continued rather than treated as new.
     */
    boolean FLineBeginning;
    /**
     * Stays true until the first line feed is passed; the first line gets no CRLF prefix.
     */
    boolean FFirstLine;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * The do-while counts i from 0 through the last index, freeing each entity before the list is
     * emptied; an empty list skips the loop.
     */
    public final void destroySignatureEntities()
    {
        int i = 0;
        int vLast = FSignatureEntities.getCount() - 1;
        if (vLast >= i)
        {
            i--;

            do
            {
                i++;
                ((TElPGPSignatureEntity)(FSignatureEntities.getItem(i))).Free();
            } while(vLast > i);
        }

        FSignatureEntities.clear();

    }

    @Override
    public void Destroy() 
    {
        // Each owned object is freed through a one-element array so that the field receives the
        // nilled value back; the keyring and temp stream belong to the caller and are only
        // dropped.
        destroySignatureEntities();
        Object[] vEntities = { FSignatureEntities };
        SBUtils.freeAndNil(vEntities);
        FSignatureEntities = (ArrayList) vEntities[0];
        Object[] vDearmoring = { FDearmoringStream };
        SBUtils.freeAndNil(vDearmoring);
        FDearmoringStream = (TElPGPDearmoringStream) vDearmoring[0];
        Object[] vHashing = { FHashingPool };
        SBUtils.freeAndNil(vHashing);
        FHashingPool = (TElPGPHashingPool) vHashing[0];
        Object[] vBuggyHashing = { FBuggyHashingPool };
        SBUtils.freeAndNil(vBuggyHashing);
        FBuggyHashingPool = (TElPGPHashingPool) vBuggyHashing[0];
        Object[] vHeaders = { FHeaders };
        SBUtils.freeAndNil(vHeaders);
        FHeaders = (TElStringList) vHeaders[0];
        byte[][] vSpool = new byte[][] { FUnicodeSpool };
        SBUtils.releaseArray(vSpool);
        FUnicodeSpool = vSpool[0];
        byte[][] vSigs = new byte[][] { FSignatures };
        SBUtils.releaseArray(vSigs);
        FSignatures = vSigs[0];
        FKeyring = null;
        FTempStream = null;
        super.Destroy();
    }

    /**
     * Supplies at most len bytes to the dearmoring stream in buffer[0], with the count in
     * readBytes[0]. Leftover text in FBuffer, which starts at the two-dash line found by
     * processTextBlock, is handed over first. Only when FBuffer is empty is new input read and, if
     * needed, converted to UTF-8, since initialize sets the dearmoring stream to encoding 2.
     */
    public final void onDearmoringStreamRead(DestructibleObject sender,
            DestructibleObject args, byte[][] buffer, int len,
            int[] readBytes, TSBBoolean end) {
        if ((FBuffer != null) && (FBuffer.length) > 0) {
            // Take at most len bytes from the front of FBuffer, then shift the rest down and
            // shrink it; with 100 bytes buffered and len 64, 64 go out and 36 remain.
            readBytes[0] = ((int)(SBUtils.min((long) len, (long) ((FBuffer != null) ? FBuffer.length : 0))));
            SBBufferUtils.sbMove(FBuffer, 0, buffer[0], 0, readBytes[0]);
            SBBufferUtils.sbMove(FBuffer, readBytes[0], FBuffer, 0, ((FBuffer != null) ? FBuffer.length : 0) - readBytes[0]);
            FBuffer = (byte[]) ArrayHelper.resize(FBuffer, new byte[((FBuffer != null) ? FBuffer.length : 0) - readBytes[0]], false, true);
        } else if (FInputEncoding != 2) {
            // Input is not UTF-8: recode it
            byte[][] vArr = new byte[][] { buffer[0] };
            // Raw input is read at len times the character size, so with a 2-byte encoding and len
            // 64 up to 128 input bytes are read.
            int vReadLen = readFromInput(vArr, len * FASCIICharSize, end);
            buffer[0] = vArr[0];

            int vUnicodeDataLen = (FUnicodeSpool != null) ? FUnicodeSpool.length : 0;

            // Move data from buffer to FUnicodeSpool
            FUnicodeSpool = (byte[]) ArrayHelper.resize(FUnicodeSpool, new byte[vUnicodeDataLen + vReadLen], false, true);
            SBBufferUtils.sbMove(buffer[0], 0, FUnicodeSpool, vUnicodeDataLen, vReadLen);
            vUnicodeDataLen = (FUnicodeSpool != null) ? FUnicodeSpool.length : 0;

            int[] vUnicodeDataLenArray = new int[] { vUnicodeDataLen };
            int[] vUTFDataLenArray = new int[] { 0 };

            // First estimate length of UTF buffer
            SBPGPUtils.unicodeMessageToUtf8(FInputEncoding, FUnicodeSpool, 0, vUnicodeDataLenArray, FBuffer, 0, vUTFDataLenArray);
            FBuffer = (byte[]) ArrayHelper.resize(FBuffer, new byte[vUTFDataLenArray[0]], false, true);

            // Now recode data to UTF
            SBPGPUtils.unicodeMessageToUtf8(FInputEncoding, FUnicodeSpool, 0, vUnicodeDataLenArray, FBuffer, 0, vUTFDataLenArray);
            FBuffer = (byte[]) ArrayHelper.resize(FBuffer, new byte[vUTFDataLenArray[0]], false, true);

            // Drop the converted bytes from FUnicodeSpool, keeping an incomplete trailing character
            if (((FUnicodeSpool != null) ? FUnicodeSpool.length : 0) > vUnicodeDataLenArray[0]) {
                SBBufferUtils.sbMove(FUnicodeSpool, vUnicodeDataLenArray[0], FUnicodeSpool, 0, ((FUnicodeSpool != null) ? FUnicodeSpool.length : 0) - vUnicodeDataLenArray[0]);
            }
            FUnicodeSpool = (byte[]) ArrayHelper.resize(FUnicodeSpool, new byte[((FUnicodeSpool != null) ? FUnicodeSpool.length : 0) - vUnicodeDataLenArray[0]], false, true);

            // Up to len converted bytes go to the caller; any surplus stays in FBuffer and is
            // served first on the next call by the branch above.
            readBytes[0] = (int) SBUtils.min((long) len, (long) vUTFDataLenArray[0]);

            SBBufferUtils.sbMove(FBuffer, 0, buffer[0], 0, readBytes[0]);
            SBBufferUtils.sbMove(FBuffer, readBytes[0], FBuffer, 0, ((FBuffer != null) ? FBuffer.length : 0) - readBytes[0]);
            FBuffer = (byte[]) ArrayHelper.resize(FBuffer, new byte[((FBuffer != null) ? FBuffer.length : 0) - readBytes[0]], false, true);
        }
        else {
            // UTF-8 input needs no conversion and is read straight into the caller's buffer.
            byte[][] vArr = new byte[][] { buffer[0] };
            int vReadLen = readFromInput(vArr, len, end);
            buffer[0] = vArr[0];
            readBytes[0] = vReadLen;
        }
    }

    /**
     * Appends count bytes from buffer at offset to the end of FSignatures, growing it by count.
     */
    public final void onDearmoringStreamWrite(DestructibleObject sender,
            DestructibleObject args, byte[] buffer, int offset,
            int count) {
        int vLen = (FSignatures != null) ? FSignatures.length : 0;
        SBBufferUtils.sbMove(buffer, offset, FSignatures = ((byte[]) ArrayHelper.resize(FSignatures, new byte[vLen + count], false, true)), vLen, count);
    }

    /**
     * Runs once the signature block is fully dearmored. The dearmoring stream's processed length
     * is scaled by FASCIICharSize into input bytes before verification starts; 300 processed bytes
     * with a character size of 2 add 600.
     */
    public final void onDearmoringStreamFinish(DestructibleObject sender) throws ClassNotFoundException {
        long vLen = FDearmoringStream.getProcessedLength();
        long vProcessed = vLen * FASCIICharSize;
        FProcessedLength += vProcessed;
        checkSignatures();
    }

    public final void onProcessorRead(DestructibleObject sender,
            DestructibleObject receiver, byte[][] buffer, int len,
            int[] readBytes, TSBBoolean end) {
        {
            // Hand the packet processor at most len bytes from the front of FSignatures; end is
            // set once FSignatures is empty, so the read that takes the last bytes also reports
            // the end.
            readBytes[0] = ((int)(SBUtils.min((long) ((FSignatures != null) ? FSignatures.length : 0), (long) len)));
            if (readBytes[0] > 0) {
                SBBufferUtils.sbMove(FSignatures, 0, buffer[0], 0, readBytes[0]);
                SBBufferUtils.sbMove(FSignatures, readBytes[0], FSignatures, 0, ((FSignatures != null) ? FSignatures.length : 0) - readBytes[0]);
                FSignatures = (byte[]) ArrayHelper.resize(FSignatures, new byte[(((FSignatures != null) ? FSignatures.length : 0) - readBytes[0])], false, true);
            }
            TSBBoolean.assign(((FSignatures == null) || (FSignatures.length == 0))).fpcDeepCopy(end);
        }
    }

    public final void onProcessorFinish(DestructibleObject sender) {
        // Stops the pumping loop in checkSignatures.
        FProcessorFinished = true;
    }

    /**
     * Chooses per packet tag what the processor parses into. Tag 2 gets a new signature entity,
     * returned through entity[0] and kept in FSignatureEntities. Tags 10 and 21 are accepted with
     * no entity. Any other tag throws.
     */
    public final void onProcessorPacket(DestructibleObject sender, byte tag,
            TElPGPEntity[] entity, TSBBoolean stop) {
        switch (tag & 0xFF) {
        case 2: {
            TElPGPSignatureEntity vSig = new TElPGPSignatureEntity();
            entity[0] = vSig;

            FSignatureEntities.add(vSig);
        }

            break;
        case 10:
        case 21:

            break;
        default:
            throw new EElPGPVerifyingStreamException("Unexpected packet");
        }
    }

    /**
     * Rebuilds both hash pools from the headers that begin with SBPGPStreams.HASHLINE. Each such
     * header is split on commas, and each name is trimmed, upper-cased and mapped with
     * str2HashAlg. Every known algorithm gets an unsalted context in both pools; unknown names map
     * to -1 and are skipped. With no such header, algorithm id 1 is used; if such headers exist
     * but name only unknown algorithms, an exception is thrown.
     */
    void createHashContexts() {
        FHashingPool.clear();
        FBuggyHashingPool.clear();

        byte[] vSalt = SBUtils.emptyArray();

        String vHashes = "";
        boolean vSHA1Only = true;

        for (int i = 0, vLast = FHeaders.getCount() - 1; i <= vLast; i++) {
            String vTmp = FHeaders.getString(i);

            if (SBBufferUtils.compareMem(SBUtils.bytesOfString(TByteArrayConst.assign(SBPGPStreams.HASHLINE)), 0, SBUtils.bytesOfString(vTmp), 0, SBUtils.constLength(SBPGPStreams.HASHLINE))) {
                vTmp = SBStrUtils.stringSubstring(vTmp, SBUtils.constLength(SBPGPStreams.HASHLINE) + 1);

                try {
                    for (;;) {
                        // Each pass removes one token from vTmp; a value like "x, y" yields "X"
                        // and then "Y", and the last token, having no comma after it, empties vTmp
                        // and ends the loop.
                        if ((vTmp == null) || (vTmp.length() <= 0)) break;

                        int vDelimiter = SBStrUtils.stringIndexOf(vTmp, ',');
                        if (vDelimiter < 1) {
                            vHashes = vTmp;
                            vTmp = "";
                        } else {
                            vHashes = SBStrUtils.stringSubstring(vTmp, 1, vDelimiter - 1);
                            vTmp = SBStrUtils.stringSubstring(vTmp, vDelimiter + 1, ((vTmp == null) ? 0 : vTmp.length()) - vDelimiter);
                        }

                        vHashes = SBStrUtils.stringTrim(SBStrUtils.stringToUpper(vHashes));

                        int vAlg = SBPGPUtils.str2HashAlg(vHashes);

                        if (vAlg != -1) {
                            FHashingPool.add(vAlg, vSalt, true);
                            FBuggyHashingPool.add(vAlg, vSalt, true);
                        }
                    }
                } finally {
                    String[] vTmpArr = new String[] { vTmp };
                    SBUtils.releaseString(vTmpArr);
                    vTmp = vTmpArr[0];
                    String[] vHashesArr = new String[] { vHashes };
                    SBUtils.releaseString(vHashesArr);
                    vHashes = vHashesArr[0];
                }

                // Set as soon as any hash line is seen, even if none of its names is known; that
                // case leads to the exception below.
                vSHA1Only = false;
            }
        }

        // no hash header: default hash algorithm
        if (vSHA1Only) {
            FHashingPool.add(1, vSalt, true);
            FBuggyHashingPool.add(1, vSalt, true);
        } else if (FHashingPool.getCount() == 0) throw new EElPGPUnsupportedAlgorithmException("Unsupported hash algorithm");
    }

    /**
     * Consumes the start of the buffered text and returns true only once the empty line ending the
     * armor headers has been removed from FBuffer; false means more data is needed. State 0 checks
     * for SBPGPConstants.CLEARTEXT_ID after optional whitespace, and state 1 collects header lines
     * into FHeaders. Consumed bytes are cut from FBuffer and added to FProcessedLength, while
     * incomplete lines wait for the next call.
     */
    boolean processHeaders() {
        int vPacketIndicatorOffset;
        int vPacketIndicatorSize;
        byte[] vTmp = SBUtils.emptyArray();;

        try {
            int vBuffLen = (FBuffer != null) ? FBuffer.length : 0;

            if (FState == 0) {
                vPacketIndicatorOffset = vBuffLen;
                vPacketIndicatorSize = 0;

                // skip leading whitespace
                for (int i = 0; i < vBuffLen; i++) {
                    {
                        int vCmp = FBuffer[i] & 0xFF;

                        if ((vCmp != 13) && (vCmp != 10) && (vCmp != 32) && (vCmp != 9)) {
                            vPacketIndicatorOffset = i;
                            break;
                        }
                    }
                }

                vPacketIndicatorSize = SBUtils.constLength(SBPGPConstants.CLEARTEXT_ID);

                // Too few bytes to compare the whole id: keep the buffer and wait for the next
                // block.
                if (vBuffLen - vPacketIndicatorOffset < vPacketIndicatorSize) return false;

                if (!SBBufferUtils.compareMem(FBuffer, vPacketIndicatorOffset, SBPGPConstants.CLEARTEXT_ID, 0, vPacketIndicatorSize)) throw new EElPGPVerifyingStreamException("Invalid header line");

                vPacketIndicatorOffset += vPacketIndicatorSize;

                // The line feed must come within four bytes after the id. With the id followed by
                // CR LF, vCR stops at the id end plus 1; with four non-LF bytes it reaches the id
                // end plus 4, and the check below rejects the line.
                int vCR = vPacketIndicatorOffset;

                while ((vCR < vBuffLen) && (vCR < vPacketIndicatorOffset + 4) && ((FBuffer[vCR] & 0xFF) != 10)) vCR++;

                // The buffer ended before a line feed and before the four-byte limit, so wait for
                // more data.
                if ((vCR == vBuffLen) && (vCR < vPacketIndicatorOffset + 4)) return false;

                // the line feed must follow the header line id within four bytes
                if (vPacketIndicatorOffset + 4 == vCR) throw new EElPGPVerifyingStreamException("Invalid header line");

                // only CR characters may precede the line feed
                for (int i = vPacketIndicatorOffset, vLast = vCR - 1; i <= vLast; i++) if ((FBuffer[i] & 0xFF) != 13) throw new EElPGPVerifyingStreamException("Invalid header line");

                // Drop everything up to and including the line feed, leading whitespace included;
                // each of these bytes counts as one character of FASCIICharSize input bytes.
                if (vBuffLen - 1 > vCR) SBBufferUtils.sbMove(FBuffer, vCR + 1, FBuffer, 0, vBuffLen - vCR - 1);
                vBuffLen = vBuffLen - vCR - 1;
                FBuffer = (byte[]) ArrayHelper.resize(FBuffer, new byte[vBuffLen], false, true);

                vPacketIndicatorSize = vCR + 1;

                long vReadLength = vPacketIndicatorSize * FASCIICharSize;
                FProcessedLength += vReadLength;
                FState = 1;
            }

            if (FState == 1) {
                vPacketIndicatorOffset = 0;
                vPacketIndicatorSize = 0;
                int vSectionEnd = 0;
                int vPacketSectionPos = 0;
                boolean vExpectMoreHeaders = false;

                while (true) {
                    {
                        // vPacketIndicatorOffset marks where the current line starts;
                        // vPacketIndicatorSize scans to its line feed and later points just past
                        // it.
                        vPacketIndicatorSize = vPacketIndicatorOffset;
                        while ((vBuffLen > vPacketIndicatorSize) && ((FBuffer[vPacketIndicatorSize] & 0xFF) != 10)) vPacketIndicatorSize++;

                        // the end of line not found
                        if (vBuffLen == vPacketIndicatorSize) {
                            // More than 1024 buffered bytes without a line feed are rejected
                            // rather than buffered without limit.
                            if (vBuffLen > 1024) {
                                throw new EElPGPVerifyingStreamException("Invalid header line");
                            }
                            vExpectMoreHeaders = false;
                            // keep the incomplete line for the next block
                            vPacketIndicatorSize = vPacketIndicatorOffset;
                            break;
                        }

                        // Trailing CRs are stripped, so a line holding only CRs counts as the
                        // empty line.
                        vSectionEnd = vPacketIndicatorSize - 1;
                        while ((vSectionEnd >= vPacketIndicatorOffset) && ((FBuffer[vSectionEnd] & 0xFF) == 13)) vSectionEnd--;

                        vPacketIndicatorSize++;

                        // An empty line ends the headers
                        if (vPacketIndicatorOffset > vSectionEnd) {
                            vExpectMoreHeaders = true;
                            break;
                        }

                        // The header text, without CRs or line feed, is decoded from UTF-8 and
                        // stored; headers stored here stay in FHeaders even if this call later
                        // returns false.
                        vPacketSectionPos = vSectionEnd - vPacketIndicatorOffset + 1;
                        vTmp = (byte[]) ArrayHelper.resize(vTmp, new byte[vPacketSectionPos], false, true);
                        SBBufferUtils.sbMove(FBuffer, vPacketIndicatorOffset, vTmp, 0, vPacketSectionPos);
                        FHeaders.add(SBStrUtils.utf8ToStr(vTmp));
                        vPacketIndicatorOffset = vPacketIndicatorSize;
                    }
                }

                // Count the consumed data in the input encoding
                long vReadLength = SBPGPUtils.sizeOfMessageInEncoding(FInputEncoding, FBuffer, 0, vPacketIndicatorSize);
                FProcessedLength += vReadLength;

                // Only complete lines are removed; an incomplete trailing line moves to the front
                // of FBuffer.
                SBBufferUtils.sbMove(FBuffer, vPacketIndicatorSize, FBuffer, 0, vBuffLen - vPacketIndicatorSize);
                FBuffer = (byte[]) ArrayHelper.resize(FBuffer, new byte[vBuffLen - vPacketIndicatorSize], false, true);
                return vExpectMoreHeaders;
            }

            return false;
        } finally {
            byte[][] vTmpArr = new byte[][] { vTmp };
            SBUtils.releaseArray(vTmpArr);
        }
    }

    /**
     * Processes the signed text in FBuffer line by line. Each line loses its trailing CRs, spaces
     * and tabs and a leading "- " escape, and every line after the first is preceded by CRLF. The
     * results collect in vData, which is hashed into FHashingPool and written to output at the end
     * of the block or before the signature marker. For "Hello \r\n- -x\r\n--" the bytes
     * "Hello\r\n-x" are hashed and written, then "--" starts state 3; the last line break before
     * the marker is never hashed.
     */
    void processTextBlock() {
        byte[] vData = SBUtils.emptyArray();
        byte[] vSpaces = SBUtils.emptyArray();

        try {
            int vBuffLen = (FBuffer != null) ? FBuffer.length : 0;
            int vDataSize = vBuffLen + 2;
            vData = (byte[]) ArrayHelper.resize(vData, new byte[vDataSize], false, true);
            int vDataPos = 0;
            int vStart = 0;
            int vPacketIndicatorSize = 0;
            while (true) {
                // A line starting with two dashes ends the text. Pending data is hashed and
                // written, the consumed text is counted, and FBuffer keeps only the marker line
                // onward, which the dearmoring stream reads first after it is started in state 3.
                if ((FLineBeginning) && (vBuffLen - vStart >= 2) && ((FBuffer[vStart] & 0xFF) == 45) && ((FBuffer[vStart + 1] & 0xFF) == 45)) {
                    if (vDataPos > 0) {
                        //sign all data before the sig
                        FHashingPool.update(vData, 0, vDataPos);

                        writeToOutput(vData, 0, vDataPos);
                    }

                    // The consumed text may contain non-ASCII characters, so its input size is
                    // computed from the encoding rather than by multiplying.
                    long vReadLength = SBPGPUtils.sizeOfMessageInEncoding(FInputEncoding, FBuffer, 0, vStart);
                    FProcessedLength += vReadLength;

                    byte[] vTmp = FBuffer;
                    SBBufferUtils.sbMove(FBuffer, vStart, vTmp, 0, vBuffLen - vStart);
                    vBuffLen -= vStart;
                    FBuffer = (byte[]) ArrayHelper.resize(FBuffer, new byte[vBuffLen], false, true);
                    FState = 3;
                    FDearmoringStream.process(null, null);

                    break;
                } else {
                    int vCursor = vStart;

                    // find the end of line
                    while ((vCursor < vBuffLen) && ((FBuffer[vCursor] & 0xFF) != 10)) vCursor++;

                    int vLineEnd;

                    // False when the block ends inside this line.
                    boolean vEolFound = vBuffLen != vCursor;

                    // vLineEnd starts at the last byte before the line feed, or at the last
                    // buffered byte when none was found; vCursor moves past the line feed to the
                    // next line.
                    vLineEnd = vCursor - 1;
                    vCursor++;

                    // put vLineEnd at the true end of line (skip CR, if present)
                    while ((vLineEnd >= vStart) && ((FBuffer[vLineEnd] & 0xFF) == 13)) vLineEnd--;

                    // remove trailing space characters, trailing tabs are kept for the lenient hash
                    vSpaces = SBUtils.emptyArray();

                    while (vLineEnd >= vStart) {
                        {
                            byte vChar = FBuffer[vLineEnd];
                            if ((vChar == 32) || (vChar == 9)) {
                                // Scanning backwards, each tab is inserted at the front of vSpaces
                                // and spaces are dropped, so a line ending in tab, space, tab
                                // leaves two tabs in vSpaces.
                                if (vChar == 9) {
                                    vSpaces = (byte[]) ArrayHelper.resize(vSpaces, new byte[((vSpaces != null) ? vSpaces.length : 0) + 1], false, true);
                                    for (int i = ((vSpaces != null) ? vSpaces.length : 0) - 1; i >= 1; i--) vSpaces[i] = vSpaces[i - 1];
                                    vSpaces[0] = FBuffer[vLineEnd];
                                }

                                vLineEnd--;

                            } else break;
                        }
                    }

                    // The line holds vLineEnd - vStart + 1 bytes, and 2 more are needed for a CRLF
                    // prefix, hence the check for vLineEnd - vStart + 3 free bytes.
                    if (vDataSize - vDataPos < vLineEnd + 3 - vStart) {
                        vDataSize = vDataSize + 3 + vLineEnd - vStart;
                        vData = (byte[]) ArrayHelper.resize(vData, new byte[vDataSize], false, true);
                    }

                    // every line after the first one is preceded by CRLF
                    if ((FLineBeginning) && (!FFirstLine)) {
                        vData[vDataPos] = 13;
                        vData[vDataPos + 1] = 10;
                        // The lenient pool is fed as bytes are produced, while FHashingPool
                        // receives all of vData later, so both see this CRLF.
                        FBuggyHashingPool.update(vData, vDataPos, 2);

                        vDataPos += 2;
                    }

                    // dealing with dash-escaped lines ("- ")
                    if (FLineBeginning && (vStart + 1 <= vLineEnd) && ((FBuffer[vStart] & 0xFF) == 45) && ((FBuffer[vStart + 1] & 0xFF) == 32)) {
                        // Skip the two escape bytes so only the text after "- " is kept.
                        vStart += 2;
                        FLineBeginning = false;
                    }

                    if (vStart <= vLineEnd) {
                        SBBufferUtils.sbMove(FBuffer, vStart, vData, vDataPos, vLineEnd - vStart + 1);
                        FBuggyHashingPool.update(FBuffer, vStart, vLineEnd - vStart + 1);

                        vDataPos += vLineEnd - vStart + 1;
                    }

                    // A line that ended in this block makes the next byte a line start; a cut-off
                    // line continues in the next block.
                    FLineBeginning = vEolFound;

                    if (vEolFound) {
                        FFirstLine = false;

                    }

                    // The block ended mid-line. The trimmed whitespace and CRs after vLineEnd go
                    // back to the front of FBuffer, because more text on this line in the next
                    // block would make them part of the line again. All bytes up to vLineEnd,
                    // earlier complete lines included, are counted as consumed.
                    if (!vEolFound) {
                        byte[] vTmp = FBuffer;
                        if (vBuffLen - 1 > vLineEnd) SBBufferUtils.sbMove(vTmp, vLineEnd + 1, FBuffer, 0, vBuffLen - vLineEnd - 1);
                        FBuffer = (byte[]) ArrayHelper.resize(FBuffer, new byte[vBuffLen - vLineEnd - 1], false, true);

                        vPacketIndicatorSize = vLineEnd + 1;

                        long vReadLength = vPacketIndicatorSize * FASCIICharSize;
                        FProcessedLength += vReadLength;

                        if (vDataPos > 0) {
                            FHashingPool.update(vData, 0, vDataPos);

                            writeToOutput(vData, 0, vDataPos);
                        }

                        break;
                    } else {
                        // Trailing tabs of a finished line go only to the lenient pool, after the
                        // line text.
                        if ((vSpaces != null) && (vSpaces.length > 0))
                            FBuggyHashingPool.update(vSpaces, 0, vSpaces.length);
                    }

                    vStart = vCursor;

                    // The block ends after a line feed: the next line starts in the next block
                    if (vStart >= vBuffLen) {
                        FBuffer = (byte[]) ArrayHelper.resize(FBuffer, new byte[0], false, true);

                        long vReadLength = vBuffLen * FASCIICharSize;
                        FProcessedLength += vReadLength;

                        if (vDataPos > 0) {
                            FHashingPool.update(vData, 0, vDataPos);

                            writeToOutput(vData, 0, vDataPos);
                        }

                        break;
                    }
                }
            }
        } finally {
            byte[][] vDataArr = new byte[][] { vData };
            byte[][] vSpacesArr = new byte[][] { vSpaces };
            SBUtils.releaseArrays(vDataArr, vSpacesArr);
        }
    }

	/**
	 * Parses the decoded signature block, verifies every signature against the text hashed so far,
	 * then finalizes and fires OnFinish.
	 */
	void checkSignatures() throws ClassNotFoundException {
        TElPGPSignature[] vSignatures = {};
        TSBPGPSignatureValidity[] vValidity = {};
        ArrayHelper.fill(vValidity, 0, TSBPGPSignatureValidity.svValid);
        TElFindPublicKeyByIDResult vKeys = new TElFindPublicKeyByIDResult();
        TElPGPCustomPublicKey vKey = null;
        byte[] vKeyID = new byte[8];
        byte[][] vKeyIDs = {};

        TElPGPStreamProcessor vProcessor = new TElPGPStreamProcessor();

        vProcessor.setOnRead(new TSBPGPReadEvent(this, "onProcessorRead",
            new Class[] { DestructibleObject.class,
                    DestructibleObject.class,
                    byte[][].class,
                    int.class,
                    int[].class,
                    TSBBoolean.class }));

        vProcessor.setOnPacket(new TSBPGPPacketEvent(this, "onProcessorPacket",
                new Class[] { DestructibleObject.class,
                        byte.class,
                        TElPGPEntity[].class,
                        TSBBoolean.class }));

        vProcessor.setOnFinish(new TNotifyEvent(this, "onProcessorFinish",
                new Class[] { DestructibleObject.class }));

        // process only starts the processor; the loop below pumps dataAvailable until
        // onProcessorFinish sets FProcessorFinished.
        vProcessor.setAsyncMode(true);

        FProcessorFinished = false;
        vProcessor.process(null, null);

        try {
            try {
                while (!FProcessorFinished)
                    vProcessor.dataAvailable();
            } finally {
                Object[] vProcessorArr = { vProcessor };
                SBUtils.freeAndNil(vProcessorArr);
                vProcessor = (TElPGPStreamProcessor) vProcessorArr[0];
            }
        } catch(Exception e) {
            // If the default handler does not claim the exception, contexts and entities are
            // released and an invalid-signature error replaces it; otherwise the original is
            // rethrown.
            if (!SBBaseClasses.defaultExceptionHandler(e, ""))
            {
                nFinalize();
                throw new EElPGPDearmoringStreamException("Invalid signature");
            }
            else
                throw e;
        }

        vSignatures = (TElPGPSignature[]) ArrayHelper.resize(vSignatures, new TElPGPSignature[FSignatureEntities.getCount()], false, true);
        vValidity = new TSBPGPSignatureValidity[FSignatureEntities.getCount()];
        ArrayHelper.fill(vValidity, 0, TSBPGPSignatureValidity.svValid);
        // One 8-byte key ID per signature, copied from each signer key ID.
        vKeyIDs = (byte[][]) ArrayHelper.resizeMultiDim(vKeyIDs, new byte[FSignatureEntities.getCount()][8], false, 2, (char)66);
        for (int vI = 0, vLast = FSignatureEntities.getCount() - 1; vI <= vLast; vI++) {
            vSignatures[vI] = new TElPGPSignature((TElPGPSignatureEntity) FSignatureEntities.getItem(vI));
            ArrayHelper.copy(vSignatures[vI].signerKeyID(), vKeyID);
            ArrayHelper.copy(vKeyID, vKeyIDs[vI]);
        }

        // Handlers see every signer key ID before any verification; FKeyring is read only
        // afterwards, so a handler can still set it.
        if (FOnKeyIDs.method.method != null)
            FOnKeyIDs.invoke(this, vKeyIDs);

        try {
            for (int i = 0, vLast = ((vSignatures != null) ? vSignatures.length : 0) - 1; i <= vLast; i++) {
                if (FKeyring == null)
                    vValidity[i] = TSBPGPSignatureValidity.svNoKey;
                else {
                    ArrayHelper.copy(vSignatures[i].signerKeyID(), vKeyID);

                    // The search result is copied into vKeys; Total tells whether any key matched,
                    // and Key is the key used to verify.
                    FKeyring.findPublicKeyByID(vKeyID, 0).fpcDeepCopy(vKeys);

                    vKey = vKeys.Key;

                    if (vKeys.Total <= 0)
                        vValidity[i] = TSBPGPSignatureValidity.svNoKey;
                    else
                    {
                        // first checking with correct hashing context
                        // for the hash algorithm specified in signature packet
                        int vCtx = FHashingPool.getContextByAlgorithm(vSignatures[i].getHashAlgorithm(), vSignatures[i].getSalt());

                        // version 6 signatures need a salted context: create it and rehash the data kept in the temp stream
                        if ((vCtx < 0) && ((vSignatures[i].getVersion() & 0xFF) == 6)) {
                            // Both pools get the salted context so that this index is also valid
                            // for the lenient fallback below.
                            vCtx = FHashingPool.add(vSignatures[i].getHashAlgorithm(), vSignatures[i].getSalt(), true);
                            FBuggyHashingPool.add(vSignatures[i].getHashAlgorithm(), vSignatures[i].getSalt(), true);
                            // FTempStream is the only place the text is still held here, so it is
                            // the source for hashing the new contexts; both get the same bytes,
                            // which are those written to output.
                            if (FTempStream != null) {
                                byte[] vArray = SBStreams.streamReadAll(FTempStream);

                                FHashingPool.getHashFunctions(vCtx).update(vArray, 0, (vArray != null) ? vArray.length : 0);
                                FBuggyHashingPool.getHashFunctions(vCtx).update(vArray, 0, (vArray != null) ? vArray.length : 0);
                            }
                        }

                        // Each verify gets a clone, so the pooled context stays untouched for
                        // other signatures using the same algorithm. A strict failure is retried
                        // with the lenient pool at the same index, and success there marks the
                        // signature valid but not strictly valid.
                        if (vCtx < 0) {
                            vValidity[i] = TSBPGPSignatureValidity.svUnknownAlgorithm;
                        }
                        else if (!vKey.verify((TElHashFunction)FHashingPool.getHashFunctions(vCtx).clone(), vSignatures[i]))
                        {
                            if (!vKey.verify((TElHashFunction)FBuggyHashingPool.getHashFunctions(vCtx).clone(), vSignatures[i]))
                                vValidity[i] = TSBPGPSignatureValidity.svCorrupted;
                            else
                            {
                                vValidity[i] = TSBPGPSignatureValidity.svValid;
                                vSignatures[i].setStrictlyValid(false);
                            }
                        }
                        else
                        {
                            vValidity[i] = TSBPGPSignatureValidity.svValid;
                            vSignatures[i].setStrictlyValid(true);
                        }
                    }
                }
            }

            // Signatures and validity arrive in matching order; the signatures are freed right
            // after, so handlers must not keep them.
            if (FOnSignatures.method.method != null)
                FOnSignatures.invoke(this, vSignatures, vValidity);
        } finally {
            for (int i = 0, vLast = ((vSignatures != null) ? vSignatures.length : 0) - 1; i <= vLast; i++) {
                Object[] vSignatureArr = { vSignatures[i] };
                SBUtils.freeAndNil(vSignatureArr);
                vSignatures[i] = (TElPGPSignature) vSignatureArr[0];
            }
        }

        // Pools and entities are cleared before OnFinish fires.
        nFinalize();
        if (FOnFinish.method.method != null) FOnFinish.invoke(this);
	} // checkSignatures

    public TElPGPClearTextVerifyingStream()
    {
        // Creates the owned list, pools and dearmoring stream that Destroy later frees.
        super();
        FOnKeyIDs = new TSBPGPKeyIDsEvent();
        FOnSignatures = new TSBPGPSignaturesEvent();

        FHeaders = new TElStringList();
        FSignatureEntities = new ArrayList/*of TElPGPSignatureEntity*/();
        FHashingPool = new TElPGPHashingPool();
        FBuggyHashingPool = new TElPGPHashingPool();
        FDearmoringStream = new TElPGPDearmoringStream();

        // 2: input is already UTF-8
        FInputEncoding = 2;
        FASCIICharSize = 1;

        FTempStream = null;
    }

    /**
     * This event fires when the list of signer Key IDs is collected.
     * 
     * @return This event fires when the list of signer Key IDs is collected.
     */
    public TSBPGPKeyIDsEvent getOnKeyIDs() {
        TSBPGPKeyIDsEvent tmp = new TSBPGPKeyIDsEvent();
        // Returns a deep copy, so changing the result does not change the handler stored here.
        FOnKeyIDs.fpcDeepCopy(tmp);
        return tmp;
    }

    /**
     * This event fires when the list of signer Key IDs is collected.
     * 
     * @param value This event fires when the list of signer Key IDs is
     * collected.
     */
    public void setOnKeyIDs(TSBPGPKeyIDsEvent value) {
        // Copies value into the existing field rather than keeping the passed object.
        value.fpcDeepCopy(FOnKeyIDs);
    }

    /**
     * This event fires when the list of signatures with corresponding
     * signatures verification is collected.
     * 
     * @return This event fires when the list of signatures with corresponding
     * signatures verification is collected.
     */
    public TSBPGPSignaturesEvent getOnSignatures() {
        TSBPGPSignaturesEvent tmp = new TSBPGPSignaturesEvent();
        // Same copy semantics as getOnKeyIDs.
        FOnSignatures.fpcDeepCopy(tmp);
        return tmp;
    }

    /**
     * This event fires when the list of signatures with corresponding
     * signatures verification is collected.
     * 
     * @param value This event fires when the list of signatures with
     * corresponding signatures verification is collected.
     */
    public void setOnSignatures(TSBPGPSignaturesEvent value) {
        value.fpcDeepCopy(FOnSignatures);
    }

    /**
     * Set this property to anything but {@code null} to make component store
     * output data in this stream.
     * 
     * @return Set this property to anything but {@code null} to make component
     * store output data in this stream.
     */
    public TElStream getTempStream() {
        return FTempStream;
    }

    /**
     * Set this property to anything but {@code null} to make component store
     * output data in this stream.
     * 
     * @param value Set this property to anything but {@code null} to make
     * component store output data in this stream.
     */
    public void setTempStream(TElStream value) {
        // writeToOutput mirrors output into it only while it is non-null.
        FTempStream = value;
    }

    /**
     * Contains the keyring component used in signature verification.
     * 
     * @return Contains the keyring component used in signature verification.
     */
    public TElPGPKeyring getKeyring() {
        return FKeyring;
    }

    /**
     * Contains the keyring component used in signature verification.
     * 
     * @param value Contains the keyring component used in signature
     * verification.
     */
    public void setKeyring(TElPGPKeyring value) {
        FKeyring = value;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Returns type of input encoding.
     * 
     * @return Returns type of input encoding.
     */
    public int getInputEncoding() {
        return FInputEncoding;
    }

    /**
     * Sets type of input encoding.
     * 
     * @param value Sets type of input encoding.
     */
    public void setInputEncoding(int value) {
        // initialize derives FASCIICharSize from this value, so set it before initialize.
        FInputEncoding = value;
    }


    /**
     * Appends the block to FBuffer and advances the state machine. In states 0 and 1 nothing more
     * happens until processHeaders reports the end of headers; then the hash contexts are built
     * and the remaining buffered text is processed in the same call. State 2 only processes more
     * text, and any other state ignores the block.
     */
    @Override
    public void processBlock(byte[] buffer, int start, int length)
    {
        switch (FState)
            {
            case 0:
            case 1:
                // each new block is being copied here
                writeToInternalBuffer(buffer, start, length);

                if (!processHeaders())
                    return;

                createHashContexts();
                FState = 2;
                processTextBlock();
                break;
            case 2:
                writeToInternalBuffer(buffer, start, length);

                processTextBlock();
                break;
        }
    }

    @Override
    public void writeToOutput(byte[] buffer, int offset, int count) {
        super.writeToOutput(buffer, offset, count);
        // keep a copy of the output so it can be rehashed later
        if (FTempStream != null)
            FTempStream.write(buffer, offset, count);
    }

    /**
     * Resets per-message state and rewires the dearmoring events; it must run before the first
     * dataAvailable.
     */
    @Override
    public void initialize() throws ClassNotFoundException {
        FHeaders.clear();
        FHashingPool.clear();
        FBuggyHashingPool.clear();

        FFirstLine = true;
        FLineBeginning = true;

        FSignatures = new byte[0];

        // Inner streams
        FDearmoringStream.setOnRead(
                new TSBPGPReadEvent(this, "onDearmoringStreamRead",
                        new Class[] { DestructibleObject.class,
                                DestructibleObject.class,
                                byte[][].class,
                                int.class,
                                int[].class,
                                TSBBoolean.class }));
        FDearmoringStream.setOnWrite(
                new TSBPGPWriteEvent(this, "onDearmoringStreamWrite",
                        new Class[] { DestructibleObject.class,
                                DestructibleObject.class,
                                byte[].class,
                                int.class,
                                int.class }));
        FDearmoringStream.setOnFinish(
                new TNotifyEvent(this, "onDearmoringStreamFinish",
                        new Class[] { DestructibleObject.class }));

        // The dearmoring stream always receives UTF-8, because onDearmoringStreamRead converts
        // other encodings first.
        FDearmoringStream.setInputEncoding(2);
        FState = 0;
        FProcessedLength = 0;
        FUnicodeSpool = new byte[] { };
        // Scales counts of ASCII bytes back into input bytes; with a value of 2, 10 consumed
        // header bytes count as 20.
        FASCIICharSize = SBPGPUtils.bytesInEncoding(FInputEncoding);
    }

    /**
     * Releases hash contexts and signature entities; checkSignatures and the end-of-input path in
     * dataAvailable both call it.
     */
    @Override
    public void nFinalize() {
        FHashingPool.clear();
        FBuggyHashingPool.clear();
        destroySignatureEntities();
    }

    /**
     * In state 3 the dearmoring stream does the reading through onDearmoringStreamRead. Otherwise
     * up to 65536 bytes are read, converted to UTF-8 if needed, and passed to processBlock.
     */
    @Override
    public void dataAvailable() {
        byte[] vData = SBUtils.emptyArray();

        TSBBoolean vEof = new TSBBoolean();

        TSBBoolean.assign(false).fpcDeepCopy(vEof);

        if (FState == 3) {
            FDearmoringStream.dataAvailable();
        }
        else {
            TSBBoolean.assign(false).fpcDeepCopy(vEof);
            try {
                int vBlockWidth;

                vData = (byte[]) ArrayHelper.resize(vData, new byte[65536], false, true);

                byte[][] vArr = new byte[][] {vData};
                vBlockWidth = readFromInput(vArr, 65536, vEof);
                vData = vArr[0];

                // if input is already in UTF-8
                if (FInputEncoding == 2) {
                    processBlock(vData, 0, vBlockWidth);
                }
                // else we need to convert data to UTF
                else {
                    int vUnicodeDataSize = 0;

                    if (FUnicodeSpool != null) vUnicodeDataSize = FUnicodeSpool.length;

                    // Move data from buffer to FUnicodeSpool
                    FUnicodeSpool = ((byte[]) ArrayHelper.resize(FUnicodeSpool, new byte[vUnicodeDataSize + vBlockWidth], false, true));
                    SBBufferUtils.sbMove(vData, 0, FUnicodeSpool, vUnicodeDataSize, vBlockWidth);
                    vUnicodeDataSize = (FUnicodeSpool != null) ? FUnicodeSpool.length : 0;

                    // First measure length of UTF-8 data
                    int[] vUnicodeDataLenArray = new int[] { (int)vUnicodeDataSize };
                    int[] vUTFDataLenArray = new int[] { (int)0 };

                    SBPGPUtils.unicodeMessageToUtf8(FInputEncoding, FUnicodeSpool, 0, vUnicodeDataLenArray, vData, 0, vUTFDataLenArray);
                    vData = (byte[]) ArrayHelper.resize(vData, new byte[vUTFDataLenArray[0]], false, true);

                    // Now recode data to UTF-8
                    SBPGPUtils.unicodeMessageToUtf8(FInputEncoding, FUnicodeSpool, 0, vUnicodeDataLenArray, vData, 0, vUTFDataLenArray);
                    vData = (byte[]) ArrayHelper.resize(vData, new byte[vUTFDataLenArray[0]], false, true);

                    // As in onDearmoringStreamRead, vUnicodeDataLenArray[0] now counts the spool
                    // bytes converted; leftover bytes of a split character stay in FUnicodeSpool.
                    if (((FUnicodeSpool != null) ? FUnicodeSpool.length : 0) > vUnicodeDataLenArray[0]) {
                        SBBufferUtils.sbMove(FUnicodeSpool, vUnicodeDataLenArray[0], FUnicodeSpool, 0, ((FUnicodeSpool != null) ? FUnicodeSpool.length : 0) - vUnicodeDataLenArray[0]);
                    }

                    FUnicodeSpool = (byte[]) ArrayHelper.resize(FUnicodeSpool, new byte[((FUnicodeSpool != null) ? FUnicodeSpool.length : 0) - vUnicodeDataLenArray[0]], false, true);

                    processBlock(vData, 0, vUTFDataLenArray[0]);
                }

                // At end of input an error is raised unless FState is 255; otherwise the stream
                // finalizes and fires OnFinish.
                if (TSBBoolean.assign(vEof)) {
                    if (FState != 255)
                        throw new EElPGPVerifyingStreamException("Unexpected end of data");
                    nFinalize();
                    if (FOnFinish.method.method != null) FOnFinish.invoke(this);
                }
            } finally {
                byte[][] vDataArr = new byte[][] { vData };
                SBUtils.releaseArray(vDataArr);
            }
        }
    }

}
