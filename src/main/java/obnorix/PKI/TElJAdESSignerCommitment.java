/*
 * Holds one signer commitment, an object identifier plus an optional array of qualifier values,
 * and converts it to and from JSON under the keys commId and commQuals.
 */
package obnorix.PKI;

import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

public class TElJAdESSignerCommitment extends TElJAdESBaseObject
{
	TElJAdESObjectId FCommitmentId;
	
	TElJsonArray FQualifyingInfo;
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}

	public TElJAdESSignerCommitment()
	{
		FCommitmentId = new TElJAdESObjectId();
		FQualifyingInfo = new TElJsonArray();
	}
	
	@Override
	public void Destroy()
	{
		Object[] tempobj = new Object[1]; 
		
		tempobj[0] = FQualifyingInfo;
		SBUtils.freeAndNil(tempobj);
		FQualifyingInfo = (TElJsonArray)tempobj[0];

		tempobj[0] = FCommitmentId;
		SBUtils.freeAndNil(tempobj);
		FCommitmentId = (TElJAdESObjectId)tempobj[0];

		super.Destroy();
	}

	@Override
	public void clear()
	{
		FCommitmentId.clear();
		FQualifyingInfo.clear();
	}

	public TElJAdESObjectId getCommitmentId()
	{
		return FCommitmentId;
	}

	public TElJsonArray getQualifyingInfo()
	{
		return FQualifyingInfo;
	}

	@Override
	public boolean isEmpty()
	{
		// Only the commitment id decides emptiness, so a commitment with qualifiers but no id
		// still counts as empty.
		return FCommitmentId.isEmpty();
	}

	@Override
	public void loadFromJSON(TElJsonObject value, short jAdESVersion)
	{
		// Clearing comes first, so a null value throws with both parts already empty. For a
		// missing commId key, whatever getObjectIfExists returns is passed on to the id's own
		// loadFromJSON.
		this.clear();

		if (value == null)
		{
			throw new EElJAdESError(738565, "No JSON object available.");
		}

		// deserializing commitmentId
		FCommitmentId.loadFromJSON(value.getObjectIfExists("commId"), jAdESVersion);
		// deserializing qualifyingInfo
		TElJsonArray qualifyingInfo_ArrValue = value.getArrayIfExists("commQuals");
		if (qualifyingInfo_ArrValue != null)
			FQualifyingInfo.assign(qualifyingInfo_ArrValue);
	}

	@Override
	public TElJsonObject saveToJSON(short jAdESVersion)
	{
		TElJsonObject Result = new TElJsonObject();
		// commId is always written, even when empty, while commQuals is written only when it holds
		// at least one entry.
		Result.setValue("commId", FCommitmentId.saveToJSON(jAdESVersion));
		if (FQualifyingInfo.getLength() > 0)
		{
			Result.setArray("commQuals", FQualifyingInfo);
		}

		return (TElJsonObject)Result;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
