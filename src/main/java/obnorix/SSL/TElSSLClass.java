package obnorix.SSL;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Collections;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.SBASN1;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEdMath;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBHashFunction;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDHPublicKeyCrypto;
import obnorix.Base.TElECDHPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBDHPublicKeyCryptoType;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDataExEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBRawPublicKeyValidateEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBSendExEvent;
import obnorix.Base.IntegerCopier;

public class TElSSLClass extends TElTransportControlBase implements IElSSLCertificateHandlerContainer
{
	protected boolean FActive;
	protected short FCompressionAlgorithm;
	protected byte[] FCompressionResult;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected int FDTLSHandshakeMessageSeq;
	protected int FDTLSIncomingHandshakeMessageSeq;
	protected long FDTLSPacketWindowStart;
	protected long FDTLSPrevPacketWindowStart;
	protected byte[] FDecompressionResult;
	protected boolean FEnabled;
	protected short FVersion;
	protected TSSLVersion FClientMaxVersion = new TSSLVersion();
	protected TSSLVersion FSSLVersion = new TSSLVersion();
	protected TSBDataEvent FOnData = new TSBDataEvent();
	protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
	protected TSBSendEvent FOnSend = new TSBSendEvent();
	protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
	protected TSBCiphersNegotiatedEvent FOnCiphersNegotiated = new TSBCiphersNegotiatedEvent();
	protected TSBErrorEvent FOnError = new TSBErrorEvent();
	protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
	protected TSBRawPublicKeyValidateEvent FOnRawPublicKeyValidate = new TSBRawPublicKeyValidateEvent();
	protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
	protected TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
	protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();
	protected TSBDataExEvent FOnDataEx = new TSBDataExEvent();
	protected TSBSendExEvent FOnSendEx = new TSBSendExEvent();
	protected TNotifyEvent FOnKeepAliveResponse = new TNotifyEvent();
	protected boolean[] FCipherSuites;
	protected int[] FCipherSuitePriorities;
	protected boolean[] FDTLSPacketWindow;
	protected boolean[] FDTLSPrevPacketWindow;
	protected ArrayList FCertTypeHandlers;
	protected short FVersions;
	protected boolean[] FCompressionAlgorithms;
	protected short FOptions;
	protected ArrayList FDTLSFlight;
	protected ArrayList FDTLSIncomingFlight;
	protected int FDatagramSize;
	protected boolean FSplitLongData;
	protected int FDTLSLastFlightMinSeq;
	protected int FDTLSLastFlightMaxSeq;
	protected TElSSLRetransmissionTimer FDTLSRetransmissionTimer;
	protected int FTimerValue;
	protected boolean FUseRetransmissionTimer;
	protected boolean FAutoAdjustTimerValue;
	protected TElSharedResource FSharedResource;
	protected boolean FUseDTLS;
	protected long FTotalBytesSent;
	protected long FTotalBytesReceived;
	protected TSBRenegotiationAttackPreventionMode FRenegotiationAttackPreventionMode;
	protected boolean FHeartbeatAllowResponse;
	protected boolean FHeartbeatAllowRequest;
	protected byte[] FHeartbeatPayload;
	protected TElSSLConnectionInfo FConnectionInfo;
	protected TElRemoteSigningParams FRemoteSigningParams;
	protected ArrayList FKeyShareInfos;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public final boolean extractAlgsFromSigScheme(int scheme, TSBInteger keyAlg, TSBInteger hashAlg, TSBBoolean valid, TSBInteger paramOut)
	{
		TSBBoolean.assign(false).fpcDeepCopy(valid);
		TSBInteger.assign(0).fpcDeepCopy(paramOut);
		switch (scheme)
		{
			case 0x201 :
			{
				IntegerCopier.copyIntegers(28929, keyAlg, 29697, hashAlg);
				return true;
			}
			case 0x401 :
			{
				IntegerCopier.copyIntegers(28932, keyAlg, 29697, hashAlg);
				return true;
			}
			case 0x403 :
			{
				TSBInteger.assign(28932).fpcDeepCopy(keyAlg);
				TSBInteger.assign(29702).fpcDeepCopy(hashAlg);
				TSBInteger.assign(25101).fpcDeepCopy(paramOut);
				return true;
			}
			case 0x501 :
			{
				IntegerCopier.copyIntegers(28933, keyAlg, 29697, hashAlg);
				return true;
			}
			case 0x503 :
			{
				TSBInteger.assign(28933).fpcDeepCopy(keyAlg);
				TSBInteger.assign(29702).fpcDeepCopy(hashAlg);
				TSBInteger.assign(25102).fpcDeepCopy(paramOut);
				return true;
			}
			case 0x601 :
			{
				IntegerCopier.copyIntegers(28934, keyAlg, 29697, hashAlg);
				return true;
			}
			case 0x603 :
			{
				TSBInteger.assign(28934).fpcDeepCopy(keyAlg);
				TSBInteger.assign(29702).fpcDeepCopy(hashAlg);
				TSBInteger.assign(25103).fpcDeepCopy(paramOut);
				return true;
			}
			case 0x804 :
			{
				TSBInteger.assign(28932).fpcDeepCopy(keyAlg);
				TSBInteger.assign(29697).fpcDeepCopy(hashAlg);
				TSBBoolean.assign(true).fpcDeepCopy(valid);
				return true;
			}
			case 0x805 :
			{
				TSBInteger.assign(28933).fpcDeepCopy(keyAlg);
				TSBInteger.assign(29697).fpcDeepCopy(hashAlg);
				TSBBoolean.assign(true).fpcDeepCopy(valid);
				return true;
			}
			case 0x806 :
			{
				TSBInteger.assign(28934).fpcDeepCopy(keyAlg);
				TSBInteger.assign(29697).fpcDeepCopy(hashAlg);
				TSBBoolean.assign(true).fpcDeepCopy(valid);
				return true;
			}
			case 0x807 :
			{
				TSBInteger.assign(28934).fpcDeepCopy(keyAlg);
				TSBInteger.assign(29707).fpcDeepCopy(hashAlg);
				TSBInteger.assign(25167).fpcDeepCopy(paramOut);
				return true;
			}
			case 0x808 :
			{
				TSBInteger.assign(28934).fpcDeepCopy(keyAlg);
				TSBInteger.assign(29707).fpcDeepCopy(hashAlg);
				TSBInteger.assign(25168).fpcDeepCopy(paramOut);
				return true;
			}
			case 0x809 :
			{
				TSBInteger.assign(28932).fpcDeepCopy(keyAlg);
				TSBInteger.assign(29697).fpcDeepCopy(hashAlg);
				TSBBoolean.assign(true).fpcDeepCopy(valid);
				return true;
			}
			case 0x80a :
			{
				TSBInteger.assign(28933).fpcDeepCopy(keyAlg);
				TSBInteger.assign(29697).fpcDeepCopy(hashAlg);
				TSBBoolean.assign(true).fpcDeepCopy(valid);
				return true;
			}
			case 0x80b :
			{
				TSBInteger.assign(28934).fpcDeepCopy(keyAlg);
				TSBInteger.assign(29697).fpcDeepCopy(hashAlg);
				TSBBoolean.assign(true).fpcDeepCopy(valid);
				return true;
			}
			default :
			{
				IntegerCopier.copyIntegers(32767, keyAlg, 32767, hashAlg);
				return false;
			}
		}
	}

	public final short getCompressionAlgorithm()
	{
		return FCompressionAlgorithm;
	}

	/**
	 * Resends the current DTLS flight when the retransmission timer fires.
	 * 
	 * @param sender the timer that fired.
	 */
	public final void handleDTLSRetransmissionTimer(DestructibleObject sender)
	{
		enterCS();
		try
		{
			if (FDTLSRetransmissionTimer.getEnabled() && (FDTLSFlight.getCount() > 0))
			{
				// stop retransmission timer
				dtlsStopRetransmissionTimer();
				dtlsFlushFlight(false);
			}
		}
		finally
		{
			leaveCS();
		}
	}

	public final void setCipherSuite(short index, boolean value)
	{
		if (index > 241)
		{
			Object[] tempObject = new Object[1];
			tempObject[0] = (int)index;
			throw new EElSSLError("Invalid cipher suite index [%d]", tempObject);
		}
		if (!FUseDTLS || !ArrayHelper.toBitSet("\uf800\u0002\u0820\u0088\u8000").get(index))
		{
			FCipherSuites[index] = value;
		}
	}

	public final boolean getCompressionAlgorithm(short index)
	{
		if ((index < 0) || (index > 1))
		{
			Object[] tempObject = new Object[1];
			tempObject[0] = (int)index;
			throw new EElSSLError("Invalid compression algorithm index [%d]", tempObject);
		}
		return FCompressionAlgorithms[index];
	}

	public static final void setupComprehensiveCipherSuiteConfiguration(SSLCommonConfigureNestedVars $self)
	{ //enableAllCipherSuites;
		int i;
		boolean[] FCipherSuites;
		for (i = 0; i <= 241; i++)
		{
			FCipherSuites = $self.$self.FCipherSuites;
			FCipherSuites[i] = true;
		}
		FCipherSuites = $self.$self.FCipherSuites;
		FCipherSuites[0x00] = false;
		FCipherSuites[0x01] = false;
		FCipherSuites[0x02] = false;
		FCipherSuites[0xe3] = false;
		FCipherSuites[0xe4] = false;
		FCipherSuites[0xe5] = false;
	}

	public static final void setupDefaultCipherSuiteConfiguration(SSLCommonConfigureNestedVars $self)
	{ //enableAllCipherSuites();
		int i;
		boolean[] FCipherSuites;
		for (i = 0; i <= 241; i++)
		{
			FCipherSuites = $self.$self.FCipherSuites;
			FCipherSuites[i] = true;
		}
		FCipherSuites = $self.$self.FCipherSuites;
		FCipherSuites[0x00] = false;
		FCipherSuites[0x01] = false;
		FCipherSuites[0x02] = false;
		FCipherSuites[0xe3] = false;
		FCipherSuites[0xe4] = false;
		FCipherSuites[0xe5] = false;
		FCipherSuites[0x07] = false;
		FCipherSuites[0x06] = false;
		FCipherSuites[0x38] = false;
		FCipherSuites[0x39] = false;
		FCipherSuites[0x3a] = false;
		FCipherSuites[0x3b] = false;
		FCipherSuites[0x3c] = false;
		FCipherSuites[0x3d] = false;
		FCipherSuites[0x3e] = false;
		FCipherSuites[0x3f] = false;
		FCipherSuites[0x40] = false;
		FCipherSuites[0x41] = false;
		FCipherSuites[0x42] = false;
		FCipherSuites[0x43] = false;
		FCipherSuites[0x95] = false;
		FCipherSuites[0x96] = false;
		FCipherSuites[0x97] = false;
		FCipherSuites[0x98] = false;
		FCipherSuites[0x99] = false;
		FCipherSuites[0x9a] = false;
		FCipherSuites[0x9b] = false;
		FCipherSuites[0x9c] = false;
		FCipherSuites[0x9f] = false;
		FCipherSuites[0xa0] = false;
		FCipherSuites[0xa3] = false;
		FCipherSuites[0xa4] = false;
		FCipherSuites[0xcf] = false;
		FCipherSuites[0xd0] = false;
		FCipherSuites[0xd1] = false;
		FCipherSuites[0xd2] = false;
		FCipherSuites[0xd3] = false;
		FCipherSuites[0xd4] = false;
		FCipherSuites[0xd5] = false;
		FCipherSuites[0xd6] = false;
		FCipherSuites[0xd7] = false;
		FCipherSuites[0xd8] = false;
		FCipherSuites[0xd9] = false;
		FCipherSuites[0xda] = false;
		FCipherSuites[0xdb] = false;
		FCipherSuites[0xdc] = false;
		FCipherSuites[0xdd] = false;
		FCipherSuites[0xde] = false;
		FCipherSuites[0xdf] = false;
		FCipherSuites[0xe0] = false;
		FCipherSuites[0xe1] = false;
		FCipherSuites[0xe2] = false;
		FCipherSuites[0x44] = false;
		FCipherSuites[0x45] = false;
		FCipherSuites[0x46] = false;
		FCipherSuites[0x47] = false;
		FCipherSuites[0x48] = false;
		FCipherSuites[0x49] = false;
		FCipherSuites[0x4a] = false;
		FCipherSuites[0x4b] = false;
		FCipherSuites[0x4c] = false;
		FCipherSuites[0x4d] = false;
		FCipherSuites[0x4e] = false;
		FCipherSuites[0x4f] = false;
		FCipherSuites[0x50] = false;
		FCipherSuites[0x51] = false;
		FCipherSuites[0x52] = false;
		FCipherSuites[0x0e] = false;
		FCipherSuites[0x10] = false;
		FCipherSuites[0x11] = false;
		FCipherSuites[0x1e] = false;
		FCipherSuites[0x1f] = false;
		FCipherSuites[0x20] = false;
		FCipherSuites[0x21] = false;
		FCipherSuites[0x22] = false;
		FCipherSuites[0x2a] = false;
		FCipherSuites[0x2b] = false;
		FCipherSuites[0x2d] = false;
		FCipherSuites[0x2e] = false;
		FCipherSuites[0x31] = false;
		FCipherSuites[0x33] = false;
		FCipherSuites[0x34] = false;
		FCipherSuites[0x37] = false;
		FCipherSuites[0x53] = false;
		FCipherSuites[0x58] = false;
		FCipherSuites[0x5d] = false;
		FCipherSuites[0x62] = false;
		FCipherSuites[0x67] = false;
		FCipherSuites[0x68] = false;
		FCipherSuites[0x69] = false;
		FCipherSuites[0x6a] = false;
		FCipherSuites[0x6b] = false;
		FCipherSuites[0xac] = false;
		FCipherSuites[0xc5] = false;
		FCipherSuites[0xc6] = false;
		FCipherSuites[0xb2] = false;
		FCipherSuites[0x03] = false;
		FCipherSuites[0x24] = false;
		FCipherSuites[0x25] = false;
		FCipherSuites[0x05] = false;
		FCipherSuites[0x08] = false;
		FCipherSuites[0x0a] = false;
		FCipherSuites[0x09] = false;
		FCipherSuites[0x12] = false;
		FCipherSuites[0x16] = false;
		FCipherSuites[0x1a] = false;
		FCipherSuites[0x23] = false;
		FCipherSuites[0x26] = false;
		FCipherSuites[0x27] = false;
		FCipherSuites[0x28] = false;
		FCipherSuites[0x29] = false;
		FCipherSuites[0x2a] = false;
		FCipherSuites[0x2b] = false;
		FCipherSuites[0x6c] = false;
		FCipherSuites[0x77] = false;
		FCipherSuites[0x78] = false;
		FCipherSuites[0x83] = false;
		FCipherSuites[0x84] = false;
		FCipherSuites[0x9d] = false;
		FCipherSuites[0x9e] = false;
		FCipherSuites[0xa5] = false;
		FCipherSuites[0xa6] = false;
		FCipherSuites[0xa1] = false;
		FCipherSuites[0xa2] = false;
		FCipherSuites[0x0f] = false;
		FCipherSuites[0x13] = false;
		FCipherSuites[0x15] = false;
		FCipherSuites[0x17] = false;
		FCipherSuites[0x19] = false;
		FCipherSuites[0x2f] = false;
		FCipherSuites[0x35] = false;
		FCipherSuites[0x54] = false;
		FCipherSuites[0x55] = false;
		FCipherSuites[0x56] = false;
		FCipherSuites[0x57] = false;
		FCipherSuites[0x5e] = false;
		FCipherSuites[0x5f] = false;
		FCipherSuites[0x60] = false;
		FCipherSuites[0x61] = false;
		FCipherSuites[0x6f] = false;
		FCipherSuites[0x70] = false;
		FCipherSuites[0x73] = false;
		FCipherSuites[0x74] = false;
		FCipherSuites[0x7d] = false;
		FCipherSuites[0x7e] = false;
		FCipherSuites[0x81] = false;
		FCipherSuites[0x82] = false;
		FCipherSuites[0x87] = false;
		FCipherSuites[0x88] = false;
		FCipherSuites[0x8b] = false;
		FCipherSuites[0x8c] = false;
		FCipherSuites[0x93] = false;
		FCipherSuites[0x94] = false;
		FCipherSuites[0xa8] = false;
		FCipherSuites[0xa9] = false;
		FCipherSuites[0xae] = false;
		FCipherSuites[0xaf] = false;
		FCipherSuites[0xb5] = false;
		FCipherSuites[0xb6] = false;
		FCipherSuites[0xb9] = false;
		FCipherSuites[0xba] = false;
		FCipherSuites[0xbf] = false;
		FCipherSuites[0xc0] = false;
		FCipherSuites[0xc3] = false;
		FCipherSuites[0xc4] = false;
		FCipherSuites[0xc9] = false;
		FCipherSuites[0xca] = false;
		FCipherSuites[0xcd] = false;
		FCipherSuites[0xce] = false;
		FCipherSuites[0xe9] = false;
		FCipherSuites[0xea] = false;
		FCipherSuites[0xeb] = false;
		FCipherSuites[0xec] = false;
		FCipherSuites[0xef] = false;
		FCipherSuites[0xf0] = false;
		FCipherSuites[0xf1] = false;
		FCipherSuites[0x53] = false;
		FCipherSuites[0x54] = false;
		FCipherSuites[0x55] = false;
		FCipherSuites[0x56] = false;
		FCipherSuites[0x57] = false;
		FCipherSuites[0x58] = false;
		FCipherSuites[0x59] = false;
		FCipherSuites[0x5a] = false;
		FCipherSuites[0x5b] = false;
		FCipherSuites[0x5c] = false;
		FCipherSuites[0x5d] = false;
		FCipherSuites[0x5e] = false;
		FCipherSuites[0x5f] = false;
		FCipherSuites[0x60] = false;
		FCipherSuites[0x61] = false;
		FCipherSuites[0x62] = false;
		FCipherSuites[0x63] = false;
		FCipherSuites[0x64] = false;
		FCipherSuites[0x65] = false;
		FCipherSuites[0x66] = false;
		FCipherSuites[0x67] = false;
		FCipherSuites[0x68] = false;
		FCipherSuites[0x69] = false;
		FCipherSuites[0x6a] = false;
		FCipherSuites[0x6b] = false;
	}

