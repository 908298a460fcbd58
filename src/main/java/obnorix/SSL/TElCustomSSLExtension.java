/*
 * Holds the common state of one TLS extension: its type, its raw body, and its enabled, server and
 * HelloRetryRequest flags. Subclasses override the capability getters, which default here to false
 * or tedUnknown. Both assign and setExtensionData call clear first. clear sets the type to -1,
 * empties the data and resets the HelloRetryRequest flag, but it leaves the enabled and server
 * flags unchanged.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.EnumSet;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

/**
* Provides the base implementation for all SSL extensions.
*/
public class TElCustomSSLExtension extends DestructibleObject {

	/**
	* Is the extension enabled?
	*/
	protected boolean FEnabled;

	/**
	* Holds the extension data, without extension type and length header.
	*/
	protected byte[] FExtensionData;

	/**
	* Holds the extension type as specified in the RFCs.
	*/
	protected int FExtensionType;

	/**
	* Is this a server-side extension?
	*/
	protected boolean FServer;
	
	/**
	* Holds whether this extension is being used with HelloRetryRequest or not.
	*/
	protected boolean FHelloRetryRequest;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Returns a new empty set. Subclasses override this to list the messages they may appear in.
	 */
	public EnumSet getTLS13SupportedDispositions()
	{
		EnumSet result;
		result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
		EnumSet temp = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
		int flags = ArrayHelper.flags;
		result.clear();
		result.addAll(temp);
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElCustomSSLExtension()
	{
		FEnabled = false;
		FHelloRetryRequest = false;

	}
	
	@Override
	public void Destroy()
	{
		// A one-element holder lets releaseArray replace the reference, and the field takes back
		// whatever value it leaves.
		byte[][] holder = new byte[1][];
		ArrayHelper.initArrayRef(holder, 0);
		holder[0] = FExtensionData;
		SBUtils.releaseArray(holder);
		FExtensionData = holder[0];
		super.Destroy();
	}
	
	public void assign(TElCustomSSLExtension source) throws EConvertError
	{
		// Clearing first matters little here, since all five fields are overwritten. The source
		// must not be null.
		clear();
		FExtensionType = source.FExtensionType;
		FExtensionData = SBBufferUtils.cloneArray(source.FExtensionData);
		FEnabled = source.FEnabled;
		FServer = source.FServer;
		FHelloRetryRequest = source.FHelloRetryRequest;
		
	}
	
	public void clear()
	{
		FExtensionType = -1;
		FExtensionData = new byte[0];
		FHelloRetryRequest = false;
		
	}
	
	public boolean getEnabled()
	{
		return FEnabled;
		
	}
	
	public byte[] getExtensionData()
	{
		return FExtensionData;
		
	}
	
	public int getExtensionType()
	{
		return FExtensionType;
		
	}

	public boolean getHelloRetryRequest()
	{
		return FHelloRetryRequest;
		
	}
	
	public boolean getServer()
	{
		return FServer;
		
	}
	
	public boolean getSupportedByTLS10()
	{
		return false;
		
	}
	
	public boolean getSupportedByTLS13()
	{
		return false;
		
	}
	
	/**
	 * Delegates to the overridable method, so a subclass override also changes this getter.
	 */
	public boolean getTLS13AllowedInHelloRetry()
	{
		boolean result;
		result = getTLS13AllowedInHelloRetryRequest();
		return result;
		
	}
	
	public boolean getTLS13AllowedInHelloRetryRequest()
	{
		return false;
		
	}
	
	public TSBSSLExtensionDisposition getTLS13Disposition()
	{
		return TSBSSLExtensionDisposition.tedUnknown;
		
	}
	
	public void setEnabled(boolean AValue)
	{
		FEnabled = AValue;
		
	}
	
	public void setExtensionData(byte[] AValue)
	{
		// Because clear runs first, a type set earlier is lost. For example, setExtensionType(44)
		// followed by setExtensionData(x) leaves getExtensionType returning -1 in this class.
		clear();
		FExtensionData = SBBufferUtils.cloneArray(AValue);
		
	}
	
	public void setExtensionType(int AValue)
	{
		FExtensionType = AValue;
		
	}

	public void setHelloRetryRequest(boolean AValue)
	{
		FHelloRetryRequest = AValue;
		
	}

	public void setServer(boolean AValue)
	{
		FServer = AValue;
		
	}

}
