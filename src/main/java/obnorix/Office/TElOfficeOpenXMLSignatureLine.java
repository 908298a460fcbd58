/*
 * Holds the setup of one signature line: the suggested signer details, provider settings,
 * instructions, a relationship ID for its image, and two display flags. A signature handler reads
 * the ID, provider and suggested-signer fields from it when the line is attached. getImageData
 * follows the image relationship from the office document part and returns that part's bytes, and
 * Destroy releases every string field before the superclass is torn down.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeOpenXMLSignatureLine extends TElOfficeOpenXMLSignatureView
{
	String FAdditionalSignatureInfo;
	String FID;
	/**
	 * Names a relationship on the office document part, not a part URI; getImageData resolves it.
	 */
	String FImageDataID;
	String FSignatureProviderId;
	String FSignatureProviderUrl;
	String FSigningInstructions;
	String FSuggestedSigner;
	String FSuggestedSigner2;
	String FSuggestedSignerEmail;
	boolean FShowSignDate;
	boolean FAllowComments;
	
	/**
	 * Unlike the package constructor, this sets no defaults, so the strings stay null and both
	 * flags stay false.
	 */
	public TElOfficeOpenXMLSignatureLine()
	{
		super();
	}
	
	public TElOfficeOpenXMLSignatureLine(TElOfficeOpenXMLPackage APackage)
	{
		super(APackage);
		this.FAdditionalSignatureInfo = "";
		this.FID = "";
		this.FImageDataID = "";
		this.FSignatureProviderId = "";
		this.FSignatureProviderUrl = "";
		this.FSigningInstructions = "";
		this.FSuggestedSigner = "";
		this.FSuggestedSigner2 = "";
		this.FSuggestedSignerEmail = "";
		// With a package, the strings start empty, the sign date is shown by default and comments
		// are not allowed.
		this.FShowSignDate = true;
		this.FAllowComments = false;
	}
	
	@Override
	public void Destroy()
	{
		// Each field goes through a one-slot array so that releaseString can replace it, and the
		// returned value is written back into the field.
		String[] tempR = new String[] {FAdditionalSignatureInfo};
		SBUtils.releaseString(tempR);
		FAdditionalSignatureInfo = tempR[0];
		tempR = new String[] {FID};
		SBUtils.releaseString(tempR);
		FID = tempR[0];
		tempR = new String[] {FImageDataID};
		SBUtils.releaseString(tempR);
		FImageDataID = tempR[0];
		tempR = new String[] {FSignatureProviderId};
		SBUtils.releaseString(tempR);
		FSignatureProviderId = tempR[0];
		tempR = new String[] {FSignatureProviderUrl};
		SBUtils.releaseString(tempR);
		FSignatureProviderUrl = tempR[0];
		tempR = new String[] {FSigningInstructions};
		SBUtils.releaseString(tempR);
		FSigningInstructions = tempR[0];
		tempR = new String[] {FSuggestedSigner};
		SBUtils.releaseString(tempR);
		FSuggestedSigner = tempR[0];
		tempR = new String[] {FSuggestedSigner2};
		SBUtils.releaseString(tempR);
		FSuggestedSigner2 = tempR[0];
		tempR = new String[] {FSuggestedSignerEmail};
		SBUtils.releaseString(tempR);
		FSuggestedSignerEmail = tempR[0];
		super.Destroy();
	}
	
	public String getAdditionalSignatureInfo()
	{
		return FAdditionalSignatureInfo;
	}
	
	public boolean getAllowComments()
	{
		return FAllowComments;
	}
	
	public String getID()
	{
		return FID;
	}
	
	public final byte []getImageData()
	{
		// Stays empty unless an ID is set, the package is an OfficeOpenXML document, the office
		// document part exists, the relationship has target mode ordinal 0 with a non-empty
		// target, and that target names an existing part.
		byte []Result = new byte[]{};
		
		if ((FImageDataID != null) && (FImageDataID.length() != 0) && (FPackage instanceof TElOfficeOpenXMLDocument))
		{
			TElOfficeOpenXMLDocument d = (TElOfficeOpenXMLDocument)FPackage;
			TElOfficePackagePart dp = d.getOfficeDocumentPart();
			if (dp != null)
			{
				TElOfficeOpenXMLRelationship r = dp.getRelationships().getRelationshipById(FImageDataID);
				if ((r != null) && (r.getTargetMode().fpcOrdinal() == 0))
				{
					String URI = r.getTarget();
					if ((URI != null) && (URI.length() != 0))
					{
						TElOfficePackagePart part = d.getPackage().getPart(SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(dp.getURI()), SBOfficeXMLCore.convertPartIRIToURI(r.getTarget())));
							if (part != null)
							{
								TElStream stream = part.getStream();
								try
								{
									stream.setPosition(0L);
									// The buffer is sized to the full stream length, cast to int,
									// and filled by one read. If that read returns fewer bytes,
									// EElOfficeReadError is thrown instead of returning partial
									// data.
									Result = (byte[])ArrayHelper.resize(Result, new byte[(int)SBStreams.streamSize(stream)], false, true);
									if (stream.read(Result, 0, (Result != null) ? Result.length : 0) != ((Result != null) ?Result.length : 0))
										throw new EElOfficeReadError(733232, "Failed to read data");
									
								}
								finally
								{
									// The part's stream is closed on both success and read
									// failure.
									part.closeStream();
								}
							}
							
					}
					
				}
				
			}
			
		}
		
		return Result;
	}
	
	public boolean getShowSignDate()
	{
		return FShowSignDate;
	}
	
	public String getSignatureProviderId()
	{
		return FSignatureProviderId;
	}
	
	public String getSignatureProviderUrl()
	{
		return FSignatureProviderUrl;
	}
	
	public String getSigningInstructions()
	{
		return FSigningInstructions;
	}
	
	public String getSuggestedSigner()
	{
		return FSuggestedSigner;
	}
	
	public String getSuggestedSigner2()
	{
		return FSuggestedSigner2;
	}
	
	public String getSuggestedSignerEmail()
	{
		return FSuggestedSignerEmail;
	}
	
}