	public static final void setupDefaultCipherSuitePriorities(SSLCommonConfigureNestedVars $self)
	{
		int i;
		$self.$self.FCipherSuitePriorities = (int[])ArrayHelper.resize($self.$self.FCipherSuitePriorities, new int[242], false, true);
		for (i = 0; i <= 241; i++)
		{
			$self.$self.FCipherSuitePriorities[i] = 0;
		}
		$self.$self.FCipherSuitePriorities[0x1e] = 1;
		$self.$self.FCipherSuitePriorities[0x1f] = 1;
		$self.$self.FCipherSuitePriorities[0x20] = 1;
		$self.$self.FCipherSuitePriorities[0x21] = 1;
		$self.$self.FCipherSuitePriorities[0x22] = 1;
		$self.$self.FCipherSuitePriorities[0x23] = 1;
		$self.$self.FCipherSuitePriorities[0x24] = 1;
		$self.$self.FCipherSuitePriorities[0x25] = 1;
		$self.$self.FCipherSuitePriorities[0x26] = 1;
		$self.$self.FCipherSuitePriorities[0x27] = 1;
		$self.$self.FCipherSuitePriorities[0x28] = 1;
		$self.$self.FCipherSuitePriorities[0x29] = 1;
		$self.$self.FCipherSuitePriorities[0x2a] = 1;
		$self.$self.FCipherSuitePriorities[0x2b] = 1;
		$self.$self.FCipherSuitePriorities[0x49] = 1;
		$self.$self.FCipherSuitePriorities[0x31] = 1;
		$self.$self.FCipherSuitePriorities[0x37] = 1;
		$self.$self.FCipherSuitePriorities[0x68] = 1;
		$self.$self.FCipherSuitePriorities[0x69] = 1;
		$self.$self.FCipherSuitePriorities[0x6a] = 1;
		$self.$self.FCipherSuitePriorities[0x6b] = 1;
		$self.$self.FCipherSuitePriorities[0x77] = 1;
		$self.$self.FCipherSuitePriorities[0x78] = 1;
		$self.$self.FCipherSuitePriorities[0x83] = 1;
		$self.$self.FCipherSuitePriorities[0x84] = 1;
		$self.$self.FCipherSuitePriorities[0xac] = 1;
		$self.$self.FCipherSuitePriorities[0xc5] = 1;
		$self.$self.FCipherSuitePriorities[0xc6] = 1;
		$self.$self.FCipherSuitePriorities[0xb2] = 1;
		$self.$self.FCipherSuitePriorities[0x03] = 2;
		$self.$self.FCipherSuitePriorities[0x05] = 2;
		$self.$self.FCipherSuitePriorities[0x06] = 2;
		$self.$self.FCipherSuitePriorities[0x08] = 2;
		$self.$self.FCipherSuitePriorities[0x0a] = 2;
		$self.$self.FCipherSuitePriorities[0x07] = 2;
		$self.$self.FCipherSuitePriorities[0x09] = 2;
		$self.$self.FCipherSuitePriorities[0x0b] = 2;
		$self.$self.FCipherSuitePriorities[0x0e] = 2;
		$self.$self.FCipherSuitePriorities[0x0f] = 2;
		$self.$self.FCipherSuitePriorities[0x12] = 2;
		$self.$self.FCipherSuitePriorities[0x13] = 2;
		$self.$self.FCipherSuitePriorities[0x16] = 2;
		$self.$self.FCipherSuitePriorities[0x17] = 2;
		$self.$self.FCipherSuitePriorities[0x1a] = 2;
		$self.$self.FCipherSuitePriorities[0x1b] = 2;
		$self.$self.FCipherSuitePriorities[0x39] = 2;
		$self.$self.FCipherSuitePriorities[0x3d] = 2;
		$self.$self.FCipherSuitePriorities[0x41] = 2;
		$self.$self.FCipherSuitePriorities[0x4a] = 2;
		$self.$self.FCipherSuitePriorities[0x4b] = 2;
		$self.$self.FCipherSuitePriorities[0x4c] = 2;
		$self.$self.FCipherSuitePriorities[0x54] = 2;
		$self.$self.FCipherSuitePriorities[0x59] = 2;
		$self.$self.FCipherSuitePriorities[0x5e] = 2;
		$self.$self.FCipherSuitePriorities[0x63] = 2;
		$self.$self.FCipherSuitePriorities[0x04] = 2;
		$self.$self.FCipherSuitePriorities[0x38] = 2;
		$self.$self.FCipherSuitePriorities[0x3c] = 2;
		$self.$self.FCipherSuitePriorities[0x40] = 2;
		$self.$self.FCipherSuitePriorities[0x2c] = 3;
		$self.$self.FCipherSuitePriorities[0x2d] = 3;
		$self.$self.FCipherSuitePriorities[0x2e] = 3;
		$self.$self.FCipherSuitePriorities[0x2f] = 3;
		$self.$self.FCipherSuitePriorities[0x30] = 3;
		$self.$self.FCipherSuitePriorities[0x32] = 3;
		$self.$self.FCipherSuitePriorities[0x33] = 3;
		$self.$self.FCipherSuitePriorities[0x34] = 3;
		$self.$self.FCipherSuitePriorities[0x35] = 3;
		$self.$self.FCipherSuitePriorities[0x36] = 3;
		$self.$self.FCipherSuitePriorities[0x3a] = 3;
		$self.$self.FCipherSuitePriorities[0x3b] = 3;
		$self.$self.FCipherSuitePriorities[0x3e] = 3;
		$self.$self.FCipherSuitePriorities[0x3f] = 3;
		$self.$self.FCipherSuitePriorities[0x42] = 3;
		$self.$self.FCipherSuitePriorities[0x43] = 3;
		$self.$self.FCipherSuitePriorities[0x44] = 3;
		$self.$self.FCipherSuitePriorities[0x45] = 3;
		$self.$self.FCipherSuitePriorities[0x46] = 3;
		$self.$self.FCipherSuitePriorities[0x47] = 3;
		$self.$self.FCipherSuitePriorities[0x48] = 3;
		$self.$self.FCipherSuitePriorities[0x4d] = 3;
		$self.$self.FCipherSuitePriorities[0x4e] = 3;
		$self.$self.FCipherSuitePriorities[0x4f] = 3;
		$self.$self.FCipherSuitePriorities[0x50] = 3;
		$self.$self.FCipherSuitePriorities[0x51] = 3;
		$self.$self.FCipherSuitePriorities[0x52] = 3;
		$self.$self.FCipherSuitePriorities[0x10] = 3;
		$self.$self.FCipherSuitePriorities[0x11] = 3;
		$self.$self.FCipherSuitePriorities[0x14] = 3;
		$self.$self.FCipherSuitePriorities[0x15] = 3;
		$self.$self.FCipherSuitePriorities[0x55] = 3;
		$self.$self.FCipherSuitePriorities[0x56] = 3;
		$self.$self.FCipherSuitePriorities[0x57] = 3;
		$self.$self.FCipherSuitePriorities[0x5a] = 3;
		$self.$self.FCipherSuitePriorities[0x5b] = 3;
		$self.$self.FCipherSuitePriorities[0x5c] = 3;
		$self.$self.FCipherSuitePriorities[0x5f] = 3;
		$self.$self.FCipherSuitePriorities[0x60] = 3;
		$self.$self.FCipherSuitePriorities[0x61] = 3;
		$self.$self.FCipherSuitePriorities[0x64] = 3;
		$self.$self.FCipherSuitePriorities[0x65] = 3;
		$self.$self.FCipherSuitePriorities[0x66] = 3;
		$self.$self.FCipherSuitePriorities[0x0c] = 3;
		$self.$self.FCipherSuitePriorities[0x0d] = 3;
		$self.$self.FCipherSuitePriorities[0x18] = 3;
		$self.$self.FCipherSuitePriorities[0x19] = 3;
		$self.$self.FCipherSuitePriorities[0x1c] = 3;
		$self.$self.FCipherSuitePriorities[0x1d] = 3;
		$self.$self.FCipherSuitePriorities[0x6d] = 4;
		$self.$self.FCipherSuitePriorities[0x6e] = 4;
		$self.$self.FCipherSuitePriorities[0x6f] = 4;
		$self.$self.FCipherSuitePriorities[0x70] = 4;
		$self.$self.FCipherSuitePriorities[0x73] = 4;
		$self.$self.FCipherSuitePriorities[0x74] = 4;
		$self.$self.FCipherSuitePriorities[0x87] = 4;
		$self.$self.FCipherSuitePriorities[0x88] = 4;
		$self.$self.FCipherSuitePriorities[0x8b] = 4;
		$self.$self.FCipherSuitePriorities[0x8c] = 4;
		$self.$self.FCipherSuitePriorities[0x9b] = 4;
		$self.$self.FCipherSuitePriorities[0x9c] = 4;
		$self.$self.FCipherSuitePriorities[0xa3] = 4;
		$self.$self.FCipherSuitePriorities[0xa4] = 4;
		$self.$self.FCipherSuitePriorities[0x79] = 4;
		$self.$self.FCipherSuitePriorities[0x7a] = 4;
		$self.$self.FCipherSuitePriorities[0x7d] = 4;
		$self.$self.FCipherSuitePriorities[0x7e] = 4;
		$self.$self.FCipherSuitePriorities[0x81] = 4;
		$self.$self.FCipherSuitePriorities[0x82] = 4;
		$self.$self.FCipherSuitePriorities[0x8f] = 4;
		$self.$self.FCipherSuitePriorities[0x90] = 4;
		$self.$self.FCipherSuitePriorities[0x93] = 4;
		$self.$self.FCipherSuitePriorities[0x94] = 4;
		$self.$self.FCipherSuitePriorities[0x95] = 4;
		$self.$self.FCipherSuitePriorities[0x96] = 4;
		$self.$self.FCipherSuitePriorities[0x99] = 4;
		$self.$self.FCipherSuitePriorities[0x9a] = 4;
		$self.$self.FCipherSuitePriorities[0xcf] = 4;
		$self.$self.FCipherSuitePriorities[0xd0] = 4;
		$self.$self.FCipherSuitePriorities[0xd3] = 4;
		$self.$self.FCipherSuitePriorities[0xd4] = 4;
		$self.$self.FCipherSuitePriorities[0xd5] = 4;
		$self.$self.FCipherSuitePriorities[0xd6] = 4;
		$self.$self.FCipherSuitePriorities[0xd9] = 4;
		$self.$self.FCipherSuitePriorities[0xda] = 4;
		$self.$self.FCipherSuitePriorities[0xdd] = 4;
		$self.$self.FCipherSuitePriorities[0xde] = 4;
		$self.$self.FCipherSuitePriorities[0xdf] = 4;
		$self.$self.FCipherSuitePriorities[0xe0] = 4;
		$self.$self.FCipherSuitePriorities[0xa7] = 4;
		$self.$self.FCipherSuitePriorities[0xa8] = 4;
		$self.$self.FCipherSuitePriorities[0xa9] = 4;
		$self.$self.FCipherSuitePriorities[0xad] = 4;
		$self.$self.FCipherSuitePriorities[0xae] = 4;
		$self.$self.FCipherSuitePriorities[0xaf] = 4;
		$self.$self.FCipherSuitePriorities[0xb5] = 4;
		$self.$self.FCipherSuitePriorities[0xb6] = 4;
		$self.$self.FCipherSuitePriorities[0xb9] = 4;
		$self.$self.FCipherSuitePriorities[0xba] = 4;
		$self.$self.FCipherSuitePriorities[0xbb] = 4;
		$self.$self.FCipherSuitePriorities[0xbc] = 4;
		$self.$self.FCipherSuitePriorities[0xbf] = 4;
		$self.$self.FCipherSuitePriorities[0xc0] = 4;
		$self.$self.FCipherSuitePriorities[0xc3] = 4;
		$self.$self.FCipherSuitePriorities[0xc4] = 4;
		$self.$self.FCipherSuitePriorities[0xc9] = 4;
		$self.$self.FCipherSuitePriorities[0xca] = 4;
		$self.$self.FCipherSuitePriorities[0xcd] = 4;
		$self.$self.FCipherSuitePriorities[0xce] = 4;
		$self.$self.FCipherSuitePriorities[0x9f] = 5;
		$self.$self.FCipherSuitePriorities[0xa0] = 5;
		$self.$self.FCipherSuitePriorities[0x89] = 5;
		$self.$self.FCipherSuitePriorities[0x8a] = 5;
		$self.$self.FCipherSuitePriorities[0x85] = 5;
		$self.$self.FCipherSuitePriorities[0x86] = 5;
		$self.$self.FCipherSuitePriorities[0x75] = 5;
		$self.$self.FCipherSuitePriorities[0x76] = 5;
		$self.$self.FCipherSuitePriorities[0x71] = 5;
		$self.$self.FCipherSuitePriorities[0x72] = 5;
		$self.$self.FCipherSuitePriorities[0x7b] = 5;
		$self.$self.FCipherSuitePriorities[0x7c] = 5;
		$self.$self.FCipherSuitePriorities[0x7f] = 5;
		$self.$self.FCipherSuitePriorities[0x80] = 5;
		$self.$self.FCipherSuitePriorities[0x8d] = 5;
		$self.$self.FCipherSuitePriorities[0x8e] = 5;
		$self.$self.FCipherSuitePriorities[0x91] = 5;
		$self.$self.FCipherSuitePriorities[0x92] = 5;
		$self.$self.FCipherSuitePriorities[0x97] = 5;
		$self.$self.FCipherSuitePriorities[0x98] = 5;
		$self.$self.FCipherSuitePriorities[0xd1] = 5;
		$self.$self.FCipherSuitePriorities[0xd2] = 5;
		$self.$self.FCipherSuitePriorities[0xd7] = 5;
		$self.$self.FCipherSuitePriorities[0xd8] = 5;
		$self.$self.FCipherSuitePriorities[0xdb] = 5;
		$self.$self.FCipherSuitePriorities[0xdc] = 5;
		$self.$self.FCipherSuitePriorities[0xe1] = 5;
		$self.$self.FCipherSuitePriorities[0xe2] = 5;
		$self.$self.FCipherSuitePriorities[0xaa] = 5;
		$self.$self.FCipherSuitePriorities[0xab] = 5;
		$self.$self.FCipherSuitePriorities[0xb0] = 5;
		$self.$self.FCipherSuitePriorities[0xb1] = 5;
		$self.$self.FCipherSuitePriorities[0xb3] = 5;
		$self.$self.FCipherSuitePriorities[0xb4] = 5;
		$self.$self.FCipherSuitePriorities[0xb7] = 5;
		$self.$self.FCipherSuitePriorities[0xb8] = 5;
		$self.$self.FCipherSuitePriorities[0xbd] = 5;
		$self.$self.FCipherSuitePriorities[0xbe] = 5;
		$self.$self.FCipherSuitePriorities[0xc1] = 5;
		$self.$self.FCipherSuitePriorities[0xc2] = 5;
		$self.$self.FCipherSuitePriorities[0xc7] = 5;
		$self.$self.FCipherSuitePriorities[0xc8] = 5;
		$self.$self.FCipherSuitePriorities[0xcb] = 5;
		$self.$self.FCipherSuitePriorities[0xcc] = 5;
		$self.$self.FCipherSuitePriorities[0xed] = 5;
		$self.$self.FCipherSuitePriorities[0xee] = 5;
		$self.$self.FCipherSuitePriorities[0xed] = 5;
		$self.$self.FCipherSuitePriorities[0xee] = 5;
		$self.$self.FCipherSuitePriorities[0xef] = 5;
	}

