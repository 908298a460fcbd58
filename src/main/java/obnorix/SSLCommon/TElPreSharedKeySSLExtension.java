/*
 * Models the TLS 1.3 pre-shared key extension (type 41) as a list of TElSSLPSKIdentity objects
 * plus a selected index. In client mode (FServer false), getExtensionData writes the identities
 * list and a binders list, giving each identity random binder bytes sized to its hash digest. In
 * server mode it writes only the two-byte selected index. setExtensionData parses the same two
 * layouts, clearing previous identities first, and records FBodyLen and FIdentitiesSectionLength.
 * The extension frees its identity objects in clearIdentities, removeIdentity and Destroy, and
 * assign rebuilds them one by one from the source.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;

/**
 *   Implements the TLS 1.3 pre-shared key extension: the client sends its PSK identities and binders, the server answers with the selected identity.
 */
public class TElPreSharedKeySSLExtension extends TElCustomSSLExtension
{

    /**
     * Total length of the last client-mode data passed to setExtensionData.
     */
    protected int FBodyLen;
    /**
     * Kept only through its getter and setter and copied by assign; nothing in this class computes
     * it.
     */
    protected int FExtensionDataOffset;
    /**
     * Byte length of the last parsed identities list, including its two-byte length prefix.
     */
    protected int FIdentitiesSectionLength;
    protected ArrayList FIdentities;
    /**
     * Index chosen by the server, or -1 when none has been set or parsed.
     */
    protected int FSelectedIdentity;

    static {
        fpc_init_typed_consts_helper();
    }

    public EnumSet getTLS13SupportedDispositions() {
        EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        EnumSet supported, target;

        // Covers every disposition from tedClientHello through tedServerHello in enum order.
        supported = EnumSet.range(TSBSSLExtensionDisposition.tedClientHello, TSBSSLExtensionDisposition.tedServerHello);
        int state = ArrayHelper.state;
        target = result;
        target.clear();
        target.addAll(supported);

        return result;
    }

    public static void fpc_init_typed_consts_helper() {}

    public final int addIdentity()
    {
        return FIdentities.add_2(new TElSSLPSKIdentity());
    }

    /**
     * Appends a new identity and fills it, passing each byte array through SBUtils.cloneArray. The
     * value from add_2 is used as the identity's index and returned.
     */
    public final int addIdentity(byte[] identity, byte[] preSharedKey, byte[] binder, int obfuscatedTicketAge, int hashAlgorithm, short cipherSuite, boolean resumptionPSK)
    {
        int result = FIdentities.add_2(new TElSSLPSKIdentity());

        getIdentities(result).setIdentity(SBUtils.cloneArray(identity));
        getIdentities(result).setPreSharedKey(SBUtils.cloneArray(preSharedKey));
        getIdentities(result).setBinder(SBUtils.cloneArray(binder));
        getIdentities(result).setObfuscatedTicketAge(obfuscatedTicketAge);
        getIdentities(result).setHashAlgorithm(hashAlgorithm);
        getIdentities(result).setCipherSuite(cipherSuite);
        getIdentities(result).setResumptionPSK(resumptionPSK);

        return result;
    }

    public TElPreSharedKeySSLExtension() {
        super();

    	FBodyLen = 0;
    	FExtensionDataOffset = 0;
    	FIdentitiesSectionLength = 0;
    	FIdentities = new ArrayList();
    	FSelectedIdentity = -1;
    }

    public void Destroy()
    {
        // Identities are freed before the list itself is released. The one-element array lets
        // freeAndNil replace the reference, which is then written back to FIdentities.
        clearIdentities();

        Object[] objs = {FIdentities};
        SBUtils.freeAndNil(objs);
        FIdentities = (ArrayList) objs[0];
        super.Destroy();
    }


    public void assign(TElCustomSSLExtension source) throws EConvertError
    {
        if (!(source instanceof TElPreSharedKeySSLExtension))
            throw new EConvertError("Invalid object type");

        super.assign(source);

        // Existing identities are freed first. The source identities are then added through
        // addIdentity, so this extension holds its own identity objects with the same field
        // values.
        clearIdentities();
        for (int i = 0; i <= ((TElPreSharedKeySSLExtension)source).FIdentities.getCount() - 1; i++)
            addIdentity(
                    ((TElPreSharedKeySSLExtension)source).getIdentities(i).getIdentity(),
                    ((TElPreSharedKeySSLExtension)source).getIdentities(i).getPreSharedKey(),
                    ((TElPreSharedKeySSLExtension)source).getIdentities(i).getBinder(),
                    ((TElPreSharedKeySSLExtension)source).getIdentities(i).getObfuscatedTicketAge(),
                    ((TElPreSharedKeySSLExtension)source).getIdentities(i).getHashAlgorithm(),
                    ((TElPreSharedKeySSLExtension)source).getIdentities(i).getCipherSuite(),
                    ((TElPreSharedKeySSLExtension)source).getIdentities(i).getResumptionPSK()
            );

        FSelectedIdentity = ((TElPreSharedKeySSLExtension)source).FSelectedIdentity;
        FBodyLen = ((TElPreSharedKeySSLExtension)source).FBodyLen;
        FExtensionDataOffset = ((TElPreSharedKeySSLExtension)source).FExtensionDataOffset;
        FIdentitiesSectionLength = ((TElPreSharedKeySSLExtension)source).FIdentitiesSectionLength;
    }

