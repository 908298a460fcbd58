/*
 * Groups CRL values and OCSP values, each held in TElJAdESPKIObjects, with an unparsed JSON array
 * of other values. They map to the crlVals, ocspVals and otherVals keys. loadFromJSON resets all
 * three before reading whichever keys exist. saveToJSON emits only the parts that are non-empty.
 */
package obnorix.PKI;

import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

public class TElJAdESCustomRevocationValues extends TElJAdESBaseObject 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	TElJAdESPKIObjects FCRLValues = new TElJAdESPKIObjects();
	TElJAdESPKIObjects FOCSPValues = new TElJAdESPKIObjects();
	/**
	 * Holds other values as raw JSON; it is copied in with assign and written back with setArray.
	 */
	TElJsonArray FOtherValues = new TElJsonArray();
	
	@Override
	public void Destroy()
	{

		{
			Object[] tempVar = {FCRLValues};
			SBUtils.freeAndNil(tempVar);
			FCRLValues = (TElJAdESPKIObjects) tempVar[0];
		}

		{
			Object[] tempVar2 = {FOCSPValues};
			SBUtils.freeAndNil(tempVar2);
			FOCSPValues = (TElJAdESPKIObjects) tempVar2[0];
		}

		{
			Object[] tempVar3 = {FOtherValues};
			SBUtils.freeAndNil(tempVar3);
			FOtherValues = (TElJsonArray) tempVar3[0];
		}
		super.Destroy();
	}
	
	
	@Override
	public void clear()
	{
		FCRLValues.clear();
		FOCSPValues.clear();
		FOtherValues.clear();
	}

	
	public TElJAdESPKIObjects getCRLValues()
	{
		return FCRLValues;
	}

	public TElJAdESPKIObjects getOCSPValues()
	{
		return FOCSPValues;
	}
	
	
	public TElJsonArray getOtherValues()
	{
		return FOtherValues;
	}

	
	@Override
	public boolean isEmpty()
	{
		// Empty only when all three parts are empty.
		return FCRLValues.isEmpty() && FOCSPValues.isEmpty() && (FOtherValues.getLength() == 0);
	}
	
	@Override
	public void loadFromJSON(TElJsonObject jsonObject, short jadesMode)
	{
		// The reset happens before the null check, so a null input still clears previously loaded
		// values.
		clear();
		if (jsonObject == null)
			throw new EElJAdESError(738565, "No JSON object available.");
		
		{
			// An absent or non-array key leaves that part cleared.
			TElJsonArray jsonArray = jsonObject.getArrayIfExists("crlVals");
			if (jsonArray != null)
				FCRLValues.loadFromJSON(jsonArray, jadesMode);
		}
		
		{
			TElJsonArray jsonArray2 = jsonObject.getArrayIfExists("ocspVals");
			if (jsonArray2 != null)
				FOCSPValues.loadFromJSON(jsonArray2, jadesMode);
		}
		
		
		{
			TElJsonArray jsonArray3 = jsonObject.getArrayIfExists("otherVals");
			if (jsonArray3 != null)
				FOtherValues.assign(jsonArray3);
		}
	}
	
	@Override
	public TElJsonObject saveToJSON(short jadesMode)
	{
		TElJsonObject jsonObject = new TElJsonObject();
		// An empty part produces no key; three empty parts give an object with no keys.
		if (!FCRLValues.isEmpty())
			jsonObject.setValue("crlVals", FCRLValues.saveToJSON(jadesMode));
		if (!FOCSPValues.isEmpty())
			jsonObject.setValue("ocspVals", FOCSPValues.saveToJSON(jadesMode));
		if (FOtherValues.getLength() > 0)
			jsonObject.setArray("otherVals", FOtherValues);
		return jsonObject;
	}
	
}