	public static final void setupDefaultParameters(SSLCommonConfigureNestedVars $self)
	{
		$self.$self.FRenegotiationAttackPreventionMode = TSBRenegotiationAttackPreventionMode.rapmCompatible;
		$self.$self.FHeartbeatAllowResponse = false;
		$self.$self.FHeartbeatAllowRequest = false;
		byte[] tempArray = SBUtils.emptyArray();
		$self.$self.FHeartbeatPayload = tempArray;
	}

	public static final void setupHighlySecureCipherSuiteConfiguration(SSLCommonConfigureNestedVars $self)
	{
		//setupDefaultCipherSuiteConfiguration;
		setupDefaultCipherSuiteConfiguration($self);
		boolean[] FCipherSuites;
		FCipherSuites = $self.$self.FCipherSuites;
		FCipherSuites[0x53] = false;
		FCipherSuites[0x54] = false;
		FCipherSuites[0x58] = false;
		FCipherSuites[0x59] = false;
		FCipherSuites[0x5d] = false;
		FCipherSuites[0x5e] = false;
		FCipherSuites[0x62] = false;
		FCipherSuites[0x63] = false;
		FCipherSuites[0x67] = false;
		FCipherSuites[0x68] = false;
		FCipherSuites[0x03] = false;
		FCipherSuites[0x04] = false;
		FCipherSuites[0x24] = false;
		FCipherSuites[0x2a] = false;
		FCipherSuites[0x54] = false;
		FCipherSuites[0x59] = false;
		FCipherSuites[0x5e] = false;
		FCipherSuites[0x63] = false;
		FCipherSuites[0x68] = false;
	}

	public static final void setupHighlySecureParameters(SSLCommonConfigureNestedVars $self)
	{
		$self.$self.FRenegotiationAttackPreventionMode = TSBRenegotiationAttackPreventionMode.rapmStrict;
	}

	public static final boolean checkSanity(SSLCommonTls13CalculateSharedFFDHESecretNestedVars $self, byte[] exp, byte[] pub)
	{
		boolean result;
		int i;
		boolean gt;
		int expLen;
		int pubLen;
		result = false;
		expLen = exp != null ? exp.length : 0;
		pubLen = pub != null ? pub.length : 0;
		if (expLen != pubLen)
		{
			return result;
		}
		// the public value must be below the prime minus one
		gt = false;
		for (i = 0; i <= expLen - 1; i++)
		{
			if ((exp[i] & 0xFF) > (pub[i] & 0xFF))
			{
				if ((i == expLen - 1) && ((exp[i] & 0xFF) - (pub[i] & 0xFF) == 1))
				{
					return result;
				}
				gt = true;
				break;
			}
			else if ((exp[i] & 0xFF) < (pub[i] & 0xFF))
			{
				return result;
			}
		}
		if (!gt)
		{
			return result;
		}
		for (i = 0; i <= pubLen - 2; i++)
		{
			if ((pub[i] & 0xFF) != 0)
			{
				return true;
			}
		}
		return result;
	}

	@Override
	public void Destroy()
	{
		Object[] ref;
		boolean[][] boolRef;
		int[][] intRef;
		byte[][] byteRef;
		dtlsStopRetransmissionTimer();
		dtlsInitFlight();
		ref = new Object[]{FDTLSFlight};
		SBUtils.freeAndNil(ref);
		FDTLSFlight = (ArrayList)ref[0];
		dtlsInitIncomingFlight();
		ref = new Object[]{FDTLSIncomingFlight};
		SBUtils.freeAndNil(ref);
		FDTLSIncomingFlight = (ArrayList)ref[0];
		ref = new Object[]{FSharedResource};
		SBUtils.freeAndNil(ref);
		FSharedResource = (TElSharedResource)ref[0];
		ref = new Object[]{FDTLSRetransmissionTimer};
		SBUtils.freeAndNil(ref);
		FDTLSRetransmissionTimer = (TElSSLRetransmissionTimer)ref[0];
		ref = new Object[]{FCertTypeHandlers};
		SBUtils.freeAndNil(ref);
		FCertTypeHandlers = (ArrayList)ref[0];
		ref = new Object[]{FConnectionInfo};
		SBUtils.freeAndNil(ref);
		FConnectionInfo = (TElSSLConnectionInfo)ref[0];
		ref = new Object[]{FRemoteSigningParams};
		SBUtils.freeAndNil(ref);
		FRemoteSigningParams = (TElRemoteSigningParams)ref[0];
		clearKeyShareInfos();
		ref = new Object[]{FKeyShareInfos};
		SBUtils.freeAndNil(ref);
		FKeyShareInfos = (ArrayList)ref[0];
		boolRef = new boolean[1][];
		ArrayHelper.initElements(boolRef, 0);
		boolRef[0] = FCipherSuites;
		SBUtils.releaseArray(boolRef);
		FCipherSuites = boolRef[0];
		boolRef = new boolean[1][];
		ArrayHelper.initElements(boolRef, 0);
		boolRef[0] = FCompressionAlgorithms;
		SBUtils.releaseArray(boolRef);
		FCompressionAlgorithms = boolRef[0];
		intRef = new int[1][];
		ArrayHelper.initElements(intRef, 0);
		intRef[0] = FCipherSuitePriorities;
		SBUtils.releaseArray(intRef);
		FCipherSuitePriorities = intRef[0];
		byteRef = new byte[1][];
		ArrayHelper.initElements(byteRef, 0);
		byteRef[0] = FCompressionResult;
		SBUtils.releaseArray(byteRef);
		FCompressionResult = byteRef[0];
		byteRef = new byte[1][];
		ArrayHelper.initElements(byteRef, 0);
		byteRef[0] = FDecompressionResult;
		SBUtils.releaseArray(byteRef);
		FDecompressionResult = byteRef[0];
		byteRef = new byte[1][];
		ArrayHelper.initElements(byteRef, 0);
		byteRef[0] = FHeartbeatPayload;
		SBUtils.releaseArray(byteRef);
		FHeartbeatPayload = byteRef[0];
		boolRef = new boolean[1][];
		ArrayHelper.initElements(boolRef, 0);
		boolRef[0] = FDTLSPacketWindow;
		SBUtils.releaseArray(boolRef);
		FDTLSPacketWindow = boolRef[0];
		boolRef = new boolean[1][];
		ArrayHelper.initElements(boolRef, 0);
		boolRef[0] = FDTLSPrevPacketWindow;
		SBUtils.releaseArray(boolRef);
		FDTLSPrevPacketWindow = boolRef[0];
		super.Destroy();
	}

	@Override
	public final void addCertTypeHandler(TElSSLCertificateTypeHandler handler)
	{
		if (FCertTypeHandlers.indexOf(handler) == -1)
		{
			FCertTypeHandlers.add_2(handler);
		}
	}

	public void assignFromTemplate(TElSSLClass tmplSSL) throws EConvertError
	{
		int i;
		for (i = 0; i <= 241; i++)
		{
			setCipherSuite((short)i, tmplSSL.getCipherSuite((short)i));
			setCipherSuitePriority((short)i, tmplSSL.getCipherSuitePriority((short)i));
		}
		setUseDTLS(tmplSSL.getUseDTLS());
		setDatagramSize(tmplSSL.getDatagramSize());
		setSplitLongData(tmplSSL.getSplitLongData());
		setUseRetransmissionTimer(tmplSSL.getUseRetransmissionTimer());
		setTimerValue(tmplSSL.getTimerValue());
		setAutoAdjustTimerValue(tmplSSL.getAutoAdjustTimerValue());
		for (i = 0; i <= 1; i++)
		{
			setCompressionAlgorithm((short)i, tmplSSL.getCompressionAlgorithm((short)i));
		}
		setVersions(tmplSSL.getVersions());
		setOptions(tmplSSL.getOptions());
		setRenegotiationAttackPreventionMode(tmplSSL.getRenegotiationAttackPreventionMode());
	}

	public final void clearKeyShareInfos()
	{
		int i;
		try
		{
			for (i = 0; i <= FKeyShareInfos.getCount() - 1; i++)
			{
				((TElSSLKeyShareInfo)FKeyShareInfos.getItem(i)).Free();
			}
		}
		finally
		{
			FKeyShareInfos.clear();
		}
	}

	@Override
	public void close(boolean force)
	{
	}

	public void configure(TSBSSLPredefinedConfiguration conf)
	{
		SSLCommonConfigureNestedVars nestedVars;
		nestedVars = new SSLCommonConfigureNestedVars();
		nestedVars.$self = this;
		setupDefaultParameters(nestedVars);
		setupDefaultCipherSuitePriorities(nestedVars);
		switch (conf.fpcOrdinal())
		{
			case 0 :
			case 1 :
			{
				setupDefaultCipherSuiteConfiguration(nestedVars);
				if (conf.fpcOrdinal() == 0)
				{
					nestedVars.$self.FVersions = (short)48;
				}
				else
				{
					nestedVars.$self.FVersions = (short)28;
				}
				break;
			}
			case 2 :
			{
				setupComprehensiveCipherSuiteConfiguration(nestedVars);
				nestedVars.$self.FVersions = (short)63;
				break;
			}
			case 3 :
			{
				setupHighlySecureParameters(nestedVars);
				setupHighlySecureCipherSuiteConfiguration(nestedVars);
				nestedVars.$self.FVersions = (short)60;
				break;
			}
		}
	}

	public TElSSLConnectionInfo createConnectionInfo()
	{
		return new TElSSLConnectionInfo(this);
	}

