package obnorix.PKI;

import support.ArrayHelper;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;

class TElPKCS11CryptoKey extends TElCustomCryptoKey
{
	protected int FAlgorithm;
	protected byte[] FCurveOID;
	protected byte[] FDSAG;
	protected byte[] FDSAP;
	protected byte[] FDSAQ;
	protected byte[] FDSAY;
	protected byte[] FECQ;
	protected byte[] FPrivateKeyBlob;
	protected byte[] FPublicKeyBlob;
	protected byte[] FRSAE;
	//RSA-specific params
	protected byte[] FRSAM;
	
	protected boolean FRawPublicKey;

	@Override
	public boolean equals(TElCustomCryptoKey Key, boolean ComparePrivate, TElCPParameters CryptoParams)
	{
		boolean Result = false;
		SBUtils.emptyArray();
		SBUtils.emptyArray();
		if (Key.getAlgorithm() == getAlgorithm())
		{
			// Either key being secret and not exportable aborts the comparison with an exception
			// rather than returning false, before any material is read.
			if (((Key.getIsSecret()) && !(Key.getIsExportable())) || ((getIsSecret()) && !(getIsExportable())))
			{
				{
					throw new EElPKCS11CryptoProviderError(88107, "Failed to export secret key");
				}
			}
			// RSA key
			if (getAlgorithm() == 29697)
			{
				// MGF algorithm and key format buffers are compared by reference
				boolean Matches = (Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null) == getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null)) && (Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null) == getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null));
				byte[] M = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M), null);
				// A null and an empty buffer both count as length zero, so two absent moduli
				// match.
				Matches = Matches && ((M == null) ? 0 : M.length) == ((FRSAM == null) ? 0 : FRSAM.length) && (SBBufferUtils.compareMem(FRSAM, 0, M, 0, ((FRSAM == null) ? 0 : FRSAM.length)));
				byte[] E = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_E), null);
				Matches = Matches && ((E == null) ? 0 : E.length) == ((FRSAE == null) ? 0 : FRSAE.length) && (SBBufferUtils.compareMem(FRSAE, 0, E, 0, ((FRSAE == null) ? 0 : FRSAE.length)));
				byte[] D = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_D), null);
				// The own private exponent comes through getKeyProp, while M and E are read from
				// the fields directly.
				byte[] OwnD = getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_D), null);
				if (Matches && ((D == null) ? 0 : D.length) == ((OwnD == null) ? 0 : OwnD.length) && (SBBufferUtils.compareMem(OwnD, 0, D, 0, ((OwnD == null) ? 0 : OwnD.length))))
				{
					Result = true;
				}
			}
			// DSA key
			else if (getAlgorithm() == 29698)
			{
				byte[] P = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), null);
				boolean Matches = ((P == null) ? 0 : P.length) == ((FDSAP == null) ? 0 : FDSAP.length) && (SBBufferUtils.compareMem(FDSAP, 0, P, 0, ((FDSAP == null) ? 0 : FDSAP.length)));
				byte[] Q = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
				Matches = Matches && ((Q == null) ? 0 : Q.length) == ((FDSAQ == null) ? 0 : FDSAQ.length) && (SBBufferUtils.compareMem(FDSAQ, 0, Q, 0, ((FDSAQ == null) ? 0 : FDSAQ.length)));
				byte[] G = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), null);
				Matches = Matches && ((G == null) ? 0 : G.length) == ((FDSAG == null) ? 0 : FDSAG.length) && (SBBufferUtils.compareMem(FDSAG, 0, G, 0, ((FDSAG == null) ? 0 : FDSAG.length)));
				byte[] X = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_X), null);
				byte[] OwnX = getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_X), null);
				Matches = Matches && ((X == null) ? 0 : X.length) == ((OwnX == null) ? 0 : OwnX.length) && (SBBufferUtils.compareMem(OwnX, 0, X, 0, ((OwnX == null) ? 0 : OwnX.length)));
				byte[] Y = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
				if (Matches && ((Y == null) ? 0 : Y.length) == ((FDSAY == null) ? 0 : FDSAY.length) && (SBBufferUtils.compareMem(FDSAY, 0, Y, 0, ((FDSAY == null) ? 0 : FDSAY.length))))
				{
					Result = true;
				}
			}
			// EC keys
			else if (FAlgorithm == 29701 || FAlgorithm == 29702)
			{
				byte[] curveOID = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE), null);
				Result = SBBufferUtils.compareContent(FCurveOID, curveOID);
				if (!Result)
				{
					return Result;
				}

				byte[] q = Key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), null);
				// The public point is compared only when both sides hold a non-empty one;
				// otherwise a matching curve OID alone makes the keys equal.
				if ((q != null) && (q.length > 0) && (FECQ != null) && (FECQ.length > 0))
				{
					return SBBufferUtils.compareContent(q, FECQ);
				}

				return Result;
			}
		}
		return Result;
	}

	@Override
	public void exportPublic(byte[][] Buffer, int Index, int[] Size, TElCPParameters CryptoParams)
	{
		byte[] byteBuffer = new byte[0];
		if (FAlgorithm == 29701 || FAlgorithm == 29702)
		{
			// An empty Size or Buffer is a size query: the required length is written to Size and
			// nothing is copied.
			if (Size[0] == 0 || Buffer[0] == null || Buffer[0].length == 0)
			{
				Size[0] = (FECQ == null) ? 0 : FECQ.length;
			}
			else
			{
				// A buffer shorter than the data throws instead of truncating; on success Size is
				// set to the bytes actually written.
				if (((FECQ == null) ? 0 : FECQ.length) > Size[0])
				{
					{
						throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");
					}
				}
				Size[0] = (FECQ == null) ? 0 : FECQ.length;
				SBBufferUtils.sbMove(FECQ, 0, Buffer[0], Index, Size[0]);
			}
		}
		else if (FAlgorithm == 29698)
		{
			TElASN1SimpleTag evTag = TElASN1SimpleTag.createInstance();
			try
			{
				// Tag 2 is the ASN.1 INTEGER, so the DSA public value Y is exported DER-wrapped
				// rather than raw.
				evTag.setTagId((byte)2);
				evTag.setContent(FDSAY);
				byte[][] TmpBuffer = new byte[1][];
				ArrayHelper.initElement(TmpBuffer, 0);
				TmpBuffer[0] = byteBuffer;
				int[] TmpSize = {0};
				// This first encode into an empty buffer with size 0 only measures the encoded
				// length Sz.
				evTag.saveToBuffer(TmpBuffer, TmpSize);
				byte[] Buf = TmpBuffer[0];
				int Sz = TmpSize[0];
				// Only Size[0] == 0 is treated as a query here; a nonzero Size below Sz throws.
				if (Size[0] == 0 || Size[0] < Sz)
				{
					if (Size[0] == 0)
					{
						Size[0] = Sz;
					}
					else
					{
						{
							throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");
						}
					}
				}
				else
				{
					// The encode is run again into an array of exactly Sz bytes, then copied to
					// the caller at Index.
					byte[] Resized = (byte[]) ArrayHelper.resizeArray(Buf, new byte[Sz], false, true);
					byte[][] OutBuffer = new byte[1][];
					ArrayHelper.initElement(OutBuffer, 0);
					OutBuffer[0] = Resized;
					int[] OutSize = {Size[0]};
					evTag.saveToBuffer(OutBuffer, OutSize);
					Buf = OutBuffer[0];
					Size[0] = OutSize[0];
					SBBufferUtils.sbMove(Buf, 0, Buffer[0], Index, Size[0]);
				}
			}
			finally
			{
				// freeAndNil works through an array slot, so evTag is reassigned from it
				// afterwards.
				Object[] ITmp1 = {evTag};
				SBUtils.freeAndNil(ITmp1);
				evTag = (TElASN1SimpleTag)ITmp1[0];
			}
		}
		else
		{
			// The blob is rebuilt before measuring so the reported size matches the current
			// FRawPublicKey setting.
			recalculatePublicKeyBlob(FRawPublicKey);
			if (Size[0] == 0 || Buffer[0] == null || Buffer[0].length == 0)
			{
				Size[0] = (FPublicKeyBlob == null) ? 0 : FPublicKeyBlob.length;
			}
			else
			{
				if (((FPublicKeyBlob == null) ? 0 : FPublicKeyBlob.length) > Size[0])
				{
					{
						throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");
					}
				}
				Size[0] = (FPublicKeyBlob == null) ? 0 : FPublicKeyBlob.length;
				SBBufferUtils.sbMove(FPublicKeyBlob, 0, Buffer[0], Index, Size[0]);
			}
		}
	}

	@Override
	public void exportSecret(byte[][] Buffer, int Index, int[] Size, TElCPParameters CryptoParams)
	{
		// A non-exportable key reports size 0 instead of throwing, unlike equals.
		if (!(getIsExportable()))
		{
			Size[0] = 0;
		}
		else
		{
			if (Size[0] == 0 || Buffer[0] == null || Buffer[0].length == 0)
			{
				Size[0] = (FPrivateKeyBlob == null) ? 0 : FPrivateKeyBlob.length;
			}
			else
			{
				if (((FPrivateKeyBlob == null) ? 0 : FPrivateKeyBlob.length) > Size[0])
				{
					{
						throw new EElPKCS11CryptoProviderError(88080, "Buffer is too small");
					}
				}
				Size[0] = (FPrivateKeyBlob == null) ? 0 : FPrivateKeyBlob.length;
				SBBufferUtils.sbMove(FPrivateKeyBlob, 0, Buffer[0], Index, Size[0]);
			}
		}
	}

}