    public void clear()
    {
        super.clear();
        clearIdentities();

        FSelectedIdentity = -1;
        FBodyLen = 0;
        FIdentitiesSectionLength = 0;
    }

    public final void clearIdentities()
    {
        // The finally block empties the list even if freeing one identity throws, so no freed
        // object stays reachable through FIdentities.
        try {
            for (int i = 0; i <= FIdentities.getCount() - 1; i++)
                ((TElSSLPSKIdentity)FIdentities.getItem(i)).Free();

        } finally {
            FIdentities.clear();
        }
    }

    public int getBodyLen()
    {
        return FBodyLen;
    }

    public final int getCount()
    {
        return FIdentities.getCount();
    }

    public byte[] getExtensionData()
    {
        byte[] result = {};
        int len;

        if (!FServer) {
            byte[] identities = SBUtils.emptyArray();
            byte[] binders = SBUtils.emptyArray();
            int binderLen;

            for (int i = 0; i <= FIdentities.getCount() - 1; i++) {
                len = (((TElSSLPSKIdentity)FIdentities.getItem(i)).getIdentity() != null ? ((TElSSLPSKIdentity)FIdentities.getItem(i)).getIdentity().length : 0);

                identities = SBUtils.sbConcatArrays(
                     identities,
                     SBUtils.sbConcatArrays(
                         SBUtils.sbConcatArrays((byte)(len >>> 8 & 0xFF & 0xff), (byte)(len & 0xFF & 0xff), ((TElSSLPSKIdentity)FIdentities.getItem(i)).getIdentity()),
                         SBUtils.getByteArrayFromDWordBE(((TElSSLPSKIdentity)FIdentities.getItem(i)).getObfuscatedTicketAge())
                     )
                 );

                // calculate the size of the digest
                int digestSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, ((TElSSLPSKIdentity)FIdentities.getItem(i)).getHashAlgorithm(), null);
                // A negative digest size means TElHashFunction does not know the hash algorithm,
                // and encoding stops with EElSSLError.
                if (digestSize < 0)
                    throw new EElSSLError(75789, "Unsupported PSK hash algorithm");

                // Converts bits to bytes; for example, 256 bits gives a 32-byte binder.
                digestSize >>>= 3;

                ((TElSSLPSKIdentity)FIdentities.getItem(i)).FBinder = (byte[])ArrayHelper.resize(((TElSSLPSKIdentity)FIdentities.getItem(i)).FBinder, new byte[digestSize], false, true);

                // The identity's binder is resized to the digest length and filled with random
                // bytes, so each call overwrites any binder stored before.
                SBRandom.sbRndGenerate(((TElSSLPSKIdentity)FIdentities.getItem(i)).FBinder, 0, digestSize);

                binderLen = digestSize & 0xFF & 0xff;

                // Each binder entry is a one-byte length followed by the binder.
                binders = SBUtils.sbConcatArrays(binders, SBUtils.sbConcatArrays((byte)(binderLen), ((TElSSLPSKIdentity)FIdentities.getItem(i)).FBinder));
            }

            len = (identities != null ? identities.length : 0);

            // The output is a two-byte identities length, the identities, a two-byte binders
            // length and the binders. One 3-byte identity with a 32-byte binder gives 2 + 9 + 2 +
            // 33 = 46 bytes.
            result = SBUtils.sbConcatArrays(
                 SBUtils.sbConcatArrays((byte)(len >>> 8 & 0xFF & 0xff), (byte)(len & 0xFF & 0xff), identities),
                 SBUtils.sbConcatArrays((byte)((binders != null ? binders.length : 0) >> 8 & 0xFF & 0xff), (byte)((binders != null ? binders.length : 0) & 0xFF & 0xff), binders)
             );
        } else {
            // The server reply is only the selected index in two big-endian bytes; for example, 1
            // becomes {0x00, 0x01}.
            result = (byte[])ArrayHelper.resize(result, new byte[2], false, true);

            result[0] = (byte)(FSelectedIdentity >>> 8 & 0xFF);
            result[1] = (byte)(FSelectedIdentity & 0xFF & 0xFF);
        }

