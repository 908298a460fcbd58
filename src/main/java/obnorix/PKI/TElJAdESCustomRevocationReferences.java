/*
 * Groups CRL references, OCSP references and a raw JSON array of other references, which map to
 * the crlRefs, ocspRefs and otherRefs keys of one JSON object. Loading clears all three parts
 * first and fills only those whose key is present. Saving writes a key only for a non-empty part.
 */
package obnorix.PKI;

import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

public class TElJAdESCustomRevocationReferences extends TElJAdESBaseObject
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	TElJAdESCRLReferences FCRLReferences = new TElJAdESCRLReferences();
	TElJAdESOCSPReferences FOCSPReferences = new TElJAdESOCSPReferences();
	/**
	 * Kept as plain JSON rather than parsed into typed objects; loading copies it in through
	 * assign.
	 */
	TElJsonArray FOtherReferences = new TElJsonArray();
	
	@Override
	public void Destroy()
	{

		{
			// Each owned part is freed in turn before the base class is destroyed.
			Object[] tempVar = {FCRLReferences};
			SBUtils.freeAndNil(tempVar);
			FCRLReferences = (TElJAdESCRLReferences) tempVar[0];
		}

		{
			Object[] tempVar2 = {FOCSPReferences};
			SBUtils.freeAndNil(tempVar2);
			FOCSPReferences = (TElJAdESOCSPReferences) tempVar2[0];
		}

		{
			Object[] tempVar3 = {FOtherReferences};
			SBUtils.freeAndNil(tempVar3);
			FOtherReferences = (TElJsonArray) tempVar3[0];
		}
		super.Destroy();
	}
	
	
	@Override
	public void clear()
	{
		FCRLReferences.clear();
		FOCSPReferences.clear();
		FOtherReferences.clear();
	}
	
	
	public TElJAdESCRLReferences getCRLReferences()
	{
		return FCRLReferences;
	}
	
	public TElJAdESOCSPReferences getOCSPReferences()
	{
		return FOCSPReferences;
	}
	
	public TElJsonArray getOtherReferences()
	{
		return FOtherReferences;
	}

	
	@Override
	public boolean isEmpty()
	{
		// Counts as empty only when none of the three parts holds anything.
		return FCRLReferences.isEmpty() && FOCSPReferences.isEmpty() && (FOtherReferences.getLength() == 0);
	}

	
	@Override
	public void loadFromJSON(TElJsonObject jsonObject, short jadesMode)
	{
		// Clearing precedes the null check, so a null object still resets all three parts.
		clear();
		if (jsonObject == null)
			throw new EElJAdESError(738565, "No JSON object available.");
		
		{
			// A missing key leaves that part empty from the earlier clear.
			TElJsonArray jsonArray = jsonObject.getArrayIfExists("crlRefs");
			if (jsonArray != null)
				FCRLReferences.loadFromJSON(jsonArray, jadesMode);
		}
		
		{
			TElJsonArray jsonArray2 = jsonObject.getArrayIfExists("ocspRefs");
			if (jsonArray2 != null)
				FOCSPReferences.loadFromJSON(jsonArray2, jadesMode);
		}
		
		{
			TElJsonArray jsonArray3 = jsonObject.getArrayIfExists("otherRefs");
			if (jsonArray3 != null)
				FOtherReferences.assign(jsonArray3);
		}
	}
	
	
	@Override
	public TElJsonObject saveToJSON(short jadesMode)
	{
		TElJsonObject jsonObject = new TElJsonObject();
		// Empty parts are left out, so an empty object saves as a JSON object with no keys.
		if (!FCRLReferences.isEmpty())
			jsonObject.setValue("crlRefs", FCRLReferences.saveToJSON(jadesMode));
		if (!FOCSPReferences.isEmpty())
			jsonObject.setValue("ocspRefs", FOCSPReferences.saveToJSON(jadesMode));
		if (FOtherReferences.getLength() > 0)
			jsonObject.setArray("otherRefs", FOtherReferences);
		return jsonObject;
	}
}
