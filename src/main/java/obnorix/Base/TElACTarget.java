/*
 * Represents one target as one of three choices: a target name, a target group, or a target
 * certificate, each held in its own field. It converts the target to and from a context-tagged
 * ASN.1 element. loadFromTag picks the choice from the tag number and fills only that field.
 * saveToTag checks the fields in the order name, group, certificate and writes the first one that
 * is set. All three fields start null, and Destroy frees each one.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElACTarget extends TSBBaseObject
{
    
    protected TElGeneralName FTargetName;
    
    protected TElGeneralName FTargetGroup;
    
    protected TElACTargetCert FTargetCert;
    
    @Override
    public void Destroy()
    {
		Object[] TempObj;
		TempObj = new Object[1];
		TempObj[0] = FTargetName;
		SBUtils.freeAndNil(TempObj);
		FTargetName = (TElGeneralName)TempObj[0];
			
		TempObj = new Object[1];
		TempObj[0] = FTargetGroup;
		SBUtils.freeAndNil(TempObj);
		FTargetGroup = (TElGeneralName)TempObj[0];
			
		TempObj = new Object[1];
		TempObj[0] = FTargetCert;
		SBUtils.freeAndNil(TempObj);
		FTargetCert = (TElACTargetCert)TempObj[0];
		super.Destroy();
    }
    
    public TElACTargetCert getTargetCert()
    {
        return FTargetCert;
    }
    public void setTargetCert(TElACTargetCert value)
    {
        FTargetCert = value;
    }
    public TElGeneralName getTargetGroup()
    {
        return FTargetGroup;
    }
    public void setTargetGroup(TElGeneralName value)
    {
        FTargetGroup = value;
    }
    public TElGeneralName getTargetName()
    {
        return FTargetName;
    }
    public void setTargetName(TElGeneralName value)
    {
        FTargetName = value;
    }
    
    public final void loadFromTag(TElASN1CustomTag tag)
    {
        // The tag byte is masked to 0..255 so the comparisons work on the unsigned value of a
        // signed Java byte.
        int intTagType = ((int)(tag.getTagId())) & 0xff;
        // Tags below 0xA0 skip every branch and end in the format error.
        if (intTagType >= 0xA0)
        {
            // intTagClass is the context number: 0xA0 gives 0, 0xA1 gives 1, 0xA2 gives 2.
            int intTagClass = (intTagType - 0xA0) & 0xff;
            if (intTagType == 0xA0)
            {
                FTargetName = new TElGeneralName();
                try
                {
                    FTargetName.loadFromTag((TElASN1SimpleTag)tag);
                }
                catch (Throwable _E)
                {
                    // On failure the half-loaded name is freed and the field reset before
                    // rethrowing, so no partial choice is left set.
                    Object[] TempObj = new Object[1];
                    TempObj[0] = FTargetName;
                    SBUtils.freeAndNil(TempObj);
                    FTargetName = (TElGeneralName)TempObj[0];
                    throw _E;
                }
                return;
            }
            // 0xA1 selects the target group.
            if (intTagClass == 1)
            {
                FTargetGroup = new TElGeneralName();
                try
                {
                    FTargetGroup.loadFromTag((TElASN1SimpleTag)tag);
                }
                catch (Throwable _E)
                {
                    Object[] TempObj = new Object[1];
                    TempObj[0] = FTargetGroup;
                    SBUtils.freeAndNil(TempObj);
                    FTargetGroup = (TElGeneralName)TempObj[0];
                    throw _E;
                }
                return;
            }
            // After subtracting one, only 0xA2 (2 becomes 1) reaches the certificate branch; 0xA3
            // and above give 2 or more and end in the format error.
            intTagClass = (intTagClass - 1) & 0xff;
            if (intTagClass == 1)
            {
                FTargetCert = new TElACTargetCert();
                try
                {
                    FTargetCert.loadFromTag((TElASN1ConstrainedTag)tag);
                }
                catch (Throwable _E)
                {
                    Object[] TempObj = new Object[1];
                    TempObj[0] = FTargetCert;
                    SBUtils.freeAndNil(TempObj);
                    FTargetCert = (TElACTargetCert)TempObj[0];
                    throw _E;
                }
                return;
            }
        }
        throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
    }
    
    /**
     * Whichever choice is written, the caller's simple tag is reused and its tag id or content is
     * set here.
     */
    public final void saveToTag(TElASN1SimpleTag tag)
    {
		byte[] buf;
        buf = new byte[0];
		TElASN1ConstrainedTag tmpTag;
        if (FTargetName == null)
        {
            if (FTargetGroup == null)
            {
                if (FTargetCert == null)
                    throw new EElAttrCertificateError(37378, "Mandatory certificate field is missing");
                tmpTag = TElASN1ConstrainedTag.createInstance();
                try
                {
                    FTargetCert.saveToTag(tmpTag);
                    // -94 is the signed byte for 0xA2, the constructed context tag [2] that
                    // loadFromTag maps back to the certificate.
                    tmpTag.setTagId((byte)(-94));
					byte[][] LocalBuf;
					int[] LocalLen;
					LocalBuf = new byte[1][];
					ArrayHelper.initHolder(LocalBuf, 0);
					LocalBuf[0] = buf;
					LocalLen = new int[1];
					LocalLen[0] = 0;
					// The encoding runs twice: the first call sets LocalLen to the size, the
					// buffer is resized, and the second call writes into it; LocalLen carries over
					// from the first call.
					tmpTag.saveToBuffer(LocalBuf, LocalLen);
					buf = LocalBuf[0];
					buf = (byte[])ArrayHelper.transfer(buf, new byte[LocalLen[0]], false, true);
					LocalBuf = new byte[1][];
					ArrayHelper.initHolder(LocalBuf, 0);
					LocalBuf[0] = buf;

					tmpTag.saveToBuffer(LocalBuf, LocalLen);
					buf = LocalBuf[0];
					buf = (byte[])ArrayHelper.transfer(buf, new byte[LocalLen[0]], false, true);
					
                    // The content is the complete encoding of the [2] tag, so the outer header is
                    // turned off to avoid wrapping it again.
                    tag.setWriteHeader(false);
                    tag.setContent(buf);
                }
                finally
                {
                    Object[] TempObj = new Object[1];
                    TempObj[0] = tmpTag;
                    SBUtils.freeAndNil(TempObj);
                    tmpTag = (TElASN1ConstrainedTag)TempObj[0];
                }
                return;
            }
            // -95 is 0xA1, context tag [1] for the group; -96 below is 0xA0, tag [0] for the name.
            tag.setTagId((byte)(-95));
            FTargetGroup.saveToTag(tag);
        }
        else
        {
            tag.setTagId((byte)(-96));
            FTargetName.saveToTag(tag);
        }
    }
    
	static
    {
		fpc_init_typed_consts_helper();
    }
    
    public TElACTarget() {
    		super();
    	FTargetName = null;
	FTargetGroup = null;
	FTargetCert = null;}
    
		public static void fpc_init_typed_consts_helper() {
		}
}
