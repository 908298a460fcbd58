/*
 * Reads, writes and edits a keystore image held as a list of entries, each either an encrypted
 * private key with a certificate chain or a single trusted certificate. Loading and saving run
 * over either a byte array or a stream. Every field passes through one of four *ViaSha helpers,
 * which feed its bytes into the shared SHA-1 context FSha. The password and a fixed phrase are
 * hashed first, so the final 20 bytes can be checked on load or written on save as the image's
 * digest. Private key bytes are masked and sealed by encryptkey and decryptkey with a SHA-1
 * keystream derived from the password. Load and save report failure by integer codes; entry and
 * chain accessors throw EElJKSError.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * An entry counts as a private key exactly when its EncodedKey is non-empty. Every kind check, and
 * every choice between the key layout and the certificate layout when saving or sizing, rests on
 * that one test.
 */
public class TElJKS extends DestructibleObject
{
    /**
     * Entry storage. Add, delete and load methods rebuild it at FEntries_Count length, and the
     * index checks and save loops go by that counter rather than by the array length.
     */
    TJKSEntry[] FEntries;
    /**
     * Running SHA-1 state shared by all load and save paths. Each top-level load or save
     * reinitializes it, so two of them must not run interleaved on the same object.
     */
    TSHA1Context FSha = new TSHA1Context();
    /**
     * When true, a digest mismatch at the end of loading is ignored and the load returns 0.
     * Truncated data or a bad length still fails.
     */
    boolean FIgnoreBadStorageSignature;
    /**
     * Logical entry count. It is raised by one before each new slot is created, so during add and
     * load the newest entry sits at FEntries_Count - 1.
     */
    int FEntries_Count;