	public final byte[] createHeartbeatRequest()
	{
		byte[] result;
		result = (byte[])ArrayHelper.resize(new byte[0], new byte[3 + 16 + 16], false, true);
		result[0] = 1;
		result[1] = 0;
		result[2] = (byte)(16 & 0xFF);
		SBRandom.sbRndGenerate(result, 3, result.length - 3);
		FHeartbeatPayload = SBStrUtils.sbCopy(result, 3, 16);
		return result;
	}

	public final byte[] createHeartbeatResponse(byte[] data)
	{
		byte[] result;
		result = (byte[])ArrayHelper.resize(new byte[0], new byte[3 + (data != null ? data.length : 0) + 16], false, true);
		result[0] = 2;
		result[1] = (byte)(((data != null ? data.length : 0) >>> 8) & 0xFF);
		result[2] = (byte)((data != null ? data.length : 0) & 0xFF);
		SBBufferUtils.sbMove(data, 0, result, 3, data != null ? data.length : 0);
		SBRandom.sbRndGenerate(result, 3 + (data != null ? data.length : 0), result.length - 3 - (data != null ? data.length : 0));
		return result;
	}

	@Override
	public void dataAvailable()
	{
	}

	public final void disableNonDTLSCipherSuites()
	{
		boolean[] suites;
		suites = FCipherSuites;
		suites[0x03] = false;
		suites[0x04] = false;
		suites[0x24] = false;
		suites[0x00] = false;
		suites[0x01] = false;
		suites[0x02] = false;
		suites[0x1e] = false;
		suites[0x2a] = false;
		suites[0x38] = false;
		suites[0x3c] = false;
		suites[0x40] = false;
	}

	public final void doExtensionsPrepared(TSBSSLExtensionDisposition dispo)
	{
		if (FOnExtensionsPrepared.method.method != null)
			FOnExtensionsPrepared.invoke(this, dispo);
	}

	public final void doExtensionsReceived(TSBSSLExtensionDisposition dispo)
	{
		if (FOnExtensionsReceived.method.method != null)
			FOnExtensionsReceived.invoke(this, dispo);
	}

