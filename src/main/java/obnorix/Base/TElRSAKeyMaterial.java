/*
 * Wraps a provider-backed RSA key object (FCryptoKey) and converts it to and from raw, PEM, PKCS#8
 * and XML forms, while holding the padding-scheme settings (PKCS#1, PSS, OAEP) partly in fields
 * and partly as key properties. Loading passes PEM text through SBPEM and, for secrets, tries a
 * PKCS#8 container before the bytes reach FCryptoKey.importPublic or importSecret. Saving exports
 * from FCryptoKey, optionally wraps the bytes in PKCS#8, then optionally PEM-encodes them into the
 * caller's buffer. Most buffer-producing steps run twice, first with an empty buffer to learn the
 * length and then with a buffer of that length. Component helpers encode and decode RSA
 * private-key structures through SBRSA, static helpers read and write PSS and OAEP parameter
 * blocks in ASN.1, and the inherited FBusy field turns most setters into no-ops.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElRSAKeyMaterial extends TElPublicKeyMaterial {
	/**
	 * When true, savePublic and saveSecret wrap their output in PEM text; reset and loadSecret set
	 * it back to false, and assign copies it from the source.
	 */
	protected boolean FPEMEncode;
	/**
	 * Passphrase handed to SBPEM.decode and PKCS#8 loading on input, and to PKCS#8 and PEM
	 * encoding in saveSecret; when it is empty, saveSecret passes false as the PEM
	 * include-passphrase flag.
	 */
	protected String FPassphrase;
	/**
	 * Padding scheme of the key; saveSecret switches on its ordinal to choose the PKCS#8 algorithm
	 * OID and parameters, and equals requires both keys to have the same ordinal.
	 */
	protected TSBRSAKeyFormat FKeyFormat;

	static {
		// Runs the typed-constant helper at class load; that helper's body at the end of the class
		// is empty.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Passes a null provider to the base constructor and then calls FProvider.createKey, so it
	 * depends on FProvider being non-null once the base constructor returns; the new key holds
	 * nothing until it is loaded or generated.
	 */
	public TElRSAKeyMaterial() {
		super((TElCustomCryptoProvider) null);
		reset();
		// The constant 29697 is the algorithm argument given to the provider; the provider-only
		// and manager constructors make the same call, while the constructor that takes an
		// existing key does not create one.
		FCryptoKey = FProvider.createKey(29697, 0, null);
		FPassphrase = "";
		FKeyFormat = TSBRSAKeyFormat.rsaPKCS1;
		FStoreFormat = TSBKeyStoreFormat.ksfRaw;
	}

	/**
	 * Factory that builds a VirtualClassMethodInvoker from klass_, the method name
	 * create__fpcvirtualclassmethod__ and its parameter type list, copies it into tmpvar with
	 * fpcDeepCopy and invokes it with no arguments, casting the returned object to
	 * TElRSAKeyMaterial.
	 */
	public static TElRSAKeyMaterial create(Class klass_) {
		__fpc_virtualclassmethod_pv_t573 tmpvar = new __fpc_virtualclassmethod_pv_t573();
		new __fpc_virtualclassmethod_pv_t573(klass_, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(tmpvar);
		return tmpvar.invoke();
	}

	/**
	 * Dispatch target of the factory above for this class; it builds the instance with the default
	 * constructor.
	 */
	public static TElRSAKeyMaterial create__fpcvirtualclassmethod__(Class klass_) {
		return new TElRSAKeyMaterial();
	}

	/**
	 * Returns all eight private-key components as new arrays by calling the eight-output
	 * decodePrivateKey twice. The first call passes zero lengths; that overload copies the
	 * reported lengths back even when decoding fails, so afterwards each length holds the size the
	 * decoder needs. The arrays are resized to those sizes and the second call fills them. No
	 * failure flag is returned: whatever the arrays hold after the final resize is the result.
	 */
	public final TElRSADecodedPrivateKey decodePrivateKey(byte[] key, int keyOffset, int keySize) {
		TElRSADecodedPrivateKey result;
		result = new TElRSADecodedPrivateKey();
		// Components start as empty arrays so the first pass hands zero-length buffers to the
		// decoder.
		result.N = SBUtils.emptyArray();
		result.E = SBUtils.emptyArray();
		result.D = SBUtils.emptyArray();
		result.P = SBUtils.emptyArray();
		result.Q = SBUtils.emptyArray();
		result.DP = SBUtils.emptyArray();
		result.DQ = SBUtils.emptyArray();
		result.QInv = SBUtils.emptyArray();
		// first pass only queries the component sizes
		byte[][] _N_ref = new byte[1][];
		ArrayHelper.init(_N_ref, 0);
		_N_ref[0] = result.N;
		int[] _result_lenN = new int[]{0};
		byte[][] _E_ref = new byte[1][];
		ArrayHelper.init(_E_ref, 0);
		_E_ref[0] = result.E;
		int[] _result_lenE = new int[]{0};
		byte[][] _D_ref = new byte[1][];
		ArrayHelper.init(_D_ref, 0);
		_D_ref[0] = result.D;
		int[] _result_lenD = new int[]{0};
		byte[][] _P_ref = new byte[1][];
		ArrayHelper.init(_P_ref, 0);
		_P_ref[0] = result.P;
		int[] _result_lenP = new int[]{0};
		byte[][] _Q_ref = new byte[1][];
		ArrayHelper.init(_Q_ref, 0);
		_Q_ref[0] = result.Q;
		int[] _result_lenQ = new int[]{0};
		byte[][] _DP_ref = new byte[1][];
		ArrayHelper.init(_DP_ref, 0);
		_DP_ref[0] = result.DP;
		int[] _result_lenDP = new int[]{0};
		byte[][] _DQ_ref = new byte[1][];
		ArrayHelper.init(_DQ_ref, 0);
		_DQ_ref[0] = result.DQ;
		int[] _result_lenDQ = new int[]{0};
		byte[][] _QInv_ref = new byte[1][];
		ArrayHelper.init(_QInv_ref, 0);
		_QInv_ref[0] = result.QInv;
		int[] _result_lenQInv = new int[]{0};
		// Each component travels as a one-element array with offset 0 plus a one-element length
		// array, the by-reference form the overload expects; every length goes in as 0 here.
		this.decodePrivateKey(key, keyOffset, keySize, _N_ref, 0, _result_lenN, _E_ref, 0, _result_lenE, _D_ref, 0, _result_lenD, _P_ref, 0, _result_lenP, _Q_ref, 0, _result_lenQ, _DP_ref, 0, _result_lenDP, _DQ_ref, 0, _result_lenDQ, _QInv_ref, 0, _result_lenQInv);
		result.N = _N_ref[0];
		int _result_lenN_tmp = _result_lenN[0];
		result.E = _E_ref[0];
		int _result_lenE_tmp = _result_lenE[0];
		result.D = _D_ref[0];
		int _result_lenD_tmp = _result_lenD[0];
		result.P = _P_ref[0];
		int _result_lenP_tmp = _result_lenP[0];
		result.Q = _Q_ref[0];
		int _result_lenQ_tmp = _result_lenQ[0];
		result.DP = _DP_ref[0];
		int _result_lenDP_tmp = _result_lenDP[0];
		result.DQ = _DQ_ref[0];
		int _result_lenDQ_tmp = _result_lenDQ[0];
		result.QInv = _QInv_ref[0];
		int _result_lenQInv_tmp = _result_lenQInv[0];
		// Sizes each component to the length reported by the query pass, giving the second pass
		// buffers with exact room at offset 0.
		result.N = (byte[]) ArrayHelper.resize(result.N, new byte[_result_lenN_tmp], false, true);
		result.E = (byte[]) ArrayHelper.resize(result.E, new byte[_result_lenE_tmp], false, true);
		result.D = (byte[]) ArrayHelper.resize(result.D, new byte[_result_lenD_tmp], false, true);
		result.P = (byte[]) ArrayHelper.resize(result.P, new byte[_result_lenP_tmp], false, true);
		result.Q = (byte[]) ArrayHelper.resize(result.Q, new byte[_result_lenQ_tmp], false, true);
		result.DP = (byte[]) ArrayHelper.resize(result.DP, new byte[_result_lenDP_tmp], false, true);
		result.DQ = (byte[]) ArrayHelper.resize(result.DQ, new byte[_result_lenDQ_tmp], false, true);
		result.QInv = (byte[]) ArrayHelper.resize(result.QInv, new byte[_result_lenQInv_tmp], false, true);
		// second pass fills the sized buffers
		byte[][] _N_ref1 = new byte[1][];
		ArrayHelper.init(_N_ref1, 0);
		_N_ref1[0] = result.N;
		// Second-pass lengths start at the first-pass sizes, which the decoder receives as the
		// capacity of each buffer.
		int[] _result_lenN1 = new int[]{_result_lenN_tmp};
		byte[][] _E_ref1 = new byte[1][];
		ArrayHelper.init(_E_ref1, 0);
		_E_ref1[0] = result.E;
		int[] _result_lenE1 = new int[]{_result_lenE_tmp};
		byte[][] _D_ref1 = new byte[1][];
		ArrayHelper.init(_D_ref1, 0);
		_D_ref1[0] = result.D;
		int[] _result_lenD1 = new int[]{_result_lenD_tmp};
		byte[][] _P_ref1 = new byte[1][];
		ArrayHelper.init(_P_ref1, 0);
		_P_ref1[0] = result.P;
		int[] _result_lenP1 = new int[]{_result_lenP_tmp};
		byte[][] _Q_ref1 = new byte[1][];
		ArrayHelper.init(_Q_ref1, 0);
		_Q_ref1[0] = result.Q;
		int[] _result_lenQ1 = new int[]{_result_lenQ_tmp};
		byte[][] _DP_ref1 = new byte[1][];
		ArrayHelper.init(_DP_ref1, 0);
		_DP_ref1[0] = result.DP;
		int[] _result_lenDP1 = new int[]{_result_lenDP_tmp};
		byte[][] _DQ_ref1 = new byte[1][];
		ArrayHelper.init(_DQ_ref1, 0);
		_DQ_ref1[0] = result.DQ;
		int[] _result_lenDQ1 = new int[]{_result_lenDQ_tmp};
		byte[][] _QInv_ref1 = new byte[1][];
		ArrayHelper.init(_QInv_ref1, 0);
		_QInv_ref1[0] = result.QInv;
		int[] _result_lenQInv1 = new int[]{_result_lenQInv_tmp};
		this.decodePrivateKey(key, keyOffset, keySize, _N_ref1, 0, _result_lenN1, _E_ref1, 0, _result_lenE1, _D_ref1, 0, _result_lenD1, _P_ref1, 0, _result_lenP1, _Q_ref1, 0, _result_lenQ1, _DP_ref1, 0, _result_lenDP1, _DQ_ref1, 0, _result_lenDQ1, _QInv_ref1, 0, _result_lenQInv1);
		result.N = _N_ref1[0];
		int _result_lenN_tmp1 = _result_lenN1[0];
		result.E = _E_ref1[0];
		int _result_lenE_tmp1 = _result_lenE1[0];
		result.D = _D_ref1[0];
		int _result_lenD_tmp1 = _result_lenD1[0];
		result.P = _P_ref1[0];
		int _result_lenP_tmp1 = _result_lenP1[0];
		result.Q = _Q_ref1[0];
		int _result_lenQ_tmp1 = _result_lenQ1[0];
		result.DP = _DP_ref1[0];
		int _result_lenDP_tmp1 = _result_lenDP1[0];
		result.DQ = _DQ_ref1[0];
		int _result_lenDQ_tmp1 = _result_lenDQ1[0];
		result.QInv = _QInv_ref1[0];
		int _result_lenQInv_tmp1 = _result_lenQInv1[0];
		// Resizing again to the second-pass lengths keeps each array's length equal to the length
		// the decoder reported, should it differ from the first-pass figure.
		result.N = (byte[]) ArrayHelper.resize(result.N, new byte[_result_lenN_tmp1], false, true);
		result.E = (byte[]) ArrayHelper.resize(result.E, new byte[_result_lenE_tmp1], false, true);
		result.D = (byte[]) ArrayHelper.resize(result.D, new byte[_result_lenD_tmp1], false, true);
		result.P = (byte[]) ArrayHelper.resize(result.P, new byte[_result_lenP_tmp1], false, true);
		result.Q = (byte[]) ArrayHelper.resize(result.Q, new byte[_result_lenQ_tmp1], false, true);
		result.DP = (byte[]) ArrayHelper.resize(result.DP, new byte[_result_lenDP_tmp1], false, true);
		result.DQ = (byte[]) ArrayHelper.resize(result.DQ, new byte[_result_lenDQ_tmp1], false, true);
		result.QInv = (byte[]) ArrayHelper.resize(result.QInv, new byte[_result_lenQInv_tmp1], false, true);
		return result;
	}

	/**
	 * Encodes a CRT private key from eight component slices into outBuf at outOffset. Each slice
	 * is copied into its own array, a scratch output of bufSize bytes is allocated, and
	 * SBRSA.encodePrivateKey writes into it; bufSize takes the encoder's length whether or not
	 * encoding succeeds, and outBuf is written only on success. loadFromXML relies on this by
	 * calling through the five-component overload first with bufSize 0 to learn the length.
	 */
	public final boolean encodePrivateKey(byte[] N, int NOffset, int NSize, byte[] E, int EOffset, int ESize, byte[] D, int DOffset, int DSize, byte[] P, int POffset, int PSize, byte[] Q, int QOffset, int QSize, byte[] DP, int DPOffset, int DPSize, byte[] DQ, int DQOffset, int DQSize, byte[] QInv, int QInvOffset, int QInvSize, byte[] outBuf, int outOffset, TSBInteger bufSize) {
		boolean result = false;
		byte[] tmpN = new byte[0];
		byte[] tmpE = new byte[0];
		byte[] tmpD = new byte[0];
		byte[] tmpP = new byte[0];
		byte[] tmpQ = new byte[0];
		byte[] tmpDP = new byte[0];
		byte[] tmpDQ = new byte[0];
		byte[] tmpQInv = new byte[0];
		byte[] tmpOut = new byte[0];
		try {
			tmpN = SBBufferUtils.cloneArray(N, NOffset, NSize);
			tmpE = SBBufferUtils.cloneArray(E, EOffset, ESize);
			tmpD = SBBufferUtils.cloneArray(D, DOffset, DSize);
			tmpP = SBBufferUtils.cloneArray(P, POffset, PSize);
			tmpQ = SBBufferUtils.cloneArray(Q, QOffset, QSize);
			tmpDP = SBBufferUtils.cloneArray(DP, DPOffset, DPSize);
			tmpDQ = SBBufferUtils.cloneArray(DQ, DQOffset, DQSize);
			tmpQInv = SBBufferUtils.cloneArray(QInv, QInvOffset, QInvSize);
			// The scratch output holds exactly the incoming bufSize bytes; the copy below moves
			// the updated bufSize bytes, so outBuf needs that many bytes of room after outOffset.
			tmpOut = (byte[]) ArrayHelper.resize(tmpOut, new byte[TSBInteger.assign(bufSize)], false, true);
			byte[][] _tmpOut_ref = new byte[1][];
			ArrayHelper.init(_tmpOut_ref, 0);
			_tmpOut_ref[0] = tmpOut;
			int[] _bufSize_value = new int[]{bufSize.value};
			boolean encoded = SBRSA.encodePrivateKey(tmpN, tmpE, tmpD, tmpP, tmpQ, tmpDP, tmpDQ, tmpQInv, _tmpOut_ref, _bufSize_value);
			tmpOut = _tmpOut_ref[0];
			bufSize.value = _bufSize_value[0];
			if (!encoded) {
				result = false;
			}
			else {
				// Copies only the encoded length the encoder stored in bufSize, not the whole
				// scratch buffer.
				SBBufferUtils.sbMove(tmpOut, 0, outBuf, outOffset, TSBInteger.assign(bufSize));
				result = true;
			}
		}
		finally {
			// Runs even when the encoder throws, passing every temporary copy, including the
			// output scratch, to SBUtils.releaseArrays.
			byte[][] _result_ref = new byte[1][];
			ArrayHelper.init(_result_ref, 0);
			_result_ref[0] = tmpN;
			byte[][] _result_ref1 = new byte[1][];
			ArrayHelper.init(_result_ref1, 0);
			_result_ref1[0] = tmpE;
			byte[][] _result_ref2 = new byte[1][];
			ArrayHelper.init(_result_ref2, 0);
			_result_ref2[0] = tmpD;
			byte[][] _result_ref3 = new byte[1][];
			ArrayHelper.init(_result_ref3, 0);
			_result_ref3[0] = tmpP;
			byte[][] _result_ref4 = new byte[1][];
			ArrayHelper.init(_result_ref4, 0);
			_result_ref4[0] = tmpQ;
			byte[][] _result_ref5 = new byte[1][];
			ArrayHelper.init(_result_ref5, 0);
			_result_ref5[0] = tmpDP;
			byte[][] _result_ref6 = new byte[1][];
			ArrayHelper.init(_result_ref6, 0);
			_result_ref6[0] = tmpDQ;
			byte[][] _result_ref7 = new byte[1][];
			ArrayHelper.init(_result_ref7, 0);
			_result_ref7[0] = tmpQInv;
			byte[][] _result_ref8 = new byte[1][];
			ArrayHelper.init(_result_ref8, 0);
			_result_ref8[0] = tmpOut;
			SBUtils.releaseArrays(_result_ref, _result_ref1, _result_ref2, _result_ref3, _result_ref4, _result_ref5, _result_ref6, _result_ref7, _result_ref8);
		}
		return result;
	}

	/**
	 * Imports a public key from raw bytes or PEM text. Format fields are reset first, then isPEM
	 * picks the path: non-PEM input is copied as is, while PEM input is decoded with FPassphrase
	 * in two SBPEM.decode calls, the first to learn the decoded size and the second to fill a
	 * buffer of that size. Only the second call's return code is checked, and any nonzero code
	 * raises "Invalid PEM data".
	 */
	@Override
	public void loadPublic(byte[] buffer, int inKeyOffset, int size) {
		byte[] K_Buf = new byte[0];
		byte[] O_Buf = new byte[0];
		boolean fPem;
		reset();
		fPem = isPEM(buffer, inKeyOffset, size);
		if (!fPem) {
			K_Buf = (byte[]) ArrayHelper.resize(K_Buf, new byte[size], false, true);
			SBBufferUtils.sbMove(buffer, inKeyOffset, K_Buf, 0, size);
		}
		else {
			O_Buf = (byte[]) ArrayHelper.resize(O_Buf, new byte[size], false, true);
			SBBufferUtils.sbMove(buffer, inKeyOffset, O_Buf, 0, size);
			byte[][] _K_Buf_ref = new byte[1][];
			ArrayHelper.init(_K_Buf_ref, 0);
			_K_Buf_ref[0] = K_Buf;
			// Size 0 makes the first decode report only the decoded length; the ALG string
			// returned by this pass is handed to the second pass.
			int[] _size = new int[]{0};
			String[] _ALG_ref = new String[1];
			ArrayHelper.initStrings(_ALG_ref, 0);
			_ALG_ref[0] = "";
			SBPEM.decode(O_Buf, _K_Buf_ref, FPassphrase, _size, _ALG_ref);
			byte[] _K_Buf = _K_Buf_ref[0];
			int _size_tmp = _size[0];
			String ALG = _ALG_ref[0];
			// Resizing to the reported length gives the second decode a buffer with exactly enough
			// room.
			K_Buf = (byte[]) ArrayHelper.resize(_K_Buf, new byte[_size_tmp], false, true);
			_size[0] = _size_tmp;
			byte[][] _K_Buf_ref1 = new byte[1][];
			ArrayHelper.init(_K_Buf_ref1, 0);
			_K_Buf_ref1[0] = K_Buf;
			String[] _ALG_ref1 = new String[1];
			ArrayHelper.initStrings(_ALG_ref1, 0);
			_ALG_ref1[0] = ALG;
			int i = SBPEM.decode(O_Buf, _K_Buf_ref1, FPassphrase, _size, _ALG_ref1);
			K_Buf = _K_Buf_ref1[0];
			size = _size[0];
			byte[][] _O_Buf_ref = new byte[1][];
			ArrayHelper.init(_O_Buf_ref, 0);
			_O_Buf_ref[0] = O_Buf;
			// The copy of the PEM text is released before the return code is tested, so it is
			// released whether decoding succeeded or not.
			SBUtils.releaseArray(_O_Buf_ref);
			if (i != 0) {
				throw new EElPublicKeyCryptoError("Invalid PEM data");
			}
		}
		// On the PEM path size now holds the decoded length rather than the caller's original
		// length.
		FCryptoKey.importPublic(K_Buf, 0, size, null);
	}

	/**
	 * Wraps an existing crypto key instead of creating one. The provider falls back to the key's
	 * own provider when ACryptoProv is null, so ACryptoKey must be non-null in that case. With no
	 * explicit super call, Java runs the base class's no-argument constructor here.
	 */
	public TElRSAKeyMaterial(TElCustomCryptoKey ACryptoKey, TElCustomCryptoProvider ACryptoProv) {
		TElCustomCryptoProvider provider = null;
		reset();
		if (ACryptoProv == null) {
			provider = ACryptoKey.getCryptoProvider();
		}
		else {
			provider = ACryptoProv;
		}
		FCryptoKey = ACryptoKey;
		FProvider = provider;
		FPassphrase = "";
		FKeyFormat = TSBRSAKeyFormat.rsaPKCS1;
		FStoreFormat = TSBKeyStoreFormat.ksfRaw;
	}

	/**
	 * Same factory mechanism as create(Class), with the parameter type list (Class,
	 * TElCustomCryptoProvider) and the provider forwarded to invoke.
	 */
	public static TElRSAKeyMaterial create(Class klass_, TElCustomCryptoProvider ACryptoProv) {
		__fpc_virtualclassmethod_pv_t553 tmpvar = new __fpc_virtualclassmethod_pv_t553();
		new __fpc_virtualclassmethod_pv_t553(klass_, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(tmpvar);
		return tmpvar.invoke(ACryptoProv);
	}

	/**
	 * Dispatch target for the provider factory; builds the instance through the provider-only
	 * constructor.
	 */
	public static TElRSAKeyMaterial create__fpcvirtualclassmethod__(Class klass_, TElCustomCryptoProvider ACryptoProv) {
		return new TElRSAKeyMaterial(ACryptoProv);
	}

	/**
	 * Decodes a plain private key into N, E and D, written into the caller's arrays N[0], E[0] and
	 * D[0] at the given offsets. The length arrays are in-out: on entry they set the capacity of
	 * the scratch buffers handed to SBRSA.decodePrivateKey, and on return they hold the lengths it
	 * reported. Lengths are copied back before the success check, so a failed call with zero
	 * capacities still tells the caller how much room each component needs; the caller's arrays
	 * are written only on success.
	 */
	public final boolean decodePrivateKey(byte[] buffer, int offset, int size, byte[][] N, int NOffset, int[] lenN, byte[][] E, int EOffset, int[] lenE, byte[][] D, int DOffset, int[] lenD) {
		boolean result = false;
		byte[] tmpN = new byte[0];
		byte[] tmpE = new byte[0];
		byte[] tmpD = new byte[0];
		byte[] tmpBuf = new byte[0];
		try {
			// The input slice is copied so the decoder sees a whole array starting at index 0.
			tmpBuf = SBBufferUtils.cloneArray(buffer, offset, size);
			tmpN = (byte[]) ArrayHelper.resize(tmpN, new byte[lenN[0]], false, true);
			tmpE = (byte[]) ArrayHelper.resize(tmpE, new byte[lenE[0]], false, true);
			tmpD = (byte[]) ArrayHelper.resize(tmpD, new byte[lenD[0]], false, true);
			byte[][] _N_ref = new byte[1][];
			ArrayHelper.init(_N_ref, 0);
			_N_ref[0] = tmpN;
			int[] _lenN = new int[]{lenN[0]};
			byte[][] _E_ref = new byte[1][];
			ArrayHelper.init(_E_ref, 0);
			_E_ref[0] = tmpE;
			int[] _lenE = new int[]{lenE[0]};
			byte[][] _D_ref = new byte[1][];
			ArrayHelper.init(_D_ref, 0);
			_D_ref[0] = tmpD;
			int[] _lenD = new int[]{lenD[0]};
			boolean decoded = SBRSA.decodePrivateKey(tmpBuf, _N_ref, _lenN, _E_ref, _lenE, _D_ref, _lenD);
			tmpN = _N_ref[0];
			lenN[0] = _lenN[0];
			tmpE = _E_ref[0];
			lenE[0] = _lenE[0];
			tmpD = _D_ref[0];
			lenD[0] = _lenD[0];
			if (!decoded) {
				result = false;
			}
			else {
				// Each copy moves the reported length into the caller's array, so N[0] must have
				// room for lenN[0] bytes after NOffset, and likewise for E and D.
				SBBufferUtils.sbMove(tmpN, 0, N[0], NOffset, lenN[0]);
				SBBufferUtils.sbMove(tmpE, 0, E[0], EOffset, lenE[0]);
				SBBufferUtils.sbMove(tmpD, 0, D[0], DOffset, lenD[0]);
				result = true;
			}
		}
		finally {
			// Releases the scratch component buffers and the input copy whether decoding
			// succeeded, failed or threw.
			byte[][] _lres_ref = new byte[1][];
			ArrayHelper.init(_lres_ref, 0);
			_lres_ref[0] = tmpN;
			byte[][] _lres_ref1 = new byte[1][];
			ArrayHelper.init(_lres_ref1, 0);
			_lres_ref1[0] = tmpE;
			byte[][] _lres_ref2 = new byte[1][];
			ArrayHelper.init(_lres_ref2, 0);
			_lres_ref2[0] = tmpD;
			byte[][] _lres_ref3 = new byte[1][];
			ArrayHelper.init(_lres_ref3, 0);
			_lres_ref3[0] = tmpBuf;
			SBUtils.releaseArrays(_lres_ref, _lres_ref1, _lres_ref2, _lres_ref3);
		}
		return result;
	}

	/**
	 * Encodes a CRT private key when only N, E, P, Q and possibly D are known. P and Q, and D when
	 * DSize is nonzero, are read into SBMath big integers; the missing CRT values are computed and
	 * written out as byte arrays, and the eight-component overload then does the encoding and sets
	 * bufSize. When DSize is 0, D itself is derived from E and (P - 1) * (Q - 1). All seven big
	 * integers are destroyed in the finally block.
	 */
	public final boolean encodePrivateKey(byte[] N, int NOffset, int NSize, byte[] E, int EOffset, int ESize, byte[] D, int DOffset, int DSize, byte[] P, int POffset, int PSize, byte[] Q, int QOffset, int QSize, byte[] outBuf, int outOffset, TSBInteger bufSize) {
		boolean result = false;
		byte[] tmpDP = new byte[0];
		byte[] tmpDQ = new byte[0];
		byte[] tmpQInv = new byte[0];
		byte[] tmpD = new byte[0];
		// SBMath works on TLInt objects passed through one-element arrays, and each result is read
		// back from the slot into the local variable because the slot, not the local, is what the
		// call updates.
		TLInt[] _bufD_ref = new TLInt[1];
		SBMath.lCreate(_bufD_ref);
		TLInt bufD = _bufD_ref[0];
		TLInt[] _bufP_ref = new TLInt[1];
		SBMath.lCreate(_bufP_ref);
		TLInt bufP = _bufP_ref[0];
		TLInt[] _bufQ_ref = new TLInt[1];
		SBMath.lCreate(_bufQ_ref);
		TLInt bufQ = _bufQ_ref[0];
		TLInt[] _bufDP_ref = new TLInt[1];
		SBMath.lCreate(_bufDP_ref);
		TLInt bufDP = _bufDP_ref[0];
		TLInt[] _bufDQ_ref = new TLInt[1];
		SBMath.lCreate(_bufDQ_ref);
		TLInt bufDQ = _bufDQ_ref[0];
		TLInt[] _bufQInv_ref = new TLInt[1];
		SBMath.lCreate(_bufQInv_ref);
		TLInt bufQInv = _bufQInv_ref[0];
		TLInt[] _bufPhi_ref = new TLInt[1];
		SBMath.lCreate(_bufPhi_ref);
		TLInt bufPhi = _bufPhi_ref[0];
		try {
			TLInt[] _tmp_bufP = new TLInt[]{bufP};
			SBMath.pointerToLInt(_tmp_bufP, P, POffset, PSize);
			bufP = _tmp_bufP[0];
			TLInt[] _tmp_bufQ = new TLInt[]{bufQ};
			SBMath.pointerToLInt(_tmp_bufQ, Q, QOffset, QSize);
			bufQ = _tmp_bufQ[0];
			// DSize 0 selects derivation; loadFromXML reaches this with DSize 0 when the XML has P
			// or Q but no D element.
			if (DSize != 0) {
				TLInt[] _tmp_bufD = new TLInt[]{bufD};
				SBMath.pointerToLInt(_tmp_bufD, D, DOffset, DSize);
				bufD = _tmp_bufD[0];
			}
			else {
				// derive D from E and (P - 1) * (Q - 1)
				TLInt[] _tmp_bufDP = new TLInt[]{bufDP};
				// Example: with P = 5 and Q = 11 the copies are decremented to 4 and 10 and bufPhi
				// becomes 40; bufDP is then reused to hold E, and the second output of lgcd
				// becomes D.
				SBMath.lCopy(_tmp_bufDP, bufP);
				bufDP = _tmp_bufDP[0];
				TLInt[] _tmp_bufDQ = new TLInt[]{bufDQ};
				SBMath.lCopy(_tmp_bufDQ, bufQ);
				bufDQ = _tmp_bufDQ[0];
				TLInt[] _tmp_bufDP1 = new TLInt[]{bufDP};
				SBMath.lDec(_tmp_bufDP1);
				bufDP = _tmp_bufDP1[0];
				TLInt[] _tmp_bufDQ1 = new TLInt[]{bufDQ};
				SBMath.lDec(_tmp_bufDQ1);
				bufDQ = _tmp_bufDQ1[0];
				TLInt[] _tmp_bufPhi = new TLInt[]{bufPhi};
				SBMath.lMult(bufDP, bufDQ, _tmp_bufPhi);
				bufPhi = _tmp_bufPhi[0];
				TLInt[] _tmp_bufDP2 = new TLInt[]{bufDP};
				SBMath.pointerToLInt(_tmp_bufDP2, E, EOffset, ESize);
				bufDP = _tmp_bufDP2[0];
				TLInt[] _tmp_bufDQ2 = new TLInt[]{bufDQ};
				TLInt[] _tmp_bufD = new TLInt[]{bufD};
				SBMath.lgcd(bufDP, bufPhi, _tmp_bufDQ2, _tmp_bufD);
				bufDQ = _tmp_bufDQ2[0];
				bufD = _tmp_bufD[0];
			}
			// lgcd is given Q and P and its second output is kept as QInv; bufPhi is reused as the
			// first output slot, as its product is no longer needed.
			TLInt[] _tmp_bufPhi1 = new TLInt[]{bufPhi};
			TLInt[] _tmp_bufQInv = new TLInt[]{bufQInv};
			SBMath.lgcd(bufQ, bufP, _tmp_bufPhi1, _tmp_bufQInv);
			bufPhi = _tmp_bufPhi1[0];
			bufQInv = _tmp_bufQInv[0];
			// QInv was computed above from the undecremented values; from here on bufP and bufQ
			// hold P - 1 and Q - 1.
			TLInt[] _tmp_bufP1 = new TLInt[]{bufP};
			SBMath.lDec(_tmp_bufP1);
			bufP = _tmp_bufP1[0];
			TLInt[] _tmp_bufQ1 = new TLInt[]{bufQ};
			SBMath.lDec(_tmp_bufQ1);
			bufQ = _tmp_bufQ1[0];
			TLInt[] _tmp_bufDP3 = new TLInt[]{bufDP};
			// DP and DQ are D reduced through lModEx by P - 1 and Q - 1, the standard RSA CRT
			// exponents; with D = 27, P = 5 and Q = 11 they are 27 mod 4 = 3 and 27 mod 10 = 7.
			SBMath.lModEx(bufD, bufP, _tmp_bufDP3);
			bufDP = _tmp_bufDP3[0];
			TLInt[] _tmp_bufDQ3 = new TLInt[]{bufDQ};
			SBMath.lModEx(bufD, bufQ, _tmp_bufDQ3);
			bufDQ = _tmp_bufDQ3[0];
			// Each buffer size is lLength shifted left by 2, four bytes per unit of lLength, so a
			// length of 32 gives 128 bytes; the sizes read back from lIntToPointer, not these
			// estimates, are what the encoder receives.
			int sizeDP = SBMath.lLength(bufDP) << 2;
			int sizeDQ = SBMath.lLength(bufDQ) << 2;
			int sizeQInv = SBMath.lLength(bufQInv) << 2;
			int sizeD = SBMath.lLength(bufD) << 2;
			tmpDP = (byte[]) ArrayHelper.resize(tmpDP, new byte[sizeDP], false, true);
			tmpDQ = (byte[]) ArrayHelper.resize(tmpDQ, new byte[sizeDQ], false, true);
			tmpQInv = (byte[]) ArrayHelper.resize(tmpQInv, new byte[sizeQInv], false, true);
			tmpD = (byte[]) ArrayHelper.resize(tmpD, new byte[sizeD], false, true);
			byte[][] _tmpDP_ref = new byte[1][];
			ArrayHelper.init(_tmpDP_ref, 0);
			_tmpDP_ref[0] = tmpDP;
			int[] _sizeDP = new int[]{sizeDP};
			SBMath.lIntToPointer(bufDP, _tmpDP_ref, _sizeDP);
			tmpDP = _tmpDP_ref[0];
			sizeDP = _sizeDP[0];
			byte[][] _tmpDQ_ref = new byte[1][];
			ArrayHelper.init(_tmpDQ_ref, 0);
			_tmpDQ_ref[0] = tmpDQ;
			int[] _sizeDQ = new int[]{sizeDQ};
			SBMath.lIntToPointer(bufDQ, _tmpDQ_ref, _sizeDQ);
			tmpDQ = _tmpDQ_ref[0];
			sizeDQ = _sizeDQ[0];
			byte[][] _tmpQInv_ref = new byte[1][];
			ArrayHelper.init(_tmpQInv_ref, 0);
			_tmpQInv_ref[0] = tmpQInv;
			int[] _sizeQInv = new int[]{sizeQInv};
			SBMath.lIntToPointer(bufQInv, _tmpQInv_ref, _sizeQInv);
			tmpQInv = _tmpQInv_ref[0];
			sizeQInv = _sizeQInv[0];
			byte[][] _tmpD_ref = new byte[1][];
			ArrayHelper.init(_tmpD_ref, 0);
			_tmpD_ref[0] = tmpD;
			int[] _sizeD = new int[]{sizeD};
			SBMath.lIntToPointer(bufD, _tmpD_ref, _sizeD);
			// Delegates with the caller's original P and Q byte slices, so the in-place decrements
			// above touch only the big-integer copies; bufSize and the result come from that
			// overload.
			result = this.encodePrivateKey(N, NOffset, NSize, E, EOffset, ESize, _tmpD_ref[0], 0, _sizeD[0], P, POffset, PSize, Q, QOffset, QSize, tmpDP, 0, sizeDP, tmpDQ, 0, sizeDQ, tmpQInv, 0, sizeQInv, outBuf, outOffset, bufSize);
		}
		finally {
			// Runs on success and on exceptions, destroying whichever big integer each local holds
			// at that point.
			SBMath.lDestroy(new TLInt[]{bufD});
			SBMath.lDestroy(new TLInt[]{bufP});
			SBMath.lDestroy(new TLInt[]{bufQ});
			SBMath.lDestroy(new TLInt[]{bufDP});
			SBMath.lDestroy(new TLInt[]{bufDQ});
			SBMath.lDestroy(new TLInt[]{bufQInv});
			SBMath.lDestroy(new TLInt[]{bufPhi});
		}
		return result;
	}

	// static
	public final boolean encodePrivateKey(byte[] N, byte[] E, byte[] D, byte[] outBuf, TSBInteger bufSize) {
		// Thin wrapper over SBRSA.encodePrivateKey for a key given only as N, E and D: outBuf is
		// passed in a one-element slot, and only the length is read back into bufSize afterwards.
		boolean result = false;
		byte[][] _outBuf_ref = new byte[1][];
		ArrayHelper.init(_outBuf_ref, 0);
		_outBuf_ref[0] = outBuf;
		int[] _bufSize_value = new int[]{bufSize.value};
		result = SBRSA.encodePrivateKey(N, E, D, _outBuf_ref, _bufSize_value);
		bufSize.value = _bufSize_value[0];
		return result;
	}

	/**
	 * Builds an encoded public key from modulus and exponent slices under the rsaEncryption OID
	 * with pemFormat false, then imports it through loadPublic(byte[], int, int). The encoder runs
	 * twice, first with size 0 to learn the length and then into a buffer of that length.
	 */
	public final void loadPublic(byte[] N, int NOffset, int NSize, byte[] E, int EOffset, int ESize) {
		byte[] Pub_Buf = new byte[0];
		byte[] N_Buf = new byte[0];
		byte[] E_Buf = new byte[0];
		byte[] ALG = new byte[0];
		N_Buf = SBBufferUtils.cloneArray(N, NOffset, NSize);
		E_Buf = SBBufferUtils.cloneArray(E, EOffset, ESize);
		ALG = TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION);
		byte[][] _Pub_Buf_ref = new byte[1][];
		ArrayHelper.init(_Pub_Buf_ref, 0);
		_Pub_Buf_ref[0] = Pub_Buf;
		// Size 0 makes the first encodePublicKey call a length query; its result is not tested.
		int[] _size = new int[]{0};
		SBRSA.encodePublicKey(N_Buf, E_Buf, ALG, _Pub_Buf_ref, _size, false);
		byte[] _Pub_Buf = _Pub_Buf_ref[0];
		int _size_tmp = _size[0];
		Pub_Buf = (byte[]) ArrayHelper.resize(_Pub_Buf, new byte[_size_tmp], false, true);
		_size[0] = _size_tmp;
		N_Buf = SBBufferUtils.cloneArray(N, NOffset, NSize);
		E_Buf = SBBufferUtils.cloneArray(E, EOffset, ESize);
		ALG = TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION);
		byte[][] _Pub_Buf_ref1 = new byte[1][];
		ArrayHelper.init(_Pub_Buf_ref1, 0);
		_Pub_Buf_ref1[0] = Pub_Buf;
		SBRSA.encodePublicKey(N_Buf, E_Buf, ALG, _Pub_Buf_ref1, _size, false);
		Pub_Buf = _Pub_Buf_ref1[0];
		// The buffer overload calls reset, so the PEM flag, key format and store format go back to
		// their defaults as part of this import.
		loadPublic(Pub_Buf, 0, _size[0]);
		byte[][] _Pub_Buf_ref2 = new byte[1][];
		ArrayHelper.init(_Pub_Buf_ref2, 0);
		_Pub_Buf_ref2[0] = Pub_Buf;
		SBUtils.releaseArray(_Pub_Buf_ref2);
	}

	/**
	 * Passes the provider to the base constructor, then asks FProvider for a new key with the same
	 * constant as the default constructor; the format fields start at raw PKCS#1 storage with an
	 * empty passphrase.
	 */
	public TElRSAKeyMaterial(TElCustomCryptoProvider asymmetricCryptoProvider) {
		super(asymmetricCryptoProvider);
		reset();
		FCryptoKey = FProvider.createKey(29697, 0, null);
		FPassphrase = "";
		FKeyFormat = TSBRSAKeyFormat.rsaPKCS1;
		FStoreFormat = TSBKeyStoreFormat.ksfRaw;
	}

	/**
	 * Same factory mechanism with a provider manager and a provider, both forwarded to invoke in
	 * that order.
	 */
	public static TElRSAKeyMaterial create(Class klass_, TElCustomCryptoProviderManager ACryptoProvManager, TElCustomCryptoProvider ACryptoProv) {
		__fpc_virtualclassmethod_pv_t563 tmpvar = new __fpc_virtualclassmethod_pv_t563();
		new __fpc_virtualclassmethod_pv_t563(klass_, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(tmpvar);
		return tmpvar.invoke(ACryptoProvManager, ACryptoProv);
	}

	/**
	 * Dispatch target for the manager factory; runs the manager-and-provider constructor.
	 */
	public static TElRSAKeyMaterial create__fpcvirtualclassmethod__(Class klass_, TElCustomCryptoProviderManager ACryptoProvManager, TElCustomCryptoProvider ACryptoProv) {
		return new TElRSAKeyMaterial(ACryptoProvManager, ACryptoProv);
	}

	/**
	 * Decodes a CRT private key into eight caller arrays under the same rules as the
	 * three-component overload: lengths are in-out, scratch buffers are sized from the incoming
	 * lengths, lengths are copied back before the success check, and components reach the caller's
	 * arrays at their offsets only when decoding succeeds. The two-pass decodePrivateKey(byte[],
	 * int, int) depends on the lengths being reported by a failed zero-capacity call.
	 */
	public final boolean decodePrivateKey(byte[] buffer, int offset, int size, byte[][] N, int NOffset, int[] lenN, byte[][] E, int EOffset, int[] lenE, byte[][] D, int DOffset, int[] lenD, byte[][] P, int POffset, int[] lenP, byte[][] Q, int QOffset, int[] lenQ, byte[][] DP, int DPOffset, int[] lenDP, byte[][] DQ, int DQOffset, int[] lenDQ, byte[][] QInv, int QInvOffset, int[] lenQInv) {
		boolean result = false;

		byte[] tmpN = new byte[0];
		byte[] tmpE = new byte[0];
		byte[] tmpD = new byte[0];
		byte[] tmpP = new byte[0];
		byte[] tmpQ = new byte[0];
		byte[] tmpDP = new byte[0];
		byte[] tmpDQ = new byte[0];
		byte[] tmpQInv = new byte[0];
		byte[] tmpBuf = new byte[0];
		try {
			tmpBuf = SBBufferUtils.cloneArray(buffer, offset, size);
			tmpN = (byte[]) ArrayHelper.resize(tmpN, new byte[lenN[0]], false, true);
			tmpE = (byte[]) ArrayHelper.resize(tmpE, new byte[lenE[0]], false, true);
			tmpD = (byte[]) ArrayHelper.resize(tmpD, new byte[lenD[0]], false, true);
			tmpP = (byte[]) ArrayHelper.resize(tmpP, new byte[lenP[0]], false, true);
			tmpQ = (byte[]) ArrayHelper.resize(tmpQ, new byte[lenQ[0]], false, true);
			tmpDP = (byte[]) ArrayHelper.resize(tmpDP, new byte[lenDP[0]], false, true);
			tmpDQ = (byte[]) ArrayHelper.resize(tmpDQ, new byte[lenDQ[0]], false, true);
			tmpQInv = (byte[]) ArrayHelper.resize(tmpQInv, new byte[lenQInv[0]], false, true);
			byte[][] _N_ref = new byte[1][];
			ArrayHelper.init(_N_ref, 0);
			_N_ref[0] = tmpN;
			int[] _lenN = new int[]{lenN[0]};
			byte[][] _E_ref = new byte[1][];
			ArrayHelper.init(_E_ref, 0);
			_E_ref[0] = tmpE;
			int[] _lenE = new int[]{lenE[0]};
			byte[][] _D_ref = new byte[1][];
			ArrayHelper.init(_D_ref, 0);
			_D_ref[0] = tmpD;
			int[] _lenD = new int[]{lenD[0]};
			byte[][] _P_ref = new byte[1][];
			ArrayHelper.init(_P_ref, 0);
			_P_ref[0] = tmpP;
			int[] _lenP = new int[]{lenP[0]};
			byte[][] _Q_ref = new byte[1][];
			ArrayHelper.init(_Q_ref, 0);
			_Q_ref[0] = tmpQ;
			int[] _lenQ = new int[]{lenQ[0]};
			byte[][] _DP_ref = new byte[1][];
			ArrayHelper.init(_DP_ref, 0);
			_DP_ref[0] = tmpDP;
			int[] _lenDP = new int[]{lenDP[0]};
			byte[][] _DQ_ref = new byte[1][];
			ArrayHelper.init(_DQ_ref, 0);
			_DQ_ref[0] = tmpDQ;
			int[] _lenDQ = new int[]{lenDQ[0]};
			byte[][] _QInv_ref = new byte[1][];
			ArrayHelper.init(_QInv_ref, 0);
			_QInv_ref[0] = tmpQInv;
			int[] _lenQInv = new int[]{lenQInv[0]};
			boolean decoded = SBRSA.decodePrivateKey(tmpBuf, _N_ref, _lenN, _E_ref, _lenE, _D_ref, _lenD, _P_ref, _lenP, _Q_ref, _lenQ, _DP_ref, _lenDP, _DQ_ref, _lenDQ, _QInv_ref, _lenQInv);
			tmpN = _N_ref[0];
			lenN[0] = _lenN[0];
			tmpE = _E_ref[0];
			lenE[0] = _lenE[0];
			tmpD = _D_ref[0];
			lenD[0] = _lenD[0];
			tmpP = _P_ref[0];
			lenP[0] = _lenP[0];
			tmpQ = _Q_ref[0];
			lenQ[0] = _lenQ[0];
			tmpDP = _DP_ref[0];
			lenDP[0] = _lenDP[0];
			tmpDQ = _DQ_ref[0];
			lenDQ[0] = _lenDQ[0];
			tmpQInv = _QInv_ref[0];
			lenQInv[0] = _lenQInv[0];
			if (!decoded) {
				result = false;
			}
			else {
				// Each destination needs room for the reported length after its offset;
				// decodePrivateKey(byte[], int, int) meets this by sizing arrays to the first-pass
				// lengths and passing offset 0.
				SBBufferUtils.sbMove(tmpN, 0, N[0], NOffset, lenN[0]);
				SBBufferUtils.sbMove(tmpE, 0, E[0], EOffset, lenE[0]);
				SBBufferUtils.sbMove(tmpD, 0, D[0], DOffset, lenD[0]);
				SBBufferUtils.sbMove(tmpP, 0, P[0], POffset, lenP[0]);
				SBBufferUtils.sbMove(tmpQ, 0, Q[0], QOffset, lenQ[0]);
				SBBufferUtils.sbMove(tmpDP, 0, DP[0], DPOffset, lenDP[0]);
				SBBufferUtils.sbMove(tmpDQ, 0, DQ[0], DQOffset, lenDQ[0]);
				SBBufferUtils.sbMove(tmpQInv, 0, QInv[0], QInvOffset, lenQInv[0]);
				result = true;
			}
		}
		finally {
			// Every scratch buffer and the input copy go to SBUtils.releaseArrays on every exit.
			byte[][] _lres_ref = new byte[1][];
			ArrayHelper.init(_lres_ref, 0);
			_lres_ref[0] = tmpN;
			byte[][] _lres_ref1 = new byte[1][];
			ArrayHelper.init(_lres_ref1, 0);
			_lres_ref1[0] = tmpE;
			byte[][] _lres_ref2 = new byte[1][];
			ArrayHelper.init(_lres_ref2, 0);
			_lres_ref2[0] = tmpD;
			byte[][] _lres_ref3 = new byte[1][];
			ArrayHelper.init(_lres_ref3, 0);
			_lres_ref3[0] = tmpP;
			byte[][] _lres_ref4 = new byte[1][];
			ArrayHelper.init(_lres_ref4, 0);
			_lres_ref4[0] = tmpQ;
			byte[][] _lres_ref5 = new byte[1][];
			ArrayHelper.init(_lres_ref5, 0);
			_lres_ref5[0] = tmpDP;
			byte[][] _lres_ref6 = new byte[1][];
			ArrayHelper.init(_lres_ref6, 0);
			_lres_ref6[0] = tmpDQ;
			byte[][] _lres_ref7 = new byte[1][];
			ArrayHelper.init(_lres_ref7, 0);
			_lres_ref7[0] = tmpQInv;
			byte[][] _lres_ref8 = new byte[1][];
			ArrayHelper.init(_lres_ref8, 0);
			_lres_ref8[0] = tmpBuf;
			SBUtils.releaseArrays(_lres_ref, _lres_ref1, _lres_ref2, _lres_ref3, _lres_ref4, _lres_ref5, _lres_ref6, _lres_ref7, _lres_ref8);
		}
		return result;
	}

	/**
	 * Passes both the manager and the provider to the base constructor and then creates the key
	 * through FProvider, as the provider-only constructor does.
	 */
	public TElRSAKeyMaterial(TElCustomCryptoProviderManager ACryptoProvManager, TElCustomCryptoProvider ACryptoProv) {
		super(ACryptoProvManager, ACryptoProv);
		reset();
		FCryptoKey = FProvider.createKey(29697, 0, null);
		FPassphrase = "";
		FKeyFormat = TSBRSAKeyFormat.rsaPKCS1;
		FStoreFormat = TSBKeyStoreFormat.ksfRaw;
	}

	@Override
	public void Destroy() {
		super.Destroy();
	}

	/**
	 * Copies the settings and the key of another RSA key material object into this one.
	 * 
	 * @param source
	 *            The other key material object.
	 */
	@Override
	public void assign(TElKeyMaterial source) {
		// The type check throws before any field changes, so a rejected source leaves this object
		// as it was.
		if (!(source instanceof TElRSAKeyMaterial)) {
			throw new EElPublicKeyCryptoError("Invalid key material type");
		}
		TElRSAKeyMaterial elRSAKey = (source instanceof TElRSAKeyMaterial) ? (TElRSAKeyMaterial) (source) : null;
		FPassphrase = elRSAKey.FPassphrase;
		FPEMEncode = elRSAKey.FPEMEncode;
		FKeyFormat = elRSAKey.FKeyFormat;
		FStoreFormat = elRSAKey.FStoreFormat;
		// The current key is released through this object's own provider before FProvider is
		// replaced, since that provider created the old key; the slot value is read back and then
		// overwritten by the clone.
		TElCustomCryptoKey[] _key_ref = new TElCustomCryptoKey[]{FCryptoKey};
		this.FProvider.releaseKey(_key_ref);
		FCryptoKey = _key_ref[0];
		// The copy is made by the source key's own provider rather than FProvider; the provider
		// and manager fields then follow the source.
		FCryptoKey = elRSAKey.FCryptoKey.getCryptoProvider().cloneKey(elRSAKey.FCryptoKey);
		FProvider = elRSAKey.FProvider;
		FProviderManager = elRSAKey.FProviderManager;
	}

	/**
	 * Clears the public part of the key material.
	 */
	@Override
	public void clearPublic() {
		FCryptoKey.clearPublic();
	}

	/**
	 * Clears the private parts of the key material.
	 */
	@Override
	public void clearSecret() {
		FCryptoKey.clearSecret();
	}

	/**
	 * Allows cloning the key material.
	 * 
	 * @return Cloned key material object
	 */
	@Override
	public Object clone() {
		// The constructor creates a fresh key from FProvider, which assign then releases and
		// replaces with the result of cloneKey on this object's key, along with this object's
		// settings.
		TElRSAKeyMaterial result = new TElRSAKeyMaterial(FProvider);
		result.assign(this);
		return result;
	}

	/**
	 * Thin wrapper over SBRSA.encodePublicKey; the encoder's length is copied back into bufSize,
	 * while the slot holding outBuf is not read back.
	 */
	public final boolean encodePublicKey(byte[] N, byte[] E, byte[] ALG, byte[] outBuf, TSBInteger bufSize, boolean pemFormat) {
		boolean result = false;
		byte[][] _outBuf_ref = new byte[1][];
		ArrayHelper.init(_outBuf_ref, 0);
		_outBuf_ref[0] = outBuf;
		int[] _bufSize_value = new int[]{bufSize.value};
		result = SBRSA.encodePublicKey(N, E, ALG, _outBuf_ref, _bufSize_value, pemFormat);
		bufSize.value = _bufSize_value[0];
		return result;
	}

	/**
	 * Checks whether two key material objects are equal.
	 */
	@Override
	public boolean equals(TElKeyMaterial compared, boolean comparePrivate) {
		// Returns false for a non-RSA object or when exactly one side holds a public part. When
		// both keys hold secrets and comparePrivate is false, the crypto keys compare themselves
		// with false as their flag. Every other case, comparePrivate true included, requires the
		// same MGF algorithm, the same key-format ordinal and byte-equal modulus and public
		// exponent.
		boolean result = false;
		byte[] e = new byte[0];
		byte[] e2 = new byte[0];
		byte[] lres = new byte[0];
		if (!(compared instanceof TElRSAKeyMaterial)) {
			return result;
		}
		TElRSAKeyMaterial rsaKey = (compared instanceof TElRSAKeyMaterial) ? (TElRSAKeyMaterial) (compared) : null;
		if (rsaKey.getCryptoKey().getIsPublic() != getCryptoKey().getIsPublic()) {
			return result;
		}
		if (getCryptoKey().getIsSecret() && rsaKey.getCryptoKey().getIsSecret() && !comparePrivate) {
			result = getCryptoKey().equals(rsaKey.getCryptoKey(), false, null);
		}
		else {
			result = (rsaKey.getMGFAlgorithm() == getMGFAlgorithm()) && (rsaKey.getKeyFormat().fpcOrdinal() == getKeyFormat().fpcOrdinal());
			lres = rsaKey.getM();
			e = getM();
			// Lengths are compared first so compareMem runs only over equal-sized arrays; two null
			// moduli count as equal, since both lengths become 0 and zero bytes are compared.
			if (result) {
				result = (lres != null ? lres.length : 0) == (e != null ? e.length : 0) && SBBufferUtils.compareMem(e, 0, lres, 0, e != null ? e.length : 0);
			}
			lres = rsaKey.getE();
			e2 = getE();
			if (result) {
				result = (lres != null ? lres.length : 0) == (e2 != null ? e2.length : 0) && SBBufferUtils.compareMem(e2, 0, lres, 0, e2 != null ? e2.length : 0);
			}
			// The exponent arrays fetched for the comparison are released before returning.
			byte[][] _lres_ref = new byte[1][];
			ArrayHelper.init(_lres_ref, 0);
			_lres_ref[0] = lres;
			byte[][] _e2_ref = new byte[1][];
			ArrayHelper.init(_e2_ref, 0);
			_e2_ref[0] = e2;
			SBUtils.releaseArrays(_lres_ref, _e2_ref);
		}
		return result;
	}

	@Override
	public int getBits() {
		return FCryptoKey.getBits();
	}

	/**
	 * Reads the private exponent from the key property store on each call; the cast requires the
	 * property to hold a byte array or null.
	 */
	public final byte[] getD() {
		byte[] result = new byte[0];
		result = (byte[]) ((FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_D), null)));
		return result;
	}

	public final byte[] getE() {
		byte[] result = new byte[0];
		result = (byte[]) ((FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_E), null)));
		return result;
	}

	/**
	 * Converts the OID stored in the key's hash-algorithm property to an algorithm number;
	 * setHashAlgorithm stores the reverse mapping, so a value round-trips through its OID.
	 */
	public final int getHashAlgorithm() {
		int result = 0;
		result = SBConstants.getHashAlgorithmByOID(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), null));
		return result;
	}

	public TSBRSAKeyFormat getKeyFormat() {
		TSBRSAKeyFormat result = TSBRSAKeyFormat.rsaPKCS1;
		result = FKeyFormat;
		return result;
	}

	/**
	 * The modulus property read here also feeds getPublicModulus, equals and the public-only
	 * branch of saveToXML.
	 */
	public final byte[] getM() {
		byte[] result = new byte[0];
		result = (byte[]) ((FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M), null)));
		return result;
	}

	/**
	 * Same round trip as the hash algorithm, but through getAlgorithmByOID and getOIDByAlgorithm,
	 * so MGF values use the general algorithm mapping rather than the hash mapping.
	 */
	public final int getMGFAlgorithm() {
		int result = 0;
		result = SBConstants.getAlgorithmByOID(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null), false);
		return result;
	}

	public boolean getPEMEncode() {
		boolean result = false;
		result = FPEMEncode;
		return result;
	}

	public String getPassphrase() {
		String result = "";
		result = FPassphrase;
		return result;
	}

	/**
	 * These three getters return exactly what getD, getE and getM return.
	 */
	public final byte[] getPrivateExponent() {
		byte[] result = new byte[0];
		result = getD();
		return result;
	}

	public final byte[] getPublicExponent() {
		byte[] result = new byte[0];
		result = getE();
		return result;
	}

	public final byte[] getPublicModulus() {
		byte[] result = new byte[0];
		result = getM();
		return result;
	}

	/**
	 * Decodes the raw-key property with getBoolFromBuffer, false as the second argument;
	 * setRawPublicKey writes it with getBufferFromBool.
	 */
	public final boolean getRawPublicKey() {
		boolean result = false;
		result = SBCryptoProvUtils.getBoolFromBuffer((FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_RAWKEY), null)), false);
		return result;
	}

	/**
	 * Salt size and trailer field are integer properties read with 0 as the second argument of
	 * getIntegerPropFromBuffer and written by setSaltSize and setTrailerField.
	 */
	public final int getSaltSize() {
		int result = 0;
		result = SBCryptoProvUtils.getIntegerPropFromBuffer((FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SALT_SIZE), null)), 0);
		return result;
	}

	/**
	 * The label is kept as bytes and turned back into a string with stringOfBytes, the counterpart
	 * of bytesOfString in setStrLabel.
	 */
	public final String getStrLabel() {
		String result = "";
		result = SBUtils.stringOfBytes(FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STRLABEL), null));
		return result;
	}

	public final int getTrailerField() {
		int result = 0;
		result = SBCryptoProvUtils.getIntegerPropFromBuffer((FCryptoKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD), null)), 0);
		return result;
	}

	@Override
	public boolean getValid() {
		boolean result = false;
		result = FCryptoKey.getIsValid();
		return result;
	}

	/**
	 * Generates a key of bitsOrCurve bits through FCryptoKey.generate. Without a working thread
	 * the progress callback is a default TSBProgressFunc; with one it is bound to that thread
	 * object's progressHandler method, looked up with the parameter types long, long,
	 * DestructibleObject and TSBBoolean.
	 */
	@Override
	public void internalGenerate(int bitsOrCurve) {
		TSBProgressFunc tmpArg = null;
		if (FWorkingThread == null) {
			tmpArg = new TSBProgressFunc();
		}
		else {
			Class<?> __fpc_virtualmethod_classvar = long.class;
			Class<?>[] __fpc_virtualmethod_paramtypes = new Class<?>[]{__fpc_virtualmethod_classvar, __fpc_virtualmethod_classvar, DestructibleObject.class, TSBBoolean.class};
			tmpArg = new TSBProgressFunc((TElPublicKeyMaterialWorkingThread) FWorkingThread, "progressHandler", __fpc_virtualmethod_paramtypes);
		}
		FCryptoKey.generate(bitsOrCurve, null, tmpArg, null);
	}

	/**
	 * Parses an RSAKeyValue XML string and imports the fullest key its elements allow. Elements
	 * come back in the order Modulus, Exponent, D, P, Q, DP, DQ, InverseQ. Any of DP, DQ or
	 * InverseQ selects a full CRT encoding; failing that, P or Q selects the five-component
	 * encodePrivateKey, which derives D when it is missing; failing that, D selects a plain
	 * private key; otherwise only a public key is imported. clear() runs before the XML is
	 * checked.
	 */
	@Override
	public void loadFromXML(String value) {
		final String D_elem = "D";
		final String InverseQ_elem = "InverseQ";
		final String DQ_elem = "DQ";
		final String DP_elem = "DP";
		final String Q_elem = "Q";
		final String P_elem = "P";
		final String Exponent_elem = "Exponent";
		final String Modulus_elem = "Modulus";
		byte[][] bytesarr;
		byte[] pKey = new byte[0];
		TSBInteger pKeySize = new TSBInteger();
		clear();
		bytesarr = SBPublicKeyCrypto.parseXmlString(value, "RSAKeyValue", new String[]{Modulus_elem, Exponent_elem, D_elem, P_elem, Q_elem, DP_elem, DQ_elem, InverseQ_elem});
		// Indexes 0 and 1 are Modulus and Exponent given the element order passed to
		// parseXmlString; a missing array, a wrong count or an empty modulus or exponent raises
		// "Invalid XML string".
		if (bytesarr == null || bytesarr.length != 8 || bytesarr[0] == null || bytesarr[0].length == 0 || bytesarr[1] == null || bytesarr[1].length == 0) {
			throw new EElPublicKeyCryptoError("Invalid XML string");
		}
		// import the key
		TSBInteger.assign(0).fpcDeepCopy(pKeySize);
		byte[] keyBuf;
		// Indexes 5, 6 and 7 are DP, DQ and InverseQ; one non-empty entry is enough to pick this
		// branch, and all eight entries then go to the encoder as they are, empty ones included.
		if ((bytesarr[5] != null && bytesarr[5].length > 0) || (bytesarr[6] != null && bytesarr[6].length > 0) || (bytesarr[7] != null && bytesarr[7].length > 0)) {
			// can encode CRT private key
			byte[][] _pKey_ref = new byte[1][];
			ArrayHelper.init(_pKey_ref, 0);
			_pKey_ref[0] = pKey;
			int[] _pKeySize_value = new int[]{0};
			// The first pass, with size 0 and an empty buffer, only yields the needed length; its
			// return value is not tested.
			SBRSA.encodePrivateKey(bytesarr[0], bytesarr[1], bytesarr[2], bytesarr[3], bytesarr[4], bytesarr[5], bytesarr[6], bytesarr[7], _pKey_ref, _pKeySize_value);
			byte[] sizedKey = (byte[]) ArrayHelper.resize(_pKey_ref[0], new byte[_pKeySize_value[0]], false, true);
			byte[][] _pKey_ref1 = new byte[1][];
			ArrayHelper.init(_pKey_ref1, 0);
			_pKey_ref1[0] = sizedKey;
			int[] _pKeySize_value1 = new int[]{_pKeySize_value[0]};
			// Only the second pass decides success, and a failure raises "Invalid secret key"
			// before anything is imported.
			boolean encoded = SBRSA.encodePrivateKey(bytesarr[0], bytesarr[1], bytesarr[2], bytesarr[3], bytesarr[4], bytesarr[5], bytesarr[6], bytesarr[7], _pKey_ref1, _pKeySize_value1);
			keyBuf = _pKey_ref1[0];
			if (!encoded) {
				throw new EElPublicKeyCryptoError("Invalid secret key");
			}
			FCryptoKey.importSecret(keyBuf, 0, _pKeySize_value1[0], null);
		}
		else if ((bytesarr[3] != null && bytesarr[3].length > 0) || (bytesarr[4] != null && bytesarr[4].length > 0)) {
			// can encode private key from the primes
			byte[] P_Buf = bytesarr[3];
			// Example: XML with Modulus, Exponent, P and Q but no D reaches here with a D length
			// of 0, so the five-component overload derives D before the CRT values; this first
			// call passes the empty pKey with pKeySize 0 and serves only to set pKeySize.
			encodePrivateKey(bytesarr[0], 0, bytesarr[0] != null ? bytesarr[0].length : 0, bytesarr[1], 0, bytesarr[1] != null ? bytesarr[1].length : 0, bytesarr[2], 0, bytesarr[2] != null ? bytesarr[2].length : 0, P_Buf, 0, P_Buf != null ? P_Buf.length : 0, bytesarr[4], 0, bytesarr[4] != null ? bytesarr[4].length : 0, pKey, 0, pKeySize);
			keyBuf = (byte[]) ArrayHelper.resize(pKey, new byte[TSBInteger.assign(pKeySize)], false, true);
			if (!encodePrivateKey(bytesarr[0], 0, bytesarr[0] != null ? bytesarr[0].length : 0, bytesarr[1], 0, bytesarr[1] != null ? bytesarr[1].length : 0, bytesarr[2], 0, bytesarr[2] != null ? bytesarr[2].length : 0, bytesarr[3], 0, bytesarr[3] != null ? bytesarr[3].length : 0, bytesarr[4], 0, bytesarr[4] != null ? bytesarr[4].length : 0, keyBuf, 0, pKeySize)) {
				throw new EElPublicKeyCryptoError("Invalid secret key");
			}
			FCryptoKey.importSecret(keyBuf, 0, TSBInteger.assign(pKeySize), null);
		}
		else if (bytesarr[2] != null && bytesarr[2].length > 0) {
			// can encode plain private key
			byte[][] _pKey_ref2 = new byte[1][];
			ArrayHelper.init(_pKey_ref2, 0);
			_pKey_ref2[0] = pKey;
			int[] _pKeySize_value2 = new int[]{0};
			// Three-component encoding of N, E and D with the same query-then-fill pattern and the
			// same failure message.
			SBRSA.encodePrivateKey(bytesarr[0], bytesarr[1], bytesarr[2], _pKey_ref2, _pKeySize_value2);
			byte[] sizedKey = (byte[]) ArrayHelper.resize(_pKey_ref2[0], new byte[_pKeySize_value2[0]], false, true);
			byte[][] _pKey_ref3 = new byte[1][];
			ArrayHelper.init(_pKey_ref3, 0);
			_pKey_ref3[0] = sizedKey;
			int[] _pKeySize_value3 = new int[]{_pKeySize_value2[0]};
			boolean encoded = SBRSA.encodePrivateKey(bytesarr[0], bytesarr[1], bytesarr[2], _pKey_ref3, _pKeySize_value3);
			keyBuf = _pKey_ref3[0];
			if (!encoded) {
				throw new EElPublicKeyCryptoError("Invalid secret key");
			}
			FCryptoKey.importSecret(keyBuf, 0, _pKeySize_value3[0], null);
		}
		else {
			// can encode public key
			byte[] Algo = TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION);
			byte[][] _pKey_ref4 = new byte[1][];
			ArrayHelper.init(_pKey_ref4, 0);
			_pKey_ref4[0] = pKey;
			int[] _pKeySize_value4 = new int[]{0};
			SBRSA.encodePublicKey(bytesarr[0], bytesarr[1], Algo, _pKey_ref4, _pKeySize_value4, false);
			byte[] sizedKey = (byte[]) ArrayHelper.resize(_pKey_ref4[0], new byte[_pKeySize_value4[0]], false, true);
			byte[] Algo2 = TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION);
			byte[][] _pKey_ref5 = new byte[1][];
			ArrayHelper.init(_pKey_ref5, 0);
			_pKey_ref5[0] = sizedKey;
			int[] _pKeySize_value5 = new int[]{_pKeySize_value4[0]};
			boolean encoded = SBRSA.encodePublicKey(bytesarr[0], bytesarr[1], Algo2, _pKey_ref5, _pKeySize_value5, false);
			keyBuf = _pKey_ref5[0];
			if (!encoded) {
				throw new EElPublicKeyCryptoError("Invalid public key");
			}
			FCryptoKey.importPublic(keyBuf, 0, _pKeySize_value5[0], null);
		}
		// keyBuf holds whichever encoded form the chosen branch produced; it is released once the
		// import has returned.
		byte[][] _pKey_ref6 = new byte[1][];
		ArrayHelper.init(_pKey_ref6, 0);
		_pKey_ref6[0] = keyBuf;
		SBUtils.releaseArray(_pKey_ref6);
	}

	/**
	 * Copies a padding scheme from an algorithm identifier: a plain RSA identifier only sets the
	 * PKCS#1 format, PSS copies hash, MGF, salt size and trailer field, OAEP copies hash, MGF and
	 * label, and any other identifier throws. The property setters do nothing while FBusy is set,
	 * but setKeyFormat has no guard, so in that state only the format changes.
	 */
	@Override
	public void loadParameters(TElAlgorithmIdentifier algIdentifier) {
		if (algIdentifier instanceof TElRSAAlgorithmIdentifier) {
			setKeyFormat(TSBRSAKeyFormat.rsaPKCS1);
			// leave other parameters as is
		}
		else if (algIdentifier instanceof TElRSAPSSAlgorithmIdentifier) {
			setKeyFormat(TSBRSAKeyFormat.rsaPSS);
			setHashAlgorithm(((TElRSAPSSAlgorithmIdentifier) algIdentifier).getHashAlgorithm());
			setMGFAlgorithm(((TElRSAPSSAlgorithmIdentifier) algIdentifier).getMGF());
			setSaltSize(((TElRSAPSSAlgorithmIdentifier) algIdentifier).getSaltSize());
			setTrailerField(((TElRSAPSSAlgorithmIdentifier) algIdentifier).getTrailerField());
		}
		else if (algIdentifier instanceof TElRSAOAEPAlgorithmIdentifier) {
			setKeyFormat(TSBRSAKeyFormat.rsaOAEP);
			setHashAlgorithm(((TElRSAOAEPAlgorithmIdentifier) algIdentifier).getHashAlgorithm());
			setMGFAlgorithm(((TElRSAOAEPAlgorithmIdentifier) algIdentifier).getMGF());
			setStrLabel(((TElRSAOAEPAlgorithmIdentifier) algIdentifier).getStrLabel());
		}
		else {
			throw new EElPublicKeyCryptoError("Invalid key parameters");
		}
	}

	/**
	 * Imports a private key from raw, PEM or PKCS#8 bytes. PEM text is decoded first, the result
	 * is tried as a PKCS#8 container, and if that fails for any reason other than a wrong
	 * passphrase the bytes are imported directly. The PEM flag and store format are set back to
	 * their defaults at the start; a recognised PKCS#8 container sets the store format to PKCS#8
	 * and, for PSS or OAEP keys, the key format and the related properties.
	 */
	@Override
	public void loadSecret(byte[] buffer, int inKeyOffset, int size) {
		TSBInteger hashAlg = new TSBInteger();
		TSBInteger mgfAlg = new TSBInteger();
		TSBInteger mgfHashAlg = new TSBInteger();
		TSBInteger saltSize = new TSBInteger();
		TSBInteger trailerField = new TSBInteger();
		TSBString strLabel = new TSBString();
		boolean fPKCS8 = false;
		boolean fPem = false;
		byte[] K_Buf = new byte[0];
		byte[] O_Buf = new byte[0];
		// All parameter outputs start at 0 before either parameter reader fills them.
		TSBInteger.assign(0).fpcDeepCopy(hashAlg);
		TSBInteger.assign(0).fpcDeepCopy(mgfAlg);
		TSBInteger.assign(0).fpcDeepCopy(mgfHashAlg);
		TSBInteger.assign(0).fpcDeepCopy(saltSize);
		TSBInteger.assign(0).fpcDeepCopy(trailerField);
		FPEMEncode = false;
		FStoreFormat = TSBKeyStoreFormat.ksfRaw;
		fPem = isPEM(buffer, inKeyOffset, size);
		if (!fPem) {
			K_Buf = (byte[]) ArrayHelper.resize(K_Buf, new byte[size], false, true);
			SBBufferUtils.sbMove(buffer, inKeyOffset, K_Buf, 0, size);
		}
		else {
			O_Buf = (byte[]) ArrayHelper.resize(O_Buf, new byte[size], false, true);
			SBBufferUtils.sbMove(buffer, inKeyOffset, O_Buf, 0, size);
			byte[][] _K_Buf_ref = new byte[1][];
			ArrayHelper.init(_K_Buf_ref, 0);
			_K_Buf_ref[0] = K_Buf;
			int[] _size = new int[]{0};
			String[] _ALG_ref = new String[1];
			ArrayHelper.initStrings(_ALG_ref, 0);
			_ALG_ref[0] = "";
			// Same two-call PEM decode as in loadPublic; the decoded length replaces size.
			SBPEM.decode(O_Buf, _K_Buf_ref, FPassphrase, _size, _ALG_ref);
			byte[] _K_Buf = _K_Buf_ref[0];
			int _size_tmp = _size[0];
			String ALG = _ALG_ref[0];
			K_Buf = (byte[]) ArrayHelper.resize(_K_Buf, new byte[_size_tmp], false, true);
			_size[0] = _size_tmp;
			byte[][] _K_Buf_ref1 = new byte[1][];
			ArrayHelper.init(_K_Buf_ref1, 0);
			_K_Buf_ref1[0] = K_Buf;
			String[] _ALG_ref1 = new String[1];
			ArrayHelper.initStrings(_ALG_ref1, 0);
			_ALG_ref1[0] = ALG;
			int i = SBPEM.decode(O_Buf, _K_Buf_ref1, FPassphrase, _size, _ALG_ref1);
			K_Buf = _K_Buf_ref1[0];
			size = _size[0];
			byte[][] _O_Buf_ref = new byte[1][];
			ArrayHelper.init(_O_Buf_ref, 0);
			_O_Buf_ref[0] = O_Buf;
			SBUtils.releaseArray(_O_Buf_ref, true);
			if (i != 0) {
				// Error code 7426 from the second decode is reported as "Invalid passphrase", and
				// any other nonzero code as "Invalid PEM data".
				if (i == 7426) {
					throw new EElPublicKeyCryptoError("Invalid passphrase");
				}
				throw new EElPublicKeyCryptoError("Invalid PEM data");
			}
		}
		TElPKCS8PrivateKey pkcs8 = null;
		pkcs8 = new TElPKCS8PrivateKey();
		try {
			// A nonzero code other than 8964 is not an error here: it only marks the bytes as not
			// PKCS#8, and they are imported raw after the finally block; code 8964 is reported as
			// "Invalid passphrase".
			int i = pkcs8.loadFromBuffer(K_Buf, 0, size, FPassphrase);
			if (i != 0) {
				if (i == 8964) {
					throw new EElPublicKeyCryptoError("Invalid passphrase");
				}
				fPKCS8 = false;
			}
			else {
				int pkAlgorithm = SBConstants.getPKAlgorithmByOID(pkcs8.getKeyAlgorithm());
				// Only algorithm numbers 0, 11 and 12 pass; 11 gets PSS parameters and 12 OAEP
				// parameters below, and any other value raises "Unsupported algorithm: %s".
				if (pkAlgorithm != 0 && pkAlgorithm != 11 && pkAlgorithm != 12) {
					throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
				}
				// The key material is fetched once for its length and once for the copy, and the
				// copy is imported before any parameters are applied.
				byte[] keyMaterial = pkcs8.getKeyMaterial();
				size = keyMaterial != null ? keyMaterial.length : 0;
				K_Buf = (byte[]) ArrayHelper.resize(K_Buf, new byte[size], false, true);
				SBBufferUtils.sbMove(pkcs8.getKeyMaterial(), 0, K_Buf, 0, size);
				FCryptoKey.importSecret(K_Buf, 0, size, null);
				if (pkAlgorithm == 11) {
					byte[] params = pkcs8.getKeyAlgorithmParams();
					byte[] paramsForLength = pkcs8.getKeyAlgorithmParams();
					// The parsed salt size and hash are stored through the FBusy-guarded setters,
					// while FKeyFormat is assigned directly and so changes even when those setters
					// do nothing.
					readPSSParams(getClass(), params, 0, paramsForLength != null ? paramsForLength.length : 0, hashAlg, saltSize, mgfAlg, mgfHashAlg, trailerField);
					setSaltSize(TSBInteger.assign(saltSize));
					setHashAlgorithm(TSBInteger.assign(hashAlg));
					FKeyFormat = TSBRSAKeyFormat.rsaPSS;
				}
				else if (pkAlgorithm == 12) {
					byte[] params = pkcs8.getKeyAlgorithmParams();
					byte[] paramsForLength = pkcs8.getKeyAlgorithmParams();
					// The OAEP reader fills hashAlg, mgfHashAlg and strLabel; the label and hash
					// are then stored as key properties through guarded setters.
					readOAEPParams(getClass(), params, 0, paramsForLength != null ? paramsForLength.length : 0, hashAlg, mgfHashAlg, strLabel);
					setStrLabel(TSBString.assign(strLabel));
					setHashAlgorithm(TSBInteger.assign(hashAlg));
					FKeyFormat = TSBRSAKeyFormat.rsaOAEP;
				}
				FStoreFormat = TSBKeyStoreFormat.ksfPKCS8;
				fPKCS8 = true;
			}
		}
		finally {
			// The PKCS#8 object is freed on every exit, including the passphrase and algorithm
			// errors thrown inside the try.
			Object[] _pkcs8_ref = new Object[1];
			_pkcs8_ref[0] = pkcs8;
			SBUtils.freeAndNil(_pkcs8_ref);
			pkcs8 = (TElPKCS8PrivateKey) _pkcs8_ref[0];
		}
		if (!fPKCS8) {
			// not a PKCS#8 container: import the raw key
			FCryptoKey.importSecret(K_Buf, 0, size, null);
		}
	}

	/**
	 * Non-RSA keys never match; otherwise the two crypto keys decide through their own matches
	 * method.
	 */
	@Override
	public boolean matches(TElKeyMaterial otherKey) {
		boolean result = false;
		if (!(otherKey instanceof TElRSAKeyMaterial)) {
			return result;
		}
		result = getCryptoKey().matches(otherKey.getCryptoKey(), null);
		return result;
	}

	/**
	 * Restores the PEM flag, key format and store format to their defaults without touching the
	 * passphrase or the key; every constructor and the buffer form of loadPublic call it first.
	 */
	public final void reset() {
		FPEMEncode = false;
		FKeyFormat = TSBRSAKeyFormat.rsaPKCS1;
		FStoreFormat = TSBKeyStoreFormat.ksfRaw;
	}

	/**
	 * Writes this key's padding settings into an algorithm identifier, the reverse direction of
	 * loadParameters. Plain RSA identifiers are left unchanged, and identifiers of any other type
	 * are ignored rather than rejected. The MGF hash written to PSS and OAEP identifiers is the
	 * key's hash algorithm.
	 */
	@Override
	public void saveParameters(TElAlgorithmIdentifier algIdentifier) {
		if (algIdentifier instanceof TElRSAAlgorithmIdentifier) {
			// leave other parameters as is
		}
		else if (algIdentifier instanceof TElRSAPSSAlgorithmIdentifier) {
			((TElRSAPSSAlgorithmIdentifier) algIdentifier).setHashAlgorithm(getHashAlgorithm());
			((TElRSAPSSAlgorithmIdentifier) algIdentifier).setMGF(getMGFAlgorithm());
			((TElRSAPSSAlgorithmIdentifier) algIdentifier).setMGFHashAlgorithm(getHashAlgorithm());
			((TElRSAPSSAlgorithmIdentifier) algIdentifier).setSaltSize(getSaltSize());
			((TElRSAPSSAlgorithmIdentifier) algIdentifier).setTrailerField(getTrailerField());
		}
		else if (algIdentifier instanceof TElRSAOAEPAlgorithmIdentifier) {
			((TElRSAOAEPAlgorithmIdentifier) algIdentifier).setHashAlgorithm(getHashAlgorithm());
			((TElRSAOAEPAlgorithmIdentifier) algIdentifier).setMGF(getMGFAlgorithm());
			((TElRSAOAEPAlgorithmIdentifier) algIdentifier).setMGFHashAlgorithm(getHashAlgorithm());
			((TElRSAOAEPAlgorithmIdentifier) algIdentifier).setStrLabel(getStrLabel());
		}
	}

	/**
	 * Exports the public key into the caller's buffer, raw or as PEM with the "PUBLIC KEY" label
	 * depending on getPEMEncode. size is in-out: 0 asks only for the needed length, a smaller
	 * nonzero value raises "Output buffer is too small", and on success it is set to the bytes
	 * written. The key is exported twice, with size 0 to learn the length and then into a buffer
	 * of that length, and the result is trimmed to the reported length.
	 */
	@Override
	public void savePublic(byte[] buffer, int inKeyOffset, TSBInteger size) {
		TSBInteger data_size = new TSBInteger();
		byte[] data_buf = new byte[0];
		byte[] old_data_buf = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(data_size);
		byte[][] _old_data_buf_ref = new byte[1][];
		ArrayHelper.init(_old_data_buf_ref, 0);
		_old_data_buf_ref[0] = old_data_buf;
		int[] _data_size_value = new int[]{data_size.value};
		FCryptoKey.exportPublic(_old_data_buf_ref, 0, _data_size_value, null);
		old_data_buf = _old_data_buf_ref[0];
		data_size.value = _data_size_value[0];
		data_buf = (byte[]) ArrayHelper.resize(data_buf, new byte[TSBInteger.assign(data_size)], false, true);
		byte[][] _data_buf_ref = new byte[1][];
		ArrayHelper.init(_data_buf_ref, 0);
		_data_buf_ref[0] = data_buf;
		int[] _data_size_value1 = new int[]{data_size.value};
		FCryptoKey.exportPublic(_data_buf_ref, 0, _data_size_value1, null);
		data_buf = _data_buf_ref[0];
		data_size.value = _data_size_value1[0];
		data_buf = (byte[]) ArrayHelper.resize(data_buf, new byte[TSBInteger.assign(data_size)], false, true);
		// Example for the raw path: a 294-byte export with size 0 only sets size to 294; with size
		// 300 the bytes are copied and size becomes 294; with size 200 the call throws.
		if (!getPEMEncode()) {
			// Not PEM-encoded
			if (!TSBInteger.equal(size, 0)) {
				if (TSBInteger.lower(size, data_buf != null ? data_buf.length : 0)) {
					throw new EElPublicKeyCryptoError("Output buffer is too small");
				}
				else {
					TSBInteger.assign(data_buf != null ? data_buf.length : 0).fpcDeepCopy(size);
					SBBufferUtils.sbMove(data_buf, 0, buffer, inKeyOffset, TSBInteger.assign(size));
				}
			}
			else {
				TSBInteger.assign(data_buf != null ? data_buf.length : 0).fpcDeepCopy(size);
			}
		}
		else {
			// PEM-encode the data
			TSBInteger.assign(0).fpcDeepCopy(data_size);
			byte[][] _pem_buf_ref = new byte[1][];
			ArrayHelper.init(_pem_buf_ref, 0);
			_pem_buf_ref[0] = old_data_buf;
			int[] _data_size_value2 = new int[]{data_size.value};
			// The PEM encoder first runs into old_data_buf with length 0 to learn the encoded
			// length.
			SBPEM.encode(data_buf, _pem_buf_ref, _data_size_value2, "PUBLIC KEY", false, "");
			byte[] pem_buf = _pem_buf_ref[0];
			data_size.value = _data_size_value2[0];
			// When the caller's size is large enough, the PEM text is encoded into a buffer of the
			// caller's size and size becomes the encoded length before the copy; otherwise size 0
			// receives the needed length and any other size throws.
			if (TSBInteger.lower_or_equal(data_size, size)) {
				pem_buf = (byte[]) ArrayHelper.resize(pem_buf, new byte[TSBInteger.assign(size)], false, true);
				byte[][] _pem_buf_ref1 = new byte[1][];
				ArrayHelper.init(_pem_buf_ref1, 0);
				_pem_buf_ref1[0] = pem_buf;
				int[] _size_value = new int[]{size.value};
				boolean encoded = SBPEM.encode(data_buf, _pem_buf_ref1, _size_value, "PUBLIC KEY", false, "");
				pem_buf = _pem_buf_ref1[0];
				size.value = _size_value[0];
				if (!encoded) {
					throw new EElPublicKeyCryptoError("PEM write error");
				}
				SBBufferUtils.sbMove(pem_buf, 0, buffer, inKeyOffset, TSBInteger.assign(size));
				byte[][] _pem_buf_ref2 = new byte[1][];
				ArrayHelper.init(_pem_buf_ref2, 0);
				_pem_buf_ref2[0] = pem_buf;
				SBUtils.releaseArray(_pem_buf_ref2);
			}
			else {
				if (TSBInteger.equal(size, 0)) {
					data_size.fpcDeepCopy(size);
				}
				else {
					throw new EElPublicKeyCryptoError("Output buffer is too small");
				}
			}
		}
	}

	/**
	 * Exports the private key the way savePublic exports the public one, with two differences:
	 * when FStoreFormat has ordinal 1 the exported bytes are first wrapped in a PKCS#8 container,
	 * and PEM output uses the "RSA PRIVATE KEY" label together with FPassphrase. The same size
	 * rules apply: 0 queries the length, too small throws, and enough room copies the bytes and
	 * sets size.
	 */
	@Override
	public void saveSecret(byte[] buffer, int inKeyOffset, TSBInteger size) {
		TSBInteger data_size = new TSBInteger();
		byte[] data_buf = new byte[0];
		byte[] old_data_buf = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(data_size);
		byte[][] _old_data_buf_ref = new byte[1][];
		ArrayHelper.init(_old_data_buf_ref, 0);
		_old_data_buf_ref[0] = old_data_buf;
		int[] _data_size_value = new int[]{data_size.value};
		FCryptoKey.exportSecret(_old_data_buf_ref, 0, _data_size_value, null);
		old_data_buf = _old_data_buf_ref[0];
		data_size.value = _data_size_value[0];
		data_buf = (byte[]) ArrayHelper.resize(data_buf, new byte[TSBInteger.assign(data_size)], false, true);
		byte[][] _data_buf_ref = new byte[1][];
		ArrayHelper.init(_data_buf_ref, 0);
		_data_buf_ref[0] = data_buf;
		int[] _data_size_value1 = new int[]{data_size.value};
		FCryptoKey.exportSecret(_data_buf_ref, 0, _data_size_value1, null);
		data_buf = _data_buf_ref[0];
		data_size.value = _data_size_value1[0];
		data_buf = (byte[]) ArrayHelper.resize(data_buf, new byte[TSBInteger.assign(data_size)], false, true);
		// The store format is tested by ordinal; the PKCS#8 object is set to UseNewFeatures and
		// symmetric algorithm constant 28675 before the key bytes are attached.
		if (FStoreFormat.fpcOrdinal() == 1) {
			// Save PKCS8-format private key
			TElPKCS8PrivateKey pkcs8 = new TElPKCS8PrivateKey();
			pkcs8.setUseNewFeatures(true);
			pkcs8.setSymmetricAlgorithm(28675);
			pkcs8.setKeyMaterial(data_buf);
			// Key-format ordinal 1 takes the OAEP branch and 2 the PSS branch; any other ordinal
			// writes the rsaEncryption OID with an ASN.1 NULL as parameters. The PSS call passes
			// 513, which equals 0x0201, the only mgfAlgorithm value for which writePSSParams
			// builds a block.
			switch (FKeyFormat.fpcOrdinal()) {
				case 1:
					pkcs8.setKeyAlgorithm(TByteArrayConst.assign_2(SBConstants.SB_OID_RSAOAEP));
					pkcs8.setKeyAlgorithmParams(writeOAEPParams(getClass(), getHashAlgorithm(), getHashAlgorithm(), getStrLabel()));
					break;
				case 2:
					pkcs8.setKeyAlgorithm(TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS));
					pkcs8.setKeyAlgorithmParams(writePSSParams(getClass(), getHashAlgorithm(), getSaltSize(), 513, 1));
					break;
				default:
					pkcs8.setKeyAlgorithm(TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION));
					pkcs8.setKeyAlgorithmParams(SBASN1.writeNULL());
			}
			// Save As PKCS-8 BLOB
			TSBInteger.assign(0).fpcDeepCopy(data_size);
			int[] _pkcs8_size = new int[]{data_size.value};
			pkcs8.saveToBuffer(data_buf, 0, _pkcs8_size, FPassphrase, false);
			data_size.value = _pkcs8_size[0];
			byte[] pkcs8_buf = (byte[]) ArrayHelper.resize(data_buf, new byte[TSBInteger.assign(data_size)], false, true);
			int[] _pkcs8_size1 = new int[]{data_size.value};
			pkcs8.saveToBuffer(pkcs8_buf, 0, _pkcs8_size1, FPassphrase, false);
			data_size.value = _pkcs8_size1[0];
			data_buf = (byte[]) ArrayHelper.resize(pkcs8_buf, new byte[TSBInteger.assign(data_size)], false, true);
		}
		if (!getPEMEncode()) {
			// Not PEM-encoded
			if (!TSBInteger.equal(size, 0)) {
				if (TSBInteger.lower(size, data_buf != null ? data_buf.length : 0)) {
					throw new EElPublicKeyCryptoError("Output buffer is too small");
				}
				else {
					TSBInteger.assign(data_buf != null ? data_buf.length : 0).fpcDeepCopy(size);
					SBBufferUtils.sbMove(data_buf, 0, buffer, inKeyOffset, TSBInteger.assign(size));
				}
			}
			else {
				TSBInteger.assign(data_buf != null ? data_buf.length : 0).fpcDeepCopy(size);
			}
		}
		else {
			// PEM-encode the data
			TSBInteger.assign(0).fpcDeepCopy(data_size);
			// The include-passphrase flag is true only for a non-empty passphrase; both PEM
			// encoder calls receive the same flag and passphrase.
			boolean fIncludePass = FPassphrase != null && FPassphrase.length() > 0;
			byte[][] _pem_buf_ref = new byte[1][];
			ArrayHelper.init(_pem_buf_ref, 0);
			_pem_buf_ref[0] = old_data_buf;
			int[] _data_size_value2 = new int[]{data_size.value};
			SBPEM.encode(data_buf, _pem_buf_ref, _data_size_value2, "RSA PRIVATE KEY", fIncludePass, FPassphrase);
			byte[] pem_buf = _pem_buf_ref[0];
			data_size.value = _data_size_value2[0];
			// Same size handling as the PEM branch of savePublic: encode into a buffer of the
			// caller's size, or report the length for size 0, or throw.
			if (TSBInteger.lower_or_equal(data_size, size)) {
				pem_buf = (byte[]) ArrayHelper.resize(pem_buf, new byte[TSBInteger.assign(size)], false, true);
				byte[][] _pem_buf_ref1 = new byte[1][];
				ArrayHelper.init(_pem_buf_ref1, 0);
				_pem_buf_ref1[0] = pem_buf;
				int[] _size_value = new int[]{size.value};
				boolean encoded = SBPEM.encode(data_buf, _pem_buf_ref1, _size_value, "RSA PRIVATE KEY", fIncludePass, FPassphrase);
				pem_buf = _pem_buf_ref1[0];
				size.value = _size_value[0];
				if (!encoded) {
					throw new EElPublicKeyCryptoError("PEM write error");
				}
				SBBufferUtils.sbMove(pem_buf, 0, buffer, inKeyOffset, TSBInteger.assign(size));
				byte[][] _pem_buf_ref2 = new byte[1][];
				ArrayHelper.init(_pem_buf_ref2, 0);
				_pem_buf_ref2[0] = pem_buf;
				SBUtils.releaseArray(_pem_buf_ref2);
			}
			else {
				if (TSBInteger.equal(size, 0)) {
					data_size.fpcDeepCopy(size);
				}
				else {
					throw new EElPublicKeyCryptoError("Output buffer is too small");
				}
			}
		}
	}

	/**
	 * Produces an RSAKeyValue XML string with base64 element values. Without exportPrivate or
	 * without a secret part it writes only Modulus and Exponent, or returns an empty string when
	 * there is no public part either. Otherwise it exports the secret, decodes all eight
	 * components in two passes and writes them; if the second decode fails it falls back to
	 * Modulus, Exponent and D read from the key properties.
	 */
	@Override
	public String saveToXML(boolean exportPrivate) {
		String result = "";
		byte[] Mod_Buf = new byte[0];
		byte[] E_Buf = new byte[0];
		byte[] D_Buf = new byte[0];
		byte[] P_Buf = new byte[0];
		byte[] Q_Buf = new byte[0];
		byte[] DP_Buf = new byte[0];
		byte[] DQ_Buf = new byte[0];
		byte[] QInv_Buf = new byte[0];
		byte[] pKey = new byte[0];
		// Example: exportPrivate true on a key without a secret part takes this branch and yields
		// only the modulus and exponent.
		if (!exportPrivate || !getSecretKey()) {
			if (!getPublicKey()) {
				return "";
			}
			result = SBStrUtils.format("<RSAKeyValue><Modulus>%s</Modulus><Exponent>%s</Exponent></RSAKeyValue>", new Object[]{SBPublicKeyCrypto.convertToBase64String(getPublicModulus()), SBPublicKeyCrypto.convertToBase64String(getPublicExponent())});
			return result;
		}
		byte[][] _pKey_ref = new byte[1][];
		ArrayHelper.init(_pKey_ref, 0);
		_pKey_ref[0] = pKey;
		int[] _pKeySize = new int[]{0};
		// The secret export also runs twice, with size 0 first; an export that reports no bytes
		// raises "Invalid secret key".
		FCryptoKey.exportSecret(_pKey_ref, 0, _pKeySize, null);
		byte[] _pKey = _pKey_ref[0];
		int _pKeySize_tmp = _pKeySize[0];
		pKey = (byte[]) ArrayHelper.resize(_pKey, new byte[_pKeySize_tmp], false, true);
		_pKeySize[0] = _pKeySize_tmp;
		byte[][] _pKey_ref1 = new byte[1][];
		ArrayHelper.init(_pKey_ref1, 0);
		_pKey_ref1[0] = pKey;
		FCryptoKey.exportSecret(_pKey_ref1, 0, _pKeySize, null);
		int pKeySize = _pKeySize[0];
		pKey = (byte[]) ArrayHelper.resize(_pKey_ref1[0], new byte[pKeySize], false, true);
		if (!(pKeySize > 0)) {
			throw new EElPublicKeyCryptoError("Invalid secret key");
		}
		// first pass only queries the component sizes
		byte[][] _Mod_Buf_ref = new byte[1][];
		ArrayHelper.init(_Mod_Buf_ref, 0);
		_Mod_Buf_ref[0] = Mod_Buf;
		int[] _oModLen = new int[]{0};
		byte[][] _E_Buf_ref = new byte[1][];
		ArrayHelper.init(_E_Buf_ref, 0);
		_E_Buf_ref[0] = E_Buf;
		int[] _oElen = new int[]{0};
		byte[][] _D_Buf_ref = new byte[1][];
		ArrayHelper.init(_D_Buf_ref, 0);
		_D_Buf_ref[0] = D_Buf;
		int[] _oDlen = new int[]{0};
		byte[][] _P_Buf_ref = new byte[1][];
		ArrayHelper.init(_P_Buf_ref, 0);
		_P_Buf_ref[0] = P_Buf;
		int[] _oPlen = new int[]{0};
		byte[][] _Q_Buf_ref = new byte[1][];
		ArrayHelper.init(_Q_Buf_ref, 0);
		_Q_Buf_ref[0] = Q_Buf;
		int[] _oQlen = new int[]{0};
		byte[][] _DP_Buf_ref = new byte[1][];
		ArrayHelper.init(_DP_Buf_ref, 0);
		_DP_Buf_ref[0] = DP_Buf;
		int[] _oDPlen = new int[]{0};
		byte[][] _DQ_Buf_ref = new byte[1][];
		ArrayHelper.init(_DQ_Buf_ref, 0);
		_DQ_Buf_ref[0] = DQ_Buf;
		int[] _oDQlen = new int[]{0};
		byte[][] _QInv_Buf_ref = new byte[1][];
		ArrayHelper.init(_QInv_Buf_ref, 0);
		_QInv_Buf_ref[0] = QInv_Buf;
		int[] _oQInvlen = new int[]{0};
		SBRSA.decodePrivateKey(pKey, _Mod_Buf_ref, _oModLen, _E_Buf_ref, _oElen, _D_Buf_ref, _oDlen, _P_Buf_ref, _oPlen, _Q_Buf_ref, _oQlen, _DP_Buf_ref, _oDPlen, _DQ_Buf_ref, _oDQlen, _QInv_Buf_ref, _oQInvlen);
		// Each component buffer is sized from its first-pass length so the second decode has exact
		// room.
		Mod_Buf = (byte[]) ArrayHelper.resize(_Mod_Buf_ref[0], new byte[_oModLen[0]], false, true);
		E_Buf = (byte[]) ArrayHelper.resize(_E_Buf_ref[0], new byte[_oElen[0]], false, true);
		D_Buf = (byte[]) ArrayHelper.resize(_D_Buf_ref[0], new byte[_oDlen[0]], false, true);
		P_Buf = (byte[]) ArrayHelper.resize(_P_Buf_ref[0], new byte[_oPlen[0]], false, true);
		Q_Buf = (byte[]) ArrayHelper.resize(_Q_Buf_ref[0], new byte[_oQlen[0]], false, true);
		DP_Buf = (byte[]) ArrayHelper.resize(_DP_Buf_ref[0], new byte[_oDPlen[0]], false, true);
		DQ_Buf = (byte[]) ArrayHelper.resize(_DQ_Buf_ref[0], new byte[_oDQlen[0]], false, true);
		QInv_Buf = (byte[]) ArrayHelper.resize(_QInv_Buf_ref[0], new byte[_oQInvlen[0]], false, true);
		// second pass fills the sized buffers
		byte[][] _Mod_Buf_ref1 = new byte[1][];
		ArrayHelper.init(_Mod_Buf_ref1, 0);
		_Mod_Buf_ref1[0] = Mod_Buf;
		int[] _oModLen1 = new int[]{_oModLen[0]};
		byte[][] _E_Buf_ref1 = new byte[1][];
		ArrayHelper.init(_E_Buf_ref1, 0);
		_E_Buf_ref1[0] = E_Buf;
		int[] _oElen1 = new int[]{_oElen[0]};
		byte[][] _D_Buf_ref1 = new byte[1][];
		ArrayHelper.init(_D_Buf_ref1, 0);
		_D_Buf_ref1[0] = D_Buf;
		int[] _oDlen1 = new int[]{_oDlen[0]};
		byte[][] _P_Buf_ref1 = new byte[1][];
		ArrayHelper.init(_P_Buf_ref1, 0);
		_P_Buf_ref1[0] = P_Buf;
		int[] _oPlen1 = new int[]{_oPlen[0]};
		byte[][] _Q_Buf_ref1 = new byte[1][];
		ArrayHelper.init(_Q_Buf_ref1, 0);
		_Q_Buf_ref1[0] = Q_Buf;
		int[] _oQlen1 = new int[]{_oQlen[0]};
		byte[][] _DP_Buf_ref1 = new byte[1][];
		ArrayHelper.init(_DP_Buf_ref1, 0);
		_DP_Buf_ref1[0] = DP_Buf;
		int[] _oDPlen1 = new int[]{_oDPlen[0]};
		byte[][] _DQ_Buf_ref1 = new byte[1][];
		ArrayHelper.init(_DQ_Buf_ref1, 0);
		_DQ_Buf_ref1[0] = DQ_Buf;
		int[] _oDQlen1 = new int[]{_oDQlen[0]};
		byte[][] _QInv_Buf_ref1 = new byte[1][];
		ArrayHelper.init(_QInv_Buf_ref1, 0);
		_QInv_Buf_ref1[0] = QInv_Buf;
		int[] _oQInvlen1 = new int[]{_oQInvlen[0]};
		boolean decoded = SBRSA.decodePrivateKey(pKey, _Mod_Buf_ref1, _oModLen1, _E_Buf_ref1, _oElen1, _D_Buf_ref1, _oDlen1, _P_Buf_ref1, _oPlen1, _Q_Buf_ref1, _oQlen1, _DP_Buf_ref1, _oDPlen1, _DQ_Buf_ref1, _oDQlen1, _QInv_Buf_ref1, _oQInvlen1);
		// The fallback reads the values through the property getters instead of the decoded
		// buffers, so it carries D but no CRT fields.
		if (!decoded) {
			result = SBStrUtils.format("<RSAKeyValue><Modulus>%s</Modulus><Exponent>%s</Exponent><D>%s</D></RSAKeyValue>", new Object[]{SBPublicKeyCrypto.convertToBase64String(getPublicModulus()), SBPublicKeyCrypto.convertToBase64String(getPublicExponent()), SBPublicKeyCrypto.convertToBase64String(getPrivateExponent())});
		}
		else {
			// Resizing to the second-pass lengths keeps each base64 value limited to the bytes the
			// decoder reported for that component.
			Mod_Buf = (byte[]) ArrayHelper.resize(_Mod_Buf_ref1[0], new byte[_oModLen1[0]], false, true);
			E_Buf = (byte[]) ArrayHelper.resize(_E_Buf_ref1[0], new byte[_oElen1[0]], false, true);
			D_Buf = (byte[]) ArrayHelper.resize(_D_Buf_ref1[0], new byte[_oDlen1[0]], false, true);
			P_Buf = (byte[]) ArrayHelper.resize(_P_Buf_ref1[0], new byte[_oPlen1[0]], false, true);
			Q_Buf = (byte[]) ArrayHelper.resize(_Q_Buf_ref1[0], new byte[_oQlen1[0]], false, true);
			DP_Buf = (byte[]) ArrayHelper.resize(_DP_Buf_ref1[0], new byte[_oDPlen1[0]], false, true);
			DQ_Buf = (byte[]) ArrayHelper.resize(_DQ_Buf_ref1[0], new byte[_oDQlen1[0]], false, true);
			QInv_Buf = (byte[]) ArrayHelper.resize(_QInv_Buf_ref1[0], new byte[_oQInvlen1[0]], false, true);
			result = SBStrUtils.format("<RSAKeyValue><Modulus>%s</Modulus><Exponent>%s</Exponent><D>%s</D><P>%s</P><Q>%s</Q><DP>%s</DP><DQ>%s</DQ><InverseQ>%s</InverseQ></RSAKeyValue>", new Object[]{SBPublicKeyCrypto.convertToBase64String(Mod_Buf), SBPublicKeyCrypto.convertToBase64String(E_Buf), SBPublicKeyCrypto.convertToBase64String(D_Buf), SBPublicKeyCrypto.convertToBase64String(P_Buf), SBPublicKeyCrypto.convertToBase64String(Q_Buf), SBPublicKeyCrypto.convertToBase64String(DP_Buf), SBPublicKeyCrypto.convertToBase64String(DQ_Buf), SBPublicKeyCrypto.convertToBase64String(QInv_Buf)});
		}
		return result;
	}

	/**
	 * Stores the hash algorithm as its OID in the key properties; like the other guarded setters,
	 * it does nothing while FBusy is set.
	 */
	public final void setHashAlgorithm(int hashAlgorithm) {
		if (!FBusy) {
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBConstants.getOIDByHashAlgorithm(hashAlgorithm));
		}
	}

	/**
	 * The one setter in this class without the FBusy guard, so the format can change while the key
	 * is busy.
	 */
	public void setKeyFormat(TSBRSAKeyFormat keyFormat) {
		FKeyFormat = keyFormat;
	}

	public final void setMGFAlgorithm(int mgfAlgorithm) {
		if (!FBusy) {
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), SBConstants.getOIDByAlgorithm(mgfAlgorithm));
		}
	}

	public final void setPEMEncode(boolean pEMEncode) {
		if (!FBusy) {
			FPEMEncode = pEMEncode;
		}
	}

	public final void setPassphrase(String passphrase) {
		if (!FBusy) {
			FPassphrase = passphrase;
		}
	}

	/**
	 * Stored as a buffer through getBufferFromBool and read back by getRawPublicKey.
	 */
	public final void setRawPublicKey(boolean rawPublicKey) {
		if (!FBusy) {
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_RAWKEY), SBCryptoProvUtils.getBufferFromBool(rawPublicKey));
		}
	}

	public final void setSaltSize(int saltSize) {
		if (!FBusy) {
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SALT_SIZE), SBCryptoProvUtils.getBufferFromInteger(saltSize));
		}
	}

	public final void setStrLabel(String strLabel) {
		if (!FBusy) {
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STRLABEL), SBUtils.bytesOfString(strLabel));
		}
	}

	public final void setTrailerField(int trailerField) {
		if (!FBusy) {
			FCryptoKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD), SBCryptoProvUtils.getBufferFromInteger(trailerField));
		}
	}

	/**
	 * Parses an OAEP parameter block into hash algorithm, MGF hash and label. Outputs are set to
	 * defaults first (28929, 28929 and an empty string), so an ASN.1 NULL block or an empty
	 * SEQUENCE returns true with those defaults. The SEQUENCE may hold up to three explicitly
	 * tagged children [0], [1] and [2] in that order, each wrapping exactly one element; an
	 * out-of-order, repeated, unknown or malformed child ends parsing with false, but outputs
	 * already filled keep their new values.
	 */
	public static boolean readOAEPParams(Class klass_, byte[] oaepBuf, int offset, int len, TSBInteger hashAlgorithm, TSBInteger mgfAlgorithm, TSBString sourceLabel) {
		TSBInteger.assign(28929).fpcDeepCopy(hashAlgorithm);
		TSBInteger.assign(28929).fpcDeepCopy(mgfAlgorithm);
		TSBString.assign("").fpcDeepCopy(sourceLabel);
		TElASN1ConstrainedTag asn1 = null;
		asn1 = TElASN1ConstrainedTag.createInstance();
		try {
			// The buffer must load and hold exactly one top-level element; otherwise the method
			// returns false with the defaults in place.
			if (asn1.loadFromBuffer(oaepBuf, offset, len) && asn1.getCount() == 1) {
				if (asn1.getField(0).checkType((byte) 5, false)) {
					return true;
				}
				if (!asn1.getField(0).checkType((byte) 48, true)) {
					return false;
				}
				TElASN1ConstrainedTag inner = (TElASN1ConstrainedTag) (asn1.getField(0));
				if (inner.getCount() > 3) {
					return false;
				}
				int paramsLoaded = 0;
				int i = 0;
				fields:
				while (true) {
					// Ends with true once every child has been consumed or all three parameters
					// are loaded.
					if (paramsLoaded >= 3 || inner.getCount() <= i) {
						return true;
					}
					TElASN1ConstrainedTag tag = (TElASN1ConstrainedTag) (inner.getField(i));
					i++;
					// This unlabeled break also leaves the loop and falls through to return false.
					if (!tag.getIsConstrained() || tag.getCount() != 1) {
						break;
					}
					// Only the low byte of the tag id is compared: 160, 161 and 162 are the
					// context-specific constructed ASN.1 tags [0], [1] and [2].
					switch ((tag.getTagId() & 255)) {
						case 160: {
							// hashAlgorithm
							if (paramsLoaded > 0 || !tag.getField(0).getIsConstrained()) {
								break fields;
							}
							TElASN1ConstrainedTag hashData = (TElASN1ConstrainedTag) (tag.getField(0));
							// The hash AlgorithmIdentifier must hold one or two elements: an OID
							// (tag 6) and an optional NULL (tag 5).
							if (!(hashData.getCount() <= 2 && hashData.getCount() >= 1) || !hashData.getField(0).checkType((byte) 6, false) || (hashData.getCount() > 1 && !hashData.getField(1).checkType((byte) 5, false))) {
								break fields;
							}
							TSBInteger.assign(SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag) (hashData.getField(0))).getContent())).fpcDeepCopy(hashAlgorithm);
							paramsLoaded = 1;
							continue;
						}
						case 161: {
							// maskGenAlgorithm
							if (paramsLoaded > 1 || !tag.getField(0).getIsConstrained()) {
								break fields;
							}
							TElASN1ConstrainedTag alg = (TElASN1ConstrainedTag) (tag.getField(0));
							// The mask generation entry must be the MGF1 OID followed by a
							// SEQUENCE whose first element is a hash OID and whose optional second
							// element is NULL; that hash goes into mgfAlgorithm.
							if (alg.getCount() != 2 || !alg.getField(0).checkType((byte) 6, false) || !alg.getField(1).checkType((byte) 48, true) || !SBBufferUtils.compareContent(((TElASN1SimpleTag) (alg.getField(0))).getContent(), SBConstants.SB_OID_MGF1)) {
								break fields;
							}
							TElASN1ConstrainedTag schemeParams = (TElASN1ConstrainedTag) (alg.getField(1));
							if (!(schemeParams.getCount() <= 2 && schemeParams.getCount() >= 1) || !schemeParams.getField(0).checkType((byte) 6, false) || (schemeParams.getCount() > 1 && !schemeParams.getField(1).checkType((byte) 5, false))) {
								break fields;
							}
							TSBInteger.assign(SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag) (schemeParams.getField(0))).getContent())).fpcDeepCopy(mgfAlgorithm);
							paramsLoaded = 2;
							continue;
						}
						case 162: {
							// sourceIdentifier
							if (paramsLoaded > 2 || !tag.getField(0).checkType((byte) 48, true)) {
								break fields;
							}
							TElASN1ConstrainedTag optionalParams = (TElASN1ConstrainedTag) (tag.getField(0));
							// The source entry must be the OID in SB_OID_OAEP_SRC_SPECIFIED
							// followed by an OCTET STRING (tag 4), whose bytes become the label
							// through stringOfBytes.
							if (optionalParams.getCount() != 2 || !optionalParams.getField(0).checkType((byte) 6, false) || !SBBufferUtils.compareContent(((TElASN1SimpleTag) (optionalParams.getField(0))).getContent(), SBConstants.SB_OID_OAEP_SRC_SPECIFIED) || !optionalParams.getField(1).checkType((byte) 4, false)) {
								break fields;
							}
							TSBString.assign(SBUtils.stringOfBytes(((TElASN1SimpleTag) (optionalParams.getField(1))).getContent())).fpcDeepCopy(sourceLabel);
							paramsLoaded = 3;
							continue;
						}
						default:
							break fields;
					}
				}
				return false;
			}
			else {
				return false;
			}
		}
		finally {
			// The ASN.1 tree is freed on every return path, including the returns inside the try.
			Object[] _asn1_ref = new Object[1];
			_asn1_ref[0] = asn1;
			SBUtils.freeAndNil(_asn1_ref);
			asn1 = (TElASN1ConstrainedTag) _asn1_ref[0];
		}
	}

	/**
	 * Parses a PSS parameter block under the same structure rules as readOAEPParams, for up to
	 * four children: [0] hash, [1] MGF, [2] salt length and [3] trailer field. Defaults are set
	 * first: hash and MGF hash 28929, salt size 20, mgfAlgorithm 0x0201 and trailer field 1. These
	 * match what writePSSParams leaves out, since it omits the hash entries for 28929 and the
	 * trailer for 1, so a block it writes reads back to the values it was given.
	 */
	public static boolean readPSSParams(Class klass_, byte[] pssBuf, int offset, int len, TSBInteger hashAlgorithm, TSBInteger saltSize, TSBInteger mgfAlgorithm, TSBInteger mgfHashAlgorithm, TSBInteger trailerField) {
		TElASN1ConstrainedTag asn1 = null;
		TSBInteger.assign(28929).fpcDeepCopy(hashAlgorithm);
		TSBInteger.assign(20).fpcDeepCopy(saltSize);
		TSBInteger.assign(0x0201).fpcDeepCopy(mgfAlgorithm);
		TSBInteger.assign(28929).fpcDeepCopy(mgfHashAlgorithm);
		TSBInteger.assign(1).fpcDeepCopy(trailerField);
		asn1 = TElASN1ConstrainedTag.createInstance();
		try {
			asn1.loadFromBuffer(pssBuf, offset, len);
			if (asn1.getCount() == 1) {
				if (asn1.getField(0).checkType((byte) 5, false)) {
					return true;
				}
				if (!asn1.getField(0).checkType((byte) 48, true)) {
					return false;
				}
				TElASN1ConstrainedTag inner;
				inner = (TElASN1ConstrainedTag) (asn1.getField(0));
				if (inner.getCount() <= 4) {
					int paramsLoaded = 0;
					int i = 0;
					fields:
					while (true) {
						if (paramsLoaded >= 4 || inner.getCount() <= i) {
							return true;
						}
						TElASN1ConstrainedTag tag = (TElASN1ConstrainedTag) (inner.getField(i));
						i++;
						if (!tag.getIsConstrained() || tag.getCount() != 1) {
							break;
						}
						switch ((tag.getTagId() & 255)) {
							case 160: {
								// hashAlgorithm
								if (paramsLoaded > 0 || !tag.getField(0).getIsConstrained()) {
									break fields;
								}
								TElASN1ConstrainedTag hashData = (TElASN1ConstrainedTag) (tag.getField(0));
								if (!(hashData.getCount() <= 2 && hashData.getCount() >= 1) || !hashData.getField(0).checkType((byte) 6, false) || (hashData.getCount() > 1 && !hashData.getField(1).checkType((byte) 5, false))) {
									break fields;
								}
								TSBInteger.assign(SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag) (hashData.getField(0))).getContent())).fpcDeepCopy(hashAlgorithm);
								paramsLoaded = 1;
								continue;
							}
							case 161: {
								// maskGenAlgorithm
								if (paramsLoaded > 1 || !tag.getField(0).getIsConstrained()) {
									break fields;
								}
								TElASN1ConstrainedTag alg = (TElASN1ConstrainedTag) (tag.getField(0));
								if (alg.getCount() != 2 || !alg.getField(0).checkType((byte) 6, false) || !alg.getField(1).checkType((byte) 48, true) || !SBBufferUtils.compareContent(((TElASN1SimpleTag) (alg.getField(0))).getContent(), SBConstants.SB_OID_MGF1)) {
									break fields;
								}
								TElASN1ConstrainedTag schemeParams = (TElASN1ConstrainedTag) (alg.getField(1));
								if (!(schemeParams.getCount() <= 2 && schemeParams.getCount() >= 1) || !schemeParams.getField(0).checkType((byte) 6, false) || (schemeParams.getCount() > 1 && !schemeParams.getField(1).checkType((byte) 5, false))) {
									break fields;
								}
								// The MGF1 hash is stored in mgfHashAlgorithm; no branch writes
								// mgfAlgorithm, so it keeps its default of 0x0201.
								TSBInteger.assign(SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag) (schemeParams.getField(0))).getContent())).fpcDeepCopy(mgfHashAlgorithm);
								paramsLoaded = 2;
								continue;
							}
							case 162: {
								// saltLength
								if (paramsLoaded > 2 || !tag.getField(0).checkType((byte) 2, false)) {
									break fields;
								}
								// Tags [2] and [3] must each wrap an INTEGER (tag 2), read with
								// asn1ReadInteger.
								TSBInteger.assign(SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) (tag.getField(0)))).fpcDeepCopy(saltSize);
								paramsLoaded = 3;
								continue;
							}
							case 163: {
								// trailerField
								if (paramsLoaded > 3 || !tag.getField(0).checkType((byte) 2, false)) {
									break fields;
								}
								TSBInteger.assign(SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) (tag.getField(0)))).fpcDeepCopy(trailerField);
								// Any trailer value other than 1 ends with false, after
								// trailerField has already been overwritten with that value.
								if (TSBInteger.not_equal(trailerField, 1)) {
									break fields;
								}
								paramsLoaded = 4;
								continue;
							}
							default:
								break fields;
						}
					}
					return false;
				}
				else {
					return false;
				}
			}
			else {
				return false;
			}
		} finally {
			Object[] _asn1_ref = new Object[1];
			_asn1_ref[0] = asn1;
			SBUtils.freeAndNil(_asn1_ref);
			asn1 = (TElASN1ConstrainedTag) _asn1_ref[0];
		}
	}

	/**
	 * Builds the DER bytes of an OAEP parameter SEQUENCE for readOAEPParams to read. The hash and
	 * MGF1 entries are written only when hashAlgorithm differs from the default 28929, and the
	 * MGF1 entry takes its hash OID from hashAlgorithm; a [2] entry with the specified-source OID
	 * and the label is added only for a non-empty label. With nothing to write the result is an
	 * encoded ASN.1 NULL, which readOAEPParams accepts as all defaults.
	 */
	public static byte[] writeOAEPParams(Class klass_, int hashAlgorithm, int mgfAlgorithm, String sourceLabel) {
		byte[] buffer = SBUtils.emptyArray();
		TElASN1ConstrainedTag asn1 = null;
		asn1 = TElASN1ConstrainedTag.createInstance();
		try {
			TElASN1SimpleTag simpleHdr;
			TElASN1ConstrainedTag hash;
			asn1.setTagId((byte) 48);
			if (hashAlgorithm != 28929) {
				// write hashAlgorithm
				hash = (TElASN1ConstrainedTag) (asn1.getField(asn1.addField(true)));
				hash.setTagId((byte) 160);
				TElASN1ConstrainedTag innerTag = (TElASN1ConstrainedTag) (hash.getField(hash.addField(true)));
				innerTag.setTagId((byte) 48);
				TElASN1SimpleTag node = (TElASN1SimpleTag) (innerTag.getField(innerTag.addField(false)));
				node.setTagId((byte) 6);
				node.setContent(SBConstants.getOIDByHashAlgorithm(hashAlgorithm));
				node = (TElASN1SimpleTag) (innerTag.getField(innerTag.addField(false)));
				node.setTagId((byte) 5);
			}
			if (hashAlgorithm != 28929) {
				// write mgfAlgorithm
				hash = (TElASN1ConstrainedTag) (asn1.getField(asn1.addField(true)));
				hash.setTagId((byte) 161);
				TElASN1ConstrainedTag fullAlg = (TElASN1ConstrainedTag) (hash.getField(hash.addField(true)));
				fullAlg.setTagId((byte) 48);
				TElASN1SimpleTag mgfAlgStr = (TElASN1SimpleTag) (fullAlg.getField(fullAlg.addField(false)));
				mgfAlgStr.setTagId((byte) 6);
				mgfAlgStr.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_MGF1));
				TElASN1ConstrainedTag alg = (TElASN1ConstrainedTag) (fullAlg.getField(fullAlg.addField(true)));
				alg.setTagId((byte) 48);
				TElASN1SimpleTag subfield = null;
				subfield = (TElASN1SimpleTag) (alg.getField(alg.addField(false)));
				subfield.setTagId((byte) 6);
				subfield.setContent(SBConstants.getOIDByHashAlgorithm(hashAlgorithm));
				TElASN1SimpleTag mgfNull = (TElASN1SimpleTag) (alg.getField(alg.addField(false)));
				mgfNull.setTagId((byte) 5);
			}
			if (!SBStrUtils.stringIsEmpty(sourceLabel)) {
				// write selected source label
				hash = (TElASN1ConstrainedTag) (asn1.getField(asn1.addField(true)));
				hash.setTagId((byte) 162);
				TElASN1ConstrainedTag labelInfo = (TElASN1ConstrainedTag) (hash.getField(hash.addField(true)));
				labelInfo.setTagId((byte) 48);
				TElASN1SimpleTag node = (TElASN1SimpleTag) (labelInfo.getField(labelInfo.addField(false)));
				node.setTagId((byte) 6);
				node.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_OAEP_SRC_SPECIFIED));
				simpleHdr = (TElASN1SimpleTag) (labelInfo.getField(labelInfo.addField(false)));
				simpleHdr.setTagId((byte) 4);
				simpleHdr.setContent(SBUtils.bytesOfString(sourceLabel));
			}
			// Example: hash 28929 and an empty label add no children, so the result comes from
			// writeNULL.
			if (asn1.getCount() != 0) {
				byte[][] _tmp_ref = new byte[1][];
				ArrayHelper.init(_tmp_ref, 0);
				_tmp_ref[0] = buffer;
				int[] _l = new int[]{0};
				// saveToBuffer runs first with length 0 to learn the size and then into a buffer
				// of that size; if the second save fails the result is an empty array.
				asn1.saveToBuffer(_tmp_ref, _l);
				byte[] tmp = (byte[]) ArrayHelper.resize(_tmp_ref[0], new byte[_l[0]], false, true);
				byte[][] _tmp_ref1 = new byte[1][];
				ArrayHelper.init(_tmp_ref1, 0);
				_tmp_ref1[0] = tmp;
				int[] _l1 = new int[]{_l[0]};
				boolean saved = asn1.saveToBuffer(_tmp_ref1, _l1);
				tmp = _tmp_ref1[0];
				if (!saved) {
					buffer = SBUtils.emptyArray();
				}
				else {
					buffer = (byte[]) ArrayHelper.resize(tmp, new byte[_l1[0]], false, true);
				}
			}
			else {
				buffer = SBASN1.writeNULL();
			}
		}
		finally {
			Object[] _asn1_ref = new Object[1];
			_asn1_ref[0] = asn1;
			SBUtils.freeAndNil(_asn1_ref);
			asn1 = (TElASN1ConstrainedTag) _asn1_ref[0];
		}
		return buffer;
	}

	/**
	 * Builds a PSS parameter SEQUENCE when mgfAlgorithm is 0x0201 and returns an empty array for
	 * any other value. The [0] hash and [1] MGF1 entries appear only for a hash other than 28929,
	 * the [2] salt length is always written, and the [3] trailer only when it is not 1. Example:
	 * hash 28929, salt 20 and trailer 1 give a SEQUENCE holding only [2] INTEGER 20, which
	 * readPSSParams reads back as its defaults.
	 */
	public static byte[] writePSSParams(Class klass_, int hashAlgorithm, int saltSize, int mgfAlgorithm, int trailerField) {
		byte[] buffer = SBUtils.emptyArray();
		TElASN1SimpleTag asn1Param = null;
		TElASN1ConstrainedTag asn1 = null;
		TElASN1ConstrainedTag hash = null;
		TElASN1ConstrainedTag hash2 = null;
		if (mgfAlgorithm == 0x0201) {
			asn1 = TElASN1ConstrainedTag.createInstance();
			try {
				asn1.setTagId((byte) 48);
				if (hashAlgorithm != 28929) {
					// write hashAlgorithm
					hash = (TElASN1ConstrainedTag) (asn1.getField(asn1.addField(true)));
					hash.setTagId((byte) 160);
					hash2 = (TElASN1ConstrainedTag) (hash.getField(hash.addField(true)));
					hash2.setTagId((byte) 48);
					asn1Param = (TElASN1SimpleTag) (hash2.getField(hash2.addField(false)));
					asn1Param.setTagId((byte) 6);
					asn1Param.setContent(SBConstants.getOIDByHashAlgorithm(hashAlgorithm));
					asn1Param = (TElASN1SimpleTag) (hash2.getField(hash2.addField(false)));
					asn1Param.setTagId((byte) 5);
				}
				if (hashAlgorithm != 28929) {
					// write mgfAlgorithm
					hash = (TElASN1ConstrainedTag) (asn1.getField(asn1.addField(true)));
					hash.setTagId((byte) 161);
					hash2 = (TElASN1ConstrainedTag) (hash.getField(hash.addField(true)));
					hash2.setTagId((byte) 48);
					asn1Param = (TElASN1SimpleTag) (hash2.getField(hash2.addField(false)));
					asn1Param.setTagId((byte) 6);
					asn1Param.setContent(TByteArrayConst.assign_2(SBConstants.SB_OID_MGF1));
					hash = (TElASN1ConstrainedTag) (hash2.getField(hash2.addField(true)));
					hash.setTagId((byte) 48);
					asn1Param = (TElASN1SimpleTag) (hash.getField(hash.addField(false)));
					asn1Param.setTagId((byte) 6);
					asn1Param.setContent(SBConstants.getOIDByHashAlgorithm(hashAlgorithm));
					asn1Param = (TElASN1SimpleTag) (hash.getField(hash.addField(false)));
					asn1Param.setTagId((byte) 5);
				}
				// write saltLength
				hash = (TElASN1ConstrainedTag) (asn1.getField(asn1.addField(true)));
				// 0xA2 and 0xA3 are the context tags [2] and [3], the same values readPSSParams
				// compares as 162 and 163.
				hash.setTagId((byte) 0xA2);
				asn1Param = (TElASN1SimpleTag) (hash.getField(hash.addField(false)));
				asn1Param.setTagId((byte) 2);
				SBASN1Tree.asn1WriteInteger(asn1Param, saltSize);
				if (trailerField != 1) {
					hash = (TElASN1ConstrainedTag) (asn1.getField(asn1.addField(true)));
					hash.setTagId((byte) 0xA3);
					asn1Param = (TElASN1SimpleTag) (hash.getField(hash.addField(false)));
					asn1Param.setTagId((byte) 2);
					SBASN1Tree.asn1WriteInteger(asn1Param, trailerField);
				}
				// Same two-pass save as writeOAEPParams; a failed second save returns an empty
				// array.
				byte[][] _tmp_ref = new byte[1][];
				ArrayHelper.init(_tmp_ref, 0);
				_tmp_ref[0] = buffer;
				int[] _l = new int[]{0};
				asn1.saveToBuffer(_tmp_ref, _l);
				byte[] tmp = (byte[]) ArrayHelper.resize(_tmp_ref[0], new byte[_l[0]], false, true);
				byte[][] _tmp_ref1 = new byte[1][];
				ArrayHelper.init(_tmp_ref1, 0);
				_tmp_ref1[0] = tmp;
				int[] _l1 = new int[]{_l[0]};
				boolean saved = asn1.saveToBuffer(_tmp_ref1, _l1);
				tmp = _tmp_ref1[0];
				if (!saved) {
					buffer = SBUtils.emptyArray();
				}
				else {
					buffer = (byte[]) ArrayHelper.resize(tmp, new byte[_l1[0]], false, true);
				}
			}
			finally {
				Object[] _asn1_ref = new Object[1];
				_asn1_ref[0] = asn1;
				SBUtils.freeAndNil(_asn1_ref);
				asn1 = (TElASN1ConstrainedTag) _asn1_ref[0];
			}
		}
		return buffer;
	}

	/**
	 * Invoker for the (Class, TElCustomCryptoProvider) factory; invoke puts only the provider in
	 * its argument array and casts the returned object.
	 */
	public static final class __fpc_virtualclassmethod_pv_t553 extends VirtualClassMethodInvoker {
		public __fpc_virtualclassmethod_pv_t553(MethodRecord aMethodRecord) {
			super(aMethodRecord);
		}
		public __fpc_virtualclassmethod_pv_t553(Object aSelfObject, String aMethodName, Class[] aDynArrayParamTypes) {
			super(aSelfObject, aMethodName, aDynArrayParamTypes);
		}
		public __fpc_virtualclassmethod_pv_t553() {
		}
		public final TElRSAKeyMaterial invoke(TElCustomCryptoProvider ACryptoProv) {
			return (TElRSAKeyMaterial) (invokeObjectFunc(new Object[]{ACryptoProv}));
		}
	} 

	/**
	 * Invoker for the no-argument factory used by create(Class); invoke passes an empty argument
	 * array.
	 */
	public static final class __fpc_virtualclassmethod_pv_t573 extends VirtualClassMethodInvoker {
		public __fpc_virtualclassmethod_pv_t573(MethodRecord aMethodRecord) {
			super(aMethodRecord);
		}
		public __fpc_virtualclassmethod_pv_t573(Object aSelfObject, String aMethodName, Class[] aDynArrayParamTypes) {
			super(aSelfObject, aMethodName, aDynArrayParamTypes);
		}
		public __fpc_virtualclassmethod_pv_t573() {
		}
		public final TElRSAKeyMaterial invoke() {
			return (TElRSAKeyMaterial) (invokeObjectFunc(new Object[]{}));
		}
	} 

	/**
	 * Invoker for the (Class, manager, provider) factory; invoke forwards the manager and the
	 * provider in that order.
	 */
	public static final class __fpc_virtualclassmethod_pv_t563 extends VirtualClassMethodInvoker {
		public __fpc_virtualclassmethod_pv_t563(MethodRecord aMethodRecord) {
			super(aMethodRecord);
		}
		public __fpc_virtualclassmethod_pv_t563(Object aSelfObject, String aMethodName, Class[] aDynArrayParamTypes) {
			super(aSelfObject, aMethodName, aDynArrayParamTypes);
		}
		public __fpc_virtualclassmethod_pv_t563() {
		}
		public final TElRSAKeyMaterial invoke(TElCustomCryptoProviderManager ACryptoProvManager, TElCustomCryptoProvider ACryptoProv) {
			return (TElRSAKeyMaterial) (invokeObjectFunc(new Object[]{ACryptoProvManager, ACryptoProv}));
		}
	} 

	/**
	 * Has an empty body; the static initializer at the top calls it when the class loads.
	 */
	static public void fpc_init_typed_consts_helper() {
	}

}
