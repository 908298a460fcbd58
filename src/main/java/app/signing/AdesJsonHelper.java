/*
 * Converts the two JAdES object kinds to and from JSON text through the library's JSON entities.
 * An empty object serializes to an empty string, and a null or empty string clears the target, so
 * the empty case survives a round trip. Every failure other than OperationException is passed to
 * ErrorUtils.raise with the message "Invalid value".
 */
package app.signing;

import obnorix.Base.EElJWCryptoError;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.PKI.TElJAdESBaseObject;
import obnorix.PKI.TElJAdESSignerCommitments;

public abstract class AdesJsonHelper
{
	/**
	 * Serializes with flag value 1, the same value the fromJson overloads pass when loading.
	 */
	public static String toJson(TElJAdESBaseObject obj)
	{
		if (obj.isEmpty())
			return "";

		short jsonFlags = 1;
		try
		{
			TElJsonEntity elJsonEntity = obj.saveToJSON(jsonFlags);
			return elJsonEntity.write();
		}
		catch (OperationException e)
		{
			// OperationException is rethrown unchanged so callers keep its code. Other exceptions
			// go to ErrorUtils.raise, and the throw null that follows gives this branch no normal
			// completion.
			throw e;
		}
		catch (Exception e)
		{
			ErrorUtils.raise(e, "Invalid value");
			throw null;
		}
	}

	public static String toJson(TElJAdESSignerCommitments obj)
	{
		if (obj.isEmpty())
			return "";

		short jsonFlags = 1;
		try
		{
			TElJsonEntity elJsonEntity = obj.saveToJSON(jsonFlags);
			return elJsonEntity.write();
		}
		catch (OperationException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			ErrorUtils.raise(e, "Invalid value");
			throw null;
		}
	}

	public static void fromJson(TElJAdESBaseObject obj, String json)
	{
		// Null or empty input clears obj instead of leaving its previous contents in place.
		if (ValueUtils.isNullOrEmpty(json))
		{
			obj.clear();
			return;
		}

		try
		{
			TElJsonEntity elJsonEntity = TElJsonEntity.read(json);
			// The parsed entity is turned into a JSON object through SBJWCrypto before the object
			// loads from it.
			TElJsonObject jsonObject = SBJWCrypto.getJSONObject(elJsonEntity, true);
			short jsonFlags = 1;
			obj.loadFromJSON(jsonObject, jsonFlags);
		}
		catch (OperationException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			ErrorUtils.raise(e, "Invalid value");
			throw null;
		}
	}

	public static void fromJson(TElJAdESSignerCommitments obj, String json)
	{
		if (ValueUtils.isNullOrEmpty(json))
		{
			obj.clear();
			return;
		}

		try
		{
			TElJsonEntity elJsonEntity = TElJsonEntity.read(json);
			TElJsonArray jsonObject;
			// Signer commitments load only from a top-level JSON array. Any other value throws
			// here, and the catch below reports that as "Invalid value".
			if (elJsonEntity instanceof TElJsonArray)
				jsonObject = (TElJsonArray)elJsonEntity;
			else
				throw new EElJWCryptoError("JSON array expected");

			short jsonFlags = 1;
			obj.loadFromJSON(jsonObject, jsonFlags);
		}
		catch (OperationException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			ErrorUtils.raise(e, "Invalid value");
			throw null;
		}
	}
}