	public final byte[] dtlsAssembleCanonicalPacket(int hsType)
	{
		byte[] result;
		ArrayList order;
		int i;
		result = SBUtils.emptyArray();
		order = new ArrayList();
		try
		{
			for (i = 0; i <= FDTLSIncomingFlight.getCount() - 1; i++)
			{
				if (((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getHandshakeType() == hsType)
				{
					order.add_2(FDTLSIncomingFlight.getItem(i));
				}
			}
			Collections.sort(order, new TFlightItemFragmentOffsetSortFunc());
			if (order.getCount() != 0)
			{
				result = (byte[])ArrayHelper.resize(result, new byte[((TElDTLSFlightItem)order.getItem(0)).getLength() + 12], false, true);
				for (i = 0; i <= order.getCount() - 1; i++)
				{
					SBBufferUtils.sbMove(((TElDTLSFlightItem)order.getItem(i)).FData, 0, result, ((TElDTLSFlightItem)order.getItem(i)).FFragmentOffset + 12, ((TElDTLSFlightItem)order.getItem(i)).FFragmentLength);
				}
				result[0] = (byte)((((TElDTLSFlightItem)order.getItem(0)).getHandshakeType()) & 0xFF);
				result[1] = (byte)((((TElDTLSFlightItem)order.getItem(0)).getLength() >>> 16) & 0xFF);
				result[2] = (byte)((((TElDTLSFlightItem)order.getItem(0)).getLength() >>> 8) & 0xFF);
				result[3] = (byte)((((TElDTLSFlightItem)order.getItem(0)).getLength()) & 0xFF);
				result[4] = (byte)((((TElDTLSFlightItem)order.getItem(0)).getMessageSeq() >>> 8) & 0xFF);
				result[5] = (byte)((((TElDTLSFlightItem)order.getItem(0)).getMessageSeq()) & 0xFF);
				result[6] = 0;
				result[7] = 0;
				result[8] = 0;
				result[9] = (byte)((result[1]) & 0xFF);
				result[10] = (byte)((result[2]) & 0xFF);
				result[11] = (byte)((result[3]) & 0xFF);
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{order});
		}
		return result;
	}

	public final void dtlsCompleteFlight(boolean setLastFlight, int minFlightSeq, int maxFlightSeq)
	{
		if (maxFlightSeq != -1)
		{
			FDTLSIncomingHandshakeMessageSeq = maxFlightSeq;
		}
		if (!setLastFlight)
		{
			FDTLSLastFlightMinSeq = -1;
			FDTLSLastFlightMaxSeq = -1;
		}
		else
		{
			FDTLSLastFlightMinSeq = minFlightSeq;
			FDTLSLastFlightMaxSeq = maxFlightSeq;
		}
		// flush previous incoming flight info
		dtlsInitIncomingFlight();
	}

	public final void dtlsFlushFlight(boolean processLastPacket)
	{
		int i;
		if (FDTLSFlight.getCount() - 1 >= 0)
		{
			for (i = 0; i <= FDTLSFlight.getCount() - 1; i++)
			{
				if (((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getEpoch() != 0)
				{
					tls1SendDataOnRecordLayer(((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getContentType(), ((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getData(), 0, ((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getData() != null ? ((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getData().length : 0, ((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getEpoch(), true);
				}
				else
				{
					tls1SendDataOnRecordLayer(((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getContentType(), ((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getData(), 0, ((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getData() != null ? ((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getData().length : 0, ((TElDTLSFlightItem)FDTLSFlight.getItem(i)).getEpoch(), false);
				}
			}
		}
		// start/stop retransmission timer
		if (!processLastPacket)
		{
			dtlsStartRetransmissionTimer();
		}
		else
		{
			dtlsStopRetransmissionTimer();
		}
	}

	public final int dtlsGetHandshakePacketBySeq(int seq)
	{
		int result;
		int i;
		result = -1;
		for (i = 0; i <= FDTLSIncomingFlight.getCount() - 1; i++)
		{
			if ((((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getMessageSeq() == seq) && (((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getContentType().fpcOrdinal() == 2))
			{
				result = ((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getHandshakeType();
				break;
			}
		}
		return result;
	}

	public final int dtlsGetHandshakePacketSeq(int hsType)
	{
		int result;
		int i;
		result = -1;
		for (i = 0; i <= FDTLSIncomingFlight.getCount() - 1; i++)
		{
			if ((((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getHandshakeType() == hsType) && (((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getContentType().fpcOrdinal() == 2))
			{
				result = ((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getMessageSeq();
				break;
			}
		}
		return result;
	}

	public final boolean dtlsHandshakePacketCompleted(int hsType)
	{
		boolean result;
		ArrayList order;
		int offset;
		int i;
		//packet is completed if no missing parts are present.
		result = false;
		order = new ArrayList();
		try
		{
			for (i = 0; i <= FDTLSIncomingFlight.getCount() - 1; i++)
			{
				if ((((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getHandshakeType() == hsType) && (((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getContentType().fpcOrdinal() == 2))
				{
					order.add_2(FDTLSIncomingFlight.getItem(i));
				}
			}
			Collections.sort(order, new TFlightItemFragmentOffsetSortFunc());
			if (order.getCount() != 0)
			{
				offset = 0;
				for (i = 0; i <= order.getCount() - 1; i++)
				{
					if (((TElDTLSFlightItem)order.getItem(i)).getFragmentOffset() > offset)
					{
						return result;
					}
					else
					{
						offset = (int)SBUtils.max((long)offset, (long)(((TElDTLSFlightItem)order.getItem(i)).getFragmentOffset() + ((TElDTLSFlightItem)order.getItem(i)).getFragmentLength()));
					}
				}
				result = ((TElDTLSFlightItem)order.getItem(0)).getLength() == offset;
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{order});
		}
		return result;
	}

	public final boolean dtlsHandshakePacketPresent(int hsType)
	{
		boolean result;
		int i;
		result = false;
		for (i = 0; i <= FDTLSIncomingFlight.getCount() - 1; i++)
		{
			if ((((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getHandshakeType() == hsType) && (((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getContentType().fpcOrdinal() == 2))
			{
				result = true;
				break;
			}
		}
		return result;
	}

	public final boolean dtlsHandshakePacketRangeCompleted(int minSeq, int maxSeq, boolean checkForNext)
	{
		boolean result;
		boolean[] checked;
		int i;
		int missingCnt;
		boolean nextmsg_inclusion_test;
		boolean incomplete;
		int hsType;
		int msgSeq;
		checked = new boolean[0];
		if ((getOptions() & 2) == 0)
		{
			result = true;
			for (i = minSeq; i <= maxSeq; i++)
			{
				hsType = dtlsGetHandshakePacketBySeq(i);
				if (!(result && dtlsHandshakePacketCompleted(hsType)))
				{
					result = false;
				}
				else
				{
					result = true;
				}
				if (!result)
				{
					break;
				}
			}
		}
		else
		{
			checked = (boolean[])ArrayHelper.resize(checked, new boolean[maxSeq - minSeq + 1], false, true);
			for (i = 0; i <= checked.length - 1; i++)
			{
				checked[i] = false;
			}
			nextmsg_inclusion_test = false;
			incomplete = false;
			for (i = 0; i <= FDTLSIncomingFlight.getCount() - 1; i++)
			{
				msgSeq = ((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getMessageSeq();
				if ((msgSeq >= minSeq) && (msgSeq <= maxSeq) && (((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getContentType().fpcOrdinal() == 2))
				{
					if (!dtlsHandshakePacketCompleted(dtlsGetHandshakePacketBySeq(msgSeq)))
					{
						incomplete = true;
					}
					checked[msgSeq - minSeq] = true;
				}
				else if (((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getContentType().fpcOrdinal() == 0)
				{
					nextmsg_inclusion_test = true;
				}
			}
			missingCnt = 0;
			for (i = 0; i <= checked.length - 1; i++)
			{
				if (!checked[i])
				{
					missingCnt = missingCnt + 1;
				}
			}
			result = ((missingCnt == 1 && nextmsg_inclusion_test) || missingCnt == 0) && !incomplete;
		}
		if (result && checkForNext)
		{
			result = false;
			for (i = 0; i <= FDTLSIncomingFlight.getCount() - 1; i++)
			{
				if (((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).getContentType().fpcOrdinal() == 0)
				{
					result = true;
					break;
				}
			}
		}
		boolean[][] checkedRef = new boolean[1][];
		ArrayHelper.initElements(checkedRef, 0);
		checkedRef[0] = checked;
		SBUtils.releaseArray(checkedRef);
		return result;
	}

	public void dtlsIncHandshakeMessageSeq()
	{
		FDTLSHandshakeMessageSeq = FDTLSHandshakeMessageSeq + 1;
	}

	public final void dtlsInitFlight()
	{
		int i;
		for (i = 0; i <= FDTLSFlight.getCount() - 1; i++)
		{
			((TElDTLSFlightItem)FDTLSFlight.getItem(i)).Free();
		}
		FDTLSFlight.clear();
	}

	public final void dtlsInitIncomingFlight()
	{
		int i;
		for (i = 0; i <= FDTLSIncomingFlight.getCount() - 1; i++)
		{
			((TElDTLSFlightItem)FDTLSIncomingFlight.getItem(i)).Free();
		}
		FDTLSIncomingFlight.clear();
	}

	public final boolean dtlsIsPacketReceived(long packetNumber, boolean processingPrevEpochPackets)
	{
		boolean result;
		result = false;
		if (!processingPrevEpochPackets)
		{
			if (FDTLSPacketWindowStart > packetNumber)
			{
				result = true;
			}
			else if (FDTLSPacketWindowStart + 64 > packetNumber)
			{
				result = FDTLSPacketWindow[(int)(packetNumber - FDTLSPacketWindowStart)];
			}
		}
		else if (FDTLSPrevPacketWindowStart > packetNumber)
		{
			result = true;
		}
		else if (FDTLSPrevPacketWindowStart + 64 > packetNumber)
		{
			result = FDTLSPrevPacketWindow[(int)(packetNumber - FDTLSPrevPacketWindowStart)];
		}
		return result;
	}

	public final boolean dtlsPartOfRememberedFlight(int hsMsgSeq)
	{
		return (FDTLSLastFlightMinSeq >= 0) && (FDTLSLastFlightMaxSeq >= 0) && (hsMsgSeq >= FDTLSLastFlightMinSeq) && (hsMsgSeq <= FDTLSLastFlightMaxSeq);
	}

	public final void dtlsResetPacketWindow()
	{
		int i;
		for (i = 0; i <= 63; i++)
		{
			FDTLSPacketWindow[i] = false;
		}
		FDTLSPacketWindowStart = 0;
	}

	public final void dtlsResetPrevPacketWindow()
	{
		int i;
		for (i = 0; i <= 63; i++)
		{
			FDTLSPrevPacketWindow[i] = false;
		}
		FDTLSPrevPacketWindowStart = 0;
	}

	public void dtlsResetSequenceNumber(boolean clearCache)
	{
	}

	public final void dtlsSavePacketWindow()
	{
		int i;
		for (i = 0; i <= 63; i++)
		{
			FDTLSPrevPacketWindow[i] = FDTLSPacketWindow[i];
		}
		FDTLSPrevPacketWindowStart = FDTLSPacketWindowStart;
	}

	public final void dtlsStartRetransmissionTimer()
	{
		if (FUseRetransmissionTimer && (FDTLSRetransmissionTimer != null))
		{
			// restart a running timer
			if (FDTLSRetransmissionTimer.getEnabled())
			{
				FDTLSRetransmissionTimer.stop();
			}
			FDTLSRetransmissionTimer.start();
		}
	}

	public final void dtlsStopRetransmissionTimer()
	{
		if (FUseRetransmissionTimer && (FDTLSRetransmissionTimer != null) && FDTLSRetransmissionTimer.getEnabled())
		{
			FDTLSRetransmissionTimer.stop();
		}
	}

	public final void dtlsUpdatePacketWindow(long packetNumber, boolean processingPrevEpochPackets)
	{
		long start;
		long delta;
		long keep;
		int i;
		if (!processingPrevEpochPackets)
		{
			// a 64 packets wide window is used.
			if ((packetNumber >= FDTLSPacketWindowStart) && (packetNumber < FDTLSPacketWindowStart + 64))
			{
				// the packet number falls inside the window
				FDTLSPacketWindow[(int)(packetNumber - FDTLSPacketWindowStart)] = true;
			}
			else if (FDTLSPacketWindowStart + 64 <= packetNumber)
			{
				start = packetNumber - 64 + 1;
				delta = start - FDTLSPacketWindowStart;
				keep = 64 - delta;
				for (i = 0; i <= (int)(63 - delta); i++)
				{
					FDTLSPacketWindow[i] = FDTLSPacketWindow[(int)(i + delta)];
				}
				for (i = (int)SBUtils.max(0L, keep); i <= 63; i++)
				{
					FDTLSPacketWindow[i] = false;
				}
				FDTLSPacketWindowStart = start;
				FDTLSPacketWindow[(int)(packetNumber - start)] = true;
			}
				// otherwise don't touch anything.
		}
		else if ((packetNumber >= FDTLSPrevPacketWindowStart) && (packetNumber < FDTLSPrevPacketWindowStart + 64))
		{
			// the packet number falls inside the window
			FDTLSPrevPacketWindow[(int)(packetNumber - FDTLSPrevPacketWindowStart)] = true;
		}
		else if (FDTLSPrevPacketWindowStart + 64 <= packetNumber)
		{
			start = packetNumber - 64 + 1;
			delta = start - FDTLSPrevPacketWindowStart;
			keep = 64 - delta;
			for (i = 0; i <= (int)(63 - delta); i++)
			{
				FDTLSPrevPacketWindow[i] = FDTLSPrevPacketWindow[(int)(i + delta)];
			}
			for (i = (int)SBUtils.max(0L, keep); i <= 63; i++)
			{
				FDTLSPrevPacketWindow[i] = false;
			}
			FDTLSPrevPacketWindowStart = start;
			FDTLSPrevPacketWindow[(int)(packetNumber - start)] = true;
		}
			// otherwise don't touch anything.
	}

	public final void enterCS()
	{
		if (FUseDTLS)
		{
			FSharedResource.waitToWrite();
		}
	}

	public byte[] generateExporter(byte[] secret, byte[] label, int hashId)
	{
		return SBUtils.emptyArray();
	}

	@Override
	public boolean getActive()
	{
		return FActive;
	}

	public boolean getAutoAdjustTimerValue()
	{
		return FAutoAdjustTimerValue;
	}

	@Override
	public final TElSSLCertificateTypeHandler getCertTypeHandler(TElSSLCertificateType certType)
	{
		int i;
		for (i = 0; FCertTypeHandlers.getCount() > i; i++)
		{
			if (certType.fpcOrdinal() == ((TElSSLCertificateTypeHandler)FCertTypeHandlers.getItem(i)).getCertificateType().fpcOrdinal())
			{
				break;
			}
		}
		if (FCertTypeHandlers.getCount() <= i)
		{
			return null;
		}
		else
		{
			return (TElSSLCertificateTypeHandler)FCertTypeHandlers.getItem(i);
		}
	}

	public final boolean getCipherSuite(short index)
	{
		if (index > 241)
		{
			Object[] tempObject = new Object[1];
			tempObject[0] = (int)index;
			throw new EElSSLError("Invalid cipher suite index [%d]", tempObject);
		}
		return FCipherSuites[index];
	}

	public final int getCipherSuitePriority(short index)
	{
		if (index > 241)
		{
			Object[] tempObject = new Object[1];
			tempObject[0] = (int)index;
			throw new EElSSLError("Invalid cipher suite index [%d]", tempObject);
		}
		return FCipherSuitePriorities[index];
	}

	public TElSSLConnectionInfo getConnectionInfo()
	{
		return FConnectionInfo;
	}

	@Override
	public final TElSSLClass getControl()
	{
		return this;
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

	public short getCurrentVersion()
	{
		return FVersion;
	}

	public int getDatagramSize()
	{
		return FDatagramSize;
	}

	public int getMaxDataSize()
	{
		return 0;
	}

	public TSBCertificateValidateEvent getOnCertificateValidate()
	{
		TSBCertificateValidateEvent result = new TSBCertificateValidateEvent();
		FOnCertificateValidate.fpcDeepCopy(result);
		return result;
	}

	public TSBCiphersNegotiatedEvent getOnCiphersNegotiated()
	{
		TSBCiphersNegotiatedEvent result = new TSBCiphersNegotiatedEvent();
		FOnCiphersNegotiated.fpcDeepCopy(result);
		return result;
	}

	public TSBDataEvent getOnData()
	{
		TSBDataEvent result = new TSBDataEvent();
		FOnData.fpcDeepCopy(result);
		return result;
	}

	public TSBDataExEvent getOnDataEx()
	{
		TSBDataExEvent result = new TSBDataExEvent();
		FOnDataEx.fpcDeepCopy(result);
		return result;
	}

	public TSBErrorEvent getOnError()
	{
		TSBErrorEvent result = new TSBErrorEvent();
		FOnError.fpcDeepCopy(result);
		return result;
	}

	public TSBExtensionsPreparedEvent getOnExtensionsPrepared()
	{
		TSBExtensionsPreparedEvent result = new TSBExtensionsPreparedEvent();
		FOnExtensionsPrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBExtensionsReceivedEvent getOnExtensionsReceived()
	{
		TSBExtensionsReceivedEvent result = new TSBExtensionsReceivedEvent();
		FOnExtensionsReceived.fpcDeepCopy(result);
		return result;
	}

	public TNotifyEvent getOnKeepAliveResponse()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnKeepAliveResponse.fpcDeepCopy(result);
		return result;
	}

	public TSBOpenConnectionEvent getOnOpenConnection()
	{
		TSBOpenConnectionEvent result = new TSBOpenConnectionEvent();
		FOnOpenConnection.fpcDeepCopy(result);
		return result;
	}

	public TSBRawPublicKeyValidateEvent getOnRawPublicKeyValidate()
	{
		TSBRawPublicKeyValidateEvent result = new TSBRawPublicKeyValidateEvent();
		FOnRawPublicKeyValidate.fpcDeepCopy(result);
		return result;
	}

	public TSBReceiveEvent getOnReceive()
	{
		TSBReceiveEvent result = new TSBReceiveEvent();
		FOnReceive.fpcDeepCopy(result);
		return result;
	}

	public TSBSSLRemoteSignEvent getOnRemoteSign()
	{
		TSBSSLRemoteSignEvent result = new TSBSSLRemoteSignEvent();
		FOnRemoteSign.fpcDeepCopy(result);
		return result;
	}

	public TSBSendEvent getOnSend()
	{
		TSBSendEvent result = new TSBSendEvent();
		FOnSend.fpcDeepCopy(result);
		return result;
	}

	public TSBSendExEvent getOnSendEx()
	{
		TSBSendExEvent result = new TSBSendExEvent();
		FOnSendEx.fpcDeepCopy(result);
		return result;
	}

	public short getOptions()
	{
		return FOptions;
	}

	public TElRemoteSigningParams getRemoteSigningParams()
	{
		return FRemoteSigningParams;
	}

	public TSBRenegotiationAttackPreventionMode getRenegotiationAttackPreventionMode()
	{
		TSBRenegotiationAttackPreventionMode result = TSBRenegotiationAttackPreventionMode.rapmCompatible;
		result = FRenegotiationAttackPreventionMode;
		return result;
	}

	public boolean getSplitLongData()
	{
		return FSplitLongData;
	}

	public int getTimerValue()
	{
		return FTimerValue;
	}

	public long getTotalBytesReceived()
	{
		return FTotalBytesReceived;
	}

	public long getTotalBytesSent()
	{
		return FTotalBytesSent;
	}

	public boolean getUseDTLS()
	{
		return FUseDTLS;
	}

	public boolean getUseRetransmissionTimer()
	{
		return FUseRetransmissionTimer;
	}

	public short getVersions()
	{
		return FVersions;
	}

	public final byte[] hkdfExpandLabel(int hashAlg, byte[] secret, byte[] label, byte[] hash, int len)
	{
		byte[] lengthBytes;
		byte[] fullLabel;
		byte[] hkdfLabel;
		lengthBytes = SBBufferUtils.getByteArrayFromBytes((byte)((len >>> 8) & 0xFF), (byte)((len) & 0xFF));
		fullLabel = SBBufferUtils.sbConcatArrays(SBStrUtils.strToUTF8("tls13 "), label);
		hkdfLabel = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(lengthBytes, (byte)((fullLabel != null ? fullLabel.length : 0) & 0xFF)), fullLabel), (byte)((hash != null ? hash.length : 0) & 0xFF)), hash);
		return SBHashFunction.hkdfExpand(hashAlg, secret, hkdfLabel, len);
	}

	public final boolean isTLS13CipherSuite(int suite)
	{
		return suite == 0xed || suite == 0xee || suite == 0xef || suite == 0xf0 || suite == 0xf1;
	}

	public final void leaveCS()
	{
		if (FUseDTLS)
		{
			FSharedResource.done();
		}
	}

	@Override
	public void open()
	{
	}

	/**
	 * Removes the certificate type handler from the list of handlers.
	 * 
	 * @param handler Certificate type handler to be removed from that list.
	 */
	@Override
	public final void removeCertTypeHandler(TElSSLCertificateTypeHandler handler)
	{
		FCertTypeHandlers.remove(handler);
	}

	public void reset()
	{
		FActive = false;
		FCompressionAlgorithm = 0;
		FVersion = 1;
		FClientMaxVersion.Major = 0;
		FClientMaxVersion.Minor = 0;
		FEnabled = true;
		FCompressionResult = new byte[0];
		FDecompressionResult = new byte[0];
		FSSLVersion.Major = 0;
		FSSLVersion.Minor = 0;
		FDTLSHandshakeMessageSeq = 0;
		FDTLSIncomingHandshakeMessageSeq = 0;
	}

	public boolean retransmissionTimerNeeded()
	{
		return false;
	}

	public void setAutoAdjustTimerValue(boolean value)
	{
		FAutoAdjustTimerValue = value;
	}

	public final void setCipherSuitePriority(short index, int value)
	{
		if (index > 241)
		{
			Object[] tempObject = new Object[1];
			tempObject[0] = (int)index;
			throw new EElSSLError("Invalid cipher suite index [%d]", tempObject);
		}
		FCipherSuitePriorities[index] = value;
	}

	public final void setCompressionAlgorithm(short index, boolean value)
	{
		if ((index < 0) || (index > 1))
		{
			Object[] tempObject = new Object[1];
			tempObject[0] = (int)index;
			throw new EElSSLError("Invalid compression algorithm index [%d]", tempObject);
		}
		FCompressionAlgorithms[index] = value;
	}

	public final void setCryptoProviderManager(TElCustomCryptoProviderManager value)
	{
		FCryptoProviderManager = value;
	}

	public void setDatagramSize(int value)
	{
		if (value < 90)
		{
			throw new EElSSLError("Invalid datagram size");
		}
		FDatagramSize = value;
	}

	public void setOnCertificateValidate(TSBCertificateValidateEvent value)
	{
		value.fpcDeepCopy(FOnCertificateValidate);
	}

	public void setOnCiphersNegotiated(TSBCiphersNegotiatedEvent value)
	{
		value.fpcDeepCopy(FOnCiphersNegotiated);
	}

	public void setOnData(TSBDataEvent value)
	{
		value.fpcDeepCopy(FOnData);
	}

	public void setOnDataEx(TSBDataExEvent value)
	{
		value.fpcDeepCopy(FOnDataEx);
	}

	public void setOnError(TSBErrorEvent value)
	{
		value.fpcDeepCopy(FOnError);
	}

	public void setOnExtensionsPrepared(TSBExtensionsPreparedEvent value)
	{
		value.fpcDeepCopy(FOnExtensionsPrepared);
	}

	public void setOnExtensionsReceived(TSBExtensionsReceivedEvent value)
	{
		value.fpcDeepCopy(FOnExtensionsReceived);
	}

	public void setOnKeepAliveResponse(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnKeepAliveResponse);
	}

	public void setOnOpenConnection(TSBOpenConnectionEvent value)
	{
		value.fpcDeepCopy(FOnOpenConnection);
	}

	public void setOnRawPublicKeyValidate(TSBRawPublicKeyValidateEvent value)
	{
		value.fpcDeepCopy(FOnRawPublicKeyValidate);
	}

	public void setOnReceive(TSBReceiveEvent value)
	{
		value.fpcDeepCopy(FOnReceive);
	}

	public void setOnRemoteSign(TSBSSLRemoteSignEvent value)
	{
		value.fpcDeepCopy(FOnRemoteSign);
	}

	public void setOnSend(TSBSendEvent value)
	{
		value.fpcDeepCopy(FOnSend);
	}

	public void setOnSendEx(TSBSendExEvent value)
	{
		value.fpcDeepCopy(FOnSendEx);
	}

	public void setOptions(short value)
	{
		FOptions = value;
	}

	public void setRenegotiationAttackPreventionMode(TSBRenegotiationAttackPreventionMode value)
	{
		FRenegotiationAttackPreventionMode = value;
	}

	public void setSplitLongData(boolean value)
	{
		FSplitLongData = value;
	}

	public void setTimerValue(int value)
	{
		if ((value > 0) && (FDTLSRetransmissionTimer != null))
		{
			FTimerValue = value;
			FDTLSRetransmissionTimer.setInterval(value);
		}
	}

	public void setUseDTLS(boolean value)
	{
		FUseDTLS = value;
	}

	public void setUseRetransmissionTimer(boolean value)
	{
		FUseRetransmissionTimer = value;
	}

	public void setVersions(short value)
	{
		FVersions = value;
	}

	public final boolean sigSchemeMatchesKey(int sigScheme, TElPublicKeyMaterial key, boolean hashRestricted)
	{
		boolean result;
		result = false;
		if (((key instanceof TElRSAKeyMaterial) && ((sigScheme == 0x201) || (sigScheme == 0x401) || (sigScheme == 0x501) || (sigScheme == 0x601) || (sigScheme == 0x804) || (sigScheme == 0x805) || (sigScheme == 0x80b) || (sigScheme == 0x809) || (sigScheme == 0x80a) || (sigScheme == 0x806))) || ((key instanceof TElECKeyMaterial) && ((sigScheme == 0x403 && ((TElECKeyMaterial)key).getCurve() == 25101) || (sigScheme == 0x503 && ((TElECKeyMaterial)key).getCurve() == 25102) || (sigScheme == 0x603 && ((TElECKeyMaterial)key).getCurve() == 25103))) || ((key instanceof TElEdDSAKeyMaterial) && ((sigScheme == 0x807 && ((TElEdDSAKeyMaterial)key).getVariant().fpcOrdinal() == 0) || (sigScheme == 0x808 && ((TElEdDSAKeyMaterial)key).getVariant().fpcOrdinal() == 1))))
		{
			result = true;
			if (hashRestricted)
			{
				if (((key instanceof TElRSAKeyMaterial) && !((sigScheme == 0x804) || (sigScheme == 0x805) || (sigScheme == 0x806) || (sigScheme == 0x809) || (sigScheme == 0x80a) || (sigScheme == 0x80b))))
				{
					result = false;
				}
				if (sigScheme == 0x201)
				{
					result = false;
				}
			}
		}
		return result;
	}

	public final short tElSSLClass$CompressionAlgorithm$public$getter$1809()
	{
		return FCompressionAlgorithm;
	}

	public final byte[] tls13CalculateSharedECDHESecret(TElSSLKeyShareInfo testKeyInfo, TElSSLKeyShare remoteShare)
	{
		byte[] result;
		int dlen;
		TElECKeyMaterial key;
		TElECDHPublicKeyCrypto dhCrypto;
		result = new byte[0];
		if (testKeyInfo.getKexAlgorithm() == 29)
		{
			result = (byte[])ArrayHelper.resize(result, new byte[32], false, true);
			SBEdMath.cryptoScalarMult25519(testKeyInfo.getPrivateValue(), remoteShare.FShare, result);
		}
		else if (testKeyInfo.getKexAlgorithm() == 30)
		{
			result = (byte[])ArrayHelper.resize(result, new byte[56], false, true);
			SBEdMath.cryptoScalarMult448(testKeyInfo.getPrivateValue(), remoteShare.FShare, result);
		}
		else
		{
			key = new TElECKeyMaterial();
			try
			{
				key.setCurve(SBSSLCommon.getCurveByTlsCurve(testKeyInfo.getKexAlgorithm()));
				key.loadSecret(testKeyInfo.getPrivateValue(), 0, testKeyInfo.getPrivateValue() != null ? testKeyInfo.getPrivateValue().length : 0);
				dhCrypto = new TElECDHPublicKeyCrypto();
				try
				{
					dhCrypto.setKeyMaterial(key);
					dlen = dhCrypto.decrypt(remoteShare.getShare(), 0, remoteShare.getShare() != null ? remoteShare.getShare().length : 0, result, 0, 0);
					result = (byte[])ArrayHelper.resize(result, new byte[dlen], false, true);
					dlen = dhCrypto.decrypt(remoteShare.getShare(), 0, remoteShare.getShare() != null ? remoteShare.getShare().length : 0, result, 0, dlen);
					result = (byte[])ArrayHelper.resize(result, new byte[dlen], false, true);
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{dhCrypto});
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[]{key});
			}
		}
		return result;
	}

	public final byte[] tls13CalculateSharedFFDHESecret(TElSSLKeyShareInfo testKeyInfo, TElSSLKeyShare remoteShare)
	{
		SSLCommonTls13CalculateSharedFFDHESecretNestedVars nestedVars;
		nestedVars = new SSLCommonTls13CalculateSharedFFDHESecretNestedVars();
		byte[] result;
		byte[] prime;
		int dlen;
		TElDHKeyMaterial key;
		TElDHPublicKeyCrypto dhCrypto;
		int i;
		result = new byte[0];
		key = new TElDHKeyMaterial();
		try
		{
			i = 0;
			while (i < 5)
			{
				if ((testKeyInfo.getKexAlgorithm()) == (SBSSLCommon.SB_TLS13_FFDHE_GROUP_CONSTS[i]))
				{
					break;
				}
				++i;
			}
			if (i < 5)
			{
				key.setP(SBEncoding.base16DecodeString(SBSSLCommon.SB_TLS13_FFDHE_PRIMES[i]));
				key.setG(SBBufferUtils.getByteArrayFromByte((byte)((SBSSLCommon.SB_TLS13_FFDHE_GENERATORS[i]) & 0xFF)));
				key.setPeerY(remoteShare.getShare());
				// perform additional checks on the remote key material
				if (!checkSanity(nestedVars, key.getP(), remoteShare.getShare()))
				{
					result = (byte[])ArrayHelper.resize(result, new byte[32], false, true);
					SBRandom.sbRndGenerate(result, 0, result != null ? result.length : 0);
					return result;
				}
				dhCrypto = new TElDHPublicKeyCrypto();
				try
				{
					dhCrypto.setKeyMaterial(key);
					dhCrypto.setCryptoType(TSBDHPublicKeyCryptoType.dhpktRaw);
					dlen = dhCrypto.decrypt(testKeyInfo.getPrivateValue(), 0, testKeyInfo.getPrivateValue() != null ? testKeyInfo.getPrivateValue().length : 0, result, 0, 0);
					result = (byte[])ArrayHelper.resize(result, new byte[dlen], false, true);
					dlen = dhCrypto.decrypt(testKeyInfo.getPrivateValue(), 0, testKeyInfo.getPrivateValue() != null ? testKeyInfo.getPrivateValue().length : 0, result, 0, dlen);
					result = (byte[])ArrayHelper.resize(result, new byte[dlen], false, true);
				}
				finally
				{
					SBUtils.freeAndNil(new Object[]{dhCrypto});
				}
				// the computed shared secret can be shorter than the prime;
				// pad it with leading zeroes to the length of the prime.
				while (true)
				{
					prime = key.getP();
					if ((result != null ? result.length : 0) >= (prime != null ? prime.length : 0))
					{
						break;
					}
					result = SBBufferUtils.sbConcatArrays((byte)0, result);
				}
			}
			else
			{
				// unknown group: return a random secret
				result = (byte[])ArrayHelper.resize(result, new byte[32], false, true);
				SBRandom.sbRndGenerate(result, 0, result != null ? result.length : 0);
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{key});
		}
		return result;
	}

	public final byte[] tls13DerivePrincipalSecret(TSBTLS13SecrecyLevel secrecyLevel, int hashAlg, byte[] preSharedKey, byte[] ecdheS)
	{
		byte[] ferron;
		byte[] divron;
		ferron = (byte[])ArrayHelper.resize(new byte[0], new byte[TElHashFunction.getDigestSizeBits(TElHashFunction.class, hashAlg, null) >>> 3], false, true);
		SBBufferUtils.fillChar(ferron, 0, (byte)((ferron != null ? ferron.length : 0) & 0xFF), 0);
		divron = SBHashFunction.hkdfExtract(hashAlg, ferron, (preSharedKey == null || preSharedKey.length <= 0) ? ferron : preSharedKey);
		if (secrecyLevel.fpcOrdinal() != 0)
		{
			divron = SBHashFunction.hkdfExtract(hashAlg, tls13DeriveSecret(hashAlg, divron, SBStrUtils.strToUTF8("derived"), SBUtils.emptyArray()), (ecdheS == null || ecdheS.length <= 0) ? ferron : ecdheS);
			if (secrecyLevel.fpcOrdinal() != 1)
			{
				divron = SBHashFunction.hkdfExtract(hashAlg, tls13DeriveSecret(hashAlg, divron, SBStrUtils.strToUTF8("derived"), SBUtils.emptyArray()), ferron);
				if (secrecyLevel.fpcOrdinal() != 2)
				{
					divron = new byte[0];
				}
			}
		}
		return divron;
	}

	public final byte[] tls13DeriveSecret(int hashAlg, byte[] secret, byte[] label, byte[] hash)
	{
		byte[] result;
		int len;
		len = hash != null ? hash.length : 0;
		result = hkdfExpandLabel(hashAlg, secret, label, TElHashFunction.hash(TElHashFunction.class, hashAlg, hash, 0, len), TElHashFunction.getDigestSizeBits(TElHashFunction.class, hashAlg, null) >>> 3);
		return result;
	}

	public void tls1SendDataOnRecordLayer(TSSL3ContentType contentType, byte[] data, int offset, int len, int epoch, boolean forceBufferSplit)
	{
	}

	public final boolean versionEnabled(short version)
	{
		return version == (short)((FVersions) & version);
	}

	public final boolean versionIncluded(short vers, short vectt)
	{
		return vers == (short)((vectt) & vers);
	}

	public final byte[] writeSubjectPublicKeyInfo(TElPublicKeyMaterial publicKey)
	{
		TSBInteger bufLen = new TSBInteger();
		byte[][] items = new byte[0][];
		ArrayHelper.initElements(items, 0);
		byte[] buf = new byte[0];
		byte[] oidBytes = new byte[0];
		TElAlgorithmIdentifier algId = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, publicKey.getAlgorithm());
		try
		{
			//force raw public key format.
			if (publicKey instanceof TElRSAKeyMaterial)
			{
				((TElRSAKeyMaterial)publicKey).setRawPublicKey(true);
			}
			// save algorithm info
			publicKey.saveParameters(algId);
			TSBInteger.assign(0).fpcDeepCopy(bufLen);
			publicKey.savePublic(buf, 0, bufLen);
			buf = (byte[])ArrayHelper.resize(buf, new byte[TSBInteger.assign(bufLen)], false, true);
			publicKey.savePublic(buf, 0, bufLen);
			buf = (byte[])ArrayHelper.resize(buf, new byte[TSBInteger.assign(bufLen)], false, true);
			// create bit string
			buf = SBASN1.writeBitString(buf);
			// save algorithm oid
			TSBInteger.assign(0).fpcDeepCopy(bufLen);
			byte[][] oidRef = new byte[1][];
			ArrayHelper.initElements(oidRef, 0);
			oidRef[0] = oidBytes;
			int[] lenRef = {bufLen.value};
			algId.saveToBuffer(oidRef, lenRef);
			oidBytes = oidRef[0];
			bufLen.value = lenRef[0];
			oidBytes = (byte[])ArrayHelper.resize(oidBytes, new byte[TSBInteger.assign(bufLen)], false, true);
			oidRef = new byte[1][];
			ArrayHelper.initElements(oidRef, 0);
			oidRef[0] = oidBytes;
			lenRef = new int[]{bufLen.value};
			algId.saveToBuffer(oidRef, lenRef);
			oidBytes = oidRef[0];
			bufLen.value = lenRef[0];
			oidBytes = (byte[])ArrayHelper.resize(oidBytes, new byte[TSBInteger.assign(bufLen)], false, true);
			// join both together into sequence
			byte[][] newItems = new byte[2][];
			ArrayHelper.initElements(newItems, 0);
			items = (byte[][])ArrayHelper.resize(items, newItems, false, true);
			items[0] = oidBytes;
			items[1] = buf;
			return SBASN1.writeArraySequence(items);
		}
		finally
		{
			byte[][] bufRef = new byte[1][];
			ArrayHelper.initElements(bufRef, 0);
			bufRef[0] = buf;
			byte[][] oidBytesRef = new byte[1][];
			ArrayHelper.initElements(oidBytesRef, 0);
			oidBytesRef[0] = oidBytes;
			SBUtils.releaseArrays(bufRef, oidBytesRef);
			ArrayHelper.initElements(new byte[0][], 0);
			SBUtils.freeAndNil(new Object[]{algId});
		}
	}

	public TElSSLClass()
	{
		super();
		int i;
		FCipherSuites = (boolean[])ArrayHelper.resize(FCipherSuites, new boolean[242], false, true);
		for (i = 0; i <= 241; i++)
		{
			FCipherSuites[i] = true;
		}
		FCipherSuitePriorities = (int[])ArrayHelper.resize(FCipherSuitePriorities, new int[242], false, true);
		for (i = 0; i <= 241; i++)
		{
			FCipherSuitePriorities[i] = 0;
		}
		FCipherSuitePriorities[0x1e] = 1;
		FCipherSuitePriorities[0x1f] = 1;
		FCipherSuitePriorities[0x20] = 1;
		FCipherSuitePriorities[0x21] = 1;
		FCipherSuitePriorities[0x22] = 1;
		FCipherSuitePriorities[0x23] = 1;
		FCipherSuitePriorities[0x24] = 1;
		FCipherSuitePriorities[0x25] = 1;
		FCipherSuitePriorities[0x26] = 1;
		FCipherSuitePriorities[0x27] = 1;
		FCipherSuitePriorities[0x28] = 1;
		FCipherSuitePriorities[0x29] = 1;
		FCipherSuitePriorities[0x2a] = 1;
		FCipherSuitePriorities[0x2b] = 1;
		FCipherSuitePriorities[0x49] = 1;
		FCipherSuitePriorities[0x31] = 1;
		FCipherSuitePriorities[0x37] = 1;
		FCipherSuitePriorities[0x68] = 1;
		FCipherSuitePriorities[0x69] = 1;
		FCipherSuitePriorities[0x6a] = 1;
		FCipherSuitePriorities[0x6b] = 1;
		FCipherSuitePriorities[0x77] = 1;
		FCipherSuitePriorities[0x78] = 1;
		FCipherSuitePriorities[0x83] = 1;
		FCipherSuitePriorities[0x84] = 1;
		FCipherSuitePriorities[0xac] = 1;
		FCipherSuitePriorities[0xc5] = 1;
		FCipherSuitePriorities[0xc6] = 1;
		FCipherSuitePriorities[0xb2] = 1;
		FCipherSuitePriorities[0x03] = 2;
		FCipherSuitePriorities[0x05] = 2;
		FCipherSuitePriorities[0x06] = 2;
		FCipherSuitePriorities[0x08] = 2;
		FCipherSuitePriorities[0x0a] = 2;
		FCipherSuitePriorities[0x07] = 2;
		FCipherSuitePriorities[0x09] = 2;
		FCipherSuitePriorities[0x0b] = 2;
		FCipherSuitePriorities[0x0e] = 2;
		FCipherSuitePriorities[0x0f] = 2;
		FCipherSuitePriorities[0x12] = 2;
		FCipherSuitePriorities[0x13] = 2;
		FCipherSuitePriorities[0x16] = 2;
		FCipherSuitePriorities[0x17] = 2;
		FCipherSuitePriorities[0x1a] = 2;
		FCipherSuitePriorities[0x1b] = 2;
		FCipherSuitePriorities[0x39] = 2;
		FCipherSuitePriorities[0x3d] = 2;
		FCipherSuitePriorities[0x41] = 2;
		FCipherSuitePriorities[0x4a] = 2;
		FCipherSuitePriorities[0x4b] = 2;
		FCipherSuitePriorities[0x4c] = 2;
		FCipherSuitePriorities[0x54] = 2;
		FCipherSuitePriorities[0x59] = 2;
		FCipherSuitePriorities[0x5e] = 2;
		FCipherSuitePriorities[0x63] = 2;
		FCipherSuitePriorities[0x04] = 2;
		FCipherSuitePriorities[0x38] = 2;
		FCipherSuitePriorities[0x3c] = 2;
		FCipherSuitePriorities[0x40] = 2;
		FCipherSuitePriorities[0x2c] = 3;
		FCipherSuitePriorities[0x2d] = 3;
		FCipherSuitePriorities[0x2e] = 3;
		FCipherSuitePriorities[0x2f] = 3;
		FCipherSuitePriorities[0x30] = 3;
		FCipherSuitePriorities[0x32] = 3;
		FCipherSuitePriorities[0x33] = 3;
		FCipherSuitePriorities[0x34] = 3;
		FCipherSuitePriorities[0x35] = 3;
		FCipherSuitePriorities[0x36] = 3;
		FCipherSuitePriorities[0x3a] = 3;
		FCipherSuitePriorities[0x3b] = 3;
		FCipherSuitePriorities[0x3e] = 3;
		FCipherSuitePriorities[0x3f] = 3;
		FCipherSuitePriorities[0x42] = 3;
		FCipherSuitePriorities[0x43] = 3;
		FCipherSuitePriorities[0x44] = 3;
		FCipherSuitePriorities[0x45] = 3;
		FCipherSuitePriorities[0x46] = 3;
		FCipherSuitePriorities[0x47] = 3;
		FCipherSuitePriorities[0x48] = 3;
		FCipherSuitePriorities[0x4d] = 3;
		FCipherSuitePriorities[0x4e] = 3;
		FCipherSuitePriorities[0x4f] = 3;
		FCipherSuitePriorities[0x50] = 3;
		FCipherSuitePriorities[0x51] = 3;
		FCipherSuitePriorities[0x52] = 3;
		FCipherSuitePriorities[0x10] = 3;
		FCipherSuitePriorities[0x11] = 3;
		FCipherSuitePriorities[0x14] = 3;
		FCipherSuitePriorities[0x15] = 3;
		FCipherSuitePriorities[0x55] = 3;
		FCipherSuitePriorities[0x56] = 3;
		FCipherSuitePriorities[0x57] = 3;
		FCipherSuitePriorities[0x5a] = 3;
		FCipherSuitePriorities[0x5b] = 3;
		FCipherSuitePriorities[0x5c] = 3;
		FCipherSuitePriorities[0x5f] = 3;
		FCipherSuitePriorities[0x60] = 3;
		FCipherSuitePriorities[0x61] = 3;
		FCipherSuitePriorities[0x64] = 3;
		FCipherSuitePriorities[0x65] = 3;
		FCipherSuitePriorities[0x66] = 3;
		FCipherSuitePriorities[0x0c] = 3;
		FCipherSuitePriorities[0x0d] = 3;
		FCipherSuitePriorities[0x18] = 3;
		FCipherSuitePriorities[0x19] = 3;
		FCipherSuitePriorities[0x1c] = 3;
		FCipherSuitePriorities[0x1d] = 3;
		FCipherSuitePriorities[0x6d] = 4;
		FCipherSuitePriorities[0x6e] = 4;
		FCipherSuitePriorities[0x6f] = 4;
		FCipherSuitePriorities[0x70] = 4;
		FCipherSuitePriorities[0x73] = 4;
		FCipherSuitePriorities[0x74] = 4;
		FCipherSuitePriorities[0x87] = 4;
		FCipherSuitePriorities[0x88] = 4;
		FCipherSuitePriorities[0x8b] = 4;
		FCipherSuitePriorities[0x8c] = 4;
		FCipherSuitePriorities[0x9b] = 4;
		FCipherSuitePriorities[0x9c] = 4;
		FCipherSuitePriorities[0xa3] = 4;
		FCipherSuitePriorities[0xa4] = 4;
		FCipherSuitePriorities[0x79] = 4;
		FCipherSuitePriorities[0x7a] = 4;
		FCipherSuitePriorities[0x7d] = 4;
		FCipherSuitePriorities[0x7e] = 4;
		FCipherSuitePriorities[0x81] = 4;
		FCipherSuitePriorities[0x82] = 4;
		FCipherSuitePriorities[0x8f] = 4;
		FCipherSuitePriorities[0x90] = 4;
		FCipherSuitePriorities[0x93] = 4;
		FCipherSuitePriorities[0x94] = 4;
		FCipherSuitePriorities[0x95] = 4;
		FCipherSuitePriorities[0x96] = 4;
		FCipherSuitePriorities[0x99] = 4;
		FCipherSuitePriorities[0x9a] = 4;
		FCipherSuitePriorities[0xcf] = 4;
		FCipherSuitePriorities[0xd0] = 4;
		FCipherSuitePriorities[0xd3] = 4;
		FCipherSuitePriorities[0xd4] = 4;
		FCipherSuitePriorities[0xd5] = 4;
		FCipherSuitePriorities[0xd6] = 4;
		FCipherSuitePriorities[0xd9] = 4;
		FCipherSuitePriorities[0xda] = 4;
		FCipherSuitePriorities[0xdd] = 4;
		FCipherSuitePriorities[0xde] = 4;
		FCipherSuitePriorities[0xdf] = 4;
		FCipherSuitePriorities[0xe0] = 4;
		FCipherSuitePriorities[0xa7] = 4;
		FCipherSuitePriorities[0xa8] = 4;
		FCipherSuitePriorities[0xa9] = 4;
		FCipherSuitePriorities[0xad] = 4;
		FCipherSuitePriorities[0xae] = 4;
		FCipherSuitePriorities[0xaf] = 4;
		FCipherSuitePriorities[0xb5] = 4;
		FCipherSuitePriorities[0xb6] = 4;
		FCipherSuitePriorities[0xb9] = 4;
		FCipherSuitePriorities[0xba] = 4;
		FCipherSuitePriorities[0xbb] = 4;
		FCipherSuitePriorities[0xbc] = 4;
		FCipherSuitePriorities[0xbf] = 4;
		FCipherSuitePriorities[0xc0] = 4;
		FCipherSuitePriorities[0xc3] = 4;
		FCipherSuitePriorities[0xc4] = 4;
		FCipherSuitePriorities[0xc9] = 4;
		FCipherSuitePriorities[0xca] = 4;
		FCipherSuitePriorities[0xcd] = 4;
		FCipherSuitePriorities[0xce] = 4;
		FCipherSuitePriorities[0x9f] = 5;
		FCipherSuitePriorities[0xa0] = 5;
		FCipherSuitePriorities[0x89] = 5;
		FCipherSuitePriorities[0x8a] = 5;
		FCipherSuitePriorities[0x85] = 5;
		FCipherSuitePriorities[0x86] = 5;
		FCipherSuitePriorities[0x75] = 5;
		FCipherSuitePriorities[0x76] = 5;
		FCipherSuitePriorities[0x71] = 5;
		FCipherSuitePriorities[0x72] = 5;
		FCipherSuitePriorities[0x7b] = 5;
		FCipherSuitePriorities[0x7c] = 5;
		FCipherSuitePriorities[0x7f] = 5;
		FCipherSuitePriorities[0x80] = 5;
		FCipherSuitePriorities[0x8d] = 5;
		FCipherSuitePriorities[0x8e] = 5;
		FCipherSuitePriorities[0x91] = 5;
		FCipherSuitePriorities[0x92] = 5;
		FCipherSuitePriorities[0x97] = 5;
		FCipherSuitePriorities[0x98] = 5;
		FCipherSuitePriorities[0xd1] = 5;
		FCipherSuitePriorities[0xd2] = 5;
		FCipherSuitePriorities[0xd7] = 5;
		FCipherSuitePriorities[0xd8] = 5;
		FCipherSuitePriorities[0xdb] = 5;
		FCipherSuitePriorities[0xdc] = 5;
		FCipherSuitePriorities[0xe1] = 5;
		FCipherSuitePriorities[0xe2] = 5;
		FCipherSuitePriorities[0xaa] = 5;
		FCipherSuitePriorities[0xab] = 5;
		FCipherSuitePriorities[0xb0] = 5;
		FCipherSuitePriorities[0xb1] = 5;
		FCipherSuitePriorities[0xb3] = 5;
		FCipherSuitePriorities[0xb4] = 5;
		FCipherSuitePriorities[0xb7] = 5;
		FCipherSuitePriorities[0xb8] = 5;
		FCipherSuitePriorities[0xbd] = 5;
		FCipherSuitePriorities[0xbe] = 5;
		FCipherSuitePriorities[0xc1] = 5;
		FCipherSuitePriorities[0xc2] = 5;
		FCipherSuitePriorities[0xc7] = 5;
		FCipherSuitePriorities[0xc8] = 5;
		FCipherSuitePriorities[0xcb] = 5;
		FCipherSuitePriorities[0xcc] = 5;
		FCipherSuitePriorities[0xed] = 5;
		FCipherSuitePriorities[0xee] = 5;
		FCipherSuitePriorities[0xef] = 5;
		FCipherSuites[0x00] = false;
		FCipherSuites[0x01] = false;
		FCipherSuites[0x02] = false;
		FCipherSuites[0xe3] = false;
		FCipherSuites[0xe4] = false;
		FCipherSuites[0xe5] = false;
		FCipherSuites[0x07] = false;
		FCipherSuites[0x06] = false;
		FCipherSuites[0x38] = false;
		FCipherSuites[0x39] = false;
		FCipherSuites[0x3a] = false;
		FCipherSuites[0x3b] = false;
		FCipherSuites[0x3c] = false;
		FCipherSuites[0x3d] = false;
		FCipherSuites[0x3e] = false;
		FCipherSuites[0x3f] = false;
		FCipherSuites[0x40] = false;
		FCipherSuites[0x41] = false;
		FCipherSuites[0x42] = false;
		FCipherSuites[0x43] = false;
		FCipherSuites[0x95] = false;
		FCipherSuites[0x96] = false;
		FCipherSuites[0x97] = false;
		FCipherSuites[0x98] = false;
		FCipherSuites[0x99] = false;
		FCipherSuites[0x9a] = false;
		FCipherSuites[0x9b] = false;
		FCipherSuites[0x9c] = false;
		FCipherSuites[0x9f] = false;
		FCipherSuites[0xa0] = false;
		FCipherSuites[0xa3] = false;
		FCipherSuites[0xa4] = false;
		FCipherSuites[0xcf] = false;
		FCipherSuites[0xd0] = false;
		FCipherSuites[0xd1] = false;
		FCipherSuites[0xd2] = false;
		FCipherSuites[0xd3] = false;
		FCipherSuites[0xd4] = false;
		FCipherSuites[0xd5] = false;
		FCipherSuites[0xd6] = false;
		FCipherSuites[0xd7] = false;
		FCipherSuites[0xd8] = false;
		FCipherSuites[0xd9] = false;
		FCipherSuites[0xda] = false;
		FCipherSuites[0xdb] = false;
		FCipherSuites[0xdc] = false;
		FCipherSuites[0xdd] = false;
		FCipherSuites[0xde] = false;
		FCipherSuites[0xdf] = false;
		FCipherSuites[0xe0] = false;
		FCipherSuites[0xe1] = false;
		FCipherSuites[0xe2] = false;
		FCipherSuites[0x44] = false;
		FCipherSuites[0x45] = false;
		FCipherSuites[0x46] = false;
		FCipherSuites[0x47] = false;
		FCipherSuites[0x48] = false;
		FCipherSuites[0x49] = false;
		FCipherSuites[0x4a] = false;
		FCipherSuites[0x4b] = false;
		FCipherSuites[0x4c] = false;
		FCipherSuites[0x4d] = false;
		FCipherSuites[0x4e] = false;
		FCipherSuites[0x4f] = false;
		FCipherSuites[0x50] = false;
		FCipherSuites[0x51] = false;
		FCipherSuites[0x52] = false;
		FCipherSuites[0x0e] = false;
		FCipherSuites[0x10] = false;
		FCipherSuites[0x11] = false;
		FCipherSuites[0x1e] = false;
		FCipherSuites[0x1f] = false;
		FCipherSuites[0x20] = false;
		FCipherSuites[0x21] = false;
		FCipherSuites[0x22] = false;
		FCipherSuites[0x2a] = false;
		FCipherSuites[0x2b] = false;
		FCipherSuites[0x2d] = false;
		FCipherSuites[0x2e] = false;
		FCipherSuites[0x31] = false;
		FCipherSuites[0x33] = false;
		FCipherSuites[0x34] = false;
		FCipherSuites[0x37] = false;
		FCipherSuites[0x53] = false;
		FCipherSuites[0x58] = false;
		FCipherSuites[0x5d] = false;
		FCipherSuites[0x62] = false;
		FCipherSuites[0x67] = false;
		FCipherSuites[0x68] = false;
		FCipherSuites[0x69] = false;
		FCipherSuites[0x6a] = false;
		FCipherSuites[0x6b] = false;
		FCipherSuites[0xac] = false;
		FCipherSuites[0xc5] = false;
		FCipherSuites[0xc6] = false;
		FCipherSuites[0xb2] = false;
		FCipherSuites[0x03] = false;
		FCipherSuites[0x24] = false;
		FCipherSuites[0x25] = false;
		FCipherSuites[0x05] = false;
		FCipherSuites[0x08] = false;
		FCipherSuites[0x0a] = false;
		FCipherSuites[0x09] = false;
		FCipherSuites[0x12] = false;
		FCipherSuites[0x16] = false;
		FCipherSuites[0x1a] = false;
		FCipherSuites[0x23] = false;
		FCipherSuites[0x26] = false;
		FCipherSuites[0x27] = false;
		FCipherSuites[0x28] = false;
		FCipherSuites[0x29] = false;
		FCipherSuites[0x2a] = false;
		FCipherSuites[0x2b] = false;
		FCipherSuites[0x6c] = false;
		FCipherSuites[0x77] = false;
		FCipherSuites[0x78] = false;
		FCipherSuites[0x83] = false;
		FCipherSuites[0x84] = false;
		FCipherSuites[0x9d] = false;
		FCipherSuites[0x9e] = false;
		FCipherSuites[0xa5] = false;
		FCipherSuites[0xa6] = false;
		FCipherSuites[0xa1] = false;
		FCipherSuites[0xa2] = false;
		FCipherSuites[0x53] = false;
		FCipherSuites[0x54] = false;
		FCipherSuites[0x55] = false;
		FCipherSuites[0x56] = false;
		FCipherSuites[0x57] = false;
		FCipherSuites[0x58] = false;
		FCipherSuites[0x59] = false;
		FCipherSuites[0x5a] = false;
		FCipherSuites[0x5b] = false;
		FCipherSuites[0x5c] = false;
		FCipherSuites[0x5d] = false;
		FCipherSuites[0x5e] = false;
		FCipherSuites[0x5f] = false;
		FCipherSuites[0x60] = false;
		FCipherSuites[0x61] = false;
		FCipherSuites[0x62] = false;
		FCipherSuites[0x63] = false;
		FCipherSuites[0x64] = false;
		FCipherSuites[0x65] = false;
		FCipherSuites[0x66] = false;
		FCipherSuites[0x67] = false;
		FCipherSuites[0x68] = false;
		FCipherSuites[0x69] = false;
		FCipherSuites[0x6a] = false;
		FCipherSuites[0x6b] = false;
		FDTLSPacketWindow = (boolean[])ArrayHelper.resize(FDTLSPacketWindow, new boolean[64], false, true);
		FDTLSPrevPacketWindow = (boolean[])ArrayHelper.resize(FDTLSPrevPacketWindow, new boolean[64], false, true);
		FCertTypeHandlers = new ArrayList();
		FVersions = (short)48;
		FCompressionAlgorithms = (boolean[])ArrayHelper.resize(FCompressionAlgorithms, new boolean[2], false, true);
		FCompressionAlgorithms[0] = true;
		FCompressionAlgorithms[1] = false;
		FOptions = 0;
		FDTLSFlight = new ArrayList();
		FDTLSIncomingFlight = new ArrayList();
		FDatagramSize = 2048;
		FSplitLongData = false;
		FDTLSLastFlightMinSeq = -1;
		FDTLSLastFlightMaxSeq = -1;
		if (!retransmissionTimerNeeded())
		{
			FDTLSRetransmissionTimer = null;
		}
		else
		{
			FDTLSRetransmissionTimer = new TElSSLRetransmissionTimer();
			FTimerValue = 1000;
			FDTLSRetransmissionTimer.setInterval(1000);
			FDTLSRetransmissionTimer.setOnTimer(new TNotifyEvent(this, "handleDTLSRetransmissionTimer", new Class[]{DestructibleObject.class}));
		}
		FUseRetransmissionTimer = false;
		FAutoAdjustTimerValue = true;
		FSharedResource = new TElSharedResource();
		FUseDTLS = false;
		FTotalBytesSent = 0L;
		FTotalBytesReceived = 0L;
		FRenegotiationAttackPreventionMode = TSBRenegotiationAttackPreventionMode.rapmCompatible;
		FHeartbeatAllowResponse = false;
		FHeartbeatAllowRequest = false;
		FHeartbeatPayload = SBUtils.emptyArray();
		FConnectionInfo = createConnectionInfo();
		FRemoteSigningParams = new TElRemoteSigningParams();
		FRemoteSigningParams.setCertificateIndex(-1);
		FKeyShareInfos = new ArrayList();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// --- net: the record layer and handshake, handed on to the platform's TLS engine ---
	// The client and server subclasses create a javax.net.ssl.SSLEngine for their side; the
	// engine's records travel through OnSend and OnReceive, and plaintext comes out through OnData.

	protected javax.net.ssl.SSLEngine FEngine;
	protected java.nio.ByteBuffer FEngineIn = java.nio.ByteBuffer.allocate(0);
	protected boolean FEngineHandshakeDone;

	/** The version flag (sbSSL3 .. sbTLS13) of a JSSE protocol name, 0 when unknown. */
	public static short engineVersionFlag(String protocol)
	{
		switch (protocol == null ? "" : protocol)
		{
			case "SSLv3": return SBSSLConstants.sbSSL3;
			case "TLSv1": return SBSSLConstants.sbTLS1;
			case "TLSv1.1": return SBSSLConstants.sbTLS11;
			case "TLSv1.2": return SBSSLConstants.sbTLS12;
			case "TLSv1.3": return SBSSLConstants.sbTLS13;
			case "DTLSv1.0": return SBSSLConstants.sbTLS11;
			case "DTLSv1.2": return SBSSLConstants.sbTLS12;
			default: return 0;
		}
	}

	/** The library's index of a JSSE cipher-suite name, or SB_SUITE_UNKNOWN. */
	public static short engineSuiteIndex(String jsseName)
	{
		String n = jsseName.replaceFirst("^(TLS|SSL)_", "").replace("_WITH_", "_").replace("_EXPORT", "")
			.replace("AES_128", "AES128").replace("AES_256", "AES256").replace("CAMELLIA_128", "CAMELLIA128")
			.replace("CAMELLIA_256", "CAMELLIA256").replace("3DES_EDE", "3DES").replace("_CBC", "").replace("_anon", "_ANON");
		for (short i = 0; i < SBSSLConstants.SSLCipherSuiteNames.length; i++)
		{
			String name = SBSSLConstants.SSLCipherSuiteNames[i];
			if (name != null && name.length() > 0 && name.replace("_EXPORT", "").equalsIgnoreCase(n)
				&& name.contains("EXPORT") == jsseName.contains("EXPORT"))
				return i;
		}
		return SBSSLConstants.SB_SUITE_UNKNOWN;
	}

	/** Enables the engine's protocols and suites that Versions and the cipher-suite switches allow, best priority first. */
	protected void engineConfigure(javax.net.ssl.SSLEngine engine)
	{
		java.util.List<String> protocols = new java.util.ArrayList<String>();
		for (String p : engine.getSupportedProtocols())
		{
			short flag = engineVersionFlag(p);
			if (flag != 0 && versionEnabled(flag))
				protocols.add(p);
		}
		if (!protocols.isEmpty())
			engine.setEnabledProtocols(protocols.toArray(new String[0]));
		java.util.List<String> suites = new java.util.ArrayList<String>();
		for (String c : engine.getSupportedCipherSuites())
		{
			short idx = engineSuiteIndex(c);
			if (idx > 0 && getCipherSuite(idx))
				suites.add(c);
		}
		suites.sort((a, b) -> getCipherSuitePriority(engineSuiteIndex(b)) - getCipherSuitePriority(engineSuiteIndex(a)));
		if (!suites.isEmpty())
			engine.setEnabledCipherSuites(suites.toArray(new String[0]));
	}

	/** Starts the handshake on engine; its first flight goes out through OnSend. */
	protected final void engineStart(javax.net.ssl.SSLEngine engine)
	{
		FEngine = engine;
		FEngineIn = java.nio.ByteBuffer.allocate(0);
		FEngineHandshakeDone = false;
		try
		{
			engine.beginHandshake();
			enginePump();
		}
		catch (javax.net.ssl.SSLException e)
		{
			engineFail(e);
		}
	}

	/** Reads what OnReceive has and hands it to the engine; returns the count read. */
	protected final int engineReceive()
	{
		byte[] buf = new byte[SBSSLCommon.SSLBufferSize];
		TSBInteger count = new TSBInteger();
		if (FOnReceive.method.method != null)
			FOnReceive.invoke(this, buf, buf.length, count);
		if (count.value <= 0)
			return 0;
		FTotalBytesReceived += count.value;
		if (!FEnabled)
		{
			if (FOnData.method.method != null)
				FOnData.invoke(this, SBBufferUtils.cloneArray(buf, 0, count.value));
			return count.value;
		}
		if (FEngine == null)
			return count.value; // no session: what arrives after the close is dropped
		java.nio.ByteBuffer joined = java.nio.ByteBuffer.allocate(FEngineIn.remaining() + count.value);
		joined.put(FEngineIn).put(buf, 0, count.value).flip();
		FEngineIn = joined;
		try
		{
			enginePump();
		}
		catch (javax.net.ssl.SSLException e)
		{
			engineFail(e);
		}
		return count.value;
	}

	/** Encrypts len bytes of data into records and sends them; plain when the layer is disabled. */
	protected final void engineWrite(byte[] data, int offset, int len)
	{
		if (!FEnabled)
		{
			engineSendRaw(SBBufferUtils.cloneArray(data, offset, len));
			return;
		}
		if (FEngine == null)
			throw new EElSSLError(SBSSLConstants.ERROR_SSL_NOT_ACTIVE, 0, "TLS session is not active");
		try
		{
			java.nio.ByteBuffer src = java.nio.ByteBuffer.wrap(data, offset, len);
			do
			{
				java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(FEngine.getSession().getPacketBufferSize());
				javax.net.ssl.SSLEngineResult r = FEngine.wrap(src, out);
				engineSendBuffer(out);
				if (r.getStatus() != javax.net.ssl.SSLEngineResult.Status.OK)
					break;
				if (r.bytesConsumed() == 0 && r.bytesProduced() == 0)
				{
					enginePump();
					if (FEngine == null || FEngine.getHandshakeStatus() == javax.net.ssl.SSLEngineResult.HandshakeStatus.NEED_UNWRAP)
						throw new EElSSLError(SBSSLConstants.ERROR_SSL_NOT_ACTIVE, 0, "TLS session is not active");
				}
			}
			while (src.hasRemaining());
			enginePump();
		}
		catch (javax.net.ssl.SSLException e)
		{
			engineFail(e);
		}
	}

	/** Sends close_notify and ends the session. */
	protected final void engineClose()
	{
		if (FEngine == null)
			return;
		FActive = false;
		FEngine.closeOutbound();
		try
		{
			// an engine past its handshake asks for no wrap after closeOutbound: close_notify is wrapped here
			java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(FEngine.getSession().getPacketBufferSize());
			FEngine.wrap(java.nio.ByteBuffer.allocate(0), out);
			engineSendBuffer(out);
			enginePump();
		}
		catch (javax.net.ssl.SSLException e)
		{
			// the peer may already be gone; the session is over either way
		}
		FEngine = null;
		FActive = false;
	}

	/** Drives the handshake and unwraps what has arrived until the engine needs more input. */
	protected final void enginePump() throws javax.net.ssl.SSLException
	{
		javax.net.ssl.SSLEngine engine = FEngine;
		while (engine != null)
		{
			javax.net.ssl.SSLEngineResult.HandshakeStatus hs = engine.getHandshakeStatus();
			if (hs == javax.net.ssl.SSLEngineResult.HandshakeStatus.NEED_TASK)
			{
				Runnable task;
				while ((task = engine.getDelegatedTask()) != null)
					task.run();
				continue;
			}
			if (hs == javax.net.ssl.SSLEngineResult.HandshakeStatus.NEED_WRAP)
			{
				java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
				javax.net.ssl.SSLEngineResult r = engine.wrap(java.nio.ByteBuffer.allocate(0), out);
				engineSendBuffer(out);
				engineCheckFinished(r.getHandshakeStatus());
				if (r.getStatus() == javax.net.ssl.SSLEngineResult.Status.CLOSED)
				{
					engineClosed();
					return;
				}
				continue;
			}
			if (!FEngineIn.hasRemaining() && hs != javax.net.ssl.SSLEngineResult.HandshakeStatus.NEED_UNWRAP_AGAIN)
				return;
			java.nio.ByteBuffer plain = java.nio.ByteBuffer.allocate(engine.getSession().getApplicationBufferSize() + 64);
			javax.net.ssl.SSLEngineResult r = engine.unwrap(FEngineIn, plain);
			plain.flip();
			engineCheckFinished(r.getHandshakeStatus());
			if (plain.hasRemaining() && FOnData.method.method != null)
			{
				byte[] data = new byte[plain.remaining()];
				plain.get(data);
				FOnData.invoke(this, data);
			}
			if (r.getStatus() == javax.net.ssl.SSLEngineResult.Status.CLOSED)
			{
				engineClosed();
				return;
			}
			if (r.getStatus() == javax.net.ssl.SSLEngineResult.Status.BUFFER_UNDERFLOW)
				return;
		}
	}

	private void engineCheckFinished(javax.net.ssl.SSLEngineResult.HandshakeStatus hs)
	{
		if (hs == javax.net.ssl.SSLEngineResult.HandshakeStatus.FINISHED && !FEngineHandshakeDone)
		{
			FEngineHandshakeDone = true;
			FActive = true;
			javax.net.ssl.SSLSession session = FEngine.getSession();
			FVersion = engineVersionFlag(session.getProtocol());
			engineHandshakeFinished(session);
			if (FOnCiphersNegotiated.method.method != null)
				FOnCiphersNegotiated.invoke(this);
			if (FOnOpenConnection.method.method != null)
				FOnOpenConnection.invoke(this);
		}
	}

	/** Called once the handshake has finished; the sides fill their connection info here. */
	protected void engineHandshakeFinished(javax.net.ssl.SSLSession session)
	{
	}

	/** Called when the peer closed the session. */
	protected void engineClosed()
	{
		boolean wasActive = FActive;
		FActive = false;
		FEngine = null;
		if (wasActive && FOnError.method.method != null)
			FOnError.invoke(this, SBSSLConstants.ERROR_SSL_CLOSE_NOTIFY, false, true);
	}

	/** Reports a failed handshake or record as a fatal error and ends the session. */
	protected void engineFail(javax.net.ssl.SSLException e)
	{
		int code = SBSSLConstants.ERROR_SSL_HANDSHAKE_FAILURE;
		for (Throwable t = e; t != null; t = t.getCause())
			if (t instanceof java.security.cert.CertificateException)
				code = SBSSLConstants.ERROR_SSL_BAD_CERTIFICATE;
		if (FEngine != null)
		{
			FEngine.closeOutbound();
			try
			{
				enginePump();
			}
			catch (javax.net.ssl.SSLException ignored)
			{
				// the alert could not be sent; the error below still ends the session
			}
		}
		FEngine = null;
		FActive = false;
		if (FOnError.method.method != null)
			FOnError.invoke(this, code, true, false);
	}

	private void engineSendBuffer(java.nio.ByteBuffer out)
	{
		out.flip();
		if (out.hasRemaining())
		{
			byte[] data = new byte[out.remaining()];
			out.get(data);
			engineSendRaw(data);
		}
	}

	private void engineSendRaw(byte[] data)
	{
		FTotalBytesSent += data.length;
		if (FOnSend.method.method != null)
			FOnSend.invoke(this, data);
	}

	/** The certificates of an engine chain as library certificates, leaf first. */
	public static obnorix.Base.TElMemoryCertStorage engineChain(java.security.cert.Certificate[] chain)
	{
		obnorix.Base.TElMemoryCertStorage storage = new obnorix.Base.TElMemoryCertStorage(null);
		if (chain != null)
			for (java.security.cert.Certificate c : chain)
			{
				try
				{
					obnorix.Base.TElX509Certificate cert = new obnorix.Base.TElX509Certificate();
					cert.loadFromBuffer(c.getEncoded());
					storage.add(cert, false);
				}
				catch (java.security.cert.CertificateEncodingException e)
				{
					// a certificate the platform cannot encode is left out
				}
			}
		return storage;
	}
}
