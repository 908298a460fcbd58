/*
 * Represents a service authentication entry made of a service name, an identity name and an
 * optional text, and maps it to and from an ASN.1 SEQUENCE. Both names are created in the
 * constructor and filled in place by loadFromTag, so getService and getIdent return those same
 * objects until Destroy. The text is kept as a string and converted with stringOfBytes and
 * bytesOfString at the encoding boundary.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import obnorix.Base.TaggedFields;

public class TElACSvceAuthInfo extends TSBBaseObject
{
    
	protected TElGeneralName FService;
    
	protected TElGeneralName FIdent;
    
	protected String FAuthInfo;
    
    @Override
    public void Destroy()
    {
		Object[] TempObj;
		TempObj = new Object[1];
		TempObj[0] = FService;
		SBUtils.freeAndNil(TempObj);
		FService = (TElGeneralName)TempObj[0];
			
		TempObj = new Object[1];
		TempObj[0] = FIdent;
		SBUtils.freeAndNil(TempObj);
		FIdent = (TElGeneralName)TempObj[0];
	
		String[] LocalStr;
		LocalStr = new String[1];
		ArrayHelper.initStringHolder(LocalStr, 0);
		LocalStr[0] = FAuthInfo;
		SBUtils.releaseString(LocalStr);
		FAuthInfo = LocalStr[0];
		super.Destroy();
    }
    
    public String getAuthInfo()
    {
        return FAuthInfo;
    }
    public void setAuthInfo(String value)
    {
        FAuthInfo = value;
    }
    
    public TElGeneralName getIdent()
    {
        return FIdent;
    }
    
    public TElGeneralName getService()
    {
        return FService;
    }
    
    public final void loadFromTag(TElASN1ConstrainedTag tag)
    {
		TElASN1ConstrainedTag szt;
		TElASN1ConstrainedTag ct2;
        if (!tag.checkType((byte)(0x30), true))
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        // Two fields mean no auth info and three include it; any other count throws error 37377.
        if (tag.getCount() != 2 && tag.getCount() != 3)
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        szt = (TElASN1ConstrainedTag)tag.getField(0);
        // Loading a general name reports failure by returning false, which is turned into the
        // format error here.
        if (!FService.loadFromTag(szt))
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        ct2 = (TElASN1ConstrainedTag)tag.getField(1);
        if (!FIdent.loadFromTag(ct2))
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        // When only two fields are present FAuthInfo is left unchanged, so after construction it
        // stays the empty string.
        if (tag.getCount() == 3)
        {
            FAuthInfo = SBUtils.stringOfBytes(((TElASN1SimpleTag)(tag.getField(2))).getContent());
        }
    }
    
    public final void saveToTag(TElASN1ConstrainedTag tag)
    {
		TElASN1SimpleTag szt;
        szt = (TElASN1SimpleTag)TaggedFields.addTaggedField(tag, (byte)(0x30), false);
        FService.saveToTag(szt);
        szt = (TElASN1SimpleTag)tag.getField(tag.addField(false));
        FIdent.saveToTag(szt);
        // Null or empty auth info produces a two-field sequence, matching the two-field form that
        // loadFromTag accepts.
        if (FAuthInfo != null && FAuthInfo.length() > 0 )
        {
            szt = (TElASN1SimpleTag)tag.getField(tag.addField(false));
            szt.setContent(SBUtils.bytesOfString(FAuthInfo));
        }
    }
    
	static
    {
		fpc_init_typed_consts_helper();
    }
    
    public TElACSvceAuthInfo() {
    		super();
    	FService = new TElGeneralName();
	FIdent = new TElGeneralName();
	FAuthInfo = SBStrUtils.EmptyString;}
    
		public static void fpc_init_typed_consts_helper() {
		}
}
