/*
 * Keeps artifacts in an in-memory dictionary keyed by byte arrays, with each string wrapped in
 * TElStringValue. A reader/writer shared resource guards the dictionary. add and clear take write
 * access, while get and getCount take read access, and each call releases the resource in a
 * finally block. Destroy frees the dictionary and then the resource before the base destroy runs.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDictionary;
import obnorix.Base.TElSharedResource;

/**
* <p>Provides basic in-memory artifact storage.</p>
* 
*/
public class TElMemoryArtifactStorage extends TElCustomArtifactStorage {

protected TElDictionary FDict = new TElDictionary();
protected TElSharedResource FMtx = new TElSharedResource();

	static {
		fpc_init_typed_consts_helper();
	}


	@Override
	public boolean add(byte[] AKey, String AValue) {
		boolean result;
		FMtx.waitToWrite();
		try {
			// Returns whatever the dictionary's add reports for this key, unchanged.
			result = FDict.add(AKey, new TElStringValue(AValue));
		} finally {
			// Release happens in finally, so a failing add or wrapper construction cannot leave
			// writers or readers blocked.
			FMtx.done();
		}
		return result;
	}

	@Override
	public void clear() {
		FMtx.waitToWrite();
		try {
			FDict.clear();
		} finally {
			FMtx.done();
		}
	}

	@Override
	public String get(byte[] AKey) {
		String result;
		FMtx.waitToRead();
		try {
			
			DestructibleObject WItem = FDict.getItem(AKey);
			// A missing key gives SBStrUtils.EmptyString. A stored empty value therefore looks the
			// same as an absent key to callers.
			result = (WItem == null) ? SBStrUtils.EmptyString : ((TElStringValue)WItem).getValue();
		} finally {
			FMtx.done();
		}
		return result;
	}

public static void fpc_init_typed_consts_helper() {
}

@Override
public void Destroy() {
	Object[] tempObj__ = new Object[1];
	tempObj__[0] = FDict;
	// freeAndNil works through a one-slot array, and the field takes back whatever it leaves
	// there. The dictionary goes first while the resource still exists.
	SBUtils.freeAndNil(tempObj__);
	FDict = (TElDictionary) tempObj__[0];
	tempObj__ = new Object[1];
	tempObj__[0] = FMtx;
	SBUtils.freeAndNil(tempObj__);
	FMtx = (TElSharedResource) tempObj__[0];
	super.Destroy();
}


	@Override
	public int getCount() {
		int result;
		FMtx.waitToRead();
		try {
			result = FDict.getCount();
		} finally {
			FMtx.done();
		}
		return result;
	}

}
