/*
 * Holds an OCSP identifier made of a responder id, a producedAt time and a URI, and maps it to and
 * from a JSON object. Loading clears every field first. The responderId key is read only if
 * present. producedAt is parsed from ISO 8601 text only when it is non-empty. Saving writes
 * responderId and producedAt only when set, and always passes uri on.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElJAdESOCSPId extends TElJAdESBaseObject 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * The empty-date value marks an unset time; isEmpty and saveToJSON test for it.
	 */
	Date FProducedAt = SBDateUtils.emptyDateTime();
	String FURI = SBStrUtils.EmptyString;
	TElJAdESResponderId FResponderId = new TElJAdESResponderId();

	@Override
	public void Destroy() 
	{
		{
			String[] tempVar = new String[1];
			ArrayHelper.initStrings(tempVar, 0);
			tempVar[0] = FURI;
			SBUtils.releaseString(tempVar);
			FURI = tempVar[0];
		}
		{
			Object[] tempVar2 = {FResponderId};
			SBUtils.freeAndNil(tempVar2);
			FResponderId = (TElJAdESResponderId) tempVar2[0];
		}
		super.Destroy();
	}
	
	@Override
	public void clear()
	{
		FProducedAt = SBDateUtils.emptyDateTime();
		FURI = SBStrUtils.EmptyString;
		FResponderId.clear();
	}
	
	public Date getProducedAt()
	{
		return FProducedAt;
	}
	
	
	public TElJAdESResponderId getResponderId()
	{
		return FResponderId;
	}
	
	
	public String getURI()
	{
		return FURI;
	}

	
	@Override
	public boolean isEmpty()
	{
		// Only the responder id and producedAt decide emptiness; a URI alone still counts as
		// empty.
		return FResponderId.isEmpty() && SBDateUtils.isEmptyDateTime(FProducedAt);
	}
	
	
	@Override
	public void loadFromJSON(TElJsonObject jsonObject, short jadesMode)
	{
		// Reset happens before the null check, so a null input leaves all fields cleared.
		clear();
		if (jsonObject == null)
			throw new EElJAdESError(738565, "No JSON object available.");
		
		{
			TElJsonObject jsonObject2 = jsonObject.getObjectIfExists("responderId");
			if (jsonObject2 != null)
				FResponderId.loadFromJSON(jsonObject2, jadesMode);
		}
		String timeStr = SBJWCrypto.getJSONValueIfExists(jsonObject, "producedAt", SBStrUtils.EmptyString);
		// A missing or empty producedAt keeps the empty date set by clear.
		if (!SBStrUtils.stringIsEmpty(timeStr))
			FProducedAt = SBDateUtils.iso8601TimeToDateTime(timeStr);
		FURI = SBJWCrypto.getJSONValueIfExists(jsonObject, "uri", SBStrUtils.EmptyString);
	}	
	
	
	@Override
	public TElJsonObject saveToJSON(short jadesMode)
	{
		TElJsonObject jsonObject = new TElJsonObject();
		if (!FResponderId.isEmpty())
			jsonObject.setValue("responderId", FResponderId.saveToJSON(jadesMode));
		// An unset time is left out of the JSON instead of being written as text.
		if (!SBDateUtils.isEmptyDateTime(FProducedAt))
			SBJWCrypto.saveStringToJSON(jsonObject, "producedAt", SBDateUtils.dateTimeToISO8601Time(FProducedAt, false));
		SBJWCrypto.saveStringToJSON(jsonObject, "uri", FURI);
		return jsonObject;
	}	
	
	public void setProducedAt(Date value)
	{
		FProducedAt = value;
	}
	
	public void setURI(String value)
	{
		FURI = value;
	}
	
	
}