        return result;
    }

    public int getExtensionDataOffset()
    {
        return FExtensionDataOffset;
    }

    public int getExtensionType()
    {
        return 41;
    }

    public void setExtensionType(int value)
    {
    }

    public final TElSSLPSKIdentity getIdentities(int index)
    {
        return getIdentity(index);
    }

    public int getIdentitiesSectionLength()
    {
        return FIdentitiesSectionLength;
    }

    public final TElSSLPSKIdentity getIdentity(int index)
    {
        return (TElSSLPSKIdentity)FIdentities.getItem(index);
    }

    public int getSelectedIdentity()
    {
        return FSelectedIdentity;
    }

    public boolean getTLS13AllowedInHelloRetryRequest()
    {
        return false;
    }

    public boolean getSupportedByTLS10()
    {
        return false;
    }

    public boolean getSupportedByTLS13()
    {
        return true;
    }

    public TSBSSLExtensionDisposition getTLS13Disposition()
    {
        return TSBSSLExtensionDisposition.tedClientHello;
    }

    /**
     * Frees the identity and removes its slot even if Free throws; later identities shift down one
     * index.
     */
    public final void removeIdentity(int index)
    {
        try {
            ((TElSSLPSKIdentity)FIdentities.getItem(index)).Free();

        } finally {
            FIdentities.removeAt(index);
        }
    }

    public void setExtensionData(byte[] value)
    {
        int lm, rem, len, len1;
        int pos, pos1;
        byte[] str;
        int val;
        super.setExtensionData(value);

        // Previous identities and the selection are dropped before parsing, so a rejected or
        // truncated input leaves only what was parsed from it.
        clearIdentities();
        FSelectedIdentity = -1;
        FIdentitiesSectionLength = 0;

        if (!FServer) {
            len = (value != null ? value.length : 0);

            if (len < 2)
                return;

            pos = 0;

            // FBodyLen is updated only in client mode.
            FBodyLen = len;

            lm = ((value[pos] & 0xFF & 0xff) << 8) | (value[pos + 1] & 0xFF & 0xff);
            pos += 2;

            rem = len - 2;

            // The identities list must fit in the data; otherwise parsing stops with no
            // identities.
            if (rem < lm)
                return;

            rem -= lm;
            FIdentitiesSectionLength = lm + 2;

            // Each pass reads one identity entry and shrinks lm by its size. An entry that is cut
            // short ends parsing, and the identities already added are kept.
            while (lm > 0) {
                if (lm < 2)
                    return;

                len = ((value[pos] & 0xFF & 0xff) << 8) | (value[pos + 1] & 0xFF & 0xff);
                lm -= 2;
                pos += 2;

                if (lm < len)
                    return;

                str = SBUtils.cloneArray(value, pos, len);
                pos += len;
                lm -= len;

                if (lm < 4)
                    return;

                val = ((value[pos] & 0xFF & 0xff) << 24) | ((value[pos + 1] & 0xFF & 0xff) << 16) | ((value[pos + 2] & 0xFF & 0xff) << 8) | (value[pos + 3] & 0xFF & 0xff);

                pos += 4;
                lm -= 4;

                // Parsed identities get an empty key and binder, hash algorithm 0x7FFF, cipher
                // suite 0 and resumptionPSK false.
                addIdentity(str, SBUtils.emptyArray(), SBUtils.emptyArray(), val, 0x7FFF, (short)(0), false);
            }

            if (rem < 2)
                return;

            // The binders list follows the identities, and its length must fit in what remains
            // after them.
            len1 = ((value[pos] & 0xFF & 0xff) << 8) | (value[pos + 1] & 0xFF & 0xff);
            pos1 = pos + 2;
            rem -= 2;

            if (rem < len1)
                return;

            // Binders are matched to identities by position. If the list runs out early, the
            // remaining identities keep the binder set by addIdentity, and extra binders are
            // ignored. For example, bytes 00 21 20 followed by 32 bytes give the first identity a
            // 32-byte binder.
            for (int i = 0; i <= FIdentities.getCount() - 1; i++) {
                if (len1 < 1)
                    break;

                len1--;

                len = value[pos1] & 0xFF & 0xff;
                pos1++;

                if (len1 < len)
                    break;

                str = SBUtils.cloneArray(value, pos1, len);
                pos1 += len;
                len1 -= len;

                ((TElSSLPSKIdentity)FIdentities.getItem(i)).FBinder = str;
            }
        } else {
            // Server-side data must be exactly two bytes; anything else leaves FSelectedIdentity
            // at -1.
            if ((value != null ? value.length : 0) != 2)
                return;

            FSelectedIdentity = ((value[0] & 0xFF & 0xff) << 8) | (value[1] & 0xFF & 0xff);
        }
    }

    public void setExtensionDataOffset(int value)
    {
        FExtensionDataOffset = value;
    }

    public void setSelectedIdentity(int value)
    {
        FSelectedIdentity = value;
    }

}
