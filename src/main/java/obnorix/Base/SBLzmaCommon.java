package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.lang.reflect.Array;
import java.util.concurrent.Semaphore;

public final class SBLzmaCommon {
    /**
     * Result codes. The shown code returns 2 and 5 from matchFinderMt_Create, 12 from
     * mtSync_Create2 and 0 for success, while its boolean-style helpers use getError's 1 as their
     * failure value.
     */
    public static final byte SZ_OK = 0;
    public static final byte SZ_ERROR_DATA = 1;
    public static final byte SZ_ERROR_MEM = 2;
    public static final byte SZ_ERROR_CRC = 3;
    public static final byte SZ_ERROR_UNSUPPORTED = 4;
    public static final byte SZ_ERROR_PARAM = 5;
    public static final byte SZ_ERROR_INPUT_EOF = 6;
    public static final byte SZ_ERROR_OUTPUT_EOF = 7;
    public static final byte SZ_ERROR_READ = 8;
    public static final byte SZ_ERROR_WRITE = 9;
    public static final byte SZ_ERROR_PROGRESS = 10;
    public static final byte SZ_ERROR_FAIL = 11;
    public static final byte SZ_ERROR_THREAD = 12;
    public static final byte SZ_ERROR_ARCHIVE = 16;
    public static final byte SZ_ERROR_NO_ARCHIVE = 17;

    /**
     * Upper bound for historySize in matchFinder_Create, compared as unsigned. A larger history
     * frees the finder and returns false.
     */
    static final int kMaxHistorySize = -536870912;

    static final byte kStartMaxLen = 3;
    /**
     * The short head tables sit at the front of hash: 1024 two-byte slots, then 65536 three-byte
     * slots. The main four-byte table therefore starts at 66560, the literal offset used by the
     * bt4 and hc4 routines.
     */
    public static final short kHash2Size = 1024;
    public static final int kHash3Size = 65536;
    public static final short kFix3HashSize = 1024;
    public static final int kFix4HashSize = 65536 + 1024;
    public static final int kFix5HashSize = 1048576 + 65536 + 1024;
    public static final int kHash4Size = 1048576;

    static final int kBtBufferSize = 1048576;
    static final int kHashBufferSize = 65536;

    /**
     * Polynomial for the 256-entry table built in matchFinder_Construct. Every hash below that
     * uses crc[...] depends on this table.
     */
    static final int kCrcPoly = -306674912;
    static final int kMtMaxValForNormalize = -1;
    /**
     * Both values are -1, the largest unsigned int. matchFinder_CheckLimits normalizes when pos
     * reaches it, and matchFinder_SetLimits measures the headroom left before that point.
     */
    static final int kMaxValForNormalize = -1;

    /**
     * Equals ~1023, so matchFinder_GetSubValue rounds the amount it subtracts down to a multiple
     * of 1024.
     */
    static final int kNormalizeMask = -1024;

    static final byte kEmptyHashValue = 0;

    /**
     * The hash thread writes 8 blocks of 8192 ints at the start of hashBuf. The block slot is the
     * block counter masked with 7, so the blocks are reused in a ring.
     */
    static final short kMtHashBlockSize = 8192;
    static final byte kMtHashNumBlocks = 8;

    static final byte kMtHashNumBlocksMask = kMtHashNumBlocks - 1;

    /**
     * The tree thread writes 64 blocks of 16384 ints placed after the hash blocks, starting at
     * btBuf. Here 64 & 255 is simply 64, and the mask below is 63.
     */
    static final short kMtBtBlockSize = 16384;
    static final byte kMtBtNumBlocks = 64 & 255;

    static final byte kMtBtNumBlocksMask = kMtBtNumBlocks - 1;

    static final short kNormalizeStepMin = 1024;

    public static final byte kMtCacheLineDummy = -128;

    /**
     * Default allocator whose alloc and free callbacks are built from the names and parameter
     * types of szAlloc and szFree in this class.
     */
    public static ISzAlloc g_Alloc = new ISzAlloc(new TAlloc(SBLzmaCommon.class, "szAlloc", new Class[]{Class.class, int.class}), new TFree(SBLzmaCommon.class, "szFree", new Class[]{Object.class}));

    /**
     * Shared tail of bt2 GetMatches: searches the tree from curMatch, appends pairs longer than
     * maxLen at offset, then advances one position. Returns the new end offset in distances.
     */
    public static final int bt2_MatchFinder_GetMatches_get_MATCHES_FOOTER(
            LzmaCommonBt2MatchFinderGetMatchesNestedVars p2, int offset, int maxLen) {
        TElMatchFinder p = p2.p;
        // getMatchesSpec1 both reports matches and links the current position into the tree, so
        // the position may only move after it returns.
        offset = getMatchesSpec1(p, p.lenLimit, p2.curMatch, p.pos, p.buffer, p.son, 
                p.cyclicBufferPos, p.cyclicBufferSize, p.cutValue, p2.distances, offset, maxLen);
        bt2_MatchFinder_GetMatches_move_POS(p2);
		return offset;
    }

    /**
     * Forwards to the HEADER2 check. A true result means the position was skipped because fewer
     * than nn bytes fit under lenLimit.
     */
    public static final boolean bt2_MatchFinder_GetMatches_get_MATCHES_HEADER(
            LzmaCommonBt2MatchFinderGetMatchesNestedVars p2, int nn) {
        return bt2_MatchFinder_GetMatches_get_MATCHES_HEADER2(p2, nn);
    }

    /**
     * Copies lenLimit into p2. If at least nn bytes can be compared, it records the current buffer
     * offset in cur and returns false so the caller hashes. Otherwise it steps one position
     * without touching the tables and returns true.
     */
    public static final boolean bt2_MatchFinder_GetMatches_get_MATCHES_HEADER2(
            LzmaCommonBt2MatchFinderGetMatchesNestedVars p2, int nn) {
        TElMatchFinder p = p2.p;
        p2.lenLimit = p.lenLimit;
        // XOR with the sign bit turns a signed compare into an unsigned one. For example, lenLimit
        // 1 with nn 2 takes the skip path, and lenLimit 273 proceeds.
        if ((p2.lenLimit ^ 0x80000000) >= (nn ^ 0x80000000)) {
			p2.cur = p.buffer;
		} else {
            matchFinder_MovePos(p);
            return true;
		}
        return false;
    }

    /**
     * The hash is the two bytes at cur, low byte first, so it spans 0..65535 and needs no mask.
     * Bytes 0x41 then 0x42 give 0x4241.
     */
    public static final void bt2_MatchFinder_GetMatches_hash2_CALC(
            LzmaCommonBt2MatchFinderGetMatchesNestedVars p2) {
        byte[] buffer = p2.p.bufferBase;
        int p_2_cur = p2.cur;
        p2.hv = ((buffer[p_2_cur + 1] & 255) << 8) | 
                (buffer[p_2_cur] & 255);
    }

    /**
     * Advances cyclicBufferPos, buffer and pos together. When pos reaches posLimit,
     * matchFinder_CheckLimits reads input, wraps cyclicBufferPos, normalizes if needed and sets a
     * new limit.
     */
    public static final void bt2_MatchFinder_GetMatches_move_POS(
            LzmaCommonBt2MatchFinderGetMatchesNestedVars p2) {
        TElMatchFinder p = p2.p;
        ++p.cyclicBufferPos;
        ++p.buffer;
        ++p.pos;
        // matchFinder_SetLimits chose posLimit so that no counter passes its bound between these
        // checks. That lets every step in between run without bounds tests.
        if (p.posLimit == p.pos) {
            matchFinder_CheckLimits(p);
        }
    }

    /**
     * Skip-side copy of the length check. It returns true, and has already stepped past the
     * position, when fewer than nn bytes are usable.
     */
    public static final boolean bt2_MatchFinder_Skip_get_MATCHES_HEADER2(
            LzmaCommonBt2MatchFinderSkipNestedVars p2, int nn) {
        TElMatchFinder p = p2.p;
        p2.lenLimit = p.lenLimit;
        if ((p2.lenLimit ^ 0x80000000) >= (nn ^ 0x80000000)) {
			p2.cur = p.buffer;
		} else {
            matchFinder_MovePos(p);
            return true;
		}
        return false;
    }

    /**
     * Same unmasked two-byte value as the GetMatches variant, so Skip and GetMatches fill the same
     * head slots.
     */
    public static final void bt2_MatchFinder_Skip_hash2_CALC(
            LzmaCommonBt2MatchFinderSkipNestedVars p2) {
        byte[] buffer = p2.p.bufferBase;
        int p_2_cur = p2.cur;
        p2.hv = ((buffer[p_2_cur + 1] & 255) << 8) | 
                (buffer[p_2_cur] & 255);
    }

    /**
     * Skip-side position step. It relies on the same posLimit rule as the GetMatches step.
     */
    public static final void bt2_MatchFinder_Skip_move_POS(
            LzmaCommonBt2MatchFinderSkipNestedVars p2) {
        TElMatchFinder p = p2.p;
        ++p.cyclicBufferPos;
        ++p.buffer;
        ++p.pos;
        if (p.posLimit == p.pos) {
            matchFinder_CheckLimits(p);
        }
    }

    /**
     * Links the position into the tree through skipMatchesSpec without recording matches, then
     * advances. The tree stays complete for later searches.
     */
    public static final void bt2_MatchFinder_Skip_skip_FOOTER(
            LzmaCommonBt2MatchFinderSkipNestedVars p2) {
        TElMatchFinder p = p2.p;
        skipMatchesSpec(p, p2.lenLimit, p2.curMatch, p.pos, p.buffer, p.son, 
                p.cyclicBufferPos, p.cyclicBufferSize, p.cutValue);
        bt2_MatchFinder_Skip_move_POS(p2);
    }

    /**
     * Forwards to the Skip length check. Callers use a true result to leave the head tables
     * unchanged for that position.
     */
    public static final boolean bt2_MatchFinder_Skip_skip_HEADER(
            LzmaCommonBt2MatchFinderSkipNestedVars p2, int nn) {
        return bt2_MatchFinder_Skip_get_MATCHES_HEADER2(p2, nn);
    }

    /**
     * bt3Zip callers pass maxLen 2 here, so only matches of at least 3 bytes come out of the tree
     * search.
     */
    public static final int bt3Zip_MatchFinder_GetMatches_get_MATCHES_FOOTER(
            LzmaCommonBt3ZipMatchFinderGetMatchesNestedVars p2, int offset, int maxLen) {
        TElMatchFinder p = p2.p;
        offset = getMatchesSpec1(p, p.lenLimit, p2.curMatch, p.pos, p.buffer, 
                p.son, p.cyclicBufferPos, p.cyclicBufferSize, p.cutValue, 
                p2.distances, offset, maxLen);
        bt3Zip_MatchFinder_GetMatches_move_POS(p2);
		return offset;
    }

    /**
     * Forwarder for bt3Zip GetMatches. A true result means the position was skipped.
     */
    public static final boolean bt3Zip_MatchFinder_GetMatches_get_MATCHES_HEADER(
            LzmaCommonBt3ZipMatchFinderGetMatchesNestedVars p2, int nn) {
        return bt3Zip_MatchFinder_GetMatches_get_MATCHES_HEADER2(p2, nn);
    }

    /**
     * Same lenLimit test as the other headers, with nn 3 for this mode.
     */
    public static final boolean bt3Zip_MatchFinder_GetMatches_get_MATCHES_HEADER2(
            LzmaCommonBt3ZipMatchFinderGetMatchesNestedVars p2, int nn) {
        TElMatchFinder p = p2.p;
        p2.lenLimit = p.lenLimit;
        if ((p2.lenLimit ^ 0x80000000) >= (nn ^ 0x80000000)) {
			p2.cur = p.buffer;
		} else {
            matchFinder_MovePos(p);
            return true;
		}
         return false;
    }

    /**
     * Takes the first byte as the high half and the third byte as the low half of a 16-bit value,
     * then XORs the table entry of the middle byte. The mask keeps 16 bits, so the value indexes
     * the first 65536 entries of hash.
     */
    public static final void bt3Zip_MatchFinder_GetMatches_hash_ZIP_CALC(
            LzmaCommonBt3ZipMatchFinderGetMatchesNestedVars p2) {
        TElMatchFinder p = p2.p;
        byte[] pb = p.bufferBase;
        int p_2_cur = p2.cur;
        int i = ((pb[p_2_cur] & 255) << 8) | 
                (pb[p_2_cur + 2] & 255);
        // Masking after the XOR keeps the result below 65536 even though table entries use all 32
        // bits.
        p2.hv = (i ^ p.crc[(pb[p_2_cur + 1] & 255)]) & 65535;
    }

    /**
     * Position step for bt3Zip GetMatches, checking posLimit like the others.
     */
    public static final void bt3Zip_MatchFinder_GetMatches_move_POS(
            LzmaCommonBt3ZipMatchFinderGetMatchesNestedVars p2) {
        TElMatchFinder p = p2.p;
        ++p.cyclicBufferPos;
        ++p.buffer;
        ++p.pos;
        if (p.posLimit == p.pos) {
            matchFinder_CheckLimits(p);
        }
    }

    /**
     * Skip-side length check for bt3Zip.
     */
    public static final boolean bt3Zip_MatchFinder_Skip_get_MATCHES_HEADER2(
            LzmaCommonBt3ZipMatchFinderSkipNestedVars p2, int nn) {
        TElMatchFinder p = p2.p;
        p2.lenLimit = p.lenLimit;
        if ((p2.lenLimit ^ 0x80000000) >= (nn ^ 0x80000000)) {
			p2.cur = p.buffer;
		} else {
            matchFinder_MovePos(p);
            return true;
		}
        return false;
    }

    /**
     * Hashes the same three bytes as the GetMatches variant.
     */
    public static final void bt3Zip_MatchFinder_Skip_hash_ZIP_CALC(
            LzmaCommonBt3ZipMatchFinderSkipNestedVars p2) {
        TElMatchFinder p = p2.p;
        byte[] pb = p.bufferBase;
        int p_2_cur = p2.cur;
        // & binds tighter than ^, so here the mask applies to the table entry alone. Because the
        // left part is already below 65536, the result equals the GetMatches variant's.
        p2.hv = (((pb[p_2_cur] & 255) << 8) | 
                (pb[p_2_cur + 2] & 255)) ^ p.crc[(pb[p_2_cur + 1] & 255)] & 
                65535;
    }

    /**
     * Position step for bt3Zip Skip.
     */
    public static final void bt3Zip_MatchFinder_Skip_move_POS(
            LzmaCommonBt3ZipMatchFinderSkipNestedVars p2) {
        TElMatchFinder p = p2.p;
        ++p.cyclicBufferPos;
        ++p.buffer;
        ++p.pos;
        if (p.posLimit == p.pos) {
            matchFinder_CheckLimits(p);
        }
    }

    /**
     * Tree insertion without reporting, followed by the step to the next position.
     */
    public static final void bt3Zip_MatchFinder_Skip_skip_FOOTER(
            LzmaCommonBt3ZipMatchFinderSkipNestedVars p2) {
        TElMatchFinder p = p2.p;
        skipMatchesSpec(p, p2.lenLimit, p2.curMatch, p.pos, p.buffer, p.son, 
                p.cyclicBufferPos, p.cyclicBufferSize, p.cutValue);
        bt3Zip_MatchFinder_Skip_move_POS(p2);
    }

    public static final boolean bt3Zip_MatchFinder_Skip_skip_HEADER(
            LzmaCommonBt3ZipMatchFinderSkipNestedVars p2, int nn) {
        return bt3Zip_MatchFinder_Skip_get_MATCHES_HEADER2(p2, nn);
    }

    /**
     * Tree search for bt3 GetMatches. The caller passes its current maxLen, so only matches longer
     * than the short-table match are reported.
     */
    public static final int bt3_MatchFinder_GetMatches_get_MATCHES_FOOTER(
            LzmaCommonBt3MatchFinderGetMatchesNestedVars p2, int offset, int maxLen) {
        TElMatchFinder p = p2.p;
        offset = getMatchesSpec1(p, p.lenLimit, p2.curMatch, p.pos, p.buffer, 
                p.son, p.cyclicBufferPos, p.cyclicBufferSize, p.cutValue, 
                p2.distances, offset, maxLen);
        bt3_MatchFinder_GetMatches_move_POS(p2);
		return offset;
    }

    public static final boolean bt3_MatchFinder_GetMatches_get_MATCHES_HEADER(
            LzmaCommonBt3MatchFinderGetMatchesNestedVars p2, int nn) {
        return bt3_MatchFinder_GetMatches_get_MATCHES_HEADER2(p2, nn);
    }

    /**
     * Length check for bt3 GetMatches. nn is 3 here.
     */
    public static final boolean bt3_MatchFinder_GetMatches_get_MATCHES_HEADER2(
            LzmaCommonBt3MatchFinderGetMatchesNestedVars p2, int nn) {
        TElMatchFinder p = p2.p;
        p2.lenLimit = p.lenLimit;
        if ((p2.lenLimit ^ 0x80000000) >= (nn ^ 0x80000000)) {
			p2.cur = p.buffer;
		} else {
            matchFinder_MovePos(p);
            return true;
		}
       return false;
    }

    /**
     * Computes two hashes in one pass over the first three bytes. The results are used by both the
     * 1024-slot short table and the main table.
     */
    public static final void bt3_MatchFinder_GetMatches_hash3_CALC(
            LzmaCommonBt3MatchFinderGetMatchesNestedVars p2) {
        TElMatchFinder p = p2.p;
        int[] p_2_crc = p.crc;
        byte[] pb = p.bufferBase;
        int p_2_cur = p2.cur;
        int i = p_2_crc[(pb[p_2_cur] & 255)] ^ 
                (pb[p_2_cur + 1] & 255);
        // The low 10 bits of crc[b0] ^ b1 index the 1024-slot two-byte table.
        p2.h2 = i & 1023;
        int num = i ^ ((pb[p_2_cur + 2] & 255) << 8);
        // Folding in the third byte shifted by 8 and masking with hashMask gives the main table
        // index. Callers add 1024 to it.
        p2.hv = p.hashMask & num;
    }

    /**
     * Position step for bt3 GetMatches.
     */
    public static final void bt3_MatchFinder_GetMatches_move_POS(
            LzmaCommonBt3MatchFinderGetMatchesNestedVars p2) {
        TElMatchFinder p = p2.p;
        ++p.cyclicBufferPos;
        ++p.buffer;
        ++p.pos;
        if (p.posLimit == p.pos) {
            matchFinder_CheckLimits(p);
        }
    }

    /**
     * Extends a known match that lies d2 bytes back, starting at byte maxLen and assuming earlier
     * bytes agree. For example, maxLen 2, lenLimit 10 and agreement through byte 4 give maxLen 5.
     */
    public static final void bt3_MatchFinder_GetMatches_update_maxLen(
            LzmaCommonBt3MatchFinderGetMatchesNestedVars p2) {
        int p_2_cur = p2.cur;
        int i = p_2_cur + p2.maxLen;
        int num = p_2_cur + p2.lenLimit;
        // Stops at lenLimit or at the first differing byte, whichever comes first. It never reads
        // past cur + lenLimit.
        while (num != i && 
                (p2.p.bufferBase[i - p2.d2] & 255) == 
                (p2.p.bufferBase[i] & 255)) {
            ++i;
        }
        // The new maxLen is measured from cur, so it counts the bytes assumed equal as well.
        p2.maxLen = i - p2.cur;
    }

    /**
     * Length check for bt3 Skip.
     */
    public static final boolean bt3_MatchFinder_Skip_get_MATCHES_HEADER2(
            LzmaCommonBt3MatchFinderSkipNestedVars p2, int nn) {
        TElMatchFinder p = p2.p;
        p2.lenLimit = p.lenLimit;
        if ((p2.lenLimit ^ 0x80000000) >= (nn ^ 0x80000000)) {
			p2.cur = p.buffer;
		} else {
            matchFinder_MovePos(p);
            return true;
		}
       return false;
    }

    /**
     * Same two hashes as bt3 GetMatches, so Skip updates exactly the slots a later search reads.
     */
    public static final void bt3_MatchFinder_Skip_hash3_CALC(
            LzmaCommonBt3MatchFinderSkipNestedVars p2) {
        TElMatchFinder p = p2.p;
        int[] p_2_crc = p.crc;
        byte[] pb = p.bufferBase;
        int p_2_cur = p2.cur;
        int i = p_2_crc[(pb[p_2_cur] & 255)] ^ 
                (pb[p_2_cur + 1] & 255);
        p2.h2 = i & 1023;
        int num = i ^ ((pb[p_2_cur + 2] & 255) << 8);
        p2.hv = p.hashMask & num;
    }

    /**
     * Position step for bt3 Skip.
     */
    public static final void bt3_MatchFinder_Skip_move_POS(
            LzmaCommonBt3MatchFinderSkipNestedVars p2) {
        TElMatchFinder p = p2.p;
        ++p.cyclicBufferPos;
        ++p.buffer;
        ++p.pos;
        if (p.posLimit == p.pos) {
            matchFinder_CheckLimits(p);
        }
    }

    /**
     * Tree insertion for bt3 Skip, then the step.
     */
    public static final void bt3_MatchFinder_Skip_skip_FOOTER(
            LzmaCommonBt3MatchFinderSkipNestedVars p2) {
        TElMatchFinder p = p2.p;
        skipMatchesSpec(p, p2.lenLimit, p2.curMatch, p.pos, p.buffer, p.son, 
                p.cyclicBufferPos, p.cyclicBufferSize, p.cutValue);
        bt3_MatchFinder_Skip_move_POS(p2);
    }

