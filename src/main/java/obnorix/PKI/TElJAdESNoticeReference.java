/*
 * Holds an organization string and a list of integer notice numbers, and maps them to the
 * organization and noticeNumbers keys of a JSON object. Loading clears both fields and then reads
 * each key if present. Saving always passes the organization to saveStringToJSON but adds
 * noticeNumbers only when there is at least one number.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

public class TElJAdESNoticeReference extends TElJAdESBaseObject 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
		
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	String FOrganization = SBStrUtils.EmptyString;
	/**
	 * isEmpty and saveToJSON also treat a null array as empty.
	 */
	int [] FNoticeNumbers = new int[0];

	@Override
	public void Destroy()
	{
		{
			// The array and the string go through releaseArray and releaseString, and each field
			// takes back whatever is left in its holder.
			int[][] tempVar = new int[1][];
			ArrayHelper.initIntArrays(tempVar, 0);
			tempVar[0] = FNoticeNumbers;
			SBUtils.releaseArray(tempVar);
			FNoticeNumbers = tempVar[0];
		}
		{
			String[] tempVar2 = new String[1];
			ArrayHelper.initStrings(tempVar2, 0);
			tempVar2[0] = FOrganization;
			SBUtils.releaseString(tempVar2);
			FOrganization = tempVar2[0];
		}
		super.Destroy();
	}	
	
	@Override
	public void clear()
	{
		FOrganization = SBStrUtils.EmptyString;
		FNoticeNumbers = new int[0];
	}
	
	public int [] getNoticeNumbers()
	{
		return FNoticeNumbers;
	}
	
	public String getOrganization()
	{
		return FOrganization;
	}

	@Override
	public boolean isEmpty()
	{
		// Empty only when the organization string is empty and there are no notice numbers.
		return SBStrUtils.stringIsEmpty(FOrganization) && ((FNoticeNumbers == null) || (FNoticeNumbers.length == 0));
	}

	
	@Override
	public void loadFromJSON(TElJsonObject jsonObject, short jadesMode)
	{
		clear();
		if (jsonObject == null)
			throw new EElJAdESError(738565, "No JSON object available.");
		
		// A missing organization key yields the empty string.
		FOrganization = SBJWCrypto.getJSONValueIfExists(jsonObject, "organization", SBStrUtils.EmptyString);
		
		{
			TElJsonArray jsonArray = jsonObject.getArrayIfExists("noticeNumbers");
			if (jsonArray != null)
			{
				// The array is sized to the JSON length before filling, so a JSON array of [3, 7]
				// gives length 2 holding 3 then 7.
				FNoticeNumbers = (int[]) ArrayHelper.resize(FNoticeNumbers, new int[jsonArray.getLength()], false, true);
				int stop =jsonArray.getLength() - 1;
				if (stop >= 0)
				{
					int i = -1;
					do
					{
						i++;
						int noticeNumber = (int) jsonArray.getIntegerValue(i);
						FNoticeNumbers[i] = noticeNumber;
					}
					while (!(stop <= i));
				}
			}
		}
	}

	@Override
	public TElJsonObject saveToJSON(short jadesMode)
	{
		TElJsonObject jsonObject = new TElJsonObject();
		SBJWCrypto.saveStringToJSON(jsonObject, "organization", FOrganization);
		// Without numbers, the noticeNumbers key is left out entirely.
		if ((FNoticeNumbers != null) && (FNoticeNumbers.length > 0))
		{
			TElJsonArray jsonArray = new TElJsonArray();
			// The array is sized up front so that setIntegerValue can write each index directly.
			jsonArray.setLength((FNoticeNumbers != null) ? FNoticeNumbers.length : 0);
			int stop = ((FNoticeNumbers != null) ? FNoticeNumbers.length : 0) - 1;
			if (stop >= 0)
			{
				int i = -1;
				do
				{
					i++;
					jsonArray.setIntegerValue(i, FNoticeNumbers[i]);
				}
				while (!(stop <= i));
			}
			jsonObject.setValue("noticeNumbers", jsonArray);
		}
		return jsonObject;
	}	
	
	public final void setNoticeNumbers(int [] value)
	{
		FNoticeNumbers = SBBufferUtils.cloneArray(value);
	}
	
	public void setOrganization(String value)
	{
		FOrganization = value;
	}
	
}
