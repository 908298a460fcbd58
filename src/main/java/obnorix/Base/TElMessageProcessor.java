/*
 * Implements the cryptographic steps shared by PKCS#7 message handling: hashing content into one
 * or more digests, computing a keyed MAC, wrapping and unwrapping a content-encryption key for a
 * recipient certificate, RSA signing and several signature checks. Digest work flows from
 * calculateDigest into calculateDigests, which fills a CalculateDigestsState and then either
 * hashes a buffer directly or streams a data source or the content parts of a PKCS#7 object
 * through updateHashFunctions in fixed-size chunks. Key transport runs fillRecipient, then
 * encryptKey, then one of the encryptKey* helpers, and decryptKey mirrors it through the
 * decryptKey* helpers; both pick a path by a numeric public-key algorithm code. Shared instance
 * state includes the crypto provider manager, the OAEP flag and hash (written by
 * decryptKeyRSAOAEP, read by encryptKey and fillRecipient), the progress event reached through
 * doProgress, and the error fields set by calculateDigest.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

/**
 * The static helpers receive a state object whose owner field points back to an instance, so they
 * use its provider manager and progress event, and decryptKeyRSAOAEP can update its OAEP settings.
 */
public class TElMessageProcessor extends TSBBaseObject
{
    /**
     * Handler used by decryptKey when FRemoteDecryption is true; it is invoked only when its
     * method reference is non-null.
     */
    protected TSBMessageDecryptorRemoteDecryptEvent FOnRemoteDecrypt = new TSBMessageDecryptorRemoteDecryptEvent();
    /**
     * Progress callback consulted by doProgress; a handler that sets the cancel flag makes
     * doProgress return false, which the hashing loops turn into raiseCancelledByUserError.
     */
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    /**
     * Passed to every hash function, key material and public-key crypto object built here; stays
     * null until setCryptoProviderManager is called.
     */
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
    /**
     * Last error message, written only in calculateDigest's catch blocks and never cleared on
     * success.
     */
    protected String FErrorInfo;
    /**
     * Set together with FErrorInfoSupplCode only when calculateDigest catches an EObnoRixError;
     * the generic catch leaves both at their earlier values.
     */
    protected int FErrorInfoCode;
    protected int FErrorInfoSupplCode;
    /**
     * When true, alignEncrypted left-pads RSA-encrypted keys to the certificate's modulus length.
     */
    protected boolean FAlignEncryptedKey;
    /**
     * Filled by fillRecipient from the certificate's encryption parameter set only while empty;
     * setGOSTParamSet stores a copy of the caller's array.
     */
    protected byte[] FGOSTParamSet;
    /**
     * With algorithm code 0, this flag sends encryptKey and fillRecipient down the OAEP path;
     * decryptKeyRSAOAEP sets it to true after unwrapping with an OAEP identifier.
     */
    protected boolean FUseOAEP;
    /**
     * The code treats 32767 as no hash chosen: fillRecipient then falls back to a fixed hash and
     * decryptKeyRSAOAEP to the recipient identifier's hash.
     */
    protected int FOAEPHashAlgorithm = 32767;
    /**
     * Switches decryptKey from local decryption to the FOnRemoteDecrypt handler.
     */
    protected boolean FRemoteDecryption = false;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Neither constructor assigns anything; all state comes from the field initializers, and the
     * owner argument is not used.
     */
    public TElMessageProcessor()
    {
    }

    public TElMessageProcessor(TSBBaseObject owner)
    {
    }

    /**
     * Computes one digest by putting a single hash function in a list and delegating to
     * calculateDigests, then copies the first result. A user cancellation propagates; an
     * EObnoRixError is recorded in the error fields and yields an empty array; other exceptions
     * propagate only if the default handler says so.
     */
    public final byte[] calculateDigest(byte[] data, int offset, int length, int algorithm, DestructibleObject pkcs7, TElASN1DataSource dataSource, boolean onProgress, boolean useMsCtl)
	{
		// Stays empty if calculateDigests produces no digests.
		byte[] result = new byte[0];

		try
		{
			ArrayList hashes = new ArrayList();
			TElByteArrayList digests = new TElByteArrayList();
			try
			{
				// Creating a hash function primitive
				TElHashFunction h = new TElHashFunction(algorithm, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
				try
				{
					// calculateDigests reads its hash functions from this list, so the primitive
					// must be added before the call.
					hashes.add_2(h);

					calculateDigests(data, offset, length, hashes, digests, pkcs7, dataSource, onProgress, useMsCtl);
					if (digests.getCount() > 0)
					{
						// Copied because the digests list is freed in the finally block below.
						result = SBBufferUtils.cloneArray(digests.getItem(0));
					}
				}
				finally
				{
					// freeAndNil takes a one-element array so it can release the object and null
					// the slot; the slot is read back into the local variable afterwards.
					Object[] ai4 = new Object[1];
					ai4[0] = h;
					SBUtils.freeAndNil(ai4);
					h = (TElHashFunction) ai4[0];
				}
			}
			finally
			{
				Object[] ai2 = new Object[1];
				ai2[0] = hashes;
				SBUtils.freeAndNil(ai2);
				hashes = (ArrayList) ai2[0];

				Object[] ai3 = new Object[1];
				ai3[0] = digests;
				SBUtils.freeAndNil(ai3);
				digests = (TElByteArrayList) ai3[0];
			}
			return result;
		}
		catch (EElMessageUserCancelledError e)
		{
			// Rethrown unchanged so a cancellation from a progress handler reaches the caller
			// instead of becoming an empty digest.
			throw e;
		}
		catch (EObnoRixError e)
		{
			// The exception is dumped only when a dumper exists and its level is not the lowest
			// ordinal.
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBMessages", "TElMessageProcessor", "CalculateDigest", e);
			}

			FErrorInfo = e.getMessage();
			FErrorInfoCode = e.getErrorCode();
			FErrorInfoSupplCode = e.getSupplErrorCode();
			// An empty array is the failure signal; the details are in FErrorInfo, FErrorInfoCode
			// and FErrorInfoSupplCode.
			return SBUtils.emptyArray();
		}
		catch (Exception exception)
		{
			// defaultExceptionHandler decides whether the exception propagates; otherwise only the
			// message is kept and both error codes keep their earlier values.
			if (SBBaseClasses.defaultExceptionHandler(exception, getInternalObjectID()))
				throw exception;

			FErrorInfo = exception.getMessage();
			return SBUtils.emptyArray();
		}
	}

    /**
     * Feeds one input through every hash function in hashes and writes their finished values to
     * resDigests in the same order. The input source is chosen in this order: a positive length
     * hashes the array slice; otherwise a non-null dataSource is streamed; otherwise pkcs7 content
     * parts are hashed if it is signed or authenticated data. If none applies, each hash finishes
     * over no input.
     */
    public final void calculateDigests(byte[] data, int offset, int length, ArrayList hashes,
        TElByteArrayList resDigests, DestructibleObject pkcs7, TElASN1DataSource dataSource,
		boolean onProgress, boolean useMsCtl)
    {
        // Bundles the arguments so the static process helpers and updateHashFunctions can reach
        // them and the owner's progress and cancel methods.
        CalculateDigestsState state = new CalculateDigestsState();
        state.UseMsCtlMode = useMsCtl;
        state.PKCS7Data = pkcs7;
        state.DataSource = dataSource;
        state.owner = this;
        state.FireOnProgress = onProgress;
        state.HashFunctions = hashes;

        // A length of zero or less selects the streaming paths, so data is ignored whenever length
        // is not positive.
        if (length > 0)
        {
            // Calculating the digest for each indicated algorithm
            if ((onProgress) && (!doProgress(length, 0)))
                state.owner.raiseCancelledByUserError();

            // The whole slice goes through in one update, so progress is reported only before and
            // after it; for example length 100 gives doProgress(100, 0) and then doProgress(100,
            // 100).
            updateHashFunctions(state, data, offset, length);

            if (state.FireOnProgress)
            {
                if (!state.owner.doProgress(length, length))
                    state.owner.raiseCancelledByUserError();
            }
        }
        else
        {
            // dataSource takes precedence over pkcs7 when both are given.
            if (dataSource == null)
            {
                if (pkcs7 instanceof TElPKCS7SignedData)
                    processPKCS7SignedData(state);
                else if (pkcs7 instanceof TElPKCS7AuthenticatedData)
                    processPKCS7AuthenticatedData(state);
            }
            else
            {
                // data is read from the data source
                processDataSource(state);
            }
        }


        // Cleared first so that after the loop resDigests holds exactly one entry per hash
        // function.
        resDigests.clear();

        for (int i = 0, _end_i = state.HashFunctions.getCount() - 1; i <= _end_i; i++)
        {
            // The digest of hashes item i ends up at resDigests index i.
            resDigests.add(((TElHashFunction) state.HashFunctions.getItem(i)).finish());
        }
    }

