package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TElASN1CustomTag;

/**
 * Root of the CMC body part references (BodyPartID, BodyPartPath, extended fail info). Each form
 * reads and writes its own tag; a reference with no tag form of its own reads and writes nothing.
 */
public class TElBodyPartReference extends DestructibleObject
{
	public void loadFromTag(TElASN1CustomTag ATag)
	{
	}

	public void saveToTag(TElASN1CustomTag ATag)
	{
	}
}
