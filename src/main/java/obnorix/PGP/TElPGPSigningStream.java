/*
 * Produces a cleartext-signed message: the input text goes to the output, and a signature over a
 * canonical form of that text is added after it as an armored block. initialize must run first. It
 * collects one signing key per keyring secret key, builds a hash context per key in FHashingPool,
 * and writes the header and hash-name line. dataAvailable feeds input chunks to processBlock,
 * which dash-escapes lines, strips trailing whitespace, ends lines with CRLF, writes the result
 * and hashes it. On the last chunk, nFinalize signs clones of the hash states, puts the packets in
 * FBuffer, and drives FArmoringStream, whose read, write and finish callbacks move FBuffer into
 * this stream's output.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public class TElPGPSigningStream extends TElPGPStream 
{

    /**
     * Source of the secret keys; initialize throws if it is still null.
     */
    protected TElPGPKeyring FKeyring;

    /**
     * Handler asked for a passphrase whenever a signing key's current passphrase is not valid;
     * with no handler attached, such keys are skipped.
     */
    protected TSBPGPKeyPassphraseEvent FOnKeyPassphrase = new TSBPGPKeyPassphraseEvent();

    /**
     * Hash algorithm identifier for the signatures; 0 means createHashContexts and
     * calculateSignatures pick 1 or 8 depending on FUseOldPackets.
     */
    protected int FHashAlgorithm;

    /**
     * Holds one hash context per signing key; processBlock updates every context with the
     * canonical text, and calculateSignatures looks contexts up by algorithm and salt.
     */
    protected TElPGPHashingPool FHashingPool;

    /**
     * Wraps the finished signature packets in an armor block; it pulls its input from FBuffer and
     * pushes its output through this stream's callbacks.
     */
    protected TElPGPArmoringStream FArmoringStream;

    /**
     * Key objects created by extractSigningKeys and owned by this stream; destroySigningKeys frees
     * them.
     */
    protected ArrayList FSigningKeys;

    /**
     * True when the next text byte starts a new line, which is the only place a leading '-' gets
     * dash-escaped; a line split across blocks is therefore not escaped in the middle.
     */
    boolean FLineBeginning;

    /**
     * Set by onArmoringStreamFinish and polled by nFinalize to know when armoring has ended.
     */
    boolean FArmoringFinished;

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElPGPSigningStream()
    {
        super();

        // A non-zero default, so the FUseOldPackets fallback in createHashContexts only applies
        // after setHashAlgorithm(0).
        FHashAlgorithm = 8;
        FHashingPool = new TElPGPHashingPool();
        FArmoringStream = new TElPGPArmoringStream();
        FSigningKeys = new ArrayList();
    }

    /**
     * Each field is set to null before it is freed. The keys are destroyed before their list,
     * because the list alone does not free the key objects it holds.
     */
    @Override
    public void Destroy()
    {
        Object tempVar = FHashingPool;
        FHashingPool = null;
        SBUtils.freeAndNil(new Object[]{tempVar});
        Object tempVar2 = FArmoringStream;
        FArmoringStream = null;
        SBUtils.freeAndNil(new Object[]{tempVar2});
        destroySigningKeys();
        Object tempVar3 = FSigningKeys;
        FSigningKeys = null;
        SBUtils.freeAndNil(new Object[]{tempVar3});
        super.Destroy();
    }

    @Override
    public void dataAvailable()
    {
        byte[] buf;
        int bytesRead;
        TSBBoolean lastLine = new TSBBoolean();
        buf = new byte[0];
        try 
        {
            TSBBoolean.assign(false).fpcDeepCopy(lastLine);
            // Reads at most 64 KiB per call; the loop in the caller keeps calling until
            // readFromInput reports the last line.
            buf = (byte[])ArrayHelper.setLength(buf, new byte[65536], false, true);
            byte out0[][] = new byte[1][];
            ArrayHelper.initArrayElement(out0, 0);
            out0[0] = buf;
            bytesRead = readFromInput(out0, 65536, lastLine);
            buf = out0[0];
            // Processing is done line by line through FBuffer, so each chunk is handled as a
            // middle chunk; the end is signalled by calling nFinalize instead.
            FLastChunk = false;
            processBlock(buf, 0, bytesRead);
            // After the final chunk has been processed, the signature block is appended and only
            // then is FOnFinish fired, so listeners see complete output.
            if (TSBBoolean.assign(lastLine)) 
            {
                nFinalize();
                if (FOnFinish.method.method != null) 
                {
                    FOnFinish.invoke(this);
                };
            };
        }
        finally
        {
            byte out1[][] = new byte[1][];
            ArrayHelper.initArrayElement(out1, 0);
            out1[0] = buf;
            SBUtils.releaseArray(out1);
        };
    }

    /**
     * Finish callback of FArmoringStream; it ends the polling loop in nFinalize.
     */
    public final void onArmoringStreamFinish(DestructibleObject sender)
    {
        FArmoringFinished = true;
    }

    /**
     * Read callback of FArmoringStream, serving the signature packets that calculateSignatures
     * left in FBuffer. For example, with 100 buffered bytes and maxLength 64, it hands over 64
     * bytes, moves the other 36 to the front and shrinks FBuffer to 36 with eof false. The next
     * call hands over those 36 and reports eof true.
     */
    public final void onArmoringStreamRead(DestructibleObject sender, DestructibleObject stream, byte[][] buffer, int maxLength, int[] bytesRead, TSBBoolean eof)
    {
        bytesRead[0] = (int)SBUtils.min((long)maxLength, (long)(FBuffer != null ? FBuffer.length : 0));
        SBBufferUtils.sbMove(FBuffer, 0, buffer[0], 0, bytesRead[0]);
        SBBufferUtils.sbMove(FBuffer, bytesRead[0], FBuffer, 0, (FBuffer != null ? FBuffer.length : 0) - bytesRead[0]);
        FBuffer = (byte[])ArrayHelper.setLength(FBuffer, new byte[(FBuffer != null ? FBuffer.length : 0) - bytesRead[0]], false, true);
        TSBBoolean.assign(FBuffer == null || (FBuffer.length == 0)).fpcDeepCopy(eof);
    }

    /**
     * Write callback of FArmoringStream; armored signature text goes straight to this stream's
     * output after the signed text.
     */
    public final void onArmoringStreamWrite(DestructibleObject sender, DestructibleObject stream, byte[] buffer, int offset, int count)
    {
        writeToOutput(buffer, offset, count);
    }

    /**
     * Returns true at once if the key already has a valid passphrase, and false if no handler is
     * attached. Otherwise it asks the handler repeatedly, storing each answer on the key. It stops
     * once the handler sets the updated flag or the passphrase becomes valid.
     */
    public static final boolean requestKeyPassphrase(PassphraseNestedVars vars, TElPGPCustomSecretKey key)
    {
        boolean result = false;
        TSBBoolean updated = new TSBBoolean();
        TSBString passphrase = new TSBString();
        if (key.passphraseValid()) 
        {
            result = true;
            return result;
        };
        if (vars.parent.stream.FOnKeyPassphrase.method.method == null)
        {
			return result;
        } else {
            {
                do 
                {
                    TSBBoolean.assign(false).fpcDeepCopy(updated);
                    vars.parent.stream.FOnKeyPassphrase.invoke(vars.parent.stream, key, passphrase, updated);
                    key.setPassphrase(TSBString.assign(passphrase));
                    // The loop needs either flag to exit. An invalid passphrase together with
                    // updated set therefore ends the asking.
                    result = TSBBoolean.or(updated, key.passphraseValid());
                }
                while (!result);
            };
            // The result depends on validity alone; a rejected passphrase is wiped from the key so
            // that it is not kept.
            result = key.passphraseValid();
            if (!result) 
            {
                key.setPassphrase("");
            };
            return result;
        }
    }

    /**
     * Prefers the primary key when it is enabled and its algorithm can sign. Otherwise it returns
     * the first subkey, by index, that meets both conditions, or null if none does.
     */
    public static final TElPGPCustomSecretKey getSigningKey(ExtractKeysNestedVars vars, TElPGPSecretKey key)
    {
        TElPGPCustomSecretKey result = null;
        int j = 0;
        result = key;
        if ((SBPGPUtils.isPublicKeySigningAlgorithm(key.getPublicKeyAlgorithm()) && 
                key.getEnabled()))
        {
			return result;
        };
        // With no subkeys j is -1, and the do-while is skipped; without this guard it would call
        // getSubkey(0).
        j = (int)(key.getSubkeyCount() - 1);
        if (0 <= j) 
        {
            int i = -1;
            do 
            {
                i++;
                if ((SBPGPUtils.isPublicKeySigningAlgorithm(key.getSubkey(i).getPublicKeyAlgorithm()) && 
                        key.getSubkey(i).getEnabled()))
                {
                    result = key.getSubkey(i);
                    return result;
                };
            }
            while (j > i);
        };
        result = null;
        return result;
    }

    /**
     * Fills FHashingPool with one context per signing key, each salted by that key's generateSalt.
     * The algorithm choice here must match calculateSignatures, which looks the contexts up again.
     */
    public static final void createHashContexts(InitializeNestedVars vars)
    {
        int salt = 0;
        int j = 0;
        vars.stream.FHashingPool.clear();
        // salt holds a hash algorithm identifier here, not salt bytes: the configured one, or 1
        // with old packets and 8 otherwise when FHashAlgorithm is 0.
        if (vars.stream.FHashAlgorithm != 0) 
        {
            salt = vars.stream.FHashAlgorithm;
        };
        if (vars.stream.FHashAlgorithm == 0) 
        {
            if (vars.stream.FUseOldPackets) 
            {
                salt = 1;
            }
            else
            {
                salt = 8;
            };
        };
        j = (int)(vars.stream.FSigningKeys.getCount() - 1);
        if (0 <= j) 
        {
            int i = -1;
            do 
            {
                i++;
                // Keys with public key algorithm 17 or 19 may carry their own key hash algorithm.
                // Other keys always use the chosen one.
                if ((((TElPGPCustomSecretKey)vars.stream.FSigningKeys.getItem(i)).getPublicKeyAlgorithm() != 17) && 
                        (((TElPGPCustomSecretKey)vars.stream.FSigningKeys.getItem(i)).getPublicKeyAlgorithm() != 19))
                {
                    vars.stream.FHashingPool.add(salt, ((TElPGPCustomSecretKey)vars.stream.FSigningKeys.getItem(i)).generateSalt(salt), true);
                }
                else
                if (SBUtils.getDigestSizeBits(SBPGPUtils.translateMDAlgorithmFromPGP(((TElPGPCustomSecretKey)vars.stream.FSigningKeys.getItem(i)).getKeyHashAlgorithm())) <= 
                        SBUtils.getDigestSizeBits(SBPGPUtils.translateMDAlgorithmFromPGP(salt)))
                {
                    // The chosen hash is kept when the key's hash has a digest no longer than it.
                    // With a 256-bit chosen digest and a 384-bit key hash, the 384-bit algorithm
                    // is used instead.
                    vars.stream.FHashingPool.add(salt, ((TElPGPCustomSecretKey)vars.stream.FSigningKeys.getItem(i)).generateSalt(salt), true);
                }
                else
                {
                    vars.stream.FHashingPool.add(((TElPGPCustomSecretKey)vars.stream.FSigningKeys.getItem(i)).getKeyHashAlgorithm(), ((TElPGPCustomSecretKey)vars.stream.FSigningKeys.getItem(i)).generateSalt(((TElPGPCustomSecretKey)vars.stream.FSigningKeys.getItem(i)).getKeyHashAlgorithm()), true);
                };
            }
            while (j > i);
        };
        // Contexts start from a clean state before any text is hashed.
        vars.stream.FHashingPool.reset();
    }

    /**
     * Builds one signature packet per signing key whose passphrase can be obtained and serialises
     * them all into FBuffer. The return value says whether the armor CRC should be written.
     */
    public static final boolean calculateSignatures(FinalizeNestedVars vars)
    {
        final boolean[] fpcDeepCopy =
        		new boolean[1];

        fpcDeepCopy[0] = false;
        PassphraseNestedVars passvars = new PassphraseNestedVars();
        passvars.parent = vars;
        int salt = 0;
        // FBuffer is emptied because the text processing state in it is finished; it will hold the
        // signature packets for onArmoringStreamRead.
        vars.stream.FBuffer = new byte[0];
        TElMemoryStream tmpStream = new TElMemoryStream();
        try 
        {
            // Repeats the algorithm choice of createHashContexts; both must agree or the context
            // lookup below fails.
            if (vars.stream.FHashAlgorithm != 0) 
            {
                salt = vars.stream.FHashAlgorithm;
            };
            if (vars.stream.FHashAlgorithm == 0) 
            {
                if (vars.stream.FUseOldPackets) 
                {
                    salt = 1;
                }
                else
                {
                    salt = 8;
                };
            };
            {
                int diff = (int)(vars.stream.FSigningKeys.getCount() - 1);
                if (0 <= diff) 
                {
                    int i = -1;
                    for (;;) 
                    {
                        i++;
                        final TElPGPCustomSecretKey signingKey = (TElPGPCustomSecretKey)vars.stream.FSigningKeys.getItem(i);

                        // the armor CRC is written only if some signing key is older than version 5
                        if (signingKey.getVersion() < 5)
                        {
							fpcDeepCopy[0] = true;
                        };
                        // Keys without a usable passphrase produce no signature, and the loop goes
                        // on to the next key.
                        if (requestKeyPassphrase(passvars, signingKey)) 
                        {
                            TElPGPSignature sig = new TElPGPSignature();
                            sig.setUseOldPackets(passvars.parent.stream.FUseOldPackets);
                            sig.setVersion((byte)(signingKey.getVersion() & 0xff));
                            sig.setSalt(signingKey.getSalt());
                            // Same rule as in createHashContexts for algorithms 17 and 19, so that
                            // the algorithm set on the signature is the one a context was created
                            // for.
                            if ((signingKey.getPublicKeyAlgorithm() == 17) || 
                                (signingKey.getPublicKeyAlgorithm() == 19))
                            {
                                if (SBUtils.getDigestSizeBits(SBPGPUtils.translateMDAlgorithmFromPGP(signingKey.getKeyHashAlgorithm())) <= 
                                    SBUtils.getDigestSizeBits(SBPGPUtils.translateMDAlgorithmFromPGP(salt)))
                                {
                                    sig.setHashAlgorithm(salt);
                                }
                                else
                                {
                                    sig.setHashAlgorithm(signingKey.getKeyHashAlgorithm());
                                };
                            }
                            else
                            {
                                sig.setHashAlgorithm(salt);
                            };
                            // The context is found by the pair of hash algorithm and key salt; -1
                            // means createHashContexts added no matching context.
                            int j = passvars.parent.stream.FHashingPool.getContextByAlgorithm(sig.getHashAlgorithm(), sig.getSalt());
                            if (j < 0) 
                            {
                                Object tempVar = sig;
                                sig = null;
                                SBUtils.freeAndNil(new Object[]{tempVar});
                                throw new EElPGPNotImplementedException("Internal exception [%d]");
                            };
                            // The key signs using the object returned by clone() instead of the
                            // pool's own function, so each signature starts from the hashed text
                            // as it stood.
                            TElHashFunction cloned = (TElHashFunction)passvars.parent.stream.FHashingPool.getHashFunctions(j).clone();
                            // Every signature is stamped with the current UTC time at the point it
                            // is created.
                            sig.setCreationTime(SBPGPUtils.utcTime());
                            try 
                            {
                                try 
                                {
                                    signingKey.sign(cloned, sig, 1);
                                    sig.saveToStream(tmpStream);
                                }
                                finally
                                {
                                    Object tempVar2 = sig;
                                    sig = null;
                                    SBUtils.freeAndNil(new Object[]{tempVar2});
                                };
                            }
                            catch(java.lang.Exception ex)
                            {
                                // After sig has been freed, the default handler decides whether
                                // the error propagates. When it returns false, this key is skipped
                                // and signing goes on with the next one.
                                if (SBBaseClasses.defaultExceptionHandler(ex, "")) 
                                {
                                    throw rethrow(ex);
                                };
                            };
                        };
                        // diff is count - 1, so the loop ends after index diff; with no keys the
                        // loop was skipped by the check above.
                        if (!(diff > i))
                        {
							break;
                        };
                    }
                };
            };
            // Copies all serialised packets from the temporary stream into FBuffer, where the
            // armoring read callback picks them up.
            vars.stream.FBuffer = (byte[])ArrayHelper.setLength(vars.stream.FBuffer, new byte[(int)(tmpStream.getLength())], false, true);
            tmpStream.setPosition(0L);
            tmpStream.read(vars.stream.FBuffer, 0, vars.stream.FBuffer != null ? vars.stream.FBuffer.length : 0);
        }
        finally
        {
            Object tempVar3 = tmpStream;
            tmpStream = null;
            SBUtils.freeAndNil(new Object[]{tempVar3});
        };
        return fpcDeepCopy[0];
    }

    public final void destroySigningKeys()
    {
        // count - 1 is -1 for an empty list, and the guard keeps the do-while from running once on
        // an empty list.
        int diff = (int)(FSigningKeys.getCount() - 1);
        if (0 <= diff) 
        {
            int i = -1;
            do 
            {
                i++;
                ((TElPGPCustomSecretKey)FSigningKeys.getItem(i)).Free();
            }
            while (diff > i);
        };
        FSigningKeys.clear();
    }

    public final void extractSigningKeys()
    {
        ExtractKeysNestedVars vars = new ExtractKeysNestedVars();
        // With no keyring the previous keys are left in place; otherwise they are freed and
        // rebuilt from scratch.
        if (FKeyring != null) 
        {
            destroySigningKeys();
            {
                int diff = (int)(FKeyring.getSecretCount() - 1);
                if (0 <= diff) 
                {
                    int i = -1;
                    for (;;) 
                    {
                        i++;
                        // Each secret key gives at most one signing key, either its primary key or
                        // one of its subkeys.
                        TElPGPCustomSecretKey res = getSigningKey(vars, FKeyring.getSecretKeys(i));
                        if (res != null) 
                        {
                            TElPGPCustomSecretKey rr;
                            // A new object of the same class receives the key's data through
                            // assignTo, and the list owns that object. Any other class raises an
                            // internal exception.
                            if (res instanceof TElPGPSecretKey)
                            {
                                rr = new TElPGPSecretKey();
                            }
                            else
                            if (res instanceof TElPGPSecretSubkey)
                            {
                                rr = new TElPGPSecretSubkey();
                            }
                            else
                            {
                                throw new EElPGPInternalException("Internal exception [%d]");
                            };
                            res.assignTo(rr);
                            FSigningKeys.add_2(rr);
                        };
                        if (!(diff > i))
							break;
                    }
                };
            };
        };
    }

    public int getHashAlgorithm()
    {
        return FHashAlgorithm;
    }

    /**
     * These are the headers of the armored signature block, not of the cleartext header.
     */
    public final TElStringList getHeaders()
    {
        return FArmoringStream.getHeaders();
    }

    public TElPGPKeyring getKeyring()
    {
        return FKeyring;
    }

    /**
     * Returns a new event object filled by fpcDeepCopy, not the field itself.
     */
    public TSBPGPKeyPassphraseEvent getOnKeyPassphrase()
    {
        TSBPGPKeyPassphraseEvent tempVar = new TSBPGPKeyPassphraseEvent();
        FOnKeyPassphrase.fpcDeepCopy(tempVar);
        return tempVar;
    }

    /**
     * Must run before any data is processed. It checks the keyring, collects the keys, builds the
     * hash contexts and writes the opening header with the list of hash names.
     */
    @Override
    public void initialize()
    {
        InitializeNestedVars vars = new InitializeNestedVars();
        String hash = "";
        byte[] tmpBuf = new byte[0];
        vars.stream = this;
        // The pool is cleared even if the checks below throw.
        FHashingPool.clear();
        if (vars.stream.FKeyring == null) 
        {
            throw new EElPGPSigningStreamException("Keyring property is not assigned");
        };
        vars.stream.extractSigningKeys();
        if (vars.stream.FSigningKeys.getCount() == 0) 
        {
            throw new EElPGPSigningStreamException("No secret keys");
        };
        try 
        {
            vars.stream.FBuffer = new byte[0];
            // Starts the output with the fixed cleartext header bytes.
            tmpBuf = SBUtils.bytesOfString(TByteArrayConst.assign(SBPGPStreams.HEADER));
            // Hash contexts must exist before the header is built, because the header lists their
            // algorithms.
            createHashContexts(vars);
            // a single MD5 context with old-style packets gets no hash armor header
            if ((FHashingPool.getCount() != 1) || 
                (!FUseOldPackets || SBPGPUtils.translateMDAlgorithmToPGP(FHashingPool.getHashFunctions(0).getAlgorithm()) != 1))
            {
                // For two contexts the result is HASHLINE + name0 + ", " + name1, followed by
                // CRLFCRLF. When the condition above is false, only the header bytes are written.
                byte[] hashLine = SBBufferUtils.sbConcatArrays(tmpBuf, TByteArrayConst.assign_2(SBPGPStreams.HASHLINE));
                byte out0[][] = new byte[1][];
                ArrayHelper.initArrayElement(out0, 0);
                out0[0] = tmpBuf;
                SBUtils.releaseArray(out0);
                byte[] separator = SBUtils.bytesOfString(", ");
                byte[] hashName = SBUtils.bytesOfString("");
                {
                    int diff = (int)(FHashingPool.getCount() - 1);
                    if (0 <= diff) 
                    {
                        int i = -1;
                        do 
                        {
                            i++;
                            hash = SBPGPUtils.hashAlg2Str(SBPGPUtils.translateMDAlgorithmToPGP(FHashingPool.getHashFunctions(i).getAlgorithm()));
                            hashName = SBUtils.bytesOfString(hash);
                            byte[] joined;
                            // A separator goes before every name except the first.
                            if (i > 0) 
                            {
                                joined = SBBufferUtils.sbConcatArrays(hashLine, separator);
                                byte out1[][] = new byte[1][];
                                ArrayHelper.initArrayElement(out1, 0);
                                out1[0] = hashLine;
                                SBUtils.releaseArray(out1);
                                hashLine = joined;
                            };
                            joined = SBBufferUtils.sbConcatArrays(hashLine, hashName);
                            byte out2[][] = new byte[1][];
                            ArrayHelper.initArrayElement(out2, 0);
                            out2[0] = hashLine;
                            SBUtils.releaseArray(out2);
                            hashLine = joined;
                        }
                        while (diff > i);
                    };
                };
                byte out3[][] = new byte[1][];
                ArrayHelper.initArrayElement(out3, 0);
                out3[0] = separator;
                SBUtils.releaseArray(out3);
                byte out4[][] = new byte[1][];
                ArrayHelper.initArrayElement(out4, 0);
                out4[0] = hashName;
                SBUtils.releaseArray(out4);
                // The blank line ends the header section; the signed text starts right after it.
                tmpBuf = SBBufferUtils.sbConcatArrays(hashLine, TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray));
                byte out5[][] = new byte[1][];
                ArrayHelper.initArrayElement(out5, 0);
                out5[0] = hashLine;
                SBUtils.releaseArray(out5);
            };
            // Once the header is written, the first text byte starts a line, so a leading '-' in
            // the input is dash-escaped.
            vars.stream.writeToOutput(tmpBuf, 0, tmpBuf != null ? tmpBuf.length : 0);
            vars.stream.FLineBeginning = true;
        }
        finally
        {
            String out6[] = new String[1];
            ArrayHelper.initStringElement(out6, 0);
            out6[0] = hash;
            SBUtils.releaseString(out6);
            byte out7[][] = new byte[1][];
            ArrayHelper.initArrayElement(out7, 0);
            out7[0] = tmpBuf;
            SBUtils.releaseArray(out7);
        };
    }

    @Override
    public void nFinalize()
    {
        try 
        {
            FinalizeNestedVars vars = new FinalizeNestedVars();
            boolean useCRC = false;
            vars.stream = this;
            // This CRLF separates the signed text from the armored signature block.
            writeToOutput(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), 0, SBUtils.constLength(SBConstants.CRLFByteArray));
            vars.stream.FBuffer = new byte[0];
            // Signing has to come before armoring, because the armoring read callback serves
            // FBuffer.
            useCRC = calculateSignatures(vars);
            vars.stream.FArmoringStream.setBoundary("PGP SIGNATURE");
            // Callbacks are bound to these methods by name and parameter types, so renaming or
            // changing the signature of the onArmoring methods breaks the binding. Class.forName
            // can throw a checked exception, and the catch below passes it on without wrapping.
            vars.stream.FArmoringStream.setOnRead(new TSBPGPReadEvent(vars.stream, "onArmoringStreamRead", new Class[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class}));
            vars.stream.FArmoringStream.setOnWrite(new TSBPGPWriteEvent(vars.stream, "onArmoringStreamWrite", new Class[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), int.class, int.class}));
            vars.stream.FArmoringStream.setOnFinish(new TNotifyEvent(vars.stream, "onArmoringStreamFinish", new Class[]{DestructibleObject.class}));
            // Reset before armoring starts, so a finish flag left from an earlier run does not end
            // the loop at once.
            vars.stream.FArmoringFinished = false;
            vars.stream.FArmoringStream.process(null, null);
            // The CRC choice is set only after process() has been called.
            vars.stream.FArmoringStream.setSaveCRC(useCRC);
            // Each dataAvailable lets the armoring stream pull from FBuffer and write through
            // onArmoringStreamWrite, until it signals finish.
            while (!vars.stream.FArmoringFinished) 
            {
                vars.stream.FArmoringStream.dataAvailable();
            };
            // The contexts are cleared once signing is done.
            vars.stream.FHashingPool.clear();
        }
        catch (Throwable t)
        {
            // Any throwable, checked ones included, passes to the caller as it is.
            throw rethrow(t);
        };
    }

    /**
     * Canonicalises and writes the text. Each complete line loses trailing spaces, tabs and CRs,
     * gets "- " if it begins with '-', and ends in CRLF. The hash covers the line and its CRLF but
     * not the "- ". For example, FBuffer "ab \r\n-c" outputs "ab\r\n" and hashes those 4 bytes. It
     * then outputs "- -c", hashes "-c", sets FLineBeginning to false and leaves FBuffer empty.
     */
    @Override
    public void processBlock(byte[] buffer, int offset, int size)
    {
        byte[] outBuf = new byte[0];
        int outPos;
        int lineStart;
        int lineEnd;
        int pos;
        int ln;
        // A zero-size block leaves FBuffer and FLineBeginning unchanged.
        if (size != 0) 
        {
            try 
            {
                // The new bytes join any bytes left over from the previous block in FBuffer, so a
                // line split across blocks is handled as one.
                writeToInternalBuffer(buffer, offset, size);
                {
                    // Starting size is the input length plus one thirty-second of it plus 16,
                    // which leaves room for added "- " and CR bytes; it is grown per line if that
                    // is not enough.
                    outBuf = (byte[])ArrayHelper.setLength(outBuf, new byte[(FBuffer != null ? FBuffer.length : 0) + ((FBuffer != null ? FBuffer.length : 0) >>> 5) + 16], false, true);
                    outPos = 0;
                    lineStart = 0;
                    while ((FBuffer != null ? FBuffer.length : 0) != lineStart) 
                    {
                        lineEnd = lineStart;
                        while ((lineEnd < (FBuffer != null ? FBuffer.length : 0)) && 
                                ((FBuffer[lineEnd] & 0xff) != 10)) 
                        {
                            lineEnd = lineEnd + 1;
                        };
                        // No LF is left, so the rest is an incomplete line and is handled after
                        // the loop.
                        if (lineEnd == (FBuffer != null ? FBuffer.length : 0)) 
                        {
                            break;
                        };
                        int nextLine = lineEnd + 1;
                        pos = lineStart;
                        // lineEnd now points just before the LF; the CRs and whitespace before the
                        // LF are then stripped, so "ab \r\n" keeps only "ab".
                        lineEnd = lineEnd - 1;
                        while ((lineEnd >= pos) && 
                                ((FBuffer[lineEnd] & 0xff) == 13)) 
                        {
                            lineEnd = lineEnd - 1;
                        };
                        while (lineEnd >= pos) 
                        {
                            if (!((FBuffer[lineEnd] & 0xff) == 32) && 
                                     !((FBuffer[lineEnd] & 0xff) == 9) && 
                                    !((FBuffer[lineEnd] & 0xff) == 13))
                            {
								break;
                            };
                            lineEnd = lineEnd - 1;
                        };
                        // Makes room for a possible "- " and the CRLF on top of the line's own
                        // bytes. An empty line needs 2 bytes here.
                        if ((outBuf != null ? outBuf.length : 0) - outPos < 3 + 2 + lineEnd - pos) 
                        {
                            outBuf = (byte[])ArrayHelper.setLength(outBuf, new byte[(outBuf != null ? outBuf.length : 0) + 3 + 2 + lineEnd - pos], false, true);
                        };
                        // An empty or whitespace-only line gets no dash check and no bytes copied;
                        // only its CRLF is written.
                        if (pos <= lineEnd) 
                        {
                            // dash-escape lines starting with '-'
                            if (FLineBeginning && 
                                    ((FBuffer[pos] & 0xff) == 45))
                            {
                                outBuf[outPos] = (byte)45;
                                outBuf[outPos + 1] = (byte)32;
                                outPos = outPos + 2;
                            };
                            SBBufferUtils.sbMove(FBuffer, pos, outBuf, outPos, lineEnd - pos + 1);
                        };
                        // ln + 1 is the first byte after the copied text, where CR and then LF go.
                        ln = outPos + lineEnd - pos;
                        outBuf[ln + 1] = (byte)13;
                        outBuf[ln + 2] = (byte)10;
                        // 3 + lineEnd - pos equals the text length plus 2, covering the line and
                        // its CRLF from outPos; the "- " prefix before outPos is not hashed.
                        FHashingPool.update(outBuf, outPos, 3 + lineEnd - pos);
                        outPos = outPos + (lineEnd - pos) + 3;
                        // Any complete line leaves the next byte at a line start.
                        FLineBeginning = true;
                        lineStart = nextLine;
                    };
                    // The incomplete tail is written without its trailing whitespace. If an LF
                    // follows in a later block, that whitespace must be dropped; if more text
                    // follows, it must be kept.
                    lineEnd = (FBuffer != null ? FBuffer.length : 0) - 1;
                    while ((lineEnd >= lineStart) && 
                            (((FBuffer[lineEnd] & 0xff) == 9) || 
                             ((FBuffer[lineEnd] & 0xff) == 32) || 
                            ((FBuffer[lineEnd] & 0xff) == 13))) 
                    {
                        lineEnd = lineEnd - 1;
                    };
                    if ((outBuf != null ? outBuf.length : 0) - outPos < 1 + 2 + lineEnd - lineStart) 
                    {
                        outBuf = (byte[])ArrayHelper.setLength(outBuf, new byte[(outBuf != null ? outBuf.length : 0) + 1 + 2 + lineEnd - lineStart], false, true);
                    };
                    // The tail is output and hashed without a line ending, and FLineBeginning
                    // becomes false, so the continuation in the next block is not dash-escaped.
                    if (lineStart <= lineEnd) 
                    {
                        if (FLineBeginning && 
                                ((FBuffer[lineStart] & 0xff) == 45))
                        {
                            outBuf[outPos] = (byte)45;
                            outBuf[outPos + 1] = (byte)32;
                            outPos = outPos + 2;
                        };
                        SBBufferUtils.sbMove(FBuffer, lineStart, outBuf, outPos, lineEnd - lineStart + 1);
                        FHashingPool.update(outBuf, outPos, lineEnd - lineStart + 1);
                        FLineBeginning = false;
                        outPos = outPos + (lineEnd - lineStart + 1);
                    };
                    // keep the trailing whitespace for the next block
                    ln = (FBuffer != null ? FBuffer.length : 0) - lineEnd - 1;
                    // The kept bytes are the stripped trailing whitespace of the tail, or the
                    // whole tail if it is only whitespace. Completed lines are dropped from
                    // FBuffer.
                    if (ln > 0) 
                    {
                        SBBufferUtils.sbMove(FBuffer, lineEnd + 1, FBuffer, 0, ln);
                    };
                    FBuffer = (byte[])ArrayHelper.setLength(FBuffer, new byte[ln], false, true);
                    // The text is written only after FBuffer has been trimmed, in one write per
                    // block.
                    writeToOutput(outBuf, 0, outPos);
                };
            }
            finally
            {
                byte out3[][] = new byte[1][];
                ArrayHelper.initArrayElement(out3, 0);
                out3[0] = outBuf;
                SBUtils.releaseArray(out3);
            };
        };
    }

    /**
     * 0 selects the fallback choice based on FUseOldPackets; takes effect at the next initialize
     * and at signing.
     */
    public void setHashAlgorithm(int newHashAlgorithm)
    {
        FHashAlgorithm = newHashAlgorithm;
    }

    public void setKeyring(TElPGPKeyring newKeyring)
    {
        FKeyring = newKeyring;
    }

    /**
     * Copies the handler into the existing field with fpcDeepCopy, instead of replacing the field.
     */
    public void setOnKeyPassphrase(TSBPGPKeyPassphraseEvent newOnKeyPassphrase)
    {
        newOnKeyPassphrase.fpcDeepCopy(FOnKeyPassphrase);
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked, so a checked throwable passes through without a throws
        // clause. The RuntimeException return type only lets callers write "throw rethrow(...)";
        // the method never returns.
        throw (T) thrown;
    }

}
