/*
 * Holds a trust-anchor publication control attribute made of a sequence number, a hash algorithm
 * and a list of anchor hashes. loadFromBuffer parses these from an ASN.1 tree, and saveToBuffer
 * writes them back as a SEQUENCE of an INTEGER, an algorithm identifier and a SEQUENCE of OCTET
 * STRINGs. The three fields are shared by the parser, the encoder and the setters, so saveToBuffer
 * emits whatever was last loaded or set. Destroy frees whatever algorithm object the field holds,
 * including one passed in through setHashAlgorithm.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TSBInteger;

public class TElPublishTrustAnchorsAttribute extends TElControlAttribute
{
    int FSeqNumber;
    TElAlgorithmIdentifier FHashAlgorithm;
    /**
     * One entry per anchor, each the content bytes of one OCTET STRING; starts as a zero-length
     * array.
     */
    byte[][] FAnchorHashes;

    public TElPublishTrustAnchorsAttribute()
    {
        super();
        FSeqNumber = 0;
        FHashAlgorithm = null;
        byte[][] anchorHashes = new byte[0][];
        ArrayHelper.initArray(anchorHashes, 0);
        FAnchorHashes = anchorHashes;
    }

    /**
     * Looks up create__fpcvirtualclassmethod__ taking a Class on cls and returns what invoking it
     * yields, so a subclass passed as cls can supply its own static method of that name.
     */
    public static TElPublishTrustAnchorsAttribute create(Class cls) {
        __fpc_virtualclassmethod_pv_t998 t = new __fpc_virtualclassmethod_pv_t998();
        new __fpc_virtualclassmethod_pv_t998(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(t);
        return t.invoke();
    }
    
    public static TElPublishTrustAnchorsAttribute create__fpcvirtualclassmethod__(Class self) {
        return new TElPublishTrustAnchorsAttribute();
    }

    @Override
    public void Destroy()
    {
        // freeAndNil works through a one-slot array so that whatever it leaves in the slot can be
        // stored back into the field.
        Object[] oFHashAlgorithm = {null};
        if (FHashAlgorithm != null)
        {
            oFHashAlgorithm[0] = FHashAlgorithm;
            SBUtils.freeAndNil(oFHashAlgorithm);
            FHashAlgorithm = (TElAlgorithmIdentifier) oFHashAlgorithm[0];
        }
        super.Destroy();
    }

    public final byte[][] getAnchorHashes()
    {
        ArrayHelper.initArray(new byte[0][], 0);
        return FAnchorHashes;
    }

    public final TElAlgorithmIdentifier getHashAlgorithm()
    {
        return FHashAlgorithm;
    }

    @Override
    public byte[] getOID()
    {
        return TByteArrayConst.assign_2(SBConstants.SB_CMC_OID_TRUSTED_ANCHORS);
    }

    public final int getSeqNumber()
    {
        return FSeqNumber;
    }

    @Override
    public void loadFromBuffer(byte[] buffer, int index, int size)
    {
        TElASN1ConstrainedTag FSeq = null;
        FSeq = TElASN1ConstrainedTag.createInstance();
        try
        {
            // The buffer must hold exactly one top-level element; zero or several elements fail
            // here.
            if (!FSeq.loadFromBuffer(buffer, index, size) || FSeq.getCount() != 1)
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag)(FSeq.getField(0));
            // Tag 48 is SEQUENCE and 2 is INTEGER. The middle field is not type-checked here; it
            // is only cast to a constrained tag for createFromTag.
            if (!Seq.checkType((byte)48, true) ||  Seq.getCount() != 3 || 
                !Seq.getField(0).checkType((byte)2, false) || !Seq.getField(2).checkType((byte)48, true))
                throw new EElCertificateRequestError("Control attribute values is corrupted");

            FSeqNumber = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)(Seq.getField(0)));
            FHashAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class ,(TElASN1ConstrainedTag)(Seq.getField(1)));
            // The hash list is resized to the element count, so three OCTET STRINGs give three
            // slots and no hashes from an earlier load remain.
            byte[][] seqArr = new byte[((TElASN1ConstrainedTag)(Seq.getField(2))).getCount()][];
            ArrayHelper.initArray(seqArr, 0);
            seqArr = (byte[][])ArrayHelper.resizeArray(FAnchorHashes, seqArr, false, true);
            FAnchorHashes = seqArr;

            int i = 0; 
            TElASN1SimpleTag seq2 = null;
            for (int stop = ((TElASN1ConstrainedTag)(Seq.getField(2))).getCount() - 1, i_ = 0; i_ <= stop; i_++)
            {
                i = i_;
                seq2 = (TElASN1SimpleTag)(((TElASN1ConstrainedTag)Seq.getField(2)).getField(i));
                // Type 4 is OCTET STRING. A bad element throws after FSeqNumber and FHashAlgorithm
                // have already been replaced.
                if (!seq2.checkType((byte)4, false))
                    throw new EElCertificateRequestError("Control attribute values is corrupted");

                FAnchorHashes[i] = seq2.getContent();
            }
        }
        finally
        {
            // The parsed tree is freed whether parsing succeeds or throws; only the values taken
            // from it stay in the fields.
            Object[] oFSeq = {FSeq};
            SBUtils.freeAndNil(oFSeq);
            FSeq = (TElASN1ConstrainedTag)oFSeq[0];
        }
    }

    @Override
    public boolean saveToBuffer(byte[] buffer, int index, TSBInteger size)
    {
        boolean result;
        TElASN1ConstrainedTag FSeq = null;
        TElASN1ConstrainedTag Hashes = null;

        result = false;
        FSeq = TElASN1ConstrainedTag.createInstance();
        try
        {
            FSeq.setTagId((byte)48); 
            SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) (FSeq.getField(FSeq.addField(false))), FSeqNumber); 
            // Needs a hash algorithm, set by setHashAlgorithm or an earlier load, because it is
            // called here with no null check.
            FHashAlgorithm.saveToTag((TElASN1ConstrainedTag) FSeq.getField(FSeq.addField(true)));

            Hashes = (TElASN1ConstrainedTag) FSeq.getField(FSeq.addField(true));
            Hashes.setTagId((byte)48);

            // A null hash list is encoded the same as an empty one, giving an empty inner
            // SEQUENCE.
            for (int i = 0, stop = (FAnchorHashes != null ? FAnchorHashes.length : 0) - 1; i <= stop; i++)
            {
                TElASN1SimpleTag ixHashes = (TElASN1SimpleTag)(Hashes.getField(Hashes.addField(false)));
                // Header writing is off because the content is already a complete OCTET STRING
                // encoding with its tag and length, which would otherwise be wrapped a second
                // time.
                ixHashes.setWriteHeader(false);
                ixHashes.setContent(SBASN1.writeOctetString(FAnchorHashes[i]));
            }
            // Whether the buffer was large enough, and what size holds afterwards, is decided by
            // the tree's own saveToBuffer.
            result = FSeq.saveToBuffer(buffer, index, size);
        }
        finally
        {
            Object[] oFSeq = {FSeq};
            SBUtils.freeAndNil(oFSeq);
            FSeq = (TElASN1ConstrainedTag)oFSeq[0];
        }
        return result;
    }

    public final void setAnchorHashes(byte[][] value)
    {
        // Stores the caller's array reference itself, so later changes to that array show up in
        // the next encoding.
        FAnchorHashes = value;
    }

    public final void setHashAlgorithm(TElAlgorithmIdentifier value)
    {
        // The stored object is freed by Destroy along with this attribute.
        FHashAlgorithm = value;
    }

    public final void setSeqNumber(int value)
    {
        FSeqNumber = value;
    }

    public static final class __fpc_virtualclassmethod_pv_t998 extends VirtualClassMethodInvoker {
        public __fpc_virtualclassmethod_pv_t998(MethodRecord method) { super(method); }
        public __fpc_virtualclassmethod_pv_t998(Object obj, String methodName, Class[] signature) { super(obj, methodName, signature); }
        public __fpc_virtualclassmethod_pv_t998() {}
        
    	@SuppressWarnings("unchecked")
		public TElPublishTrustAnchorsAttribute invoke() { return (TElPublishTrustAnchorsAttribute) super.invokeObjectFunc(new Object[0]); }
    }

    static 
    { 
    	fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    	
    }
}