    /**
     * Computes a keyed hash with the given key and algorithm and returns it in digest[0]. The
     * input is data when it is non-empty, else dataSource, else the content parts of an
     * authenticated-data object. With none of these it returns false and digest[0] is left
     * untouched. Streaming uses 64 KiB chunks.
     */
    public final boolean calculateMAC(byte[] data, int offset, int length, byte[] key, byte[][] digest, int algorithm, DestructibleObject pkcs7, TElASN1DataSource dataSource, boolean onProgress)
	{
		boolean result = false;
		byte[] buf = new byte[0];
		// Created before the hash function so the key is in place when the function is
		// constructed.
		TElHMACKeyMaterial keyMaterial = new TElHMACKeyMaterial(null);
		TElHashFunction h = null;

		keyMaterial.setKey(key);

		try
		{
			// If construction fails and the handler does not rethrow, the key material is freed
			// here, because the main finally block below is never reached.
			h = new TElHashFunction(algorithm, keyMaterial, FCryptoProviderManager, null);
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;

			Object[] ai5 = new Object[1];
			ai5[0] = keyMaterial;
			SBUtils.freeAndNil(ai5);
			keyMaterial = (TElHMACKeyMaterial) ai5[0];

			return result;
		}

		try
		{
			// The test uses data's own length, but the update uses offset and length, so only that
			// slice is hashed.
			if (data != null && data.length != 0)
			{
				if (onProgress && !doProgress(length, 0))
					raiseCancelledByUserError();

				h.update(data, offset, length);
				// Finished before the final progress call, so a cancel at that point throws after
				// digest[0] has already been set.
				digest[0] = SBBufferUtils.cloneArray(h.finish());

				if (onProgress && !doProgress(length, length))
					raiseCancelledByUserError();
			}
			else if (dataSource != null)
			{
				if (onProgress && !doProgress(dataSource.getSize(), 0))
					raiseCancelledByUserError();

				// i is both the read position in the source and the running total reported to
				// doProgress.
				long i = 0;
				buf = (byte[]) ArrayHelper.setLength(buf, new byte[65536], false, true);
				while (dataSource.getSize() > i)
				{
					// Each read starts at position i and returns the number of bytes copied; for
					// example, a 150000-byte source is read as 65536, 65536 and 18928.
					int readed = TSBInteger.assign(dataSource.read(buf, 0, buf != null ? buf.length : 0, i));
					i += readed;
					h.update(buf, 0, readed);

					if (onProgress && (!doProgress(dataSource.getSize(), i)))
						raiseCancelledByUserError();
				}

				// The chunk buffer is released before the digest is finished because buf is not
				// used again.
				byte[][] ref = new byte[1][];
				ArrayHelper.initArray(ref, 0);
				ref[0] = buf;
				SBUtils.releaseArray(ref);
				digest[0] = SBBufferUtils.cloneArray(h.finish());
			}
			else if (pkcs7 instanceof TElPKCS7AuthenticatedData)
			{
				TElPKCS7AuthenticatedData ad = (TElPKCS7AuthenticatedData) (pkcs7);
				// The total of all content parts is computed first so progress can report the
				// overall size.
				long dataSize = 0;
				for (int k = 0, _end_k = ad.getContentPartCount() - 1; k <= _end_k; k++)
					dataSize += ad.getContentPart(k).getSize();

				if (onProgress && !doProgress(dataSize, 0))
					raiseCancelledByUserError();

				buf = (byte[]) ArrayHelper.setLength(buf, new byte[65536], false, true);

				// i counts bytes across all parts for progress, while j is the read position
				// inside the current part.
				long i = 0;
				for (int k = 0, _end_k = ad.getContentPartCount() - 1; k <= _end_k; k++)
				{
					long j = 0;
					while (ad.getContentPart(k).getSize() > j)
					{
						int readed = TSBInteger.assign(ad.getContentPart(k).read(buf, 0, buf != null ? buf.length : 0, j));
						i += readed;
						j += readed;
						h.update(buf, 0, readed);

						if (onProgress && !doProgress(dataSize, i))
							raiseCancelledByUserError();
					}
				}

				byte[][] ref = new byte[1][];
				ArrayHelper.initArray(ref, 0);
				ref[0] = buf;

				SBUtils.releaseArray(ref);
				digest[0] = SBBufferUtils.cloneArray(h.finish());
			}
			else
				return false;

			// Reached only after one of the three sources has been hashed.
			result = true;
		}
		finally
		{
			// Both objects are released on every exit after construction, including a cancellation
			// thrown in the middle of a stream.
			Object[] ai4 = new Object[1];
			ai4[0] = h;
			SBUtils.freeAndNil(ai4);
			h = (TElHashFunction) ai4[0];

			Object[] ai5 = new Object[1];
			ai5[0] = keyMaterial;
			SBUtils.freeAndNil(ai5);
			keyMaterial = (TElHMACKeyMaterial) ai5[0];
		}
		return result;
	}

    /**
     * Adapts doProgress to a callback that reports through a flag: the inverse of doProgress's
     * answer is written into cancel, so false from doProgress becomes cancel = true.
     */
    public final void handleProgress(DestructibleObject data, long position, long total, TSBBoolean cancel)
    {
        TSBBoolean.assign(!doProgress(position, total)).fpcDeepCopy(cancel);
    }

    /**
     * Streams state.DataSource in 32 KiB chunks through every hash function and reports progress
     * against the source size after each chunk.
     */
    public static final void processDataSource(CalculateDigestsState state)
    {
        long i = 0;
        // 32768-byte working buffer, released in the finally block whether or not hashing
        // completes.
        byte[] buf = (byte[]) ArrayHelper.setLength(new byte[0], new byte[32768], false, true);

        try
        {

            // data is placed in stream
            if (state.FireOnProgress)
            {
                if (!state.owner.doProgress(state.DataSource.getSize(), 0))
                    state.owner.raiseCancelledByUserError();
            }

            while (state.DataSource.getSize() > i)
            {
                // The returned count both advances i and limits the slice handed to the hashes, so
                // a short last chunk is hashed only up to the bytes actually read.
                long readed = TSBInteger.assign_2(state.DataSource.read(buf, 0, buf != null ? buf.length : 0, i));
                i += readed;

                updateHashFunctions(state, buf, 0, (int) readed);

                if (state.FireOnProgress)
                {
                    if (!state.owner.doProgress(state.DataSource.getSize(), i))
                        state.owner.raiseCancelledByUserError();
                }
            }
        }
        finally
        {
            // Runs even when a cancellation exception leaves the loop early.
            byte[][] ref = new byte[1][];
            ArrayHelper.initArray(ref, 0);
            ref[0] = buf;
            SBUtils.releaseArray(ref);
        }
    }

    /**
     * Hashes the content parts of authenticated data in order, as one continuous byte stream; the
     * caller has already checked that state.PKCS7Data is a TElPKCS7AuthenticatedData.
     */
    public static final void processPKCS7AuthenticatedData(CalculateDigestsState state)
    {
        long i = 0;
        byte[] buf = (byte[]) ArrayHelper.setLength(new byte[0], new byte[32768], false, true);

        try
        {

            TElPKCS7AuthenticatedData ad = (TElPKCS7AuthenticatedData) (state.PKCS7Data);

            // Sum of part sizes; for example, parts of 40000 and 10000 bytes give 50000, and
            // progress then reports 32768, 40000 and 50000.
            long dataSize = 0;
            for (int k = 0, _end_k = ad.getContentPartCount() - 1; k <= _end_k; k++)
                dataSize += ad.getContentPart(k).getSize();

            if (state.FireOnProgress)
            {
                if (!state.owner.doProgress(dataSize, 0))
                    state.owner.raiseCancelledByUserError();
            }

            for (int k = 0, _end_k = ad.getContentPartCount() - 1; k <= _end_k; k++)
            {
                // j restarts at zero for each part because read positions are relative to the
                // part.
                long j = 0;

                while (ad.getContentPart(k).getSize() > j)
                {
                    long readed = TSBInteger.assign_2(ad.getContentPart(k).read(buf, 0, buf != null ? buf.length : 0, j));
                    i += readed;
                    j += readed;

                    updateHashFunctions(state, buf, 0, (int) readed);

                    if (state.FireOnProgress)
                    {
                        if (!state.owner.doProgress(dataSize, i))
                            state.owner.raiseCancelledByUserError();
                    }
                }
            }
        }
        finally
        {
            byte[][] ref = new byte[1][];
            ArrayHelper.initArray(ref, 0);
            ref[0] = buf;
            SBUtils.releaseArray(ref);
        }
    }

    /**
     * Works like processPKCS7AuthenticatedData but for signed data, with one extra rule: in MS CTL
     * mode the DER SEQUENCE tag and length bytes at the start of the very first chunk are left
     * out, so only the SEQUENCE contents are digested.
     */
    public static final void processPKCS7SignedData(CalculateDigestsState state)
    {
        // True only for the first chunk of the whole stream.
        boolean firstPart = true;
        byte[] buf = (byte[]) ArrayHelper.setLength(new byte[0], new byte[32768], false, true);

        try
        {
            TElPKCS7SignedData sd = (TElPKCS7SignedData) (state.PKCS7Data);
            long dataSize = 0;
            for (int k = 0, _end_k = sd.getContentPartCount() - 1; k <= _end_k; k++)
                dataSize += sd.getContentPart(k).getSize();

            if (state.FireOnProgress)
            {
                if (!state.owner.doProgress(dataSize, 0))
                    state.owner.raiseCancelledByUserError();
            }

            long i = 0;
            for (int k = 0, _end_k = sd.getContentPartCount() - 1; k <= _end_k; k++)
            {
                long j = 0;

                while (sd.getContentPart(k).getSize() > j)
                {
                    long readed = TSBInteger.assign_2(sd.getContentPart(k).read(buf, 0, buf != null ? buf.length : 0, j));
                    i += readed;
                    j += readed;

                    // Number of leading bytes of buf to skip; it stays 0 for later chunks, for
                    // short-form lengths, and for a first chunk of 8 bytes or fewer.
                    int offset = 0;

                    // in MS CTL mode the leading SEQUENCE header of the first chunk is skipped
                    if ((state.UseMsCtlMode) &&
                            (firstPart) &&
                            (readed > 8) &&
                            ((buf[0] & 255) == 0x30) &&
                            (((buf[1] & 255) >= 0x81)) &&
                            (((buf[1] & 255) <= 0x85)))
                    {
                        // A DER long-form length byte 0x81 to 0x85 means 1 to 5 length bytes
                        // follow, so the header is 2 bytes plus that count; for example 0x82 gives
                        // 0x82 - 0x7E = 4 bytes (the tag, 0x82 and two length bytes).
                        offset = (buf[1] & 255) - 0x7E;
                    }

                    // Subtracting offset keeps the hashed slice inside the bytes actually read.
                    updateHashFunctions(state, buf, offset, (int) (readed - offset));

                    if (state.FireOnProgress)
                    {
                        if (!state.owner.doProgress(dataSize, i))
                            state.owner.raiseCancelledByUserError();
                    }

                    // Cleared after every chunk, so only the first chunk of the stream can be
                    // trimmed.
                    firstPart = false;
                }
            }
        }
        finally
        {
            byte[][] ref = new byte[1][];
            ArrayHelper.initArray(ref, 0);
            ref[0] = buf;
            SBUtils.releaseArray(ref);
        }
    }

