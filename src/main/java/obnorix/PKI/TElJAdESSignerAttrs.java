/*
 * Groups three attribute arrays (certified, claimed and signed assertions) and maps them to and
 * from a JSON object under the keys certified, claimed and signedAssertions. The constructor
 * creates all three parts, clear empties them together and Destroy frees them. loadFromJSON and
 * saveToJSON pass each key to the matching part.
 */
package obnorix.PKI;

import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

public class TElJAdESSignerAttrs extends TElJAdESBaseObject
{
	TElJAdESCertifiedAttrsArray FCertified;
	
	TElJAdESQArrays FClaimed;
	
	TElJAdESQArrays FSignedAssertions;
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElJAdESSignerAttrs()
	{
		FCertified = new TElJAdESCertifiedAttrsArray();
		FClaimed = new TElJAdESQArrays();
		FSignedAssertions = new TElJAdESQArrays();
	}
	
	@Override
	public void Destroy()
	{
		Object[] tempobj = new Object[1]; 

		tempobj[0] = FCertified;
		SBUtils.freeAndNil(tempobj);
		FCertified = (TElJAdESCertifiedAttrsArray)tempobj[0];

		tempobj[0] = FClaimed;
		SBUtils.freeAndNil(tempobj);
		FClaimed = (TElJAdESQArrays)tempobj[0];

		tempobj[0] = FSignedAssertions;
		SBUtils.freeAndNil(tempobj);
		FSignedAssertions = (TElJAdESQArrays)tempobj[0];

		super.Destroy();
	}

	@Override
	public void clear()
	{
		FCertified.clear();
		FClaimed.clear();
		FSignedAssertions.clear();
	}

	public TElJAdESCertifiedAttrsArray getCertified()
	{
		return FCertified;
	}

	public TElJAdESQArrays getClaimed()
	{
		return FClaimed;
	}

	public TElJAdESQArrays getSignedAssertions()
	{
		return FSignedAssertions;
	}

	@Override
	public boolean isEmpty()
	{
		// The object counts as empty only when all three parts are empty.
		return FCertified.isEmpty() && FClaimed.isEmpty() && FSignedAssertions.isEmpty();
	}

	@Override
	public void loadFromJSON(TElJsonObject value, short jAdESVersion)
	{
		// Clearing happens before the null check, so even a null value leaves the object empty
		// when the error is thrown.
		this.clear();

		if (value == null)
		{
			throw new EElJAdESError(738565, "No JSON object available.");
		}
		
		// Deserialize certified
		TElJsonArray certified_ArrValue = value.getArrayIfExists("certified");
		// A missing key leaves that part empty from the clear above. The same local variable is
		// reused for all three keys.
		if (certified_ArrValue != null) 
			FCertified.loadFromJSON(certified_ArrValue, jAdESVersion);

		// Deserialize claimed
		certified_ArrValue = value.getArrayIfExists("claimed");
		if (certified_ArrValue != null) 
			FClaimed.loadFromJSON(certified_ArrValue, jAdESVersion);
		
		// Deserialize signedAssertions
		certified_ArrValue = value.getArrayIfExists("signedAssertions");
		if (certified_ArrValue != null) 
			FSignedAssertions.loadFromJSON(certified_ArrValue, jAdESVersion);
	}

	@Override
	public TElJsonObject saveToJSON(short jAdESVersion)
	{
		TElJsonObject Result = new TElJsonObject();

		// Empty parts are left out, so an object whose isEmpty is true saves as an empty JSON
		// object, and loading that back gives the same empty state.
		if (!FCertified.isEmpty())
			Result.setValue("certified", FCertified.saveToJSON(jAdESVersion));

		if (!FClaimed.isEmpty())
			Result.setValue("claimed", FClaimed.saveToJSON(jAdESVersion));

		if (!FSignedAssertions.isEmpty())
			Result.setValue("signedAssertions", FSignedAssertions.saveToJSON(jAdESVersion));

		return Result;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