    public static final boolean bt3_MatchFinder_Skip_skip_HEADER(
            LzmaCommonBt3MatchFinderSkipNestedVars p2, int nn) {
        return bt3_MatchFinder_Skip_get_MATCHES_HEADER2(p2, nn);
    }

    /**
     * Tree search for bt4 GetMatches. maxLen is at least 3 here, so tree results are longer than
     * any short-table match.
     */
    public static final int bt4_MatchFinder_GetMatches_get_MATCHES_FOOTER(
            LzmaCommonBt4MatchFinderGetMatchesNestedVars p2, int offset, int maxLen) {
        TElMatchFinder p = p2.p;
        offset = getMatchesSpec1(p, p.lenLimit, p2.curMatch, p.pos, p.buffer, 
                p.son, p.cyclicBufferPos, p.cyclicBufferSize, p.cutValue, 
                p2.distances, offset, maxLen);
        bt4_MatchFinder_GetMatches_move_POS(p2);
		return offset;
    }

    public static final boolean bt4_MatchFinder_GetMatches_get_MATCHES_HEADER(
            LzmaCommonBt4MatchFinderGetMatchesNestedVars p2, int nn) {
        return bt4_MatchFinder_GetMatches_get_MATCHES_HEADER2(p2, nn);
    }

    /**
     * Length check for bt4 GetMatches. nn is 4.
     */
    public static final boolean bt4_MatchFinder_GetMatches_get_MATCHES_HEADER2(
            LzmaCommonBt4MatchFinderGetMatchesNestedVars p2, int nn) {
        TElMatchFinder p = p2.p;
        p2.lenLimit = p.lenLimit;
        if ((p2.lenLimit ^ 0x80000000) >= (nn ^ 0x80000000)) {
			p2.cur = p.buffer;
		} else {
            matchFinder_MovePos(p);
            return true;
		}
        return false;
    }

    /**
     * Extends the three-byte hash to four bytes and keeps one intermediate value per table.
     */
    public static final void bt4_MatchFinder_GetMatches_hash4_CALC(
            LzmaCommonBt4MatchFinderGetMatchesNestedVars p2) {
        TElMatchFinder p = p2.p;
        int[] p_2_crc = p.crc;
        byte[] pb = p.bufferBase;
        int p_2_cur = p2.cur;
        int i = p_2_crc[(pb[p_2_cur] & 255)] ^ 
                (pb[p_2_cur + 1] & 255);
        p2.h2 = i & 1023;
        int num = i ^ ((pb[p_2_cur + 2] & 255) << 8);
        // The 16-bit intermediate indexes the 65536-slot three-byte table. Callers add 1024 to it.
        p2.h3 = num & 65535;
        // The fourth byte enters through its table entry shifted by 5, and hashMask bounds the
        // main index. Callers add 66560 to it.
        num = num ^ (p_2_crc[(pb[p_2_cur + 3] & 255)] << 5);
        p2.hv = p.hashMask & num;
    }

    /**
     * Position step for bt4 GetMatches.
     */
    public static final void bt4_MatchFinder_GetMatches_move_POS(
            LzmaCommonBt4MatchFinderGetMatchesNestedVars p2) {
        TElMatchFinder p = p2.p;
        ++p.cyclicBufferPos;
        ++p.buffer;
        ++p.pos;
        if (p.posLimit == p.pos) {
            matchFinder_CheckLimits(p);
        }
    }

    /**
     * Same extension loop as bt3's. It extends whichever short candidate the caller last stored in
     * d2.
     */
    public static final void bt4_MatchFinder_GetMatches_update_maxLen(
            LzmaCommonBt4MatchFinderGetMatchesNestedVars p2) {
        int p_2_cur = p2.cur;
        int i = p_2_cur + p2.maxLen;
        int num = p_2_cur + p2.lenLimit;
        while (num != i && 
                (p2.p.bufferBase[i - p2.d2] & 255) == 
                (p2.p.bufferBase[i] & 255)) {
            ++i;
        }
        p2.maxLen = i - p2.cur;
    }

    /**
     * Length check for bt4 Skip.
     */
    public static final boolean bt4_MatchFinder_Skip_get_MATCHES_HEADER2(
            LzmaCommonBt4MatchFinderSkipNestedVars p2, int nn) {
        TElMatchFinder p = p2.p;
        p2.lenLimit = p.lenLimit;
        if ((p2.lenLimit ^ 0x80000000) >= (nn ^ 0x80000000)) {
			p2.cur = p.buffer;
		} else {
            matchFinder_MovePos(p);
            return true;
		}
        return false;
    }

    /**
     * Same three hashes as bt4 GetMatches, so Skip and search agree on slots.
     */
    public static final void bt4_MatchFinder_Skip_hash4_CALC(
            LzmaCommonBt4MatchFinderSkipNestedVars p2) {
        TElMatchFinder p = p2.p;
        int[] p_2_crc = p.crc;
        byte[] pb = p.bufferBase;
        int p_2_cur = p2.cur;
        int i = p_2_crc[(pb[p_2_cur] & 255)] ^ 
                (pb[p_2_cur + 1] & 255);
        p2.h2 = i & 1023;
        int num = i ^ ((pb[p_2_cur + 2] & 255) << 8);
        p2.h3 = num & 65535;
        num = num ^ (p_2_crc[(pb[p_2_cur + 3] & 255)] << 5);
        p2.hv = p.hashMask & num;
    }

    /**
     * Position step for bt4 Skip.
     */
    public static final void bt4_MatchFinder_Skip_move_POS(
            LzmaCommonBt4MatchFinderSkipNestedVars p2) {
        TElMatchFinder p = p2.p;
        ++p.cyclicBufferPos;
        ++p.buffer;
        ++p.pos;
        if (p.posLimit == p.pos) {
            matchFinder_CheckLimits(p);
        }
    }

    /**
     * Tree insertion for bt4 Skip, then the step.
     */
    public static final void bt4_MatchFinder_Skip_skip_FOOTER(
            LzmaCommonBt4MatchFinderSkipNestedVars p2) {
        TElMatchFinder p = p2.p;
        skipMatchesSpec(p, p2.lenLimit, p2.curMatch, p.pos, p.buffer, p.son, 
                p.cyclicBufferPos, p.cyclicBufferSize, p.cutValue);
        bt4_MatchFinder_Skip_move_POS(p2);
    }

    public static final boolean bt4_MatchFinder_Skip_skip_HEADER(
            LzmaCommonBt4MatchFinderSkipNestedVars p2, int nn) {
        return bt4_MatchFinder_Skip_get_MATCHES_HEADER2(p2, nn);
    }

    /**
     * Forwarder for hc3Zip GetMatches. A true result means the position was skipped.
     */
    public static final boolean hc3Zip_MatchFinder_GetMatches_get_MATCHES_HEADER(
            LzmaCommonHc3ZipMatchFinderGetMatchesNestedVars p2, int nn) {
        return hc3Zip_MatchFinder_GetMatches_get_MATCHES_HEADER2(p2, nn);
    }

    /**
     * Length check with nn 3 for the chain mode.
     */
    public static final boolean hc3Zip_MatchFinder_GetMatches_get_MATCHES_HEADER2(
            LzmaCommonHc3ZipMatchFinderGetMatchesNestedVars p2, int nn) {
        TElMatchFinder p = p2.p;
        p2.lenLimit = p.lenLimit;
        if ((p2.lenLimit ^ 0x80000000) >= (nn ^ 0x80000000)) {
			p2.cur = p.buffer;
		} else {
            matchFinder_MovePos(p);
            return true;
		}
       return false;
    }

    /**
     * Same zip-style 16-bit hash as bt3Zip, but it feeds a hash chain instead of a tree.
     */
    public static final void hc3Zip_MatchFinder_GetMatches_hash_ZIP_CALC(
            LzmaCommonHc3ZipMatchFinderGetMatchesNestedVars p2) {
        TElMatchFinder p = p2.p;
        byte[] pb = p.bufferBase;
        int p_2_cur = p2.cur;
        int i = ((pb[p_2_cur] & 255) << 8) | 
                (pb[p_2_cur + 2] & 255);
        p2.hv = (i ^ p.crc[(pb[p_2_cur + 1] & 255)]) & 65535;
    }

    /**
     * Position step for hc3Zip GetMatches.
     */
    public static final void hc3Zip_MatchFinder_GetMatches_move_POS(
            LzmaCommonHc3ZipMatchFinderGetMatchesNestedVars p2) {
        TElMatchFinder p = p2.p;
        ++p.cyclicBufferPos;
        ++p.buffer;
        ++p.pos;
        if (p.posLimit == p.pos) {
            matchFinder_CheckLimits(p);
        }
    }

    /**
     * Length check for hc3Zip Skip.
     */
    public static final boolean hc3Zip_MatchFinder_Skip_get_MATCHES_HEADER2(
            LzmaCommonHc3ZipMatchFinderSkipNestedVars p2, int nn) {
        TElMatchFinder p = p2.p;
        p2.lenLimit = p.lenLimit;
        if ((p2.lenLimit ^ 0x80000000) >= (nn ^ 0x80000000)) {
			p2.cur = p.buffer;
		} else {
            matchFinder_MovePos(p);
            return true;
		}
        return false;
    }

    /**
     * Masks after the XOR, which matches the GetMatches variant.
     */
    public static final void hc3Zip_MatchFinder_Skip_hash_ZIP_CALC(
            LzmaCommonHc3ZipMatchFinderSkipNestedVars p2) {
        TElMatchFinder p = p2.p;
        byte[] pb = p.bufferBase;
        int p_2_cur = p2.cur;
        int i = ((pb[p_2_cur] & 255) << 8) | 
                (pb[p_2_cur + 2] & 255);
        p2.hv = (i ^ p.crc[(pb[p_2_cur + 1] & 255)]) & 65535;
    }

    /**
     * Position step for hc3Zip Skip.
     */
    public static final void hc3Zip_MatchFinder_Skip_move_POS(
            LzmaCommonHc3ZipMatchFinderSkipNestedVars p2) {
        TElMatchFinder p = p2.p;
        ++p.cyclicBufferPos;
        ++p.buffer;
        ++p.pos;
        if (p.posLimit == p.pos) {
            matchFinder_CheckLimits(p);
        }
    }

    /**
     * Forwarder for the hc3Zip Skip length check.
     */
    public static final boolean hc3Zip_MatchFinder_Skip_skip_HEADER(
            LzmaCommonHc3ZipMatchFinderSkipNestedVars p2, int nn) {
        return hc3Zip_MatchFinder_Skip_get_MATCHES_HEADER2(p2, nn);
    }

    /**
     * Forwarder for hc4 GetMatches.
     */
    public static final boolean hc4_MatchFinder_GetMatches_get_MATCHES_HEADER(
            LzmaCommonHc4MatchFinderGetMatchesNestedVars p2, int nn) {
        return hc4_MatchFinder_GetMatches_get_MATCHES_HEADER2(p2, nn);
    }

    /**
     * Length check with nn 4 for the chain mode.
     */
    public static final boolean hc4_MatchFinder_GetMatches_get_MATCHES_HEADER2(
            LzmaCommonHc4MatchFinderGetMatchesNestedVars p2, int nn) {
        TElMatchFinder p = p2.p;
        p2.lenLimit = p.lenLimit;
        if ((p2.lenLimit ^ 0x80000000) >= (nn ^ 0x80000000)) {
			p2.cur = p.buffer;
		} else {
            matchFinder_MovePos(p);
            return true;
		}
       return false;
    }

    /**
     * Same three four-byte-mode hashes as bt4. Chain mode keeps the same table layout at 0, 1024
     * and 66560.
     */
    public static final void hc4_MatchFinder_GetMatches_hash4_CALC(
            LzmaCommonHc4MatchFinderGetMatchesNestedVars p2) {
        TElMatchFinder p = p2.p;
        int[] p_2_crc = p.crc;
        byte[] pb = p.bufferBase;
        int p_2_cur = p2.cur;
        int i = p_2_crc[(pb[p_2_cur] & 255)] ^ 
                (pb[p_2_cur + 1] & 255);
        p2.h2 = i & 1023;
        int num = i ^ ((pb[p_2_cur + 2] & 255) << 8);
        p2.h3 = num & 65535;
        num = num ^ (p_2_crc[(pb[p_2_cur + 3] & 255)] << 5);
        p2.hv = p.hashMask & num;
    }

    /**
     * Position step for hc4 GetMatches.
     */
    public static final void hc4_MatchFinder_GetMatches_move_POS(
            LzmaCommonHc4MatchFinderGetMatchesNestedVars p2) {
        TElMatchFinder p = p2.p;
        ++p.cyclicBufferPos;
        ++p.buffer;
        ++p.pos;
        if (p.posLimit == p.pos) {
            matchFinder_CheckLimits(p);
        }
    }

    /**
     * Extension loop shared in form with bt3 and bt4. It grows the newest short candidate from
     * maxLen onward.
     */
    public static final void hc4_MatchFinder_GetMatches_update_maxLen(
            LzmaCommonHc4MatchFinderGetMatchesNestedVars p2) {
        int p_2_cur = p2.cur;
        int i = p_2_cur + p2.maxLen;
        int num = p_2_cur + p2.lenLimit;
        while (num != i && 
                (p2.p.bufferBase[i - p2.d2] & 255) == 
                (p2.p.bufferBase[i] & 255)) {
            ++i;
        }
        p2.maxLen = i - p2.cur;
    }

    /**
     * Length check for hc4 Skip.
     */
    public static final boolean hc4_MatchFinder_Skip_get_MATCHES_HEADER2(
            LzmaCommonHc4MatchFinderSkipNestedVars p2, int nn) {
        TElMatchFinder p = p2.p;
        p2.lenLimit = p.lenLimit;
        if ((p2.lenLimit ^ 0x80000000) >= (nn ^ 0x80000000)) {
			p2.cur = p.buffer;
		} else {
            matchFinder_MovePos(p);
            return true;
		}
        return false;
    }

    /**
     * Hashes for hc4 Skip, matching the GetMatches slots.
     */
    public static final void hc4_MatchFinder_Skip_hash4_CALC(
            LzmaCommonHc4MatchFinderSkipNestedVars p2) {
        TElMatchFinder p = p2.p;
        int[] p_2_crc = p.crc;
        byte[] pb = p.bufferBase;
        int p_2_cur = p2.cur;
        int i = p_2_crc[(pb[p_2_cur] & 255)] ^ 
                (pb[p_2_cur + 1] & 255);
        p2.h2 = i & 1023;
        int num = i ^ ((pb[p_2_cur + 2] & 255) << 8);
        p2.h3 = num & 65535;
        num = num ^ (p_2_crc[(pb[p_2_cur + 3] & 255)] << 5);
        p2.hv = p.hashMask & num;
    }

    /**
     * Position step for hc4 Skip.
     */
    public static final void hc4_MatchFinder_Skip_move_POS(
            LzmaCommonHc4MatchFinderSkipNestedVars p2) {
        TElMatchFinder p = p2.p;
        ++p.cyclicBufferPos;
        ++p.buffer;
        ++p.pos;
        if (p.posLimit == p.pos) {
            matchFinder_CheckLimits(p);
        }
    }

    /**
     * Forwarder for the hc4 Skip length check.
     */
    public static final boolean hc4_MatchFinder_Skip_skip_HEADER(
            LzmaCommonHc4MatchFinderSkipNestedVars p2, int nn) {
        return hc4_MatchFinder_Skip_get_MATCHES_HEADER2(p2, nn);
    }

    /**
     * Fetches the next tree block when btBufPos has reached the end of the current one. This may
     * block in mtSync_GetNextBlock until the tree thread has filled it.
     */
    public static final void matchFinderMt0_Skip_get_NEXT_BLOCK_IF_REQUIRED(
            LzmaCommonMatchFinderMt0SkipNestedVars vo) {
        if (vo.p.btBufPosLimit == vo.p.btBufPos) {
            matchFinderMt_GetNextBlock_Bt(vo.p);
        }
    }

    /**
     * Moves the position stored into the short tables and the buffer offset of the current byte
     * together, one per consumed position.
     */
    public static final void matchFinderMt0_Skip_increase_LZ_POS(
        LzmaCommonMatchFinderMt0SkipNestedVars vo)
    {
        ++vo.p.lzPos;
        ++vo.p.pointerToCurPos;
    }

    /**
     * Consumes one tree record and counts one position off num. The record's first int is its
     * count of ints, so the whole record spans that count plus one.
     */
    public static final void matchFinderMt0_Skip_skip_FOOTER_MT(
        LzmaCommonMatchFinderMt0SkipNestedVars vo) {
        matchFinderMt0_Skip_increase_LZ_POS(vo);
        // Example: a record with two pairs starts with 4, so btBufPos advances by 5.
        vo.p.btBufPos += vo.p.hashBuf[vo.p.btBufPos + vo.p.btBuf] + 1;
        --vo.num;
    }

    /**
     * For two-byte hashing no short tables exist, so the skip header only needs to make sure a
     * block is available.
     */
    public static final void matchFinderMt0_Skip_skip_HEADER2_MT( 
        LzmaCommonMatchFinderMt0SkipNestedVars vo) {
        matchFinderMt0_Skip_get_NEXT_BLOCK_IF_REQUIRED(vo);
    }

    /**
     * Step of lzPos and pointerToCurPos after a two-byte-mode GetMatches.
     */
    public static final void matchFinderMt2_GetMatches_increase_LZ_POS(
        LzmaCommonMatchFinderMt2GetMatchesNestedVars vo)
    {
        ++vo.p.lzPos;
        ++vo.p.pointerToCurPos;
    }

    /**
     * Block fetch for the three-byte Skip path. It blocks until the tree thread supplies data.
     */
    public static final void matchFinderMt2_Skip_get_NEXT_BLOCK_IF_REQUIRED(
        LzmaCommonMatchFinderMt2SkipNestedVars vo)
    {
        if (vo.p.btBufPosLimit == vo.p.btBufPos) {
            matchFinderMt_GetNextBlock_Bt(vo.p);
        }
    }

    /**
     * Position step for the three-byte Skip path.
     */
    public static final void matchFinderMt2_Skip_increase_LZ_POS(
        LzmaCommonMatchFinderMt2SkipNestedVars vo)
    {
        ++vo.p.lzPos;
        ++vo.p.pointerToCurPos;
    }

    /**
     * Same 10-bit two-byte hash as the single-thread bt3, computed on the byte array captured when
     * the loop started.
     */
    public static final void matchFinderMt2_Skip_mt_HASH2_CALC(
            LzmaCommonMatchFinderMt2SkipNestedVars vo) {
        int[] p_mt_crc = vo.p.crc;
        byte[] pb = vo.bufBase;
        int num = vo.cur;
        vo.h2 = (p_mt_crc[(pb[num] & 255)] ^ (pb[num + 1] & 255)) & 1023;
    }

    /**
     * Skips one tree record and counts one position off num. The record's length word plus one
     * gives its size.
     */
    public static final void matchFinderMt2_Skip_skip_FOOTER_MT(
        LzmaCommonMatchFinderMt2SkipNestedVars vo) {
        matchFinderMt2_Skip_increase_LZ_POS(vo);
        vo.p.btBufPos += vo.p.hashBuf[vo.p.btBuf + vo.p.btBufPos] + 1;
        --vo.num;
    }

    /**
     * Ensures a current tree block before the availability test in the caller.
     */
    public static final void matchFinderMt2_Skip_skip_HEADER2_MT(
        LzmaCommonMatchFinderMt2SkipNestedVars vo) {
        matchFinderMt2_Skip_get_NEXT_BLOCK_IF_REQUIRED(vo);
    }

    /**
     * Captures cur and the hash array only when at least nn bytes remain, then consumes one
     * available byte. The caller later tests btNumAvailBytes + 1, which is the count before this
     * decrement, so both tests agree.
     */
    public static final void matchFinderMt2_Skip_skip_HEADER_MT(
        LzmaCommonMatchFinderMt2SkipNestedVars vo, int nn)
    {
        matchFinderMt2_Skip_skip_HEADER2_MT(vo);
        // Unsigned compare, so a count of 1 with nn 2 leaves cur and hash as they were.
        if ((vo.p.btNumAvailBytes ^ 0x80000000) >= (nn ^ 0x80000000)) {
            vo.cur = vo.p.pointerToCurPos;
            vo.hash = vo.p.hash;
        }
        // The decrement happens for every skipped position, including the short tail where no hash
        // is computed.
        --vo.p.btNumAvailBytes;
    }

    /**
     * Block fetch for the four-byte Skip path.
     */
    public static final void matchFinderMt3_Skip_get_NEXT_BLOCK_IF_REQUIRED(
        LzmaCommonMatchFinderMt3SkipNestedVars vo)
    {
        if (vo.p.btBufPosLimit == vo.p.btBufPos) {
            matchFinderMt_GetNextBlock_Bt(vo.p);
        }
    }

    public static final void matchFinderMt3_Skip_increase_LZ_POS(
        LzmaCommonMatchFinderMt3SkipNestedVars vo)
    {
        ++vo.p.lzPos;
        ++vo.p.pointerToCurPos;
    }

    /**
     * Computes the two-byte and three-byte short hashes for threaded four-byte mode. The main hash
     * is done by the hash thread.
     */
    public static final void matchFinderMt3_Skip_mt_HASH3_CALC(
        LzmaCommonMatchFinderMt3SkipNestedVars vo) {
        int[] p_mt_crc = vo.p.crc;
        byte[] pb = vo.bufBase;
        int num = vo.cur;
        int i = p_mt_crc[(pb[num] & 255)] ^ (pb[num + 1] & 255);
        vo.h2 = i & 1023;
        // The three-byte index keeps 16 bits and is used at offset 1024 by the caller.
        vo.h3 = (i ^ ((pb[num + 2] & 255) << 8)) & 65535;
    }

