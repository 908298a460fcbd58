/*
 * Verifies S/MIME signatures by running the base verifier first and then checking the signed
 * message-digest attribute against a hash computed here. verify handles a signature buffer that
 * carries the content, and verifyDetached handles original data supplied by the caller. After a
 * successful base check, both scan the attribute list, record a signing-time attribute in
 * FSigningTime through processTime, and compare the message-digest attribute with the hash. Result
 * codes: 0 on success, 8272 on a digest mismatch, 8273 when verify finds no digest attribute, and
 * 8200 when hashing cannot be set up or yields nothing.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.util.Date;

public class TElSMIMEMessageVerifier extends TElMessageVerifier
{

    /**
     * Turns an encoded time value into a Date: the first byte picks the format, and everything
     * after the first two bytes is read as the time text. Null or empty input, or any tag other
     * than 23 or 24, yields the empty date.
     */
    public final Date processTime( byte[] value)
    {
        Date result;
        byte[] buf;
        int tag;
        result = SBDateUtils.emptyDateTime();
        if (value == null || value.length == 0)
            return result;
        tag = value[0] & 0xFF;
        // The buffer takes value.length - 2 bytes; e.g. a 15-byte UTCTime value gives 13 bytes of
        // text in the form YYMMDDHHMMSSZ.
        buf = (byte[])ArrayHelper.resizeArray(new byte[0], new byte[value.length - 2], false, true);
        try {
            SBBufferUtils.sbMove(value, 2, buf, 0, buf != null ? buf.length : 0);
            switch (tag)
            {
                case 23: // UTCTime
                    result = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(buf), false);
                    break;
                case 24: // GeneralizedTime
                    result = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(buf));
                    break;
                default: 
                    result = SBDateUtils.emptyDateTime();
            }
        } finally {
            { byte[][] t_ = new byte[1][]; ArrayHelper.initByteArrays(t_, 0); t_[0] = buf; SBUtils.releaseArray(t_); }
        }
        return result;
    }

    public TElSMIMEMessageVerifier(TSBBaseObject AOwner)
    {
        super(AOwner);
    }

    
    @Override
    public int verify( byte[] digest,  byte[] sig, TSBInteger sig_len
    )
{
        int result;
        TElASN1ConstrainedTag seq, ct;
        TElASN1CustomTag tmpTag;
        int pos, i, toUpperIndex;
        byte[] dgst;
        TElHashFunction hf;
        // Everything below runs only when the base verify returns 0; any other code is passed back
        // unchanged.
        result = super.verify(digest, sig, sig_len);
        if (result == 0) {
            // When the signature buffer holds a DER SEQUENCE (first byte 0x30), its first field,
            // if constructed, is flattened in place below.
            if (TSBInteger.not_equal(sig_len,0) && (sig[0] & 0xFF) == 0x30) {
                seq = TElASN1ConstrainedTag.createInstance();
                try {
                    pos = 0;
                    if (seq.loadFromBuffer(sig)) {
                        if (seq.getCount() != 0) {
                            tmpTag = seq.getField(0);
                            if (tmpTag.getIsConstrained()) {
                                ct = (TElASN1ConstrainedTag)tmpTag;
                                // The do-while runs ct.getCount() times, with i going from 0 to
                                // toUpperIndex; the guard skips it when the field has no children.
                                toUpperIndex = ct.getCount() - 1;
                                i = -1;
                                // Rewrite each inner field without its header, so only the contents get hashed
                                if (toUpperIndex >= 0)
                                do {
                                    i++;
                                    // size tells saveToBuffer how much room is left after pos and
                                    // comes back as the number of bytes written; e.g. with sig_len
                                    // 100 and pos 30 it starts at 70.
                                    int[] size = { TSBInteger.assign(TSBInteger.minus(sig_len,pos)) };
                                    tmpTag = ct.getField(i);
                                    tmpTag.setWriteHeader(false);
                                    byte[][] sigRef = new byte[1][];
                                    ArrayHelper.initByteArrays(sigRef, 0);
                                    sigRef[0] = sig;
                                    // saveToBuffer may leave a different array in the holder, so
                                    // sig is rebound to it; pos advances only when the save
                                    // succeeds.
                                    boolean saved = tmpTag.saveToBuffer(sigRef, pos, size);
                                    sig = sigRef[0];
                                    if (saved) {
                                        pos += size[0];
                                    }
                                }
                                while (!(toUpperIndex <= i));
                                // The caller's sig_len object is overwritten with the flattened
                                // length, so the hash below covers only the rewritten bytes.
                                TSBInteger.assign(pos).fpcDeepCopy(sig_len);
                            }
                        }
                    }
                } finally {
                    {Object[] __temp = {seq}; SBUtils.freeAndNil(__temp); seq = (TElASN1ConstrainedTag)__temp[0];}
                }
            }
            // dgst starts empty; if no message-digest attribute is found it stays empty and the
            // check below returns 8273.
            dgst = SBUtils.emptyArray();
            try {
                if (getAttributes().getCount() > 0) {
                    toUpperIndex = getAttributes().getCount() - 1;
                    i = -1;
                    if (toUpperIndex >= 0)
                    do {
                        i++;
                        // A later message-digest attribute replaces an earlier one; the value is
                        // cloned because dgst is released in the finally block.
                        if (SBBufferUtils.compareContent(getAttributes().getAttribute(i), SBSMIMESignatures.OID_MESSAGE_DIGEST))
                            dgst = SBBufferUtils.cloneArray(getAttributes().getValue(i).getItem(0));
                        else
                        if (SBBufferUtils.compareContent(getAttributes().getAttribute(i), SBSMIMESignatures.OID_SIGNING_TIME) && 
                            getAttributes().getValue(i).getCount() > 0)
                            FSigningTime = processTime(getAttributes().getValue(i).getItem(0));
                    }
                    while (!(toUpperIndex <= i));
                }
                if (getAttributes().getCount() == 0 || dgst == null || dgst.length == 0) {
                    result = 8273;
                    return result;
                }
                try {
                    hf = new TElHashFunction(getHashAlgorithm(), (TElCustomCryptoProvider) null);
                } catch (Exception e)
                {
                    // If the default handler asks for it, the exception propagates; otherwise the
                    // failure becomes code 8200.
                    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                        throw e;

                    result = 8200;
                    return result;
                }
                byte[] dummy = SBUtils.emptyArray();
                try {
                    try {
                        hf.update(sig, 0, TSBInteger.assign(sig_len));
                        // Example: a 32-byte hash needs a 34-byte dgst that starts with 0x04, 0x20
                        // and then holds the same 32 bytes; any difference gives 8272.
                        dummy = hf.finish();
                        // The digest attribute holds an OCTET STRING: tag 0x04, length byte, digest bytes
                        if ((dgst != null ? dgst.length : 0) != (dummy != null ? dummy.length : 0) + 2 || (dgst[0] & 0xFF) != 0x04 || 
                            ((dummy != null ? dummy.length : 0) & 0xFF) != (dgst[1] & 0xFF) || !SBBufferUtils.compareMem(dgst, 2, dummy, 0, dummy != null ? dummy.length : 0))
                            result = 8272;
                    } finally {
                        {Object[] __temp = {hf}; SBUtils.freeAndNil(__temp); hf = (TElHashFunction)__temp[0];}
                    }
                } finally {
                    { byte[][] t_ = new byte[1][]; ArrayHelper.initByteArrays(t_, 0); t_[0] = dummy; SBUtils.releaseArray(t_); }
                }
            } finally {
                { byte[][] t_ = new byte[1][]; ArrayHelper.initByteArrays(t_, 0); t_[0] = dgst; SBUtils.releaseArray(t_); }
            
            }
        }
        return result;
    }

    
    /**
     * Hashes the caller's original data instead of the signature buffer. When attributes exist but
     * none is a message digest, dgst stays empty, fails the length test and gives 8272. With no
     * attributes at all, the base result of 0 stands.
     */
    @Override
    public int verifyDetached( byte[] original,  byte[] sig
    )
{
        int result;
        TElHashFunction hf;
        byte[] dgst;
        byte[] dummy;
        byte[] buf;
        int toUpperIndex, i;
        buf = new byte[0];
        dgst = new byte[0];
        dummy = SBUtils.emptyArray();
        try {
            buf = (byte[])ArrayHelper.resizeArray(buf, new byte[sig != null ? sig.length : 0], false, true);
            result = super.verifyDetached(original, sig);
            if (result == 0) {
                toUpperIndex = getAttributes().getCount() - 1;
                i = -1;
                if (toUpperIndex >= 0)
                do {
                    i++;
                    if (SBBufferUtils.compareContent(getAttributes().getAttribute(i), SBSMIMESignatures.OID_MESSAGE_DIGEST))
                        dgst = getAttributes().getValue(i).getItem(0);
                    else
                    if (SBBufferUtils.compareContent(getAttributes().getAttribute(i), SBSMIMESignatures.OID_SIGNING_TIME) && 
                        getAttributes().getValue(i).getCount() > 0)
                        FSigningTime = processTime(getAttributes().getValue(i).getItem(0));
                }
                while (!(toUpperIndex <= i));
                if (getAttributes().getCount() > 0) {
                    hf = new TElHashFunction(getHashAlgorithm(), (TElCustomCryptoProvider) null);
                    try {
                        hf.update(original, 0, original != null ? original.length : 0);
                        dummy = hf.finish();
                        // An empty hash result is reported as 8200 instead of being compared.
                        if (dummy != null && dummy.length > 0) {
                            if ((dgst != null ? dgst.length : 0) != (dummy != null ? dummy.length : 0) + 2 || (dgst[0] & 0xFF) != 0x04 || 
                                ((dummy != null ? dummy.length : 0) & 0xFF) != (dgst[1] & 0xFF) || !SBBufferUtils.compareMem(dgst, 2, dummy, 0, dummy != null ? dummy.length : 0))
                                result = 8272;
                        }
                        else
                            result = 8200;
                    } finally {
                        {Object[] __temp = {hf}; SBUtils.freeAndNil(__temp); hf = (TElHashFunction)__temp[0];}
                    }
                }
            }
        } finally {
            { byte[][] t_ = new byte[1][]; ArrayHelper.initByteArrays(t_, 0); t_[0] = dgst; SBUtils.releaseArray(t_); }
            { byte[][] t_ = new byte[1][]; ArrayHelper.initByteArrays(t_, 0); t_[0] = dummy; SBUtils.releaseArray(t_); }
            { byte[][] t_ = new byte[1][]; ArrayHelper.initByteArrays(t_, 0); t_[0] = buf; SBUtils.releaseArray(t_); }
        }
        return result;
    }

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElSMIMEMessageVerifier()
	{
	}

}
