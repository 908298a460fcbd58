/*
 * Holds four string criteria for choosing a signing certificate: common name, key ID, key usage
 * and fingerprint. Each starts as the empty string and is set or read through plain accessors.
 * empty() reports whether no criterion has been given.
 */
package obnorix.DC;

import java.util.Arrays;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElDCSignCertificateSearchCriteria extends TSBBaseObject
{
	static
{
fpc_init_typed_consts_helper();
}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	
	protected String FCommonName;
	protected String FKeyID;
	protected String FKeyUsage;
	protected String FFingerprint;
	
	public final boolean empty()
	{
		boolean Result = false;
		// True only when all four fields are empty by stringIsEmpty, so setting any single field
		// makes the criteria non-empty.
		Result = ((SBStrUtils.stringIsEmpty(FCommonName) && SBStrUtils.stringIsEmpty(FKeyID)) && SBStrUtils.stringIsEmpty(FKeyUsage)) && SBStrUtils.stringIsEmpty(FFingerprint);
		return Result;
	}
	
	public String getCommonName()
	{
		return FCommonName;
	}
	
	public String getFingerprint()
	{
		return FFingerprint;
	}
	
	public String getKeyID()
	{
		return FKeyID;
	}
	
	public String getKeyUsage()
	{
		return FKeyUsage;
	}
	
	public void setCommonName(String Value)
	{
		FCommonName = Value;
	}
	
	public void setFingerprint(String Value)
	{
		FFingerprint = Value;
	}
	
	public void setKeyID(String Value)
	{
		FKeyID = Value;
	}
	
	public void setKeyUsage(String Value)
	{
		FKeyUsage = Value;
	}
	
	public TElDCSignCertificateSearchCriteria()
	{
		super();
		FCommonName = SBStrUtils.EmptyString;
		FKeyID = SBStrUtils.EmptyString;
		FFingerprint = SBStrUtils.EmptyString;
		// KeyUsage goes through its setter, which only assigns, so all four fields start out the
		// same.
		setKeyUsage(SBStrUtils.EmptyString);
	}
	
	@Override
	public void Destroy()
	{
		{
			// Each field is placed in a one-element array so releaseString can change the
			// reference it holds. Whatever it leaves there is stored back into the field.
			String[] tempVar = new String[1];
			Arrays.fill(tempVar, null);
			tempVar[0] = FCommonName;
			SBUtils.releaseString(tempVar);
			FCommonName = tempVar[0];
		}
		{
			String[] tempVar2 = new String[1];
			Arrays.fill(tempVar2, null);
			tempVar2[0] = FKeyID;
			SBUtils.releaseString(tempVar2);
			FKeyID = tempVar2[0];
		}
		{
			String[] tempVar3 = new String[1];
			Arrays.fill(tempVar3, null);
			tempVar3[0] = FKeyUsage;
			SBUtils.releaseString(tempVar3);
			FKeyUsage = tempVar3[0];
		}
		{
			String[] tempVar4 = new String[1];
			Arrays.fill(tempVar4, null);
			tempVar4[0] = FFingerprint;
			SBUtils.releaseString(tempVar4);
			FFingerprint = tempVar4[0];
		}
		super.Destroy();
	}
}
