/*
 * Computes and checks Argon2 password hashes in the d, i and id variants, as raw bytes or as the
 * "$type$v=..$m=..,t=..,p=..$salt$hash" string. Each public entry point fills a TSBArgon2Context
 * and calls argon2Ctx. argon2Ctx validates the context and sizes memory, then runs
 * initializeArgon2 (prehash plus the first two blocks of each lane), fillMemoryBlocks (passes ×
 * slices × lanes of fillSegment, on one thread or several) and finalizeArgon2, which writes
 * Ctx.OutputBuffer. All stages share Instance.Memory, a flat long[] in which block b starts at b *
 * 128 and lane l starts at block l * LaneLength. argon2DecodeString and argon2EncodeString convert
 * between the context and the encoded string.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBArgon2 {

    /**
     * Version byte that makes fillSegment overwrite blocks on every pass; argon2DecodeString also
     * assumes it when the encoded string has no v= field. Any other version value, such as 0x13,
     * makes later passes XOR new blocks into the existing ones.
     */
    public final static byte SB_ARGON2_VERSION_10 = (byte) 0x10;

    public final static byte SB_ARGON2_VERSION_13 = (byte) 0x13;

    /**
     * Number of slices each lane is cut into per pass; all lanes finish one slice before any lane
     * starts the next, and argon2Ctx sizes memory in multiples of this value times the lane count.
     */
    final static int SB_ARGON2_SYNC_POINTS = 4;

    /**
     * Block size in bytes; in memory a block is 128 longs, and fillFirstBlocks and finalizeArgon2
     * use this as the blake2BLong length when moving between the byte and qword forms.
     */
    final static short SB_ARGON2_BLOCK_SIZE = (short)1024;

    final static byte SB_ARGON2_ADDRESSES_IN_BLOCK = (byte)128;

    final static byte SB_ARGON2_QWORDS_IN_BLOCK = (byte)(SB_ARGON2_BLOCK_SIZE / 8);

    /**
     * Length of the BLAKE2b prehash from initialHash; fillFirstBlocks writes the block number at
     * this byte offset and the lane number 4 bytes after it.
     */
    final static byte SB_ARGON2_PREHASH_DIGEST_LENGTH = (byte)64;

    /**
     * Prehash length plus the two 4-byte little-endian words that fillFirstBlocks appends: 64 + 4
     * + 4 = 72.
     */
    final static byte SB_ARGON2_PREHASH_SEED_LENGTH = (byte)72;

    /**
     * Messages passed to EObnoRixError together with the matching ERROR_ARGON2_* code when
     * validation or decoding fails.
     */
    static final String SArgon2DecodeFailed = "Failed to decode Argon2 encoded hash";

    static final String SArgon2HashTooShort = "Hash/output length is too short";

    static final String SArgon2IncorrectType = "Incorrect Argon2 type";

    static final String SArgon2MemoryLimitExceeded = "Memory cost limit exceeded";

    static final String SArgon2MemoryTooSmall = "Memory cost is too small";

    static final String SArgon2SaltTooShort = "Salt length is too short";

    static final String SArgon2TimeTooSmall = "Time cost is too small";

    static final String SArgon2TooFewLanes = "Too few lanes";

    static final String SArgon2TooFewThreads = "Too few threads";

    static final String SArgon2TooManyLanes = "Too many lanes";

    static final String SArgon2TooManyThreads = "Too many threads";

    /**
     * Argon2d version. Data-dependent addressing.
     */
    public final static int Argon2_d = 0;

    /**
     * Argon2i version. Data-independent addressing.
     */
    public final static int Argon2_i = 1;

    /**
     * Argon2id version.
     */
    public final static int Argon2_id = 2;

    /**
     * An internal error occurred during the Argon2 operation.
     */
    public final static int ERROR_ARGON2_INTERNAL_ERROR = 0x3A001;

    /**
     * Facility code for Argon2 errors.
     */
    public final static int ERROR_FACILITY_ARGON2 = 0x3A000;

    /**
     * An incorrect parameter was passed to an Argon2 method.
     */
    public final static int ERROR_ARGON2_INCORRECT_PARAMETER = 0x3A002;

    /**
     * The Argon2-encoded hash is not well-formed and cannot be decoded.
     */
    public final static int ERROR_ARGON2_DECODE_FAILED = 0x3A003;

    /**
     * The Argon2 salt is too short.
     */
    public final static int ERROR_ARGON2_SALT_TOO_SHORT = 0x3A004;

    /**
     * The Argon2 hash is too short.
     */
    public final static int ERROR_ARGON2_HASH_TOO_SHORT = 0x3A005;

    /**
     * The Argon2 type is incorrect.
     */
    public final static int ERROR_ARGON2_INCORRECT_TYPE = 0x3A006;

    /**
     * Too few lanes were specified for the Argon2 operation.
     */
    public final static int ERROR_ARGON2_LANES_TOO_FEW = 0x3A007;

    /**
     * Too many lanes are specified for the Argon2 operation.
     */
    public final static int ERROR_ARGON2_LANES_TOO_MANY = 0x3A008;

    /**
     * Too few threads are specified for the Argon2 operation.
     */
    public final static int ERROR_ARGON2_THREADS_TOO_FEW = 0x3A009;

    /**
     * Too many threads are specified for the Argon2 operation.
     */
    public final static int ERROR_ARGON2_THREADS_TOO_MANY = 0x3A00A;

    /**
     * Too small time cost is specified for the Argon2 operation.
     */
    public final static int ERROR_ARGON2_TIME_TOO_SMALL = 0x3A00B;

    /**
     * Too small memory cost is specified for the Argon2 operation.
     */
    public final static int ERROR_ARGON2_MEMORY_TOO_SMALL = 0x3A00C;

    /**
     * Memory limit is exceeded for the Argon2 operation.
     */
    public final static int ERROR_ARGON2_MEMORY_LIMIT_EXCEEDED = 0x3A00D;

    /**
     * Hashes with an empty secret and empty associated data, using parallelism as both the lane
     * count and the thread count. argon2Ctx fills Context.OutputBuffer, and its first outputLength
     * bytes are moved into a new array that is returned. Any validation error from argon2Ctx
     * reaches the caller as EObnoRixError after the finally block has run.
     */
    public final static byte[] argon2Hash(int timeCost, int  memoryCost,
                                          int  parallelism,
                                          byte[] password,
                                          byte[] salt,
                                          int  outputLength,
                                          int  type,
                                          int  version) {

        TSBArgon2Context  Context;
        byte[]  temp;

        byte[] res = new byte[0];

        Context = new TSBArgon2Context();
        try {
            // Starts empty; finalizeArgon2 replaces it with a digest of OutputLength bytes.
            Context.OutputBuffer = SBUtils.emptyArray();
            Context.OutputLength = outputLength;

            Context.PasswordBuffer = SBBufferUtils.cloneArray(password);
            Context.SaltBuffer = SBBufferUtils.cloneArray(salt);
            Context.SecretBuffer = SBUtils.emptyArray();
            Context.AssocData = SBUtils.emptyArray();

            Context.TimeCost = timeCost;
            Context.MemoryCost = memoryCost;
            Context.Lanes = parallelism;
            // Threads equals Lanes here; argon2Ctx still caps threads at the lane count, and a
            // value of 1 selects the single-threaded fill.
            Context.Threads = parallelism;
            Context.Version = version;

            argon2Ctx(Context, type);

            // Gives the result exactly outputLength bytes; finalizeArgon2 produced OutputBuffer at
            // that same length, so the move below copies the whole digest.
            temp = new byte[outputLength];
            res = (byte[])ArrayHelper.resizeArray(res, temp, false, true);

            SBBufferUtils.sbMove(Context.OutputBuffer, 0, res, 0, outputLength);
        }
        finally {
            // Single-element arrays act as by-reference holders: releaseArrays receives them, and
            // whatever they hold afterwards is stored back into the context fields.
            byte[][] passwordRef = new byte[1][];
            ArrayHelper.initRef(passwordRef, 0);
            passwordRef[0] = Context.PasswordBuffer;
            byte[][] saltRef = new byte[1][];
            ArrayHelper.initRef(saltRef, 0);
            saltRef[0] = Context.SaltBuffer;
            SBUtils.releaseArrays(passwordRef, saltRef, true);
            Context.PasswordBuffer = passwordRef[0];
            Context.SaltBuffer = saltRef[0];


            // The output buffer is released on its own; on success res already holds the bytes
            // moved out of it.
            byte[][] outputRef = new byte[1][];
            ArrayHelper.initRef(outputRef, 0);
            outputRef[0] = Context.OutputBuffer;
            SBUtils.releaseArray(outputRef);
            Context.OutputBuffer = outputRef[0];

        }

        return res;

    }

    /**
     * Recomputes the hash at the length of the expected digest and compares the two with
     * SBBufferUtils.compareContent. A null expected array, or one shorter than 4 bytes, sets
     * OutputLength below 4, so argon2Ctx throws ERROR_ARGON2_HASH_TOO_SHORT instead of this method
     * returning false.
     */
    public final static boolean argon2Verify(int timeCost, int  memoryCost,
                                             int  parallelism,
                                             byte[] password,
                                             byte[] salt,
                                             byte[] expected,
                                             int  type,
                                             int  version) {

        TSBArgon2Context Context;

        Context = new TSBArgon2Context();
        try {
            Context.OutputBuffer = SBUtils.emptyArray();
            // The output length follows the stored digest, so a 32-byte expected hash is
            // recomputed at 32 bytes; a null expected array gives 0.
            Context.OutputLength = expected != null ? expected.length : 0;

            Context.PasswordBuffer = SBBufferUtils.cloneArray(password);
            Context.SaltBuffer = SBBufferUtils.cloneArray(salt);
            Context.SecretBuffer = SBUtils.emptyArray();
            Context.AssocData = SBUtils.emptyArray();

            Context.TimeCost = timeCost;
            Context.MemoryCost = memoryCost;
            Context.Lanes = parallelism;
            Context.Threads = parallelism;

            Context.Version = version;

            argon2Ctx(Context, type);
            // The comparison runs before the finally block releases OutputBuffer, so the freshly
            // computed digest is still present.
            return SBBufferUtils.compareContent(expected, Context.OutputBuffer);
        }
        finally {
            byte[][] passwordRef = new byte[1][];
            ArrayHelper.initRef(passwordRef, 0);
            passwordRef[0] = Context.PasswordBuffer;
            byte[][] saltRef = new byte[1][];
            ArrayHelper.initRef(saltRef, 0);
            saltRef[0] = Context.SaltBuffer;
            SBUtils.releaseArrays(passwordRef, saltRef, true);
            Context.PasswordBuffer = passwordRef[0];
            Context.SaltBuffer = saltRef[0];


            byte[][] outputRef = new byte[1][];
            ArrayHelper.initRef(outputRef, 0);
            outputRef[0] = Context.OutputBuffer;
            SBUtils.releaseArray(outputRef);
            Context.OutputBuffer = outputRef[0];

        }
    }

    /**
     * Same flow as the shorter argon2Hash, except that the secret and the associated data enter
     * the prehash through initialHash, each preceded by its 4-byte length. For the same password
     * and salt, a different secret or different associated data therefore gives a different
     * output.
     */
    public final static byte[] argon2Hash(int timeCost, int  memoryCost,
                                          int  parallelism,
                                          byte[] password,
                                          byte[] salt,
                                          byte[] secret,
                                          byte[] assocData,
                                          int  outputLength,
                                          int  type,
                                          int  version) {

        TSBArgon2Context Context;
        byte[] temp;

        byte[] res = new byte[0];

        Context = new TSBArgon2Context();
        try {
            Context.OutputBuffer = SBUtils.emptyArray();
            Context.OutputLength = outputLength;

            Context.PasswordBuffer = SBBufferUtils.cloneArray(password);
            Context.SaltBuffer = SBBufferUtils.cloneArray(salt);
            // initialHash treats a null buffer and an empty one alike: for either, only a zero
            // length word is hashed.
            Context.SecretBuffer = SBBufferUtils.cloneArray(secret);
            Context.AssocData = SBBufferUtils.cloneArray(assocData);

            Context.TimeCost = timeCost;
            Context.MemoryCost = memoryCost;
            Context.Lanes = parallelism;
            Context.Threads = parallelism;

            Context.Version = version;

            argon2Ctx(Context, type);

            temp = new byte[outputLength];
            res = (byte[])ArrayHelper.resizeArray(res, temp, false, true);

            SBBufferUtils.sbMove(Context.OutputBuffer, 0, res, 0, outputLength);
        }
        finally {
            byte[][] passwordRef = new byte[1][];
            ArrayHelper.initRef(passwordRef, 0);
            passwordRef[0] = Context.PasswordBuffer;
            byte[][] saltRef = new byte[1][];
            ArrayHelper.initRef(saltRef, 0);
            saltRef[0] = Context.SaltBuffer;
            byte[][] secretRef = new byte[1][];
            ArrayHelper.initRef(secretRef, 0);
            secretRef[0] = Context.SecretBuffer;
            byte[][] assocRef = new byte[1][];
            ArrayHelper.initRef(assocRef, 0);
            assocRef[0] = Context.AssocData;
            // All four input buffers are released in one call, and the holders are then written
            // back to the context.
            SBUtils.releaseArrays(passwordRef, saltRef, secretRef, assocRef, true);
            Context.PasswordBuffer = passwordRef[0];
            Context.SaltBuffer = saltRef[0];
            Context.SecretBuffer = secretRef[0];
            Context.AssocData = assocRef[0];


            byte[][] outputRef = new byte[1][];
            ArrayHelper.initRef(outputRef, 0);
            outputRef[0] = Context.OutputBuffer;
            SBUtils.releaseArray(outputRef);
            Context.OutputBuffer = outputRef[0];

        }

        return res;

    }

    /**
     * Verifying counterpart of the secret and associated-data argon2Hash; the same secret and
     * associated data must be passed, or the recomputed digest differs from expected and false is
     * returned.
     */
    public final static boolean argon2Verify(int timeCost, int  memoryCost,
                                             int  parallelism,
                                             byte[] password,
                                             byte[] salt,
                                             byte[] secret,
                                             byte[] assocData,
                                             byte[] expected,
                                             int  type,
                                             int  version) {
        TSBArgon2Context Context;

        Context = new TSBArgon2Context();
        try {
            Context.OutputBuffer = SBUtils.emptyArray();
            Context.OutputLength = expected != null ? expected.length : 0;

            Context.PasswordBuffer = SBBufferUtils.cloneArray(password);
            Context.SaltBuffer = SBBufferUtils.cloneArray(salt);
            Context.SecretBuffer = SBBufferUtils.cloneArray(secret);
            Context.AssocData = SBBufferUtils.cloneArray(assocData);

            Context.TimeCost = timeCost;
            Context.MemoryCost = memoryCost;
            Context.Lanes = parallelism;
            Context.Threads = parallelism;

            Context.Version = version;

            argon2Ctx(Context, type);
            return SBBufferUtils.compareContent(expected, Context.OutputBuffer);
        }
        finally {
            byte[][] passwordRef = new byte[1][];
            ArrayHelper.initRef(passwordRef, 0);
            passwordRef[0] = Context.PasswordBuffer;
            byte[][] saltRef = new byte[1][];
            ArrayHelper.initRef(saltRef, 0);
            saltRef[0] = Context.SaltBuffer;
            byte[][] secretRef = new byte[1][];
            ArrayHelper.initRef(secretRef, 0);
            secretRef[0] = Context.SecretBuffer;
            byte[][] assocRef = new byte[1][];
            ArrayHelper.initRef(assocRef, 0);
            assocRef[0] = Context.AssocData;
            SBUtils.releaseArrays(passwordRef, saltRef, secretRef, assocRef, true);
            Context.PasswordBuffer = passwordRef[0];
            Context.SaltBuffer = saltRef[0];
            Context.SecretBuffer = secretRef[0];
            Context.AssocData = assocRef[0];


            byte[][] outputRef = new byte[1][];
            ArrayHelper.initRef(outputRef, 0);
            outputRef[0] = Context.OutputBuffer;
            SBUtils.releaseArray(outputRef);
            Context.OutputBuffer = outputRef[0];

        }

    }

    /**
     * Checks a password against an encoded string. argon2DecodeString fills the version, costs,
     * lane count, salt and stored digest into the context; the digest is set aside as expected,
     * and the hash is recomputed at its length and compared. A malformed string, or one whose type
     * name differs from the name for type, throws ERROR_ARGON2_DECODE_FAILED instead of returning
     * false.
     */
    public final static boolean argon2Verify(String encoded,
                                             byte[] password,
                                             int  type) {

        boolean decodeResult;
        TSBArgon2Context Context;
        byte[] expected;

        Context = new TSBArgon2Context();
        expected = new byte[0];
        try {
            decodeResult = argon2DecodeString(encoded, Context, type);
            if (!decodeResult) {
                throw new EObnoRixError(ERROR_ARGON2_DECODE_FAILED, SArgon2DecodeFailed);
            }

            // The decoded digest becomes the comparison target, and OutputBuffer is reset so that
            // finalizeArgon2 can write the recomputed one.
            expected = Context.OutputBuffer;
            Context.OutputBuffer = SBUtils.emptyArray();
            Context.OutputLength = expected != null ? expected.length : 0;

            Context.PasswordBuffer = SBBufferUtils.cloneArray(password);
            // The encoded form carries only p=, so the thread count is taken from the decoded lane
            // count.
            Context.Threads = Context.Lanes;

            argon2Ctx(Context, type);
            return SBBufferUtils.compareContent(expected, Context.OutputBuffer);
        }
        finally {
            byte[][] passwordRef = new byte[1][];
            ArrayHelper.initRef(passwordRef, 0);
            passwordRef[0] = Context.PasswordBuffer;
            byte[][] saltRef = new byte[1][];
            ArrayHelper.initRef(saltRef, 0);
            saltRef[0] = Context.SaltBuffer;
            SBUtils.releaseArrays(passwordRef, saltRef, true);
            Context.PasswordBuffer = passwordRef[0];
            Context.SaltBuffer = saltRef[0];


            byte[][] outputRef = new byte[1][];
            ArrayHelper.initRef(outputRef, 0);
            outputRef[0] = Context.OutputBuffer;
            byte[][] expectedRef = new byte[1][];
            ArrayHelper.initRef(expectedRef, 0);
            expectedRef[0] = expected;
            // Releases both the recomputed digest and the decoded one that was set aside as
            // expected.
            SBUtils.releaseArrays(outputRef, expectedRef);
            Context.OutputBuffer = outputRef[0];

        }

    }

    /**
     * Reads a decimal number starting at the 1-based position in Cursor[0];
     * on return Cursor[0] points at the first non-digit character.
     */
    public final static int readUInt32(Argon2DecodeState State, int[] Cursor) {

        int res;
        int ch,
                offset;
        boolean  done;

        // Accumulates decimal digits: for "19$" with the cursor on the '1', the result is 1 * 10 +
        // 9 = 19 and the cursor ends on '$'. Reading stops at the first non-digit or at the end of
        // the string; with no digits it returns 0 and leaves the cursor unchanged. Values beyond
        // the int range wrap under Java int arithmetic.
        res = 0;
        done = false;
        offset = Cursor[0];
        while (!done
                && (State.Str == null ? 0 : State.Str.length()) >= offset) {
            // charAt is 0-based, hence offset - 1 for the 1-based cursor.
            ch = State.Str.charAt(offset - 1);
            if (ch >= '0' && ch <= '9') {
                // Subtracting 48, the code of '0', turns the digit character into its value.
                res = res * 10 + ch - 48;
                offset++;
            }
            else
                done = true;
        }

        Cursor[0] = offset;
        return res;
    }

    /**
     * Validates the context, derives the memory geometry, and runs the three Argon2 stages on a
     * new TSBArgon2Instance, leaving the result in Ctx.OutputBuffer. It either throws
     * EObnoRixError for a bad parameter or returns true. Each range check flips the sign bit on
     * both sides, which makes it an unsigned comparison, so a negative int counts as a very large
     * value.
     */
    public final static boolean argon2Ctx(TSBArgon2Context Ctx, int  Type) {

        int  Op;
        int  MemoryBlocks;
        int  SegmentLength;
        TSBArgon2Instance Instance;

        // Accepts only types 0 to 2 (d, i, id); a negative type is a huge unsigned value and is
        // rejected.
        if ((Type ^ 0x80000000) < ((Argon2_d ^ 0x80000000))
                || (Type ^ 0x80000000) > ((Argon2_id ^ 0x80000000)))
            throw new EObnoRixError(ERROR_ARGON2_INCORRECT_TYPE, SArgon2IncorrectType);

        // The digest must be at least 4 bytes long.
        if ((Ctx.OutputLength ^ 0x80000000) < (4 ^ 0x80000000))
            throw new EObnoRixError(ERROR_ARGON2_HASH_TOO_SHORT, SArgon2HashTooShort);

        // A missing salt, or one shorter than 8 bytes, is refused.
        if (null == Ctx.SaltBuffer
                || Ctx.SaltBuffer.length < 8)
            throw new EObnoRixError(ERROR_ARGON2_SALT_TOO_SHORT, SArgon2SaltTooShort);

        if ((Ctx.TimeCost ^ 0x80000000) < (1 ^ 0x80000000))
            throw new EObnoRixError(ERROR_ARGON2_TIME_TOO_SMALL, SArgon2TimeTooSmall);

        // Lanes and threads must each lie in 1 to 0x00FFFFFF.
        if ((Ctx.Lanes ^ 0x80000000) < (1 ^ 0x80000000))
            throw new EObnoRixError(ERROR_ARGON2_LANES_TOO_FEW, SArgon2TooFewLanes);

        if ((Ctx.Lanes ^ 0x80000000) > (0x00FFFFFF ^ 0x80000000))
            throw new EObnoRixError(ERROR_ARGON2_LANES_TOO_MANY, SArgon2TooManyLanes);

        if ((Ctx.Threads ^ 0x80000000) < (1 ^ 0x80000000))
            throw new EObnoRixError(ERROR_ARGON2_THREADS_TOO_FEW, SArgon2TooFewThreads);

        if ((Ctx.Threads ^ 0x80000000) > (0x00FFFFFF ^ 0x80000000))
            throw new EObnoRixError(ERROR_ARGON2_THREADS_TOO_MANY, SArgon2TooManyThreads);

        // Minimum memory is two blocks per slice per lane, that is 8 * Lanes blocks; with 4 lanes,
        // a memoryCost below 32 throws.
        Op = 2 * SB_ARGON2_SYNC_POINTS * Ctx.Lanes;
        if ((Op ^ 0x80000000) > (Ctx.MemoryCost ^ 0x80000000))
            throw new EObnoRixError(ERROR_ARGON2_MEMORY_TOO_SMALL, SArgon2MemoryTooSmall);

        // Smaller costs already threw, so the max here always yields MemoryCost, and dividing by 4
        // * Lanes rounds memory down to a multiple of that. Example: MemoryCost 100 with 3 lanes
        // gives SegmentLength 100 / 12 = 8 and MemoryBlocks 4 * 3 * 8 = 96. MemoryCost 4096 with 4
        // lanes gives segments of 256 blocks and lanes of 1024 blocks.
        SegmentLength = (int)((((Op ^ 0x80000000) > (Ctx.MemoryCost ^ 0x80000000)
                ? Op
                : Ctx.MemoryCost
        ) & 0xffffffffL
        )
                / ((SB_ARGON2_SYNC_POINTS * Ctx.Lanes) & 0xffffffffL
        ));

        MemoryBlocks = SB_ARGON2_SYNC_POINTS * Ctx.Lanes * SegmentLength;

        Instance = new TSBArgon2Instance();
        try {
            Instance.Version = Ctx.Version;
            Instance.Memory = new long[0];
            Instance.Passes = Ctx.TimeCost;
            Instance.MemoryBlocks = MemoryBlocks;
            Instance.SegmentLength = SegmentLength;
            Instance.LaneLength = SegmentLength * SB_ARGON2_SYNC_POINTS;
            Instance.Lanes = Ctx.Lanes;
            Instance.Threads = Ctx.Threads;
            Instance.Argon2Type = Type;

            // fillMemoryBlockMT assigns lanes to slots by lane % Threads, so slots beyond the lane
            // count would never be used; threads are capped at the lane count.
            if ((Instance.Lanes ^ 0x80000000) < (Instance.Threads ^ 0x80000000))
                Instance.Threads = Instance.Lanes;

            // The order is fixed. initializeArgon2 allocates memory and writes the first two
            // blocks of every lane, which fillSegment then reads as previous and reference blocks.
            // finalizeArgon2 reads each lane's last block only after every pass has finished.
            initializeArgon2(Instance, Ctx);
            fillMemoryBlocks(Instance);
            finalizeArgon2(Ctx, Instance);
        }
        finally {
            // The instance, including its memory array, goes to SBUtils.freeAndNil even when one
            // of the stages throws.
            Object[] instanceRef = new Object[] {Instance};
            SBUtils.freeAndNil(instanceRef);
            Instance = (TSBArgon2Instance) instanceRef[0];

        }

        return true;
    }

    /**
     * Parses "$<type>$v=<n>$m=<n>,t=<n>,p=<n>$<salt>$<hash>" into Ctx.Version, MemoryCost,
     * TimeCost, Lanes, SaltBuffer and OutputBuffer; the v= section is optional. Positions are
     * 1-based, like readUInt32's cursor. It returns false on any structural mismatch, including a
     * type name other than argon2TypeToString(Type), and fields parsed before the mismatch stay in
     * Ctx. Numbers are not range-checked here; argon2Ctx checks them later.
     */
    public final static boolean argon2DecodeString(String Str,
                                                   TSBArgon2Context Ctx,
                                                   int  Type) {

        int signEnd;
        int line;
        int[] temp;
        int l;
        boolean result;
        Argon2DecodeState State;
        String part;
        String[] padded;

        result = false;
        State = new Argon2DecodeState();
        State.Str = Str;
        if (Str == null)
            return result;
        try {
            if (State.Str.length() < 1
                    || State.Str.charAt(0) != '$')
                return result;

            // Finds the '$' that ends the type name, searching from position 2; for
            // "$argon2i$v=19$..." it lies at position 9, so the name is the 7 characters starting
            // at position 2.
            signEnd = SBStrUtils.stringIndexOf(State.Str, '$', 1 + 1);
            if (signEnd < 1)
                return result;

            part = SBStrUtils.stringSubstring(State.Str, 1 + 1, signEnd - (1 + 1));
            // signEnd now points just past the second '$', at the 'v' of a version field or the
            // 'm' of the memory field.
            signEnd++;

            if (!SBStrUtils.stringEquals(part, argon2TypeToString(Type), true))
                return result;

            // Checks for the optional version field; in the example, "v=" sits at positions 10 and
            // 11 and "19" at 12 and 13, and readUInt32 leaves the cursor on the '$' at 14.
            part = SBStrUtils.stringSubstring(State.Str, signEnd, 2);
            if (SBStrUtils.stringEquals(part, "v=", true)) {
                signEnd += 2;
                temp = new int[] {signEnd};
                Ctx.Version = readUInt32(State, temp);
                signEnd = temp[0];

                // The version number must be followed by '$'; a string that ends right after the
                // digits fails here.
                if (State.Str.length() < signEnd
                        || State.Str.charAt(signEnd - 1) != '$')
                    return result;

                ++signEnd;
                part = SBStrUtils.stringSubstring(State.Str, signEnd, 2);
            }
            else
                Ctx.Version = SB_ARGON2_VERSION_10;

            // Without a version field, Version was set to 0x10, and part already holds the two
            // characters at the same position, which must be "m=".
            if (!SBStrUtils.stringEquals(part, "m=", true))
                return result;

            signEnd += 2;
            temp = new int[] {signEnd};
            Ctx.MemoryCost = readUInt32(State, temp);
            signEnd = temp[0];

            // The parameters must appear in the order m, t, p, separated by commas with no spaces.
            if (!SBStrUtils.stringEquals(SBStrUtils.stringSubstring(State.Str, signEnd, 3), ",t=", true))
                return result;

            signEnd += 3;
            temp = new int[] {signEnd};
            Ctx.TimeCost = readUInt32(State, temp);
            signEnd = temp[0];

            if (!SBStrUtils.stringEquals(SBStrUtils.stringSubstring(State.Str, signEnd, 3), ",p=", true))
                return result;

            signEnd += 3;
            temp = new int[] {signEnd};
            Ctx.Lanes = readUInt32(State, temp);
            signEnd = temp[0];

            // The parameter section must end with '$' before the salt begins.
            if (State.Str.length() < signEnd
                    || State.Str.charAt(signEnd - 1) != '$')
                return result;

            ++signEnd;
            // This '$' separates salt from digest; everything after it to the end of the string is
            // taken as the digest.
            line = SBStrUtils.stringIndexOf(State.Str, '$', signEnd);
            if (line < 1)
                return result;

            part = SBStrUtils.stringSubstring(State.Str, signEnd, line - signEnd);

            // restore the base64 padding that the encoded form omits
            l = (part == null ? 0 : part.length()) % 4;
            // A remainder of 1 cannot come from base64 and fails; remainders of 2 and 3 take "=="
            // and "=". Example: a 16-byte salt is 22 characters unpadded, 22 % 4 = 2, so "=="
            // brings it to 24.
            if ((l ^ 0x80000000) >= (1 ^ 0x80000000)) {
                switch (l) {
                    case 1:
                        return result;
                    case 2:
                        padded = new String[1];
                        ArrayHelper.initStringRef(padded, 0);
                        padded[0] = part;
                        ArrayHelper.concat(part, "==", padded);
                        part = padded[0];
                        break;
                    case 3:
                        padded = new String[1];
                        ArrayHelper.initStringRef(padded, 0);
                        padded[0] = part;
                        ArrayHelper.concat(part, "=", padded);
                        part = padded[0];
                        break;
                    default:
                        break;
                }
            }
            Ctx.SaltBuffer = SBEncoding.base64DecodeArray(part);

            part = SBStrUtils.stringSubstring(State.Str, line + 1);
            // The same padding rule applies to the digest: a 32-byte digest is 43 characters, 43 %
            // 4 = 3, so one "=" is appended.
            l = (part == null ? 0 : part.length()) % 4;
            if ((l ^ 0x80000000) >= (1 ^ 0x80000000)) {
                switch (l) {
                    case 1:
                        return result;
                    case 2:
                        padded = new String[1];
                        ArrayHelper.initStringRef(padded, 0);
                        padded[0] = part;
                        ArrayHelper.concat(part, "==", padded);
                        part = padded[0];
                        break;
                    case 3:
                        padded = new String[1];
                        ArrayHelper.initStringRef(padded, 0);
                        padded[0] = part;
                        ArrayHelper.concat(part, "=", padded);
                        part = padded[0];
                        break;
                    default:
                        break;
                }
            }
            Ctx.OutputBuffer = SBEncoding.base64DecodeArray(part);

            result = true;
        }
        catch (Exception e) {
            // Exceptions from the string and base64 helpers go to the default handler; they are
            // rethrown only when it returns true, otherwise the method returns false.
            if (true == SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
        }

        return result;
    }

    /**
     * Builds the encoded form from a context whose hash has been computed. Salt and digest are
     * base64-encoded with every '=' removed, and the version is always written as a decimal v=
     * field, so 0x13 appears as v=19. argon2DecodeString adds the padding back when reading the
     * string.
     */
    public final static String argon2EncodeString(TSBArgon2Context Ctx, int  Type) {

        String B64Salt,
                B64Out,
                res;

        B64Salt = SBEncoding.base64EncodeArray(Ctx.SaltBuffer, false);

        B64Salt = SBStrUtils.stringReplace(B64Salt, "=", "");

        B64Out = SBEncoding.base64EncodeArray(Ctx.OutputBuffer, false);

        B64Out = SBStrUtils.stringReplace(B64Out, "=", "");

        res = SBStrUtils.format("$%s$v=%d$m=%d,t=%d,p=%d$%s$%s",
                new Object[] {argon2TypeToString(Type),
                        Ctx.Version,
                        Ctx.MemoryCost,
                        Ctx.TimeCost,
                        Ctx.Lanes,
                        B64Salt,
                        B64Out}
        );
        return res;
    }

    /**
     * Same as the shorter argon2Hash, but returns the encoded string instead of raw bytes;
     * argon2EncodeString runs before the finally block, so salt and digest are still in the
     * context when they are encoded.
     */
    public final static String argon2HashEncoded(int timeCost, int  memoryCost,
                                                 int  parallelism,
                                                 byte[] password,
                                                 byte[] salt,
                                                 int  outputLength,
                                                 int  type,
                                                 int  version) {

        TSBArgon2Context Context;

        Context = new TSBArgon2Context();
        try {
            Context.OutputBuffer = SBUtils.emptyArray();
            Context.OutputLength = outputLength;

            Context.PasswordBuffer = SBBufferUtils.cloneArray(password);
            Context.SaltBuffer = SBBufferUtils.cloneArray(salt);
            Context.SecretBuffer = SBUtils.emptyArray();
            Context.AssocData = SBUtils.emptyArray();

            Context.TimeCost = timeCost;
            Context.MemoryCost = memoryCost;
            Context.Lanes = parallelism;
            Context.Threads = parallelism;
            Context.Version = version;

            argon2Ctx(Context, type);
            return argon2EncodeString(Context, type);
        }
        finally {
            byte[][] passwordRef = new byte[1][];
            ArrayHelper.initRef(passwordRef, 0);
            passwordRef[0] = Context.PasswordBuffer;
            byte[][] saltRef = new byte[1][];
            ArrayHelper.initRef(saltRef, 0);
            saltRef[0] = Context.SaltBuffer;
            SBUtils.releaseArrays(passwordRef, saltRef, true);
            Context.PasswordBuffer = passwordRef[0];
            Context.SaltBuffer = saltRef[0];


            byte[][] outputRef = new byte[1][];
            ArrayHelper.initRef(outputRef, 0);
            outputRef[0] = Context.OutputBuffer;
            SBUtils.releaseArray(outputRef);
            Context.OutputBuffer = outputRef[0];

        }

    }

    /**
     * Maps a type to the name used in encoded strings; any other value gives an empty name, which
     * argon2DecodeString cannot match against a real type name.
     */
    public final static String argon2TypeToString(int  Type) {
        String res;

        switch (Type) {
            case Argon2_i:
                res = "argon2i";
                break;
            case Argon2_id:
                res = "argon2id";
                break;
            case Argon2_d:
                res = "argon2d";
                break;
            default:
                res = "";
                break;
        }

        return res;
    }

    /**
     * Variable-length BLAKE2b (H'), used for the first blocks of each lane and for the final tag.
     * The input is prefixed with OutputLength as a 4-byte little-endian word. For up to 64 bytes,
     * one BLAKE2b call with that digest length gives the result. Longer outputs chain 64-byte
     * digests, each hashing the one before, keep the first 32 bytes of each, and end with a digest
     * as long as the bytes still missing.
     */
    public final static byte[] blake2BLong(byte[] Input, int  OutputLength) {
        TBlake2BContext Ctx;
        byte[] vres;

        byte[] res;
        byte[] item;
        int  i,
                j;

        Ctx = new TBlake2BContext();
        vres = new byte[0];
        item = (byte[])ArrayHelper.resizeArray(new byte[0], new byte[4], false, true);

        i = OutputLength;

        // The prefix always carries the total requested length, even when the chained path is
        // taken.
        SBBufferUtils.writeDWordToByteArrayLE(i, item, 0);

        if ((i ^ 0x80000000) <= (64 ^ 0x80000000)) {
            SBBLAKE2.initializeBlake2B(Ctx, i, SBUtils.emptyArray());

            SBBLAKE2.hashBlake2B(Ctx, item, 0, (item != null ? item.length : 0));

            SBBLAKE2.hashBlake2B(Ctx, Input, 0, (Input != null ? Input.length : 0));

            res = SBBLAKE2.finalizeBlake2B(Ctx);
            return res;
        }

        SBBLAKE2.initializeBlake2B(Ctx, 64, SBUtils.emptyArray());

        SBBLAKE2.hashBlake2B(Ctx, item, 0, (item != null ? item.length : 0));

        SBBLAKE2.hashBlake2B(Ctx, Input, 0, (Input != null ? Input.length : 0));

        res = SBBLAKE2.finalizeBlake2B(Ctx);

        vres = (byte[])ArrayHelper.resizeArray(vres, new byte[OutputLength], false, true);

        // each intermediate 64-byte digest contributes its first half to the output
        SBBufferUtils.sbMove(res, 0, vres, 0, 32);

        // Trace for 1024 bytes: after the first 32 bytes, i = 992. The loop runs while more than
        // 64 bytes remain, 29 times, so j ends at 960 and i at 64, and a final 64-byte digest
        // fills bytes 960 to 1023. For 65 bytes the loop never runs, and a 33-byte digest fills
        // bytes 32 to 64.
        i = OutputLength - 32;
        j = 32;
        while ((i ^ 0x80000000) > (64 ^ 0x80000000)) {
            SBBLAKE2.initializeBlake2B(Ctx, 64, SBUtils.emptyArray());

            SBBLAKE2.hashBlake2B(Ctx, res, 0, (res != null ? res.length : 0));

            res = SBBLAKE2.finalizeBlake2B(Ctx);

            SBBufferUtils.sbMove(res, 0, vres, j, 32);
            j += 32;
            i -= 32;
        }

        // i now lies between 33 and 64, a valid BLAKE2b digest length, and equals the number of
        // bytes still missing.
        SBBLAKE2.initializeBlake2B(Ctx, i, SBUtils.emptyArray());

        SBBLAKE2.hashBlake2B(Ctx, res, 0, (res != null ? res.length : 0));

        SBBufferUtils.sbMove(SBBLAKE2.finalizeBlake2B(Ctx), 0, vres, j, i);

        return vres;
    }

    /**
     * Copies block SourceOffset (qwords SourceOffset * 128 onward) into the first 128 qwords of
     * Dest; only Dest is size-checked here, and a bad source index fails in System.arraycopy's own
     * bounds check.
     */
    public final static void copyBlock(long[] Dest, long[] Source, int  SourceOffset) {

        if (null == Dest
                || Dest.length < 128)
            throw new EObnoRixError(ERROR_ARGON2_INTERNAL_ERROR, "Internal error");

        System.arraycopy(Source, (SourceOffset * 128), Dest, 0, (128));
    }

    /**
     * Mixing step used in place of BLAKE2b's plain addition: x + y + 2 * lo32(x) * lo32(y),
     * wrapping modulo 2^64. Example: X = 3 and Y = 5 give 8 + 2 * 15 = 38. Masking both factors to
     * 32 bits keeps their product below 2^64.
     */
    public final static long fBlaMka(long X, long Y) {

        return (X + Y) + (2 * (X & 0xffffffffL) * (Y & 0xffffffffL));

    }

    /**
     * Argon2 compression. R = RefBlock[RefBlockOffset] XOR State; the permutation P is applied to
     * R by rows and then by columns, and the new block is R XOR P(R), also XORed with the old Dest
     * block when WithXOR is set. The new block is written both to Dest at DestOffset and back into
     * State, so a caller that passes the previous block as State has the next previous block ready
     * without a copy. State must hold at least 128 qwords.
     */
    public final static void fillBlock(long[] State,
                                       long[] RefBlock,
                                       int  RefBlockOffset,
                                       long[] Dest,
                                       int  DestOffset,
                                       boolean  WithXOR) {

        long[] BlockTmp;
        long[] a, b, c, d;
        int  position;
        int  i;

        BlockTmp = (long[])ArrayHelper.resizeArray(new long[0], new long[128], false, true);

        // BlockTmp keeps R, or R XOR the old Dest block, for the final feed-forward, while State
        // becomes R and is permuted in place.
        if (!WithXOR) {
            for (i = 0; (i ^ 0x80000000) < (128 ^ 0x80000000); ++i)
                BlockTmp[i] = State[i] = RefBlock[(RefBlockOffset * 128) + i] ^ State[i];
        }
        else {
            for (i = 0; (i ^ 0x80000000) < (128 ^ 0x80000000); ++i)
                BlockTmp[i] = (State[i] = RefBlock[(RefBlockOffset * 128) + i] ^ State[i])
                        ^ Dest[(DestOffset * 128) + i];
        }

        // Blake2b rounds over the rows (16 qwords each)
        for (i = 0; (i ^ 0x80000000) < ((8 ^ 0x80000000)); ++i) {

            // Row i is qwords 16 * i to 16 * i + 15, treated as a 4×4 matrix; the first four g
            // calls mix its columns and the next four its diagonals.
            position = i << 4;

            // g updates its arguments through one-element arrays, so each value is copied out
            // before the call and written back after it.
            a = new long[] {State[position]};
            b = new long[] {State[position + 4]};
            c = new long[] {State[position + 8]};
            d = new long[] {State[position + 12]};
            g(a, b, c, d);
            State[position] = a[0];
            State[position + 4] = b[0];
            State[position + 8] = c[0];
            State[position + 12] = d[0];

            a = new long[] {State[position + 1]};
            b = new long[] {State[position + 5]};
            c = new long[] {State[position + 9]};
            d = new long[] {State[position + 13]};
            g(a, b, c, d);
            State[position + 1] = a[0];
            State[position + 5] = b[0];
            State[position + 9] = c[0];
            State[position + 13] = d[0];

            a = new long[] {State[position + 2]};
            b = new long[] {State[position + 6]};
            c = new long[] {State[position + 10]};
            d = new long[] {State[position + 14]};
            g(a, b, c, d);
            State[position + 2] = a[0];
            State[position + 6] = b[0];
            State[position + 10] = c[0];
            State[position + 14] = d[0];

            a = new long[] {State[position + 3]};
            b = new long[] {State[position + 7]};
            c = new long[] {State[position + 11]};
            d = new long[] {State[position + 15]};
            g(a, b, c, d);
            State[position + 3] = a[0];
            State[position + 7] = b[0];
            State[position + 11] = c[0];
            State[position + 15] = d[0];

            a = new long[] {State[position]};
            b = new long[] {State[position + 5]};
            c = new long[] {State[position + 10]};
            d = new long[] {State[position + 15]};
            g(a, b, c, d);
            State[position] = a[0];
            State[position + 5] = b[0];
            State[position + 10] = c[0];
            State[position + 15] = d[0];

            a = new long[] {State[position + 1]};
            b = new long[] {State[position + 6]};
            c = new long[] {State[position + 11]};
            d = new long[] {State[position + 12]};
            g(a, b, c, d);
            State[position + 1] = a[0];
            State[position + 6] = b[0];
            State[position + 11] = c[0];
            State[position + 12] = d[0];

            a = new long[] {State[position + 2]};
            b = new long[] {State[position + 7]};
            c = new long[] {State[position + 8]};
            d = new long[] {State[position + 13]};
            g(a, b, c, d);
            State[position + 2] = a[0];
            State[position + 7] = b[0];
            State[position + 8] = c[0];
            State[position + 13] = d[0];

            a = new long[] {State[position + 3]};
            b = new long[] {State[position + 4]};
            c = new long[] {State[position + 9]};
            d = new long[] {State[position + 14]};
            g(a, b, c, d);
            State[position + 3] = a[0];
            State[position + 4] = b[0];
            State[position + 9] = c[0];
            State[position + 14] = d[0];
        }

        // Blake2b rounds over the columns (pairs of qwords)
        for (i = 0; (i ^ 0x80000000) < ((8 ^ 0x80000000)); ++i) {

            // Group i is the qword pairs starting at 2 * i and repeating every 16 qwords (offsets
            // 0, 1, 16, 17 … 112, 113 from 2 * i); again four column mixes are followed by four
            // diagonal mixes.
            position = i << 1;

            a = new long[] {State[position]};
            b = new long[] {State[position + 32]};
            c = new long[] {State[position + 64]};
            d = new long[] {State[position + 96]};
            g(a, b, c, d);
            State[position] = a[0];
            State[position + 32] = b[0];
            State[position + 64] = c[0];
            State[position + 96] = d[0];

            a = new long[] {State[position + 1]};
            b = new long[] {State[position + 33]};
            c = new long[] {State[position + 65]};
            d = new long[] {State[position + 97]};
            g(a, b, c, d);
            State[position + 1] = a[0];
            State[position + 33] = b[0];
            State[position + 65] = c[0];
            State[position + 97] = d[0];

            a = new long[] {State[position + 16]};
            b = new long[] {State[position + 48]};
            c = new long[] {State[position + 80]};
            d = new long[] {State[position + 112]};
            g(a, b, c, d);
            State[position + 16] = a[0];
            State[position + 48] = b[0];
            State[position + 80] = c[0];
            State[position + 112] = d[0];

            a = new long[] {State[position + 17]};
            b = new long[] {State[position + 49]};
            c = new long[] {State[position + 81]};
            d = new long[] {State[position + 113]};
            g(a, b, c, d);
            State[position + 17] = a[0];
            State[position + 49] = b[0];
            State[position + 81] = c[0];
            State[position + 113] = d[0];

            a = new long[] {State[position]};
            b = new long[] {State[position + 33]};
            c = new long[] {State[position + 80]};
            d = new long[] {State[position + 113]};
            g(a, b, c, d);
            State[position] = a[0];
            State[position + 33] = b[0];
            State[position + 80] = c[0];
            State[position + 113] = d[0];

            a = new long[] {State[position + 1]};
            b = new long[] {State[position + 48]};
            c = new long[] {State[position + 81]};
            d = new long[] {State[position + 96]};
            g(a, b, c, d);
            State[position + 1] = a[0];
            State[position + 48] = b[0];
            State[position + 81] = c[0];
            State[position + 96] = d[0];

            a = new long[] {State[position + 16]};
            b = new long[] {State[position + 49]};
            c = new long[] {State[position + 64]};
            d = new long[] {State[position + 97]};
            g(a, b, c, d);
            State[position + 16] = a[0];
            State[position + 49] = b[0];
            State[position + 64] = c[0];
            State[position + 97] = d[0];

            a = new long[] {State[position + 17]};
            b = new long[] {State[position + 32]};
            c = new long[] {State[position + 65]};
            d = new long[] {State[position + 112]};
            g(a, b, c, d);
            State[position + 17] = a[0];
            State[position + 32] = b[0];
            State[position + 65] = c[0];
            State[position + 112] = d[0];

        }

        // Feed-forward: XORing the permuted state with BlockTmp gives the output block.
        for (i = 0; (i ^ 0x80000000) < (128 ^ 0x80000000); ++i)
            Dest[(DestOffset * 128) + i] = State[i] = BlockTmp[i] ^ State[i];
    }

    /**
     * Writes blocks 0 and 1 of every lane as H'(1024, prehash ‖ block number ‖ lane number), with
     * both numbers stored as 4-byte little-endian words at bytes 64 and 68 of the 72-byte Buffer.
     * For lane 2 these are memory blocks 2 * LaneLength and 2 * LaneLength + 1. The last H' output
     * is released at the end.
     */
    public final static void fillFirstBlocks(byte[] Buffer, TSBArgon2Instance Instance) {
        byte[] blockHashBytes;
        int lane;

        blockHashBytes = new byte[0];

        for (lane = 0; (lane ^ 0x80000000) < (Instance.Lanes ^ 0x80000000); ++lane) {
            SBBufferUtils.writeDWordToByteArrayLE(0, Buffer, SB_ARGON2_PREHASH_DIGEST_LENGTH);
            SBBufferUtils.writeDWordToByteArrayLE(lane, Buffer, SB_ARGON2_PREHASH_DIGEST_LENGTH + 4);

            blockHashBytes = blake2BLong(Buffer, (SB_ARGON2_BLOCK_SIZE));

            loadBlock(Instance.Memory, (Instance.LaneLength * lane), blockHashBytes);

            SBBufferUtils.writeDWordToByteArrayLE(1, Buffer, SB_ARGON2_PREHASH_DIGEST_LENGTH);

            blockHashBytes = blake2BLong(Buffer, SB_ARGON2_BLOCK_SIZE);

            loadBlock(Instance.Memory, (Instance.LaneLength * lane) + 1, blockHashBytes);

        }

        byte[][] blockRef = new byte[1][];
        ArrayHelper.initRef(blockRef, 0);
        blockRef[0] = blockHashBytes;
        SBUtils.releaseArray(blockRef, true);
    }

    /**
     * Keeps the single-threaded pass, slice and lane order, but runs each lane's segment on a
     * TElArgon2Thread. Lane l uses slot l % Threads, and the thread that last used the slot is
     * waited for first, so at most Threads segments run at once. Example with 4 lanes and 2
     * threads: lanes 0 and 1 start, lane 2 waits for lane 0, and lane 3 waits for lane 1.
     */
    public final static void fillMemoryBlockMT(TSBArgon2Instance Instance) {

        TSBArgon2Position Position;
        TElArgon2Thread[] thr;
        TElThread t;
        int pass,
                lane,
                slice,
                slot;

        Position = new TSBArgon2Position();

        thr = (TElArgon2Thread[])ArrayHelper.resizeArray(new TElArgon2Thread[0], new TElArgon2Thread[Instance.Threads], false, true);

        pass = 0;
        while ((pass ^ 0x80000000) < (Instance.Passes ^ 0x80000000)) {

            slice = 0;
            while ((slice ^ 0x80000000) < (SB_ARGON2_SYNC_POINTS ^ 0x80000000)) {

                for (lane = 0; (lane ^ 0x80000000) < (Instance.Lanes ^ 0x80000000); ++lane) {
                    slot = (int)((lane & 0xffffffffL) % (Instance.Threads & 0xffffffffL));

                    // wait for the thread that previously used this slot
                    t = thr[slot];
                    if (null != t) {
                        t.waitFor();
                        thr[slot] = null;
                        Object[] threadRef = new Object[] {t};
                        SBUtils.freeAndNil(threadRef);
                        t = (TElThread) threadRef[0];
                    }

                    Position.Pass = pass;
                    Position.Lane = lane;
                    Position.Slice = (byte)(slice & 0xff);
                    Position.Index = 0;

                    thr[slot] = new TElArgon2Thread(true);

                    thr[slot].setData(Instance, Position);

                    thr[slot].resume();
                }

                // Joins every slot before the next slice; without this, a lane in the next slice
                // could read a block of another lane that is still being filled.
                for (int count = (thr != null ? thr.length : 0), k = 0;
                     (k ^ 0x80000000) < (count ^ 0x80000000); k++) {
                    t = thr[k];

                    if (null != t) {
                        t.waitFor();
                        thr[k] = null;
                        Object[] threadRef = new Object[] {t};
                        SBUtils.freeAndNil(threadRef);
                        t = (TElThread) threadRef[0];
                    }

                }
                ++slice;
                if ((slice ^ 0x80000000) >= (SB_ARGON2_SYNC_POINTS ^ 0x80000000))
                    break;
            }
            ++pass;
            if ((pass ^ 0x80000000) >= (Instance.Passes ^ 0x80000000))
                break;
        }
    }

    /**
     * Fills memory on the calling thread, running the segments of all lanes in lane order for each
     * pass and each of the 4 slices. The slice loop stays outside the lane loop because blocks
     * from other lanes are referenced only from slices that have already finished.
     */
    public final static void fillMemoryBlockST(TSBArgon2Instance Instance) {
        TSBArgon2Position Position;
        int pass,
                lane,
                slice;

        Position = new TSBArgon2Position();

        pass = 0;
        while ((pass ^ 0x80000000) < (Instance.Passes ^ 0x80000000)) {

            slice = 0;
            while ((slice ^ 0x80000000) < (SB_ARGON2_SYNC_POINTS ^ 0x80000000)) {

                for (lane = 0; (lane ^ 0x80000000) < (Instance.Lanes ^ 0x80000000); ++lane) {
                    Position.Pass = pass;
                    Position.Lane = lane;
                    Position.Slice = (byte)(slice & 0xff);
                    Position.Index = 0;

                    fillSegment(Instance, Position);
                }

                ++slice;
                if ((slice ^ 0x80000000) >= (SB_ARGON2_SYNC_POINTS ^ 0x80000000))
                    break;
            }
            ++pass;
            if ((pass ^ 0x80000000) >= (Instance.Passes ^ 0x80000000))
                break;
        }
    }

    public final static void fillMemoryBlocks(TSBArgon2Instance Instance) {

        // Threads has already been capped at Lanes by argon2Ctx; exactly 1 thread takes the
        // single-threaded path, and anything else uses the slot-based threaded fill.
        if (Instance.Threads == 1)
            fillMemoryBlockST(Instance);
        else

            fillMemoryBlockMT(Instance);
    }

    /**
     * Fills one segment, the SegmentLength blocks of one lane in one slice. For each block it
     * takes a pseudo-random 64-bit value, either the first qword of the previous block
     * (data-dependent) or a word from an address block built from the position (data-independent).
     * From that value it derives the reference lane and column, and fillBlock compresses the
     * previous and reference blocks into the current one. Position.Index is updated along the way
     * for indexAlpha.
     */
    public final static void fillSegment(TSBArgon2Instance Instance, TSBArgon2Position Position) {

        boolean isDataIndependent;
        long pseudoRand,
                refLane,
                refColumn;
        int currentOffset,
                prevOffset,
                i,
                refIndex;
        int startingIndex;
        long[] addressBlock,
                inputBlock,
                zeroBlock,
                zeroBlockIn,
                temp1,
                temp2;

        if (null == Instance)
            return;

        addressBlock = new long[0]; // address block

        inputBlock = new long[0]; // input block

        zeroBlock = new long[0]; // zero block

        zeroBlockIn = new long[0]; // working block, starts as the previous block

        temp1 = new long[128];

        addressBlock = (long[])ArrayHelper.resizeArray(addressBlock, temp1, false, true);

        temp2 = new long[128];

        inputBlock = (long[])ArrayHelper.resizeArray(inputBlock, temp2, false, true);

        temp1 = new long[128];

        zeroBlock = (long[])ArrayHelper.resizeArray(zeroBlock, temp1, false, true);

        temp2 = new long[128];

        zeroBlockIn = (long[])ArrayHelper.resizeArray(zeroBlockIn, temp2, false, true);

        // Argon2i is always data-independent, and Argon2id only in slices 0 and 1 of the first
        // pass; every other case, including all of Argon2d, takes addresses from the previous
        // block.
        isDataIndependent = (Instance.Argon2Type == Argon2_i) || (Instance.Argon2Type == Argon2_id
                && Position.Pass == 0
                && (Position.Slice & 0xff
                ) < (SB_ARGON2_SYNC_POINTS / 2
        )
        );

        if (isDataIndependent) {

            // The input block describes the position: words 0 to 5 hold pass, lane, slice, total
            // blocks, passes and type, and word 6 is the counter that nextAddresses increments
            // before each address block.
            long[][] inputRef = new long[1][];
            ArrayHelper.initRef(inputRef, 0);
            inputRef[0] = inputBlock;
            initBlockValue(inputRef, (byte) 0);
            inputBlock = inputRef[0];
            inputBlock[0] = Position.Pass & 0xffffffffL;
            inputBlock[1] = Position.Lane & 0xffffffffL;
            inputBlock[2] = Position.Slice & 0xff;
            inputBlock[3] = Instance.MemoryBlocks & 0xffffffffL;
            inputBlock[4] = Instance.Passes & 0xffffffffL;
            inputBlock[5] = Instance.Argon2Type & 0xffffffffL;
        }
        startingIndex = 0;

        if ((Position.Pass == 0) && ((Position.Slice & 0xff) == 0)) {
            startingIndex = 2; // we have already generated the first two blocks

            // Blocks 2 to 127 need an address block before the loop starts, because the loop
            // refills it only when i & 127 is 0, which would not happen until i = 128.
            if (isDataIndependent)
                nextAddresses(addressBlock, inputBlock, zeroBlock);
        }

        // Absolute index of the first block to fill; for example, LaneLength 1024 and
        // SegmentLength 256 at lane 1, slice 2 give 1024 + 512 = 1536, and 2 is added only in
        // slice 0 of pass 0.
        currentOffset = Position.Lane * Instance.LaneLength + (Position.Slice & 0xff
        ) * Instance.SegmentLength + startingIndex;

        // A block at the start of a lane takes the lane's last block as its previous block,
        // wrapping around; lane 1 starting at 1024 uses block 2047 in later passes.
        if ((int)((currentOffset & 0xffffffffL)
                % (Instance.LaneLength & 0xffffffffL)
        ) != 0)
            prevOffset = currentOffset - 1;
        else
            prevOffset = currentOffset + Instance.LaneLength - 1;

        // zeroBlockIn starts as a copy of the previous block, and after that each fillBlock call
        // leaves the new block in it.
        copyBlock(zeroBlockIn, Instance.Memory, prevOffset);

        for (i = startingIndex; (i ^ 0x80000000) < (Instance.SegmentLength ^ 0x80000000); ++i) {
            // After the wrapped first block of a lane, prevOffset has been incremented past the
            // lane (2047 becomes 2048), so at the lane's second block it is reset to the block
            // just before.
            if ((int)((currentOffset & 0xffffffffL)
                    % (Instance.LaneLength & 0xffffffffL)
            ) == 1) {
                prevOffset = currentOffset - 1;
            }

            if (!isDataIndependent) {
                // Data-dependent case: the first qword of the previous block, which fillBlock has
                // already written to memory.
                pseudoRand = Instance.Memory[(prevOffset * 128)];
            }
            else {
                // A new address block is made every 128 blocks, and each of its 128 qwords serves
                // one block.
                if ((i & 127) == 0) {
                    nextAddresses(addressBlock, inputBlock, zeroBlock);
                }
                pseudoRand = addressBlock[i & 127];
            }

            // The high 32 bits, together with the lane count, choose the reference lane; the low
            // 32 bits go to indexAlpha to choose the position within that lane.
            refLane = (ArrayHelper.unsignedRemainder(Instance.Lanes & 0xffffffffL, pseudoRand >>> 32));

            // In the first slice of the first pass, other lanes have nothing filled yet, so the
            // current lane is used.
            if ((Position.Pass == 0) && ((Position.Slice & 0xff) == 0)) {
                refLane = Position.Lane & 0xffffffffL;
            }

            Position.Index = i;

            refColumn = (indexAlpha(Instance, Position, (int)pseudoRand, (Position.Lane & 0xffffffffL) == (refLane))) & 0xffffffffL;

            // Absolute reference block: refLane * LaneLength + refColumn.
            refIndex = (int)(((refLane) * (Instance.LaneLength & 0xffffffffL) + (refColumn))
                    & 0xffffffffL
            );
            // Version 0x10 always overwrites; any other version XORs the new block into the
            // existing one from the second pass on.
            if ((Instance.Version != SB_ARGON2_VERSION_10)) {
                fillBlock(zeroBlockIn, Instance.Memory, refIndex, Instance.Memory, currentOffset, (Position.Pass != 0));
            }
            else

            {
                fillBlock(zeroBlockIn, Instance.Memory, refIndex, Instance.Memory, currentOffset, false);
            }

            ++currentOffset;
            ++prevOffset;
        }
    }

    /**
     * Combines the lanes after the last pass: the last block of lane 0 is copied and the last
     * block of each further lane is XORed in. The result is written out as 1024 little-endian
     * bytes, and blake2BLong turns it into OutputLength bytes that become Ctx.OutputBuffer. With
     * LaneLength 1024 and 2 lanes, blocks 1023 and 2047 are combined. A null instance leaves the
     * context unchanged.
     */
    public final static void finalizeArgon2(TSBArgon2Context Ctx, TSBArgon2Instance Instance) {

        long[] blockHash;
        byte[] blockHashBytes,
                temp;
        int l;

        blockHash = new long[0];
        blockHashBytes = new byte[0];

        if (null == Instance)
            return;

        blockHash = (long[])ArrayHelper.resizeArray(blockHash, new long[128], false, true);

        copyBlock(blockHash, Instance.Memory, Instance.LaneLength - 1);

        for (l = 1; (l ^ 0x80000000) < (Instance.Lanes ^ 0x80000000); ++l) {
            xorBlock(blockHash, Instance.Memory, l * Instance.LaneLength + (Instance.LaneLength - 1));
        }
        temp = new byte[SB_ARGON2_BLOCK_SIZE];
        blockHashBytes = (byte[])ArrayHelper.resizeArray(blockHashBytes, temp, false, true);

        storeBlock(blockHashBytes, blockHash);

        Ctx.OutputBuffer = blake2BLong(blockHashBytes, Ctx.OutputLength);

        byte[][] bytesRef = new byte[1][];
        ArrayHelper.initRef(bytesRef, 0);
        bytesRef[0] = blockHashBytes;
        SBUtils.releaseArray(bytesRef, true);
    }

    /**
     * BLAKE2b's G function without message words, using fBlaMka for the additions and rotations of
     * 32, 24, 16 and 63 bits. Each argument is a one-element array, so the four values are updated
     * in place and fillBlock reads them back.
     */
    public final static void g(long[] BlockA,
                               long[] BlockB,
                               long[] BlockC,
                               long[] BlockD) {

        BlockA[0] = fBlaMka(BlockA[0], BlockB[0]);
        BlockD[0] = rotr64(BlockD[0] ^ BlockA[0], 32L);

        BlockC[0] = fBlaMka(BlockC[0], BlockD[0]);
        BlockB[0] = rotr64(BlockB[0] ^ BlockC[0], 24L);

        BlockA[0] = fBlaMka(BlockA[0], BlockB[0]);
        BlockD[0] = rotr64(BlockD[0] ^ BlockA[0], 16L);

        BlockC[0] = fBlaMka(BlockC[0], BlockD[0]);
        BlockB[0] = rotr64(BlockB[0] ^ BlockC[0], 63L);
    }

    /**
     * Maps the low 32 bits of the pseudo-random value to a column in the reference lane. It first
     * sizes the reference area, the blocks that may be referenced: in the same lane, everything
     * already filled except the previous block; in another lane, only whole finished segments,
     * less one block while Index is 0. It then picks a position skewed toward recent blocks and
     * counts it from the start of that area, wrapping within the lane.
     */
    public final static int indexAlpha(TSBArgon2Instance Instance,
                                       TSBArgon2Position Position,
                                       int  Pseudorand,
                                       boolean  SameLane) {
        int referenceAreaSize;
        int position;
        long relativePosition,
                refLane,
                temp;

        if (Position.Pass != 0) {
            if (SameLane) {

                // Later pass, same lane: the three other segments plus the blocks of this segment
                // before Index, minus the previous block; with LaneLength 1024, SegmentLength 256
                // and Index 10 this is 1024 - 256 + 10 - 1 = 777.
                referenceAreaSize = Instance.LaneLength - Instance.SegmentLength + (Position.Index) - 1;
            }
            else {

                // Later pass, other lane: only its three finished segments, 768 blocks in the
                // example above, or 767 when Index is 0.
                referenceAreaSize = Instance.LaneLength - Instance.SegmentLength + (Position.Index == 0 ? -1 : 0);
            }
        }
        else {

            if ((Position.Slice & 0xff) == 0) {
                // First slice of the first pass, where the lane is always the current one: blocks
                // 0 to Index - 2, so Index 5 gives an area of 4.
                referenceAreaSize = (Position.Index) - 1;
            }
            else {
                if (!SameLane) {

                    // First pass, other lane: the finished slices of that lane; slice 2 with
                    // SegmentLength 256 gives 512, or 511 when Index is 0.
                    referenceAreaSize = (Position.Slice & 0xff) * Instance.SegmentLength + ((Position.Index == 0) ? -1 : 0);
                }
                else {

                    // First pass, same lane: the finished slices plus this slice up to Index - 2;
                    // slice 2 at Index 10 gives 512 + 9 = 521.
                    referenceAreaSize = (Position.Slice & 0xff) * Instance.SegmentLength + (Position.Index) - 1;
                }
            }
        }

        // x = J1² >> 32 and y = area * x >> 32, both taken as unsigned 64-bit products through
        // >>>, and the relative position is area - 1 - y. J1 = 0 gives area - 1, the newest block;
        // J1 = 0xFFFFFFFF gives x = 2^32 - 2, y = area - 1 and position 0, the oldest.
        temp = (Pseudorand & 0xffffffffL);
        relativePosition = (temp);
        relativePosition = (relativePosition * temp);
        relativePosition = (relativePosition >>> 32);
        relativePosition = (referenceAreaSize & 0xffffffffL) * relativePosition;
        relativePosition = (relativePosition >>> 32);
        relativePosition = (referenceAreaSize & 0xffffffffL) - 1 - relativePosition;

        position = 0;

        // In later passes the area starts at the segment after the current one, (Slice + 1) *
        // SegmentLength; for slice 3 the next segment is slice 0, so the start is 0.
        if ((Position.Pass != 0)
                && ((Position.Slice & 0xff) != 3)) {
            position = ((Position.Slice & 0xff) + 1) * Instance.SegmentLength;
        }

        // The start plus the relative position is reduced with the lane length so that it wraps
        // past the end of the lane.
        refLane = ArrayHelper.unsignedRemainder(Instance.LaneLength & 0xffffffffL, ((position) & 0xffffffffL) + (relativePosition));

        return (int)(refLane & 0xffffffffL);
    }

    /**
     * Sets all 128 qwords to the unsigned value of In (0 to 255); the block arrives in a holder
     * array and must hold at least 128 qwords.
     */
    public final static void initBlockValue(long[][] Block, byte In) {

        if (null == Block[0]
                || Block[0].length < 128)
            throw new EObnoRixError(ERROR_ARGON2_INTERNAL_ERROR, "Internal error");

        for (int i = 0; (i ^ 0x80000000) < (128 ^ 0x80000000); ++i) {
            Block[0][i] = In & 0xff;
        }
    }

    /**
     * Computes the 64-byte prehash with BLAKE2b over 4-byte little-endian words: lanes, output
     * length, memory cost, time cost, version and type, followed by the length and bytes of
     * password, salt, secret and associated data in that order. A null buffer and an empty one
     * each contribute only a zero length word, so the hash cannot tell them apart. Because every
     * variable field is preceded by its length, moving bytes from the password to the salt changes
     * the result.
     */
    public final static byte[] initialHash(TSBArgon2Context Ctx, int  Type) {

        byte[] blockhash;
        TBlake2BContext blakeHash;
        byte[] FinalBuffer;
        byte[] temp;

        blockhash = new byte[0];
        FinalBuffer = SBUtils.emptyArray();
        temp = new byte[4];
        FinalBuffer = (byte[])ArrayHelper.resizeArray(FinalBuffer, temp, false, true);

        blakeHash = new TBlake2BContext();

        SBBLAKE2.initializeBlake2B(blakeHash, 64, SBUtils.emptyArray());

        SBBufferUtils.writeDWordToByteArrayLE(Ctx.Lanes, FinalBuffer, 0);
        SBBLAKE2.hashBlake2B(blakeHash, FinalBuffer, 0, (FinalBuffer != null ? FinalBuffer.length : 0));

        SBBufferUtils.writeDWordToByteArrayLE(Ctx.OutputLength, FinalBuffer, 0);
        SBBLAKE2.hashBlake2B(blakeHash, FinalBuffer, 0, (FinalBuffer != null ? FinalBuffer.length : 0));

        SBBufferUtils.writeDWordToByteArrayLE(Ctx.MemoryCost, FinalBuffer, 0);
        SBBLAKE2.hashBlake2B(blakeHash, FinalBuffer, 0, (FinalBuffer != null ? FinalBuffer.length : 0));

        SBBufferUtils.writeDWordToByteArrayLE(Ctx.TimeCost, FinalBuffer, 0);
        SBBLAKE2.hashBlake2B(blakeHash, FinalBuffer, 0, (FinalBuffer != null ? FinalBuffer.length : 0));

        SBBufferUtils.writeDWordToByteArrayLE(Ctx.Version, FinalBuffer, 0);
        SBBLAKE2.hashBlake2B(blakeHash, FinalBuffer, 0, (FinalBuffer != null ? FinalBuffer.length : 0));

        SBBufferUtils.writeDWordToByteArrayLE(Type, FinalBuffer, 0);
        SBBLAKE2.hashBlake2B(blakeHash, FinalBuffer, 0, (FinalBuffer != null ? FinalBuffer.length : 0));

        SBBufferUtils.writeDWordToByteArrayLE(Ctx.PasswordBuffer != null ? Ctx.PasswordBuffer.length : 0, FinalBuffer, 0);
        SBBLAKE2.hashBlake2B(blakeHash, FinalBuffer, 0, (FinalBuffer != null ? FinalBuffer.length : 0));

        if ((Ctx.PasswordBuffer != null && (Ctx.PasswordBuffer.length) != 0))
            SBBLAKE2.hashBlake2B(blakeHash, Ctx.PasswordBuffer, 0, (Ctx.PasswordBuffer != null ? Ctx.PasswordBuffer.length : 0));

        SBBufferUtils.writeDWordToByteArrayLE(Ctx.SaltBuffer != null ? Ctx.SaltBuffer.length : 0, FinalBuffer, 0);
        SBBLAKE2.hashBlake2B(blakeHash, FinalBuffer, 0, (FinalBuffer != null ? FinalBuffer.length : 0));

        if ((Ctx.SaltBuffer != null && (Ctx.SaltBuffer.length) != 0))
            SBBLAKE2.hashBlake2B(blakeHash, Ctx.SaltBuffer, 0, (Ctx.SaltBuffer != null ? Ctx.SaltBuffer.length : 0));

        SBBufferUtils.writeDWordToByteArrayLE(Ctx.SecretBuffer != null ? Ctx.SecretBuffer.length : 0, FinalBuffer, 0);
        SBBLAKE2.hashBlake2B(blakeHash, FinalBuffer, 0, (FinalBuffer != null ? FinalBuffer.length : 0));

        if ((Ctx.SecretBuffer != null && (Ctx.SecretBuffer.length) != 0))
            SBBLAKE2.hashBlake2B(blakeHash, Ctx.SecretBuffer, 0, (Ctx.SecretBuffer != null ? Ctx.SecretBuffer.length : 0));

        SBBufferUtils.writeDWordToByteArrayLE(Ctx.AssocData != null ? Ctx.AssocData.length : 0, FinalBuffer, 0);
        SBBLAKE2.hashBlake2B(blakeHash, FinalBuffer, 0, (FinalBuffer != null ? FinalBuffer.length : 0));
        if ((Ctx.AssocData != null && (Ctx.AssocData.length) != 0))
            SBBLAKE2.hashBlake2B(blakeHash, Ctx.AssocData, 0, (Ctx.AssocData != null ? Ctx.AssocData.length : 0));

        blockhash = SBBLAKE2.finalizeBlake2B(blakeHash);

        return blockhash;
    }

    /**
     * Allocates all memory at once, MemoryBlocks * 128 longs at 1 KiB per block, so 4096 blocks
     * take 4 MiB. It then uses the prehash to write the first two blocks of each lane, and
     * releases the prehash buffer afterwards.
     */
    public final static void initializeArgon2(TSBArgon2Instance Instance, TSBArgon2Context Ctx) {

        byte[] blockHash;

        if (null == Instance)
            throw new EObnoRixError(ERROR_ARGON2_INTERNAL_ERROR, "Internal error");

        Instance.Memory = (long[])ArrayHelper.resizeArray(Instance.Memory, new long[Instance.MemoryBlocks * 128], false, true);

        // the 64-byte prehash is extended to 72 bytes to hold the block and lane numbers
        blockHash = (byte[])ArrayHelper.resizeArray(initialHash(Ctx, Instance.Argon2Type), new byte[SB_ARGON2_PREHASH_SEED_LENGTH], false, true);

        fillFirstBlocks(blockHash, Instance);

        byte[][] blockRef = new byte[1][];
        ArrayHelper.initRef(blockRef, 0);
        blockRef[0] = blockHash;
        SBUtils.releaseArray(blockRef, true);
    }

    /**
     * Reads 1024 bytes of Input as 128 little-endian qwords into block DestOffset of Dest; Dest
     * must reach the end of that block, so block 3 needs at least 512 longs.
     */
    public final static void loadBlock(long[] Dest, int  DestOffset, byte[] Input) {
        int l;
        int Offset = 0;

        if ((Dest != null ? Dest.length : 0) < ((DestOffset + 1) * 128))
            throw new EObnoRixError(ERROR_ARGON2_INTERNAL_ERROR, "Internal error");

        for (
                l = 0;
                (l ^ 0x80000000) < (128 ^ 0x80000000);
                ++l) {
            Dest[(DestOffset * 128) + l] = SBBufferUtils.getInt64FromByteArrayLE(Input, Offset);
            Offset += 8;
        }
    }

    /**
     * Produces the next 128 addresses: it increments the counter in word 6 of InAddress, then sets
     * Address = G(zero, G(zero, InAddress)) through two fillBlock calls with an all-zero state.
     * Zero is cleared before each call because fillBlock leaves its output in the state argument.
     */
    public final static void nextAddresses(long[] Address, long[] InAddress, long[] Zero) {

        ++InAddress[6];

        for (int i = 0; (i ^ 0x80000000) < (128 ^ 0x80000000); ++i) {
            Zero[i] = 0;
        }

        fillBlock(Zero, InAddress, 0, Address, 0, false);

        for (int i = 0; (i ^ 0x80000000) < (128 ^ 0x80000000); ++i) {
            Zero[i] = 0;
        }

        fillBlock(Zero, Address, 0, Address, 0, false);
    }

    /**
     * Right rotation by C bits for C from 1 to 63; for C = 32, both shifts are 32.
     */
    public final static long rotr64(long w, long C) {

        return (w >>> (int)C) ^ (w << (int)(64 - C));
    }

    /**
     * Writes 128 qwords as 1024 little-endian bytes, the inverse of loadBlock; Output must hold at
     * least 1024 bytes.
     */
    public final static void storeBlock(byte[] Output, long[] Src) {
        int l;
        int Offset = 0;
        for (
                l = 0;
                (l ^ 0x80000000) < (128 ^ 0x80000000);
                ++l) {
            SBBufferUtils.writeInt64ToByteArrayLE(Src[l], Output, Offset);
            Offset += 8;
        }
    }

    /**
     * XORs block SourceIndex of Source (a shift by 7 multiplies by 128 qwords) into the first 128
     * qwords of Destination.
     */
    public final static void xorBlock(long[] Destination, long[] Source, int  SourceIndex) {

        if (null == Destination
                || Destination.length < 128)
            throw new EObnoRixError(ERROR_ARGON2_INTERNAL_ERROR, "Internal error");

        for (int i = 0; (i ^ 0x80000000) < (128 ^ 0x80000000); ++i) {
            Destination[i] = Source[(SourceIndex << 7) + i] ^ Destination[i];
        }
    }

    /** The encoded string that readUInt32 reads from. */
    static final class Argon2DecodeState {
        /**
         * Set once by argon2DecodeString and left unchanged while parsing; readUInt32 treats null
         * as an empty string and returns 0.
         */
        String Str;
    }
}
