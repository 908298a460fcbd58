/*
 * Holds a summary of one server connection: the peer address and port, negotiated algorithm codes
 * and key sizes, keys, client software name, close reason and byte totals. The constructor sets
 * every field to a starting value. Only the address and port have setters in this class. Destroy
 * frees the server and client keys when present.
 */
package obnorix.SSH.Server;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.SSH.TElSSHKey;

/**
 * A summary of the SSH server connection details.
 */
public class TElSimpleSSHServerConnectionInfo extends TSBBaseObject
{
	protected String FAddress;
	protected int FPort;
	protected int FEncryptionAlgorithmCS;
	protected int FEncryptionAlgorithmSC;
	protected int FEncryptionKeyBitsCS;
	protected int FEncryptionKeyBitsSC;
	protected int FMacAlgorithmCS;
	protected int FMacAlgorithmSC;
	protected int FCompressionAlgorithmCS;
	protected int FCompressionAlgorithmSC;
	protected int FKexAlgorithm;
	protected int FKexBits;
	protected int FPublicKeyAlgorithm;
	protected short FVersion;
	protected TElSSHKey FServerKey;
	protected TElSSHKey FClientKey;
	protected String FClientSoftwareName;
	protected String FKexLines ;
	protected String FCloseReason;
	/**
	 * The byte totals are long, so counts larger than the int range fit.
	 */
	protected long FTotalBytesSent;
	protected long FTotalBytesReceived;
	
	public TElSimpleSSHServerConnectionInfo()
    {
		super();
		this.FAddress = "";
		this.FPort = 0;
		// The algorithm fields hold numeric codes; the constructor's starting values are kept as
		// given and are not interpreted here.
		this.FEncryptionAlgorithmCS = 14;
		this.FEncryptionAlgorithmSC = 14;
		this.FEncryptionKeyBitsCS = 0;
		this.FEncryptionKeyBitsSC = 0;
		this.FMacAlgorithmCS = 4;
		this.FMacAlgorithmSC = 4;
		this.FCompressionAlgorithmCS = 0;
		this.FCompressionAlgorithmSC = 0;
		this.FKexAlgorithm = 1;
		this.FKexBits = 0;
		this.FPublicKeyAlgorithm = 0xff;
		// The protocol version starts at 2.
		this.FVersion = 2;
		this.FServerKey = null;
		this.FClientKey = null;
		this.FClientSoftwareName = "";
		this.FKexLines = "";
		this.FCloseReason = "";
		this.FTotalBytesSent = 0;
		this.FTotalBytesReceived = 0;
    }

	public String getAddress()
	{
		return this.FAddress;
	}

	public TElSSHKey getClientKey()
	{
		return this.FClientKey;
	}

	public String getClientSoftwareName()
	{
		return this.FClientSoftwareName;
	}

	public String getCloseReason()
	{
		return this.FCloseReason;
	}

	public int getCompressionAlgorithmCS()
	{
		return this.FCompressionAlgorithmCS;
	}

	public int getCompressionAlgorithmSC()
	{
		return this.FCompressionAlgorithmSC;
	}

	public int getEncryptionAlgorithmCS()
	{
		return this.FEncryptionAlgorithmCS;
	}

	public int getEncryptionAlgorithmSC()
	{
		return this.FEncryptionAlgorithmSC;
	}

	public int getEncryptionKeyBitsCS()
	{
		return this.FEncryptionKeyBitsCS;
	}

	public int getEncryptionKeyBitsSC()
	{
		return this.FEncryptionKeyBitsSC;
	}

	public int getKexAlgorithm()
	{
		return this.FKexAlgorithm;
	}

	public int getKexBits()
	{
		return this.FKexBits;
	}

	public String getKexLines()
	{
		return this.FKexLines;
	}

	public int getMacAlgorithmCS()
	{
		return this.FMacAlgorithmCS;
	}

	public int getMacAlgorithmSC()
	{
		return this.FMacAlgorithmSC;
	}

	public int getPort()
	{
		return this.FPort;
	}

	public int getPublicKeyAlgorithm()
	{
		return this.FPublicKeyAlgorithm;
	}

	public TElSSHKey getServerKey()
	{
		return this.FServerKey;
	}

	public long getTotalBytesReceived()
	{
		return this.FTotalBytesReceived;
	}

	public long getTotalBytesSent()
	{
		return this.FTotalBytesSent;
	}

	public short getVersion()
	{
		return this.FVersion;
	}

	public void setAddress(String value)
	{
		this.FAddress = value; 
	}

	public void setPort(int value)
	{
		this.FPort = value;
	}
	
	@Override
	public void Destroy()
	{
		// Each key is freed only when set, so an object with no keys can be destroyed without
		// error.
		if (FServerKey != null)
		{
			Object[] tmpFServerKey = {FServerKey};
			SBUtils.freeAndNil(tmpFServerKey);
			FServerKey = (TElSSHKey)tmpFServerKey[0];
		}
		
		if (FClientKey != null)
		{
			Object[] tmpFClientKey = {FClientKey};
			SBUtils.freeAndNil(tmpFClientKey);
			FClientKey = (TElSSHKey)tmpFClientKey[0];
		}
		
		// The base destructor runs last, after both keys have been released.
		super.Destroy();
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
}
