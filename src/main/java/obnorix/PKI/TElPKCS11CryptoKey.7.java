package obnorix.PKI;

import support.ArrayHelper;

import obnorix.Base.EElCryptoKeyError;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBDSA;
import obnorix.Base.SBRSA;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;

/**
 * PKCS#11 token key. FHandle and FPubHandle are the private and public object handles, and 0 means
 * none.
 */
class TElPKCS11CryptoKey extends TElCustomCryptoKey {
	
	/**
	 * Number of smart-import templates; the valid indexes are 0 and 1.
	 */
	static int importSecret$$406$SB_SMART_MODE_TPL_COUNT = 2;
	
	/**
	 * The private key handle
	 */
	protected long FHandle;
	
	/**
	 * The public key handle
	 */
	protected long FPubHandle;
	
	protected int FAlgorithm;
	
	/**
	 * The curve OID
	 */
	protected byte[] FCurveOID;
	
	/**
	 * Imports a private key blob of the algorithm in FAlgorithm as new token objects. It also
	 * creates a public object, or for DH a domain-parameters object, unless
	 * SB_KEYPROP_PKCS11_CREATE_PUBLIC is false.
	 */
	@Override
	public void importSecret(byte[] buf, int offset, int size,
		TElCPParameters parameters) {
		try {
			byte[] R = new byte[0];
			byte[] S = new byte[0];
			byte[] rd = new byte[0];
			byte[] Q = new byte[0];
			byte[] A = new byte[0];
			byte[] P = new byte[0];
			byte[] G = new byte[0];
			byte[] X = new byte[0];
			$SBCryptoProvPKCS11$$_fpc_nestedvars$406 $nested_vars$ = new $SBCryptoProvPKCS11$$_fpc_nestedvars$406();
			boolean PublicKeyFirst;
			TElASN1ConstrainedTag ASN1Tag;
			byte[] S2;
			TElPKCS11SessionInfo Sess;
			{
				$nested_vars$.$hiddenAttrs = null;
				$nested_vars$.$hiddenSensitive = false;
				$nested_vars$.$self = this;
				byte[] ID;
				byte[] Label;
				S2 = SBUtils.emptyArray();
				Label = SBUtils.emptyArray();
				PublicKeyFirst = SBCryptoProvUtils.getBoolParameter(parameters,
						TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PUBLIC_KEY_FIRST),
						false);
				TElPKCS11CryptoKey $self = $nested_vars$.$self;
				// A handle of 0 means no token object yet; importing into a key that already has
				// one is refused.
				if ($self.FHandle != 0) {
					throw new EElPKCS11CryptoProviderError(
						88079, "Cannot import secret key to an existing key object");
				}
				Sess = $nested_vars$.$self.getSession();
				$nested_vars$.Attrs = new TElPKCS11AttributeList(((TElPKCS11CryptoProvider) ($nested_vars$.$self.FCryptoProvider)).FModule.getPlatformAlignment(), ((TElPKCS11CryptoProvider) ($nested_vars$.$self.FCryptoProvider)).FModule.getPlatformPointerSize(), ((TElPKCS11CryptoProvider) ($nested_vars$.$self.FCryptoProvider)).FModule.getPlatformLongIntSize(), ((TElPKCS11CryptoProvider) ($nested_vars$.$self.FCryptoProvider)).FModule.getAnsiCPaddingMode());
				TElPKCS11AttributeList PublicAttrs = new TElPKCS11AttributeList(((TElPKCS11CryptoProvider) ($nested_vars$.$self.FCryptoProvider)).FModule.getPlatformAlignment(), ((TElPKCS11CryptoProvider) ($nested_vars$.$self.FCryptoProvider)).FModule.getPlatformPointerSize(), ((TElPKCS11CryptoProvider) ($nested_vars$.$self.FCryptoProvider)).FModule.getPlatformLongIntSize(), ((TElPKCS11CryptoProvider) ($nested_vars$.$self.FCryptoProvider)).FModule.getAnsiCPaddingMode());
				try {
					{
						// The PKCS#11-specific label wins; the generic label is only the fallback.
						// An empty result adds no CKA_LABEL to either template.
						Label = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL), SBUtils.emptyArray());
						if ((Label == null) || Label.length == 0) {
							Label = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_LABEL), SBUtils.emptyArray());
						}
						if (Label != null && Label.length > 0) {
							// CKA_LABEL
							$nested_vars$.Attrs.add(3L, (byte[]) (Label));
							PublicAttrs.add(3L, (byte[]) (Label));
						}
					}
					{
						ID = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_ID), SBUtils.emptyArray());
						if ((ID == null) || ID.length == 0) {
							ID = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
						}
						if ((ID == null) || ID.length == 0) {
							if ($nested_vars$.$self.FCryptoProvider.getOptions().getAutoGenerateKeyIDs()) {
								ID = ((TElPKCS11CryptoProvider) ($nested_vars$.$self.FCryptoProvider)).generateKeyID();
							}
						}
						if (ID != null && ID.length > 0) {
							// CKA_ID
							$nested_vars$.Attrs.add(258L, (byte[]) (ID));
							PublicAttrs.add(258L, (byte[]) (ID));
						}
					}
					// Set only when the parameter is present, otherwise the token's defaults
					// apply. CKA_EXTRACTABLE is always the inverse of CKA_SENSITIVE.
					if (parameters.indexOf(
						TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_SENSITIVE)) >= 0) {
						$nested_vars$.Sensitive = SBCryptoProvUtils.getBoolParameter(parameters,
								TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_SENSITIVE),
								true);
						// CKA_SENSITIVE and CKA_EXTRACTABLE
						$nested_vars$.Attrs.add(259L, (boolean) ($nested_vars$.Sensitive));
						$nested_vars$.Attrs.add(354L, (boolean) (!$nested_vars$.Sensitive));
					}
					boolean Persistent = SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT), false);
					boolean Private = SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PRIVATE), true);
					boolean AddPublic = SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_PUBLIC), true);
					// A copy starting at index 0, so the RSA and DSA decoders never see bytes
					// outside offset..offset+size.
					byte[] KeyBlob = SBBufferUtils.cloneArray(buf, offset, size);
					switch (($nested_vars$.$self.FAlgorithm)) {
					case 29697: {
						// RSA: CKA_KEY_TYPE = CKK_RSA
						$nested_vars$.Attrs.add(256L, 0L);
						PublicAttrs.add(256L, 0L);
						// first call with empty buffers to obtain the component sizes
						byte[][] X0 = {R};
						int[] X1 = {0};
						byte[][] X2 = {S};
						int[] X3 = {0};
						byte[][] X4 = {rd};
						int[] X5 = {0};
						byte[][] X6 = {Q};
						int[] X7 = {0};
						byte[][] X8 = {A};
						int[] X9 = {0};
						byte[][] X10 = {P};
						int[] X11 = {0};
						byte[][] X12 = {G};
						int[] X13 = {0};
						byte[][] X14 = {X};
						int[] X15 = {0};
						SBRSA.decodePrivateKey(KeyBlob, X0, X1, X2, X3, X4, X5, X6, X7, X8, X9, X10, X11, X12, X13, X14, X15);
						int len = X1[0];
						byte[] start = new byte[len];
						start = (byte[]) (ArrayHelper.resizeArray(X0[0], start,
							false, true));
						int len2 = X3[0];
						byte[] start2 = new byte[len2];
						start2 = (byte[]) (ArrayHelper.resizeArray(X2[0], start2,
							false, true));
						int len3 = X5[0];
						byte[] start3 = new byte[len3];
						start3 = (byte[]) (ArrayHelper.resizeArray(X4[0], start3,
							false, true));
						int len4 = X7[0];
						byte[] start4 = new byte[len4];
						start4 = (byte[]) (ArrayHelper.resizeArray(X6[0], start4,
							false, true));
						int len5 = X9[0];
						byte[] start5 = new byte[len5];
						start5 = (byte[]) (ArrayHelper.resizeArray(X8[0], start5,
							false, true));
						int len6 = X11[0];
						byte[] start6 = new byte[len6];
						start6 = (byte[]) (ArrayHelper.resizeArray(X10[0], start6,
							false, true));
						int len7 = X13[0];
						byte[] start7 = new byte[len7];
						start7 = (byte[]) (ArrayHelper.resizeArray(X12[0], start7,
							false, true));
						int len8 = X15[0];
						byte[] start8 = new byte[len8];
						start8 = (byte[]) (ArrayHelper.resizeArray(X14[0], start8,
							false, true));
						
						byte[][] Y0 = {start};
						int[] Y1 = {len};
						byte[][] Y2 = {start2};
						int[] Y3 = {len2};
						byte[][] Y4 = {start3};
						int[] Y5 = {len3};
						byte[][] Y6 = {start4};
						int[] Y7 = {len4};
						byte[][] Y8 = {start5};
						int[] Y9 = {len5};
						byte[][] Y10 = {start6};
						int[] Y11 = {len6};
						byte[][] Y12 = {start7};
						int[] Y13 = {len7};
						byte[][] Y14 = {start8};
						int[] Y15 = {len8};
						// Same blob and the same component order as the sizing call, now with
						// buffers allocated.
						SBRSA.decodePrivateKey(KeyBlob, Y0, Y1, Y2, Y3, Y4, Y5, Y6, Y7, Y8, Y9, Y10, Y11, Y12, Y13, Y14, Y15);
						byte[] Modulus = SBCryptoProvPKCS11.truncateZeros(Y0[0],
							Y1[0]);
						byte[] Exp = SBCryptoProvPKCS11.truncateZeros(Y2[0],
							Y3[0]);
						byte[] D = SBCryptoProvPKCS11.truncateZeros(Y4[0],
							Y5[0]);
						byte[] P0 = SBCryptoProvPKCS11.truncateZeros(Y6[0],
							Y7[0]);
						byte[] Q0 = SBCryptoProvPKCS11.truncateZeros(Y8[0],
							Y9[0]);
						byte[] DP0 = SBCryptoProvPKCS11.truncateZeros(Y10[0],
							Y11[0]);
						byte[] DQ0 = SBCryptoProvPKCS11.truncateZeros(Y12[0],
							Y13[0]);
						byte[] InvQ0 = SBCryptoProvPKCS11.truncateZeros(Y14[0],
							Y15[0]);
						// PKCS#11 RSA private components: modulus, public and private exponent,
						// both primes, both CRT exponents and the coefficient.
						$nested_vars$.Attrs.add(288L, (byte[]) (Modulus));
						$nested_vars$.Attrs.add(290L, (byte[]) (Exp));
						$nested_vars$.Attrs.add(291L, (byte[]) (D));
						$nested_vars$.Attrs.add(292L, (byte[]) (P0));
						$nested_vars$.Attrs.add(293L, (byte[]) (Q0));
						$nested_vars$.Attrs.add(294L, (byte[]) (DP0));
						$nested_vars$.Attrs.add(295L, (byte[]) (DQ0));
						$nested_vars$.Attrs.add(296L, (byte[]) (InvQ0));
						// The private object may decrypt and sign (CKA_DECRYPT, CKA_SIGN); its
						// public counterpart gets encrypt and verify below.
						$nested_vars$.Attrs.add(261L, true);
						$nested_vars$.Attrs.add(264L, true);
						PublicAttrs.add(288L,
							(byte[]) (Modulus));
						PublicAttrs.add(290L,
							(byte[]) (Exp));
						PublicAttrs.add(260L, true);
						PublicAttrs.add(266L, true);
					}
					break;
					case 29698: {
						// DSA: CKA_KEY_TYPE = CKK_DSA
						$nested_vars$.Attrs.add(256L, 1L);
						PublicAttrs.add(256L, 1L);
						// first call with empty buffers to obtain the component sizes
						byte[][] P1 = {R};
						int[] P2 = {0};
						byte[][] P3 = {S};
						int[] P4 = {0};
						byte[][] P5 = {rd};
						int[] P6 = {0};
						byte[][] P7 = {Q};
						int[] P8 = {0};
						byte[][] P9 = {A};
						int[] P10 = {0};
						SBDSA.decodePrivateKey(KeyBlob, P1, P2, P3, P4, P5, P6, P7, P8, P9, P10);
						int len = P2[0];
						byte[] start = new byte[len];
						start = (byte[]) (ArrayHelper.resizeArray(P1[0], start,
							false, true));
						int len2 = P4[0];
						byte[] start2 = new byte[len2];
						start2 = (byte[]) (ArrayHelper.resizeArray(P3[0], start2,
							false, true));
						int len3 = P6[0];
						byte[] start3 = new byte[len3];
						start3 = (byte[]) (ArrayHelper.resizeArray(P5[0], start3,
							false, true));
						int len4 = P8[0];
						byte[] start4 = new byte[len4];
						start4 = (byte[]) (ArrayHelper.resizeArray(P7[0], start4,
							false, true));
						int len5 = P10[0];
						// the private value gets room for at least 20 bytes
						int Pad = (len5 < 0x14) ? (0x14 - len5) : (0);
						byte[] start5 = new byte[len5 + Pad];
						start5 = (byte[]) (ArrayHelper.resizeArray(P9[0], start5,
							false, true));
						
						byte[][] D1 = {start};
						int[] D2 = {len};
						byte[][] D3 = {start2};
						int[] D4 = {len2};
						byte[][] D5 = {start3};
						int[] D6 = {len3};
						byte[][] D7 = {start4};
						int[] D8 = {len4};
						byte[][] D9 = {start5};
						int[] D10 = {len5};
						SBDSA.decodePrivateKey(KeyBlob, D1, D2, D3, D4, D5, D6, D7, D8, D9, D10);
						byte[] P0 = D1[0];
						int PLen = D2[0];
						byte[] Q1 = D3[0];
						int QLen = D4[0];
						byte[] G1 = D5[0];
						int GLen = D6[0];
						byte[] Y0 = D7[0];
						int YLen = D8[0];
						byte[] X0 = D9[0];
						int XLen = D10[0];
						// left-pad the private value with zeros
						SBBufferUtils.sbMove((byte[]) (X0),
							(int) (0), (byte[]) (X0),
							(int) (Pad), (int) (XLen));
						SBBufferUtils.fillChar((byte[]) (X0),
							(int) (Pad), (byte) 0, (int) (0));
						// CKA_PRIME, CKA_SUBPRIME, CKA_BASE and CKA_VALUE. Only XLen + Pad bytes
						// of each buffer are copied.
						$nested_vars$.Attrs.add(304L,
							(byte[]) (SBBufferUtils.cloneArray(
								P0, 0, PLen)));
						$nested_vars$.Attrs.add(305L,
							(byte[]) (SBBufferUtils.cloneArray(
								Q1, 0, QLen)));
						$nested_vars$.Attrs.add(306L,
							(byte[]) (SBBufferUtils.cloneArray(
								G1, 0, GLen)));
						$nested_vars$.Attrs.add(17L,
							(byte[]) (SBBufferUtils.cloneArray(
								X0, 0, XLen + Pad)));
						PublicAttrs.add(304L,
							(byte[]) (SBBufferUtils.cloneArray(
								P0, 0, PLen)));
						PublicAttrs.add(305L,
							(byte[]) (SBBufferUtils.cloneArray(
								Q1, 0, QLen)));
						PublicAttrs.add(306L,
							(byte[]) (SBBufferUtils.cloneArray(
								G1, 0, GLen)));
						// For the DSA public object CKA_VALUE holds Y, not X.
						PublicAttrs.add(17L,
							(byte[]) (SBBufferUtils.cloneArray(
								Y0, 0, YLen)));
						$nested_vars$.Attrs.add(264L,
							true);
						PublicAttrs.add(266L, true);
					}
					break;
					case 29701:
					case 29702: {
						// EC
						byte[] R0;
						byte[] S0;
						// Every passed parameter is applied as a key property before the blob is
						// parsed. EC_D and EC_Q are then set from the blob itself, overwriting any
						// values passed in.
						int cnt = parameters.getCount() - 1;
						if (cnt >= 0) {
							for (int i = 0; i <= cnt; i++) {
								$nested_vars$.$self.setKeyProp(
									parameters.getOID(i),
									parameters.getValue(i));
							}
						}
						TElASN1ConstrainedTag ASN1TagInner = TElASN1ConstrainedTag.createInstance();
						try {
							SBBufferUtils.sbMove((byte[]) (buf), (int) (offset),
								(byte[]) (ArrayHelper.resizeArray(S2,
									new byte[(int) (size)], false, true)),
								(int) (0), (int) (size));
							if (!ASN1TagInner.loadFromBuffer((byte[]) (buf),
								offset, size)) {
								throw new EElCryptoKeyError(
									88070,
									"Invalid secret key");
							}
							if (ASN1TagInner.getCount() != 1) {
								throw new EElCryptoKeyError(
									88070,
									"Invalid secret key");
							}
							ASN1Tag = (TElASN1ConstrainedTag) (ASN1TagInner
								.getField(0));
							// The blob must be an RFC 5915 ECPrivateKey: SEQUENCE of INTEGER
							// version, OCTET STRING private value and, as the third element, the
							// [1] public key. A blob that carries the optional [0] parameters at
							// that position is rejected here.
							if (!ASN1Tag.checkType((byte) 0x30, true)
								|| (ASN1Tag.getCount() < 3)
								|| !ASN1Tag.getField(0).checkType((byte) 0x02,
									false)
								|| !ASN1Tag.getField(1).checkType((byte) 0x04,
									false)
								|| !ASN1Tag.getField(2).checkType((byte) 0xA1,
									true)
							) {
								throw new EElCryptoKeyError(
									88070,
									"Invalid secret key");
							}
							if (SBASN1Tree.asn1ReadInteger(
								(TElASN1SimpleTag) ASN1Tag.getField(0)) != 1) {
								throw new EElCryptoKeyError(
									88070,
									"Invalid secret key");
							}
							S0 = SBBufferUtils
								.cloneArray(
									((TElASN1SimpleTag) (ASN1Tag.getField(1)))
										.getContent());
							TElASN1ConstrainedTag ASN1Tag2 = (TElASN1ConstrainedTag) (ASN1Tag
								.getField(2));
							if ((~ASN1Tag2.getCount() == 1)
								|| !ASN1Tag2.getField(0).checkType((byte) 0x03,
									false)
							) {
								throw new EElCryptoKeyError(
									88070,
									"Invalid secret key");
							}
							// The BIT STRING content starts with the unused-bits byte, which is
							// zero here. Trimming leading zeros drops it, so the EC_Q property
							// holds the bare point.
							R0 = SBBufferUtils
								.trimLeadingZeros(((TElASN1SimpleTag) (ASN1Tag2
									.getField(0))).getContent());
							$nested_vars$.$self.setKeyProp(
								TByteArrayConst
									.assign_2(SBCryptoProv.SB_KEYPROP_EC_D),
								(byte[]) (S0));
							$nested_vars$.$self.setKeyProp(
								TByteArrayConst
									.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q),
								(byte[]) (R0));
						} finally {
							{
								Object[] o = {ASN1TagInner};
								SBUtils.freeAndNil(o);
								ASN1TagInner = (TElASN1ConstrainedTag) (o[0]);
							}
						}
						// CKA_KEY_TYPE = CKK_EC
						$nested_vars$.Attrs.add(256L, 3L);
						PublicAttrs.add(256L, 3L);
						// The curve OID is normalized separately for each template, so the private
						// and public objects get separate arrays.
						byte[] i = $nested_vars$.$self.normalizeCurveOID(
							$nested_vars$.$self.FCurveOID);
						$nested_vars$.Attrs.add(384L,
							(byte[]) (i));
						$nested_vars$.Attrs.add(17L,
							(byte[]) (S0));
						$nested_vars$.Attrs.add(264L,
							true);
						i = $nested_vars$.$self.normalizeCurveOID(
							$nested_vars$.$self.FCurveOID);
						PublicAttrs.add(384L,
							(byte[]) (i));
						// CKA_EC_POINT takes the point wrapped in a DER OCTET STRING (tag 4), not
						// the raw point.
						PublicAttrs.add(385L,
							SBASN1Tree.formatAttributeValue((int) (4),
								(byte[]) (R0)));
						PublicAttrs.add(266L, true);
					}
					break;
					case 29703: {
						// DH: CKA_KEY_TYPE = CKK_DH
						PublicAttrs.clear();
						$nested_vars$.Attrs.add(256L, 2L);
						PublicAttrs.add(256L, 2L);
						$nested_vars$.Attrs.add(304L,
							SBCryptoProvUtils.getBufferTypeParameter(parameters,
								TByteArrayConst
									.assign_2(SBCryptoProv.SB_KEYPROP_DH_P),
								SBUtils.emptyArray()));
						$nested_vars$.Attrs.add(306L,
							SBCryptoProvUtils.getBufferTypeParameter(parameters,
								TByteArrayConst
									.assign_2(SBCryptoProv.SB_KEYPROP_DH_G),
								SBUtils.emptyArray()));
						// The raw input bytes, not a parsed structure, become the DH private
						// value; P and G come only from parameters, and they are empty if absent.
						$nested_vars$.Attrs.add(17L,
							(byte[]) (SBBufferUtils.cloneArrayPtr((byte[]) buf,
								(int) (offset), (int) (size))));
						PublicAttrs.add(304L,
							SBCryptoProvUtils.getBufferTypeParameter(parameters,
								TByteArrayConst
									.assign_2(SBCryptoProv.SB_KEYPROP_DH_P),
								SBUtils.emptyArray()));
						PublicAttrs.add(306L,
							SBCryptoProvUtils.getBufferTypeParameter(parameters,
								TByteArrayConst
									.assign_2(SBCryptoProv.SB_KEYPROP_DH_G),
								SBUtils.emptyArray()));
						// CKA_DERIVE: the DH private key is usable only for derivation here.
						$nested_vars$.Attrs.add(268L,
							true);
						
					}
					break;
					}
					((TElPKCS11CryptoProvider) ($nested_vars$.$self.FCryptoProvider)).enterCS();
					try {
						// PublicKeyFirst decides whether the public (or DH domain) object is
						// created before or after the private one. The flag defaults to false,
						// meaning the private key comes first.
						if (AddPublic && PublicKeyFirst) {
							TSBPKCS11CryptoObjectOperation Op;
							if ($nested_vars$.$self.FAlgorithm == 29703) {
								Op = TSBPKCS11CryptoObjectOperation.pcooCreateDomainParams;
							} else {
								Op = TSBPKCS11CryptoObjectOperation.pcooCreatePublicKey;
							}
							$nested_vars$.$self.doAttributesPrepared(Op,
								PublicAttrs, null);
							TSBPKCS11ObjectType ObjType;
							if ($nested_vars$.$self.FAlgorithm == 29703) {
								ObjType = TSBPKCS11ObjectType.otDomainParameters;
							} else {
								ObjType = TSBPKCS11ObjectType.otPublicKey;
							}
							long PubHandle = Sess.getObject(
								Sess.addObject(ObjType, Persistent, false,
									true, PublicAttrs)).getHandle();
							$nested_vars$.$self.FPubHandle = PubHandle;
						}
						int PrivObjIndex;
						if (!((TElPKCS11CryptoProviderOptions) (((TElPKCS11CryptoProvider) ($nested_vars$.$self.FCryptoProvider)).getOptions()))
							.FSmartKeyImport) {
							$nested_vars$.$self.doAttributesPrepared(
								TSBPKCS11CryptoObjectOperation.pcooCreatePrivateKey,
								null, $nested_vars$.Attrs);
							PrivObjIndex = Sess.addObject(TSBPKCS11ObjectType.otPrivateKey,
								Persistent, Private, true, $nested_vars$.Attrs);
						} else {
							// try the smart-mode templates one after another until the token accepts one
							int tplIndex = 0;
							while (true) {
								try {
									{
										$importSecret$1713$setupSmartModeTemplate(
											$nested_vars$, tplIndex,
											$nested_vars$.Attrs, PublicAttrs);
										$nested_vars$.$self.doAttributesPrepared(
											TSBPKCS11CryptoObjectOperation.pcooCreatePrivateKey,
											null, $nested_vars$.Attrs);
										PrivObjIndex = Sess.addObject(
											TSBPKCS11ObjectType.otPrivateKey,
											Persistent, Private, true, $nested_vars$.Attrs);
										break;
									}
								} catch (EElPKCS11Error E) {
									{
										EElPKCS11Error TmpE = (E);
										tplIndex = $importSecret$1713$chooseNextTemplate(
											$nested_vars$, tplIndex, TmpE);
										if ((tplIndex < 0)
											|| (tplIndex >= importSecret$$406$SB_SMART_MODE_TPL_COUNT)) {
											throw TmpE;
										}
									}
								} catch (Exception Ex) {
									throw Ex;
								}
							}
						}
						// FHandle is set only after the private object exists. A failure before
						// this point leaves it 0.
						long PrivHandle = Sess.getObject(PrivObjIndex).getHandle();
						$nested_vars$.$self.FHandle = PrivHandle;
						if (AddPublic && !PublicKeyFirst) {
							TSBPKCS11CryptoObjectOperation Op;
							if ($nested_vars$.$self.FAlgorithm == 29703) {
								Op = TSBPKCS11CryptoObjectOperation.pcooCreateDomainParams;
							} else {
								Op = TSBPKCS11CryptoObjectOperation.pcooCreatePublicKey;
							}
							$nested_vars$.$self.doAttributesPrepared(Op,
								PublicAttrs, null);
							TSBPKCS11ObjectType ObjType;
							if ($nested_vars$.$self.FAlgorithm == 29703) {
								ObjType = TSBPKCS11ObjectType.otDomainParameters;
							} else {
								ObjType = TSBPKCS11ObjectType.otPublicKey;
							}
							long PubHandle = Sess.getObject(
								Sess.addObject(ObjType, Persistent, false,
									true, PublicAttrs)).getHandle();
							$nested_vars$.$self.FPubHandle = PubHandle;
						}
					} finally {
						((TElPKCS11CryptoProvider) ($nested_vars$.$self.FCryptoProvider)).leaveCS();
					}
				} finally {
					{
						// Both templates are freed on every path, including a failed import.
						Object[] o = {$nested_vars$.Attrs};
						SBUtils.freeAndNil(o);
						$nested_vars$.Attrs = (TElPKCS11AttributeList) (o[0]);
					}
					{
						Object[] o = {PublicAttrs};
						SBUtils.freeAndNil(o);
						PublicAttrs = (TElPKCS11AttributeList) (o[0]);
					}
				}
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
}
