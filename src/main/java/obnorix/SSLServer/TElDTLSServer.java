/*
 * Sets up the SSL server for DTLS. The constructor turns on FUseDTLS, sets FVersions and calls
 * disableNonDTLSCipherSuites. generateCookie and retransmissionTimerNeeded are the only overrides
 * with logic of their own; every other override forwards to TElSSLServer unchanged.
 */
package obnorix.SSLServer;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;

public class TElDTLSServer extends TElSSLServer 
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElDTLSServer()
	{
		FUseDTLS = true;
		FVersions = 28;
		// Called last, once FUseDTLS and FVersions already hold their DTLS values.
		disableNonDTLSCipherSuites();
	}
	
	@Override
	public void dtlsIncHandshakeMessageSeq()
	{
		super.dtlsIncHandshakeMessageSeq();
	}
	
	@Override
	public byte[] generateCookie()
	{
		byte[] result = new byte[0];;
		// Option bit 2 turns cookies off. getOptions() of 3 gives 3 & 2 = 2 and an empty cookie,
		// while 1 gives 0 and 32 fresh random bytes.
		if ((short) (this.getOptions() & 2) != 0)
		{
			result = SBUtils.emptyArray();
		}
		else
		{
			result = (byte[]) ArrayHelper.pickArray(result, new byte[32], false, true);
			// Random bytes cover the whole buffer, from offset 0 to its length.
			SBRandom.sbRndGenerate(result, 0, (result != null ? result.length : 0));
		}
		return result;
	}
	
	@Override
	public boolean getAutoAdjustTimerValue()
	{
		boolean result = false;
		result = super.getAutoAdjustTimerValue();
		return result;
	}
	
	@Override
	public int getDatagramSize()
	{
		int result = 0;
		result = super.getDatagramSize();
		return result;
	}
	
	@Override
	public int getMaxDataSize()
	{
		int result = 0;
		result = super.getMaxDataSize();
		return result;
	}
	
	@Override
	public boolean getSplitLongData()
	{
		boolean result = false;
		result = super.getSplitLongData();
		return result;
	}
	
	@Override
	public int getTimerValue()
	{
		int result = 0;
		result = super.getTimerValue();
		return result;
	}
	
	@Override
	public boolean getUseClientVerification()
	{
		boolean result = false;
		result = super.getUseClientVerification();
		return result;
	}
	
	@Override
	public boolean getUseRetransmissionTimer()
	{
		boolean result = false;
		result = super.getUseRetransmissionTimer();
		return result;
	}
	
	@Override
	public boolean retransmissionTimerNeeded()
	{
		boolean result = false;
		// True for every instance, whatever the UseRetransmissionTimer setting.
		result = true;
		return result;
	}
	
	@Override
	public void setAutoAdjustTimerValue(boolean Value)
	{
		super.setAutoAdjustTimerValue(Value);
	}
	
	@Override
	public void setDatagramSize(int Value)
	{
		super.setDatagramSize(Value);
	}
	
	@Override
	public void setSplitLongData(boolean Value)
	{
		super.setSplitLongData(Value);
	}
	
	@Override
	public void setTimerValue(int Value)
	{
		super.setTimerValue(Value);
	}
	
	@Override
	public void setUseClientVerification(boolean Value)
	{
		super.setUseClientVerification(Value);
	}
	
	@Override
	public void setUseRetransmissionTimer(boolean Value)
	{
		super.setUseRetransmissionTimer(Value);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