    /**
     * Skips one tree record for the four-byte Skip path.
     */
    public static final void matchFinderMt3_Skip_skip_FOOTER_MT(
        LzmaCommonMatchFinderMt3SkipNestedVars vo) {
        matchFinderMt3_Skip_increase_LZ_POS(vo);
        vo.p.btBufPos += vo.p.hashBuf[vo.p.btBufPos + vo.p.btBuf] + 1;
        --vo.num;
    }

    public static final void matchFinderMt3_Skip_skip_HEADER2_MT(
        LzmaCommonMatchFinderMt3SkipNestedVars vo) {
        matchFinderMt3_Skip_get_NEXT_BLOCK_IF_REQUIRED(vo);
    }

    /**
     * Same capture-then-decrement rule as the three-byte header, with nn 3.
     */
    public static final void matchFinderMt3_Skip_skip_HEADER_MT(
        LzmaCommonMatchFinderMt3SkipNestedVars vo, int nn)
    {
        matchFinderMt3_Skip_skip_HEADER2_MT(vo);
        if ((vo.p.btNumAvailBytes ^ 0x80000000) >= (nn ^ 0x80000000)) {
            vo.cur = vo.p.pointerToCurPos;
            vo.hash = vo.p.hash;
        }
        --vo.p.btNumAvailBytes;
    }

    /**
     * Step of lzPos and pointerToCurPos after a GetMatches in the three- and four-byte threaded
     * modes.
     */
    public static final void matchFinderMt_GetMatches_increase_LZ_POS(
            LzmaCommonMatchFinderMtGetMatchesNestedVars vo) {
        ++vo.p.lzPos;
        ++vo.p.pointerToCurPos;
    }

    /**
     * Lets matchFinderMt_GetNumAvailableBytes report fresh data once the current tree block is
     * used up.
     */
    public static final void matchFinderMt_GetNumAvailableBytes_get_NEXT_BLOCK_IF_REQUIRED(
            LzmaCommonMatchFinderMtGetNumAvailableBytesNestedVars vo)
    {
        if (vo.p.btBufPosLimit == vo.p.btBufPos) {
            matchFinderMt_GetNextBlock_Bt(vo.p);
        }
    }

    /**
     * Two-byte hash for mixMatches2, computed at pointerToCurPos.
     */
    public static final void mixMatches2_mt_HASH2_CALC(LzmaCommonMixMatches2NestedVars vo) {
        int[] p_mt_crc = vo.p.crc;
        byte[] pb = vo.bufBase;
        int num = vo.cur;
        vo.h2 = (p_mt_crc[(pb[num] & 255)] ^ (pb[num + 1] & 255)) & 1023;
    }

    /**
     * Two- and three-byte hashes for mixMatches3, indexing the tables at 0 and 1024.
     */
    public static final void mixMatches3_mt_HASH3_CALC(LzmaCommonMixMatches3NestedVars vo) {
        int[] p_mt_crc = vo.p.crc;
        byte[] pb = vo.bufBase;
        int num = vo.cur;
        int i = p_mt_crc[(pb[num] & 255)] ^ (pb[num + 1] & 255);
        vo.h2 = i & 1023;
        vo.h3 = (i ^ ((pb[num + 2] & 255) << 8)) & 65535;
    }

    /**
     * Allocates num ints for heads and nodes through the caller's allocator. If num is too large,
     * it returns an empty array, which matchFinder_Create treats as failure.
     */
    public static final int[] allocRefs(int num, ISzAlloc[] alloc) {
        int[] tmp;
        // The test passes only when shifting num left by 2 loses no bits, that is, when num * 4
        // fits in 32 bits.
        if (((num << 2) >>> 2) == num) {
            tmp = new int[0];
            // The class of an empty int[] is passed as the type argument, so the allocator can
            // build an int array of length num.
            tmp = (int[])
                    alloc[0].Alloc.invoke(tmp.getClass(), num);
        } else {
            tmp = new int[0];
        }
        return tmp;
    }

    /**
     * Creates an auto-reset event in ev[0] and returns 0, or the getError code if no handle was
     * stored.
     */
    public static final int autoResetEvent_Create(Object[] ev, boolean initiallySignaled) {
        // ev_2 gives event_Create a slot it may replace. Slot 0 is copied back to ev[0]
        // afterwards, and the guard raises only when neither slot still holds the caller's
        // original value.
        Object[] ev_2 = new Object[] { ev[0], ev[0] };
        int i = event_Create(ev_2, false, initiallySignaled);
        if (ev[0] != ev_2[0] && ev[0] != ev_2[1]) {
            ArrayHelper.raiseError(3227, 26);
            throw null;
       }
        ev[0] = ev_2[0];
        return i;
	}

    /**
     * Auto-reset event that starts unsignaled, as used for the canStart, wasStarted and wasStopped
     * events of a sync.
     */
    public static final int autoResetEvent_CreateNotSignaled(Object[] ev) {
        Object[] ev_2 = new Object[] { ev[0], ev[0] };
        int i = autoResetEvent_Create(ev_2, false);
        if (ev[0] != ev_2[0] && ev[0] != ev_2[1]) {
            ArrayHelper.raiseError(3237, 36);
            throw null;
       }
        ev[0] = ev_2[0];
        return i;
	}

    /**
     * Maps success to 0 and failure to getError(), which is 1.
     */
    public static final int boolToWRes(boolean b) {
        int result;
        result = b ? 0 : getError();
        return result;
    }

    /**
     * GetMatches for two-byte tree mode. It swaps the head for the current two bytes and searches
     * the tree from the old head with maxLen 1, so every match of 2 or more bytes is reported.
     * Returns the number of ints written to distances, two per match.
     */
    public static final int bt2_MatchFinder_GetMatches(
            Object context, int[] distances) {
        LzmaCommonBt2MatchFinderGetMatchesNestedVars vars = 
                new LzmaCommonBt2MatchFinderGetMatchesNestedVars();
        vars.curMatch = 0;
        vars.hv = vars.lenLimit = vars.cur = 0;
        vars.p = null;
        int offset = 0;
        vars.distances = distances;
        vars.p = (TElMatchFinder) context;
        // On a true result fewer than 2 bytes remained. The position was already advanced and 0 is
        // returned.
        if (!bt2_MatchFinder_GetMatches_get_MATCHES_HEADER(vars, 2)) {
            bt2_MatchFinder_GetMatches_hash2_CALC(vars);
            TElMatchFinder p = vars.p;
            int[] p_son = p.hash;
            int num = vars.hv;
            // The old head is read before it is overwritten: it is the newest earlier position
            // with these two bytes and becomes the start of the tree search.
            vars.curMatch = p_son[num];
            // The head table for this mode occupies the first 65536 entries of hash.
            p_son[num] = p.pos;
            offset = bt2_MatchFinder_GetMatches_get_MATCHES_FOOTER(vars, offset, 
                    1);
        }
        return offset;
	}

    /**
     * Advances num positions, inserting each into the head table and tree without collecting
     * matches. num must be at least 1, because the loop decrements before it tests.
     */
    public static final void bt2_MatchFinder_Skip(Object context, int num) {
        LzmaCommonBt2MatchFinderSkipNestedVars vars = new LzmaCommonBt2MatchFinderSkipNestedVars();
        vars.curMatch = 0;
        vars.hv = vars.lenLimit = vars.cur = 0;
        vars.p = null;
        vars.p = (TElMatchFinder) context;
        // Positions skipped by the length check leave the tables unchanged but still count toward
        // num.
        do {
            --num;
            if (!bt2_MatchFinder_Skip_skip_HEADER(vars, 2)) {
                bt2_MatchFinder_Skip_hash2_CALC(vars);
                TElMatchFinder p = vars.p;
                int[] p_son = p.hash;
                int num2 = vars.hv;
                vars.curMatch = p_son[num2];
                p_son[num2] = p.pos;
                bt2_MatchFinder_Skip_skip_FOOTER(vars);
            }
        } while (num != 0);
	}

    /**
     * GetMatches for zip-hash tree mode: one 16-bit head table and a tree search with maxLen 2, so
     * matches of 3 or more bytes are reported.
     */
    public static final int bt3Zip_MatchFinder_GetMatches(
            TElMatchFinder p, int[] distances) {
        LzmaCommonBt3ZipMatchFinderGetMatchesNestedVars vars = 
                new LzmaCommonBt3ZipMatchFinderGetMatchesNestedVars();
        vars.curMatch = 0;
        vars.hv = vars.lenLimit = vars.cur = 0;
        int offset = 0;
        vars.distances = distances;
        vars.p = p;
        if (!bt3Zip_MatchFinder_GetMatches_get_MATCHES_HEADER(vars, 3)) {
            bt3Zip_MatchFinder_GetMatches_hash_ZIP_CALC(vars);
            TElMatchFinder p2 = vars.p;
            int[] p_son = p2.hash;
            int num = vars.hv;
            vars.curMatch = p_son[num];
            p_son[num] = p2.pos;
            // The footer both searches and inserts, then advances one position.
            offset = bt3Zip_MatchFinder_GetMatches_get_MATCHES_FOOTER(vars, 
                    offset, 2);
        }
        return offset;
	}

    /**
     * Skip for zip-hash tree mode. num must be at least 1 because of the do-while.
     */
    public static final void bt3Zip_MatchFinder_Skip(
            TElMatchFinder context, int num) {
        LzmaCommonBt3ZipMatchFinderSkipNestedVars vars = new LzmaCommonBt3ZipMatchFinderSkipNestedVars();
        vars.curMatch = 0;
        vars.hv = vars.lenLimit = vars.cur = 0;
        vars.p = context;
        do {
            --num;
            if (!bt3Zip_MatchFinder_Skip_skip_HEADER(vars, 3)) {
                bt3Zip_MatchFinder_Skip_hash_ZIP_CALC(vars);
                TElMatchFinder p = vars.p;
                int[] p_son = p.hash;
                int num2 = vars.hv;
                vars.curMatch = p_son[num2];
                p_son[num2] = p.pos;
                bt3Zip_MatchFinder_Skip_skip_FOOTER(vars);
            }
        } while (num != 0);
	}

    /**
     * GetMatches for three-byte tree mode. It first checks the newest two-byte candidate directly
     * and extends it, then searches the tree for longer matches. Returns the number of ints
     * written.
     */
    public static final int bt3_MatchFinder_GetMatches(
            Object context, int[] distances) {
        LzmaCommonBt3MatchFinderGetMatchesNestedVars vars = 
                new LzmaCommonBt3MatchFinderGetMatchesNestedVars();
        vars.h2 = vars.curMatch = vars.hv = vars.d2 = vars.maxLen = vars.lenLimit = 
                vars.cur = 0;
        vars.p = null;
        int offset = 0;
        vars.distances = distances;
        vars.p = (TElMatchFinder) context;
        // A true result means fewer than 3 bytes remained and nothing was written.
        if (!bt3_MatchFinder_GetMatches_get_MATCHES_HEADER(vars, 3)) {
            bt3_MatchFinder_GetMatches_hash3_CALC(vars);
            TElMatchFinder p = vars.p;
            int[] p_hash = p.hash;
            int pos = p.pos;
            int h2 = vars.h2;
            // The value in d2 is the distance to the last position with the same two-byte hash. A
            // zero head yields a distance of at least cyclicBufferSize, since pos does not drop
            // below that value, so the window check rejects it.
            int num = pos - p_hash[h2];
            vars.d2 = num;
            // The main three-byte table follows the 1024 two-byte slots.
            int num3 = 1024 + vars.hv;
            vars.curMatch = p_hash[num3];
            int[] array = p_hash;
            int num4 = h2;
            int pos2 = pos;
            // Both heads now point at the current position. Their old values were read first.
            array[num4] = pos2;
            array[num3] = pos2;
            // Starting maxLen at 2 makes the extension begin at the third byte and makes the tree
            // report only longer matches.
            vars.maxLen = 2;
            // The two-byte candidate counts only if it lies inside the cyclic window and its first
            // byte really matches; a hash hit alone does not prove equality. Nothing is recorded
            // otherwise.
            if ((num ^ 0x80000000) >= (p.cyclicBufferSize ^ 0x80000000) || 
                    ((p.bufferBase[p.buffer] & 255) != 
                    (p.bufferBase[p.buffer - num] & 255))) {
            } else {
                vars.lenLimit = p.lenLimit;
                bt3_MatchFinder_GetMatches_update_maxLen(vars);
                // Example: a candidate 10 bytes back that agrees for 6 bytes is written as [6, 9].
                distances[0] = vars.maxLen;
				// Distances are stored minus one, so a match 10 bytes back becomes 9.
				distances[1] = vars.d2 - 1;
				offset = 2;
				// A match already as long as lenLimit cannot be beaten, so the tree is only
				// updated through skipMatchesSpec. Later searches still see this position.
				if (vars.lenLimit == vars.maxLen) {
                    TElMatchFinder p3 = vars.p;
                    skipMatchesSpec(p3, p3.lenLimit, vars.curMatch, p3.pos, p3.buffer, 
                            p3.son, p3.cyclicBufferPos, p3.cyclicBufferSize, 
                            p3.cutValue);
                    bt3_MatchFinder_GetMatches_move_POS(vars);
                    return offset;
				}
            }
            // The tree search appends only matches longer than the current maxLen, keeping lengths
            // in distances increasing.
            offset = bt3_MatchFinder_GetMatches_get_MATCHES_FOOTER(vars, 
                    offset, vars.maxLen);
        }
        return offset;
	}

    /**
     * Skip for three-byte tree mode. Both heads are replaced before the tree insertion, and num
     * must be at least 1.
     */
    public static final void bt3_MatchFinder_Skip(Object context, int num) {
        LzmaCommonBt3MatchFinderSkipNestedVars vars = new LzmaCommonBt3MatchFinderSkipNestedVars();
        vars.h2 = vars.hv = vars.curMatch = vars.lenLimit = vars.cur = 0;
        vars.p = null;
        vars.p = (TElMatchFinder) context;
        do {
            --num;
            if (!bt3_MatchFinder_Skip_skip_HEADER(vars, 3)) {
                bt3_MatchFinder_Skip_hash3_CALC(vars);
                TElMatchFinder p = vars.p;
                int[] p_son = p.hash;
                // The main head sits after the 1024 two-byte slots, as in GetMatches.
                int num2 = 1024 + vars.hv;
                vars.curMatch = p_son[num2];
                p_son[num2] = p.pos;
                // The two-byte head is updated too, so a later GetMatches sees the newest
                // position.
                p_son[vars.h2] = p.pos;
                bt3_MatchFinder_Skip_skip_FOOTER(vars);
            }
        } while (num != 0);
	}

    /**
     * GetMatches for four-byte tree mode. It tries the two-byte and three-byte candidates
     * directly, extends the newer one that matches, and then searches the tree for matches of at
     * least 4 bytes. Returns the number of ints written.
     */
    public static final int bt4_MatchFinder_GetMatches(
            Object context, int[] distances) {
        LzmaCommonBt4MatchFinderGetMatchesNestedVars vars = 
                new LzmaCommonBt4MatchFinderGetMatchesNestedVars();
        vars.h2 = vars.h3 = vars.d2 = vars.maxLen = vars.curMatch = vars.hv = 
                vars.lenLimit = vars.cur = 0;
        vars.p = null;
        int offset = 0;
        vars.distances = distances;
        vars.p = (TElMatchFinder) context;
        if (!bt4_MatchFinder_GetMatches_get_MATCHES_HEADER(vars, 4)) {
            bt4_MatchFinder_GetMatches_hash4_CALC(vars);
            TElMatchFinder p = vars.p;
            int[] p_hash = p.hash;
            int pos = p.pos;
            int h2 = vars.h2;
            // The two-byte candidate's distance. An empty slot gives a value the window test
            // rejects.
            int num = pos - p_hash[h2];
            vars.d2 = num;
            // h3 | 0 is just h3. The three-byte table starts at 1024.
            int num2 = 1024 + (vars.h3 | 0);
            // The three-byte candidate's distance, compared against the two-byte one below.
            int num3 = pos - p_hash[num2];
            // 66560 is 1024 + 65536, the start of the main four-byte table.
            int num4 = 66560 + vars.hv;
            vars.curMatch = p_hash[num4];
            int[] array = p_hash;
            int num5 = h2;
            int pos2 = pos;
            array[num5] = pos2;
            array[num2] = pos2;
            array[num4] = pos2;
            // maxLen starts at 0 because neither short candidate is confirmed yet.
            vars.maxLen = 0;
            // The two-byte candidate must lie in the window and match at its first byte.
            if ((num ^ 0x80000000) >= (p.cyclicBufferSize ^ 0x80000000) || 
                    ((p.bufferBase[p.buffer] & 255) != 
                    (p.bufferBase[p.buffer - num] & 255))) {
            } else {
                // Writes 2 as a placeholder length at distances[0] and the distance at
                // distances[1]. The length may be widened after extension.
                vars.maxLen = 2;
                distances[offset] = 2;
                offset += 2;
				distances[offset - 1] = num - 1;
            }
			// The three-byte candidate is kept only if its distance differs from the two-byte one,
			// lies in the window and matches at its first byte. Its length slot at
			// distances[offset] is filled after extension.
			if (num3 == num ||
					(num3 ^ 0x80000000) >= (p.cyclicBufferSize ^ 0x80000000) ||
					((p.bufferBase[p.buffer] & 255) != 
                    (p.bufferBase[p.buffer - num3] & 255))) {
			} else {
				vars.maxLen = 3;
				distances[offset + 1] = num3 - 1;
				offset += 2;
				// From here num holds the distance of the newest confirmed candidate, which is the
				// one extended next.
				num = num3;
			}
			// When a short candidate exists, it is extended and its final length goes into the
			// length slot of the last pair written.
			if (offset == 0) { } else {
                vars.d2 = num;
                bt4_MatchFinder_GetMatches_update_maxLen(vars);
                // Example: only the two-byte candidate at distance 40 is found and 7 bytes agree,
                // so distances becomes [7, 39] with offset 2.
                distances[offset - 2] = vars.maxLen;
                if (vars.lenLimit == vars.maxLen) {
                    TElMatchFinder p3 = vars.p;
                    skipMatchesSpec(p3, 
                            p3.lenLimit, vars.curMatch, 
                            p3.pos, p3.buffer, 
                            p3.son, p3.cyclicBufferPos, 
                            p3.cyclicBufferSize, 
                            p3.cutValue);
                    bt4_MatchFinder_GetMatches_move_POS(vars);
                    return offset;
                }
            }
            // The tree reports only matches longer than maxLen. Raising it to 3 keeps tree results
            // above the short-table lengths even when no short match was found.
            if ((vars.maxLen ^ 0x80000000) < (3 ^ 0x80000000)) {
                vars.maxLen = 3;
            }
            offset = bt4_MatchFinder_GetMatches_get_MATCHES_FOOTER(vars, 
                    offset, vars.maxLen);
        }
        return offset;
	}

    /**
     * Skip for four-byte tree mode: updates all three heads and inserts into the tree. num must be
     * at least 1.
     */
    public static final void bt4_MatchFinder_Skip(Object context, int num) {
        LzmaCommonBt4MatchFinderSkipNestedVars vars = new LzmaCommonBt4MatchFinderSkipNestedVars();
        vars.h2 = vars.curMatch = vars.lenLimit = vars.hv = vars.h3 = 
                vars.cur = 0;
        vars.p = null;
        vars.p = (TElMatchFinder) context;
        do {
            --num;
            if (!bt4_MatchFinder_Skip_skip_HEADER(vars, 4)) {
                bt4_MatchFinder_Skip_hash4_CALC(vars);
                TElMatchFinder p = vars.p;
                int[] p_son = p.hash;
                int num2 = 66560 + vars.hv;
                vars.curMatch = p_son[num2];
                int[] array = p_son;
                // The short heads use the same slots GetMatches reads: h2 at 0, h3 at 1024 and hv
                // at 66560.
                array[vars.h2] = p.pos;
                array[1024 + vars.h3] = p.pos;
                array[num2] = p.pos;
                bt4_MatchFinder_Skip_skip_FOOTER(vars);
            }
        } while (num != 0);
	}

    /**
     * Tree-thread work for one block. It turns the next batch of hash-thread distances into match
     * records in tree block globalBlockIndex, then renormalizes the node region when pos grows too
     * large.
     */
    public static final void btFillBlock(TElMatchFinderMt p, int globalBlockIndex) {
        TElMtSync sync = p.hashSync;
        // While the hash sync has not started, no critical section is entered. Once it is running,
        // the hash sync's critical section is held for the whole fill, and csWasEntered records
        // that for mtSync_StopWriting.
        if (!sync.needStart) {
            TElCriticalSection[] cs = new TElCriticalSection[] { sync.cs, sync.cs };
            criticalSection_Enter(cs);
            if (sync.cs != cs[0] && sync.cs != cs[1]) {
                ArrayHelper.raiseError(3913, 34);
                throw null;
            }
            sync.cs = cs[0];
            sync.csWasEntered = true;
        }
        // The block slot wraps over the 64 tree blocks. Block 70 lands in slot 6, at btBuf + 6 *
        // 16384.
        btGetMatches(p, p.hashBuf, p.btBuf + 
                (globalBlockIndex & kMtBtNumBlocksMask) * kMtBtBlockSize);
        // Once pos passes the unsigned threshold, every stored node position is shifted down by
        // pos - cyclicBufferSize. pos becomes cyclicBufferSize, and older entries either shrink or
        // turn into 0.
        if ((p.pos ^ 0x80000000) > 2147467263) {
            int v = p.pos - p.cyclicBufferSize;
            matchFinder_Normalize3(v, p.hash, p.son, p.cyclicBufferSize << 1);
            p.pos -= v;
        }
        // The critical section is left only if it was entered above.
        if (sync.needStart) { } else {
            TElCriticalSection[] cs = new TElCriticalSection[] { sync.cs, sync.cs };
            criticalSection_Leave(cs);
            if (sync.cs != cs[0] && sync.cs != cs[1]) {
                ArrayHelper.raiseError(3938, 34);
                throw null;
            }
            sync.cs = cs[0];
            sync.csWasEntered = false;
        }
	}

