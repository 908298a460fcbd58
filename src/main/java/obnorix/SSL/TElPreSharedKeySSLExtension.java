package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;

public class TElPreSharedKeySSLExtension extends TElCustomSSLExtension {

    protected ArrayList FIdentities = new ArrayList();

    /**
     * -1 means no identity is selected; clear and setExtensionData restore this value.
     */
    protected int FSelectedIdentity = -1;

    /**
     * Only stored, returned and copied by assign; nothing in this class computes it.
     */
    protected int FExtensionDataOffset = 0;

    /**
     * Number of bytes taken by the identities vector, including its 2-byte length prefix.
     * setExtensionData sets it and leaves it zero when it rejects the body early.
     */
    protected int FIdentitiesSectionLength = 0;

    /**
     * Total length of the last client-side body that was parsed.
     */
    protected int FBodyLen = 0;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElPreSharedKeySSLExtension() {
        super();
    }

    public final int addIdentity() {
        // Returns the new identity's index in FIdentities.
        return FIdentities.add_2(new TElSSLPSKIdentity());
    }

    @Override
    public EnumSet getTLS13SupportedDispositions() {
        EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        int state = ArrayHelper.state;
        result.clear();
        result.addAll(EnumSet.range(TSBSSLExtensionDisposition.tedClientHello, TSBSSLExtensionDisposition.tedServerHello));
        return result;
    }

    public final int addIdentity(byte[] identity, byte[] preSharedKey, byte[] binder, int obfuscatedAge,
        int hash, short cipherSuite, boolean resumptionPSK) {
        // Each array passes through SBBufferUtils.cloneArray before it is stored. The returned
        // value is the new index.
        int result = this.FIdentities.add_2(new TElSSLPSKIdentity());
        this.getIdentities(result).setIdentity(SBBufferUtils.cloneArray(identity));
        this.getIdentities(result).setPreSharedKey(SBBufferUtils.cloneArray(preSharedKey));
        this.getIdentities(result).setBinder(SBBufferUtils.cloneArray(binder));
        this.getIdentities(result).setObfuscatedTicketAge(obfuscatedAge);
        this.getIdentities(result).setHashAlgorithm(hash);
        this.getIdentities(result).setCipherSuite(cipherSuite);
        this.getIdentities(result).setResumptionPSK(resumptionPSK);
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // Identities are freed through clearIdentities before freeAndNil releases the list. Its
        // result is written back to FIdentities.
        this.clearIdentities();
        Object[] tmpObjectToFree = {this.FIdentities};
        SBUtils.freeAndNil(tmpObjectToFree);
        this.FIdentities = (ArrayList) tmpObjectToFree[0];
        super.Destroy();
    }

    @Override
    public void assign(TElCustomSSLExtension extension) throws EConvertError {
        if (!(extension instanceof TElPreSharedKeySSLExtension)) {
            throw new EConvertError("Invalid object type");
        }

        super.assign(extension);
        this.clearIdentities();
        // Rebuilds the list through addIdentity, so each array goes through cloneArray and each
        // identity is a new object, not one shared with the source.
        for (int i = 0, stop_ = ((TElPreSharedKeySSLExtension) extension).FIdentities.getCount() - 1; i <= stop_; i++) {
            this.addIdentity(((TElPreSharedKeySSLExtension) extension).getIdentities(i).getIdentity(),
                ((TElPreSharedKeySSLExtension) extension).getIdentities(i).getPreSharedKey(),
                ((TElPreSharedKeySSLExtension) extension).getIdentities(i).getBinder(),
                ((TElPreSharedKeySSLExtension) extension).getIdentities(i).getObfuscatedTicketAge(),
                ((TElPreSharedKeySSLExtension) extension).getIdentities(i).getHashAlgorithm(),
                ((TElPreSharedKeySSLExtension) extension).getIdentities(i).getCipherSuite(),
                ((TElPreSharedKeySSLExtension) extension).getIdentities(i).getResumptionPSK());
        }
        this.FSelectedIdentity = ((TElPreSharedKeySSLExtension) extension).FSelectedIdentity;
        this.FBodyLen = ((TElPreSharedKeySSLExtension) extension).FBodyLen;
        this.FExtensionDataOffset = ((TElPreSharedKeySSLExtension) extension).FExtensionDataOffset;
        this.FIdentitiesSectionLength = ((TElPreSharedKeySSLExtension) extension).FIdentitiesSectionLength;
    }

    @Override
    public void clear() {
        // Unlike setExtensionData, this leaves FExtensionDataOffset unchanged.
        super.clear();
        this.clearIdentities();
        this.FSelectedIdentity = -1;
        this.FBodyLen = 0;
        this.FIdentitiesSectionLength = 0;
    }

