/*
 * Configures the SSL client for DTLS. Both constructors switch on FUseDTLS, set FVersions to 28,
 * forbid plain data and call disableNonDTLSCipherSuites. The timer, datagram and splitting
 * properties only forward to the superclass, while retransmissionTimerNeeded always returns true.
 * sendPlainData passes bytes straight to doSend.
 */
package obnorix.SSL.Client;

import app.crypto.support.DestructibleObject;

public class TElDTLSClient extends TElSSLClient 
{
	/**
	 * Sends the whole array; a null array is sent as length 0 from offset 0.
	 */
	public final void sendPlainData(byte[] data)
	{
		sendPlainData(data, 0, (( data != null) ? data.length : 0));
	}
	
	public TElDTLSClient()
	{
		super();
		FUseDTLS = true;
		FVersions = (int) 28;
		FAllowPlainData = false;
		disableNonDTLSCipherSuites();
	}
	
	/**
	 * Performs the same setup as the no-argument constructor, so changes to one must be repeated
	 * in the other.
	 */
	public TElDTLSClient(DestructibleObject aOwner) 
	{
		super(aOwner);
		FUseDTLS = true;
		FVersions = (int) 28;
		FAllowPlainData = false;
		disableNonDTLSCipherSuites();
	}

	public boolean getAllowPlainData() 
	{
		return FAllowPlainData;
	}

	public void setAllowPlainData(boolean allowPlainData) 
	{
		FAllowPlainData = allowPlainData;
	}
	
	@Override
	public boolean getAutoAdjustTimerValue() 
	{
		return super.getAutoAdjustTimerValue();
	}

	@Override
	public int getDatagramSize() 
	{
		return super.getDatagramSize();
	}

	@Override
	public int getMaxDataSize() 
	{
		return super.getMaxDataSize();
	}

	@Override
	public boolean getSplitLongData() 
	{
		return super.getSplitLongData();
	}

	@Override
	public int getTimerValue() 
	{
		return super.getTimerValue();
	}
	
	@Override
	public boolean getUseRetransmissionTimer() 
	{
		return super.getUseRetransmissionTimer();
	}
	
	/**
	 * Returns true whatever getUseRetransmissionTimer reports.
	 */
	@Override
	public boolean retransmissionTimerNeeded()
	{
		return true;
	}

	@Override
	public void setAutoAdjustTimerValue(boolean autoAdjustTimerValue) 
	{
		super.setAutoAdjustTimerValue(autoAdjustTimerValue);
	}

	@Override
	public void setDatagramSize(int datagramSize) 
	{
		super.setDatagramSize(datagramSize);
	}

	@Override
	public void setSplitLongData(boolean splitLongData) 
	{
		super.setSplitLongData(splitLongData);
	}

	@Override
	public void setTimerValue(int timerValue) 
	{
		super.setTimerValue(timerValue);
	}
	
	@Override
	public void setUseRetransmissionTimer(boolean useRetransmissionTimer)
	{
		super.setUseRetransmissionTimer(useRetransmissionTimer);
	}

	/**
	 * Sends fragLen bytes starting at dataOffset through doSend.
	 */
	public final void sendPlainData(byte[] data, int dataOffset, int fragLen)
	{
			doSend(data, dataOffset, fragLen);
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	static { fpc_init_typed_consts_helper(); }
}