    /**
     * Fills one tree block at offset. For each position it reads the head distance the hash thread
     * produced, runs the tree search and writes a record: a count of ints followed by length and
     * distance-1 pairs. Hash blocks are pulled from the hash thread as they run out.
     */
    public static final void btGetMatches(TElMatchFinderMt p, int[] buffer, int offset) {
        // Filling stops once fewer than 2 * matchMaxLen ints remain in the 16384-int block. That
        // space stays free for the record being written.
        int num = 16384 - (p.matchMaxLen << 1);
        int num2 = offset + 1;
        // Header slot 1 holds the stream bytes available from the block's first position. Slot 0,
        // set on exit, holds the used length including the two-int header, which is why num3
        // starts at 2.
        buffer[num2] = p.hashNumAvail;
        // num3 is the write cursor relative to offset, and numProcessed counts the positions
        // handled in this block.
        int num3 = 2;
        int numProcessed = 0;
        for (;;) {
            // Unsigned compare: the block is closed as soon as the cursor reaches the limit.
            if ((num ^ 0x80000000) <= (num3 ^ 0x80000000)) {
                buffer[offset] = num3;
                break;
            }
            // When the hash block is exhausted, the next one is fetched from the hash thread,
            // which may block.
            if (p.hashBufPosLimit == p.hashBufPos) {
                matchFinderMt_GetNextBlock_Hash(p);
                buffer[num2] = numProcessed + p.hashNumAvail;
                // Fewer bytes than one hash needs means the stream tail. Each remaining position
                // gets an empty record with count zero, the length is written, and the block ends.
                if ((p.numHashBytes ^ 0x80000000) > 
                        (p.hashNumAvail ^ 0x80000000)) {
                    buffer[offset] = p.hashNumAvail + num3;
                    int num9 = offset + num3;
                    while (p.hashNumAvail != 0) {
                        buffer[num9] = 0;
                        ++num9;
                        --p.hashNumAvail;
                    }
                    return;
                }
            } else {
					// The batch is the smallest of three counts: hash entries left in the block,
					// positions where a full compare of num5 bytes fits, and slots left before
					// cyclicBufferPos wraps. The inner loop then needs no refill or wrap test.
					int num4 = p.hashBufPosLimit - p.hashBufPos;
					int num5 = p.matchMaxLen;
					int pos = p.pos;
					int cyclicBufferPos = p.cyclicBufferPos;
					// num5 becomes the lenLimit for this batch: matchMaxLen, or fewer when the
					// remaining input is shorter.
					num5 = (p.hashNumAvail ^ 0x80000000) <= (num5 ^ 0x80000000)
							? p.hashNumAvail : num5;
					// Example: hashNumAvail 100 with matchMaxLen 273 gives num5 100 and a cap of 1
					// position per batch.
					int num6 = p.hashNumAvail - num5 + 1;
					num4 = (num4 ^ 0x80000000) > (num6 ^ 0x80000000) ? num6 : 
                        num4;
					// The cap by cyclic space keeps cyclicBufferPos from passing cyclicBufferSize
					// inside the loop.
					num6 = p.cyclicBufferSize - cyclicBufferPos;
					num4 = (num4 ^ 0x80000000) > (num6 ^ 0x80000000) ? num6 : 
                        num4;
					// The loop also stops when the block fills, leaving the remaining hash entries
					// for the next block.
					for (; (num ^ 0x80000000) > (num3 ^ 0x80000000) && num4 != 0; num4--) {
						// Hash entries hold the distance back to the previous head, so subtracting
						// from pos recovers that head's position.
						int num7 = pos - p.hashBuf[p.hashBufPos];
						int offset2 = offset + num3;
						// Pairs are written after a reserved count slot. The return minus offset2
						// is one plus the ints written, and maxLen numHashBytes - 1 reports every
						// match at least as long as the hash.
						num6 = getMatchesSpec1(p.MatchFinder, num5, num7, pos, 
                                p.buffer, p.son, cyclicBufferPos, 
                                p.cyclicBufferSize, p.cutValue, buffer, 
                                offset2 + 1, p.numHashBytes - 
                                1) - offset2;
						++p.hashBufPos;
						// Example: two pairs give num6 = 5, so the count slot holds 4 and num3
						// grows by 5.
						buffer[offset2] = num6 - 1;
						num3 += num6;
						++cyclicBufferPos;
						++pos;
						++p.buffer;
                    }
						// Publishes the batch: pos advances and hashNumAvail shrinks by the
						// positions handled.
						int num8 = pos - p.pos;
						numProcessed += num8;
						p.hashNumAvail -= num8;
						p.pos = pos;
						// The wrap happens between batches because the batch size was capped by
						// the cyclic space.
						if (p.cyclicBufferSize == cyclicBufferPos) {
							cyclicBufferPos = 0;
						}
						p.cyclicBufferPos = cyclicBufferPos;
            }
        }
	}

    /**
     * Body of the tree thread. It waits for a start signal, then produces tree blocks in order
     * until asked to stop or exit; after a stop it waits for the next start.
     */
    public static final void btThreadFunc(TElMatchFinderMt p) {
        TElMtSync sync = p.btSync;
        for (;;) {
            int num = 0;
            // The thread sleeps until mtSync_GetNextBlock starts a run, then acknowledges so the
            // consumer can continue.
            event_Wait(sync.canStart);
            event_Set(sync.wasStarted);
            for (;;) {
                // exitt is set by mtSync_Destruct. Returning ends the thread.
                if (sync.exitt) {
                    return;
                }
                // On a stop request, the thread stores how many blocks it produced, stops the hash
                // thread it consumes from, and signals wasStopped.
                if (sync.stopWriting) {
                    sync.numProcessedBlocks = num;
                    mtSync_StopWriting(p.hashSync);
                    event_Set(sync.wasStopped);
                    break;
                }
                Semaphore[] sem = new Semaphore[] { sync.freeSemaphore, sync.freeSemaphore };
                // The thread waits for a free block slot, fills block num, and then announces it
                // through the filled semaphore.
                semaphore_Wait(sem);
                if (sync.freeSemaphore != sem[0] && sync.freeSemaphore != sem[1]) {
                    ArrayHelper.raiseError(3976, 37);
                    throw null;
                }
                sync.freeSemaphore = sem[0];
                // num is the producer's own block counter, so slot choice in btFillBlock matches
                // the consumer's count.
                btFillBlock(p, num);
                ++num;
                Semaphore[] sem2 = new Semaphore[] { sync.filledSemaphore, sync.filledSemaphore };
                semaphore_Release1(sem2);
                if (sync.filledSemaphore != sem2[0] && sync.filledSemaphore != sem2[1]) {
                    ArrayHelper.raiseError(3979, 43);
                    throw null;
                }
                sync.filledSemaphore = sem2[0];
            }
        }
	}

    /**
     * Thread entry bound by name in matchFinderMt_Create. It zeroes the first 16 bytes of a local
     * buffer, finds ptr[0] zero, runs btThreadFunc on p and returns 0.
     */
    public static final int btThreadFunc2(Object p) {
        byte[] ptr = new byte[384];
        int num = -1;
        do {
            ++num;
            ptr[num] = 0;
        } while ((num ^ 0x80000000) < (15 ^ 0x80000000));
        if ((ptr[0] & 255) == 0) {
            btThreadFunc((TElMatchFinderMt) p);
        }
        return 0;
	}

    /**
     * Nothing to release for a TElCriticalSection.
     */
    public static final void criticalSection_Delete(TElCriticalSection[] cs) {
    }

    /**
     * Enters the critical section in cs[0], which must have been set by criticalSection_Init.
     * Paired with criticalSection_Leave.
     */
    public static final void criticalSection_Enter(TElCriticalSection[] cs) {
        cs[0].acquire();
    }

    /**
     * Stores a new TElCriticalSection in cs[0] and reports 0.
     */
    public static final int criticalSection_Init(TElCriticalSection[] cs) {
        cs[0] = new TElCriticalSection();
        return 0;
    }

    /**
     * Leaves the critical section in cs[0]. Callers pair it with a prior criticalSection_Enter.
     */
    public static final void criticalSection_Leave(TElCriticalSection[] cs) {
        cs[0].release();
    }

    /**
     * Hands ev to SBUtils.freeAndNil through a two-slot array. The caller's own reference is not
     * reassigned by this method.
     */
    public static final void event_Close(Object ev) {
        Object[] tmp = new Object[] { ev, ev };
        SBUtils.freeAndNil(tmp);
        if (ev != tmp[0] && ev != tmp[1]) {
            ArrayHelper.raiseError(3103, 15);
            throw null;
       }
    }

    /**
     * Clears the event slot so later code can tell it was never created.
     */
    public static final void event_Construct(Object[] ev) {
        ev[0] = null;
    }

    /**
     * Auto-reset events are semaphores with 0 or 1 permits; manual-reset events use
     * ManualResetEvent. Returns 0 unless the stored handle is null.
     */
    public static final int event_Create(
            Object[] ev, boolean manualReset, boolean initiallySignaled) {
        // The initial permit count encodes the signaled state: 1 for signaled, 0 otherwise.
        if (!manualReset) {
            if (!initiallySignaled) {
                ev[0] = new Semaphore(0);
            } else {
                ev[0] = new Semaphore(1);
            }
        } else {
            ev[0] = new ManualResetEvent(initiallySignaled);
        }
        return handleToWRes(ev[0]);
    }

