/*
 * Base object holding the key name, key data and crypto provider manager shared by XML processing
 * classes, with accessors here only for the manager.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.SBXMLDefs;

/**
 * Class incapsulating general XML operations
 * 
 *
 */
public class TElXMLProcessor extends TSBBaseObject {
	protected String FKeyName = SBXMLDefs.EmptyXMLString;
	protected TElXMLKeyInfoData FKeyData = null;
    protected TElCustomCryptoProviderManager FCryptoProviderManager = null;

	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElXMLProcessor() {
		// Delegates with no owner.
		this(null);
	}

	/**
	 * The owner argument is not stored; the fields keep their declared initial values.
	 */
	public TElXMLProcessor(DestructibleObject owner) {
	}

	public static void fpc_init_typed_consts_helper() {}
	
	@Override
	public void Destroy() {
		String[] keyNameHolder = new String[1];
		ArrayHelper.initStrings(keyNameHolder, 0);
		keyNameHolder[0] = FKeyName;
		SBUtils.releaseString(keyNameHolder);
		FKeyName = keyNameHolder[0];
		// Only the reference to the key data is dropped; it is not freed here, unlike the key name
		// string, which goes through the release helper.
		FKeyData = null;
		super.Destroy();
	}
	
    /**
     * Returns the crypto provider manager used by the processor.
     */
    public TElCustomCryptoProviderManager getCryptoProviderManager() {
        return FCryptoProviderManager;
    }
    
    public final void setCryptoProviderManager(TElCustomCryptoProviderManager value) {
    	FCryptoProviderManager = value;
    }

	
}