    /**
     * Runs the empty constant-initialization helper once when the class is loaded.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Parses one certificate record at Position: a 2-byte big-endian type-name length, the type
     * name, a 4-byte big-endian certificate length, then the certificate bytes, each hashed into
     * FSha as it is consumed. Returns 0 on success with Position just past the record. Returns 2
     * when a field is truncated or a length runs past Size, and 6 when the type name is not X.509.
     * Example: type "X.509" and a 900-byte certificate span 2+5+4+900 = 911 bytes, so Position
     * grows by 911. Cert[0] must already hold a certificate object, which is filled in place.
     */
    public final int loadCertFromBuffer(byte[] Buffer,int Size,int[] Position,TElX509Certificate[] Cert)
    {
        int funcResult = 2;
        String Alias = "";
        int Index = 0;
        int Length = 0;
        byte[] Buffer2 = new byte[0];
        int[] PosRef;
        byte[][] BufRef;
        try
        {
            // Four bytes is enough for both the 2-byte and the 4-byte length fields read into this
            // scratch array before it is resized for variable data.
            Buffer2 = SBBufferUtils.newByteArray(4);
            PosRef = new int[]{Position[0]};
            BufRef = new byte[][]{Buffer2};
            Index = loadFromBufferViaSha(Buffer,Size,PosRef,BufRef,2);
            Position[0] = PosRef[0];
            Buffer2 = BufRef[0];
            if (Index != 2)
            {
                return 2;
            }
            Length = SBJKS.beData2Int(Buffer2,2);
            // Rejects a negative length, which would size a negative array, and any length larger
            // than the bytes left. For example, Size 100 and Position 40 allow at most 60.
            if (Length < 0 || Length > Size - Position[0])
            {
                return 2;
            }
            // The scratch array takes exactly Length bytes so stringOfBytes below sees the type
            // name and nothing else.
            Buffer2 = (byte[])ArrayHelper.resize(Buffer2,new byte[Length],false,true);
            PosRef = new int[]{Position[0]};
            BufRef = new byte[][]{Buffer2};
            Index = loadFromBufferViaSha(Buffer,Size,PosRef,BufRef,Length);
            Position[0] = PosRef[0];
            Buffer2 = BufRef[0];
            if (Length != Index)
            {
                return 2;
            }
            Alias = SBUtils.stringOfBytes(Buffer2);
            // Back to four bytes for the 4-byte certificate length field.
            Buffer2 = (byte[])ArrayHelper.resize(Buffer2,new byte[]{0,0,0,0},false,true);
            PosRef = new int[]{Position[0]};
            BufRef = new byte[][]{Buffer2};
            Index = loadFromBufferViaSha(Buffer,Size,PosRef,BufRef,4);
            Position[0] = PosRef[0];
            Buffer2 = BufRef[0];
            if (Index != 4)
            {
                return 2;
            }
            Length = SBJKS.beData2Int(Buffer2,4);
            // The type name is checked only after the certificate length is consumed, so on a 6
            // return Position already sits just before the certificate bytes.
            if (!Alias.equals("X.509"))
            {
                return 6;
            }
            // Same bound as for the type name: the certificate must fit in the bytes between
            // Position and Size.
            if (Length < 0 || Length > Size - Position[0])
            {
                return 2;
            }
            Buffer2 = (byte[])ArrayHelper.resize(Buffer2,new byte[Length],false,true);
            PosRef = new int[]{Position[0]};
            BufRef = new byte[][]{Buffer2};
            Index = loadFromBufferViaSha(Buffer,Size,PosRef,BufRef,Length);
            Position[0] = PosRef[0];
            Buffer2 = BufRef[0];
            if (Length != Index)
            {
                return 2;
            }
            // The certificate is decoded from exactly Length bytes at offset 0 of the scratch
            // copy.
            Cert[0].loadFromBuffer(Buffer2,0,Length);
            funcResult = 0;
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{Buffer2});
            SBUtils.releaseString(new String[]{Alias});
        }
        return funcResult;
    }

    /**
     * Reads one certificate record from the stream field by field, hashing each part into FSha. It
     * also copies the bytes into a single array laid out like the record itself. That array is
     * then handed to loadCertFromBuffer, which repeats the checks and decodes the certificate.
     * Returns 2 for a short read or bad length and 6 for a type name other than X.509; otherwise
     * it returns loadCertFromBuffer's result.
     */
    public final int loadCertFromStream(InputStream Stream,TElX509Certificate[] Cert)
        throws IOException
    {
        int funcResult = 2;
        String Alias = "";
        int Index = 0;
        int Size = 0;
        int CertSize = 0;
        byte[] Buffer = new byte[0];
        byte[] Buffer2 = new byte[0];
        byte[][] BufRef;
        try
        {
            Buffer = SBBufferUtils.newByteArray(4);
            BufRef = new byte[][]{Buffer};
            Size = loadFromStreamViaSha(Stream,BufRef,2);
            Buffer = BufRef[0];
            if (Size != 2)
            {
                return 2;
            }
            // Index is the type-name length from the two bytes just read. Those two bytes stay at
            // the front of Buffer, so the rebuilt record starts with its own length field.
            Index = SBJKS.beData2Int(Buffer,2);
            // The whole certificate record is collected in Buffer and parsed by loadCertFromBuffer
            Buffer = (byte[])ArrayHelper.resize(Buffer,new byte[Index + 2],false,true);
            // The type name is read into a separate array so it can be copied into the record
            // after the 2-byte length and also turned into a string for the type check.
            Buffer2 = SBBufferUtils.newByteArray(Index);
            BufRef = new byte[][]{Buffer2};
            Size = loadFromStreamViaSha(Stream,BufRef,Index);
            Buffer2 = BufRef[0];
            if (Index != Size)
            {
                return 2;
            }
            // Places the type name right behind the 2-byte length, matching the layout
            // loadCertFromBuffer expects.
            SBBufferUtils.sbMove(Buffer2,0,Buffer,2,Size);
            Alias = SBUtils.stringOfBytes(Buffer2);
            // Room for the 4-byte certificate length after the name, Index + 6 bytes so far.
            // Example: "X.509" gives 2 + 5 + 4 = 11.
            Buffer = (byte[])ArrayHelper.resize(Buffer,new byte[Index + 6],false,true);
            Buffer2 = (byte[])ArrayHelper.resize(Buffer2,new byte[]{0,0,0,0},false,true);
            BufRef = new byte[][]{Buffer2};
            Size = loadFromStreamViaSha(Stream,BufRef,4);
            Buffer2 = BufRef[0];
            if (Size != 4)
            {
                return 2;
            }
            // The certificate length goes at offset Index + 2, directly after the name.
            SBBufferUtils.sbMove(Buffer2,0,Buffer,Index + 2,Size);
            CertSize = SBJKS.beData2Int(Buffer2,4);
            if (!Alias.equals("X.509"))
            {
                return 6;
            }
            // Guards both sizes against negatives and keeps Index + 6 + CertSize within int range
            // so the record array size cannot wrap. For example, Index 5 allows CertSize up to
            // Integer.MAX_VALUE - 11.
            if (Index < 0 || CertSize < 0 || CertSize > Integer.MAX_VALUE - Index - 6)
            {
                return 2;
            }
            Buffer = (byte[])ArrayHelper.resize(Buffer,new byte[Index + 6 + CertSize],false,true);
            Buffer2 = (byte[])ArrayHelper.resize(Buffer2,new byte[CertSize],false,true);
            BufRef = new byte[][]{Buffer2};
            Size = loadFromStreamViaSha(Stream,BufRef,CertSize);
            Buffer2 = BufRef[0];
            // Whatever arrived is copied before the count check; a short read still returns 2.
            SBBufferUtils.sbMove(Buffer2,0,Buffer,Index + 6,Size);
            if (Size != CertSize)
            {
                return 2;
            }
            int[] PosRef = new int[]{0};
            TElX509Certificate[] CertRef = new TElX509Certificate[]{Cert[0]};
            // The record was hashed as it was read, so the hash state from before loadCertFromBuffer hashes it again is kept
            TSHA1Context Sha = (TSHA1Context)FSha.clone();
            // The size passed is the full record length, so loadCertFromBuffer's bounds checks
            // cover exactly the bytes that were read from the stream.
            funcResult = loadCertFromBuffer(Buffer,Index + 6 + CertSize,PosRef,CertRef);
            FSha = Sha;
            Cert[0] = CertRef[0];
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{Buffer});
            SBUtils.releaseArray(new byte[][]{Buffer2});
            SBUtils.releaseString(new String[]{Alias});
        }
        return funcResult;
    }

    /**
     * Starts with no entries and with digest checking on.
     */
    public TElJKS()
    {
        TJKSEntry[] tmpVar = new TJKSEntry[0];
        ArrayHelper.fillRecords(tmpVar,0,new TJKSEntry());
        FEntries = tmpVar;
        FIgnoreBadStorageSignature = false;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Frees every certificate object held in any entry's chain, empties each chain, replaces the
     * entry array with an empty one and then runs the parent's Destroy.
     */
    @Override
    public void Destroy()
    {
        int LHigh = 0;
        int LHigh2 = 0;
        if (FEntries != null && FEntries.length != 0)
        {
            if (FEntries != null)
            {
                LHigh = FEntries.length;
            }
            else
            {
                LHigh = 0;
            }
            // LHigh is the entry array length, so the loop walks every slot present rather than
            // going by FEntries_Count.
            if (LHigh >= 1)
                for (int i = 0; i <= LHigh - 1; i++)
                {
                    if (FEntries[i].Certificate_Chain != null)
                    {
                        LHigh2 = FEntries[i].Certificate_Chain.length;
                    }
                    else
                    {
                        LHigh2 = 0;
                    }
                    if (LHigh2 >= 1)
                        for (int j = 0; j <= LHigh2 - 1; j++)
                        {
                            FEntries[i].Certificate_Chain[j].Free();
                        }
                    FEntries[i].Certificate_Chain = new TElX509Certificate[0];
                }
            TJKSEntry[] tmpVar = new TJKSEntry[0];
            ArrayHelper.fillRecords(tmpVar,0,new TJKSEntry());
            FEntries = tmpVar;
        }
        super.Destroy();
    }

    /**
     * Appends a copy of Cert to the end of a private-key entry's chain and returns the new chain
     * length. The copy belongs to the keystore and is freed by Destroy. Example: a chain of 2
     * becomes 3, the copy sits at index 2 and 3 is returned. Throws EElJKSError when the entry
     * holds no key or the index is at or past FEntries_Count.
     */
    public final int addKeyCertificate(int EntryIndex,TElX509Certificate Cert)
    {
        int funcResult = 0;
        TElX509Certificate Cert2 = null;
        if (!getIsPrivateKey(EntryIndex))
        {
            throw new EElJKSError("Entry is not a private key!");
        }
        // Grows the chain by one slot, counting a null chain as empty.
        FEntries[EntryIndex].Certificate_Chain = (TElX509Certificate[])ArrayHelper.resize(FEntries[EntryIndex].Certificate_Chain,new TElX509Certificate[1 + (FEntries[EntryIndex].Certificate_Chain != null ? FEntries[EntryIndex].Certificate_Chain.length : 0)],false,true);
        Cert2 = new TElX509Certificate(null);
        FEntries[EntryIndex].Certificate_Chain[(FEntries[EntryIndex].Certificate_Chain != null ? FEntries[EntryIndex].Certificate_Chain.length : 0) - 1] = Cert2;
        // Clones Cert into the fresh object at the last slot, so later changes to Cert do not
        // reach the stored copy.
        Cert.clone(FEntries[EntryIndex].Certificate_Chain[(FEntries[EntryIndex].Certificate_Chain != null ? FEntries[EntryIndex].Certificate_Chain.length : 0) - 1],true);
        funcResult = (FEntries[EntryIndex].Certificate_Chain != null ? FEntries[EntryIndex].Certificate_Chain.length : 0);
        return funcResult;
    }

    /**
     * Appends an entry whose EncodedKey is PrivateKey masked by encryptkey under Password. The
     * creation date is the current time converted to UTC and the alias is empty. Returns the new
     * FEntries_Count, so the entry's index is the result minus one. An empty or null PrivateKey
     * leaves EncodedKey empty, and the entry then counts as a trusted certificate everywhere else.
     * Example: a 100-byte key gives a 140-byte EncodedKey, made of a 20-byte IV, 100 masked bytes
     * and a 20-byte check value.
     */
    public final int addPrivateKey(String Password,byte[] PrivateKey)
    {
        int funcResult = 0;
        byte[] UniPass = new byte[0];
        UniPass = SBJKS.stringToUniBe(Password);
        // The counter rises first, then the array is rebuilt at the new size, and the new slot at
        // FEntries_Count - 1 is filled below.
        FEntries_Count++;
        TJKSEntry[] tmpVar = new TJKSEntry[FEntries_Count];
        ArrayHelper.fillRecords(tmpVar,0,new TJKSEntry());
        FEntries = (TJKSEntry[])ArrayHelper.resizeRecords(FEntries,tmpVar,false);
        FEntries[FEntries_Count - 1].Certificate_Chain = new TElX509Certificate[0];
        // Pre-sizes to 40 bytes plus the key length, which is the length encryptkey produces.
        FEntries[FEntries_Count - 1].EncodedKey = (byte[])ArrayHelper.resize(FEntries[FEntries_Count - 1].EncodedKey,new byte[40 + (PrivateKey != null ? PrivateKey.length : 0)],false,true);
        if (PrivateKey == null || PrivateKey.length == 0)
        {
            FEntries[FEntries_Count - 1].EncodedKey = new byte[0];
        }
        else
        {
            byte[][] KeyRef = new byte[][]{FEntries[FEntries_Count - 1].EncodedKey};
            encryptkey(PrivateKey,UniPass,KeyRef);
            FEntries[FEntries_Count - 1].EncodedKey = KeyRef[0];
        }
        //  Generate Creation date
        FEntries[FEntries_Count - 1].CreationDate = new Date(System.currentTimeMillis());
        FEntries[FEntries_Count - 1].CreationDate = SBDateUtils.localTimeToUTCTime(FEntries[FEntries_Count - 1].CreationDate);
        //  Generate Alias
        FEntries[FEntries_Count - 1].Alias = "";
        // The result is the 1-based position of the new entry.
        funcResult = this.FEntries_Count;
        byte[][] PassRef = new byte[][]{UniPass};
        SBUtils.releaseArray(PassRef);
        UniPass = PassRef[0];
        return funcResult;
    }

    /**
     * Appends an entry with an empty EncodedKey, which marks it as a trusted certificate, and a
     * one-element chain holding a copy of Cert. Returns the new FEntries_Count. The keystore owns
     * the copy, and the creation date is the current time converted to UTC.
     */
    public final int addTrustedCertificate(TElX509Certificate Cert)
    {
        int funcResult = 0;
        FEntries_Count++;
        TJKSEntry[] tmpVar = new TJKSEntry[FEntries_Count];
        ArrayHelper.fillRecords(tmpVar,0,new TJKSEntry());
        FEntries = (TJKSEntry[])ArrayHelper.resizeRecords(FEntries,tmpVar,false);
        FEntries[FEntries_Count - 1].Certificate_Chain = (TElX509Certificate[])ArrayHelper.resize(FEntries[FEntries_Count - 1].Certificate_Chain,new TElX509Certificate[1],false,true);
        FEntries[FEntries_Count - 1].EncodedKey = new byte[0];
        TElX509Certificate Cert2 = new TElX509Certificate(null);
        FEntries[FEntries_Count - 1].Certificate_Chain[0] = Cert2;
        Cert.clone(FEntries[FEntries_Count - 1].Certificate_Chain[0],true);
        FEntries[FEntries_Count - 1].Alias = "";
        FEntries[FEntries_Count - 1].CreationDate = new Date(System.currentTimeMillis());
        FEntries[FEntries_Count - 1].CreationDate = SBDateUtils.localTimeToUTCTime(FEntries[FEntries_Count - 1].CreationDate);
        funcResult = FEntries_Count;
        return funcResult;
    }

    /**
     * Reverses encryptkey on an EncodedKey laid out as 20 IV bytes, the masked key, then a 20-byte
     * check value. The keystream is built 20 bytes at a time; each block is SHA-1 of Pass followed
     * by the previous block, starting from the IV. Each key byte is Crypted[j + 20] XOR a
     * keystream byte. Returns true only when SHA-1 of Pass followed by the recovered key equals
     * the stored check value. PlainKey[0] is filled either way, so its bytes are meaningful only
     * on true. The layout needs Crypted to be at least 40 bytes.
     */
    public final boolean decryptkey(byte[] Crypted,byte[] Pass,byte[][] PlainKey)
    {
        boolean funcResult = false;
        TSHA1Context SHA = new TSHA1Context();
        int i = 0;
        int j = 0;
        byte[] BufIV = new byte[0];
        byte[] StoredSig = new byte[0];
        byte[] LDigest = new byte[0];
        TMessageDigest160 Digest = new TMessageDigest160();
        try
        {
            BufIV = SBBufferUtils.newByteArray(20);
            StoredSig = SBBufferUtils.newByteArray(20);
            LDigest = SBBufferUtils.newByteArray(20);
            // Plain length is the total minus IV and check value; for example, 90 bytes in gives
            // 50 bytes out.
            PlainKey[0] = SBBufferUtils.newByteArray((Crypted != null ? Crypted.length : 0) - 40);
            //  Get IV
            SBBufferUtils.sbMove(Crypted,0,BufIV,0,20);
            //  Get StoredSig
            SBBufferUtils.sbMove(Crypted,(Crypted != null ? Crypted.length : 0) - 20,StoredSig,0,20);
            //  Get Key
            j = 0;
            // Example with 50 key bytes: the first block covers bytes 0 to 19, the second 20 to 39
            // and the third only 40 to 49 before the loop ends.
            while ((PlainKey[0] != null ? PlainKey[0].length : 0) > j)
            {
                //  Generate Key Sequence
                SBSHA.initializeSHA1(SHA);
                SBSHA.hashSHA1(SHA,Pass,Pass != null ? Pass.length : 0);
                SBSHA.hashSHA1(SHA,BufIV,BufIV != null ? BufIV.length : 0);
                SBSHA.finalizeSHA1(SHA).fpcDeepCopy(Digest);
                LDigest = SBBufferUtils.digestToByteArray160(Digest);
                //  Save Sequence as IV for further
                SBBufferUtils.sbMove(LDigest,0,BufIV,0,20);
                //  Decrypt
                for (i = 0;i <= (BufIV != null ? BufIV.length : 0) - 1;i++)
                {
                    // Stops partway through the last block once every key byte is done.
                    if ((PlainKey[0] != null ? PlainKey[0].length : 0) <= j)
                    {
                        break;
                    }
                    PlainKey[0][j] = (byte)(((Crypted[j + 20] & 0xFF) ^ (BufIV[i] & 0xFF)) & 0xFF);
                    j++;
                }
                if ((PlainKey[0] != null ? PlainKey[0].length : 0) <= j)
                {
                    break;
                }
            }
            // Generate Digest
            SBSHA.initializeSHA1(SHA);
            SBSHA.hashSHA1(SHA,Pass,Pass != null ? Pass.length : 0);
            SBSHA.hashSHA1(SHA,PlainKey[0],PlainKey[0] != null ? PlainKey[0].length : 0);
            SBSHA.finalizeSHA1(SHA).fpcDeepCopy(Digest);
            LDigest = SBBufferUtils.digestToByteArray160(Digest);
            // A wrong password yields a different keystream and a different recovered key, so this
            // digest comparison fails and false is returned.
            funcResult = SBBufferUtils.compareMem(StoredSig,LDigest);
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{BufIV});
            SBUtils.releaseArray(new byte[][]{StoredSig});
            SBUtils.releaseArray(new byte[][]{LDigest});
        }
        return funcResult;
    }

    /**
     * Removes the certificate at CertIndex from a private-key entry's chain by shifting later ones
     * down one place and cutting the array to the new length. Example: with a chain of 3 and
     * CertIndex 0, slots 1 and 2 move to 0 and 1, and the chain ends with 2 elements. Throws
     * EElJKSError when the entry holds no key or CertIndex is at or past the chain length.
     */
    public final void delKeyCertificate(int EntryIndex,int CertIndex)
    {
        int CertCount = 0;
        if (!getIsPrivateKey(EntryIndex))
        {
            throw new EElJKSError("Entry is not a private key!");
        }
        CertCount = getChainCount(EntryIndex);
        // CertIndex + 1 > CertCount rejects any CertIndex that is not below the chain length.
        if (CertIndex + 1 > CertCount)
        {
            throw new EElJKSError("Cert number out of index!");
        }
        CertCount = getChainCount(EntryIndex) - 1;
        if (CertCount >= CertIndex + 1)
        {
            for (int i = CertIndex + 1; i <= CertCount; i++)
            {
                FEntries[EntryIndex].Certificate_Chain[i - 1] = FEntries[EntryIndex].Certificate_Chain[i];
            }
        }
        // Shrinking to CertCount drops the last slot, whose certificate was already copied one
        // place down.
        FEntries[EntryIndex].Certificate_Chain = (TElX509Certificate[])ArrayHelper.resize(FEntries[EntryIndex].Certificate_Chain,new TElX509Certificate[CertCount],false,true);
    }

    /**
     * Frees the certificate of a trusted-certificate entry, then deletes the entry by copying each
     * later entry one slot down and shrinking the array and FEntries_Count by one. Every later
     * entry's index drops by one, so indexes saved by a caller go stale. Throws EElJKSError when
     * the entry holds a key or the index is at or past FEntries_Count.
     */
    public final void delTrustedCertificate(int EntryIndex)
    {
        if (getIsPrivateKey(EntryIndex))
        {
            throw new EElJKSError("Entry is not a trusted certificate!");
        }
        // Needs Certificate_Chain[0] to exist, as it does for entries from addTrustedCertificate
        // and for certificate entries read by a load.
        FEntries[EntryIndex].Certificate_Chain[0].Free();
        if (FEntries_Count - 1 >= EntryIndex + 1)
        {
            for (int i = EntryIndex + 1; i <= FEntries_Count - 1; i++)
            {
                // fpcDeepCopy copies entry i into slot i - 1, so the removed entry is overwritten
                // first and the last slot ends up duplicated until the shrink below.
                FEntries[i].fpcDeepCopy(FEntries[i - 1]);
            }
        }
        TJKSEntry[] tmpVar = new TJKSEntry[FEntries_Count - 1];
        ArrayHelper.fillRecords(tmpVar,0,new TJKSEntry());
        FEntries = (TJKSEntry[])ArrayHelper.resizeRecords(FEntries,tmpVar,false);
        FEntries_Count--;
    }

    /**
     * Builds Ret[0] in three parts: 20 random IV bytes, PlainKey XORed with a SHA-1 keystream, and
     * a 20-byte SHA-1 of Pass followed by PlainKey. Each keystream block is SHA-1 of Pass followed
     * by the previous block, starting from the IV. The block is stored back in IV_buf so the next
     * round chains from it. Output length is 40 plus the key length; for example, a 25-byte key
     * gives 65 bytes with the check value at 45 to 64. Every path that returns gives true, and a
     * fresh IV per call makes two encryptions of one key differ.
     */
    public final boolean encryptkey(byte[] PlainKey,byte[] Pass,byte[][] Ret)
    {
        TSHA1Context SHA = new TSHA1Context();
        int i = 0;
        int j = 0;
        byte[] Buffer1 = new byte[0];
        byte[] IV_buf = new byte[0];
        byte[] key_buf = new byte[0];
        TMessageDigest160 Temp = new TMessageDigest160();
        // Sizes the output first so the IV, masked bytes and check value can be written in place.
        Ret[0] = (byte[])ArrayHelper.resize(Ret[0],new byte[40 + (PlainKey != null ? PlainKey.length : 0)],false,true);
        IV_buf = (byte[])ArrayHelper.resize(Buffer1,new byte[20],false,true);
        SBRandom.sbRndGenerate(IV_buf,20);
        SBBufferUtils.sbMove(IV_buf,0,Ret[0],0,20);
        j = 0;
        // Loops until every byte of PlainKey is masked; an empty or null key goes straight to the
        // check value.
        while (true)
        {
            if ((PlainKey != null ? PlainKey.length : 0) <= j)
            {
                break;
            }
            SBSHA.initializeSHA1(SHA);
            SBSHA.hashSHA1(SHA,Pass,Pass != null ? Pass.length : 0);
            SBSHA.hashSHA1(SHA,IV_buf,IV_buf != null ? IV_buf.length : 0);
            SBSHA.finalizeSHA1(SHA).fpcDeepCopy(Temp);
            key_buf = SBBufferUtils.digestToByteArray160(Temp);
            // The new block replaces the IV buffer, which both feeds the next hash and supplies
            // this round's keystream bytes.
            SBBufferUtils.sbMove(key_buf,0,IV_buf,0,20);
            SBUtils.releaseArray(new byte[][]{key_buf});
            //  Encrypt Data
            for (i = 0;i <= (IV_buf != null ? IV_buf.length : 0) - 1;i++)
            {
                if ((PlainKey != null ? PlainKey.length : 0) <= j)
                {
                    break;
                }
                // Masked bytes start at offset 20, directly after the IV.
                Ret[0][j + 20] = (byte)(((IV_buf[i] & 0xFF) ^ (PlainKey[j] & 0xFF)) & 0xFF);
                j++;
            }
        }
        // The check value covers the unmasked key, which lets decryptkey detect a wrong password.
        SBSHA.initializeSHA1(SHA);
        SBSHA.hashSHA1(SHA,Pass,Pass != null ? Pass.length : 0);
        SBSHA.hashSHA1(SHA,PlainKey,PlainKey != null ? PlainKey.length : 0);
        SBSHA.finalizeSHA1(SHA).fpcDeepCopy(Temp);
        key_buf = SBBufferUtils.digestToByteArray160(Temp);
        // The check value fills the last 20 bytes of Ret[0].
        SBBufferUtils.sbMove(key_buf,0,Ret[0],(Ret[0] != null ? Ret[0].length : 0) - 20,20);
        SBUtils.releaseArray(new byte[][]{key_buf});
        SBUtils.releaseArray(new byte[][]{IV_buf});
        return true;
    }

    /**
     * Returns the stored alias as is, with no range check against FEntries_Count. An alias left
     * empty stays empty until a save names it.
     */
    public final String getAlias(int EntryIndex)
    {
        String funcResult = "";
        funcResult = FEntries[EntryIndex].Alias;
        return funcResult;
    }

    /**
     * Returns the chain length, counting a null chain as 0. EntryIndex must be below
     * FEntries_Count or EElJKSError is thrown.
     */
    public final int getChainCount(int EntryIndex)
    {
        int funcResult = 0;
        if (EntryIndex + 1 > FEntries_Count)
        {
            throw new EElJKSError("Index out of entries count!");
        }
        funcResult = (FEntries[EntryIndex].Certificate_Chain != null ? FEntries[EntryIndex].Certificate_Chain.length : 0);
        return funcResult;
    }

    public int getEntries_Count()
    {
        int funcResult = 0;
        funcResult = FEntries_Count;
        return funcResult;
    }

    public boolean getIgnoreBadStorageSignature()
    {
        boolean funcResult = false;
        funcResult = FIgnoreBadStorageSignature;
        return funcResult;
    }

    /**
     * Throws EElJKSError when EntryIndex is at or past FEntries_Count.
     */
    public final boolean getIsPrivateKey(int EntryIndex)
    {
        boolean funcResult = false;
        if (EntryIndex + 1 > FEntries_Count)
        {
            throw new EElJKSError("Index out of entries count!");
        }
        funcResult = FEntries[EntryIndex].EncodedKey != null && FEntries[EntryIndex].EncodedKey.length != 0;
        return funcResult;
    }

    /**
     * Returns the chain's own certificate object, not a copy, so the keystore still owns and frees
     * it.
     */
    public final TElX509Certificate getKeyCertificate(int EntryIndex,int CertIndex)
    {
        TElX509Certificate funcResult = null;
        if (!getIsPrivateKey(EntryIndex))
        {
            throw new EElJKSError("Entry is not a private key!");
        }
        if (CertIndex + 1 > getChainCount(EntryIndex))
        {
            throw new EElJKSError("Cert number out of index!");
        }
        funcResult = FEntries[EntryIndex].Certificate_Chain[CertIndex];
        return funcResult;
    }

    /**
     * Decrypts the entry's EncodedKey with the password converted by stringToUniBe and returns
     * decryptkey's result. Ret[0] receives the recovered bytes even when the result is false.
     * Throws EElJKSError for an entry without a key.
     */
    public final boolean getPrivateKey(int EntryIndex,String Password,byte[][] Ret)
    {
        boolean funcResult = false;
        byte[] UniPass = new byte[0];
        if (!getIsPrivateKey(EntryIndex))
        {
            throw new EElJKSError("Entry is not a private key!");
        }
        UniPass = SBJKS.stringToUniBe(Password);
        byte[][] KeyRef = new byte[][]{Ret[0]};
        funcResult = decryptkey(FEntries[EntryIndex].EncodedKey,UniPass,KeyRef);
        Ret[0] = KeyRef[0];
        byte[][] PassRef = new byte[][]{UniPass};
        SBUtils.releaseArray(PassRef);
        UniPass = PassRef[0];
        return funcResult;
    }

    /**
     * Delegates to getChainCount, so the same range check and EElJKSError apply.
     */
    public final int getPrivateKeyCert_Count(int EntryIndex)
    {
        int funcResult = 0;
        funcResult = getChainCount(EntryIndex);
        return funcResult;
    }

    /**
     * Computes how many bytes saveToBuffer needs, following its layout. A certificate entry costs
     * 14 bytes (4-byte tag, 2-byte alias length, 8-byte date) plus the alias. Each certificate
     * record adds 11 (2-byte type length, five-character type name, 4-byte length) plus the
     * certificate size. A key entry costs 22 (those 14 plus a 4-byte key length and a 4-byte chain
     * count), the encoded key-info size and one record per chain certificate. Example: one
     * certificate entry aliased "ca" with a 900-byte certificate needs 32 + 2 + 14 + 11 + 900 =
     * 959.
     */
    public final int getSaveBufferSize()
    {
        int funcResult = 0;
        String AliasText = "";
        byte[] Buffer = new byte[0];
        byte[] Buffer2 = new byte[0];
        byte[] Buffer3 = new byte[0];
        // Signature plus header
        funcResult = 20;
        // The 12 are three 4-byte header fields: magic, version and entry count.
        funcResult += 12;
        try
        {
            for (int i = 0; i < FEntries_Count; i++)
            {
                // Empty aliases are counted as the "alias" plus index name that saving will
                // assign; for example, entry 0 becomes "alias1", 6 characters.
                if (FEntries[i].Alias == null || FEntries[i].Alias.length() == 0)
                {
                    String[] AliasRef = new String[]{""};
                    ArrayHelper.concat("alias",SBStrUtils.intToStr((i + 1) & 0xFFFFFFFFL),AliasRef);
                    AliasText = AliasRef[0];
                }
                else
                {
                    AliasText = FEntries[i].Alias;
                }
                funcResult += (AliasText != null ? AliasText.length() : 0);
                if (FEntries[i].EncodedKey == null || FEntries[i].EncodedKey.length == 0)
                {
                    funcResult += 14;
                    funcResult += FEntries[i].Certificate_Chain[0].getCertificateSize();
                    funcResult += 11;
                }
                else
                {
                    funcResult += 22;
                    // The key info is actually encoded here, with the same algorithm settings as
                    // saveToBuffer, to learn its exact size.
                    TElPKCS8EncryptedPrivateKeyInfo PrivateKeyInfo = new TElPKCS8EncryptedPrivateKeyInfo();
                    try
                    {
                        PrivateKeyInfo.setEncryptionAlgorithm(SBStrUtils.strToOID("1.3.6.1.4.1.42.2.17.1.1"));
                        PrivateKeyInfo.setEncryptionAlgorithmParams(TByteArrayConst.assign_2(SBUtils.createByteArrayConst(AnsiString.fromString(""))));
                        Buffer2 = SBUtils.bytesOfString("");
                        Buffer3 = SBBufferUtils.suffixByteArray(Buffer2,(FEntries[i].EncodedKey != null ? FEntries[i].EncodedKey.length : 0) - (Buffer2 != null ? Buffer2.length : 0),(byte)32);
                        SBBufferUtils.sbMove(FEntries[i].EncodedKey,0,Buffer3,0,FEntries[i].EncodedKey != null ? FEntries[i].EncodedKey.length : 0);
                        PrivateKeyInfo.setEncryptedData(SBBufferUtils.cloneArray(Buffer3));
                        // Twice the key length is offered as capacity, and saveToBuffer reports
                        // the bytes actually written through SizeRef.
                        Buffer = (byte[])ArrayHelper.resize(Buffer,new byte[(FEntries[i].EncodedKey != null ? FEntries[i].EncodedKey.length : 0) << 1],false,true);
                        int[] SizeRef = new int[]{(FEntries[i].EncodedKey != null ? FEntries[i].EncodedKey.length : 0) << 1};
                        PrivateKeyInfo.saveToBuffer(Buffer,0,SizeRef);
                        funcResult += SizeRef[0];
                    }
                    finally
                    {
                        Object[] InfoRef = new Object[]{PrivateKeyInfo};
                        SBUtils.freeAndNil(InfoRef);
                        PrivateKeyInfo = (TElPKCS8EncryptedPrivateKeyInfo)InfoRef[0];
                    }
                    // Each chain certificate adds its own size plus 11 for its record header.
                    int LHigh = (FEntries[i].Certificate_Chain != null ? FEntries[i].Certificate_Chain.length : 0);
                    for (int j = 0; j <= LHigh - 1; j++)
                    {
                        funcResult += FEntries[i].Certificate_Chain[j].getCertificateSize();
                        funcResult += 11;
                    }
                }
            }
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{Buffer});
        }
        return funcResult;
    }

    /**
     * Returns the first chain certificate of a certificate entry, still owned by the keystore.
     * Throws EElJKSError when the entry holds a key or its chain is empty.
     */
    public final TElX509Certificate getTrustedCertificate(int EntryIndex)
    {
        TElX509Certificate funcResult = null;
        if (getIsPrivateKey(EntryIndex))
        {
            throw new EElJKSError("Entry is not a trusted certificate!");
        }
        if (getChainCount(EntryIndex) == 0)
        {
            throw new EElJKSError("Cert number out of index!");
        }
        funcResult = FEntries[EntryIndex].Certificate_Chain[0];
        return funcResult;
    }

    /**
     * Parses a keystore image starting at Position and appends its entries to those already held.
     * The hash starts with the password from stringToUniBe and a fixed phrase, then covers every
     * byte read. Return codes: 2 for truncated data or a length beyond Size, 4 for a version other
     * than 2, 5 for a key block that fails to parse, 6 for a non-X.509 certificate, 8 for a digest
     * mismatch, 0 for success. An early return leaves the entries read so far in place, with
     * Position at the point reached.
     */
    public final int loadFromBuffer(byte[] Buffer,int Size,int[] Position,String Password)
    {
        int funcResult = 1;
        String Alias = "";
        int BufferSize = 0;
        int CertCount = 0;
        int Count = 0;
        boolean HasKey = false;
        byte[] Buffer2 = new byte[0], HashValue = new byte[0], UniPass = new byte[0];
        TMessageDigest160 Temp = new TMessageDigest160();
        long X = 0;
        Date D = null;
        int[] PosRef;
        byte[][] BufRef;
        // A 1024-byte scratch array for the fixed-size fields. loadFromBufferViaSha copies into
        // it, so it must be at least as long as each read.
        Buffer2 = SBBufferUtils.newByteArray(1024);
        // Hash order matters: password bytes, then the fixed phrase, then the image. This is the
        // order the save methods use, and any change makes every digest comparison fail.
        SBSHA.initializeSHA1(FSha);
        UniPass = SBJKS.stringToUniBe(Password);
        SBSHA.hashSHA1(FSha,UniPass,UniPass != null ? UniPass.length : 0);
        BufRef = new byte[][]{UniPass};
        SBUtils.releaseArray(BufRef);
        UniPass = BufRef[0];
        UniPass = SBUtils.bytesOfString("Mighty Aphrodite");
        SBSHA.hashSHA1(FSha,UniPass,UniPass != null ? UniPass.length : 0);
        BufRef = new byte[][]{UniPass};
        SBUtils.releaseArray(BufRef);
        UniPass = BufRef[0];
        PosRef = new int[]{Position[0]};
        BufRef = new byte[][]{Buffer2};
        Count = loadFromBufferViaSha(Buffer,Size,PosRef,BufRef,4);
        Position[0] = PosRef[0];
        Buffer2 = BufRef[0];
        if (Count != 4)
        {
            return 2;
        }
        // Magic number FE ED FE ED
        if ((Buffer2[0] & 0xFF) != 254 || (Buffer2[1] & 0xFF) != 237 || (Buffer2[2] & 0xFF) != 254 || (Buffer2[3] & 0xFF) != 237)
        {
            return 1;
        }
        PosRef = new int[]{Position[0]};
        BufRef = new byte[][]{Buffer2};
        Count = loadFromBufferViaSha(Buffer,Size,PosRef,BufRef,4);
        Position[0] = PosRef[0];
        Buffer2 = BufRef[0];
        if (Count != 4)
        {
            return 2;
        }
        // Only the last byte of the version field is compared; the other three bytes are hashed
        // but not checked.
        if ((Buffer2[3] & 0xFF) != 2)
        {
            return 4;
        }
        PosRef = new int[]{Position[0]};
        BufRef = new byte[][]{Buffer2};
        Count = loadFromBufferViaSha(Buffer,Size,PosRef,BufRef,4);
        Position[0] = PosRef[0];
        Buffer2 = BufRef[0];
        if (Count != 4)
        {
            return 2;
        }
        CertCount = SBJKS.beData2Int(Buffer2,4);
        // The entry count is treated as unsigned
        for (int i = 0; Integer.compareUnsigned(i, CertCount) < 0; i++)
        {
            // Each new slot gets placeholder values: an empty chain, an empty key, an empty alias
            // and the current UTC time. The fields read below overwrite them.
            FEntries_Count++;
            TJKSEntry[] tmpVar = new TJKSEntry[FEntries_Count];
            ArrayHelper.fillRecords(tmpVar,0,new TJKSEntry());
            FEntries = (TJKSEntry[])ArrayHelper.resizeRecords(FEntries,tmpVar,false);
            FEntries[FEntries_Count - 1].Certificate_Chain = new TElX509Certificate[0];
            FEntries[FEntries_Count - 1].EncodedKey = new byte[0];
            FEntries[FEntries_Count - 1].Alias = "";
            FEntries[FEntries_Count - 1].CreationDate = new Date(System.currentTimeMillis());
            FEntries[FEntries_Count - 1].CreationDate = SBDateUtils.localTimeToUTCTime(FEntries[FEntries_Count - 1].CreationDate);
            PosRef = new int[]{Position[0]};
            BufRef = new byte[][]{Buffer2};
            Count = loadFromBufferViaSha(Buffer,Size,PosRef,BufRef,4);
            Position[0] = PosRef[0];
            Buffer2 = BufRef[0];
            if (Count != 4)
            {
                return 2;
            }
            // Tag 1 marks a key entry; any other value is read as a certificate entry.
            HasKey = SBJKS.beData2Int(Buffer2,4) == 1;
            PosRef = new int[]{Position[0]};
            BufRef = new byte[][]{Buffer2};
            Count = loadFromBufferViaSha(Buffer,Size,PosRef,BufRef,2);
            Position[0] = PosRef[0];
            Buffer2 = BufRef[0];
            if (Count != 2)
            {
                return 2;
            }
            BufferSize = SBJKS.beData2Int(Buffer2,2);
            // The alias length is bounds-checked against the remaining bytes before the array is
            // made.
            if (BufferSize < 0 || BufferSize > Size - Position[0])
            {
                return 2;
            }
            HashValue = SBBufferUtils.newByteArray(BufferSize);
            PosRef = new int[]{Position[0]};
            BufRef = new byte[][]{HashValue};
            Count = loadFromBufferViaSha(Buffer,Size,PosRef,BufRef,BufferSize);
            Position[0] = PosRef[0];
            HashValue = BufRef[0];
            // Alias bytes are decoded as UTF-8 before the count check, but the alias is stored
            // only after the check passes.
            Alias = SBStrUtils.utf8ToStr(HashValue);
            if (BufferSize != Count)
            {
                return 2;
            }
            FEntries[FEntries_Count - 1].Alias = Alias;
            PosRef = new int[]{Position[0]};
            BufRef = new byte[][]{Buffer2};
            Count = loadFromBufferViaSha(Buffer,Size,PosRef,BufRef,4);
            Position[0] = PosRef[0];
            Buffer2 = BufRef[0];
            if (Count != 4)
            {
                return 2;
            }
            // The creation time is a 64-bit big-endian count of milliseconds, read as two unsigned
            // 32-bit halves and joined.
            X = SBJKS.beData2Int(Buffer2,4) & 0xFFFFFFFFL;
            PosRef = new int[]{Position[0]};
            BufRef = new byte[][]{Buffer2};
            Count = loadFromBufferViaSha(Buffer,Size,PosRef,BufRef,4);
            Position[0] = PosRef[0];
            Buffer2 = BufRef[0];
            if (Count != 4)
            {
                return 2;
            }
            X = X << 32;
            X = X + (SBJKS.beData2Int(Buffer2,4) & 0xFFFFFFFFL);
            // The count is split into whole days and leftover milliseconds, which are added to a
            // base date. For example, X = 90,000,000 gives 1 day and 3,600,000 ms.
            D = SBJKS.incDay(new Date(1970,1,1),(int)(X / (24 * 60 * 60 * 1000L)));
            FEntries[FEntries_Count - 1].CreationDate = D;
            FEntries[FEntries_Count - 1].CreationDate = SBJKS.incMilliSecond(FEntries[FEntries_Count - 1].CreationDate,(int)(X % (24 * 60 * 60 * 1000L)));
            if (!HasKey)
            {
                // A certificate entry holds exactly one certificate, parsed in place into a new
                // object.
                FEntries[FEntries_Count - 1].Certificate_Chain = (TElX509Certificate[])ArrayHelper.resize(FEntries[FEntries_Count - 1].Certificate_Chain,new TElX509Certificate[1],false,true);
                TElX509Certificate Cert2 = new TElX509Certificate(null);
                FEntries[FEntries_Count - 1].Certificate_Chain[0] = Cert2;
                PosRef = new int[]{Position[0]};
                TElX509Certificate[] CertRef = new TElX509Certificate[]{FEntries[FEntries_Count - 1].Certificate_Chain[0]};
                funcResult = loadCertFromBuffer(Buffer,Size,PosRef,CertRef);
                Position[0] = PosRef[0];
                FEntries[FEntries_Count - 1].Certificate_Chain[0] = CertRef[0];
                if (funcResult != 0)
                {
                    return funcResult;
                }
            }
            else
            {
                PosRef = new int[]{Position[0]};
                BufRef = new byte[][]{Buffer2};
                Count = loadFromBufferViaSha(Buffer,Size,PosRef,BufRef,4);
                Position[0] = PosRef[0];
                Buffer2 = BufRef[0];
                if (Count != 4)
                {
                    return 2;
                }
                BufferSize = SBJKS.beData2Int(Buffer2,4);
                // The 4-byte key-block length is bounds-checked against the remaining bytes, like
                // the alias length.
                if (BufferSize < 0 || BufferSize > Size - Position[0])
                {
                    return 2;
                }
                HashValue = (byte[])ArrayHelper.resize(HashValue,new byte[BufferSize],false,true);
                PosRef = new int[]{Position[0]};
                BufRef = new byte[][]{HashValue};
                Count = loadFromBufferViaSha(Buffer,Size,PosRef,BufRef,BufferSize);
                Position[0] = PosRef[0];
                HashValue = BufRef[0];
                if (BufferSize != Count)
                {
                    return 2;
                }
                TElPKCS8EncryptedPrivateKeyInfo PrivateKeyInfo = new TElPKCS8EncryptedPrivateKeyInfo();
                boolean KeyLoaded = false;
                try
                {
                    // Only the encrypted-data part of the parsed key info is kept as EncodedKey.
                    // The algorithm fields are dropped, and saving rebuilds them.
                    if (PrivateKeyInfo.loadFromBuffer(HashValue,0,BufferSize) == 0)
                    {
                        FEntries[FEntries_Count - 1].EncodedKey = new byte[0];
                        FEntries[FEntries_Count - 1].EncodedKey = (byte[])ArrayHelper.resize(FEntries[FEntries_Count - 1].EncodedKey,new byte[PrivateKeyInfo.getEncryptedData() != null ? PrivateKeyInfo.getEncryptedData().length : 0],false,true);
                        SBBufferUtils.sbMove(PrivateKeyInfo.getEncryptedData(),0,FEntries[FEntries_Count - 1].EncodedKey,0,PrivateKeyInfo.getEncryptedData() != null ? PrivateKeyInfo.getEncryptedData().length : 0);
                        KeyLoaded = true;
                    }
                }
                finally
                {
                    Object[] InfoRef = new Object[]{PrivateKeyInfo};
                    SBUtils.freeAndNil(InfoRef);
                    PrivateKeyInfo = (TElPKCS8EncryptedPrivateKeyInfo)InfoRef[0];
                }
                // Checked after the finally so the key-info object is freed on both paths.
                if (!KeyLoaded)
                {
                    return 5;
                }
                PosRef = new int[]{Position[0]};
                BufRef = new byte[][]{Buffer2};
                Count = loadFromBufferViaSha(Buffer,Size,PosRef,BufRef,4);
                Position[0] = PosRef[0];
                Buffer2 = BufRef[0];
                if (Count != 4)
                {
                    return 2;
                }
                // A count below 1, negative ones included, leaves the chain empty.
                int NumOfCerts = SBJKS.beData2Int(Buffer2,4);
                if (NumOfCerts >= 1)
                {
                    for (int j = 0; j < NumOfCerts; j++)
                    {
                        // Each certificate goes into a slot appended at the end, so chain order
                        // follows the order in the image.
                        int ChainLength = (FEntries[FEntries_Count - 1].Certificate_Chain != null ? FEntries[FEntries_Count - 1].Certificate_Chain.length : 0);
                        FEntries[FEntries_Count - 1].Certificate_Chain = (TElX509Certificate[])ArrayHelper.resize(FEntries[FEntries_Count - 1].Certificate_Chain,new TElX509Certificate[ChainLength + 1],false,true);
                        TElX509Certificate Cert2 = new TElX509Certificate(null);
                        FEntries[FEntries_Count - 1].Certificate_Chain[ChainLength] = Cert2;
                        PosRef = new int[]{Position[0]};
                        TElX509Certificate[] CertRef = new TElX509Certificate[]{FEntries[FEntries_Count - 1].Certificate_Chain[ChainLength]};
                        funcResult = loadCertFromBuffer(Buffer,Size,PosRef,CertRef);
                        Position[0] = PosRef[0];
                        FEntries[FEntries_Count - 1].Certificate_Chain[ChainLength] = CertRef[0];
                        if (funcResult != 0)
                        {
                            return funcResult;
                        }
                    }
                }
            }
        }
        // The digest is taken before the stored 20 bytes are read, so those bytes are not part of
        // it.
        SBSHA.finalizeSHA1(FSha).fpcDeepCopy(Temp);
        HashValue = SBBufferUtils.newByteArray(20);
        //  Generate Signature
        UniPass = SBBufferUtils.digestToByteArray160(Temp);
        //  Compare Signatures
        Buffer2 = (byte[])ArrayHelper.resize(Buffer2,new byte[20],false,true);
        PosRef = new int[]{Position[0]};
        BufRef = new byte[][]{Buffer2};
        Count = loadFromBufferViaSha(Buffer,Size,PosRef,BufRef,20);
        Position[0] = PosRef[0];
        Buffer2 = BufRef[0];
        if (Count != 20)
        {
            return 2;
        }
        // Returns 8 only when the digests differ and FIgnoreBadStorageSignature is off; otherwise
        // returns 0.
        funcResult = !FIgnoreBadStorageSignature && !SBBufferUtils.compareMem(UniPass,Buffer2) ? 8 : 0;
        SBUtils.releaseArray(new byte[][]{Buffer2});
        SBUtils.releaseArray(new byte[][]{UniPass});
        SBUtils.releaseArray(new byte[][]{HashValue});
        return funcResult;
    }

    /**
     * Copies RequiredCount bytes from Buffer at Position to the start of TempBuffer[0], hashes
     * them into FSha, advances Position and returns RequiredCount. When fewer than RequiredCount
     * bytes remain before Size, it returns 0 and changes nothing; for example, Size 10, Position 8
     * and RequiredCount 4. TempBuffer[0] must hold at least RequiredCount bytes.
     */
    public final int loadFromBufferViaSha(byte[] Buffer,int Size,int[] Position,byte[][] TempBuffer,int RequiredCount)
    {
        int funcResult = 0;
        byte[] Buffer2 = new byte[0];
        if (Position[0] + RequiredCount <= Size)
        {
            try
            {
                Buffer2 = (byte[])ArrayHelper.resize(Buffer2,new byte[RequiredCount],false,true);
                SBBufferUtils.sbMove(Buffer,Position[0],Buffer2,0,RequiredCount);
                SBSHA.hashSHA1(FSha,Buffer2,RequiredCount);
                SBBufferUtils.sbMove(Buffer2,0,TempBuffer[0],0,RequiredCount);
                Position[0] = Position[0] + RequiredCount;
                funcResult = RequiredCount;
            }
            finally
            {
                SBUtils.releaseArray(new byte[][]{Buffer2});
            }
        }
        else
        {
            funcResult = 0;
        }
        return funcResult;
    }

    /**
     * Applies the same layout, checks and return codes as loadFromBuffer to a stream, with
     * certificate records handled by loadCertFromStream. Entries are appended to those already
     * held. An early return leaves both the stream and the entry list at the point reached.
     */
    public final int loadFromStream(InputStream Stream,String Password)
        throws IOException
    {
        int funcResult = 0;
        String Alias = "";
        int BufferSize = 0;
        int CertCount = 0;
        int Count = 0;
        boolean HasKey = false;
        byte[] Buffer = new byte[0], HashValue = new byte[0];
        byte[] UniPass = new byte[0];
        TMessageDigest160 Temp = new TMessageDigest160();
        long X = 0;
        Date D = null;
        byte[][] BufRef;
        try
        {
            Buffer = SBBufferUtils.newByteArray(1024);
            // Hashing starts from the password, then the fixed phrase, in the same order the save
            // methods use.
            SBSHA.initializeSHA1(FSha);
            UniPass = SBJKS.stringToUniBe(Password);
            SBSHA.hashSHA1(FSha,UniPass,UniPass != null ? UniPass.length : 0);
            BufRef = new byte[][]{UniPass};
            SBUtils.releaseArray(BufRef);
            UniPass = BufRef[0];
            UniPass = SBUtils.bytesOfString("Mighty Aphrodite");
            SBSHA.hashSHA1(FSha,UniPass,UniPass != null ? UniPass.length : 0);
            BufRef = new byte[][]{UniPass};
            SBUtils.releaseArray(BufRef);
            UniPass = BufRef[0];
            BufRef = new byte[][]{Buffer};
            Count = loadFromStreamViaSha(Stream,BufRef,4);
            Buffer = BufRef[0];
            if (Count != 4)
            {
                return 2;
            }
            // Magic number FE ED FE ED
            if ((Buffer[0] & 0xFF) != 254 || (Buffer[1] & 0xFF) != 237 || (Buffer[2] & 0xFF) != 254 || (Buffer[3] & 0xFF) != 237)
            {
                return 1;
            }
            BufRef = new byte[][]{Buffer};
            Count = loadFromStreamViaSha(Stream,BufRef,4);
            Buffer = BufRef[0];
            if (Count != 4)
            {
                return 2;
            }
            // As in loadFromBuffer, only the low byte of the version field decides the 4 result.
            if ((Buffer[3] & 0xFF) != 2)
            {
                return 4;
            }
            BufRef = new byte[][]{Buffer};
            Count = loadFromStreamViaSha(Stream,BufRef,4);
            Buffer = BufRef[0];
            if (Count != 4)
            {
                return 2;
            }
            CertCount = SBJKS.beData2Int(Buffer,4);
            // The entry count is treated as unsigned
            for (int i = 0; Integer.compareUnsigned(i, CertCount) < 0; i++)
            {
                FEntries_Count++;
                TJKSEntry[] tmpVar = new TJKSEntry[FEntries_Count];
                ArrayHelper.fillRecords(tmpVar,0,new TJKSEntry());
                FEntries = (TJKSEntry[])ArrayHelper.resizeRecords(FEntries,tmpVar,false);
                FEntries[FEntries_Count - 1].Certificate_Chain = new TElX509Certificate[0];
                FEntries[FEntries_Count - 1].EncodedKey = new byte[0];
                FEntries[FEntries_Count - 1].Alias = "";
                FEntries[FEntries_Count - 1].CreationDate = new Date(System.currentTimeMillis());
                FEntries[FEntries_Count - 1].CreationDate = SBDateUtils.localTimeToUTCTime(FEntries[FEntries_Count - 1].CreationDate);
                BufRef = new byte[][]{Buffer};
                Count = loadFromStreamViaSha(Stream,BufRef,4);
                Buffer = BufRef[0];
                if (Count != 4)
                {
                    return 2;
                }
                // Tag 1 marks a key entry; every other value leads to a single certificate record.
                HasKey = SBJKS.beData2Int(Buffer,4) == 1;
                BufRef = new byte[][]{Buffer};
                Count = loadFromStreamViaSha(Stream,BufRef,2);
                Buffer = BufRef[0];
                if (Count != 2)
                {
                    return 2;
                }
                BufferSize = SBJKS.beData2Int(Buffer,2);
                // UniPass is reused as scratch for the alias bytes once the password hashing is
                // done.
                UniPass = (byte[])ArrayHelper.resize(UniPass,new byte[BufferSize],false,true);
                BufRef = new byte[][]{UniPass};
                Count = loadFromStreamViaSha(Stream,BufRef,BufferSize);
                UniPass = BufRef[0];
                Alias = SBStrUtils.utf8ToStr(UniPass);
                if (BufferSize != Count)
                {
                    return 2;
                }
                FEntries[FEntries_Count - 1].Alias = Alias;
                BufRef = new byte[][]{Buffer};
                Count = loadFromStreamViaSha(Stream,BufRef,4);
                Buffer = BufRef[0];
                if (Count != 4)
                {
                    return 2;
                }
                X = SBJKS.beData2Int(Buffer,4) & 0xFFFFFFFFL;
                BufRef = new byte[][]{Buffer};
                Count = loadFromStreamViaSha(Stream,BufRef,4);
                Buffer = BufRef[0];
                if (Count != 4)
                {
                    return 2;
                }
                // The high half is shifted up and the unsigned low half added, giving the 64-bit
                // millisecond count.
                X = X << 32;
                X = X + (SBJKS.beData2Int(Buffer,4) & 0xFFFFFFFFL);
                D = SBJKS.incDay(new Date(1970,1,1),(int)(X / (24 * 60 * 60 * 1000L)));
                FEntries[FEntries_Count - 1].CreationDate = D;
                FEntries[FEntries_Count - 1].CreationDate = SBJKS.incMilliSecond(FEntries[FEntries_Count - 1].CreationDate,(int)(X % (24 * 60 * 60 * 1000L)));
                if (!HasKey)
                {
                    FEntries[FEntries_Count - 1].Certificate_Chain = (TElX509Certificate[])ArrayHelper.resize(FEntries[FEntries_Count - 1].Certificate_Chain,new TElX509Certificate[1],false,true);
                    TElX509Certificate Cert2 = new TElX509Certificate(null);
                    FEntries[FEntries_Count - 1].Certificate_Chain[0] = Cert2;
                    TElX509Certificate[] CertRef = new TElX509Certificate[]{FEntries[FEntries_Count - 1].Certificate_Chain[0]};
                    funcResult = loadCertFromStream(Stream,CertRef);
                    FEntries[FEntries_Count - 1].Certificate_Chain[0] = CertRef[0];
                    if (funcResult != 0)
                    {
                        return funcResult;
                    }
                }
                else
                {
                    BufRef = new byte[][]{Buffer};
                    Count = loadFromStreamViaSha(Stream,BufRef,4);
                    Buffer = BufRef[0];
                    if (Count != 4)
                    {
                        return 2;
                    }
                    BufferSize = SBJKS.beData2Int(Buffer,4);
                    // Only negative lengths are rejected, because a stream has no known remaining
                    // size to compare against.
                    if (BufferSize < 0)
                    {
                        return 2;
                    }
                    UniPass = (byte[])ArrayHelper.resize(UniPass,new byte[BufferSize],false,true);
                    BufRef = new byte[][]{UniPass};
                    Count = loadFromStreamViaSha(Stream,BufRef,BufferSize);
                    UniPass = BufRef[0];
                    if (BufferSize != Count)
                    {
                        return 2;
                    }
                    TElPKCS8EncryptedPrivateKeyInfo PrivateKeyInfo = new TElPKCS8EncryptedPrivateKeyInfo();
                    boolean KeyLoaded = false;
                    try
                    {
                        // The key block is parsed from exactly BufferSize bytes; any failure leads
                        // to the 5 return below.
                        if (PrivateKeyInfo.loadFromBuffer(UniPass,0,BufferSize) == 0)
                        {
                            FEntries[FEntries_Count - 1].EncodedKey = new byte[0];
                            FEntries[FEntries_Count - 1].EncodedKey = (byte[])ArrayHelper.resize(FEntries[FEntries_Count - 1].EncodedKey,new byte[PrivateKeyInfo.getEncryptedData() != null ? PrivateKeyInfo.getEncryptedData().length : 0],false,true);
                            SBBufferUtils.sbMove(PrivateKeyInfo.getEncryptedData(),0,FEntries[FEntries_Count - 1].EncodedKey,0,PrivateKeyInfo.getEncryptedData() != null ? PrivateKeyInfo.getEncryptedData().length : 0);
                            KeyLoaded = true;
                        }
                    }
                    finally
                    {
                        Object[] InfoRef = new Object[]{PrivateKeyInfo};
                        SBUtils.freeAndNil(InfoRef);
                        PrivateKeyInfo = (TElPKCS8EncryptedPrivateKeyInfo)InfoRef[0];
                    }
                    if (!KeyLoaded)
                    {
                        return 5;
                    }
                    BufRef = new byte[][]{Buffer};
                    Count = loadFromStreamViaSha(Stream,BufRef,4);
                    Buffer = BufRef[0];
                    if (Count != 4)
                    {
                        return 2;
                    }
                    int NumOfCerts = SBJKS.beData2Int(Buffer,4);
                    // A count below 1 leaves the chain empty.
                    if (NumOfCerts >= 1)
                    {
                        for (int j = 0; j < NumOfCerts; j++)
                        {
                            int ChainLength = (FEntries[FEntries_Count - 1].Certificate_Chain != null ? FEntries[FEntries_Count - 1].Certificate_Chain.length : 0);
                            FEntries[FEntries_Count - 1].Certificate_Chain = (TElX509Certificate[])ArrayHelper.resize(FEntries[FEntries_Count - 1].Certificate_Chain,new TElX509Certificate[ChainLength + 1],false,true);
                            TElX509Certificate Cert2 = new TElX509Certificate(null);
                            FEntries[FEntries_Count - 1].Certificate_Chain[ChainLength] = Cert2;
                            TElX509Certificate[] CertRef = new TElX509Certificate[]{FEntries[FEntries_Count - 1].Certificate_Chain[ChainLength]};
                            funcResult = loadCertFromStream(Stream,CertRef);
                            FEntries[FEntries_Count - 1].Certificate_Chain[ChainLength] = CertRef[0];
                            if (funcResult != 0)
                            {
                                return funcResult;
                            }
                        }
                    }
                }
            }
            // Finalized before the stored digest is read, so the stored 20 bytes are not part of
            // the computed value.
            SBSHA.finalizeSHA1(FSha).fpcDeepCopy(Temp);
            HashValue = SBBufferUtils.newByteArray(20);
            //  Generate Signature
            UniPass = SBBufferUtils.digestToByteArray160(Temp);
            //  Compare Signatures
            Buffer = (byte[])ArrayHelper.resize(Buffer,new byte[20],false,true);
            BufRef = new byte[][]{Buffer};
            Count = loadFromStreamViaSha(Stream,BufRef,20);
            Buffer = BufRef[0];
            if (Count != 20)
            {
                return 2;
            }
            // Returns 8 only when the digests differ and FIgnoreBadStorageSignature is off.
            funcResult = !FIgnoreBadStorageSignature && !SBBufferUtils.compareMem(UniPass,Buffer) ? 8 : 0;
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{Buffer});
            SBUtils.releaseArray(new byte[][]{UniPass});
            SBUtils.releaseArray(new byte[][]{HashValue});
        }
        return funcResult;
    }

    /**
     * Makes one Stream.read call for RequiredCount bytes and passes the actual count to
     * loadFromBufferViaSha as the size. The bytes are hashed and copied only when that single read
     * filled the whole request. A shorter read, or -1 at end of stream, gives 0, and the bytes
     * that did arrive are consumed from the stream without being hashed.
     */
    public final int loadFromStreamViaSha(InputStream Stream,byte[][] TempBuffer,int RequiredCount)
        throws IOException
    {
        int funcResult = 0;
        byte[] Buffer2 = new byte[0];
        byte[] Buffer = new byte[0];
        int ReadResult = 0;
        try
        {
            Buffer2 = (byte[])ArrayHelper.resize(Buffer2,new byte[RequiredCount],false,true);
            ReadResult = Stream.read(Buffer2,0,RequiredCount);
            // The read bytes go through jByteArrayToByteArray before the buffer helper hashes and
            // copies them.
            Buffer = SBUtils.jByteArrayToByteArray(Buffer2);
            int[] PosRef = new int[]{0};
            byte[][] BufRef = new byte[][]{TempBuffer[0]};
            funcResult = loadFromBufferViaSha(Buffer,ReadResult,PosRef,BufRef,RequiredCount);
            TempBuffer[0] = BufRef[0];
        }
        finally
        {
            byte[][] BufRef = new byte[][]{Buffer2};
            SBUtils.releaseArray(BufRef,0);
            Buffer2 = BufRef[0];
        }
        return funcResult;
    }

    /**
     * Writes one certificate record at Position: a 2-byte length of 5, the type name X.509, the
     * 4-byte certificate length and the certificate bytes, each hashed into FSha. The certificate
     * is first encoded into a 32000-byte scratch array, and its used size comes back through
     * SizeRef. The Size argument is replaced by that encoded size and is not used as a limit, so
     * the caller must have made room. Returns 0, or 3 when a write count does not match.
     */
    public final int saveCertToBuffer(TElX509Certificate Cert,byte[][] Buffer,int Size,int[] Position)
    {
        int funcResult = 3;
        String Alias = "";
        int Count = 0;
        byte[] Buffer2 = new byte[0], Buffer3 = new byte[0];
        byte[][] BufRef;
        int[] PosRef;
        try
        {
            Buffer3 = SBBufferUtils.newByteArray(4);
            Alias = "X.509";
            BufRef = new byte[][]{Buffer3};
            // The type-name length is fixed at 5, matching the five bytes of "X.509" written next.
            SBJKS.int2BEData(5,BufRef,2);
            Buffer3 = BufRef[0];
            BufRef = new byte[][]{Buffer[0]};
            PosRef = new int[]{Position[0]};
            Count = saveToBufferViaSha(Buffer3,BufRef,PosRef,2);
            Buffer[0] = BufRef[0];
            Position[0] = PosRef[0];
            if (Count != 2)
            {
                return 3;
            }
            Buffer2 = SBUtils.bytesOfString(Alias);
            BufRef = new byte[][]{Buffer[0]};
            PosRef = new int[]{Position[0]};
            Count = saveToBufferViaSha(Buffer2,BufRef,PosRef,Buffer2 != null ? Buffer2.length : 0);
            Buffer[0] = BufRef[0];
            Position[0] = PosRef[0];
            if (5 != Count)
            {
                return 3;
            }
            Buffer3 = (byte[])ArrayHelper.resize(Buffer3,new byte[32000],false,true);
            BufRef = new byte[][]{Buffer3};
            int[] SizeRef = new int[]{32000};
            // SizeRef starts as the scratch capacity and returns the encoded certificate length.
            Cert.saveToBuffer(BufRef,SizeRef);
            Buffer3 = BufRef[0];
            Size = SizeRef[0];
            Buffer2 = (byte[])ArrayHelper.resize(Buffer2,new byte[4],false,true);
            BufRef = new byte[][]{Buffer2};
            // Writes the encoded size as the 4-byte big-endian length loadCertFromBuffer reads
            // back.
            SBJKS.int2BEData(Size,BufRef,4);
            Buffer2 = BufRef[0];
            BufRef = new byte[][]{Buffer[0]};
            PosRef = new int[]{Position[0]};
            Count = saveToBufferViaSha(Buffer2,BufRef,PosRef,4);
            Buffer[0] = BufRef[0];
            Position[0] = PosRef[0];
            if ((Count & 0xFFFF) != 4)
            {
                return 3;
            }
            BufRef = new byte[][]{Buffer[0]};
            PosRef = new int[]{Position[0]};
            Count = saveToBufferViaSha(Buffer3,BufRef,PosRef,Size);
            Buffer[0] = BufRef[0];
            Position[0] = PosRef[0];
            if ((Count & 0xFFFF) != Size)
            {
                return 3;
            }
            funcResult = 0;
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{Buffer3});
            SBUtils.releaseArray(new byte[][]{Buffer2});
            SBUtils.releaseString(new String[]{Alias});
        }
        return funcResult;
    }

    /**
     * Writes the same certificate record as saveCertToBuffer to a stream: a 2-byte length of 5,
     * "X.509", the 4-byte certificate length and the certificate bytes, each hashed. Returns 0, or
     * 3 when saveToStreamViaSha reports fewer bytes than asked, which includes a write that threw
     * and was not rethrown.
     */
    public final int saveCertToStream(OutputStream Stream,TElX509Certificate Cert)
        throws IOException
    {
        int funcResult = 3;
        String Alias = "";
        int Size = 0;
        int Count = 0;
        byte[] Buffer = new byte[0];
        byte[] Buffer2 = new byte[0];
        byte[][] BufRef;
        try
        {
            Buffer2 = SBBufferUtils.newByteArray(4);
            Alias = "X.509";
            BufRef = new byte[][]{Buffer2};
            SBJKS.int2BEData(5,BufRef,2);
            Buffer2 = BufRef[0];
            BufRef = new byte[][]{Buffer2};
            Count = saveToStreamViaSha(Stream,BufRef,2);
            Buffer2 = BufRef[0];
            if (Count != 2)
            {
                return 3;
            }
            Buffer = SBUtils.bytesOfString(Alias);
            BufRef = new byte[][]{Buffer};
            Count = saveToStreamViaSha(Stream,BufRef,Buffer != null ? Buffer.length : 0);
            Buffer = BufRef[0];
            if (5 != Count)
            {
                return 3;
            }
            Buffer2 = (byte[])ArrayHelper.resize(Buffer2,new byte[32000],false,true);
            BufRef = new byte[][]{Buffer2};
            int[] SizeRef = new int[]{32000};
            // The certificate is encoded into a 32000-byte scratch array, and SizeRef returns the
            // length used.
            Cert.saveToBuffer(BufRef,SizeRef);
            Buffer2 = BufRef[0];
            Size = SizeRef[0];
            Buffer = (byte[])ArrayHelper.resize(Buffer,new byte[4],false,true);
            BufRef = new byte[][]{Buffer};
            SBJKS.int2BEData(Size,BufRef,4);
            Buffer = BufRef[0];
            BufRef = new byte[][]{Buffer};
            Count = saveToStreamViaSha(Stream,BufRef,4);
            Buffer = BufRef[0];
            if ((Count & 0xFFFF) != 4)
            {
                return 3;
            }
            BufRef = new byte[][]{Buffer2};
            Count = saveToStreamViaSha(Stream,BufRef,Size);
            Buffer2 = BufRef[0];
            if ((Count & 0xFFFF) != Size)
            {
                return 3;
            }
            funcResult = 0;
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{Buffer2});
            SBUtils.releaseArray(new byte[][]{Buffer});
            SBUtils.releaseString(new String[]{Alias});
        }
        return funcResult;
    }

    /**
     * Writes the whole keystore into Buffer[0] at Position: magic, version 2, entry count, each
     * entry, then a 20-byte SHA-1 over the password, the fixed phrase and every byte written.
     * Returns 9 without writing when fewer than getSaveBufferSize bytes remain, 3 when a write
     * falls short, or a certificate writer's code. Empty aliases are replaced by "alias" plus the
     * 1-based index, and that name is stored back into the entry.
     */
    public final int saveToBuffer(byte[][] Buffer,int Size,int[] Position,String Password)
    {
        int funcResult = 0;
        int Index = 0;
        int Count = 0;
        int BufferSize = 0;
        byte[] Buffer2 = new byte[0], Buffer3 = new byte[0], UniPass = new byte[0], KeyBuffer = new byte[0];
        long X = 0;
        TMessageDigest160 Temp = new TMessageDigest160();
        byte[][] BufRef;
        int[] PosRef;
        int SaveBufferSize = getSaveBufferSize();
        // All later writes go unchecked into Buffer[0], so this up-front size check is what keeps
        // them in range.
        if (Size - Position[0] < SaveBufferSize)
        {
            return 9;
        }
        try
        {
            Buffer2 = SBBufferUtils.newByteArray(1024);
            // The hash order is password, then fixed phrase, then image, which is the order the
            // load methods check against.
            SBSHA.initializeSHA1(FSha);
            UniPass = SBJKS.stringToUniBe(Password);
            SBSHA.hashSHA1(FSha,UniPass,UniPass != null ? UniPass.length : 0);
            BufRef = new byte[][]{UniPass};
            SBUtils.releaseArray(BufRef);
            UniPass = BufRef[0];
            UniPass = SBUtils.bytesOfString("Mighty Aphrodite");
            SBSHA.hashSHA1(FSha,UniPass,UniPass != null ? UniPass.length : 0);
            BufRef = new byte[][]{UniPass};
            SBUtils.releaseArray(BufRef);
            UniPass = BufRef[0];
            Buffer2[0] = (byte)254;
            Buffer2[1] = (byte)237;
            Buffer2[2] = (byte)254;
            Buffer2[3] = (byte)237;
            BufRef = new byte[][]{Buffer[0]};
            PosRef = new int[]{Position[0]};
            Count = saveToBufferViaSha(Buffer2,BufRef,PosRef,4);
            Buffer[0] = BufRef[0];
            Position[0] = PosRef[0];
            if (Count != 4)
            {
                return 3;
            }
            BufRef = new byte[][]{Buffer2};
            SBJKS.int2BEData(2,BufRef,4);
            Buffer2 = BufRef[0];
            BufRef = new byte[][]{Buffer[0]};
            PosRef = new int[]{Position[0]};
            Count = saveToBufferViaSha(Buffer2,BufRef,PosRef,4);
            Buffer[0] = BufRef[0];
            Position[0] = PosRef[0];
            if (Count != 4)
            {
                return 3;
            }
            BufRef = new byte[][]{Buffer2};
            SBJKS.int2BEData(FEntries_Count,BufRef,4);
            Buffer2 = BufRef[0];
            BufRef = new byte[][]{Buffer[0]};
            PosRef = new int[]{Position[0]};
            Count = saveToBufferViaSha(Buffer2,BufRef,PosRef,4);
            Buffer[0] = BufRef[0];
            Position[0] = PosRef[0];
            if (Count != 4)
            {
                return 3;
            }
            for (int i = 0; i < FEntries_Count; i++)
            {
                // Key entries are tagged 1 and certificate entries 2.
                if (FEntries[i].EncodedKey != null && FEntries[i].EncodedKey.length != 0)
                {
                    BufRef = new byte[][]{Buffer2};
                    SBJKS.int2BEData(1,BufRef,4);
                    Buffer2 = BufRef[0];
                }
                else
                {
                    BufRef = new byte[][]{Buffer2};
                    SBJKS.int2BEData(2,BufRef,4);
                    Buffer2 = BufRef[0];
                }
                BufRef = new byte[][]{Buffer[0]};
                PosRef = new int[]{Position[0]};
                Count = saveToBufferViaSha(Buffer2,BufRef,PosRef,4);
                Buffer[0] = BufRef[0];
                Position[0] = PosRef[0];
                if (Count != 4)
                {
                    return 3;
                }
                if (FEntries[i].Alias == null || FEntries[i].Alias.length() == 0)
                {
                    String[] AliasRef = new String[]{FEntries[i].Alias};
                    // For example, the entry at index 2 becomes "alias3"; saving changes the entry
                    // itself.
                    ArrayHelper.concat("alias",SBStrUtils.intToStr((i + 1) & 0xFFFFFFFFL),AliasRef);
                    FEntries[i].Alias = AliasRef[0];
                }
                Buffer3 = SBUtils.bytesOfString(FEntries[i].Alias);
                Index = (Buffer3 != null ? Buffer3.length : 0);
                BufRef = new byte[][]{Buffer2};
                SBJKS.int2BEData(Index,BufRef,2);
                Buffer2 = BufRef[0];
                BufRef = new byte[][]{Buffer[0]};
                PosRef = new int[]{Position[0]};
                Count = saveToBufferViaSha(Buffer2,BufRef,PosRef,2);
                Buffer[0] = BufRef[0];
                Position[0] = PosRef[0];
                if (Count != 2)
                {
                    return 3;
                }
                BufRef = new byte[][]{Buffer[0]};
                PosRef = new int[]{Position[0]};
                Count = saveToBufferViaSha(Buffer3,BufRef,PosRef,Buffer3 != null ? Buffer3.length : 0);
                Buffer[0] = BufRef[0];
                Position[0] = PosRef[0];
                if ((Buffer3 != null ? Buffer3.length : 0) != Count)
                {
                    return 3;
                }
                // The creation date becomes milliseconds: whole days since the base date times
                // 86,400,000, plus the milliseconds into the day. The load methods reverse this.
                X = SBJKS.daysBetween(new Date(1970,1,1),FEntries[i].CreationDate) * (24 * 60 * 60 * 1000L)
                        + SBJKS.milliSecondOfTheDay(FEntries[i].CreationDate);
                BufRef = new byte[][]{Buffer2};
                // The high 32 bits are written first, then the low 32, giving the 8-byte
                // big-endian field the loaders expect.
                SBJKS.int2BEData((int)(X >>> 32),BufRef,4);
                Buffer2 = BufRef[0];
                BufRef = new byte[][]{Buffer[0]};
                PosRef = new int[]{Position[0]};
                Count = saveToBufferViaSha(Buffer2,BufRef,PosRef,4);
                Buffer[0] = BufRef[0];
                Position[0] = PosRef[0];
                if (Count != 4)
                {
                    return 3;
                }
                BufRef = new byte[][]{Buffer2};
                SBJKS.int2BEData((int)X,BufRef,4);
                Buffer2 = BufRef[0];
                BufRef = new byte[][]{Buffer[0]};
                PosRef = new int[]{Position[0]};
                Count = saveToBufferViaSha(Buffer2,BufRef,PosRef,4);
                Buffer[0] = BufRef[0];
                Position[0] = PosRef[0];
                if (Count != 4)
                {
                    return 3;
                }
                if (FEntries[i].EncodedKey == null || FEntries[i].EncodedKey.length == 0)
                {
                    TElX509Certificate Cert2 = FEntries[i].Certificate_Chain[0];
                    BufRef = new byte[][]{Buffer[0]};
                    PosRef = new int[]{Position[0]};
                    // Size - Position is passed, but saveCertToBuffer does not use it as a bound;
                    // the up-front size check provides the room.
                    Index = saveCertToBuffer(Cert2,BufRef,Size - Position[0],PosRef);
                    Buffer[0] = BufRef[0];
                    Position[0] = PosRef[0];
                    if (Index != 0)
                    {
                        return Index;
                    }
                }
                else
                {
                    TElPKCS8EncryptedPrivateKeyInfo PrivateKeyInfo = new TElPKCS8EncryptedPrivateKeyInfo();
                    boolean KeySaved = false;
                    try
                    {
                        // The key info carries this algorithm identifier and empty parameters. The
                        // loaders read back only its encrypted data.
                        PrivateKeyInfo.setEncryptionAlgorithm(SBStrUtils.strToOID("1.3.6.1.4.1.42.2.17.1.1"));
                        PrivateKeyInfo.setEncryptionAlgorithmParams(TByteArrayConst.assign_2(SBUtils.createByteArrayConst(AnsiString.fromString(""))));
                        // KeyBuffer ends up a byte-for-byte copy of EncodedKey, which becomes the
                        // key info's encrypted data.
                        KeyBuffer = (byte[])ArrayHelper.resize(KeyBuffer,new byte[FEntries[i].EncodedKey != null ? FEntries[i].EncodedKey.length : 0],false,true);
                        SBBufferUtils.fillByteArray(KeyBuffer,(byte)32);
                        SBBufferUtils.sbMove(FEntries[i].EncodedKey,0,KeyBuffer,0,FEntries[i].EncodedKey != null ? FEntries[i].EncodedKey.length : 0);
                        PrivateKeyInfo.setEncryptedData(SBBufferUtils.cloneArray(KeyBuffer));
                        // Twice the key length is offered as capacity, and SizeRef returns the
                        // size actually written.
                        Buffer3 = (byte[])ArrayHelper.resize(Buffer3,new byte[(FEntries[i].EncodedKey != null ? FEntries[i].EncodedKey.length : 0) << 1],false,true);
                        int[] SizeRef = new int[]{(FEntries[i].EncodedKey != null ? FEntries[i].EncodedKey.length : 0) << 1};
                        PrivateKeyInfo.saveToBuffer(Buffer3,0,SizeRef);
                        BufferSize = SizeRef[0];
                        BufRef = new byte[][]{Buffer2};
                        SBJKS.int2BEData(BufferSize,BufRef,4);
                        Buffer2 = BufRef[0];
                        BufRef = new byte[][]{Buffer[0]};
                        PosRef = new int[]{Position[0]};
                        Count = saveToBufferViaSha(Buffer2,BufRef,PosRef,4);
                        Buffer[0] = BufRef[0];
                        Position[0] = PosRef[0];
                        if (Count == 4)
                        {
                            BufRef = new byte[][]{Buffer[0]};
                            PosRef = new int[]{Position[0]};
                            Count = saveToBufferViaSha(Buffer3,BufRef,PosRef,BufferSize);
                            Buffer[0] = BufRef[0];
                            Position[0] = PosRef[0];
                            if (BufferSize == Count)
                            {
                                KeySaved = true;
                            }
                        }
                    }
                    finally
                    {
                        Object[] InfoRef = new Object[]{PrivateKeyInfo};
                        SBUtils.freeAndNil(InfoRef);
                        PrivateKeyInfo = (TElPKCS8EncryptedPrivateKeyInfo)InfoRef[0];
                    }
                    // Checked after the finally so the key-info object is freed on every path.
                    if (!KeySaved)
                    {
                        return 3;
                    }
                    // The chain count is written even when 0; each certificate then follows as its
                    // own record.
                    int LHigh = (FEntries[i].Certificate_Chain != null ? FEntries[i].Certificate_Chain.length : 0);
                    BufRef = new byte[][]{Buffer2};
                    SBJKS.int2BEData(LHigh,BufRef,4);
                    Buffer2 = BufRef[0];
                    BufRef = new byte[][]{Buffer[0]};
                    PosRef = new int[]{Position[0]};
                    Count = saveToBufferViaSha(Buffer2,BufRef,PosRef,4);
                    Buffer[0] = BufRef[0];
                    Position[0] = PosRef[0];
                    if (Count != 4)
                    {
                        return 3;
                    }
                    for (int j = 0; j <= LHigh - 1; j++)
                    {
                        TElX509Certificate Cert2 = FEntries[i].Certificate_Chain[j];
                        BufRef = new byte[][]{Buffer[0]};
                        PosRef = new int[]{Position[0]};
                        Index = saveCertToBuffer(Cert2,BufRef,Size - Position[0],PosRef);
                        Buffer[0] = BufRef[0];
                        Position[0] = PosRef[0];
                        if (Index != 0)
                        {
                            return Index;
                        }
                    }
                }
            }
            // The digest is finalized before it is written, so it covers everything up to the last
            // entry but not itself.
            SBSHA.finalizeSHA1(FSha).fpcDeepCopy(Temp);
            Buffer3 = SBBufferUtils.digestToByteArray160(Temp);
            BufRef = new byte[][]{Buffer[0]};
            PosRef = new int[]{Position[0]};
            Count = saveToBufferViaSha(Buffer3,BufRef,PosRef,20);
            Buffer[0] = BufRef[0];
            Position[0] = PosRef[0];
            if (Count != 20)
            {
                return 3;
            }
            funcResult = 0;
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{Buffer2});
            SBUtils.releaseArray(new byte[][]{Buffer3});
            SBUtils.releaseArray(new byte[][]{UniPass});
        }
        return funcResult;
    }

    /**
     * Copies BufferSize bytes from the start of Buffer into TempBuffer[0] at Position, hashes them
     * into FSha, advances Position and returns BufferSize. No bounds are checked here; callers
     * rely on room reserved in advance.
     */
    public final int saveToBufferViaSha(byte[] Buffer,byte[][] TempBuffer,int[] Position,int BufferSize)
    {
        int funcResult = 0;
        byte[] Buffer2 = new byte[0];
        try
        {
            Buffer2 = (byte[])ArrayHelper.resize(Buffer2,new byte[BufferSize],false,true);
            SBBufferUtils.sbMove(Buffer,0,Buffer2,0,BufferSize);
            SBSHA.hashSHA1(FSha,Buffer2,BufferSize);
            SBBufferUtils.sbMove(Buffer2,0,TempBuffer[0],Position[0],BufferSize);
            Position[0] = Position[0] + BufferSize;
            funcResult = BufferSize;
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{Buffer2});
        }
        return funcResult;
    }

    /**
     * Writes a header, every entry and a 20-byte digest to a stream in the order saveToBuffer
     * uses, with every field hashed as it goes out. No size pre-check is done, since a stream has
     * no fixed capacity. Empty aliases are named "alias" plus the 1-based index and stored back
     * into the entry. Returns 3 when a write falls short, or a certificate writer's code.
     */
    public final int saveToStream(OutputStream Stream,String Password)
        throws IOException
    {
        int funcResult = 0;
        int Size = 0;
        int Count = 0;
        byte[] Buffer = new byte[0], Buffer2 = new byte[0], UniPass = new byte[0], KeyBuffer = new byte[0];
        TMessageDigest160 Temp = new TMessageDigest160();
        long X = 0;
        byte[][] BufRef;
        try
        {
            Buffer = SBBufferUtils.newByteArray(1024);
            // Hashing starts with the password bytes and then the fixed phrase, as in the load
            // methods.
            SBSHA.initializeSHA1(FSha);
            UniPass = SBJKS.stringToUniBe(Password);
            SBSHA.hashSHA1(FSha,UniPass,UniPass != null ? UniPass.length : 0);
            BufRef = new byte[][]{UniPass};
            SBUtils.releaseArray(BufRef);
            UniPass = BufRef[0];
            UniPass = SBUtils.bytesOfString("Mighty Aphrodite");
            SBSHA.hashSHA1(FSha,UniPass,UniPass != null ? UniPass.length : 0);
            BufRef = new byte[][]{UniPass};
            SBUtils.releaseArray(BufRef);
            UniPass = BufRef[0];
            Buffer[0] = (byte)254;
            Buffer[1] = (byte)237;
            Buffer[2] = (byte)254;
            Buffer[3] = (byte)237;
            BufRef = new byte[][]{Buffer};
            Count = saveToStreamViaSha(Stream,BufRef,4);
            Buffer = BufRef[0];
            if (Count != 4)
            {
                return 3;
            }
            BufRef = new byte[][]{Buffer};
            SBJKS.int2BEData(2,BufRef,4);
            Buffer = BufRef[0];
            BufRef = new byte[][]{Buffer};
            Count = saveToStreamViaSha(Stream,BufRef,4);
            Buffer = BufRef[0];
            if (Count != 4)
            {
                return 3;
            }
            BufRef = new byte[][]{Buffer};
            SBJKS.int2BEData(FEntries_Count,BufRef,4);
            Buffer = BufRef[0];
            BufRef = new byte[][]{Buffer};
            Count = saveToStreamViaSha(Stream,BufRef,4);
            Buffer = BufRef[0];
            if (Count != 4)
            {
                return 3;
            }
            for (int i = 0; i < FEntries_Count; i++)
            {
                if (FEntries[i].EncodedKey != null && FEntries[i].EncodedKey.length != 0)
                {
                    BufRef = new byte[][]{Buffer};
                    SBJKS.int2BEData(1,BufRef,4);
                    Buffer = BufRef[0];
                }
                else
                {
                    BufRef = new byte[][]{Buffer};
                    // Certificate entries are tagged 0 here; the loaders treat any tag other than
                    // 1 as a certificate entry.
                    SBJKS.int2BEData(0,BufRef,4);
                    Buffer = BufRef[0];
                }
                BufRef = new byte[][]{Buffer};
                Count = saveToStreamViaSha(Stream,BufRef,4);
                Buffer = BufRef[0];
                if (Count != 4)
                {
                    return 3;
                }
                if (FEntries[i].Alias == null || FEntries[i].Alias.length() == 0)
                {
                    String[] AliasRef = new String[]{FEntries[i].Alias};
                    ArrayHelper.concat("alias",SBStrUtils.intToStr((i + 1) & 0xFFFFFFFFL),AliasRef);
                    FEntries[i].Alias = AliasRef[0];
                }
                // The alias bytes are sent through UniPass, which is free once the password
                // hashing is done.
                UniPass = SBUtils.bytesOfString(FEntries[i].Alias);
                Size = (UniPass != null ? UniPass.length : 0);
                BufRef = new byte[][]{Buffer};
                SBJKS.int2BEData(Size,BufRef,2);
                Buffer = BufRef[0];
                BufRef = new byte[][]{Buffer};
                Count = saveToStreamViaSha(Stream,BufRef,2);
                Buffer = BufRef[0];
                if (Count != 2)
                {
                    return 3;
                }
                BufRef = new byte[][]{UniPass};
                Count = saveToStreamViaSha(Stream,BufRef,Size);
                UniPass = BufRef[0];
                if (Count != ((UniPass != null) ? UniPass.length : 0))
                {
                    return 3;
                }
                // Same millisecond conversion as saveToBuffer: days times 86,400,000 plus
                // milliseconds into the day.
                X = SBJKS.daysBetween(new Date(1970,1,1),FEntries[i].CreationDate) * (24 * 60 * 60 * 1000L)
                        + SBJKS.milliSecondOfTheDay(FEntries[i].CreationDate);
                BufRef = new byte[][]{Buffer};
                SBJKS.int2BEData((int)(X >>> 32),BufRef,4);
                Buffer = BufRef[0];
                BufRef = new byte[][]{Buffer};
                Count = saveToStreamViaSha(Stream,BufRef,4);
                Buffer = BufRef[0];
                if (Count != 4)
                {
                    return 3;
                }
                BufRef = new byte[][]{Buffer};
                SBJKS.int2BEData((int)X,BufRef,4);
                Buffer = BufRef[0];
                BufRef = new byte[][]{Buffer};
                Count = saveToStreamViaSha(Stream,BufRef,4);
                Buffer = BufRef[0];
                if (Count != 4)
                {
                    return 3;
                }
                if (FEntries[i].EncodedKey == null || FEntries[i].EncodedKey.length == 0)
                {
                    TElX509Certificate Cert = FEntries[i].Certificate_Chain[0];
                    funcResult = saveCertToStream(Stream,Cert);
                    if (funcResult != 0)
                    {
                        return funcResult;
                    }
                }
                else
                {
                    TElPKCS8EncryptedPrivateKeyInfo PrivateKeyInfo = new TElPKCS8EncryptedPrivateKeyInfo();
                    boolean KeySaved = false;
                    try
                    {
                        PrivateKeyInfo.setEncryptionAlgorithm(SBStrUtils.strToOID("1.3.6.1.4.1.42.2.17.1.1"));
                        PrivateKeyInfo.setEncryptionAlgorithmParams(TByteArrayConst.assign_2(SBUtils.createByteArrayConst(AnsiString.fromString(""))));
                        KeyBuffer = (byte[])ArrayHelper.resize(KeyBuffer,new byte[FEntries[i].EncodedKey != null ? FEntries[i].EncodedKey.length : 0],false,true);
                        SBBufferUtils.fillByteArray(KeyBuffer,(byte)32);
                        // EncodedKey is handed to the key info directly as its encrypted data.
                        PrivateKeyInfo.setEncryptedData(FEntries[i].EncodedKey);
                        // Scratch space for the encoded key info, twice the key length; SizeRef
                        // returns the size written.
                        Buffer2 = (byte[])ArrayHelper.resize(UniPass,new byte[(FEntries[i].EncodedKey != null ? FEntries[i].EncodedKey.length : 0) << 1],false,true);
                        int[] SizeRef = new int[]{(FEntries[i].EncodedKey != null ? FEntries[i].EncodedKey.length : 0) << 1};
                        PrivateKeyInfo.saveToBuffer(Buffer2,0,SizeRef);
                        Size = SizeRef[0];
                        BufRef = new byte[][]{Buffer};
                        SBJKS.int2BEData(Size,BufRef,4);
                        Buffer = BufRef[0];
                        BufRef = new byte[][]{Buffer};
                        Count = saveToStreamViaSha(Stream,BufRef,4);
                        Buffer = BufRef[0];
                        if (Count == 4)
                        {
                            BufRef = new byte[][]{Buffer2};
                            Count = saveToStreamViaSha(Stream,BufRef,Size);
                            Buffer2 = BufRef[0];
                            if (Size == Count)
                            {
                                KeySaved = true;
                            }
                        }
                    }
                    finally
                    {
                        Object[] InfoRef = new Object[]{PrivateKeyInfo};
                        SBUtils.freeAndNil(InfoRef);
                        PrivateKeyInfo = (TElPKCS8EncryptedPrivateKeyInfo)InfoRef[0];
                    }
                    // Checked after the finally so the key-info object is freed on every path.
                    if (!KeySaved)
                    {
                        return 3;
                    }
                    int LHigh = (FEntries[i].Certificate_Chain != null ? FEntries[i].Certificate_Chain.length : 0);
                    BufRef = new byte[][]{Buffer};
                    SBJKS.int2BEData(LHigh,BufRef,4);
                    Buffer = BufRef[0];
                    BufRef = new byte[][]{Buffer};
                    Count = saveToStreamViaSha(Stream,BufRef,4);
                    Buffer = BufRef[0];
                    if (Count != 4)
                    {
                        return 3;
                    }
                    for (int j = 0; j <= LHigh - 1; j++)
                    {
                        TElX509Certificate Cert = FEntries[i].Certificate_Chain[j];
                        funcResult = saveCertToStream(Stream,Cert);
                        if (funcResult != 0)
                        {
                            return funcResult;
                        }
                    }
                }
            }
            // Finalized before writing, so the digest covers all earlier bytes but not itself.
            SBSHA.finalizeSHA1(FSha).fpcDeepCopy(Temp);
            UniPass = SBBufferUtils.digestToByteArray160(Temp);
            BufRef = new byte[][]{UniPass};
            Count = saveToStreamViaSha(Stream,BufRef,20);
            UniPass = BufRef[0];
            if (Count != 20)
            {
                return 3;
            }
            funcResult = 0;
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{Buffer});
            SBUtils.releaseArray(new byte[][]{Buffer2});
            SBUtils.releaseArray(new byte[][]{UniPass});
        }
        return funcResult;
    }

    /**
     * Passes the bytes through saveToBufferViaSha into a scratch array to hash them, then writes
     * that array. If the write throws, defaultExceptionHandler decides whether to rethrow. If it
     * does not rethrow, 0 is returned, and every caller treats that as failure code 3.
     */
    public final int saveToStreamViaSha(OutputStream Stream,byte[][] TempBuffer,int BufferSize)
        throws IOException
    {
        int funcResult = 0;
        byte[] Buffer = new byte[0];
        try
        {
            Buffer = (byte[])ArrayHelper.resize(Buffer,new byte[BufferSize],false,true);
            byte[][] BufRef = new byte[][]{Buffer};
            int[] PosRef = new int[]{0};
            funcResult = saveToBufferViaSha(TempBuffer[0],BufRef,PosRef,BufferSize);
            Buffer = BufRef[0];
            try
            {
                Stream.write(SBUtils.byteArrayToJByteArray(Buffer),0,BufferSize);
            }
            catch (Exception e)
            {
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                {
                    throw e;
                }
                funcResult = 0;
            }
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{Buffer});
        }
        return funcResult;
    }

    /**
     * Sets the alias without checking EntryIndex against FEntries_Count. An empty value is
     * replaced by a generated name at save time.
     */
    public final void setAlias(int EntryIndex,String Value)
    {
        FEntries[EntryIndex].Alias = Value;
    }

    public void setIgnoreBadStorageSignature(boolean Value)
    {
        FIgnoreBadStorageSignature = Value;
    }

    /**
     * Re-encrypts PrivateKey under Password with a fresh IV and replaces the entry's EncodedKey.
     * It is allowed only on an entry that already holds a key; otherwise it throws EElJKSError.
     * Returns encryptkey's result, which is true on every path that returns. An empty PrivateKey
     * still gives a 40-byte EncodedKey, so the entry stays a key entry.
     */
    public final boolean setPrivateKey(int EntryIndex,String Password,byte[] PrivateKey)
    {
        boolean funcResult = false;
        byte[] UniPass = new byte[0];
        if (!getIsPrivateKey(EntryIndex))
        {
            throw new EElJKSError("Entry is not a private key!");
        }
        UniPass = SBJKS.stringToUniBe(Password);
        byte[][] KeyRef = new byte[][]{FEntries[EntryIndex].EncodedKey};
        funcResult = encryptkey(PrivateKey,UniPass,KeyRef);
        FEntries[EntryIndex].EncodedKey = KeyRef[0];
        byte[][] PassRef = new byte[][]{UniPass};
        SBUtils.releaseArray(PassRef);
        UniPass = PassRef[0];
        return funcResult;
    }

}
