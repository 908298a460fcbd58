/*
 * Holds the details of one SSH server connection, such as the peer address and port, client
 * software name, keys, negotiated algorithm identifiers, key sizes, protocol version, byte totals
 * and close reason. Only address and port have public setters. Every other field is protected and
 * read-only through getters, so only subclasses or code in this package can fill them.
 */
package obnorix.SSHServer;

import obnorix.Base.TSBBaseObject;
import obnorix.SSHCommon.TElSSHKey;

public class TElSimpleSSHServerConnectionInfo extends TSBBaseObject
{
	/**
	 * Empty rather than null after construction, so reading the address on a new object gives an
	 * empty string.
	 */
	protected String FAddress;
	protected String FClientSoftwareName;
	protected TElSSHKey FClientKey;
	protected TElSSHKey FServerKey;
	protected String FKexLines;
	protected int FKexAlgorithm;
	protected int FPublicKeyAlgorithm;
	protected int FEncryptionAlgorithmCS;
	protected int FEncryptionAlgorithmSC;
	protected int FMacAlgorithmCS;
	protected int FMacAlgorithmSC;
	protected int FCompressionAlgorithmCS;
	protected int FCompressionAlgorithmSC;
	protected String FCloseReason;
	protected short FVersion;
	/**
	 * The byte totals are kept as long so that large transfers do not overflow an int counter.
	 */
	protected long FTotalBytesSent;
	protected long FTotalBytesReceived;
	protected int FKexBits;
	protected int FEncryptionKeyBitsCS;
	protected int FEncryptionKeyBitsSC;
	protected int FPort;

	public String getAddress(){ return FAddress;}
	public void setAddress(String value){ FAddress = value;}

	public int getPort(){ return FPort;}
	public void setPort(int value){ FPort = value;}

	public String getClientSoftwareName(){ return FClientSoftwareName;}

	public TElSSHKey getServerKey(){ return FServerKey;}

	public TElSSHKey getClientKey(){ return FClientKey;}

	public String getKexLines(){ return FKexLines;}

	public int getKexAlgorithm(){ return FKexAlgorithm;}

	public int getPublicKeyAlgorithm(){ return FPublicKeyAlgorithm;}

	public int getEncryptionAlgorithmCS(){ return FEncryptionAlgorithmCS;}

	public int getEncryptionAlgorithmSC(){ return FEncryptionAlgorithmSC;}

	public int getMacAlgorithmCS(){ return FMacAlgorithmCS;}

	public int getMacAlgorithmSC(){ return FMacAlgorithmSC;}

	public int getCompressionAlgorithmCS(){ return FCompressionAlgorithmCS;}

	public int getCompressionAlgorithmSC(){ return FCompressionAlgorithmSC;}

	public String getCloseReason(){ return FCloseReason;}

	public short getVersion(){ return FVersion;}

	public long getTotalBytesSent(){ return FTotalBytesSent;}

	public long getTotalBytesReceived(){ return FTotalBytesReceived;}

	public int getKexBits(){ return FKexBits;}

	public int getEncryptionKeyBitsCS(){ return FEncryptionKeyBitsCS;}

	public int getEncryptionKeyBitsSC(){ return FEncryptionKeyBitsSC;}

	/**
	 * Only address and port are given initial values here; the keys and strings other than the
	 * address stay null until they are set elsewhere.
	 */
	public TElSimpleSSHServerConnectionInfo()
	{
		FAddress = "";
		FPort = 0;
	}


	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
}
