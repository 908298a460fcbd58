/*
 * Presents content that may be split across several ASN.1 data sources as one continuous byte
 * range, and keeps a list of hashes already known for that content. Sources come from an init
 * call, over a stream or a byte range, or are cloned from the parts of PKCS#7 signed or
 * signed-and-enveloped data. getSize sums the source sizes, and read maps a global position onto
 * the right source. Both lists own their items: clear, clearKnownHashes, removeKnownHash and
 * Destroy free the objects before dropping them.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1DataSource;
import obnorix.Base.TElPKCS7SignedAndEnvelopedData;
import obnorix.Base.TElPKCS7SignedData;
import obnorix.Base.TElStream;
import obnorix.Base.TSBInteger;

public class TElCMSContent extends DestructibleObject {
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Ordered list of TElASN1DataSource objects; their order defines the byte order of the
     * combined content that read and getSize see.
     */
    protected ArrayList FSources;
    /**
     * Stored only; nothing in this class reads it besides getContentIsHash.
     */
    protected boolean FContentIsHash;
    protected byte/*unsigned8*/[] FRawContent;
    /**
     * TElCMSHash entries searched in list order, so getKnownHashByAlg never finds a second entry
     * with an algorithm that is already present.
     */
    protected ArrayList FKnownHashes;

    public TElCMSContent() {
        FSources = new ArrayList();
        FContentIsHash = false;
        FRawContent = new byte/*unsigned8*/[0];
        FKnownHashes = new ArrayList();
    }

    /**
     * Appends an empty TElCMSHash and returns its index in the list, which getKnownHash accepts to
     * reach the new entry.
     */
    public final int addKnownHash() {
        int result;
        result = FKnownHashes.add_2(new TElCMSHash());
        return result;
    }

    public final void init(TElStream inSource, long startPos, long size) {
        TElASN1DataSource P;
        // clear runs first, so previous sources, raw content and known hashes are all dropped and
        // the new source becomes the only one.
        clear();
        P = new TElASN1DataSource();
        P.init(inSource, startPos, size);
        FSources.add_2(P);
    }

    public TElCMSContent(TElPKCS7SignedAndEnvelopedData Content) {
        int I;
        TElASN1DataSource P;
        FSources = new ArrayList();
        I = Content.getEncryptedContent().getEncryptedContentPartCount() - 1;
        if (I >= 0) {
            int i = -1;
            do {
                ++i;
                P = new TElASN1DataSource();
                // Each part is cloned into a fresh source, so the sources follow the part order of
                // the encrypted content.
                Content.getEncryptedContent().getEncryptedContentPart(i).clone(P);
                FSources.add_2(P);
            } while (I > i);
        }
        FContentIsHash = false;
        FKnownHashes = new ArrayList();
    }

    public final int addKnownHash(int Alg, byte/*unsigned8*/[] Params, byte/*unsigned8*/[] Value) {
        int result;
        // The algorithm parameters and value are stored as copies, so later changes to the
        // caller's arrays do not reach the stored hash.
        result = FKnownHashes.add_2(new TElCMSHash());
        ((TElCMSHash) FKnownHashes.getItem(result)).FHashAlgorithm = Alg;
        ((TElCMSHash) FKnownHashes.getItem(result)).FHashAlgorithmParams = SBBufferUtils.cloneArray(Params);
        ((TElCMSHash) FKnownHashes.getItem(result)).FHashValue = SBBufferUtils.cloneArray(Value);
        return result;
    }

    public final void init(byte/*unsigned8*/[] inContent, int start, int len) {
        TElASN1DataSource src;
        clear();
        src = new TElASN1DataSource();
        src.init(inContent, start, len);
        FSources.add_2(src);
    }

    public TElCMSContent(TElPKCS7SignedData Content) {
        int I;
        TElASN1DataSource P;
        byte/*unsigned8*/[] TempArray;
        FSources = new ArrayList();
        I = Content.getContentPartCount() - 1;
        if (I >= 0) {
            int i = -1;
            do {
                ++i;
                P = new TElASN1DataSource();
                Content.getContentPart(i).clone(P);
                FSources.add_2(P);
            } while (I > i);
        }
        FContentIsHash = false;
        TempArray = Content.getRawMultipartContent();
        // Raw multipart content is copied only when present and non-empty; otherwise FRawContent
        // is left unset by this constructor.
        if (TempArray != null && TempArray.length > 0) {
            FRawContent = SBBufferUtils.cloneArray(Content.getRawMultipartContent());
        }
        FKnownHashes = new ArrayList();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // clear must run before the lists are freed, because it walks FSources and FKnownHashes to
        // free their items.
        clear();
        Object[] tempObjArray1 = new Object[]{FSources};
        SBUtils.freeAndNil(tempObjArray1);
        FSources = (ArrayList) tempObjArray1[0];
        Object[] tempObjArray2 = new Object[]{FKnownHashes};
        SBUtils.freeAndNil(tempObjArray2);
        FKnownHashes = (ArrayList) tempObjArray2[0];
        /* inherited */
        super.Destroy();
    }

    public final void clear() {
        int I;
        byte/*unsigned8*/[][] rawHolder;
        // Frees every source object, then passes FRawContent to SBUtils.releaseArray through a
        // one-element holder and stores back whatever the holder contains afterwards.
        I = FSources.getCount() - 1;
        if (I >= 0) {
            int i = -1;
            do {
                ++i;
                ((TElASN1DataSource) FSources.getItem(i)).Free();
            } while (I > i);
        }
        rawHolder = new byte/*unsigned8*/
                [1][];
        ArrayHelper.fillByteArrays(rawHolder, 0);
        rawHolder[0] = FRawContent;
        SBUtils.releaseArray(rawHolder);
        FRawContent = rawHolder[0];
        // The list is emptied only after its items were freed, since the loop above reaches them
        // by index.
        FSources.clear();
        clearKnownHashes();
    }

    public final void clearKnownHashes() {
        int I;
        I = FKnownHashes.getCount() - 1;
        if (I >= 0) {
            int i = -1;
            do {
                ++i;
                ((TElCMSHash) FKnownHashes.getItem(i)).Free();
            } while (I > i);
        }
        // Each hash object has already been freed above, so only the list entries remain to drop.
        FKnownHashes.clear();
    }

    public boolean getContentIsHash() {
        return FContentIsHash;
    }

    public final TElCMSHash getKnownHash(int Index) {
        TElCMSHash result;
        result = (TElCMSHash) FKnownHashes.getItem(Index);
        return result;
    }

    public final byte/*unsigned8*/[] getKnownHashByAlg(int Alg) {
        byte/*unsigned8*/[] result;
        int I;
        // Falls back to an empty array when no entry matches; on a match the stored value array
        // itself is returned, not a copy.
        result = SBUtils.emptyArray();
        I = FKnownHashes.getCount() - 1;
        if (I >= 0) {
            int i = -1;
            do {
                ++i;
                if (((TElCMSHash) FKnownHashes.getItem(i)).FHashAlgorithm == Alg) {
                    result = ((TElCMSHash) FKnownHashes.getItem(i)).FHashValue;
                    return result;
                }
            } while (I > i);
        }
        return result;
    }

    public final int getKnownHashCount() {
        int result;
        result = FKnownHashes.getCount();
        return result;
    }

    public final TElCMSHash getKnownHashes(int Index) {
        TElCMSHash result;
        result = getKnownHash(Index);
        return result;
    }

    public byte/*unsigned8*/[] getRawContent() {
        return FRawContent;
    }

    public final long getSize() {
        long result;
        int I;
        // Example: sources of 10 and 20 bytes give a size of 30; with no sources the size is 0.
        result = 0;
        I = FSources.getCount();
        if (I > 0) {
            int i = 0;
            do {
                result = result + ((TElASN1DataSource) FSources.getItem(i)).getSize();
                i++;
            } while (i < I);
        }
        return result;
    }

    public final TElASN1DataSource getSource(int Index) {
        TElASN1DataSource result;
        result = (TElASN1DataSource) FSources.getItem(Index);
        return result;
    }

    public final int getSourceCount() {
        int result;
        result = FSources.getCount();
        return result;
    }

    public final int read(byte/*unsigned8*/[] buf, int start, int len, long startPos) {
        int result;
        int I;
        TElASN1DataSource P;
        long SrcStartPos;
        int BytesRead;
        result = 0;
        // SrcStartPos tracks the global offset where the current source begins, and startPos
        // advances by every byte copied so the next source can continue where the previous one
        // stopped.
        I = FSources.getCount() - 1;
        if (I >= 0) {
            int i = -1;
            SrcStartPos = 0;
            do {
                ++i;
                // Stops as soon as the request is met, so later sources are not touched.
                if (len == 0) {
                    break;
                }
                P = (TElASN1DataSource) FSources.getItem(i);
                // A source is read only if it ends past startPos. Example: sizes 10 and 20,
                // startPos 8, len 5: source 0 is read from its offset 2, and if it yields its last
                // 2 bytes, startPos becomes 10 and len 3, so source 1 is read from offset 0 for
                // the rest.
                if (P.getSize() + SrcStartPos > startPos) {
                    BytesRead = TSBInteger.assign(P.read(buf, start, len, startPos - SrcStartPos));
                    start += BytesRead;
                    startPos += BytesRead;
                    result += BytesRead;
                    len -= BytesRead;
                }
                SrcStartPos += P.getSize();
            } while (I > i);
        }
        return result;
    }

    public final void removeKnownHash(int Index) {
        ((TElCMSHash) FKnownHashes.getItem(Index)).Free();
        // The hash object is freed before its entry is removed, since the list holds the only
        // reference to it here.
        FKnownHashes.removeAt(Index);
    }

    public void setContentIsHash(boolean Value) {
        FContentIsHash = Value;
    }
}
