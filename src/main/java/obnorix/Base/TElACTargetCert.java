/*
 * Describes a target certificate by an issuer-and-serial reference, plus an optional target name
 * and an optional digest, and converts it to and from an ASN.1 SEQUENCE. The issuer-and-serial
 * object is created in the constructor and always written first. The other two are created only
 * while loading and written only when set. Destroy frees all three.
 */
package obnorix.Base;

import obnorix.Base.TaggedFields;

public class TElACTargetCert extends TSBBaseObject
{
    
    protected TElACIssuerSerial FTargetCertificate;
    
    protected TElGeneralName FTargetName;
    
    protected TElACObjectDigestInfo FCertDigestInfo;
    
    @Override
    public void Destroy()
    {
		Object[] TempObj;
		TempObj = new Object[1];
		TempObj[0] = FTargetCertificate;
		SBUtils.freeAndNil(TempObj);
		FTargetCertificate = (TElACIssuerSerial)TempObj[0];
			
		TempObj = new Object[1];
		TempObj[0] = FTargetName;
		SBUtils.freeAndNil(TempObj);
		FTargetName = (TElGeneralName)TempObj[0];
			
		TempObj = new Object[1];
		TempObj[0] = FCertDigestInfo;
		SBUtils.freeAndNil(TempObj);
		FCertDigestInfo = (TElACObjectDigestInfo)TempObj[0];
		super.Destroy();
    }
    
    public TElACObjectDigestInfo getCertDigestInfo()
    {
        return FCertDigestInfo;
    }
    public void setCertDigestInfo(TElACObjectDigestInfo value)
    {
        FCertDigestInfo = value;
    }
    
    public TElACIssuerSerial getTargetCertificate()
    {
        return FTargetCertificate;
    }
    
    public TElGeneralName getTargetName()
    {
        return FTargetName;
    }
    public void setTargetName(TElGeneralName value)
    {
        FTargetName = value;
    }
    
    public final void loadFromTag(TElASN1ConstrainedTag tag)
    {
        if (!tag.checkType((byte)(0x30), true))
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        // Between one and three fields are accepted; an empty sequence or more than three is a
        // format error.
        if (tag.getCount() == 0 || tag.getCount() > 3)
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
		
		
		TElASN1ConstrainedTag tmpTag;
        tmpTag = (TElASN1ConstrainedTag)tag.getField(0);
        // Field 0 is always read as the issuer-and-serial reference.
        FTargetCertificate.loadFromTag(tmpTag);
        boolean success;
        success = false;
        // Each later field is tried first as a general name and, if that fails, as digest info, so
        // the two optional fields are told apart by content rather than by position. Example with
        // three fields: field 1 parses as a name and sets FTargetName; field 2 fails as a name and
        // is loaded into FCertDigestInfo.
        for (int i = 1, i_ub = (tag.getCount() - 1); i <= i_ub; i++)
        {
            tmpTag = (TElASN1ConstrainedTag)tag.getField(i);
            // A new name object replaces FTargetName on every iteration.
            FTargetName = new TElGeneralName();
            try
            {
                success = FTargetName.loadFromTag(tmpTag);
            }
            finally
            {
                // A name that did not load, or threw, is freed and the field set to null, so
                // FTargetName is left non-null only by a successful load.
                if (!success)
                {
                    Object[] TempObj = new Object[1];
                    TempObj[0] = FTargetName;
                    SBUtils.freeAndNil(TempObj);
                    FTargetName = (TElGeneralName)TempObj[0];
                }
            }
            if (!success)
            {
                FCertDigestInfo = new TElACObjectDigestInfo();
                try
                {
                    FCertDigestInfo.loadFromTag(tmpTag);
                }
                catch (Throwable _E)
                {
                    // A failing digest load frees the new object and rethrows, leaving
                    // FCertDigestInfo null.
                    Object[] TempObj = new Object[1];
                    TempObj[0] = FCertDigestInfo;
                    SBUtils.freeAndNil(TempObj);
                    FCertDigestInfo = (TElACObjectDigestInfo)TempObj[0];
                    throw _E;
                }
            }
        }
    }
    
    public final void saveToTag(TElASN1ConstrainedTag tag)
    {
		TElASN1ConstrainedTag tmpTag;
        // The issuer-and-serial element is added as a constructed SEQUENCE, followed by the name
        // and then the digest when present.
        tmpTag = (TElASN1ConstrainedTag)TaggedFields.addTaggedField(tag, (byte)(0x30), true);
        FTargetCertificate.saveToTag(tmpTag);
        if (FTargetName != null)
        {
			TElASN1SimpleTag szt;
            szt = (TElASN1SimpleTag)tag.getField(tag.addField(false));
            FTargetName.saveToTag(szt);
        }
        if (FCertDigestInfo != null)
        {
            tmpTag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
            FCertDigestInfo.saveToTag(tmpTag);
        }
    }
    
	static
    {
		fpc_init_typed_consts_helper();
    }
    
    public TElACTargetCert() {
    		super();
    	FTargetCertificate = new TElACIssuerSerial();}
    
		public static void fpc_init_typed_consts_helper() {
		}
}