    /**
     * Passes the same slice to every hash function in list order, so all digests from one call
     * cover identical bytes.
     */
    public static final void updateHashFunctions(CalculateDigestsState state, byte[] buf, int offset, int length)
    {
        for (int k = 0, _end_k = state.HashFunctions.getCount() - 1; k <= _end_k; k++)
            ((TElHashFunction) state.HashFunctions.getItem(k)).update(buf, offset, length);
    }

    /**
     * Unwraps a content-encryption key from a recipient's GOST2001 transport structure, whose
     * layout is shown below, and returns it through secretKey[0]. Any failed structural check
     * returns false without touching secretKey. The encrypted CEK, its MAC, the UKM and the
     * 64-byte ephemeral public key are then handed to TElGOST2001PublicKeyCrypto together with the
     * certificate's key material.
     */
    public static final boolean decryptKeyGOST2001(DecryptKeyState state, TElX509Certificate cert,
        TElPKCS7Recipient recipient, byte[][] secretKey)
    {

        // Parsing works on a cloned buffer rather than on the recipient's own array.
        byte[] encryptedKey = SBBufferUtils.cloneArray(recipient.getEncryptedKey());

  /*
      expected structure:
      SEQUENCE {
        SEQUENCE {
          OCTET STRING  encrypted CEK,
          OCTET STRING  CEK MAC,
          ...
        },
        [0] {
          OBJECT IDENTIFIER  encryption parameter set,
          [0] {
            SEQUENCE    algorithm identifier,
            BIT STRING  ephemeral public key
          },
          OCTET STRING  ukm
        }
      }
  */

        TElASN1ConstrainedTag tree = TElASN1ConstrainedTag.createInstance();

        int code;
        TElASN1ConstrainedTag cekInfo;
        byte[] encryptedcek;
        byte[] cekMAC;
        byte[] ukm;
        byte[] skcekData;
        TElGOST2001PublicKeyCrypto pcp = null;
        TElGOST3410AlgorithmIdentifier ai;

        try
        {
            // A negative return from loadFromBufferSingle is treated as a parse failure.
            if (tree.loadFromBufferSingle(encryptedKey, 0, encryptedKey != null ? encryptedKey.length : 0) < 0)
                return false;

            // The outer level must be exactly one constructed SEQUENCE.
            if ((tree.getCount() != 1) || (!tree.getField(0).checkType((byte) 0x30, true)))
                return false;

            cekInfo = (TElASN1ConstrainedTag) (tree.getField(0));
            if ((cekInfo.getCount() != 2) || (!cekInfo.getField(0).checkType((byte) 0x30, true)) || (!cekInfo.getField(1).checkType((byte) 0xA0, true)))
                return false;

            // obtaining the encrypted CEK and CMAC
            TElASN1ConstrainedTag sskEncryptedKey = (TElASN1ConstrainedTag) (cekInfo.getField(0));
            // Two or three entries are accepted, but only the first two, the encrypted CEK and its
            // MAC, are read.
            if (sskEncryptedKey.getCount() < 2 || sskEncryptedKey.getCount() > 3 || (!sskEncryptedKey.getField(0).checkType((byte) 0x04, false)))
                return false;

            encryptedcek = ((TElASN1SimpleTag) (sskEncryptedKey.getField(0))).getContent();

            if (!sskEncryptedKey.getField(1).checkType((byte) 0x04, false))
                return false;

            cekMAC = ((TElASN1SimpleTag) (sskEncryptedKey.getField(1))).getContent();

            // ri is the [0] element already type-checked above; it must contain exactly an OID, a
            // [0] and an OCTET STRING.
            TElASN1ConstrainedTag ri = (TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) tree.getField(0)).getField(1));
            if (ri.getCount() != 3 || (!ri.getField(0).checkType((byte) 0x06, false)))
                return false;

            if (!ri.getField(2).checkType((byte) 0x04, false))
                return false;

            ukm = ((TElASN1SimpleTag) (ri.getField(2))).getContent();

            if (!ri.getField(1).checkType((byte) 0xA0, true))
                return false;