    /**
     * Puts an event into the unsignaled state. Failures are rethrown unchecked.
     */
    public static final int event_Reset(Object ev) {
        try {
            // Dispatch is on the exact runtime class, and any other type ends in an exception.
            // Draining the permits leaves an auto-reset event unsignaled.
            if (ev.getClass().equals(Class.forName("java.util.concurrent.Semaphore"))) {
                ((Semaphore) ev).drainPermits();
            } else if (ev.getClass().equals(Class.forName("ManualResetEvent"))) {
                ((ManualResetEvent) ev).reset();
            } else {
                throw new Exception("Invalid typecast");
            }
            return 0;
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }

    /**
     * Signals an event. For a semaphore this adds a permit only when none is present.
     */
    public static final int event_Set(Object ev) {
        try {
            if (ev.getClass().equals(Class.forName("java.util.concurrent.Semaphore"))) {
                // Releasing only when no permit remains caps the semaphore at one permit, so
                // repeated sets act as one signal.
                if (((Semaphore) ev).availablePermits() == 0) {
                    ((Semaphore) ev).release();
                }
            } else if (ev.getClass().equals(Class.forName("ManualResetEvent"))) {
                ((ManualResetEvent) ev).set();
            } else {
                throw new Exception("Invalid typecast");
            }
            return 0;
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }

    /**
     * Waits for an event. For a semaphore, acquiring consumes the signal, which gives auto-reset
     * behaviour; the call may block.
     */
    public static final int event_Wait(Object ev) {
        try {
            if (ev.getClass().equals(Class.forName("java.util.concurrent.Semaphore"))) {
                ((Semaphore) ev).acquire();
            } else if (ev.getClass().equals(Class.forName("ManualResetEvent"))) {
                ((ManualResetEvent) ev).waitOne();
            } else {
                throw new Exception("Invalid typecast");
            }
            return 0;
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }

    /**
     * Fixed failure code used by boolToWRes and handleToWRes.
     */
    public static final int getError() {
        return 1;
    }

    /**
     * Head writer for two-byte threaded hashing. For num positions it stores in buffer the
     * distance from each position to the previous head with the same two bytes, then makes that
     * position the head. hashThreadFunc passes the hash array as son, fixedHashSize as
     * cyclicBufferSize and hashMask as matchCycles.
     */
    public static final void getHeads2(byte[] pb, int startCyclic, int pos,
            int[] son, int cyclicBufferSize, int matchCycles, 
            int[] buffer, int offset, int num, 
            int[] p_son_crc) {
        int num2;
        int num3;
        int num4;
        while (num != 0) {
            // The two-byte value is used unmasked. It is at most 65535.
            num2 = ((pb[startCyclic + 1] & 255) << 8) | (pb[startCyclic] & 255);
            num3 = cyclicBufferSize + num2;
            num4 = pos;
            // A head that was never set is 0, so the stored distance is then pos itself.
            buffer[offset] = num4 - son[num3];
            son[num3] = num4;
            ++offset;
            ++pos;
            ++startCyclic;
            --num;
        }
	}

    /**
     * Head writer for three-byte threaded hashing. It has the same loop as getHeads2 but a masked
     * three-byte hash.
     */
    public static final void getHeads3(byte[] pb, int startCyclic, int pos, 
            int[] son, int cyclicBufferSize, int matchCycles, 
            int[] buffer, int offset, int num, 
            int[] p_son_crc) {
        int num2;
        int num3;
        int num4;
        while (num != 0) {
            // Mixes the second byte with the table entry of the first.
            num2 = ((pb[startCyclic + 1] & 255) ^ p_son_crc[(pb[startCyclic] & 255)]);
            // The third byte shifted by 8 joins in, and matchCycles, which receives hashMask,
            // bounds the index.
            num2 = ((num2 ^ ((pb[startCyclic + 2] & 255) << 8)) & matchCycles);
            num3 = cyclicBufferSize + num2;
            num4 = pos;
            buffer[offset] = num4 - son[num3];
            son[num3] = num4;
            ++offset;
            ++pos;
            ++startCyclic;
            --num;
        }
	}

    /**
     * Head writer for four-byte threaded hashing when bigHash is false.
     */
    public static final void getHeads4(byte[] pb, int startCyclic, int pos, 
            int[] son, int cyclicBufferSize, int matchCycles, 
            int[] buffer, int offset, int num, 
            int[] p_son_crc) {
        int num2;
        int num3;
        int num4;
        while (num != 0) {
            num2 = ((pb[startCyclic + 1] & 255) ^ p_son_crc[(pb[startCyclic] & 255)]);
            num2 = num2 ^ ((pb[startCyclic + 2] & 255) << 8);
            // The fourth byte enters through its table entry shifted by 5, as in the single-thread
            // four-byte hash, so both paths use the same heads.
            num2 = num2 ^ (p_son_crc[(pb[startCyclic + 3] & 255)] << 5);
            num2 = (num2 & matchCycles);
            num3 = cyclicBufferSize + num2;
            num4 = pos;
            buffer[offset] = num4 - son[num3];
            son[num3] = num4;
            ++offset;
            ++pos;
            ++startCyclic;
            --num;
        }
	}

    /**
     * Head writer selected when bigHash is set. It differs from getHeads4 only in how the fourth
     * byte is mixed.
     */
    public static final void getHeads4b(byte[] pb, int startCyclic, int pos, 
            int[] son, int cyclicBufferSize, int matchCycles, 
            int[] buffer, int offset, int num, 
            int[] p_son_crc) {
        int num2;
        int num3;
        int num4;
        while (num != 0) {
            num2 = ((pb[startCyclic + 1] & 255) ^ p_son_crc[(pb[startCyclic] & 255)]);
            num2 = num2 ^ ((pb[startCyclic + 2] & 255) << 8);
            // Uses the raw fourth byte shifted by 16 instead of its table entry shifted by 5.
            num2 = num2 ^ ((pb[startCyclic + 3] & 255) << 16);
            num2 = (num2 & matchCycles);
            num3 = cyclicBufferSize + num2;
            num4 = pos;
            buffer[offset] = num4 - son[num3];
            son[num3] = num4;
            ++offset;
            ++pos;
            ++startCyclic;
            --num;
        }
	}

    /**
     * Binary-tree search and insert. It walks the tree from curMatch and records strictly longer
     * matches as length and distance-1 pairs at distances[offset]. At the same time it rebuilds
     * the current position's node so the tree stays sorted by the bytes that follow each position.
     * Returns the new end offset.
     */
    public static final int getMatchesSpec1(
            TElMatchFinder p, int lenLimit, int curMatch, int pos, int buffer,
            int son, int _cyclicBufferPos, int _cyclicBufferSize, int _cutValue,
            int[] distances, int offset, int maxLen) {
        // ptr0 and ptr1 are the two child slots of the current node, the pair at index 2 *
        // cyclicBufferPos in the node region starting at son. As the search descends they move to
        // the last open link on each side.
        int ptr0 = (_cyclicBufferPos << 1) + son;
        int ptr1 = (_cyclicBufferPos << 1) + 1 + son;
        // len0 and len1 are the prefix lengths already shared with the nearest nodes on each side.
        // Every deeper candidate shares at least the smaller of them, so compares start there.
        int len0 = 0;
        int len1 = 0;
		for (;;) {
			// delta is how far back the candidate lies. It is compared unsigned, so a head beyond
			// the window fails the test below.
			int delta = pos - curMatch;
			// The search stops when the cut limit is used up or the candidate lies outside the
			// window, which also catches empty heads. Both open links are then closed with 0.
			if (_cutValue == 0 ||
					(_cyclicBufferSize ^ 0x80000000) <= (delta ^ 0x80000000)) {
				// Closing both links ends the current node's subtrees at the last node visited.
				p.hash[ptr0] = p.hash[ptr1] = 0;
				return offset;
			}
			--_cutValue;
			// Maps the candidate's age to its node slot in the cyclic buffer, wrapping backwards.
			// Example: size 8, cyclicBufferPos 2 and delta 5 give slot 8 + 2 - 5 = 5, whose node
			// pair sits at son + 10.
			long cyclicPos = 
					((_cyclicBufferPos ^ 0x80000000) >= (delta ^ 0x80000000) ?
					(_cyclicBufferPos & 0xffffffffL) - (delta & 0xffffffffL) :
					((_cyclicBufferSize & 0xffffffffL) +
					((_cyclicBufferPos & 0xffffffffL) - 
					(delta & 0xffffffffL)))) << 1;
			// Node pairs live in p.hash, which holds the head tables followed by the node region.
			int pair = son + (int) cyclicPos;
			int pair_buffer = buffer - delta;
			// Starts comparing at the smaller known common length, as explained for len0 and len1.
			int len = (len0 ^ 0x80000000) <= (len1 ^ 0x80000000) ? len0 : 
                  len1;
			// Compares run on bufferBase at the current buffer offset and at the spot delta bytes
			// before it.
			if ((p.bufferBase[buffer + len] & 255) == 
                    (p.bufferBase[pair_buffer + len] & 255)) {
				do {
					if (lenLimit == ++len) {
						break;
					}
				} while ((p.bufferBase[buffer + len] & 255) == 
                        (p.bufferBase[pair_buffer + len] & 255));
				// Only strictly longer matches are reported, so the lengths in distances increase.
				if ((len ^ 0x80000000) > (maxLen ^ 0x80000000)) {
					distances[offset] = len;
					distances[offset + 1] = delta - 1;
					offset += 2;
					// At lenLimit the candidate equals the current bytes over the searched length.
					// The current node takes over its children, which drops the candidate from the
					// tree, and the search ends.
					if (lenLimit == len) {
						p.hash[ptr0] = p.hash[pair];
						p.hash[ptr1] = p.hash[pair + 1];
						return offset;
					}
					// Raising maxLen makes later candidates need a longer match to be reported.
					maxLen = len;
				}
			}
			// The first differing byte decides the side. If the current byte is not greater, the
			// candidate hangs on the ptr1 side and the search continues into its first child;
			// otherwise it hangs on the ptr0 side and the search follows its second child.
			if ((p.bufferBase[buffer + len] & 255) <= 
                    (p.bufferBase[pair_buffer + len] & 255)) {
				p.hash[ptr1] = curMatch;
				curMatch = p.hash[pair];
				ptr1 = pair;
				len1 = len;
			} else {
				p.hash[ptr0] = curMatch;
				ptr0 = pair + 1;
				curMatch = p.hash[ptr0];
				len0 = len;
			}
		}
	}

    /**
     * Reports success without doing anything.
     */
    public static final int handlePtr_Close(Object p) {
        return 0;
	}

    /**
     * Maps a null handle to getError's code and any other value to 0.
     */
    public static final int handleToWRes(Object handle) {
        return handle == null ? getError() : 0;
	}

    /**
     * Reports success without waiting.
     */
    public static final int handle_WaitObject(Object h) {
        return 0;
	}

    /**
     * Body of the hash thread. Per block it reads input, renormalizes when needed and writes head
     * distances for a run of positions into one of the 8 hash blocks. Between blocks it slides the
     * window under both threads' critical sections when the buffer end is near.
     */
    public static final void hashThreadFunc(TElMatchFinderMt p) {
        TElMtSync sync = p.hashSync;
        int count;
        int num;
        int num2;
        for (;;) {
            count = 0;
            event_Wait(sync.canStart);
            event_Set(sync.wasStarted);
            for (;;) {
                // exitt is set by mtSync_Destruct. Returning ends the thread.
                if (sync.exitt) {
                    return;
                }
                // On a stop request the thread records its block count and signals wasStopped,
                // then waits for the next start.
                if (sync.stopWriting) {
                    sync.numProcessedBlocks = count;
                    event_Set(sync.wasStopped);
                    break;
                }
                TElMatchFinder p2 = p.MatchFinder;
                // The normal path runs only when the window needs no sliding. Otherwise the slide
                // branch below runs first and the loop repeats.
                if (!matchFinder_NeedMove(p2)) {
                    Semaphore[] sem = 
                            new Semaphore[] { sync.freeSemaphore, sync.freeSemaphore };
                    semaphore_Wait(sem);
                    if (sync.freeSemaphore != sem[0] && sync.freeSemaphore != sem[1]) {
                        ArrayHelper.raiseError(3563, 37);
                        throw null;
                    }
                    sync.freeSemaphore = sem[0];
                    // Tops up buffered input before hashing a block.
                    matchFinder_ReadIfRequired(p2);
                    num2 = p2.pos;
                    // Past the unsigned threshold, positions shift down by pos - historySize - 1,
                    // both in the finder's counters and in the main head table starting at
                    // fixedHashSize.
                    if ((num2 ^ 0x80000000) > 2147475455) {
                        num2 = p2.pos - p2.historySize - 1;
						matchFinder_ReduceOffsets(p2, num2);
						matchFinder_Normalize3(num2, p2.hash, p2.fixedHashSize, 
                                p2.hashMask + 1);
					}
					// The slot index cycles over the 8 hash blocks. The 10th block, count 9, lands
					// in slot 1 at hashBuf[8192].
					num = (count & kMtHashNumBlocksMask) * kMtHashBlockSize;
					++count;
					num2 = p2.pos;
					int numAvail = p2.streamPos - num2;
					// The block header is written first: slot 0 gets 2 plus the entry count, slot
					// 1 the stream bytes available from pos.
					p.hashBuf[num] = 2;
					p.hashBuf[num + 1] = numAvail;
					// Positions are hashed only when at least numHashBytes bytes lie ahead.
					if ((p2.numHashBytes ^ 0x80000000) <= (numAvail ^ 0x80000000)) {
						// The count is capped to the block's 8190 data slots. Example: 10000 bytes
						// available with four-byte hashing give 9997, which is capped to 8190.
						numAvail = numAvail - p2.numHashBytes + 1;
						if ((numAvail ^ 0x80000000) > ((kMtHashBlockSize - 2) ^ 0x80000000)) {
							numAvail = kMtHashBlockSize - 2;
                        }
						// The head writer chosen in matchFinderMt_CreateVTable fills the data
						// slots starting at num + 2.
						p.GetHeadsFunc.invoke(p2.bufferBase, p2.buffer, num2, 
                                p2.hash, p2.fixedHashSize, p2.hashMask, p.hashBuf, 
                                num + 2, numAvail, p2.crc);
						p.hashBuf[num] += numAvail;
					}
					// Advances by numAvail. On the short tail this is the raw remaining count, and
					// no entries were written.
					p2.pos += numAvail;
					p2.buffer += numAvail;
                    Semaphore[] sem2 = 
                            new Semaphore[] { sync.filledSemaphore, sync.filledSemaphore };
                    semaphore_Release1(sem2);
                    if (sync.filledSemaphore != sem2[0] && sync.filledSemaphore != sem2[1]) {
                        ArrayHelper.raiseError(3613, 43);
                        throw null;
                    }
                    sync.filledSemaphore = sem2[0];
                    continue;
				}
                // Sliding moves bytes the tree thread reads, so both syncs' critical sections are
                // held meanwhile.
                TElCriticalSection[] cs = 
                        new TElCriticalSection[] { p.btSync.cs, p.btSync.cs };
                criticalSection_Enter(cs);
                if (p.btSync.cs != cs[0] && p.btSync.cs != cs[1]) {
                    ArrayHelper.raiseError(3549, 43);
                    throw null;
                }
                p.btSync.cs = cs[0];
                TElCriticalSection[] cs2 = 
                        new TElCriticalSection[] { p.hashSync.cs, p.hashSync.cs };
                criticalSection_Enter(cs2);
                if (p.hashSync.cs != cs2[0] && p.hashSync.cs != cs2[1]) {
                    ArrayHelper.raiseError(3550, 45);
                    throw null;
                }
                p.hashSync.cs = cs2[0];
                // Measures how far the current position moved so the threaded cursors can follow.
                int pointerToCurrentPos = 
                        inline_MatchFinder_GetPointerToCurrentPos(p2);
                matchFinder_MoveBlock(p2);
                int diff = pointerToCurrentPos - 
                        inline_MatchFinder_GetPointerToCurrentPos(p2);
				// pointerToCurPos and buffer shift by the same amount so they keep pointing at the
				// same bytes. Example: a slide from offset 5000 to 1000 subtracts 4000 from each.
				p.pointerToCurPos -= diff;
				p.buffer -= diff;
                TElCriticalSection[] cs3 = 
                        new TElCriticalSection[] { p.btSync.cs, p.btSync.cs };
                criticalSection_Leave(cs3);
                if (p.btSync.cs != cs3[0] && p.btSync.cs != cs3[1]) {
                    ArrayHelper.raiseError(3558, 43);
                    throw null;
                }
                p.btSync.cs = cs3[0];
                TElCriticalSection[] cs4 = 
                        new TElCriticalSection[] { p.hashSync.cs, p.hashSync.cs };
                criticalSection_Leave(cs4);
                if (p.hashSync.cs != cs4[0] && p.hashSync.cs != cs4[1]) {
                    ArrayHelper.raiseError(3559, 45);
                    throw null;
                }
                p.hashSync.cs = cs4[0];
            }
        }
	}

    /**
     * Thread entry bound by name in matchFinderMt_Create. It runs hashThreadFunc and returns 0
     * when that exits.
     */
    public static final int hashThreadFunc2(Object p) {
        hashThreadFunc((TElMatchFinderMt) p);
        return 0;
    }

    /**
     * GetMatches for zip-hash chain mode. It swaps the 16-bit head and walks the hash chain from
     * the old head. Returns the number of ints written.
     */
    public static final int hc3Zip_MatchFinder_GetMatches(
            TElMatchFinder p, int[] distances) {
        LzmaCommonHc3ZipMatchFinderGetMatchesNestedVars vars = new LzmaCommonHc3ZipMatchFinderGetMatchesNestedVars();
        int offset = 0;
        vars.hv = vars.lenLimit = vars.cur = 0;
        vars.p = p;
        if (!hc3Zip_MatchFinder_GetMatches_get_MATCHES_HEADER(vars, 3)) {
            hc3Zip_MatchFinder_GetMatches_hash_ZIP_CALC(vars);
            TElMatchFinder p2 = vars.p;
            int[] p_hash = p2.hash;
            int hv = vars.hv;
            // The old head is read before the swap and becomes the first chain candidate.
            int curMatch = p_hash[hv];
            int[] array = p_hash;
            int n = hv;
            int value = p2.pos;
            array[n] = value;
            // hc_GetMatchesSpec links the current position to the old head before walking. maxLen
            // 2 reports matches of 3 or more bytes.
            offset = hc_GetMatchesSpec(p2, 
                    p2.lenLimit, curMatch, value, p2.buffer, 
                    p2.son, p2.cyclicBufferPos, p2.cyclicBufferSize, 
                    p2.cutValue, distances, offset, 2);
            hc3Zip_MatchFinder_GetMatches_move_POS(vars);
        }
        return offset;
	}

    /**
     * Skip for zip-hash chain mode. Each position becomes the head and links to the previous one;
     * num must be at least 1.
     */
    public static final void hc3Zip_MatchFinder_Skip(
            TElMatchFinder p, int num) {
        LzmaCommonHc3ZipMatchFinderSkipNestedVars vars = new LzmaCommonHc3ZipMatchFinderSkipNestedVars();
        vars.lenLimit = vars.hv = vars.cur = 0;
        vars.p = p;
        do {
            --num;
            if (!hc3Zip_MatchFinder_Skip_skip_HEADER(vars, 3)) {
                hc3Zip_MatchFinder_Skip_hash_ZIP_CALC(vars);
                TElMatchFinder p2 = vars.p;
                int[] p_hash = p2.hash;
                int hv = vars.hv;
                int num3 = p_hash[hv];
                p_hash[hv] = p2.pos;
                // Links the current chain slot to the previous head without searching, keeping the
                // chain whole.
                p_hash[p2.son + p2.cyclicBufferPos] = num3;
                hc3Zip_MatchFinder_Skip_move_POS(vars);
            }
        } while (num != 0);
	}

    /**
     * GetMatches for four-byte chain mode. It follows the same short-candidate logic as bt4 and
     * then walks the hash chain instead of a tree.
     */
    public static final int hc4_MatchFinder_GetMatches(
            Object context, int[] distances) {
        LzmaCommonHc4MatchFinderGetMatchesNestedVars vars = 
                new LzmaCommonHc4MatchFinderGetMatchesNestedVars();
        vars.hv = vars.h2 = vars.h3 = vars.d2 = vars.maxLen = vars.lenLimit = 
                vars.cur = 0;
        vars.p = null;
        int offset = 0;
        vars.p = (TElMatchFinder) context;
        if (!hc4_MatchFinder_GetMatches_get_MATCHES_HEADER(vars, 4)) {
            hc4_MatchFinder_GetMatches_hash4_CALC(vars);
            TElMatchFinder p = vars.p;
            int[] p_hash = p.hash;
            int pos = p.pos;
            int h2 = vars.h2;
            int num = pos - p_hash[h2];
            vars.d2 = num;
            // The three-byte table starts at 1024.
            int num2 = 1024 + vars.h3;
            int num3 = pos - p_hash[num2];
            // The main four-byte table starts at 66560, and its old head becomes the chain start.
            int num4 = 66560 + vars.hv;
            int num5 = p_hash[num4];
            int num6 = h2;
            int pos2 = pos;
            p_hash[num6] = pos2;
            p_hash[num2] = pos2;
            p_hash[num4] = pos2;
            vars.maxLen = 0;
            // The two-byte candidate must lie in the window and match at its first byte.
            if ((num ^ 0x80000000) >= (p.cyclicBufferSize ^ 0x80000000) || 
                    ((p.bufferBase[p.buffer] & 255) != 
                    (p.bufferBase[p.buffer - num] & 255))) {
            } else {
                vars.maxLen = 2;
                distances[offset] = 2;
                offset += 2;
				distances[offset - 1] = num - 1;
            }
			// The three-byte candidate must differ from the two-byte one, lie in the window and
			// match at its first byte.
			if (num3 == num ||
					(num3 ^ 0x80000000) >= (p.cyclicBufferSize ^ 0x80000000) ||
					((p.bufferBase[p.buffer] & 255) != 
                    (p.bufferBase[p.buffer - num3] & 255))) {
			} else {
				vars.maxLen = 3;
				distances[offset + 1] = num3 - 1;
				offset += 2;
				num = num3;
			}
			// When a short candidate exists, it is extended and its final length goes into the
			// last pair's length slot.
			if (offset == 0) { } else {
                vars.d2 = num;
                hc4_MatchFinder_GetMatches_update_maxLen(vars);
                distances[offset - 2] = vars.maxLen;
                if (vars.lenLimit == vars.maxLen) {
                    TElMatchFinder p3 = vars.p;
                    // The early exit still links the chain slot to the old main head, so the chain
                    // stays connected.
                    p3.hash[p3.son + p3.cyclicBufferPos] = num5;
                    hc4_MatchFinder_GetMatches_move_POS(vars);
                    return offset;
                }
            }
            // The chain walk reports only longer matches, so maxLen of at least 3 keeps its
            // results at 4 bytes or more.
            if ((vars.maxLen ^ 0x80000000) < (3 ^ 0x80000000)) {
                vars.maxLen = 3;
            }
            TElMatchFinder p5 = vars.p;
            // The chain walk starts from the old main head and appends after any short-candidate
            // pairs.
            offset = hc_GetMatchesSpec(p5, 
                    vars.lenLimit, num5, p5.pos, p5.buffer, 
                    p5.son, p5.cyclicBufferPos, p5.cyclicBufferSize, 
                    p5.cutValue, distances, offset, vars.maxLen);
            hc4_MatchFinder_GetMatches_move_POS(vars);
        }
        return offset;
	}

    /**
     * Skip for four-byte chain mode: updates all three heads and links the chain slot. num must be
     * at least 1.
     */
    public static final void hc4_MatchFinder_Skip(Object context, int num) {
        LzmaCommonHc4MatchFinderSkipNestedVars vars = new LzmaCommonHc4MatchFinderSkipNestedVars();
        vars.h2 = vars.h3 = vars.lenLimit = vars.hv = vars.cur = 0;
        vars.p = null;
        vars.p = (TElMatchFinder) context;
        do {
            --num;
            if (!hc4_MatchFinder_Skip_skip_HEADER(vars, 4)) {
                hc4_MatchFinder_Skip_hash4_CALC(vars);
                TElMatchFinder p = vars.p;
                int[] p_hash = p.hash;
                int num2 = 66560 + vars.hv;
                int num3 = p_hash[num2];
                int num4 = vars.h2;
                int pos = p.pos;
                p_hash[num4] = pos;
                p_hash[1024 + vars.h3] = pos;
                p_hash[num2] = pos;
                // Without this link, later chain walks would stop at this position.
                p_hash[p.son + p.cyclicBufferPos] = num3;
                hc4_MatchFinder_Skip_move_POS(vars);
            }
        } while (num != 0);
	}

    /**
     * Hash-chain search. It links the current slot to curMatch, then walks older positions with
     * the same hash and records strictly longer matches as length and distance-1 pairs. Returns
     * the new end offset.
     */
    public static final int hc_GetMatchesSpec(
            TElMatchFinder p, int lenLimit, int curMatch, int pos, int buffer,
            int son, int _cyclicBufferPos, int _cyclicBufferSize, int _cutValue,
            int[] distances, int offset, int maxLen) {
		// The chain slot for the current position points at the previous position with the same
		// hash. Walking it visits older candidates in order.
		p.hash[son + _cyclicBufferPos] = curMatch;
		for (;;) {
			int delta = pos - curMatch;
			// The walk stops at the cut limit or when the candidate lies outside the window, which
			// includes empty heads.
			if ( _cutValue == 0 ||
					(_cyclicBufferSize ^ 0x80000000) <= (delta ^ 0x80000000)) {
				return offset;
			}
			--_cutValue;
			int pair_buffer = buffer - delta;
			// Finds the chain slot of the candidate: son + cyclicBufferPos - delta, plus
			// cyclicBufferSize when that would fall below son. Unlike the tree, the chain has one
			// int per position.
			long cyclicPos = 
					(_cyclicBufferPos ^ 0x80000000) >= (delta ^ 0x80000000) ?
					((son & 0xffffffffL) + 
					(_cyclicBufferPos & 0xffffffffL) - 
					(delta & 0xffffffffL)) :
					((_cyclicBufferSize & 0xffffffffL) + 
					(son & 0xffffffffL) + 
					(_cyclicBufferPos & 0xffffffffL) - 
					(delta & 0xffffffffL));
			// The next candidate is read before the compare, so the walk goes on even when this
			// one does not match.
			curMatch = p.hash[(int) cyclicPos];
			// A cheap filter: a candidate can only beat maxLen if byte maxLen and byte 0 agree.
			// Only then does the full compare run from byte 1.
			if ((p.bufferBase[buffer + maxLen] & 255) == 
                    (p.bufferBase[pair_buffer + maxLen] & 255) &&
					(p.bufferBase[buffer] & 255) == 
                    (p.bufferBase[pair_buffer] & 255)) {
				// Byte 0 is already known equal, so counting starts at 1 and stops at lenLimit or
				// the first mismatch.
				int len = 1;
				while (lenLimit != len) {
					if ((p.bufferBase[buffer + len] & 255) != 
                            (p.bufferBase[pair_buffer + len] & 255)) {
						break;
					}
                    ++len;
				}
				// Only strictly longer matches are recorded.
				if ((len ^ 0x80000000) > (maxLen ^ 0x80000000)) {
					distances[offset] = len;
					distances[offset + 1] = delta - 1;
					offset += 2;
					// Reaching lenLimit ends the walk because no longer match can be reported.
					if (lenLimit == len) {
						return offset;
					}
					maxLen = len;
				}
			}
		}
	}

    /**
     * Bytes read from the stream but not yet consumed.
     */
    public static final int inline_MatchFinder_GetNumAvailableBytes(
            TElMatchFinder p) {
        return p.streamPos - p.pos;
    }

    /**
     * The buffer offset of the current byte in bufferBase.
     */
    public static final int inline_MatchFinder_GetPointerToCurrentPos(
            TElMatchFinder p) {
        return p.buffer;
    }

    /**
     * True only when the stream ended, all read bytes were consumed and, for direct input, none
     * remain.
     */
    public static final boolean inline_MatchFinder_IsFinishedOK(TElMatchFinder p) {
        return p.streamEndWasReached && p.pos == p.streamPos &&
                (!p.directInput || p.directInputRem == 0);
    }

    /**
     * Makes sure the window buffer has room for keepSizeBefore + keepSizeAfter + reserveSize
     * bytes. Returns 1 on success and 0 otherwise.
     */
    public static final int lzInWindow_Create(
            TElMatchFinder p, int reserveSize, ISzAlloc[] alloc) {
        int blockSize = p.keepSizeBefore + p.keepSizeAfter + reserveSize;
        // With direct input the caller supplies the bytes, so only the size is recorded and no
        // buffer is allocated.
        if (p.directInput) {
            p.blockSize = blockSize;
            return 1;
        }
        // The buffer is reallocated only when it is missing, empty or of a different size; an
        // existing buffer of the right size is kept.
        if (p.bufferBase == null || p.bufferBase.length == 0 || 
                p.blockSize != blockSize) {
            ISzAlloc[] alloc2 = new ISzAlloc[] { alloc[0], alloc[0] };
            lzInWindow_Free(p, alloc2);
            if (alloc[0] != alloc2[0] && alloc[0] != alloc2[1]) {
                ArrayHelper.raiseError(779, 29);
                throw null;
            }
            alloc[0] = alloc2[0];
            p.blockSize = blockSize;
            p.bufferBase = (byte[]) 
                    alloc2[0].Alloc.invoke(p.bufferBase.getClass(), blockSize);
        }
        // A null or empty buffer is reported as 0, which matchFinder_Create treats as failure.
        return p.bufferBase != null && p.bufferBase.length != 0 ? 1 : 0;
	}

    /**
     * Releases the window buffer unless the input is direct, and leaves an empty array in its
     * place.
     */
    public static final void lzInWindow_Free(
            TElMatchFinder p, ISzAlloc[] alloc) {
        // With direct input the bytes belong to the caller and are left alone.
        if (!p.directInput) {
            alloc[0].Free.invoke(p.bufferBase);
            p.bufferBase = new byte[0];
        }
    }

    /**
     * Manual-reset variant of event creation, using ManualResetEvent.
     */
    public static final int manualResetEvent_Create(
            Object[] ev, boolean initiallySignaled) {
        Object[] ev_2 = new Object[] { ev[0], ev[0] };
        int i = event_Create(ev_2, true, initiallySignaled);
        if (ev[0] != ev_2[0] && ev[0] != ev_2[1]) {
            ArrayHelper.raiseError(3222, 26);
            throw null;
       }
        ev[0] = ev_2[0];
        return i;
	}

    /**
     * Skip for two-byte threaded mode. It has no short tables, so each step only consumes one tree
     * record and one available byte. num must be at least 1.
     */
    public static final void matchFinderMt0_Skip(Object p, int num) {
        LzmaCommonMatchFinderMt0SkipNestedVars vars = new LzmaCommonMatchFinderMt0SkipNestedVars();
        vars.p = null;
        vars.num = num;
        vars.p = (TElMatchFinderMt) p;
        // A block fetch is attempted before every step, so the skip may block on the tree thread.
        do {
            matchFinderMt0_Skip_skip_HEADER2_MT(vars);
            --vars.p.btNumAvailBytes;
            matchFinderMt0_Skip_skip_FOOTER_MT(vars);
        } while (vars.num != 0);
	}

    /**
     * GetMatches for two-byte threaded mode. It copies the current tree record into distances with
     * no short-hash matches and returns the count of ints copied.
     */
    public static final int matchFinderMt2_GetMatches(Object p, 
            int[] distances) {
        LzmaCommonMatchFinderMt2GetMatchesNestedVars vars = 
                new LzmaCommonMatchFinderMt2GetMatchesNestedVars();
        int result = 0;
        vars.p = null;
        vars.p = (TElMatchFinderMt) p;
        // No block fetch happens here, so btBufPos must point inside a filled block.
        int num = vars.p.btBuf + vars.p.btBufPos;
        int num2 = vars.p.hashBuf[num];
        TElMatchFinderMt mt = vars.p;
        num = num + 1;
        // The cursor moves past the record before its pairs are copied from the saved index.
        mt.btBufPos += num2 + 1;
        --mt.btNumAvailBytes;
        int num3 = 0;
		for (;;) {
            // Unsigned compare over the record's int count, copying two ints per round.
            if ((num2 ^ 0x80000000) <= (num3 ^ 0x80000000)) {
                break;
            }
            distances[result] = vars.p.hashBuf[num++];
            distances[result + 1] = vars.p.hashBuf[num++];
            result += 2;
            num3 += 2;
		}
        matchFinderMt2_GetMatches_increase_LZ_POS(vars);
        // Returns the record's int count, which equals the number of ints written.
        return num2;
	}

    /**
     * Skip for three-byte threaded mode. It updates the two-byte table for each position with
     * enough bytes and consumes one tree record per step. num must be at least 1.
     */
    public static final void matchFinderMt2_Skip(Object p, int num) {
        LzmaCommonMatchFinderMt2SkipNestedVars vars = new LzmaCommonMatchFinderMt2SkipNestedVars();
        vars.hash = new int[0];
        vars.bufBase = new byte[0];
        vars.cur = vars.h2 = 0;
        vars.p = null;
        vars.num = num;
        vars.p = (TElMatchFinderMt) p;
        vars.bufBase = vars.p.MatchFinder.bufferBase;
        do {
            matchFinderMt2_Skip_skip_HEADER_MT(vars, 2);
            // btNumAvailBytes + 1 is the count before the header's decrement. The table is updated
            // only when at least 2 bytes were available, the same condition under which cur and
            // hash were captured.
            if (((vars.p.btNumAvailBytes + 1) ^ 0x80000000) >= (2 ^ 0x80000000)) {
                matchFinderMt2_Skip_mt_HASH2_CALC(vars);
                // The table stores lzPos values, which mixMatches2 later compares against its
                // limit.
                vars.hash[vars.h2] = vars.p.lzPos;
            }
            matchFinderMt2_Skip_skip_FOOTER_MT(vars);
        } while (vars.num != 0);
	}

    /**
     * Skip for four-byte threaded mode. It updates both short tables when at least 3 bytes were
     * available; num must be at least 1.
     */
    public static final void matchFinderMt3_Skip(Object p, int num) {
        LzmaCommonMatchFinderMt3SkipNestedVars vars = new LzmaCommonMatchFinderMt3SkipNestedVars();
        vars.hash = new int[0];
        vars.bufBase = new byte[0];
        vars.cur = vars.h2 = vars.h3 = 0;
        vars.p = null;
        vars.num = num;
        vars.p = (TElMatchFinderMt) p;
        vars.bufBase = vars.p.MatchFinder.bufferBase;
        do {
            matchFinderMt3_Skip_skip_HEADER_MT(vars, 3);
            // Same before-decrement test as the three-byte skip, with 3 bytes.
            if (((vars.p.btNumAvailBytes + 1) ^ 0x80000000) >= (3 ^ 0x80000000)) {
                matchFinderMt3_Skip_mt_HASH3_CALC(vars);
                int[] array = vars.hash;
                array[1024 + vars.h3] = vars.p.lzPos;
                array[vars.h2] = vars.p.lzPos;
            }
            matchFinderMt3_Skip_skip_FOOTER_MT(vars);
        } while (vars.num != 0);
	}

    /**
     * Empties hashBuf and clears both syncs so a later create and destruct see nothing running.
     */
    public static final void matchFinderMt_Construct(TElMatchFinderMt p) {
        p.hashBuf = new int[0];
        mtSync_Construct(p.hashSync);
        mtSync_Construct(p.btSync);
	}

    /**
     * Sets up threaded matching: one shared int array for hash and tree blocks, the base finder
     * with enlarged keep sizes, and a hash and a tree thread with their syncs. Returns 0, 2 on
     * allocation failure, 5 for a too large matchMaxLen, or a sync creation error.
     */
    public static final int matchFinderMt_Create(
            TElMatchFinderMt p, int historySize, int keepAddBufferBefore, 
            int matchMaxLen, int keepAddBufferAfter, ISzAlloc[] alloc) {
        TElMatchFinder mf = p.MatchFinder;
        p.historySize = historySize;
        // matchMaxLen * 4 must stay below the 16384-int tree block, otherwise 5 (SZ_ERROR_PARAM)
        // is returned.
        if (((matchMaxLen << 2) ^ 0x80000000) < (kMtBtBlockSize ^ 0x80000000)) {
            if (p.hashBuf == null || p.hashBuf.length == 0) {
                // One int array holds 8 * 8192 hash ints followed by 64 * 16384 tree ints, 1114112
                // in all. An existing non-empty array is kept.
                p.hashBuf = (int[]) alloc[0].Alloc.invoke(p.hashBuf.getClass(), (kMtHashNumBlocks * kMtHashBlockSize) + (kMtBtNumBlocks * kMtBtBlockSize));
                if (p.hashBuf == null || p.hashBuf.length == 0) {
                    return 2;
                }
                // btBuf marks where the tree part starts, at 65536.
                p.btBuf = (kMtHashNumBlocks * kMtHashBlockSize);
            }
            // The keep sizes passed to matchFinder_Create grow by 1114112 before and 8192 after.
            keepAddBufferBefore += (kMtHashNumBlocks * kMtHashBlockSize) + (kMtBtNumBlocks * kMtBtBlockSize);
            keepAddBufferAfter += kMtHashBlockSize;
            ISzAlloc[] alloc2 = new ISzAlloc[] { alloc[0], alloc[0] };
            boolean b = matchFinder_Create(mf, historySize, keepAddBufferBefore, 
                    matchMaxLen, keepAddBufferAfter, alloc2);
            if (alloc[0] != alloc2[0] && alloc[0] != alloc2[1]) {
                ArrayHelper.raiseError(4077, 105);
                throw null;
            }
            alloc[0] = alloc2[0];
            // 2 is SZ_ERROR_MEM.
            if (!b) {
                return 2;
            } else {
                // The hash thread is created first. If that fails, its code is returned before any
                // tree sync exists.
                int num = mtSync_Create(p.hashSync, new THREAD_FUNC_TYPE(SBLzmaCommon.class, "hashThreadFunc2", new Class[]{Object.class}), p, kMtHashNumBlocks);
                if (num != 0) {
                    return num;
                }
                // The tree sync uses 64 blocks and its own thread entry.
                return mtSync_Create(p.btSync, new THREAD_FUNC_TYPE(SBLzmaCommon.class, "btThreadFunc2", new Class[]{Object.class}), p, kMtBtNumBlocks);
            }
        }
        // Reached only when matchMaxLen is too large.
        return 5;
	}

    /**
     * Fills the vtable for threaded use and sets the head writer and short-hash mixer the threads
     * and GetMatches call.
     */
    public static final void matchFinderMt_CreateVTable(
            TElMatchFinderMt p, IMatchFinder vTable)
            throws ClassNotFoundException {
        vTable.Init = new TMf_Init_Func(
                SBLzmaCommon.class, "matchFinderMt_Init", new Class[]{Object.class});
        vTable.GetNumAvailableBytes = new TMf_GetNumAvailableBytes_Func(
                SBLzmaCommon.class, "matchFinderMt_GetNumAvailableBytes", 
                new Class[]{Object.class});
        vTable.GetPointerToCurrentPos = 
                new TMf_GetPointerToCurrentPos_Func(SBLzmaCommon.class, 
                "matchFinderMt_GetPointerToCurrentPos", new Class[]{Object.class});
        vTable.GetMatches = new TMf_GetMatches_Func(SBLzmaCommon.class, 
                "matchFinderMt_GetMatches", new Class[]{Object.class, 
                Class.forName("[I")});
        // Hash width selects the head writer, the mixer and the skipper: 2 uses plain tree
        // records, 3 adds a two-byte check, and 4 or more adds two- and three-byte checks.
        int numHashBytes = p.MatchFinder.numHashBytes;
        if (numHashBytes != 2) {
            if (numHashBytes != 3) {
				TMf_GetHeads_Func getHeadsFunc;
                if (!(p.MatchFinder.bigHash)) {
					getHeadsFunc = new TMf_GetHeads_Func(SBLzmaCommon.class, "getHeads4", new Class[]{Class.forName("[B"), 
                            int.class, int.class, Class.forName("[I"), 
                            int.class, int.class, Class.forName("[I"), 
                            int.class, int.class, Class.forName("[I")});
				} else {
					getHeadsFunc = new TMf_GetHeads_Func(SBLzmaCommon.class, "getHeads4b", new Class[]{Class.forName("[B"), 
                            int.class, int.class, Class.forName("[I"), 
                            int.class, int.class, Class.forName("[I"), 
                            int.class, int.class, Class.forName("[I")});
				}
				p.GetHeadsFunc = getHeadsFunc;
				p.MixMatchesFunc = new TMf_Mix_Matches_Func(SBLzmaCommon.class, 
                        "mixMatches3", new Class[]{Object.class, int.class, 
                        Class.forName("[I")});
				vTable.Skip = new TMf_Skip_Func(SBLzmaCommon.class, 
                        "matchFinderMt3_Skip", 
                        new Class[]{Object.class, int.class});
			} else {
				p.GetHeadsFunc = new TMf_GetHeads_Func(SBLzmaCommon.class, "getHeads3", 
                        new Class[]{Class.forName("[B"), int.class, int.class, 
                        Class.forName("[I"), int.class, int.class, 
                        Class.forName("[I"), int.class, int.class, 
                        Class.forName("[I")});
				p.MixMatchesFunc = new TMf_Mix_Matches_Func(SBLzmaCommon.class, 
                        "mixMatches2", new Class[]{Object.class, int.class, 
                        Class.forName("[I")});
				vTable.Skip = new TMf_Skip_Func(SBLzmaCommon.class, 
                        "matchFinderMt2_Skip", 
                        new Class[]{Object.class, int.class});
			}
        } else {
			p.GetHeadsFunc = new TMf_GetHeads_Func(SBLzmaCommon.class, "getHeads2", 
                    new Class[]{Class.forName("[B"), int.class, int.class, 
                    Class.forName("[I"), int.class, int.class, 
                    Class.forName("[I"), int.class, int.class, 
                    Class.forName("[I")});
			// With two-byte hashing there are no short tables to mix, so GetMatches is replaced
			// below.
			p.MixMatchesFunc = null;
			vTable.Skip = new TMf_Skip_Func(SBLzmaCommon.class, 
                    "matchFinderMt0_Skip", new Class[]{Object.class, 
                    int.class});
			// This overrides the general GetMatches set above for two-byte mode only.
			vTable.GetMatches = new TMf_GetMatches_Func(SBLzmaCommon.class, 
                    "matchFinderMt2_GetMatches", new Class[]{Object.class, 
                    Class.forName("[I")});
        }
	}

    /**
     * Stops and tears down both threads before freeing hashBuf, so no thread is still writing into
     * it.
     */
    public static final void matchFinderMt_Destruct(
            TElMatchFinderMt p, ISzAlloc[] alloc) {
        // The hash sync goes first, then the tree sync.
        mtSync_Destruct(p.hashSync);
        mtSync_Destruct(p.btSync);
        ISzAlloc[] alloc2 = new ISzAlloc[] { alloc[0], alloc[0] };
        matchFinderMt_FreeMem(p, alloc2);
        if (alloc[0] != alloc2[0] && alloc[0] != alloc2[1]) {
            ArrayHelper.raiseError(4020, 33);
            throw null;
        }
        alloc[0] = alloc2[0];
	}

    /**
     * Frees hashBuf through the allocator and leaves an empty array in its place.
     */
    public static final void matchFinderMt_FreeMem(
            TElMatchFinderMt p, ISzAlloc[] alloc) {
        alloc[0].Free.invoke(p.hashBuf);
        p.hashBuf = new int[0];
	}

    /**
     * GetMatches for the three- and four-byte threaded modes. It reads the next tree record, puts
     * short-hash matches from MixMatchesFunc in front, appends the record's pairs and returns the
     * total int count.
     */
    public static final int matchFinderMt_GetMatches(Object p, int[] distances) {
        LzmaCommonMatchFinderMtGetMatchesNestedVars vars = new LzmaCommonMatchFinderMtGetMatchesNestedVars();
        vars.p = null;
        vars.p = (TElMatchFinderMt) p;
        int num = vars.p.btBuf + vars.p.btBufPos;
        int num2 = vars.p.hashBuf[num++];
        TElMatchFinderMt mt = vars.p;
        mt.btBufPos += num2 + 1;
        int num3;
        // For an empty record, short-hash matches are still tried, limited to historySize back,
        // when at least 4 bytes remain. Otherwise 0 is returned.
        if (num2 == 0) {
            if ((mt.btNumAvailBytes ^ 0x80000000) >= (4 ^ 0x80000000)) {
                // The mixer's return, the count of ints it wrote, becomes the result.
                num2 = mt.MixMatchesFunc.invoke(mt, mt.lzPos - mt.historySize, distances);
            }
            --vars.p.btNumAvailBytes;
            num3 = num2;
        } else {
            mt.btNumAvailBytes--;
            // hashBuf[num + 1] is the first tree pair's distance minus one, so short-hash matches
            // must be closer than that pair. Example: the mixer writes 2 ints and the record has
            // 4, giving a return of 6.
            num3 = mt.MixMatchesFunc.invoke(mt, mt.lzPos - mt.hashBuf[num + 1], distances);
			// The record's pairs follow the mixer's output. The loop ends when its int count
			// reaches zero; a record holds an even, non-zero count on this path.
			for (;;) {
				distances[num3] = vars.p.hashBuf[num++];
				distances[num3 + 1] = vars.p.hashBuf[num++];
				num3 += 2;
				num2 -= 2;
				if (num2 == 0) {
					break;
				}
            }
        }
        matchFinderMt_GetMatches_increase_LZ_POS(vars);
        return num3;
	}

    /**
     * Takes the next tree block from the tree thread and points the read cursor and byte count at
     * it.
     */
    public static final void matchFinderMt_GetNextBlock_Bt(
            TElMatchFinderMt p) {
        mtSync_GetNextBlock(p.btSync);
        // The consumed block count minus one, masked with 63, gives the slot. The first block
        // after a start, count 1, is slot 0.
        int num = p.btSync.numProcessedBlocks - 1 & kMtBtNumBlocksMask;
        num *= kMtBtBlockSize;
        // The block's first int holds its used length, which becomes the read limit relative to
        // btBuf.
        p.btBufPosLimit = p.hashBuf[p.btBuf + num];
        p.btBufPosLimit += num;
        p.btNumAvailBytes = p.hashBuf[num + 1 + p.btBuf];
        // Positions 0 and 1 of each block are its header, so reading starts at 2.
        p.btBufPos = num + 1 + 1;
        // The short-table positions are renormalized here, between blocks, once lzPos passes the
        // threshold.
        if ((p.lzPos ^ 0x80000000) >= 2147467263) {
            matchFinderMt_Normalize(p);
        }
	}

    /**
     * Takes the next hash block from the hash thread and points the hash read cursor at its first
     * entry.
     */
    public static final void matchFinderMt_GetNextBlock_Hash(TElMatchFinderMt p) {
        mtSync_GetNextBlock(p.hashSync);
        // The consumed block count minus one, masked with 7, gives the slot.
        int num = kMtHashBlockSize * (p.hashSync.numProcessedBlocks - 1 & 
                kMtHashNumBlocksMask);
        p.hashBufPosLimit = p.hashBuf[num] + num;
        p.hashNumAvail = p.hashBuf[num + 1];
        // Entries start after the two-int header.
        p.hashBufPos = num + 1 + 1;
	}

    /**
     * Fetches a tree block first if the current one is used up, then reports its remaining byte
     * count.
     */
    public static final int matchFinderMt_GetNumAvailableBytes(Object p) {
        LzmaCommonMatchFinderMtGetNumAvailableBytesNestedVars vars = 
                new LzmaCommonMatchFinderMtGetNumAvailableBytesNestedVars();
        vars.p = null;
        vars.p = (TElMatchFinderMt) p;
        matchFinderMt_GetNumAvailableBytes_get_NEXT_BLOCK_IF_REQUIRED(vars);
        return vars.p.btNumAvailBytes;
	}

    /**
     * Current byte offset as tracked by the consumer thread.
     */
    public static final int matchFinderMt_GetPointerToCurrentPos(Object p) {
        return ((TElMatchFinderMt) p).pointerToCurPos;
	}

    /**
     * Resets both block cursors so the first request fetches a block. It then initializes the base
     * finder without reading input and copies into p the settings the tree thread uses.
     */
    public static final void matchFinderMt_Init(Object context) {
        TElMatchFinderMt p = (TElMatchFinderMt) context;
        TElMatchFinder mf = p.MatchFinder;
        p.btBufPos = p.btBufPosLimit = p.hashBufPos = 
                p.hashBufPosLimit = 0;
        // No read here: hashThreadFunc reads input through matchFinder_ReadIfRequired.
        matchFinder_Init_2(mf, false);
        p.pointerToCurPos = 
                inline_MatchFinder_GetPointerToCurrentPos(mf);
        p.btNumAvailBytes = 0;
        // lzPos starts at historySize + 1, so the zero left in empty short-table slots lies
        // further back than any accepted match.
        p.lzPos = p.historySize + 1;
        p.hash = mf.hash;
        p.fixedHashSize = mf.fixedHashSize;
        p.crc = mf.crc;
        p.son = mf.son;
        p.matchMaxLen = mf.matchMaxLen;
        p.numHashBytes = mf.numHashBytes;
        p.pos = mf.pos;
        p.buffer = mf.buffer;
        p.cyclicBufferPos = mf.cyclicBufferPos;
        p.cyclicBufferSize = mf.cyclicBufferSize;
        p.cutValue = mf.cutValue;
	}

    /**
     * Shifts the short-table positions down so lzPos returns to historySize + 1. Example:
     * historySize 1000 and lzPos 5000 subtract 3999, so an entry of 4500 becomes 501 and lzPos
     * becomes 1001.
     */
    public static final void matchFinderMt_Normalize(TElMatchFinderMt p) {
        matchFinder_Normalize3(p.lzPos - p.historySize - 1, p.hash, 0, 
                p.fixedHashSize);
        p.lzPos = p.historySize + 1;
	}

    /**
     * Stopping the tree sync also stops the hash sync, because the tree thread calls
     * mtSync_StopWriting on it when told to stop.
     */
    public static final void matchFinderMt_ReleaseStream(TElMatchFinderMt p) {
        mtSync_StopWriting(p.btSync);
	}

    /**
     * Slides the window first when needed, so the read has room.
     */
    public static final void matchFinder_CheckAndMoveAndRead(TElMatchFinder p) {
        if (matchFinder_NeedMove(p)) {
            matchFinder_MoveBlock(p);
        }
        matchFinder_ReadBlock(p);
	}

    /**
     * Runs when pos reaches posLimit. It normalizes at the top of the range, reads more input when
     * needed, wraps cyclicBufferPos and recomputes the limits.
     */
    public static final void matchFinder_CheckLimits(TElMatchFinder p) {
        // pos equal to -1 means the unsigned range is used up.
        if (p.pos == kMaxValForNormalize) {
            matchFinder_Normalize(p);
        }
        // Reads only when exactly keepSizeAfter bytes remain ahead. matchFinder_SetLimits stops
        // positions before fewer remain while input lasts.
        if (!p.streamEndWasReached && 
                (p.keepSizeAfter & 0xffffffffL) == 
                (p.streamPos & 0xffffffffL) - (p.pos & 0xffffffffL)) {
            matchFinder_CheckAndMoveAndRead(p);
        }
        // The wrap happens here because posLimit never lets cyclicBufferPos pass cyclicBufferSize.
        if (p.cyclicBufferSize == p.cyclicBufferPos) {
            p.cyclicBufferPos = 0;
        }
        matchFinder_SetLimits(p);
	}

    /**
     * Sets empty buffers and default settings and fills the 256-entry crc table used by every
     * hash. p.crc must already exist.
     */
    public static final void matchFinder_Construct(TElMatchFinder p) {
        p.bufferBase = new byte[0];
        p.directInput = false;
        p.hash = new int[0];
        matchFinder_SetDefaultSettings(p);
		// The pre-increment test makes i run from 0 to 255.
		for (int i = -1; ++i < 256;) {
			int num3 = -1;
			int num4 = i;
			do {
				++num3;
                // Each of the eight rounds shifts right and XORs kCrcPoly when the dropped bit was
                // 1. ~((bit) - 1) is all ones for bit 1 and zero for bit 0.
                num4 = (int) ((num4 >>> 1) ^ (kCrcPoly & 
                        (~((num4 & 1 & 0xffffffffL) - 1L))));
            } while ((num3 ^ 0x80000000) < (7 ^ 0x80000000));
			// Entry i is the result after eight rounds on the value i.
			p.crc[i] = num4;
		}
	}

    /**
     * Sizes and allocates the window and the shared int array for a given history, keeping
     * existing allocations of the same size. Returns false and frees everything on failure.
     */
    public static final boolean matchFinder_Create(
            TElMatchFinder p, int historySize, int keepAddBufferBefore, 
            int matchMaxLen, int keepAddBufferAfter, ISzAlloc[] alloc) {
        // All size comparisons below are unsigned.
        if ((historySize ^ 0x80000000) > (kMaxHistorySize ^ 0x80000000)) {
            ISzAlloc[] alloc2 = new ISzAlloc[] { alloc[0], alloc[0] };
            matchFinder_Free(p, alloc2);
            if (alloc[0] != alloc2[0] && alloc[0] != alloc2[1]) {
                ArrayHelper.raiseError(1005, 30);
                throw null;
            }
            alloc[0] = alloc2[0];
            return false;
        }
        // The extra reserve is a fraction of historySize: an eighth from 0xC0000000 up, a quarter
        // from 2^31 up, a half below, plus half the added sizes and 524288.
        int sizeReserv = historySize >>> 1;
        if ((historySize ^ 0x80000000) >= 1073741824) {
            sizeReserv = historySize >>> 3;
        } else if ((historySize ^ 0x80000000) >= 0) {
            sizeReserv = historySize >>> 2;
        }
        // Example: a 1 << 20 history gives 524288 plus half of the extra sizes plus 524288.
        sizeReserv += (keepAddBufferBefore + matchMaxLen + keepAddBufferAfter >>> 1) + 524288;
        // Keeps historySize + 1 + extra bytes behind the current position, and matchMaxLen + extra
        // ahead of it.
        p.keepSizeBefore = historySize + keepAddBufferBefore + 1;
        p.keepSizeAfter = matchMaxLen + keepAddBufferAfter;
        ISzAlloc[] alloc3 = new ISzAlloc[] { alloc[0], alloc[0] };
        int created = lzInWindow_Create(p, sizeReserv, alloc3);
        if (alloc[0] != alloc3[0] && alloc[0] != alloc3[1]) {
            ArrayHelper.raiseError(1023, 45);
            throw null;
        }
        alloc[0] = alloc3[0];
        if (created == 1) {
			// The cyclic buffer has one slot per position for historySize + 1 positions.
			int newCyclicBufferSize = historySize + 1;
			int hs;
			p.matchMaxLen = matchMaxLen;
            p.fixedHashSize = 0;
            // Head count: 65536 for two-byte hashing. Otherwise historySize - 1 is smeared
            // downward, halved and raised to at least 0xFFFF. Example: a history of 1 << 20 gives
            // hashMask 0x7FFFF, which is 524288 heads.
            if (p.numHashBytes == 2) {
                hs = (1 << 16) - 1;
            } else {
                hs = historySize - 1;
				hs |= hs >>> 1;
				hs |= hs >>> 2;
				hs |= hs >>> 4;
				hs |= hs >>> 8;
				hs >>>= 1;
				hs |= 0xffff;
				// Above 1 << 24, three-byte hashing is capped at 1 << 24 - 1 and wider hashes are
				// halved again.
				if ((hs ^ 0x80000000) > ((1 << 24) ^ 0x80000000)) {
                    if (p.numHashBytes == 3) {
                        hs = (1 << 24) - 1;
                    } else {
                        hs >>>= 1;
                    }
                }
            }
			// hashMask keeps the mask; hs becomes the head count.
			p.hashMask = hs;
			++hs;
            // Short tables go in front of the main table: 1024 slots for hashes of 3+ bytes, plus
            // 65536 for 4+, plus kHash4Size for 5+.
            if ((p.numHashBytes ^ 0x80000000) > (2 ^ 0x80000000)) {
                p.fixedHashSize = kHash2Size;
            }
            if ((p.numHashBytes ^ 0x80000000) > (3 ^ 0x80000000)) {
                p.fixedHashSize += kHash3Size;
            }
            if ((p.numHashBytes ^ 0x80000000) > (4 ^ 0x80000000)) {
                p.fixedHashSize += kHash4Size;
            }
            // Example: four-byte hashing with a 1 << 20 history gives 66560 + 524288 = 590848 as
            // hashSizeSum.
            hs += p.fixedHashSize;
			p.historySize = historySize;
			p.hashSizeSum = hs;
            p.cyclicBufferSize = newCyclicBufferSize;
			// Tree mode needs two ints per position and chain mode one. In the example, tree mode
			// adds 2 * 1048577 for 2688002 ints in all.
			hs += (p.btMode ? newCyclicBufferSize << 1 : newCyclicBufferSize);
            // An existing array of the same total size is reused as it is.
            if (p.hash != null && p.hash.length != 0 && p.numRefs == hs) {
                return true;
            }
            ISzAlloc[] alloc4 = new ISzAlloc[] { 
                alloc[0], alloc[0] };
            matchFinder_FreeThisClassMemory(p, alloc4);
            if (alloc[0] != alloc4[0] && alloc[0] != alloc4[1]) {
                ArrayHelper.raiseError(1073, 45);
                throw null;
            }
            alloc[0] = alloc4[0];
			// numRefs records the size so the next call can take the reuse check above.
			p.numRefs = hs;
            ISzAlloc[] alloc5 = new ISzAlloc[] { 
                alloc4[0], alloc4[0] };
            // allocRefs returns an empty array when the size overflows, and that ends in the
            // failure path below.
            int[] refs = allocRefs(hs, alloc5);
            if (alloc[0] != alloc5[0] && alloc[0] != alloc5[1]) {
                ArrayHelper.raiseError(1075, 39);
                throw null;
            }
            alloc[0] = alloc5[0];
            p.hash = refs;
            if (p.hash != null && p.hash.length != 0) {
			    // The node region starts right after the heads, so son is an index into the same
			    // hash array.
			    p.son = p.hashSizeSum;
			    return true;
            }
		}
        // Any failure releases both the ref array and the window before returning false.
        ISzAlloc[] alloc6 = new ISzAlloc[] { alloc[0], alloc[0] };
        matchFinder_Free(p, alloc6);
        if (alloc[0] != alloc6[0] && alloc[0] != alloc6[1]) {
            ArrayHelper.raiseError(1086, 28);
            throw null;
        }
        alloc[0] = alloc6[0];
        return false;
	}

    /**
     * Fills the vtable for single-threaded use.
     */
    public static final void matchFinder_CreateVTable(
            TElMatchFinder p, IMatchFinder vTable)
        throws ClassNotFoundException {
        vTable.Init = new TMf_Init_Func(SBLzmaCommon.class, "matchFinder_Init", new Class[]{Object.class});
        vTable.GetNumAvailableBytes = new TMf_GetNumAvailableBytes_Func(SBLzmaCommon.class, "matchFinder_GetNumAvailableBytes", new Class[]{Object.class});
        vTable.GetPointerToCurrentPos = new TMf_GetPointerToCurrentPos_Func(SBLzmaCommon.class, "matchFinder_GetPointerToCurrentPos", new Class[]{Object.class});
        // Chain mode always uses the four-byte hc routines. Tree mode picks the two-byte,
        // three-byte or otherwise four-byte routines by numHashBytes.
        if (!p.btMode) {
            vTable.GetMatches = new TMf_GetMatches_Func(SBLzmaCommon.class, "hc4_MatchFinder_GetMatches", 
                    new Class[]{Object.class, Class.forName("[I")});
            vTable.Skip = new TMf_Skip_Func(SBLzmaCommon.class, "hc4_MatchFinder_Skip", 
                    new Class[]{Object.class, int.class});
		} else {
            if (p.numHashBytes == 2) {
                vTable.GetMatches = new TMf_GetMatches_Func(SBLzmaCommon.class, "bt2_MatchFinder_GetMatches", 
                        new Class[]{Object.class, Class.forName("[I")});
                vTable.Skip = new TMf_Skip_Func(SBLzmaCommon.class, "bt2_MatchFinder_Skip", 
                        new Class[]{Object.class, int.class});
            } else if (p.numHashBytes == 3) {
                vTable.GetMatches = new TMf_GetMatches_Func(SBLzmaCommon.class, "bt3_MatchFinder_GetMatches", 
                        new Class[]{Object.class, Class.forName("[I")});
                vTable.Skip = new TMf_Skip_Func(SBLzmaCommon.class, "bt3_MatchFinder_Skip", 
                        new Class[]{Object.class, int.class});
            } else {
                vTable.GetMatches = new TMf_GetMatches_Func(SBLzmaCommon.class, "bt4_MatchFinder_GetMatches", 
                        new Class[]{Object.class, Class.forName("[I")});
                vTable.Skip = new TMf_Skip_Func(SBLzmaCommon.class, "bt4_MatchFinder_Skip", 
                        new Class[]{Object.class, int.class});
            }
		}
	}

    /**
     * Frees the ref array first, then the window.
     */
    public static final void matchFinder_Free(
            TElMatchFinder p, ISzAlloc[] alloc) {
        ISzAlloc[] alloc2 = new ISzAlloc[] { alloc[0], alloc[0] };
        matchFinder_FreeThisClassMemory(p, alloc2);
        if (alloc[0] != alloc2[0] && alloc[0] != alloc2[1]) {
            ArrayHelper.raiseError(968, 43);
            throw null;
        }
        alloc[0] = alloc2[0];
        ISzAlloc[] alloc3 = new ISzAlloc[] { alloc2[0], alloc2[0] };
        lzInWindow_Free(p, alloc3);
        if (alloc[0] != alloc3[0] && alloc[0] != alloc3[1]) {
            ArrayHelper.raiseError(969, 27);
            throw null;
        }
        alloc[0] = alloc3[0];
	}

    /**
     * Frees the ref array through the allocator and leaves an empty array in its place.
     */
    public static final void matchFinder_FreeThisClassMemory(
            TElMatchFinder p, ISzAlloc[] alloc) {
        alloc[0].Free.invoke(p.hash);
        p.hash = new int[0];
	}

    /**
     * Bytes read but not yet consumed, through the vtable's Object signature.
     */
    public static final int matchFinder_GetNumAvailableBytes(Object p) {
        return ((TElMatchFinder) p).streamPos - 
                ((TElMatchFinder) p).pos;
	}

    public static final int matchFinder_GetPointerToCurrentPos(Object p) {
        return ((TElMatchFinder) p).buffer;
	}

    /**
     * Example: pos 5000 and historySize 1000 give 3999, which rounds down to 3072.
     */
    public static final int matchFinder_GetSubValue(TElMatchFinder p) {
        return p.pos - p.historySize - 1 & kNormalizeMask;
	}

    /**
     * Vtable entry: initializes and reads the first block.
     */
    public static final void matchFinder_Init(Object context) {
        matchFinder_Init_2((TElMatchFinder) context, true);
	}

    /**
     * Clears the heads, resets all counters and, when readBlock is true, reads the first input
     * before setting limits.
     */
    public static final void matchFinder_Init_2(
            TElMatchFinder p, boolean readBlock) {
        int[] p_hash = p.hash;
        int num = 0;
        // Clears only the hashSizeSum head entries, not the node region.
        if ((p.hashSizeSum - 1 ^ 0x80000000) >= (0 ^ 0x80000000)) {
			do {
				p_hash[num] = 0;
                ++num;
            } while ((p.hashSizeSum - 1 ^ 0x80000000) >= (num ^ 0x80000000));
		}
        p.cyclicBufferPos = 0;
        p.buffer = 0;
        // Starting pos at cyclicBufferSize makes a zero head lie exactly cyclicBufferSize back,
        // which the searches reject as outside the window.
        p.pos = p.streamPos = p.cyclicBufferSize;
        p.res = 0;
        p.streamEndWasReached = false;
        // The threaded init passes false here and lets the hash thread read.
        if (readBlock) {
            matchFinder_ReadBlock(p);
        }
        matchFinder_SetLimits(p);
	}

    /**
     * Slides the window so the kept bytes before the current position start at index 0 of
     * bufferBase.
     */
    public static final void matchFinder_MoveBlock(TElMatchFinder p) {
        int shiftPos = p.buffer - p.keepSizeBefore;
        int pos = p.pos;
        int numK = p.streamPos - pos;
        // The count covers the kept bytes before the current position plus the bytes read but not
        // yet consumed.
        SBBufferUtils.sbMove(p.bufferBase, shiftPos, p.bufferBase, 0, 0 + 
                p.keepSizeBefore + numK);
        // After the move, the current byte sits keepSizeBefore bytes into the buffer. pos and
        // streamPos stay unchanged because they do not depend on buffer offsets.
        p.buffer = p.keepSizeBefore;
	}

    /**
     * The single step used by the length checks for positions they skip.
     */
    public static final void matchFinder_MovePos(TElMatchFinder p) {
        ++p.cyclicBufferPos;
        ++p.buffer;
        ++p.pos;
        if (p.posLimit == p.pos) {
            matchFinder_CheckLimits(p);
        }
	}

    /**
     * True when the space after buffer in a block of blockSize bytes is at most keepSizeAfter.
     * Direct input never slides.
     */
    public static final boolean matchFinder_NeedMove(TElMatchFinder p) {
        if (!p.directInput) {
            return ((p.blockSize & 0xffffffffL) - 
                    (p.buffer & 0xffffffffL)) <= 
                    (p.keepSizeAfter & 0xffffffffL);
        }
        return false;
	}

    /**
     * Shifts every stored position, in heads and nodes, numRefs entries in all, and the finder's
     * own counters by the same amount, so every distance stays the same.
     */
    public static final void matchFinder_Normalize(TElMatchFinder p) {
        int subValue = matchFinder_GetSubValue(p);
        // The shift covers the whole ref array from index 0.
        matchFinder_Normalize3(subValue, p.hash, 0, p.numRefs);
        matchFinder_ReduceOffsets(p, subValue);
	}

    public static final void matchFinder_Normalize3(
            int subValue, int[] items, int offset, int numItems) {
        // numItems is the number of entries from offset onward
        for (; numItems != 0; --numItems) {
            // Example: with subValue 3072, an entry of 4000 becomes 928 and one of 3000 becomes 0,
            // which the window test treats as empty.
            int num = items[offset];
            items[offset++] = 
                    (subValue ^ 0x80000000) < (num ^ 0x80000000) ? 
                    num - subValue : 0;
        }
	}

    /**
     * Fills the window from the stream, or advances over direct input, until enough bytes lie
     * ahead or the input ends. Errors stay in res and stop further reads.
     */
    public static final void matchFinder_ReadBlock(TElMatchFinder p) {
        TSBLong n = new TSBLong();
        // Nothing happens after the end of the stream or after an earlier read error.
        if (p.streamEndWasReached || p.res != 0) {
        } else {
            // Stream path: the loop reads until more than keepSizeAfter unread bytes are buffered,
            // the block is full or the stream ends.
            if (!p.directInput) {
				for (;;) {
					int num = p.buffer;
                    int num2 = p.pos;
                    int num3 = p.streamPos;
					int num4 = num3 - num2;
					// The write offset comes from buffer and the gap between pos and streamPos,
					// which is where unread data ends.
					int num5 = (num2 ^ 0x80000000) > (num3 ^ 0x80000000) ?
							num - num4 : num + num4;
					// Free space from the write offset to the end of the block. A full block
					// returns without reading.
					n.value = (p.blockSize & 0xffffffffL) - num5;
					if (n.value == 0L) {
						return;
					}
					// The stream's Read callback gets the destination array, the offset and n,
					// which holds the requested size on entry and the bytes read on return.
					p.res = p.stream.Read.invoke(p.stream, p.bufferBase, 
                            num5, n);
                    if (p.res != 0) {
                        return;
                    }
					// A successful read of 0 bytes marks the end of the stream.
					if (n.value == 0L) {
						break;
					}
					// streamPos counts bytes read, so unread data grows by the bytes just read.
					p.streamPos += (int) n.value;
					// Reading stops once more than keepSizeAfter unread bytes are buffered;
					// otherwise the loop continues.
					if ((p.streamPos & 0xffffffffL) - 
                            (p.pos & 0xffffffffL) > 
                            (p.keepSizeAfter & 0xffffffffL)) {
                        return;
                    }
				}
			} else {
				int num = p.pos;
                int num2 = p.streamPos;
                // Direct input: all bytes are already in bufferBase. streamPos advances by as much
                // as directInputRem allows, limited so streamPos - pos cannot overflow.
                int num3 = -1 - (num2 - num);
                if ((p.directInputRem ^ 0x80000000) < (num3 ^ 0x80000000)) {
                    num3 = p.directInputRem;
                }
                p.directInputRem -= num3;
                p.streamPos = num2 + num3;
                // The end of input is reached only when directInputRem is used up.
                if (p.directInputRem != 0) {
                    return;
                }
			}
            // Reached after a zero-byte read or when direct input is used up.
            p.streamEndWasReached = true;
        }
	}

    /**
     * Reads only when at most keepSizeAfter unread bytes remain and the stream has not ended.
     */
    public static final void matchFinder_ReadIfRequired(TElMatchFinder p) {
        if (!p.streamEndWasReached && 
                (p.keepSizeAfter & 0xffffffffL) >= 
                (p.streamPos & 0xffffffffL) - (p.pos & 0xffffffffL)) {
            matchFinder_ReadBlock(p);
        }
	}

    /**
     * Subtracts subValue from every counter compared against stored positions, matching the shift
     * applied to the arrays.
     */
    public static final void matchFinder_ReduceOffsets(
            TElMatchFinder p, int subValue) {
        p.posLimit -= subValue;
        p.pos -= subValue;
        p.streamPos -= subValue;
	}

    /**
     * Defaults: cut value 32, tree mode, four-byte hashing, small hash.
     */
    public static final void matchFinder_SetDefaultSettings(TElMatchFinder p) {
        p.cutValue = 32;
        p.btMode = true;
        p.numHashBytes = 4;
        p.bigHash = false;
	}

    /**
     * Sets lenLimit and posLimit so that moving up to posLimit needs no checks. Example: pos 100,
     * streamPos 400, keepSizeAfter 273, matchMaxLen 273 and a large cyclic buffer give 300
     * available, posLimit 127 and lenLimit 273.
     */
    public static final void matchFinder_SetLimits(TElMatchFinder p) {
        // Headroom before pos reaches -1, the unsigned top.
        int num = kMaxValForNormalize - p.pos;
        // Slots left before cyclicBufferPos must wrap.
        int num2 = p.cyclicBufferSize - p.cyclicBufferPos;
        num = (num ^ 0x80000000) > (num2 ^ 0x80000000) ? num2 : num;
        // Bytes read but not yet consumed.
        num2 = p.streamPos - p.pos;
        int num3 = p.keepSizeAfter;
        // Steps allowed before input runs short: available minus keepSizeAfter when more is
        // buffered; otherwise 0 when nothing is left and 1 when some bytes remain. With 5 bytes
        // left this gives 1, so limits are recomputed after each position.
        num3 = (num3 ^ 0x80000000) < (num2 ^ 0x80000000) ? 
                num2 - num3 : 
                (num2 ^ 0x80000000) <= (0 ^ 0x80000000) ? num2 : 1;
        num = (num ^ 0x80000000) > (num3 ^ 0x80000000) ? num3 : num;
        num3 = p.matchMaxLen;
        num3 = (num3 ^ 0x80000000) < (num2 ^ 0x80000000) ? 
                num3 : num2;
        // lenLimit is matchMaxLen, or fewer when less input is buffered. With 5 bytes left it is
        // 5.
        p.lenLimit = num3;
        // posLimit is the nearest of the three bounds counted from pos.
        p.posLimit = p.pos + num;
	}

    /**
     * Short-hash mixer for three-byte threaded mode. It swaps the two-byte head to lzPos and
     * reports a length-2 pair when the old head is recent enough and matches at its first byte.
     * Returns the number of ints written, 0 or 2.
     */
    public static final int mixMatches2(
            Object context, int curMatchLimit, int[] buffer) {
        LzmaCommonMixMatches2NestedVars vars = new LzmaCommonMixMatches2NestedVars();
        vars.bufBase = new byte[0];
        vars.cur = vars.h2 = 0;
        vars.p = null;
        int num2 = 0;
        vars.p = (TElMatchFinderMt) context;
        vars.bufBase = vars.p.MatchFinder.bufferBase;
        int[] p_mt_hash = vars.p.hash;
		vars.cur = vars.p.pointerToCurPos;
		int lzPos = vars.p.lzPos;
		int curMatch2;
        mixMatches2_mt_HASH2_CALC(vars);
        // The old head is read before it is replaced by the current lzPos.
        curMatch2 = p_mt_hash[vars.h2];
        p_mt_hash[vars.h2] = lzPos;
        // The candidate must be no older than curMatchLimit and match at its first byte. Example:
        // lzPos 1000 with head 990 gives the pair (2, 9), a match 10 bytes back.
        if ((curMatchLimit ^ 0x80000000) <= (curMatch2 ^ 0x80000000) && 
                (vars.bufBase[curMatch2 - lzPos + vars.cur] & 255) == (vars.bufBase[vars.cur] & 255)) {
            buffer[0] = 2;
            buffer[1] = lzPos - curMatch2 - 1;
            num2 = 2;
        }
        return num2;
	}

    /**
     * Short-hash mixer for four-byte threaded mode. It checks the two-byte candidate and, unless
     * that already covers 3 bytes, the three-byte candidate. Returns the number of ints written,
     * 0, 2 or 4.
     */
    public static final int mixMatches3(
            Object context, int curMatchLimit, int[] buffer) {
        LzmaCommonMixMatches3NestedVars vars = new LzmaCommonMixMatches3NestedVars();
        vars.bufBase = new byte[0];
        vars.h2 = vars.cur = vars.h3 = 0;
        vars.p = null;
        int num2 = 0;
        vars.p = (TElMatchFinderMt) context;
        vars.bufBase = vars.p.MatchFinder.bufferBase;
        int[] p_mt_hash = vars.p.hash;
		vars.cur = vars.p.pointerToCurPos;
		int lzPos = vars.p.lzPos;
		int curMatch2;
		int curMatch3;
        mixMatches3_mt_HASH3_CALC(vars);
        curMatch2 = p_mt_hash[vars.h2];
        // The three-byte table sits after the 1024 two-byte slots, as in single-threaded mode.
        curMatch3 = p_mt_hash[kHash2Size + vars.h3];
        p_mt_hash[vars.h2] = lzPos;
        p_mt_hash[kHash2Size + vars.h3] = lzPos;
        // The two-byte candidate must be recent enough and match at its first byte.
        if ((curMatch2 ^ 0x80000000) >= (curMatchLimit ^ 0x80000000) &&
                (vars.bufBase[curMatch2 - lzPos + vars.cur] & 255) == 
                (vars.bufBase[vars.cur] & 255)) {
            buffer[1] = lzPos - curMatch2 - 1;
            num2 = 2;
            // If the two-byte candidate also agrees at byte 2, it is reported as length 3 and the
            // three-byte table is not checked.
            if ((vars.bufBase[curMatch2 - lzPos + vars.cur + 2] & 255) == 
                    (vars.bufBase[vars.cur + 2] & 255)) {
                buffer[0] = 3;
                return num2;
            } else {
                buffer[0] = num2;
            }
        }
        // The three-byte candidate is appended as length 3, after any length-2 pair.
        if ((curMatch3 ^ 0x80000000) >= (curMatchLimit ^ 0x80000000) &&
                (vars.bufBase[curMatch3 - lzPos + vars.cur] & 255) == 
                (vars.bufBase[vars.cur] & 255)) {
            buffer[num2++] = 3;
            buffer[num2++] = lzPos - curMatch3 - 1;
        }
        return num2;
	}

    /**
     * Puts a sync into a state mtSync_Destruct accepts before creation: flags off, thread slot
     * reset, events cleared.
     */
    public static final void mtSync_Construct(TElMtSync p) {
        p.wasCreated = false;
        p.csWasInitialized = false;
        p.csWasEntered = false;
        TElLZFindThread[] objArray = new TElLZFindThread[] { p.thread, p.thread };
        thread_Construct(objArray);
        if (p.thread != objArray[0] && p.thread != objArray[1]) {
            ArrayHelper.raiseError(3248, 28);
            throw null;
        }
        p.thread = objArray[0];
        Object[] objArray2 = new Object[] { p.canStart, p.canStart };
        event_Construct(objArray2);
        if (p.canStart != objArray2[0] && p.canStart != objArray2[1]) {
            ArrayHelper.raiseError(3249, 29);
            throw null;
        }
        p.canStart = objArray2[0];
        Object[] objArray3 = new Object[] { p.wasStarted, p.wasStarted };
        event_Construct(objArray3);
        if (p.wasStarted != objArray3[0] && p.wasStarted != objArray3[1]) {
            ArrayHelper.raiseError(3250, 31);
            throw null;
        }
        p.wasStarted = objArray3[0];
        Object[] objArray4 = new Object[] { p.wasStopped, p.wasStopped };
        event_Construct(objArray4);
        if (p.wasStopped != objArray4[0] && p.wasStopped != objArray4[1]) {
            ArrayHelper.raiseError(3251, 31);
            throw null;
        }
        p.wasStopped = objArray4[0];
        Semaphore[] objArray5 = new Semaphore[] {
            p.freeSemaphore, p.freeSemaphore };
        semaphore_Construct(objArray5);
        if (p.freeSemaphore != objArray5[0] && p.freeSemaphore != objArray5[1]) {
            ArrayHelper.raiseError(3252, 38);
            throw null;
        }
        p.freeSemaphore = objArray5[0];
        Semaphore[] objArray6 = new Semaphore[] {
            p.filledSemaphore, p.filledSemaphore };
        semaphore_Construct(objArray6);
        if (p.filledSemaphore != objArray6[0] && p.filledSemaphore != objArray6[1]) {
            ArrayHelper.raiseError(3253, 40);
            throw null;
        }
        p.filledSemaphore = objArray6[0];
	}

    /**
     * Creates a sync and its thread; on any failure it tears down whatever part was made. Returns
     * 0 or the failing step's code.
     */
    public static final int mtSync_Create(
            TElMtSync p, THREAD_FUNC_TYPE startAddress, Object pp, 
            int numBlocks) {
        int result;
        if ((result = mtSync_Create2(p, startAddress, pp, numBlocks)) != 0) {
            mtSync_Destruct(p);
        }
        return result;
	}

    /**
     * Builds the critical section, three auto-reset events, the free and filled semaphores and the
     * thread, in that order. Each failing step returns 12 (SZ_ERROR_THREAD).
     */
    public static final int mtSync_Create2(TElMtSync p, 
            THREAD_FUNC_TYPE startAddress, Object pp, int numBlocks) {
        // A sync already created is left untouched and reports success.
        if (p.wasCreated) {
            return 0;
        }
        TElCriticalSection[] objArray = new TElCriticalSection[] { p.cs, p.cs };
        int errorCode = criticalSection_Init(objArray);
        if (p.cs != objArray[0] && p.cs != objArray[1]) {
            ArrayHelper.raiseError(3353, 31);
            throw null;
        }
        p.cs = objArray[0];
        if (errorCode != 0) {
            // 12 is SZ_ERROR_THREAD.
            return 12;
        }
        p.csWasInitialized = true;
        Object[] objArray2 = new Object[] { p.canStart, p.canStart };
        errorCode = autoResetEvent_CreateNotSignaled(objArray2);
        if (p.canStart != objArray2[0] && p.canStart != objArray2[1]) {
            ArrayHelper.raiseError(3356, 49);
            throw null;
        }
        p.canStart = objArray2[0];
        if (errorCode != 0) {
            return 12;
        }
        Object[] objArray3 = new Object[] { p.wasStarted, p.wasStarted };
        errorCode = autoResetEvent_CreateNotSignaled(objArray3);
        if (p.wasStarted != objArray3[0] && p.wasStarted != objArray3[1]) {
            ArrayHelper.raiseError(3357, 51);
            throw null;
        }
        p.wasStarted = objArray3[0];
        if (errorCode != 0) {
            return 12;
        }
        Object[] objArray4 = new Object[] { p.wasStopped, p.wasStopped };
        errorCode = autoResetEvent_CreateNotSignaled(objArray4);
        if (p.wasStopped != objArray4[0] && p.wasStopped != objArray4[1]) {
            ArrayHelper.raiseError(3358, 51);
            throw null;
        }
        p.wasStopped = objArray4[0];
        if (errorCode != 0) {
            return 12;
        }
        Semaphore[] objArray5 = new Semaphore[] { p.freeSemaphore, p.freeSemaphore };
        // freeSemaphore starts with numBlocks permits, one per block, since every block is free.
        // For 8 blocks it holds 8.
        errorCode = semaphore_Create(objArray5, numBlocks, numBlocks + 1);
        if (p.freeSemaphore != objArray5[0] && p.freeSemaphore != objArray5[1]) {
            ArrayHelper.raiseError(3364, 38);
            throw null;
        }
        p.freeSemaphore = objArray5[0];
        if (errorCode != 0) {
            return 12;
        }
        Semaphore[] objArray6 = new Semaphore[] { p.filledSemaphore, p.filledSemaphore };
        // filledSemaphore starts with no permits because nothing is filled yet.
        errorCode = semaphore_Create(objArray6, 0, numBlocks + 1);
        if (p.filledSemaphore != objArray6[0] && p.filledSemaphore != objArray6[1]) {
            ArrayHelper.raiseError(3365, 40);
            throw null;
        }
        p.filledSemaphore = objArray6[0];
        if (errorCode != 0) {
            return 12;
        }
        // needStart makes the first mtSync_GetNextBlock start the thread's run instead of handing
        // back a block.
        p.needStart = true;
        TElLZFindThread[] objArray7 = new TElLZFindThread[] { p.thread, p.thread };
        errorCode = thread_Create(objArray7, startAddress, pp);
        if (p.thread != objArray7[0] && p.thread != objArray7[1]) {
            ArrayHelper.raiseError(3369, 28);
            throw null;
        }
        p.thread = objArray7[0];
        if (errorCode != 0) {
            return 12;
        }
        p.wasCreated = true;
        return 0;
	}

    /**
     * Stops the thread's current run, makes it exit and waits for it, then releases the critical
     * section, events and semaphores. It works on a sync that was only constructed.
     */
    public static final void mtSync_Destruct(TElMtSync p) {
        TElLZFindThread[] objArray = new TElLZFindThread[] { p.thread, p.thread };
        boolean wasCreated = thread_WasCreated(objArray);
        if (p.thread != objArray[0] && p.thread != objArray[1]) {
            ArrayHelper.raiseError(3318, 33);
            throw null;
        }
        p.thread = objArray[0];
        if (wasCreated) {
            // The current run is stopped before exitt is set, so the thread is waiting at canStart
            // or has already left.
            mtSync_StopWriting(p);
            p.exitt = true;
            // canStart is signaled only when the thread waits at the start of its loop, which
            // needStart indicates. It then wakes, sees exitt and returns.
            if (p.needStart) {
                event_Set(p.canStart);
            }
            TElLZFindThread[] objArray2 = new TElLZFindThread[] { p.thread, p.thread };
            thread_Wait(objArray2);
            if (p.thread != objArray2[0] && p.thread != objArray2[1]) {
                ArrayHelper.raiseError(3324, 25);
                throw null;
            }
            p.thread = objArray2[0];
            TElLZFindThread[] objArray3 = new TElLZFindThread[] { p.thread, p.thread };
            thread_Close(objArray3);
            if (p.thread != objArray3[0] && p.thread != objArray3[1]) {
                ArrayHelper.raiseError(3325, 26);
                throw null;
            }
            p.thread = objArray3[0];
        }
        // The critical section is deleted only if mtSync_Create2 got as far as creating it.
        if (p.csWasInitialized) {
            TElCriticalSection[] objArray4 = new TElCriticalSection[] { p.cs, p.cs };
            criticalSection_Delete(objArray4);
            if (p.cs != objArray4[0] && p.cs != objArray4[1]) {
                ArrayHelper.raiseError(3329, 32);
                throw null;
            }
            p.cs = objArray4[0];
            p.csWasInitialized = false;
        }
        event_Close(p.canStart);
        event_Close(p.wasStarted);
        event_Close(p.wasStopped);
        Semaphore[] objArray5 = new Semaphore[] { p.freeSemaphore, p.freeSemaphore };
        semaphore_Close(objArray5);
        if (p.freeSemaphore != objArray5[0] && p.freeSemaphore != objArray5[1]) {
            ArrayHelper.raiseError(3336, 34);
            throw null;
        }
        p.freeSemaphore = objArray5[0];
        Semaphore[] objArray6 = new Semaphore[] { p.filledSemaphore, p.filledSemaphore };
        semaphore_Close(objArray6);
        if (p.filledSemaphore != objArray6[0] && p.filledSemaphore != objArray6[1]) {
            ArrayHelper.raiseError(3337, 36);
            throw null;
        }
        p.filledSemaphore = objArray6[0];
        p.wasCreated = false;
	}

    /**
     * Consumer side of a block handoff. It either starts the producer's run or returns the block
     * just read, then waits for the next filled block and enters the critical section while it is
     * read.
     */
    public static final void mtSync_GetNextBlock(TElMtSync p) {
        // First call after a start or stop: counters and flags reset, both events cleared, and the
        // producer is told to start. The call waits until it acknowledges.
        if (p.needStart) {
            p.numProcessedBlocks = 1;
            p.needStart = false;
            p.stopWriting = false;
            p.exitt = false;
            event_Reset(p.wasStarted);
            event_Reset(p.wasStopped);
            event_Set(p.canStart);
            event_Wait(p.wasStarted);
        } else {
            // Later calls give back the previous block: the critical section is left, the count
            // bumped and the block's slot freed.
            TElCriticalSection[] objArray = new TElCriticalSection[] { p.cs, p.cs };
            criticalSection_Leave(objArray);
            if (p.cs != objArray[0] && p.cs != objArray[1]) {
                ArrayHelper.raiseError(3274, 31);
                throw null;
            }
            p.cs = objArray[0];
            p.csWasEntered = false;
            ++p.numProcessedBlocks;
            Semaphore[] objArray2 = new Semaphore[] { p.freeSemaphore, p.freeSemaphore };
            semaphore_Release1(objArray2);
            if (p.freeSemaphore != objArray2[0] && p.freeSemaphore != objArray2[1]) {
                ArrayHelper.raiseError(3277, 39);
                throw null;
            }
            p.freeSemaphore = objArray2[0];
        }
        // Blocks until the producer has filled the next block, then holds the critical section
        // while the consumer reads it.
        Semaphore[] objArray2m = new Semaphore[] { p.filledSemaphore, p.filledSemaphore };
        semaphore_Wait(objArray2m);
        if (p.filledSemaphore != objArray2m[0] && p.filledSemaphore != objArray2m[1]) {
            ArrayHelper.raiseError(3279, 35);
            throw null;
        }
        p.filledSemaphore = objArray2m[0];
        TElCriticalSection[] objArray3 = new TElCriticalSection[] { p.cs, p.cs };
        // csWasEntered records the held section so mtSync_StopWriting can leave it.
        criticalSection_Enter(objArray3);
        if (p.cs != objArray3[0] && p.cs != objArray3[1]) {
            ArrayHelper.raiseError(3280, 29);
            throw null;
        }
        p.cs = objArray3[0];
        p.csWasEntered = true;
	}

    /**
     * Halts a running producer and drains blocks it filled that the consumer never took, so the
     * next start begins from a clean count. It does nothing if no thread exists or the run has not
     * started.
     */
    public static final void mtSync_StopWriting(TElMtSync p) {
        // num is the consumer's count of blocks taken.
        int num = p.numProcessedBlocks;
        TElLZFindThread[] objArray = new TElLZFindThread[] { p.thread, p.thread };
        boolean wasCreated = thread_WasCreated(objArray);
        if (p.thread != objArray[0] && p.thread != objArray[1]) {
            ArrayHelper.raiseError(3293, 36);
            throw null;
        }
        p.thread = objArray[0];
        // needStart true means no run is active, so there is nothing to stop.
        if (wasCreated && !p.needStart) {
            p.stopWriting = true;
            // The consumer's critical section is left first so the producer is not held up by it.
            if (p.csWasEntered) {
                TElCriticalSection[] objArray2 = new TElCriticalSection[] { p.cs, p.cs };
                criticalSection_Leave(objArray2);
                if (p.cs != objArray2[0] && p.cs != objArray2[1]) {
                    ArrayHelper.raiseError(3298, 31);
                    throw null;
                }
                p.cs = objArray2[0];
                p.csWasEntered = false;
            }
            Semaphore[] objArray3 = new Semaphore[] { p.freeSemaphore, p.freeSemaphore };
            // Freeing a slot wakes a producer blocked waiting for one, so it can see stopWriting.
            semaphore_Release1(objArray3);
            if (p.freeSemaphore != objArray3[0] && p.freeSemaphore != objArray3[1]) {
                ArrayHelper.raiseError(3301, 37);
                throw null;
            }
            p.freeSemaphore = objArray3[0];
            // The producer stored its own block count before signaling wasStopped.
            event_Wait(p.wasStopped);
            // Each filled block the consumer did not take is consumed here and its slot freed,
            // until both counts agree.
            while (p.numProcessedBlocks != num) {
                Semaphore[] objArray4 = new Semaphore[] { p.filledSemaphore, p.filledSemaphore };
                semaphore_Wait(objArray4);
                if (p.filledSemaphore != objArray4[0] && p.filledSemaphore != objArray4[1]) {
                    ArrayHelper.raiseError(3307, 37);
                    throw null;
                }
                p.filledSemaphore = objArray4[0];
                Semaphore[] objArray5 = new Semaphore[] { p.freeSemaphore, p.freeSemaphore };
                semaphore_Release1(objArray5);
                if (p.freeSemaphore != objArray5[0] && p.freeSemaphore != objArray5[1]) {
                    ArrayHelper.raiseError(3308, 39);
                    throw null;
                }
                p.freeSemaphore = objArray5[0];
                ++num;
            }
            // The next mtSync_GetNextBlock restarts the producer.
            p.needStart = true;
        }
	}

    /**
     * Nothing to release for a Java semaphore.
     */
    public static final void semaphore_Close(Semaphore[] semaphore) {
    }

    public static final void semaphore_Construct(Semaphore[] semaphore) {
    }

    /**
     * Java semaphores have no maximum, so one is made with maxCount permits and the difference to
     * initCount is acquired back. Example: initCount 8 and maxCount 9 acquire once, leaving 8.
     */
    public static final int semaphore_Create(
            Semaphore[] semaphore, int initCount, int maxCount) {
        try {
            semaphore[0] = new Semaphore(maxCount, false);
            // Those acquires never block, because all maxCount permits are available at this
            // point.
            for (int i = maxCount - initCount; i != 0; i--) {
                semaphore[0].acquire();
            }
            return handleToWRes(semaphore[0]);
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
	}

    /**
     * Records the permits available before releasing releaseCount more.
     */
    public static final int semaphore_Release(
            Semaphore[] semaphore, int releaseCount, int[] prevCount) {
        prevCount[0] = semaphore[0].availablePermits();
        semaphore[0].release(releaseCount);
        return 0;
	}

    /**
     * Adds one permit, marking one block free or filled.
     */
    public static final int semaphore_Release1(Semaphore[] semaphore) {
        return semaphore_ReleaseN(semaphore, 1);
	}

    public static final int semaphore_ReleaseN(
            Semaphore[] semaphore, int num) {
        semaphore[0].release(num);
        return 0;
	}

    /**
     * Blocks until a permit is available; an interruption is rethrown unchecked.
     */
    public static final int semaphore_Wait(Semaphore[] semaphore) {
        try {
            semaphore[0].acquire();
            return 0;
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
	}

    /**
     * Binary-tree insert with the same descent as getMatchesSpec1 but without recording matches.
     * It rebuilds the current node so later searches find this position.
     */
    public static final void skipMatchesSpec(
            TElMatchFinder p, int lenLimit, int curMatch, int pos, int buffer, int son, 
            int _cyclicBufferPos, int _cyclicBufferSize, int _cutValue) {
        int ptr0 = (_cyclicBufferPos << 1) + son;
        int ptr1 = ((_cyclicBufferPos << 1) + 1 + son);
        int len1;
        int len0 = len1 = 0;
		for (;;) {
            int delta = pos - curMatch;
            if (_cutValue == 0 || 
                    (_cyclicBufferSize ^ 0x80000000) <= (delta ^ 0x80000000)) {
                break;
            }
            --_cutValue;
            long num2 = ((_cyclicBufferPos ^ 0x80000000) >= (delta ^ 0x80000000) ?
					(_cyclicBufferPos & 0xffffffffL) - (delta & 0xffffffffL) :
					(_cyclicBufferSize & 0xffffffffL) + 
					((_cyclicBufferPos & 0xffffffffL) - 
					(delta & 0xffffffffL))) << 1;
			int pair = son + (int)num2;
			int pair_buffer = buffer - delta;
			// Starts comparing at the smaller known common length with the nearest nodes on each
			// side.
			int len = (len0 ^ 0x80000000) <= (len1 ^ 0x80000000) ?
					len0 : len1;
            if ((p.bufferBase[buffer + len] & 255) ==
                    (p.bufferBase[pair_buffer + len] & 255)) {
				++len;
				while (lenLimit != len) {
					if ((p.bufferBase[buffer + len] & 255) != 
                            (p.bufferBase[pair_buffer + len] & 255)) {
						break;
					}
                    ++len;
				}
				// At lenLimit the candidate is replaced by the current node, which takes over its
				// children, and the insert ends.
				if (lenLimit == len) {
					p.hash[ptr0] = p.hash[pair];
					p.hash[ptr1] = p.hash[pair + 1];
					return;
				}
			}
            // As in getMatchesSpec1, the first differing byte decides whether the candidate hangs
            // on the ptr1 or the ptr0 side and which child is followed next.
            if ((p.bufferBase[buffer + len] & 255) <=
                    (p.bufferBase[pair_buffer + len] & 255)) {
				p.hash[ptr1] = curMatch;
				curMatch = p.hash[pair];
				ptr1 = pair;
				len1 = len;
            } else {
                p.hash[ptr0] = curMatch;
				ptr0 = pair + 1;
                curMatch = p.hash[ptr0];
                len0 = len;
            }
        }
		// When the cut limit or the window ends the walk, both open links are closed with 0.
		p.hash[ptr1] = p.hash[ptr0] = 0;
	}

    /**
     * Allocates an array with the element type of the array class p and the given length. A size
     * of 0 gives null, which the allocation callers treat as failure.
     */
    public static final Object szAlloc(Class p, int size) {
        Object result;
		if (size == 0) {
			result = null;
        } else {
            result = Array.newInstance(
                    p.getComponentType(), size);
        }
		return result;
	}

    /**
     * Hands ptr to SBUtils.freeAndNil through a two-slot array; the guard raises only when neither
     * slot still holds ptr.
     */
    public static final void szFree(Object ptr) {
        Object[] objArray = new Object[] { ptr, ptr };
        SBUtils.freeAndNil(objArray);
        if (ptr != objArray[0] && ptr != objArray[1]) {
            ArrayHelper.raiseError(715, 21);
            throw null;
        }
	}

    /**
     * Ends the thread in thread[0] through its terminate method.
     */
    public static final void thread_Close(TElLZFindThread[] thread) {
        thread[0].terminate();
    }

    public static final void thread_Construct(TElLZFindThread[] thread) {
    }

    /**
     * Creates the thread object for startAddress with parameter as its argument. Returns 0 unless
     * the stored thread is null.
     */
    public static final int thread_Create(
            TElLZFindThread[] thread, 
            THREAD_FUNC_TYPE startAddress, Object parameter) {
        thread[0] = new TElLZFindThread(startAddress, parameter, false);
        return handleToWRes(thread[0]);
    }

    /**
     * Blocks until the thread in thread[0] finishes, then reports 0.
     */
    public static final int thread_Wait(TElLZFindThread[] thread) {
        thread[0].waitFor();
        return 0;
	}

    /**
     * A non-null slot counts as created. mtSync_Destruct and mtSync_StopWriting rely on this test.
     */
    public static final boolean thread_WasCreated(TElLZFindThread[] thread) {
        return thread[0] != null;
    }

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
