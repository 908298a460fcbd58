package obnorix.PKI;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBECCommon;
import obnorix.Base.SBRSA;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElECDomainParameters;
import support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

class TElPKCS11CryptoKey extends TElCustomCryptoKey {

	protected int FAlgorithm;

	protected byte[] FCurveOID;

	protected byte[] FDSAG;

	protected byte[] FDSAP;

	protected byte[] FDSAQ;

	protected byte[] FDSAY;

	protected boolean FDisposeTokenObject;

	protected boolean FECCompressPoints;

	protected byte[] FECD;

	protected boolean FECHybridPoints;

	protected byte[] FECQ;

	protected byte[] FECQX;

	protected byte[] FECQY;

	protected byte[] FIV;

	protected boolean FInMemoryPublicKey;

	protected byte[] FKeyID;

	protected byte[] FKeySubject;

	protected byte[] FPrivateKeyBlob;

	protected long FPubHandle;

	protected byte[] FPublicKeyBlob;

	protected byte[] FRSAE;

	protected byte[] FRSAM;

	protected boolean FRawPublicKey;

	protected long FHandle;

	protected long FSessionHandle;

	protected TElECDomainParameters FECDomainParameters;


	/**
	 * Re-reads public key material from the token for the current algorithm. It then rebuilds the
	 * cached encoded forms: the RSA blob, trimmed DSA parameters, or EC coordinates and domain
	 * parameters. Algorithms not listed leave the cached fields untouched.
	 */
	public final void reloadPublicKeyInfo() {
		if (FDisposeTokenObject) {
			dropObject();
		}

		byte[] LModulus;
		byte[] LExponent;
		byte[] LP;
		byte[] LQ;
		byte[] LGen;
		byte[] LY;
		byte[] LOID;
		byte[] LQBuf;
		byte[][] lqBufR;
		int[] lqntLenR;
		byte[][] lqBufR1;
		int[] lqntLenR1;
		int blobSize;
		FInMemoryPublicKey = false;
		switch (FAlgorithm) {
		case 29697: // RSA
			((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
			try {
				LModulus = TElPKCS11Utils.getBufferTypeAttribute(
						TElPKCS11Utils.class,
						((TElPKCS11CryptoProvider)getCryptoProvider()).FModule,
						FSessionHandle,
						FHandle,
						288L /* CKA_MODULUS */,
						SBUtils.emptyArray()
				);
				LExponent = TElPKCS11Utils.getBufferTypeAttribute(
						TElPKCS11Utils.class,
						((TElPKCS11CryptoProvider)getCryptoProvider()).FModule,
						FSessionHandle,
						FHandle,
						290L /* CKA_PUBLIC_EXPONENT */,
						SBUtils.emptyArray()
				);
			} finally {
				((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
			}
			// The values are stored exactly as the token reported them, and trimParams normalises
			// them afterwards.
			FRSAM = LModulus;
			FRSAE = LExponent;
			// Fall back to the configured default exponent when the token reports none or zero.
			if ((LExponent == null) || (LExponent.length == 0) || ((LExponent != null) && (LExponent.length == 1) && ((LExponent[0] & 0xFF) == 0))) {
				FRSAE = SBBufferUtils.cloneArray(((TElPKCS11CryptoProviderOptions)getCryptoProvider().getOptions()).getDefaultRSAPublicExponent());
			}
			trimParams();

			// First pass only reports the size of the encoded key.
			lqBufR = new byte[1][];
			ArrayHelper.initializeArray(lqBufR, 0);
			lqBufR[0] = FPublicKeyBlob;
			lqntLenR = new int[] {0};
			SBRSA.encodePublicKey(
					FRSAM,
					FRSAE,
					TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION),
					lqBufR,
					lqntLenR,
					FRawPublicKey);
			FPublicKeyBlob = lqBufR[0];
			blobSize = lqntLenR[0];
			// Size the buffer to the length reported by the first pass, so the second pass can
			// write the whole encoding.
			FPublicKeyBlob = (byte[])ArrayHelper.resizeArray(FPublicKeyBlob, new byte[blobSize], false, true);
			lqBufR1 = new byte[1][];
			ArrayHelper.initializeArray(lqBufR1, 0);
			lqBufR1[0] = FPublicKeyBlob;
			lqntLenR1 = new int[] {blobSize};
			SBRSA.encodePublicKey(
					FRSAM,
					FRSAE,
					TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION),
					lqBufR1,
					lqntLenR1,
					FRawPublicKey);
			FPublicKeyBlob = lqBufR1[0];
			// The second pass may report a shorter length than the first. The blob is cut to the
			// length actually written.
			FPublicKeyBlob = (byte[])ArrayHelper.resizeArray(FPublicKeyBlob, new byte[lqntLenR1[0]], false, true);
			break;
		case 29698: // DSA
			((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
			try {
				LP = TElPKCS11Utils.getBufferTypeAttribute(
						TElPKCS11Utils.class,
						((TElPKCS11CryptoProvider)getCryptoProvider()).FModule,
						FSessionHandle,
						FHandle,
						304L /* CKA_PRIME */,
						SBUtils.emptyArray()
				);
				LQ = TElPKCS11Utils.getBufferTypeAttribute(
						TElPKCS11Utils.class,
						((TElPKCS11CryptoProvider)getCryptoProvider()).FModule,
						FSessionHandle,
						FHandle,
						305L /* CKA_SUBPRIME */,
						SBUtils.emptyArray()
				);
				LGen = TElPKCS11Utils.getBufferTypeAttribute(
						TElPKCS11Utils.class,
						((TElPKCS11CryptoProvider)getCryptoProvider()).FModule,
						FSessionHandle,
						FHandle,
						306L /* CKA_BASE */,
						SBUtils.emptyArray()
				);
				// The DSA public value is read from the separate public-key object. It stays empty
				// when no public handle has been set.
				LY = (FPubHandle != 0) ? TElPKCS11Utils.getBufferTypeAttribute(
						TElPKCS11Utils.class,
						((TElPKCS11CryptoProvider)getCryptoProvider()).FModule,
						FSessionHandle,
						FPubHandle,
						17L /* CKA_VALUE */,
						SBUtils.emptyArray()
				) : SBUtils.emptyArray();
			} finally {
				((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
			}
			FDSAP = LP;
			FDSAQ = LQ;
			FDSAG = LGen;
			FDSAY = LY;
			trimDSAParams();
			break;
		case 29701: // EC keys
		case 29702:
			((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
			try {
				LOID = TElPKCS11Utils.getBufferTypeAttribute(
						TElPKCS11Utils.class,
						((TElPKCS11CryptoProvider)getCryptoProvider()).FModule,
						FSessionHandle,
						FHandle,
						384L /* CKA_EC_PARAMS */,
						SBUtils.emptyArray()
				);
				// The curve OID is only replaced when the token returns EC parameters. Otherwise a
				// curve set earlier through setKeyProp is kept.
				if ((LOID != null) && (LOID.length > 0)) {
					FCurveOID = SBASN1Tree.unformatAttributeValue(
							(byte[])LOID,
							(int[])((new int[1])));
				}
				LQBuf = TElPKCS11Utils.getBufferTypeAttribute(
						TElPKCS11Utils.class,
						((TElPKCS11CryptoProvider)getCryptoProvider()).FModule,
						FSessionHandle,
						FHandle,
						385L /* CKA_EC_POINT */,
						SBUtils.emptyArray()
				);
				// When the private-key object reports no EC point, the point is read from the
				// paired public-key object instead, if one is known.
				if (((LQBuf == null) || (LQBuf.length == 0)) && (FPubHandle != 0)) {
					LQBuf = TElPKCS11Utils.getBufferTypeAttribute(
							TElPKCS11Utils.class,
							((TElPKCS11CryptoProvider)getCryptoProvider()).FModule,
							FSessionHandle,
							FPubHandle,
							385L /* CKA_EC_POINT */,
							SBUtils.emptyArray()
					);
				}
			} finally {
				((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
			}
			// The point is unwrapped outside the provider lock. It may be empty when neither
			// object returned a point.
			FECQ = SBASN1Tree.unformatAttributeValue((byte[])LQBuf, (int[])((new int[1])));

			updateECDomainParameters();
			break;
		default:
		}
	}

	@Override
	public void reset() {
		if (FHandle != 0) {
			dropObject();
		}
		FHandle = 0L;
		FPubHandle = 0;
		FSessionHandle = 0L;
		FPrivateKeyBlob = new byte[0];
		FPublicKeyBlob = new byte[0];
		FRawPublicKey = false;
		FAlgorithm = 32767;
		FDisposeTokenObject = false;
		FIV = new byte[0];
		FInMemoryPublicKey = false;
		FCurveOID = SBUtils.emptyArray();
		FECQ = new byte[0];
		FECD = new byte[0];
		// FECDomainParameters must already exist here, because reset calls into it.
		FECDomainParameters.reset();
		FECCompressPoints = false;
		FECHybridPoints = false;
		FECQX = new byte[0];
		FECQY = new byte[0];
	}

	@Override
	public void setIV(byte[] value) {
		FIV = SBBufferUtils.cloneArray(value);
	}

	@Override
	public void setKeyAttribute(byte[] id, byte[] value, boolean replace) {
	}

	@Override
	public void setKeyProp(byte[] id, byte[] value) {
		if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE)) {
			FHandle = SBCryptoProvUtils.getInt64PropFromBuffer(value, 0);
			// Public key data is reloaded only once both the key and session handles are non-zero.
			// Because of this, the two handles can be set in either order.
			if ((FSessionHandle != 0) && (FHandle != 0)) {
				reloadPublicKeyInfo();
			}
		} else
			if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE)) {
				FSessionHandle = SBCryptoProvUtils.getInt64PropFromBuffer(value, 0);
				if ((FSessionHandle == 0) || (FHandle == 0)) {
					return;
				}
				reloadPublicKeyInfo();
			} else
				if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE)) {
					FPubHandle = SBCryptoProvUtils.getInt64PropFromBuffer(value, 0);
					// A public-key handle triggers a reload even when no private handle is set, as
					// long as a session exists.
					if ((FSessionHandle == 0) || ((FHandle == 0) && (FPubHandle == 0))) {
						return;
					}
					reloadPublicKeyInfo();
				} else
					if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_RSA_RAWKEY)) {
						// Changing the raw-key flag does not re-encode the public blob. It takes
						// effect on the next reload.
						FRawPublicKey = SBCryptoProvUtils.getBoolFromBuffer(value, false);
					} else
						if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_DSA_P)) {
							FDSAP = SBBufferUtils.cloneArray(value);
						} else
							if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_DSA_Q)) {
								FDSAQ = SBBufferUtils.cloneArray(value);
							} else
								if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_DSA_G)) {
									FDSAG = SBBufferUtils.cloneArray(value);
								} else
									if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_DSA_Y)) {
										FDSAY = SBBufferUtils.cloneArray(value);
									} else
										if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_PKCS11_ID) || SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_ID)) {
											FKeyID = SBBufferUtils.cloneArray(value);
										} else
											if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_PKCS11_SUBJECT) || SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_SUBJECT)) {
												FKeySubject = SBBufferUtils.cloneArray(value);
											} else
												if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_EC_CURVE)) {
													FCurveOID = SBBufferUtils.cloneArray(value);
												} else
													if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_EC_Q)) {
														FECQ = SBBufferUtils.cloneArray(value);
													} else
														if (SBBufferUtils.compareContent(id, SBCryptoProv.SB_KEYPROP_EC_D)) {
															FECD = SBBufferUtils.cloneArray(value);
														}
	}

	@Override
	public void setMode(final int value) {
		// Cipher modes cannot be set on a token-backed key. Every call throws.
		throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
	}

	@Override
	public void setValue(final byte[] value) {
		SBCryptoProvPKCS11NestedVars o = new SBCryptoProvPKCS11NestedVars();
		o.self = this;
		// Only symmetric and MAC keys accept a raw value. Any object already held is dropped
		// before the new one is acquired.
		if (!SBConstants.isSymmetricKeyAlgorithm(FAlgorithm) && !SBConstants.isMACAlgorithm(FAlgorithm)) {
			throw new EElPKCS11CryptoProviderError(88103, "Cannot access value for a non-symmetric key algorithm");
		}

		if (FHandle != 0L) {
			dropObject();
		}

		acquireObject(o, false, value);
	}

	public final void trimDSAParams() {
		FDSAP = SBCryptoProvPKCS11.trimParam(FDSAP);
		FDSAQ = SBCryptoProvPKCS11.trimParam(FDSAQ);
		FDSAG = SBCryptoProvPKCS11.trimParam(FDSAG);
		FDSAY = SBCryptoProvPKCS11.trimParam(FDSAY);
	}

	public final void trimParams() {
		FRSAM = SBCryptoProvPKCS11.trimParam(FRSAM);
		FRSAE = SBCryptoProvPKCS11.trimParam(FRSAE);
	}

	@Override
	public void update(TElCPParameters params) {
	}

	public final void updateECDomainParameters() {
		FECDomainParameters.reset();
		// The domain parameters are reset on every call, so a curve from an earlier key does not
		// remain when no OID is present.
		if ((FCurveOID != null) && (FCurveOID.length > 0)) {
			FECDomainParameters.setCurveOID(FCurveOID);
		}

		if ((FECQ != null) && (FECQ.length > 0)) {
			// The first byte of the encoded point gives its SEC1 form: 2 or 3 means compressed, 4
			// uncompressed, and 6 or 7 hybrid. It drives the point-format flags set at the end.
			final int cpType = FECQ[0] & 255;
			int FECQXLen;
			int FECQY_Len;
			byte[][] lqBufR;
			int[] lqntLenR;
			byte[][] lqBufR1;
			int[] lqntLenR1;

			// First pass only reports the coordinate lengths.
			lqBufR = new byte[1][];
			ArrayHelper.initializeArray(lqBufR, 0);
			lqBufR[0] = FECQX;
			lqntLenR = new int[] {0};
			lqBufR1 = new byte[1][];
			ArrayHelper.initializeArray(lqBufR1, 0);
			lqBufR1[0] = FECQY;
			lqntLenR1 = new int[] {0};
			SBECCommon.bufferToPoint(
					(byte[])FECQ,
					(TElECDomainParameters)FECDomainParameters,
					lqBufR,
					lqntLenR,
					lqBufR1,
					lqntLenR1
					);
			FECQX = lqBufR[0];
			FECQXLen = lqntLenR[0];
			FECQY = lqBufR1[0];
			FECQY_Len = lqntLenR1[0];
			// If either coordinate length comes back zero, the point could not be split for this
			// curve. The method returns without touching the point-format flags.
			if ((FECQXLen == 0) || (FECQY_Len == 0)) {
				return;
			}

			FECQX = (byte[])ArrayHelper.resizeArray(FECQX, new byte[FECQXLen], false, true);
			FECQY = (byte[])ArrayHelper.resizeArray(FECQY, new byte[FECQY_Len], false, true);
			lqBufR = new byte[1][];
			ArrayHelper.initializeArray(lqBufR, 0);
			lqBufR[0] = FECQX;
			lqntLenR = new int[] {FECQXLen};
			lqBufR1 = new byte[1][];
			ArrayHelper.initializeArray(lqBufR1, 0);
			lqBufR1[0] = FECQY;
			lqntLenR1 = new int[] {FECQY_Len};
			SBECCommon.bufferToPoint(
					(byte[])FECQ,
					(TElECDomainParameters)FECDomainParameters,
					lqBufR,
					lqntLenR,
					lqBufR1,
					lqntLenR1
					);
			FECQX = lqBufR[0];
			FECQXLen = lqntLenR[0];
			FECQY = lqBufR1[0];
			FECQY_Len = lqntLenR1[0];
			// Trim the coordinates to the lengths reported by the second pass.
			FECQX = (byte[])ArrayHelper.resizeArray(FECQX, new byte[FECQXLen], false, true);
			FECQY = (byte[])ArrayHelper.resizeArray(FECQY, new byte[FECQY_Len], false, true);
			switch (cpType) {
			case 2:
			case 3:
				FECCompressPoints = true;
				break;
			// Hybrid points also carry both coordinates, so both flags are set.
			case 6:
			case 7:
				FECCompressPoints = true;
				FECHybridPoints = true;
				break;
			// Uncompressed and unrecognised forms clear both flags.
			default:
				FECCompressPoints = false;
				FECHybridPoints = false;
			}
		}
	}

	// Throws any throwable without declaring it as checked.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Invoker for a virtual factory method that takes a provider and returns a key of this class.
	 */
	public static final class CryptoKeyInvoker extends VirtualClassMethodInvoker {
		public CryptoKeyInvoker(MethodRecord fnRecord) {
			super(fnRecord);
		}

		public CryptoKeyInvoker(Object instance, String fnName, Class[] fnParamTypes) {
			super(instance, fnName, fnParamTypes);
		}

		public CryptoKeyInvoker() {
			super();
		}

		public final TElPKCS11CryptoKey invoke(final TElCustomCryptoProvider provider) {
			return (TElPKCS11CryptoKey)invokeObjectFunc(new Object[] {
					provider
			});
		}
	}

}