    public final void clearIdentities() {
        try {
            // Each identity's Free runs first. The finally empties the list even if one Free
            // throws.
            for (int i = 0, stop_ = FIdentities.getCount() - 1; i <= stop_; i++) {
                ((TElSSLPSKIdentity) FIdentities.getItem((i))).Free();
            }
        } finally {
            this.FIdentities.clear();
        }
    }

    public int getBodyLen() {
        return this.FBodyLen;
    }

    public final int getCount() {
        return this.FIdentities.getCount();
    }

    @Override
    public byte[] getExtensionData() {
        int idlen;
        // Client-side layout: a 2-byte identities length, the identities, a 2-byte binders length,
        // then the binders. All lengths are big-endian.
        if (!this.FServer) {
            byte[] identities = (SBUtils.emptyArray());
            byte[] binders = (SBUtils.emptyArray());
            for (int i = 0, stop_ = this.FIdentities.getCount() - 1; i <= stop_; i++) {
                idlen = 0;
                if (((TElSSLPSKIdentity) FIdentities.getItem(i)).getIdentity() != null) {
                    idlen = ((TElSSLPSKIdentity) FIdentities.getItem(i)).getIdentity().length;
                }

                identities = SBBufferUtils.sbConcatArrays(identities, SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(
                    (byte) ((idlen >>> 8) & 0xFF), (byte) (idlen & 0xFF), ((TElSSLPSKIdentity) FIdentities.getItem(i)).getIdentity()),
                    SBBufferUtils.getByteArrayFromDWordBE(((TElSSLPSKIdentity) FIdentities.getItem(i)).getObfuscatedTicketAge())));

                // The binder size comes from the digest size of the identity's hash algorithm. A
                // negative result means the algorithm is unknown and raises EElSSLError.
                int binderLen = TElHashFunction.getDigestSizeBits(TElHashFunction.class, ((TElSSLPSKIdentity) FIdentities.getItem(i)).getHashAlgorithm(), null);

                if (binderLen < 0) {
                    throw new EElSSLError(75789, "Unsupported PSK hash algorithm");
                }
                // Converts bits to bytes: a 256-bit digest gives a 32-byte binder.
                binderLen = binderLen >>> 3;
                ((TElSSLPSKIdentity) this.FIdentities.getItem(i)).FBinder = (byte[]) ArrayHelper.resize(((TElSSLPSKIdentity) this.FIdentities.getItem(i)).FBinder, (new byte[binderLen]), false, true);
                // The binder is resized to that length and filled with random bytes, which are
                // stored back into the identity. This gives the encoded binders section its final
                // length.
                SBRandom.sbRndGenerate(((TElSSLPSKIdentity) this.FIdentities.getItem(i)).FBinder, 0, binderLen);

                // Each binder entry is one length byte plus the binder, so a 32-byte binder gives
                // a 33-byte entry.
                binders = SBBufferUtils.sbConcatArrays(binders, SBBufferUtils.sbConcatArrays((byte) (binderLen & 0xff),
                    ((TElSSLPSKIdentity) this.FIdentities.getItem(i)).FBinder));
            }

            idlen = 0;
            if (identities != null) {
                idlen = identities.length;
            }
            // Example: one 11-byte entry gives a 13-byte identities vector. That is also the value
            // setExtensionData stores as FIdentitiesSectionLength.
            identities = SBBufferUtils.sbConcatArrays((byte) ((idlen >>> 8) & 0xFF), (byte) (idlen & 0xFF), identities);

            idlen = 0;
            if (binders != null) {
                idlen = binders.length;
            }
            binders = SBBufferUtils.sbConcatArrays((byte) ((idlen >>> 8) & 0xFF), (byte) (idlen & 0xFF), binders);

            return SBBufferUtils.sbConcatArrays(identities, binders);
        } else {
            // The server side writes FSelectedIdentity as two big-endian bytes; the initial -1
            // encodes as FF FF.
            byte[] selected_identity = (byte[]) ArrayHelper.resize(new byte[0], (new byte[2]), false, true);
            selected_identity[0] = (byte) ((this.FSelectedIdentity >>> 8) & 0xFF);
            selected_identity[1] = (byte) (this.FSelectedIdentity & 0xFF);
            return selected_identity;
        }
    }

    public int getExtensionDataOffset() {
        return this.FExtensionDataOffset;
    }

    @Override
    public int getExtensionType() {
        return 41;
    }

    public final TElSSLPSKIdentity getIdentities(int index) {
        return getIdentity(index);
    }

    public int getIdentitiesSectionLength() {
        return this.FIdentitiesSectionLength;
    }

    public final TElSSLPSKIdentity getIdentity(int index) {
        return ((TElSSLPSKIdentity) this.FIdentities.getItem((index)));
    }

    public int getSelectedIdentity() {
        return this.FSelectedIdentity;
    }

    @Override
    public boolean getSupportedByTLS10() {
        return false;
    }

    @Override
    public boolean getSupportedByTLS13() {
        return true;
    }

    @Override
    public boolean getTLS13AllowedInHelloRetryRequest() {
        return false;
    }

    @Override
    public TSBSSLExtensionDisposition getTLS13Disposition() {
        return TSBSSLExtensionDisposition.tedClientHello;
    }

    public final void removeIdentity(int index) {
        // The finally removes the slot even if Free throws.
        try {
            ((TElSSLPSKIdentity) this.FIdentities.getItem(index)).Free();
        } finally {
            this.FIdentities.removeAt(index);
        }
    }

    @Override
    public void setExtensionData(byte[] value) {
        super.setExtensionData(value);
        // The identities and the selection are reset before parsing, so a body rejected at once
        // leaves an empty list. Identities parsed before a later failure stay in the list.
        this.clearIdentities();
        this.FSelectedIdentity = -1;
        this.FIdentitiesSectionLength = 0;
        if (!FServer) {

            // Example body: 00 0B, then 00 05, 5 identity bytes and 4 age bytes, then 00 21, 20
            // and 32 binder bytes, 48 bytes in all.
            int len = (value != null) ? value.length : 0;
            if (len < 2) {
                return;
            }
            this.FBodyLen = len;
            // In the example idsLen is 11. The 46 remaining bytes cover it, which leaves bndrsLen
            // at 35 and FIdentitiesSectionLength at 13.
            int idsLen = (((value[0] & 0xFF) << 8) | (value[1] & 0xFF));
            len -= 2;
            if (len < idsLen) {
                return;
            }

            int bndrsLen = len - idsLen;

            this.FIdentitiesSectionLength = idsLen + 2;

            int i = 2;
            // int64 counts the identity bytes still unread and is reduced inside the loop body.
            // Any entry that runs past it ends parsing.
            for (int int64 = idsLen; int64 > 0; int64 -= 0) {
                if (int64 < 2) {
                    return;
                }

                int idLen = (((value[i + 1] & 0xFF) | ((value[i] & 0xFF) << 8)));

                i += 2;
                int64 -= 2;
                if (int64 < idLen) {
                    return;
                }

                byte[] id = SBBufferUtils.cloneArray(value, i, idLen);
                i += idLen;
                int64 -= (idLen);

                if (int64 < 4) {
                    return;
                }

                // Builds a big-endian 32-bit age from four bytes, with byte i as the most
                // significant.
                int obfAge = (((value[i + 1] & 0xFF) << 16) | ((value[i] & 0xFF) << 24) | ((value[i + 2] & 0xFF) << 8)
                    | (value[i + 3] & 0xFF));

                i += 4;
                int64 -= 4;

                // Parsed identities get an empty key and binder, hash 32767, cipher suite 0 and
                // resumption false. The binders are attached below by position.
                addIdentity(id, SBUtils.emptyArray(), SBUtils.emptyArray(), obfAge, 32767, (short) 0, false);
            }

            if (bndrsLen < 2) {
                return;
            }

            // Example: 00 21 gives 33, which fits in the 35 - 2 bytes left, so bndrsLen becomes
            // 33.
            int bndrsDataLen = (((value[i + 1] & 0xFF) | ((value[i] & 0xFF) << 8)));

            i += 2;
            if (bndrsLen - 2 < bndrsDataLen) {
                return;
            }
            bndrsLen = bndrsDataLen;

            int bndrLen = 0;
            int bndrIdx = 0;
            while ((bndrsLen > 0) && (bndrsLen >= 1)) {

                // One length byte, then the binder: 20 reads a 32-byte binder, which leaves 0
                // bytes.
                bndrLen = (value[i] & 0xFF);
                i += 1;
                bndrsLen -= 1;

                if (bndrsLen < bndrLen) {
                    return;
                }

                byte[] bndr = SBBufferUtils.cloneArray(value, i, bndrLen);
                i += bndrLen;
                bndrsLen -= bndrLen;

                // The n-th binder goes to the n-th identity. A binder with no matching identity
                // ends parsing.
                if (this.getCount() > bndrIdx) {
                    this.getIdentities(bndrIdx).FBinder = bndr;
                } else {
                    return;
                }

                bndrIdx++;
            }
        } else if ((value != null) && (value.length == 2)) {
            this.FSelectedIdentity = (((value[0] & 0xFF) << 8) | (value[1] & 0xFF));
        }
    }

    public void setExtensionDataOffset(int value) {
        this.FExtensionDataOffset = value;
    }

    @Override
    public void setExtensionType(int value) {
    }

    /**
     * Stored as given; getExtensionData emits only its low 16 bits.
     */
    public void setSelectedIdentity(int value) {
        this.FSelectedIdentity = value;
    }

}