            // Reaches the same inner [0] as ri.getField(1) by a longer path; it must hold an
            // AlgorithmIdentifier SEQUENCE and a BIT STRING.
            TElASN1ConstrainedTag epki = (TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tree.getField(0)).getField(1)).getField(1));
            if ((epki.getCount() != 2) || (!epki.getField(0).checkType((byte) 0x30, true)) || (!epki.getField(1).checkType((byte) 0x03, false)))
                return false;
            // creating algorithm identifier
            TElAlgorithmIdentifier algorithmIdentifier = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) (epki.getField(0)));

            if (algorithmIdentifier == null)
                return false;

            try
            {
                // Any identifier type other than GOST3410 returns false, and the finally block
                // frees the identifier in either case.
                if (!(algorithmIdentifier instanceof TElGOST3410AlgorithmIdentifier))
                    return false;

                // checking the algorithm parameter sets identifiers
                ai = (TElGOST3410AlgorithmIdentifier) (algorithmIdentifier);
                // The recipient's identifier is cast without a type check, so it must already be a
                // TElGOST3410AlgorithmIdentifier.
                TElGOST3410AlgorithmIdentifier rai = (TElGOST3410AlgorithmIdentifier) (recipient.getKeyEncryptionAlgorithmIdentifier());
                // All three parameter sets must match byte for byte between the ephemeral key's
                // identifier and the recipient's identifier.
                if (!(SBBufferUtils.compareContent(ai.getPublicKeyParamSet(), rai.getPublicKeyParamSet())) || !(SBBufferUtils.compareContent(ai.getEncryptionParamSet(), rai.getEncryptionParamSet())) || !(SBBufferUtils.compareContent(ai.getDigestParamSet(), rai.getDigestParamSet())))
                    return false;
            }
            finally
            {
                Object[] ai2 = new Object[1];
                ai2[0] = algorithmIdentifier;
                SBUtils.freeAndNil(ai2);
                algorithmIdentifier = (TElAlgorithmIdentifier) ai2[0];
            }

            // Leading zero bytes, including the BIT STRING unused-bits byte, are trimmed and the
            // rest is read as one simple ASN.1 value; for example, content 00 04 40 followed by 64
            // key bytes, as encryptKeyGOST2001 writes it, yields the 64 key bytes.
            skcekData = SBASN1Tree.asn1ReadSimpleValue(SBBufferUtils.trimLeadingZeros(((TElASN1SimpleTag) (epki.getField(1))).getContent()), new int[]{0});
            if ((skcekData == null) || (skcekData.length != 64))
                return false;

            pcp = new TElGOST2001PublicKeyCrypto();
            try
            {
                // The ephemeral key, UKM and MAC are all set on pcp before decrypt, which uses
                // them together with the certificate's key.
                pcp.setKeyMaterial(cert.getKeyMaterial());

                pcp.setEphemeralKey(skcekData);
                pcp.setUKM(ukm);
                pcp.setCEKMAC(cekMAC);

                // Decrypting the content encryption key
                code = pcp.decrypt(encryptedcek, 0, encryptedcek != null ? encryptedcek.length : 0, secretKey[0], 0, 0);

                // The first decrypt's return value sizes the buffer; the second call decrypts into
                // it, and the array is then trimmed to the length actually produced.
                secretKey[0] = (byte[]) ArrayHelper.setLength(secretKey[0], new byte[code], false, true);
                code = pcp.decrypt(encryptedcek, 0, encryptedcek != null ? encryptedcek.length : 0, secretKey[0], 0, code);
                secretKey[0] = (byte[]) ArrayHelper.setLength(secretKey[0], new byte[code], false, true);
                // A produced length of zero counts as failure.
                return code > 0;
            }
            finally
            {
                Object[] ai2 = new Object[1];
                ai2[0] = pcp;
                SBUtils.freeAndNil(ai2);
                pcp = (TElGOST2001PublicKeyCrypto) ai2[0];
            }
        }
        finally
        {
            // tree is freed on every exit, including each early return false above.
            Object[] ai2 = new Object[1];
            ai2[0] = tree;
            SBUtils.freeAndNil(ai2);
            tree = (TElASN1ConstrainedTag) ai2[0];
        }
    }

    /**
     * Unwraps the recipient's encrypted key with a copy of the certificate's RSA key and returns
     * it in secretKey[0]; unlike the OAEP path, no crypto type is set. An exception that the
     * default handler does not rethrow yields false.
     */
    public static final boolean decryptKeyRSA(DecryptKeyState state, TElX509Certificate cert,
        TElPKCS7Recipient recipient, byte[][] secretKey)
    {
        boolean result = true;
        try
        {
            int code;
            // Built with the owner's provider manager so the static helper uses the instance's
            // configured providers.
            TElRSAPublicKeyCrypto pcp = new TElRSAPublicKeyCrypto(state.owner.FCryptoProviderManager, null);
            try
            {
                TElRSAKeyMaterial km = new TElRSAKeyMaterial(state.owner.FCryptoProviderManager,null);
                try
                {
                    // copying key material from certificate
                    km.assign(cert.getKeyMaterial());

                    pcp.setKeyMaterial(km);

                    byte[] encryptedKey = SBBufferUtils.cloneArray(recipient.getEncryptedKey());
                    // Decrypting the secret key material
                    code = pcp.decrypt(encryptedKey, 0, encryptedKey != null ? encryptedKey.length : 0, secretKey[0], 0, 0);

                    // Same two-pass pattern as the GOST path: a sizing call, allocation, the real
                    // call, then a trim to the returned length.
                    secretKey[0] = (byte[]) ArrayHelper.setLength(secretKey[0], new byte[code], false, true);
                    code = pcp.decrypt(encryptedKey, 0, encryptedKey != null ? encryptedKey.length : 0, secretKey[0], 0, code);
                    secretKey[0] = (byte[]) ArrayHelper.setLength(secretKey[0], new byte[code], false, true);
                }
                finally
                {
                    Object[] ai3 = new Object[1];
                    ai3[0] = km;
                    SBUtils.freeAndNil(ai3);
                    km = (TElRSAKeyMaterial) ai3[0];
                }
            }
            finally
            {
                Object[] ai2 = new Object[1];
                ai2[0] = pcp;
                SBUtils.freeAndNil(ai2);
                pcp = (TElRSAPublicKeyCrypto) ai2[0];
            }
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, state.owner.getInternalObjectID()))
                throw e;

            // Reached only when defaultExceptionHandler does not rethrow.
            result = false;
        }

        return result;
    }

    /**
     * Unwraps the key with OAEP padding. When the recipient carries an RSA-OAEP identifier, its
     * MGF, hash and label configure the decryption; otherwise pcp keeps its own settings. As a
     * side effect it sets the owner's FUseOAEP and FOAEPHashAlgorithm, so later encryptKey or
     * fillRecipient calls on the same instance use OAEP with that hash.
     */
    public static final boolean decryptKeyRSAOAEP(DecryptKeyState state, TElX509Certificate cert,
        TElPKCS7Recipient recipient, byte[][] secretKey)
    {
        try
        {
            int code;
            TElRSAPublicKeyCrypto pcp = new TElRSAPublicKeyCrypto(state.owner.FCryptoProviderManager,null);
            try
            {
                TElRSAKeyMaterial km = new TElRSAKeyMaterial(state.owner.FCryptoProviderManager, null);
                try
                {
                    // copying key material from certificate
                    km.assign(cert.getKeyMaterial());

                    if (recipient.getKeyEncryptionAlgorithmIdentifier() instanceof TElRSAOAEPAlgorithmIdentifier)
                    {
                        TElRSAOAEPAlgorithmIdentifier rsaoaepai = (TElRSAOAEPAlgorithmIdentifier) (recipient.getKeyEncryptionAlgorithmIdentifier());
                        // The MGF is derived from the MGF hash named in the identifier.
                        km.setMGFAlgorithm(SBConstants.mgf1AlgorithmByHash(rsaoaepai.getMGFHashAlgorithm()));
                        // The hash named in the recipient's identifier is used. The processor's
                        // OAEP hash applies only when the identifier names none.
                        km.setHashAlgorithm(rsaoaepai.getHashAlgorithm() != 32767 ? rsaoaepai.getHashAlgorithm() : state.owner.getOAEPHashAlgorithm());

                        // When neither the identifier nor the instance names a hash, the fixed
                        // value 28929 is used.
                        if (km.getHashAlgorithm() == 32767)
                            km.setHashAlgorithm(28929);

                        // pcp takes the settled values from km so the two objects agree.
                        pcp.setMGFAlgorithm(km.getMGFAlgorithm());
                        pcp.setHashAlgorithm(km.getHashAlgorithm());
                        pcp.setStrLabel(((TElRSAOAEPAlgorithmIdentifier)(recipient.getKeyEncryptionAlgorithmIdentifier())).getStrLabel());

                        // Written back to the owner so that later key encryption on this instance
                        // takes the OAEP path with this hash.
                        state.owner.FUseOAEP = true;
                        state.owner.FOAEPHashAlgorithm = km.getHashAlgorithm();
                    }

                    pcp.setKeyMaterial(km);
                    // OAEP is selected even when the recipient's identifier is not an OAEP
                    // identifier.
                    pcp.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);

                    byte[] encryptedKey = SBBufferUtils.cloneArray(recipient.getEncryptedKey());
                    // Decrypting the secret key material
                    code = pcp.decrypt(encryptedKey, 0, encryptedKey != null ? encryptedKey.length : 0, secretKey[0], 0, 0);

                    secretKey[0] = (byte[]) ArrayHelper.setLength(secretKey[0], new byte[code], false, true);
                    code = pcp.decrypt(encryptedKey, 0, encryptedKey != null ? encryptedKey.length : 0, secretKey[0], 0, code);
                    secretKey[0] = (byte[]) ArrayHelper.setLength(secretKey[0], new byte[code], false, true);
                }
                finally
                {
                    Object[] ai3 = new Object[1];
                    ai3[0] = km;
                    SBUtils.freeAndNil(ai3);
                    km = (TElRSAKeyMaterial) ai3[0];
                }
            }
            finally
            {
                Object[] ai2 = new Object[1];
                ai2[0] = pcp;
                SBUtils.freeAndNil(ai2);
                pcp = (TElRSAPublicKeyCrypto) ai2[0];
            }
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, state.owner.getInternalObjectID()))
                throw e;

            return false;
        }

        return true;
    }

    /**
     * Wraps secretKey for a GOST2001 certificate. It generates an ephemeral key pair on the
     * certificate's parameter sets, encrypts against the certificate's public key, and packs the
     * encrypted CEK, MAC, encryption parameter OID, public-key algorithm identifier, ephemeral
     * public key and UKM into the layout that decryptKeyGOST2001 parses. It returns false without
     * writing encryptedKey[0] if encryption yields nothing or the ephemeral public key is not 64
     * bytes.
     */
    public static final boolean encryptKeyGOST2001(EncryptKeyState state, byte[] secretKey,
        TElX509Certificate cert, byte[][] encryptedKey)
    {
        boolean result = false;
        // Mutable length holder passed to savePublic and saveToBuffer; its value after each call
        // is read back as a length.
        TSBInteger size = new TSBInteger();
        byte[] encryptedCek = new byte[0];
        byte[] cekMAC = new byte[0];
        byte[] ephemeralPublicKey = new byte[0];
        byte[] ephemeralKeyValue = new byte[0];
        byte[] ukm = SBUtils.emptyArray();

        try
        {
            TElGOST2001KeyMaterial localKeyMaterial = new TElGOST2001KeyMaterial();
            TElGOST2001PublicKeyCrypto pc = new TElGOST2001PublicKeyCrypto();
            boolean notSuccess;
            try
            {
                // generating the ephemeral key
                localKeyMaterial.setParamSet(((TElGOST2001KeyMaterial) (cert.getKeyMaterial())).getParamSet());
                localKeyMaterial.setDigestParamSet(((TElGOST2001KeyMaterial) (cert.getKeyMaterial())).getDigestParamSet());
                localKeyMaterial.setEncryptionParamSet(((TElGOST2001KeyMaterial) (cert.getKeyMaterial())).getEncryptionParamSet());
                // The ephemeral pair must use the certificate's three parameter sets, because
                // decryptKeyGOST2001 compares the sets carried in the identifier written below.
                localKeyMaterial.generate();

                pc.setKeyMaterial(localKeyMaterial);

                // 64 bytes is the public key size this code expects; decryptKeyGOST2001 rejects
                // any other length.
                TSBInteger.assign(64).fpcDeepCopy(size);

                ephemeralPublicKey = (byte[]) ArrayHelper.setLength(ephemeralPublicKey, new byte[TSBInteger.assign(size)], false, true);
                // passing the certificate's public key as the peer key
                ((TElGOST2001KeyMaterial) (cert.getKeyMaterial())).savePublic(ephemeralPublicKey, 0, size);

                // pc now holds the freshly generated local key pair and the certificate's public
                // key as the other party.
                pc.setEphemeralKey(ephemeralPublicKey);

                TSBInteger.assign(0).fpcDeepCopy(size);
                // Sizing call with a zero-size output; its result becomes the buffer length.
                TSBInteger.assign(pc.encrypt(secretKey, 0, secretKey != null ? secretKey.length : 0, encryptedCek, 0, TSBInteger.assign(size))).fpcDeepCopy(size);

                encryptedCek = (byte[]) ArrayHelper.setLength(encryptedCek, new byte[TSBInteger.assign(size)], false, true);

                TSBInteger.assign(pc.encrypt(secretKey, 0, secretKey != null ? secretKey.length : 0, encryptedCek, 0, TSBInteger.assign(size))).fpcDeepCopy(size);
                encryptedCek = (byte[]) ArrayHelper.setLength(encryptedCek, new byte[TSBInteger.assign(size)], false, true);

                // A size of zero after the real call is treated as failure.
                if (!TSBInteger.equal(size, 0))
                {
                    // MAC and UKM are read only after encrypt, so they belong to this encryption.
                    cekMAC = pc.getCEKMAC();
                    ukm = pc.getUKM();
                    TSBInteger.assign(64).fpcDeepCopy(size);

                    ephemeralPublicKey = (byte[]) ArrayHelper.setLength(ephemeralPublicKey, new byte[TSBInteger.assign(size)], false, true);

                    // saving the ephemeral public key
                    localKeyMaterial.savePublic(ephemeralPublicKey, 0, size);

                    // Counts as failure unless exactly 64 bytes of ephemeral public key were
                    // saved.
                    notSuccess = TSBInteger.not_equal(size, 64);
                }
                else
                    notSuccess = true;
            }
            finally
            {
                // The local key pair and pc are freed before the tree is built; only the byte
                // arrays read from them are used afterwards.
                Object[] ai2 = new Object[1];
                ai2[0] = localKeyMaterial;
                SBUtils.freeAndNil(ai2);
                localKeyMaterial = (TElGOST2001KeyMaterial) ai2[0];

                Object[] ai3 = new Object[1];
                ai3[0] = pc;
                SBUtils.freeAndNil(ai3);
                pc = (TElGOST2001PublicKeyCrypto) ai3[0];
            }

            // If there are no errors, creating the output ASN.1 structure containing encrypted CEK
            if (!notSuccess)
            {
                TElASN1ConstrainedTag tree = TElASN1ConstrainedTag.createInstance();
                try
                {
                    // Mirrors the layout in decryptKeyGOST2001: a SEQUENCE holding a SEQUENCE of
                    // the encrypted CEK and MAC, followed by a [0] block.
                    tree.setTagId((byte) 0x30);
                    TElASN1ConstrainedTag cekInfo = (TElASN1ConstrainedTag) (tree.getField(tree.addField(true)));
                    cekInfo.setTagId((byte) 0x30);

                    TElASN1SimpleTag sskEncryptedKey = (TElASN1SimpleTag) (cekInfo.getField(cekInfo.addField(false)));
                    sskEncryptedKey.setTagId((byte) 0x04);
                    sskEncryptedKey.setContent(encryptedCek);

                    sskEncryptedKey = (TElASN1SimpleTag) (cekInfo.getField(cekInfo.addField(false)));
                    sskEncryptedKey.setTagId((byte) 0x04);
                    sskEncryptedKey.setContent(cekMAC);

                    TElASN1ConstrainedTag ri = (TElASN1ConstrainedTag) (tree.getField(tree.addField(true)));

                    ri.setTagId((byte) 0xA0);

                    TElASN1SimpleTag alg = (TElASN1SimpleTag) (ri.getField(ri.addField(false)));
                    alg.setTagId((byte) 0x06);
                    alg.setContent(((TElGOST2001KeyMaterial) (cert.getKeyMaterial())).getEncryptionParamSet());

                    TElASN1ConstrainedTag ap = (TElASN1ConstrainedTag) (ri.getField(ri.addField(true)));
                    ap.setTagId((byte) 0xA0);
                    ap.addField(true);
                    // Stores the certificate's public-key AlgorithmIdentifier, which the decrypt
                    // side compares against the recipient's identifier.
                    cert.getPublicKeyAlgorithmIdentifier().saveToTag((TElASN1ConstrainedTag) (ap.getField(0)));

                    TElASN1SimpleTag epki = (TElASN1SimpleTag) (ap.getField(ap.addField(false)));
                    epki.setTagId((byte) 0x03);
                    // the value is the OCTET STRING containing the ephemeral public key
                    ephemeralKeyValue = (byte[]) ArrayHelper.setLength(ephemeralKeyValue, new byte[3 + (ephemeralPublicKey != null ? ephemeralPublicKey.length : 0)] , false, true);
                    SBBufferUtils.sbMove(ephemeralPublicKey, 0, ephemeralKeyValue, 3, ephemeralPublicKey != null ? ephemeralPublicKey.length : 0);
                    // BIT STRING content is 0x00 for zero unused bits, then OCTET STRING tag 0x04
                    // and a one-byte length; with 64 key bytes the content is 67 bytes and the
                    // length byte is 0x40.
                    ephemeralKeyValue[0] = 0x00;
                    ephemeralKeyValue[1] = 0x04;
                    // A short-form length is enough here because the key length of 64 is below
                    // 128.
                    ephemeralKeyValue[2] = (byte) ((ephemeralPublicKey != null ? ephemeralPublicKey.length : 0) & 0xFF);
                    epki.setContent(ephemeralKeyValue);

                    sskEncryptedKey = (TElASN1SimpleTag) (ri.getField(ri.addField(false)));
                    sskEncryptedKey.setTagId((byte) 0x04);
                    sskEncryptedKey.setContent(SBBufferUtils.cloneArray(ukm));

                    // Same sizing pattern for serialization: saveToBuffer with size 0 reports the
                    // needed length, the buffer is allocated, and the tree is then written into
                    // it.
                    TSBInteger.assign(0).fpcDeepCopy(size);
                    tree.saveToBuffer(encryptedKey[0], 0, size);
                    encryptedKey[0] = (byte[]) ArrayHelper.setLength(encryptedKey[0], new byte[TSBInteger.assign(size)] , false, true);
                    tree.saveToBuffer(encryptedKey[0], 0, size);
                    encryptedKey[0] = (byte[]) ArrayHelper.setLength(encryptedKey[0], new byte[TSBInteger.assign(size)], false, true);
                }
                finally
                {
                    Object[] ai3 = new Object[1];
                    ai3[0] = tree;
                    SBUtils.freeAndNil(ai3);
                    tree = (TElASN1ConstrainedTag) ai3[0];
                }

                // Set only after the tree has been serialized into encryptedKey[0].
                result = true;
            }
        }
        finally
        {

            // All intermediate arrays, including the encrypted CEK and UKM, are released on every
            // exit.
            byte[][] ref = new byte[1][];
            ArrayHelper.initArray(ref, 0);
            ref[0] = encryptedCek;
            byte[][] ref2 = new byte[1][];
            ArrayHelper.initArray(ref2, 0);
            ref2[0] = ukm;
            byte[][] ref3 = new byte[1][];
            ArrayHelper.initArray(ref3, 0);
            ref3[0] = cekMAC;
            byte[][] ref4 = new byte[1][];
            ArrayHelper.initArray(ref4, 0);
            ref4[0] = ephemeralPublicKey;
            byte[][] ref5 = new byte[1][];
            ArrayHelper.initArray(ref5, 0);
            ref5[0] = ephemeralKeyValue;
            SBUtils.releaseArrays(ref, ref2, ref3, ref4, ref5);
        }

        return result;
    }

    /**
     * Encrypts secretKey with a copy of the certificate's RSA key using the rsapktPKCS1 crypto
     * type and returns the result in encryptedKey[0]; an exception that the handler does not
     * rethrow yields false.
     */
    public static final boolean encryptKeyRSA(EncryptKeyState state, byte[] secretKey, TElX509Certificate cert, byte[][] encryptedKey)
    {
        boolean result = true;
        try
        {
            int code;
            TElRSAPublicKeyCrypto pcp = new TElRSAPublicKeyCrypto(state.owner.FCryptoProviderManager,null);
            try
            {
                TElRSAKeyMaterial km = new TElRSAKeyMaterial(state.owner.FCryptoProviderManager,null);
                try
                {
                    // copying key material from certificate
                    km.assign(cert.getKeyMaterial());

                    pcp.setKeyMaterial(km);
                    pcp.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);

                    // Encrypting the secret key material
                    code = pcp.encrypt(secretKey, 0, secretKey != null ? secretKey.length : 0, encryptedKey[0], 0, 0);
                    // Buffer sized from the first call's return value, then filled and trimmed to
                    // the second call's count.
                    encryptedKey[0] = (byte[]) ArrayHelper.setLength(encryptedKey[0], new byte[code], false, true);
                    code = pcp.encrypt(secretKey, 0, secretKey != null ? secretKey.length : 0, encryptedKey[0], 0, code);

                    encryptedKey[0] = (byte[]) ArrayHelper.setLength(encryptedKey[0], new byte[code], false, true);
                }
                finally
                {
                    Object[] ai3 = new Object[1];
                    ai3[0] = km;
                    SBUtils.freeAndNil(ai3);
                    km = (TElRSAKeyMaterial) ai3[0];
                }
            }
            finally
            {
                Object[] ai2 = new Object[1];
                ai2[0] = pcp;
                SBUtils.freeAndNil(ai2);
                pcp = (TElRSAPublicKeyCrypto) ai2[0];
            }
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, state.owner.getInternalObjectID()))
                throw e;

            result = false;
        }

        return result;
    }

    /**
     * OAEP counterpart of encryptKeyRSA. A hashAlgorithm of 32767 leaves km and pcp with the hash
     * they already hold; any other value is set on both.
     */
    public static final boolean encryptKeyRSAOAEP(EncryptKeyState state, byte[] secretKey, TElX509Certificate cert, int hashAlgorithm, byte[][] encryptedKey)
    {
        try
        {
            int code;
            TElRSAPublicKeyCrypto pcp = new TElRSAPublicKeyCrypto(state.owner.FCryptoProviderManager,null);
            try
            {
                TElRSAKeyMaterial km = new TElRSAKeyMaterial(state.owner.FCryptoProviderManager, null);
                try
                {
                    // copying key material from certificate
                    km.assign(cert.getKeyMaterial());

                    pcp.setKeyMaterial(km);
                    pcp.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);

                    if (hashAlgorithm != 32767)
                    {
                        km.setHashAlgorithm(hashAlgorithm);
                        pcp.setHashAlgorithm(hashAlgorithm);
                    }
                    // Encrypting the secret key material
                    code = pcp.encrypt(secretKey, 0, secretKey != null ? secretKey.length : 0, encryptedKey[0], 0, 0);
                    encryptedKey[0] = (byte[]) ArrayHelper.setLength(encryptedKey[0], new byte[code], false, true);
                    code = pcp.encrypt(secretKey, 0, secretKey != null ? secretKey.length : 0, encryptedKey[0], 0, code);

                    encryptedKey[0] = (byte[]) ArrayHelper.setLength(encryptedKey[0], new byte[code], false, true);
                }
                finally
                {
                    Object[] ai3 = new Object[1];
                    ai3[0] = km;
                    SBUtils.freeAndNil(ai3);
                    km = (TElRSAKeyMaterial) ai3[0];
                }
            }
            finally
            {
                Object[] ai2 = new Object[1];
                ai2[0] = pcp;
                SBUtils.freeAndNil(ai2);
                pcp = (TElRSAPublicKeyCrypto) ai2[0];
            }
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, state.owner.getInternalObjectID()))
                throw e;

            return false;
        }

        return true;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * When FAlignEncryptedKey is set and the encrypted value is shorter than the certificate's RSA
     * modulus, returns a copy left-padded with zeros to the modulus length; otherwise it returns a
     * plain copy. For example, a 256-byte modulus and a 255-byte value give one leading zero byte.
     * With alignment on, the certificate's key material must be TElRSAKeyMaterial.
     */
    public final byte[] alignEncrypted(byte[] encrypted, TElX509Certificate cert)
	{
		byte[] cloned;
		if (FAlignEncryptedKey)
		{
			byte[] modulus = ((TElRSAKeyMaterial) (cert.getKeyMaterial())).getPublicModulus();
			if ((encrypted != null ? encrypted.length : 0) < (modulus != null ? modulus.length : 0))
			{
				modulus = ((TElRSAKeyMaterial) (cert.getKeyMaterial())).getPublicModulus();
				int modulusLength = modulus != null ? modulus.length : 0;
				int prependedZeroesCount = modulusLength - (encrypted != null ? encrypted.length : 0);
				// The padded buffer is zero-filled first, and the value is then moved to the end,
				// so the leading gap stays zero.
				cloned = (byte[]) ArrayHelper.setLength(new byte[0], new byte[modulusLength], false, true);
				ArrayHelper.fill(cloned, cloned != null ? cloned.length : 0, (byte) 0);
				SBBufferUtils.sbMove(encrypted, 0, cloned, prependedZeroesCount, encrypted != null ? encrypted.length : 0);
				return cloned;
			}
		}

		cloned = SBBufferUtils.cloneArray(encrypted);
		return cloned;
	}

	/**
	 * Recovers the content-encryption key into secretKey[0]. Locally, the code of the recipient's
	 * key-encryption OID routes 0 to decryptKeyRSA, 12 to decryptKeyRSAOAEP and 24 to
	 * decryptKeyGOST2001, and any other code returns false. When FRemoteDecryption is set, the
	 * FOnRemoteDecrypt handler is used instead.
	 */
	public final boolean decryptKey(TElX509Certificate certificate, TElPKCS7Recipient recipient, byte[][] secretKey)
	{
		boolean result = false;
		int algCode;
		DecryptKeyState state = new DecryptKeyState();
		state.owner = this;

		if (!FRemoteDecryption)
		{
			algCode = SBConstants.getPKAlgorithmByOID(recipient.getKeyEncryptionAlgorithm());
			// selecting the key decryption method by the algorithm
			if (algCode == 0)
			{
				// The helper works on a one-element holder, and whatever it leaves there is copied
				// back into secretKey[0].
				byte[][] ref = new byte[1][];
				ArrayHelper.initArray(ref, 0);
				ref[0] = secretKey[0];
				result = decryptKeyRSA(state, certificate, recipient, ref);
				secretKey[0] = ref[0];
			}
			else if (algCode == 12)
			{
				byte[][] ref = new byte[1][];
				ArrayHelper.initArray(ref, 0);
				ref[0] = secretKey[0];
				result = decryptKeyRSAOAEP(state, certificate, recipient, ref);
				secretKey[0] = ref[0];
			}
			else if (algCode == 24)
			{
				byte[][] ref = new byte[1][];
				ArrayHelper.initArray(ref, 0);
				ref[0] = secretKey[0];
				result = decryptKeyGOST2001(state, certificate, recipient, ref);
				secretKey[0] = ref[0];
			}
		}
		else
		{
			TSBMessageDecryptorRemoteDecryptEvent template_FOnRemoteDecrypt = FOnRemoteDecrypt;
            // The handler is invoked only if one is assigned.
            if (template_FOnRemoteDecrypt.method.method != null)
            {
				byte[][] ref = new byte[1][];
				ArrayHelper.initArray(ref, 0);
				ref[0] = secretKey[0];
				template_FOnRemoteDecrypt.invoke(TElMessageProcessor.this, recipient, certificate, ref);
				secretKey[0] = ref[0];
            }

			// In remote mode, success means a non-empty key; with no handler, the result depends
			// only on what secretKey[0] held on entry.
			result = (secretKey[0] != null && secretKey[0].length > 0);
		}
		return result;
	}

    /**
     * Returns true to continue: the cancel flag starts false, and only an assigned FOnProgress
     * handler can set it. The callers in this class pass the overall size as the first argument
     * and the processed count as the second.
     */
    public final boolean doProgress(long position, long total)
    {
        TSBBoolean ticancel = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(ticancel);
        TSBProgressEvent template_FOnProgress = FOnProgress;
        if (template_FOnProgress.method.method != null)
            template_FOnProgress.invoke(TElMessageProcessor.this, position, total, ticancel);
        return TSBBoolean.not(ticancel);
    }

    /**
     * Dispatches on the certificate's public-key algorithm code: code 12, or code 0 with FUseOAEP,
     * goes to encryptKeyRSAOAEP with oaepHashAlgorithm; code 0 otherwise goes to encryptKeyRSA;
     * code 24 goes to encryptKeyGOST2001. Any other code returns false and leaves encryptedKey[0]
     * untouched.
     */
    public final boolean encryptKey(byte[] secretKey, TElX509Certificate certificate, int oaepHashAlgorithm, byte[][] encryptedKey)
    {
        boolean result = false;
        int algCode;
        EncryptKeyState state = new EncryptKeyState();
        state.owner = this;

        algCode = certificate.getPublicKeyAlgorithm();
        // && binds tighter than ||, so the test reads as (code 0 and FUseOAEP) or code 12.
        if ((algCode == 0) && (state.owner.FUseOAEP) || (algCode == 12))
        {
            byte[][] ref = new byte[1][];
            ArrayHelper.initArray(ref, 0);
            ref[0] = encryptedKey[0];
            result = encryptKeyRSAOAEP(state, secretKey, certificate, oaepHashAlgorithm, ref);
            encryptedKey[0] = ref[0];
        }
        else if (algCode == 0)
        {
            byte[][] ref = new byte[1][];
            ArrayHelper.initArray(ref, 0);
            ref[0] = encryptedKey[0];
            result = encryptKeyRSA(state, secretKey, certificate, ref);
            encryptedKey[0] = ref[0];
        }
        else if (algCode == 24)
        {
            byte[][] ref = new byte[1][];
            ArrayHelper.initArray(ref, 0);
            ref[0] = encryptedKey[0];
            result = encryptKeyGOST2001(state, secretKey, certificate, ref);
            encryptedKey[0] = ref[0];
        }
        return result;
    }

    /**
     * Fills a recipient entry for the certificate: version 0, the issuer name and serial number,
     * the key-encryption algorithm and its parameters, and the encrypted secretKey. The algorithm
     * choice uses the same test as encryptKey, so the identifier written here matches the padding
     * encryptKey applies. It returns false for unsupported algorithms or when encryption fails, in
     * which case the issuer and algorithm fields may already have been written.
     */
    public final boolean fillRecipient(TElPKCS7Recipient recipient, TElX509Certificate certificate, byte[] secretKey)
    {
        byte[] tmpSecretKey = new byte[0];

        recipient.setVersion(0);
        byte[] certSerialNumber = SBX509.getOriginalSerialNumber(certificate);
        recipient.getIssuer().setSerialNumber(certSerialNumber);
        // The issuer list is sized first and then filled entry by entry with the OID, value, tag
        // and group copied from the certificate's issuer.
        recipient.getIssuer().getIssuer().setCount(certificate.getIssuerRDN().getCount());
        for (int k = 0, _end_k = certificate.getIssuerRDN().getCount() - 1; k <= _end_k; k++)
        {
            recipient.getIssuer().getIssuer().setOID(k, SBBufferUtils.cloneArray(certificate.getIssuerRDN().getOID(k)));
            recipient.getIssuer().getIssuer().setValue(k, SBBufferUtils.cloneArray(certificate.getIssuerRDN().getValue(k)));
            recipient.getIssuer().getIssuer().setTag(k, (byte) (certificate.getIssuerRDN().getTag(k) & 0xFF));
            recipient.getIssuer().getIssuer().setGroup(k, certificate.getIssuerRDN().getGroup(k));
        }

        if ((certificate.getPublicKeyAlgorithm() == 0) && (FUseOAEP) || (certificate.getPublicKeyAlgorithm() == 12))
        {
            TElRSAOAEPAlgorithmIdentifier ai;
            int ohal;

            ai = new TElRSAOAEPAlgorithmIdentifier();
            try
            {
                // For code 12 with no instance hash set, the hash is derived from the certificate
                // key's MGF; otherwise the instance's hash is used, or 28932 when that is unset.
                // For example, FOAEPHashAlgorithm 32767 on a code 0 certificate gives 28932.
                if (certificate.getPublicKeyAlgorithm() == 12 && getOAEPHashAlgorithm() == 32767)
                    ohal = SBConstants.hashAlgorithmByMGF1(((TElRSAKeyMaterial) (certificate.getKeyMaterial())).getMGFAlgorithm());
                else
                    ohal = getOAEPHashAlgorithm() != 32767 ? getOAEPHashAlgorithm() : 28932;

                ai.assign(certificate.getPublicKeyAlgorithmIdentifier());
                // The same hash is written as both the OAEP hash and the MGF hash, and the same
                // ohal is later passed to encryptKey so the encryption matches these parameters.
                ai.setMGF(513);
                ai.setMGFHashAlgorithm(ohal);
                ai.setHashAlgorithm(ohal);

                ai.setWriteDefaults(true);
                recipient.setKeyEncryptionAlgorithm(TByteArrayConst.assign_2(SBConstants.SB_OID_RSAOAEP));
                recipient.setKeyEncryptionAlgorithmParams(ai.writeParameters());
            }
            finally
            {
                Object[] ai2 = new Object[1];
                ai2[0] = ai;
                SBUtils.freeAndNil(ai2);
                ai = (TElRSAOAEPAlgorithmIdentifier) ai2[0];
            }

            byte[][] ref = new byte[1][];
            ArrayHelper.initArray(ref, 0);
            ref[0] = tmpSecretKey;

            // ohal outlives the freed identifier and selects the hash in encryptKeyRSAOAEP.
            boolean tres = encryptKey(secretKey, certificate, ohal, ref);
            byte[] tmpEncryptedKey = ref[0];
            if (!tres)
                return false;

            // alignEncrypted pads the result to the modulus length when FAlignEncryptedKey is set.
            recipient.setEncryptedKey(alignEncrypted(tmpEncryptedKey, certificate));
            return true;
        }
        else if (certificate.getPublicKeyAlgorithm() == 0)
        {
            recipient.setKeyEncryptionAlgorithm(SBConstants.getOIDByPKAlgorithm(0));
            recipient.setKeyEncryptionAlgorithmParams(SBUtils.emptyArray());

            byte[][] ref = new byte[1][];
            ArrayHelper.initArray(ref, 0);
            ref[0] = tmpSecretKey;

            // The hash argument is not used on this non-OAEP path.
            boolean tres = encryptKey(secretKey, certificate, 32767, ref);
            byte[] tmpEncryptedKey = ref[0];
            if (!tres)
                return false;
            recipient.setEncryptedKey(alignEncrypted(tmpEncryptedKey, certificate));
            return true;
        }
        else if (certificate.getPublicKeyAlgorithm() == 24)
        {
            TElGOST3410AlgorithmIdentifier ai = new TElGOST3410AlgorithmIdentifier();
            // The new identifier is attached to the recipient, filled from the certificate's
            // identifier, and then used as the source of the OID and parameters.
            recipient.setKeyEncryptionAlgorithmIdentifier(ai);
            recipient.getKeyEncryptionAlgorithmIdentifier().assign(certificate.getPublicKeyAlgorithmIdentifier());
            recipient.setKeyEncryptionAlgorithm(recipient.getKeyEncryptionAlgorithmIdentifier().getAlgorithmOID());
            // selecting the parameter set
            recipient.setKeyEncryptionAlgorithmParams(recipient.getKeyEncryptionAlgorithmIdentifier().writeParameters());

            // FGOSTParamSet is filled only while empty, so a value set through setGOSTParamSet or
            // by an earlier call is kept.
            if ((FGOSTParamSet == null) || (FGOSTParamSet.length == 0))
                FGOSTParamSet = ((TElGOST3410AlgorithmIdentifier) (certificate.getPublicKeyAlgorithmIdentifier())).getEncryptionParamSet();

            byte[][] ref = new byte[1][];
            ArrayHelper.initArray(ref, 0);
            ref[0] = tmpSecretKey;
            boolean tres = encryptKey(secretKey, certificate, 32767, ref);
            byte[] tmpEncryptedKey = ref[0];
            if (!tres)
                return false;

            // GOST output is stored as produced; alignment applies only to the RSA branches.
            recipient.setEncryptedKey(tmpEncryptedKey);
            return true;
        }

        return false;
    }

    /**
     * Unwraps the recipient's key with a crypto object picked by a factory from the key-encryption
     * OID, producing key material for the content's encryption algorithm and parameters. Only
     * symmetric key material is accepted. When an error is not rethrown by the handler, cek[0] is
     * set to null and false is returned.
     */
    public final boolean importEncryptedSymmetricKey(TElX509Certificate certificate, TElPKCS7Recipient recipient, TElPKCS7EncryptedContent encryptedContent, TElSymmetricKeyMaterial[] cek)
	{
		boolean result = false;

		try
		{
			TElPublicKeyCryptoFactory keyFactory = new TElPublicKeyCryptoFactory(FCryptoProviderManager, null);
			TElPublicKeyCrypto pkc;
			try
			{
				// The factory is freed right after pkc is created; pkc itself is freed in the
				// later finally block.
				pkc = keyFactory.createInstance(recipient.getKeyEncryptionAlgorithm());
			}
			finally
			{
				Object[] ai2 = new Object[1];
				ai2[0] = keyFactory;
				SBUtils.freeAndNil(ai2);
				keyFactory = (TElPublicKeyCryptoFactory) ai2[0];
			}

			try
			{
				pkc.setKeyMaterial(certificate.getKeyMaterial());

				byte[] encryptedKey = SBBufferUtils.cloneArray(recipient.getEncryptedKey());

				TElKeyMaterial km = pkc.decryptKey(encryptedKey, 0, encryptedKey != null ? encryptedKey.length : 0,
						encryptedContent.getContentEncryptionAlgorithm(),
						encryptedContent.getContentEncryptionAlgorithmParams());
				if (km instanceof TElSymmetricKeyMaterial)
				{
					cek[0] = (TElSymmetricKeyMaterial) (km);
				}
				else
				{
					// A non-symmetric result is turned into an exception, so the catch below
					// clears cek[0] and returns false.
					throw new EObnoRixError("");
				}
				result = true;
			}
			finally
			{
				Object[] ai4 = new Object[1];
				ai4[0] = pkc;
				SBUtils.freeAndNil(ai4);
				pkc = (TElPublicKeyCrypto) ai4[0];
			}
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;

			cek[0] = null;
			result = false;
		}
		return result;
	}

    /**
     * Always throws; every progress check in this class calls it when doProgress returns false.
     */
    public final void raiseCancelledByUserError()
	{
		throw new EElMessageUserCancelledError(8213, "Cancelled by user");
	}

    public boolean getAlignEncryptedKey()
    {
        return FAlignEncryptedKey;
    }

    public void setAlignEncryptedKey(boolean value)
    {
        FAlignEncryptedKey = value;
    }

    public TElCustomCryptoProviderManager getCryptoProviderManager()
    {
        return FCryptoProviderManager;
    }

    public final void setCryptoProviderManager(TElCustomCryptoProviderManager value)
    {
        FCryptoProviderManager = value;
    }

    public void setGOSTParamSet(byte[] value)
    {
        FGOSTParamSet = SBBufferUtils.cloneArray(value);
    }

    public String getErrorInfo()
    {
        return FErrorInfo;
    }

    public int getOAEPHashAlgorithm()
    {
        return FOAEPHashAlgorithm;
    }

    public void setOAEPHashAlgorithm(int value)
    {
        FOAEPHashAlgorithm = value;
    }

    public TSBProgressEvent getOnProgress()
    {
        // Returns a separate object filled from the stored event, so changes to the returned event
        // do not alter FOnProgress.
        TSBProgressEvent dummy = new TSBProgressEvent();
        FOnProgress.fpcDeepCopy(dummy);
        return dummy;
    }

    public void setOnProgress(TSBProgressEvent value)
    {
        // Copies into the existing field object rather than replacing the reference.
        value.fpcDeepCopy(FOnProgress);
    }

    /**
     * Signs an already computed digest with the rsapktPKCS1 crypto type and an algorithm prefix
     * built from hashFunctionOID, and returns the signature in signature[0].
     */
    public final boolean signRSA(TElX509Certificate certificate, byte[] digest, byte[] hashFunctionOID, byte[][] signature)
    {
        boolean result = false;
        try
        {
            int code;
            TElRSAPublicKeyCrypto pcp = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
            try
            {
                TElRSAKeyMaterial km = new TElRSAKeyMaterial(FCryptoProviderManager, null);
                try
                {
                    // copying key material from certificate
                    km.assign(certificate.getKeyMaterial());


                    pcp.setKeyMaterial(km);

                    // 1. specify the algorithm prefix & hash function algorithm
                    // 2. specify the algorithm to use
                    // 3. specify the pkc.InputIsHash field value
                    pcp.setUseAlgorithmPrefix(true);
                    pcp.setHashFuncOID(hashFunctionOID);
                    // The hash algorithm code is looked up from the same OID used for the prefix,
                    // so the two agree.
                    pcp.setHashAlgorithm(SBConstants.getAlgorithmByOID(hashFunctionOID, false));
                    pcp.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                    pcp.setInputIsHash(true);

                    // Signing the digest value
                    code = pcp.signDetached(digest, 0, digest != null ? digest.length : 0, signature[0], 0, 0);
                    // Two-pass sizing: the first signDetached result sizes the buffer, the second
                    // fills it, and the array is trimmed to the final count.
                    signature[0] = (byte[]) ArrayHelper.setLength(signature[0], new byte[code], false, true);
                    code = pcp.signDetached(digest, 0, digest != null ? digest.length : 0, signature[0], 0, code);
                    signature[0] = (byte[]) ArrayHelper.setLength(signature[0], new byte[code], false, true);
                }
                finally
                {
                    Object[] ai3 = new Object[1];
                    ai3[0] = km;
                    SBUtils.freeAndNil(ai3);
                    km = (TElRSAKeyMaterial) ai3[0];
                }
            }
            finally
            {
                Object[] ai2 = new Object[1];
                ai2[0] = pcp;
                SBUtils.freeAndNil(ai2);
                pcp = (TElRSAPublicKeyCrypto) ai2[0];
            }
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;

            return false;
        }

        // Reached only when signing completed without an exception; the catch returns false.
        result = true;
        return result;
    }

    /**
     * Verifies the signer's encrypted digest as a DSA signature over the given digest, using a
     * copy of the certificate's key; returns false on a mismatch or on an exception the handler
     * does not rethrow.
     */
    public final boolean verifyDSA(TElX509Certificate certificate, TElPKCS7Signer signer, byte[] digest)
    {
        boolean result = false;
        try
        {
            int code;
            TElDSAPublicKeyCrypto pcp = new TElDSAPublicKeyCrypto(FCryptoProviderManager,null);
            try
            {
                TElDSAKeyMaterial km1 = new TElDSAKeyMaterial(FCryptoProviderManager,null);
                try
                {
                    // copying key material from certificate
                    km1.assign(certificate.getKeyMaterial());

                    // Makes pcp treat the digest argument as the hash value itself.
                    pcp.setInputIsHash(true);
                    pcp.setKeyMaterial(km1);

                    // verifying the signature over the digest
                    code = pcp.verifyDetached(digest, 0, digest != null ? digest.length : 0,
                            signer.getEncryptedDigest(), 0,
                            signer.getEncryptedDigest() != null ? signer.getEncryptedDigest().length : 0).fpcOrdinal();

                    // ordinal 0 means a valid signature
                    result = (code == 0);
                }
                finally
                {
                    Object[] ai3 = new Object[1];
                    ai3[0] = km1;
                    SBUtils.freeAndNil(ai3);
                    km1 = (TElDSAKeyMaterial) ai3[0];
                }
            }
            finally
            {
                Object[] ai2 = new Object[1];
                ai2[0] = pcp;
                SBUtils.freeAndNil(ai2);
                pcp = (TElDSAPublicKeyCrypto) ai2[0];
            }
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;

            return false;
        }

        return result;
    }

    /**
     * Same flow as verifyDSA for ECDSA; the crypto object is created for the signer's digest
     * encryption algorithm, and its hash is taken from the signer's digest algorithm OID.
     */
    public final boolean verifyECDSA(TElX509Certificate certificate, TElPKCS7Signer signer, byte[] digest)
    {
        boolean result = false;
        try
        {
            int code;
            TElECDSAPublicKeyCrypto pcp = new TElECDSAPublicKeyCrypto(signer.getDigestEncryptionAlgorithm(), FCryptoProviderManager, null);
            try
            {
                TElECKeyMaterial km1 = new TElECKeyMaterial(FCryptoProviderManager,null);
                try
                {
                    // copying key material from certificate
                    km1.assign(certificate.getKeyMaterial());

                    pcp.setInputIsHash(true);

                    pcp.setKeyMaterial(km1);
                    pcp.setHashAlgorithm(SBConstants.getAlgorithmByOID(signer.getDigestAlgorithm(), false));

                    // verifying the signature over the digest
                    code =  pcp.verifyDetached(digest, 0, digest != null ? digest.length : 0,
                            signer.getEncryptedDigest(), 0,
                            signer.getEncryptedDigest() != null ? signer.getEncryptedDigest().length : 0).fpcOrdinal();

                    // ordinal 0 means a valid signature
                    result = (code == 0);
                }
                finally
                {
                    Object[] ai3 = new Object[1];
                    ai3[0] = km1;
                    SBUtils.freeAndNil(ai3);
                    km1 = (TElECKeyMaterial) ai3[0];
                }
            }
            finally
            {
                Object[] ai2 = new Object[1];
                ai2[0] = pcp;
                SBUtils.freeAndNil(ai2);
                pcp = (TElECDSAPublicKeyCrypto) ai2[0];
            }
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;

            return false;
        }

        return result;
    }

    /**
     * Same flow as verifyECDSA, using GOST2001 key material and crypto objects.
     */
    public final boolean verifyGOST2001(TElX509Certificate certificate, TElPKCS7Signer signer, byte[] digest)
    {
        boolean result = false;
        try
        {

            int code;
            TElGOST2001PublicKeyCrypto pcp = new TElGOST2001PublicKeyCrypto(signer.getDigestEncryptionAlgorithm(), FCryptoProviderManager,null);
            try
            {
                TElGOST2001KeyMaterial km = new TElGOST2001KeyMaterial(FCryptoProviderManager,null);
                try
                {
                    // copying key material from certificate
                    km.assign(certificate.getKeyMaterial());

                    pcp.setInputIsHash(true);

                    pcp.setKeyMaterial(km);
                    pcp.setHashAlgorithm(SBConstants.getAlgorithmByOID(signer.getDigestAlgorithm(), false));

                    // verifying the signature over the digest
                    code = pcp.verifyDetached(digest, 0, digest != null ? digest.length : 0,
                            signer.getEncryptedDigest(), 0,
                            signer.getEncryptedDigest() != null ? signer.getEncryptedDigest().length : 0).fpcOrdinal();

                    // ordinal 0 means a valid signature
                    result = (code == 0);
                }
                finally
                {
                    Object[] ai3 = new Object[1];
                    ai3[0] = km;
                    SBUtils.freeAndNil(ai3);
                    km = (TElGOST2001KeyMaterial) ai3[0];
                }
            }
            finally
            {
                Object[] ai2 = new Object[1];
                ai2[0] = pcp;
                SBUtils.freeAndNil(ai2);
                pcp = (TElGOST2001PublicKeyCrypto) ai2[0];
            }
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;

            return false;
        }

        return result;
    }

    /**
     * PSS verification using the caller's hash algorithm and salt size; unlike the other
     * verifiers, it attaches the certificate's key material directly instead of assigning it into
     * a new key object.
     */
    public final boolean verifyRSAPSS(TElX509Certificate certificate, TElPKCS7Signer signer, byte[] digest, int signingHashAlgorithm, int saltSize)
    {
        boolean result = false;
        try
        {
            int code;
            TElRSAPublicKeyCrypto pcp = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
            try
            {
                pcp.setKeyMaterial(certificate.getKeyMaterial());

                pcp.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
                pcp.setHashAlgorithm(signingHashAlgorithm);
                pcp.setSaltSize(saltSize);
                pcp.setInputIsHash(true);

                // verifying the signature over the digest
                code = pcp.verifyDetached(digest, 0, digest != null ? digest.length : 0,
                        signer.getEncryptedDigest(), 0,
                        signer.getEncryptedDigest() != null ? signer.getEncryptedDigest().length : 0).fpcOrdinal();

                // ordinal 0 means a valid signature
                result = (code == 0);
            }
            finally
            {
                Object[] ai2 = new Object[1];
                ai2[0] = pcp;
                SBUtils.freeAndNil(ai2);
                pcp = (TElRSAPublicKeyCrypto) ai2[0];
            }
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;

            return false;
        }

        return result;
    }

    /**
     * Applies the certificate's RSA public parameters to the signer's encrypted digest and returns
     * the recovered value in plainText[0]. If the result does not parse as ASN.1, the raw bytes
     * are returned. If it parses as a SEQUENCE of two entries whose second entry is an OCTET
     * STRING, that OCTET STRING's content is returned. Any other parsed shape returns false and
     * leaves plainText untouched.
     */
    public final boolean decryptRSAForSigner(TElX509Certificate certificate, TElPKCS7Signer signer, byte[][] plainText)
    {

        boolean result = false;
        byte[] modulus = new byte[0];
        byte[] exponent = new byte[0];
        try
        {
            // Both arrays start empty, so the first getRSAParams call serves to obtain the sizes
            // sz and sz2.
            modulus = (byte[]) ArrayHelper.setLength(modulus, new byte[0], false, true);
            exponent = (byte[]) ArrayHelper.setLength(exponent, new byte[0], false, true);
            int sz = 0;
            int sz2 = 0;

            // 1. extract the public key parameters from the certificate
            byte[][] refto = new byte[1][];
            ArrayHelper.initArray(refto, 0);
            refto[0] = modulus;
            int[] refsz = new int[1];
            refsz[0] = sz;
            byte[][] refto2 = new byte[1][];
            ArrayHelper.initArray(refto2, 0);
            refto2[0] = exponent;
            int[] refsz2 = new int[1];
            refsz2[0] = sz2;

            boolean tres = certificate.getRSAParams(refto, refsz, refto2, refsz2);
            modulus = refto[0]; sz = refsz[0];
            exponent = refto2[0]; sz2 = refsz2[0];

            // A zero size for either parameter ends with false.
            if ((!(sz > 0)) || (!(sz2 > 0)))
                return false;

            // allocating the buffers
            modulus = (byte[]) ArrayHelper.setLength(modulus, new byte[sz], false, true);
            exponent = (byte[]) ArrayHelper.setLength(exponent, new byte[sz2], false, true);

            refto = new byte[1][];
            ArrayHelper.initArray(refto, 0);
            refto[0] = modulus;
            refsz = new int[1];
            refsz[0] = sz;
            refto2 = new byte[1][];
            ArrayHelper.initArray(refto2, 0);
            refto2[0] = exponent;
            refsz2 = new int[1];
            refsz2[0] = sz2;
            // The second call uses buffers of the reported sizes, and its return value decides
            // whether decryption is attempted.
            tres = certificate.getRSAParams(refto, refsz, refto2, refsz2);
            modulus = refto[0]; sz = refsz[0];
            exponent = refto2[0];
            // 2. decrypt the signature
            if (tres)
            {
                // The output buffer is as long as the modulus; SBRSA.decrypt updates len to the
                // number of bytes produced.
                byte[] msg = (byte[]) ArrayHelper.setLength(new byte[0], new byte[sz], false, true);

                int len = sz;

                byte[][] refto3 = new byte[1][];
                ArrayHelper.initArray(refto3, 0);
                refto3[0] = msg;
                int[] refsz3 = new int[1];
                refsz3[0] = len;

                tres = SBRSA.decrypt(signer.getEncryptedDigest(), modulus, exponent, refto3, refsz3, null);
                msg = refto3[0]; len = refsz3[0];
                if (tres)
                {
                    // Trimmed to len before parsing.
                    byte[] su = (byte[]) ArrayHelper.setLength(msg, new byte[len], false, true);
                    TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                    try
                    {
                        // An unparsable result is still returned, as raw bytes.
                        if (!tag.loadFromBuffer(su))
                        {
                            plainText[0] = su;
                            result = true;
                        }
                        else
                            if ((tag.getCount() > 0) && (tag.getField(0).getIsConstrained()))
                        {
                            TElASN1ConstrainedTag cont = (TElASN1ConstrainedTag) (tag.getField(0));

                            // checking that structure matches DigestInfo
                            if (((cont.getTagId() & 0xFF) == 0x30) && (cont.getCount() == 2) && (!cont.getField(1).getIsConstrained()) && ((cont.getField(1).getTagId() & 0xFF) == 0x04))
                            {
                                result = true;
                                // Only the second field, the digest bytes, is returned; the
                                // algorithm identifier in the first field is not checked.
                                plainText[0] = ((TElASN1SimpleTag) (cont.getField(1))).getContent();
                            }
                        }
                    }
                    finally
                    {
                        Object[] ai = new Object[1];
                        ai[0] = tag;
                        SBUtils.freeAndNil(ai);
                        tag = (TElASN1ConstrainedTag) ai[0];
                    }
                }
            }
        }
        finally
        {
            // Modulus and exponent are released on every exit, including the early return for zero
            // sizes.
            byte[][] ref1 = new byte[1][];
            ArrayHelper.initArray(ref1, 0);
            ref1[0] = exponent;
            byte[][] ref2 = new byte[1][];
            ArrayHelper.initArray(ref2, 0);
            ref2[0] = modulus;
            SBUtils.releaseArrays(ref1, ref2);
        }

        return result;
    }
}
