/*
 * Static helpers that translate KMIP integer codes to the library's algorithm, hash, HMAC and
 * curve constants and back, and that convert between a KMIP-style usage bit mask and the key usage
 * extension of X.509 certificates and certificate requests. They also record parse errors and
 * write readable dumps of KMIP credentials, objects, key blocks and key values. The dump methods
 * nest: dumperKMIPObject calls dumperKMIPKeyBlock, which calls dumperKMIPKeyValue. Each dump
 * method first checks the global SBDumper.Dumper. The code keeps no state of its own; results
 * leave through return values, one-element holder arrays or a caller-supplied TSBInteger.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.PKI.TElCertificateRequest;

/**
 * Declares no fields and only public static methods, so it is used without instances. The only
 * shared state its methods touch is the global SBDumper.Dumper, plus whatever holder arrays or
 * certificate objects the caller passes in.
 */
public final class SBKMIPCommon
{
	
	// Translates a KMIP algorithm value to the library's algorithm constant
	public static final int certificateAlgorithmFromKMIP(int AKMIPAlgorithm) {
		int result;
		// Each handled input maps to a different output. kmipSignatureAlgorithm maps every output
		// here back to its input: for example, 4 gives 7 here and kmipSignatureAlgorithm(7) gives
		// 4 again. The same outputs come from the two-argument overload when it is given the
		// matching pair of codes.
		switch (AKMIPAlgorithm) {
			case 1:
				result = 1;
				break;
			case 2:
				result = 2;
				break;
			case 3:
				result = 3;
				break;
			case 4:
				result = 7;
				break;
			case 5:
				result = 8;
				break;
			case 6:
				result = 9;
				break;
			case 7:
				result = 10;
				break;
			// Input 8 has no case, so it falls through to the default below.
			case 9:
				result = 5;
				break;
			case 10:
				result = 34;
				break;
			case 11:
				result = 35;
				break;
			case 12:
				result = 15;
				break;
			case 13:
				result = 17;
				break;
			case 14:
				result = 18;
				break;
			case 15:
				result = 19;
				break;
			case 16:
				result = 20;
				break;
			// An unmapped input returns 0x7fff, not the -1 used by the two-argument overload and
			// the reverse kmip* tables. A caller must test for the sentinel of the direction it
			// calls.
			default:
				result = (int)0x7fff;
				break;
		}
		return result;
	}
	
	/**
	 * Picks the same constant as the one-argument overload, but from a pair of codes. The first is
	 * matched against the codes publicKeyAlgorithmFromKMIP accepts, except 14. The second is
	 * matched against the hash codes that publicAndHashAlgorithmFromKMIP pairs with it. Traced:
	 * publicAndHashAlgorithmFromKMIP(10) yields the constants for codes 5 and 5, and (5, 5) here
	 * returns 34, the same as certificateAlgorithmFromKMIP(10).
	 */
	public static final int certificateAlgorithmFromKMIP(int AKMIPAlgorithm, int AKMIPUsageMask) {
		int result;
		switch (AKMIPAlgorithm) {
			case 4:
				// For first value 4, second values 1 and 3 through 8 give 1, 2, 3, 7, 8, 9 and 10.
				// Any other second value, including 2, gives 0 rather than -1.
				switch (AKMIPUsageMask) {
					case 1:
						result = 1;
						break;
					case 3:
						result = 2;
						break;
					case 4:
						result = 3;
						break;
					case 5:
						result = 7;
						break;
					case 6:
						result = 8;
						break;
					case 7:
						result = 9;
						break;
					case 8:
						result = 10;
						break;
					default:
						result = 0;
						break;
				}
				break;
			case 5:
				// For first value 5, an unmatched second value gives 4. That output is not
				// produced by the one-argument overload, and kmipSignatureAlgorithm maps it to -1.
				switch (AKMIPUsageMask) {
					case 4:
						result = 5;
						break;
					case 5:
						result = 34;
						break;
					case 6:
						result = 35;
						break;
					default:
						result = 4;
						break;
				}
				break;
			case 6:
				// For first value 6, an unmatched second value gives 15. This is the same result
				// as certificateAlgorithmFromKMIP(12), whose pair in
				// publicAndHashAlgorithmFromKMIP uses hash code 4.
				switch (AKMIPUsageMask) {
					case 5:
						result = 17;
						break;
					case 6:
						result = 18;
						break;
					case 7:
						result = 19;
						break;
					case 8:
						result = 20;
						break;
					default:
						result = 15;
						break;
				}
				break;
			// For first values 13 and 26, the second argument is not examined at all.
			case 13:
				result = 6;
				break;
			case 26:
				result = 21;
				break;
			// Any other first value gives -1, whatever the second value is.
			default:
				result = -1;
				break;
		}
		return result;
	}
	
	/**
	 * Writes one line per credential field through the global dumper, using the same five
	 * formatting arguments on every call. Password and device credentials are written as text
	 * lines. Attestation credentials mix text labels with binary dumps of their byte arrays.
	 */
	public static final void dumperKMIPCredentials(TSBDumperDetailLevel ADetailLevel, String prefix, String suffix, String startTagSuffix, String endTagPrefix, TElKMIPCredentialList credentials) {
		String[] line;
		
		// Returns without writing anything when no global dumper is installed or its level has
		// ordinal 0. Every dump method in this class opens with the same check.
		if (SBDumper.Dumper == null || SBDumper.Dumper.getLevel().fpcOrdinal() == 0)
			return;
		
		// A null list and a list with a count of zero or less both produce the single line
		// "Credentials: empty" and nothing else.
		if( credentials == null || credentials.getCount() <= 0 ) {
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Credentials: empty");
			return;
		}
		
		SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
				"Credentials: ");
		// The loop runs from 0 to getCount() - 1 inclusive, and each iteration calls getItems(i)
		// again in every branch.
		for ( int i = 0, stop_ = credentials.getCount() - 1; i <= stop_; i++ ) {
			// The instanceof tests run in this order and the first match wins. An item matching
			// none of the three types is written as "Credential Type: Unknown".
			if        ( credentials.getItems(i) instanceof TElKMIPPasswordCredential ) {
				SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						"Credential Type: Password" );
				
				// Each output line is assembled in a fresh one-element array. line[0] starts as
				// the empty string, and line[0] is what gets passed to writeString after the
				// concat call.
				line = new String[1];
				ArrayHelper.initElement(line, 0);
				line[0] = "";
				ArrayHelper.concat(line, "Username: ", ((TElKMIPPasswordCredential)credentials.getItems(i)).getUsername());
				SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						line[0] );
				line = new String[1];
				ArrayHelper.initElement(line, 0);
				line[0] = "";
				String password = ((TElKMIPPasswordCredential)credentials.getItems(i)).getPassword();
				// The password text itself is never written. Only a run of '*' characters (char
				// 42) of the same length is written, and a null password gives zero characters.
				// For example, a 6-character password dumps as "Password: ******".
				ArrayHelper.concat(line, "Password: ", SBUtils.stringOfChar((char)42, (password == null ? 0 : password.length())));
				SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						line[0] );
				
			} else if ( credentials.getItems(i) instanceof TElKMIPDeviceCredential ) {
				SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						"Credential Type: Device" );
				
				line = new String[1];
				ArrayHelper.initElement(line, 0);
				line[0] = "";
				ArrayHelper.concat(line, "Device Serial Number: ", ((TElKMIPDeviceCredential)credentials.getItems(i)).getDeviceSerialNumber());
				SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						line[0] );
				line = new String[1];
				ArrayHelper.initElement(line, 0);
				line[0] = "";
				// Device credentials mask their password the same way as password credentials,
				// then write four identifier strings as they are.
				String password = ((TElKMIPDeviceCredential)credentials.getItems(i)).getPassword();
				ArrayHelper.concat(line, "Password: ", SBUtils.stringOfChar((char)42, (password == null ? 0 : password.length())));
				SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						line[0] );
				line = new String[1];
				ArrayHelper.initElement(line, 0);
				line[0] = "";
				ArrayHelper.concat(line, "Device Identifier: ", ((TElKMIPDeviceCredential)credentials.getItems(i)).getDeviceIdentifier());
				SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						line[0] );
				line = new String[1];
				ArrayHelper.initElement(line, 0);
				line[0] = "";
				ArrayHelper.concat(line, "Network Identifier: ", ((TElKMIPDeviceCredential)credentials.getItems(i)).getNetworkIdentifier());
				SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						line[0] );
				line = new String[1];
				ArrayHelper.initElement(line, 0);
				line[0] = "";
				ArrayHelper.concat(line, "Machine Identifier: ", ((TElKMIPDeviceCredential)credentials.getItems(i)).getMachineIdentifier());
				SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						line[0] );
				line = new String[1];
				ArrayHelper.initElement(line, 0);
				line[0] = "";
				ArrayHelper.concat(line, "Media Identifier: ", ((TElKMIPDeviceCredential)credentials.getItems(i)).getMediaIdentifier());
				SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						line[0] );
				
			} else if ( credentials.getItems(i) instanceof TElKMIPAttestationCredential ) {
				SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						"Credential Type: Attestation" );
				
				SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						"Nonce ID:" );
				// For every byte array here, a null array is passed with a length of 0 instead of
				// being dereferenced for its length. Non-null arrays are written from offset 0 for
				// their full length.
				SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						((TElKMIPAttestationCredential)credentials.getItems(i)).getNonce().getID(), 0, (((TElKMIPAttestationCredential)credentials.getItems(i)).getNonce().getID() == null ? 0 : ((TElKMIPAttestationCredential)credentials.getItems(i)).getNonce().getID().length) );
				SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						"Nonce Value:" );
				SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						((TElKMIPAttestationCredential)credentials.getItems(i)).getNonce().getValue(), 0, (((TElKMIPAttestationCredential)credentials.getItems(i)).getNonce().getValue() == null ? 0 : ((TElKMIPAttestationCredential)credentials.getItems(i)).getNonce().getValue().length) );
				line = new String[1];
				ArrayHelper.initElement(line, 0);
				line[0] = "";
				// The attestation type is written as its decimal integer code, not as a name.
				ArrayHelper.concat(line, "Attestation Type: ", SBStrUtils.intToStr( ((TElKMIPAttestationCredential)credentials.getItems(i)).getAttestationType() ));
				SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						line[0] );
				SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						"Attestation Measurement:" );
				SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						((TElKMIPAttestationCredential)credentials.getItems(i)).getAttestationMeasurement(), 0, (((TElKMIPAttestationCredential)credentials.getItems(i)).getAttestationMeasurement() == null ? 0 : ((TElKMIPAttestationCredential)credentials.getItems(i)).getAttestationMeasurement().length) );
				SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						"Attestation Assertion:" );
				SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						((TElKMIPAttestationCredential)credentials.getItems(i)).getAttestationAssertion(), 0, (((TElKMIPAttestationCredential)credentials.getItems(i)).getAttestationAssertion() == null ? 0 : ((TElKMIPAttestationCredential)credentials.getItems(i)).getAttestationAssertion().length) );
				
			} else {
				SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						"Credential Type: Unknown" );
			}
		}
	}
	
	/**
	 * Writes the four integer properties of the key block as decimal codes, then its key value,
	 * then the wrapping data if there is any. keyBlock itself must be non-null, because its
	 * getters are called straight after the dumper check.
	 */
	public static final void dumperKMIPKeyBlock(TSBDumperDetailLevel ADetailLevel, String prefix, String suffix, String startTagSuffix, String endTagPrefix, TElKMIPKeyBlock keyBlock) {
		String[] line;
		
		if (SBDumper.Dumper == null || SBDumper.Dumper.getLevel().fpcOrdinal() == 0)
			return;
		
		line = new String[1];
		ArrayHelper.initElement(line, 0);
		line[0] = "";
		// Format type, compression type, algorithm and length are each turned into text with
		// SBStrUtils.intToStr, so the dump shows raw KMIP numbers.
		ArrayHelper.concat(line, "Key Format Type: ", SBStrUtils.intToStr( keyBlock.getKeyFormatType() ));
		SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
				line[0] );
		line = new String[1];
		ArrayHelper.initElement(line, 0);
		line[0] = "";
		ArrayHelper.concat(line, "Key Compression Type: ", SBStrUtils.intToStr( keyBlock.getKeyCompressionType() ));
		SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
				line[0] );
		line = new String[1];
		ArrayHelper.initElement(line, 0);
		line[0] = "";
		ArrayHelper.concat(line, "Cryptographic Algorithm: ", SBStrUtils.intToStr( keyBlock.getCryptographicAlgorithm() ));
		SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
				line[0] );
		line = new String[1];
		ArrayHelper.initElement(line, 0);
		line[0] = "";
		ArrayHelper.concat(line, "Cryptographic Length: ", SBStrUtils.intToStr( keyBlock.getCryptographicLength() ));
		SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
				line[0] );
		
		// A null key value is handled inside dumperKMIPKeyValue, which writes "Key Value: NULL",
		// so no check is needed here.
		dumperKMIPKeyValue(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix, keyBlock.getKeyValue());
		
		// The wrapping section is skipped entirely when getKeyWrappingData() returns null. Inside
		// it, the two key-information records are checked one at a time.
		if ( keyBlock.getKeyWrappingData() != null ) {
			
			line = new String[1];
			ArrayHelper.initElement(line, 0);
			line[0] = "";
			ArrayHelper.concat(line, "Wrapping Method: ", SBStrUtils.intToStr( keyBlock.getKeyWrappingData().getWrappingMethod() ));
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					line[0] );
			// The unique identifier of the encryption key information is only written when that
			// record is present. The MAC signature key information below follows the same rule.
			if ( keyBlock.getKeyWrappingData().getEncryptionKeyInformation() != null ) {
				line = new String[1];
				ArrayHelper.initElement(line, 0);
				line[0] = "";
				ArrayHelper.concat(line, "UniqueIdentifier of Encryption Key Information: ", keyBlock.getKeyWrappingData().getEncryptionKeyInformation().getUniqueIdentifier());
				SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						line[0] );
			}
			if ( keyBlock.getKeyWrappingData().getMACSignatureKeyInformation() != null ) {
				line = new String[1];
				ArrayHelper.initElement(line, 0);
				line[0] = "";
				ArrayHelper.concat(line, "UniqueIdentifier of MAC Signature Key Information: ", keyBlock.getKeyWrappingData().getMACSignatureKeyInformation().getUniqueIdentifier());
				SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						line[0] );
			}
			
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"MAC Signature:" );
			// The MAC signature and the IV/counter/nonce are dumped as binary, each preceded by
			// its own label line, with a null array written at length 0.
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					keyBlock.getKeyWrappingData().getMACSignature(), 0, (keyBlock.getKeyWrappingData().getMACSignature() == null ? 0 : keyBlock.getKeyWrappingData().getMACSignature().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"IV/Counter/Nonce:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					keyBlock.getKeyWrappingData().getIVCounterNonce(), 0, (keyBlock.getKeyWrappingData().getIVCounterNonce() == null ? 0 : keyBlock.getKeyWrappingData().getIVCounterNonce().length) );
			line = new String[1];
			ArrayHelper.initElement(line, 0);
			line[0] = "";
			// The encoding option is written as its decimal code and is the last line of the
			// wrapping section.
			ArrayHelper.concat(line, "EncodingOption: ", SBStrUtils.intToStr( keyBlock.getKeyWrappingData().getEncodingOption() ));
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					line[0] );
		}
	}
	
	/**
	 * Dispatches on the runtime class of the key value and writes a type line, then each
	 * component. Byte-array components get a label line followed by a binary dump.
	 */
	public static final void dumperKMIPKeyValue(TSBDumperDetailLevel ADetailLevel, String prefix, String suffix, String startTagSuffix, String endTagPrefix, TElKMIPKeyValue keyValue) {
		String[] line;
		
		if (SBDumper.Dumper == null || SBDumper.Dumper.getLevel().fpcOrdinal() == 0)
			return;
		
		// Handles null first, because none of the instanceof branches below would match null and
		// the dump would otherwise report "Unknown Key Value".
		if( keyValue == null ) {
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Key Value: NULL");
			return;
		}
		
		// Wrapped, plaintext and transparent symmetric values each dump a single byte array under
		// the label "Key Value Data:". They come from getKey, getKeyMaterial and getKey
		// respectively.
		if        ( keyValue instanceof TElKMIPWrappedKeyValue ) {
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Key Value Type: Wrapped" );
			
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Key Value Data:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPWrappedKeyValue)keyValue).getKey(), 0, (((TElKMIPWrappedKeyValue)keyValue).getKey() == null ? 0 : ((TElKMIPWrappedKeyValue)keyValue).getKey().length) );
			
		} else if ( keyValue instanceof TElKMIPPlaintextKeyValue ) {
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Key Value Type: Plaintext" );
			
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Key Value Data:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPPlaintextKeyValue)keyValue).getKeyMaterial(), 0, (((TElKMIPPlaintextKeyValue)keyValue).getKeyMaterial() == null ? 0 : ((TElKMIPPlaintextKeyValue)keyValue).getKeyMaterial().length) );
			
		} else if ( keyValue instanceof TElKMIPTransparentSymmetricKeyValue ) {
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Key Value Type: Transparent Symmetric Key" );
			
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Key Value Data:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentSymmetricKeyValue)keyValue).getKey(), 0, (((TElKMIPTransparentSymmetricKeyValue)keyValue).getKey() == null ? 0 : ((TElKMIPTransparentSymmetricKeyValue)keyValue).getKey().length) );
			
		} else if ( keyValue instanceof TElKMIPTransparentDSAPrivateKeyValue ) {
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Key Value Type: Transparent DSA Private" );
			
			// The DSA private value writes P, Q, G and X. The public branch below writes the same
			// first three components followed by Y.
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"P:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getP(), 0, (((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getP() == null ? 0 : ((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getP().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Q:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getQ(), 0, (((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getQ() == null ? 0 : ((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getQ().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"G:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getG(), 0, (((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getG() == null ? 0 : ((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getG().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"X:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getX(), 0, (((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getX() == null ? 0 : ((TElKMIPTransparentDSAPrivateKeyValue)keyValue).getX().length) );
			
		} else if ( keyValue instanceof TElKMIPTransparentDSAPublicKeyValue ) {
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Key Value Type: Transparent DSA Public" );
			
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"P:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentDSAPublicKeyValue)keyValue).getP(), 0, (((TElKMIPTransparentDSAPublicKeyValue)keyValue).getP() == null ? 0 : ((TElKMIPTransparentDSAPublicKeyValue)keyValue).getP().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Q:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentDSAPublicKeyValue)keyValue).getQ(), 0, (((TElKMIPTransparentDSAPublicKeyValue)keyValue).getQ() == null ? 0 : ((TElKMIPTransparentDSAPublicKeyValue)keyValue).getQ().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"G:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentDSAPublicKeyValue)keyValue).getG(), 0, (((TElKMIPTransparentDSAPublicKeyValue)keyValue).getG() == null ? 0 : ((TElKMIPTransparentDSAPublicKeyValue)keyValue).getG().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Y:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentDSAPublicKeyValue)keyValue).getY(), 0, (((TElKMIPTransparentDSAPublicKeyValue)keyValue).getY() == null ? 0 : ((TElKMIPTransparentDSAPublicKeyValue)keyValue).getY().length) );
			
		} else if ( keyValue instanceof TElKMIPTransparentRSAPrivateKeyValue ) {
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Key Value Type: Transparent RSA Private" );
			
			// The RSA private value dumps eight components in a fixed order: modulus, both
			// exponents, the two primes, the two prime exponents and the CRT coefficient. The
			// public variant dumps only modulus and public exponent.
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Modulus:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getModulus(), 0, (((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getModulus() == null ? 0 : ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getModulus().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"PrivateExponent:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPrivateExponent(), 0, (((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPrivateExponent() == null ? 0 : ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPrivateExponent().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"PublicExponent:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPublicExponent(), 0, (((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPublicExponent() == null ? 0 : ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPublicExponent().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"P:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getP(), 0, (((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getP() == null ? 0 : ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getP().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Q:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getQ(), 0, (((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getQ() == null ? 0 : ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getQ().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"PrimeExponentP:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPrimeExponentP(), 0, (((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPrimeExponentP() == null ? 0 : ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPrimeExponentP().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"PrimeExponentQ:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPrimeExponentQ(), 0, (((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPrimeExponentQ() == null ? 0 : ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getPrimeExponentQ().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"CRTCoefficient:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getCRTCoefficient(), 0, (((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getCRTCoefficient() == null ? 0 : ((TElKMIPTransparentRSAPrivateKeyValue)keyValue).getCRTCoefficient().length) );
			
		} else if ( keyValue instanceof TElKMIPTransparentRSAPublicKeyValue ) {
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Key Value Type: Transparent RSA Public" );
			
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Modulus:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentRSAPublicKeyValue)keyValue).getModulus(), 0, (((TElKMIPTransparentRSAPublicKeyValue)keyValue).getModulus() == null ? 0 : ((TElKMIPTransparentRSAPublicKeyValue)keyValue).getModulus().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"PublicExponent:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentRSAPublicKeyValue)keyValue).getPublicExponent(), 0, (((TElKMIPTransparentRSAPublicKeyValue)keyValue).getPublicExponent() == null ? 0 : ((TElKMIPTransparentRSAPublicKeyValue)keyValue).getPublicExponent().length) );
			
		} else if ( keyValue instanceof TElKMIPTransparentDHPrivateKeyValue ) {
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Key Value Type: Transparent DH Private" );
			
			// The DH values add a J component after P, Q and G. The private value ends with X and
			// the public value ends with Y.
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"P:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentDHPrivateKeyValue)keyValue).getP(), 0, (((TElKMIPTransparentDHPrivateKeyValue)keyValue).getP() == null ? 0 : ((TElKMIPTransparentDHPrivateKeyValue)keyValue).getP().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Q:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentDHPrivateKeyValue)keyValue).getQ(), 0, (((TElKMIPTransparentDHPrivateKeyValue)keyValue).getQ() == null ? 0 : ((TElKMIPTransparentDHPrivateKeyValue)keyValue).getQ().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"G:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentDHPrivateKeyValue)keyValue).getG(), 0, (((TElKMIPTransparentDHPrivateKeyValue)keyValue).getG() == null ? 0 : ((TElKMIPTransparentDHPrivateKeyValue)keyValue).getG().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"J:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentDHPrivateKeyValue)keyValue).getJ(), 0, (((TElKMIPTransparentDHPrivateKeyValue)keyValue).getJ() == null ? 0 : ((TElKMIPTransparentDHPrivateKeyValue)keyValue).getJ().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"X:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentDHPrivateKeyValue)keyValue).getX(), 0, (((TElKMIPTransparentDHPrivateKeyValue)keyValue).getX() == null ? 0 : ((TElKMIPTransparentDHPrivateKeyValue)keyValue).getX().length) );
			
		} else if ( keyValue instanceof TElKMIPTransparentDHPublicKeyValue ) {
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Key Value Type: Transparent DH Public" );
			
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"P:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentDHPublicKeyValue)keyValue).getP(), 0, (((TElKMIPTransparentDHPublicKeyValue)keyValue).getP() == null ? 0 : ((TElKMIPTransparentDHPublicKeyValue)keyValue).getP().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Q:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentDHPublicKeyValue)keyValue).getQ(), 0, (((TElKMIPTransparentDHPublicKeyValue)keyValue).getQ() == null ? 0 : ((TElKMIPTransparentDHPublicKeyValue)keyValue).getQ().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"G:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentDHPublicKeyValue)keyValue).getG(), 0, (((TElKMIPTransparentDHPublicKeyValue)keyValue).getG() == null ? 0 : ((TElKMIPTransparentDHPublicKeyValue)keyValue).getG().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"J:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentDHPublicKeyValue)keyValue).getJ(), 0, (((TElKMIPTransparentDHPublicKeyValue)keyValue).getJ() == null ? 0 : ((TElKMIPTransparentDHPublicKeyValue)keyValue).getJ().length) );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Y:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentDHPublicKeyValue)keyValue).getY(), 0, (((TElKMIPTransparentDHPublicKeyValue)keyValue).getY() == null ? 0 : ((TElKMIPTransparentDHPublicKeyValue)keyValue).getY().length) );
			
		} else if ( keyValue instanceof TElKMIPTransparentECPrivateKeyValue ) {
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Key Value Type: Transparent EC Private" );
			
			line = new String[1];
			ArrayHelper.initElement(line, 0);
			line[0] = "";
			// The recommended curve is written as its raw KMIP integer. It is not passed through
			// ellipticCurveFromKMIP.
			ArrayHelper.concat(line, "Recommended Curve: ", SBStrUtils.intToStr( ((TElKMIPTransparentECPrivateKeyValue)keyValue).getRecommendedCurve() ));
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					line[0] );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"D:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentECPrivateKeyValue)keyValue).getD(), 0, (((TElKMIPTransparentECPrivateKeyValue)keyValue).getD() == null ? 0 : ((TElKMIPTransparentECPrivateKeyValue)keyValue).getD().length) );
			
		} else if ( keyValue instanceof TElKMIPTransparentECPublicKeyValue ) {
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Key Value Type: Transparent EC Public" );
			
			line = new String[1];
			ArrayHelper.initElement(line, 0);
			line[0] = "";
			ArrayHelper.concat(line, "Recommended Curve: ", SBStrUtils.intToStr( ((TElKMIPTransparentECPublicKeyValue)keyValue).getRecommendedCurve() ));
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					line[0] );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"QString:" );
			// The EC public value dumps its point bytes from getQString, while the private branch
			// above dumps D.
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPTransparentECPublicKeyValue)keyValue).getQString(), 0, (((TElKMIPTransparentECPublicKeyValue)keyValue).getQString() == null ? 0 : ((TElKMIPTransparentECPublicKeyValue)keyValue).getQString().length) );
			
		} else {
			// Any key value class not listed above ends up here, and none of its contents is
			// written.
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Unknown Key Value" );
		}
	}
	
	/**
	 * Writes an "Object Type" line, then the fields of the object. Key-bearing object types hand
	 * their key block to dumperKMIPKeyBlock, which in turn calls dumperKMIPKeyValue, so one call
	 * can produce the whole nested dump.
	 */
	public static final void dumperKMIPObject(TSBDumperDetailLevel ADetailLevel, String prefix, String suffix, String startTagSuffix, String endTagPrefix, TElKMIPObject kmipObject) {
		String[] line;
		
		if (SBDumper.Dumper == null || SBDumper.Dumper.getLevel().fpcOrdinal() == 0)
			return;
		
		// A null kmipObject fails every instanceof test and reaches the final else. There it is
		// reported as "Object is null" instead of as an unknown type.
		if        ( kmipObject instanceof TElKMIPCertificateObject ) {
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Object Type: Certificate" );
			
			line = new String[1];
			ArrayHelper.initElement(line, 0);
			line[0] = "";
			// The certificate type is written as a decimal code. The certificate value follows as
			// a raw binary dump, with a null array written at length 0.
			ArrayHelper.concat(line, "Certificate Type: ", SBStrUtils.intToStr( ((TElKMIPCertificateObject)kmipObject).getCertificateType() ));
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					line[0] );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Certificate Value:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPCertificateObject)kmipObject).getCertificateValue(), 0, (((TElKMIPCertificateObject)kmipObject).getCertificateValue() == null ? 0 : ((TElKMIPCertificateObject)kmipObject).getCertificateValue().length) );
			
		} else if ( kmipObject instanceof TElKMIPSymmetricKeyObject ) {
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Object Type: Symmetric Key" );
			
			// Symmetric, public and private key objects dump nothing of their own beyond the type
			// line. All their detail comes from their key block.
			dumperKMIPKeyBlock(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix, ((TElKMIPSymmetricKeyObject)kmipObject).getKeyBlock());
			
		} else if ( kmipObject instanceof TElKMIPPublicKeyObject ) {
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Object Type: Public Key" );
			
			dumperKMIPKeyBlock(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix, ((TElKMIPPublicKeyObject)kmipObject).getKeyBlock());
			
		} else if ( kmipObject instanceof TElKMIPPrivateKeyObject ) {
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Object Type: Private Key" );
			
			dumperKMIPKeyBlock(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix, ((TElKMIPPrivateKeyObject)kmipObject).getKeyBlock());
			
		} else if ( kmipObject instanceof TElKMIPSplitKeyObject ) {
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Object Type: Split Key" );
			
			// Split keys write four integer fields as decimal codes, then the prime field size as
			// a binary dump, and last their key block.
			line = new String[1];
			ArrayHelper.initElement(line, 0);
			line[0] = "";
			ArrayHelper.concat(line, "Split Key Parts: ", SBStrUtils.intToStr( ((TElKMIPSplitKeyObject)kmipObject).getSplitKeyParts() ));
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					line[0] );
			line = new String[1];
			ArrayHelper.initElement(line, 0);
			line[0] = "";
			ArrayHelper.concat(line, "Key Part Identifier: ", SBStrUtils.intToStr( ((TElKMIPSplitKeyObject)kmipObject).getKeyPartIdentifier() ));
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					line[0] );
			line = new String[1];
			ArrayHelper.initElement(line, 0);
			line[0] = "";
			ArrayHelper.concat(line, "Split Key Threshold: ", SBStrUtils.intToStr( ((TElKMIPSplitKeyObject)kmipObject).getSplitKeyThreshold() ));
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					line[0] );
			line = new String[1];
			ArrayHelper.initElement(line, 0);
			line[0] = "";
			ArrayHelper.concat(line, "Split Key Method: ", SBStrUtils.intToStr( ((TElKMIPSplitKeyObject)kmipObject).getSplitKeyMethod() ));
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					line[0] );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Prime Field Size:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPSplitKeyObject)kmipObject).getPrimeFieldSize(), 0, (((TElKMIPSplitKeyObject)kmipObject).getPrimeFieldSize() == null ? 0 : ((TElKMIPSplitKeyObject)kmipObject).getPrimeFieldSize().length) );
			
			dumperKMIPKeyBlock(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix, ((TElKMIPSplitKeyObject)kmipObject).getKeyBlock());
			
		} else if ( kmipObject instanceof TElKMIPSecretDataObject ) {
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Object Type: Secret Data" );
			
			line = new String[1];
			ArrayHelper.initElement(line, 0);
			line[0] = "";
			// Secret data writes its type code before delegating to dumperKMIPKeyBlock. A PGP key
			// object does the same with its key version.
			ArrayHelper.concat(line, "Secret Data Type: ", SBStrUtils.intToStr( ((TElKMIPSecretDataObject)kmipObject).getSecretDataType() ));
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					line[0] );
			
			dumperKMIPKeyBlock(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix, ((TElKMIPSecretDataObject)kmipObject).getKeyBlock());
			
		} else if ( kmipObject instanceof TElKMIPOpaqueObject ) {
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Object Type: Opaque" );
			
			line = new String[1];
			ArrayHelper.initElement(line, 0);
			line[0] = "";
			// Opaque objects have no key block. Only the data type code and the raw data value
			// bytes are written.
			ArrayHelper.concat(line, "Data Type: ", SBStrUtils.intToStr( ((TElKMIPOpaqueObject)kmipObject).getDataType() ));
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					line[0] );
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Data Value:" );
			SBDumper.Dumper.writeBinary(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					((TElKMIPOpaqueObject)kmipObject).getDataValue(), 0, (((TElKMIPOpaqueObject)kmipObject).getDataValue() == null ? 0 : ((TElKMIPOpaqueObject)kmipObject).getDataValue().length) );
			
		} else if ( kmipObject instanceof TElKMIPPGPKeyObject ) {
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					"Object Type: PGP Key" );
			
			line = new String[1];
			ArrayHelper.initElement(line, 0);
			line[0] = "";
			ArrayHelper.concat(line, "Key Version: ", SBStrUtils.intToStr( ((TElKMIPPGPKeyObject)kmipObject).getKeyVersion() ));
			SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
					line[0] );
			
			dumperKMIPKeyBlock(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix, ((TElKMIPPGPKeyObject)kmipObject).getKeyBlock());
			
		} else {
			// Non-null objects of an unlisted class are reported by type only, without any of
			// their fields.
			if ( kmipObject == null )
				SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						"Object is null" );
			else
				SBDumper.Dumper.writeString(ADetailLevel, prefix, suffix, startTagSuffix, endTagPrefix,
						"Unknown type of Object" );
		}
	}
	
	// Translates a KMIP recommended curve value to the library's curve constant
	public static final int ellipticCurveFromKMIP(int AKMIPCurve) {
		int result;
		// Covers the consecutive inputs 1 to 68, each mapped to a different constant.
		// kmipEllipticCurve is the exact inverse: for example, 1 gives 25097 and
		// kmipEllipticCurve(25097) gives 1.
		switch (AKMIPCurve) {
			case 1:
				result = 25097;
				break;
			case 2:
				result = 25108;
				break;
			case 3:
				result = 25110;
				break;
			case 4:
				result = 25099;
				break;
			case 5:
				result = 25113;
				break;
			case 6:
				result = 25114;
				break;
			case 7:
				result = 25101;
				break;
			case 8:
				result = 25116;
				break;
			case 9:
				result = 25117;
				break;
			case 10:
				result = 25102;
				break;
			case 11:
				result = 25118;
				break;
			case 12:
				result = 25119;
				break;
			case 13:
				result = 25103;
				break;
			case 14:
				result = 25120;
				break;
			case 15:
				result = 25121;
				break;
			case 16:
				result = 25089;
				break;
			case 17:
				result = 25090;
				break;
			case 18:
				result = 25091;
				break;
			case 19:
				result = 25092;
				break;
			case 20:
				result = 25093;
				break;
			case 21:
				result = 25094;
				break;
			case 22:
				result = 25095;
				break;
			case 23:
				result = 25096;
				break;
			case 24:
				result = 25098;
				break;
			case 25:
				result = 25100;
				break;
			case 26:
				result = 25104;
				break;
			case 27:
				result = 25105;
				break;
			case 28:
				result = 25106;
				break;
			case 29:
				result = 25107;
				break;
			case 30:
				result = 25109;
				break;
			case 31:
				result = 25111;
				break;
			case 32:
				result = 25112;
				break;
			case 33:
				result = 25115;
				break;
			case 34:
				result = 25122;
				break;
			case 35:
				result = 25123;
				break;
			case 36:
				result = 25124;
				break;
			case 37:
				result = 25125;
				break;
			case 38:
				result = 25126;
				break;
			case 39:
				result = 25127;
				break;
			case 40:
				result = 25128;
				break;
			case 41:
				result = 25129;
				break;
			case 42:
				result = 25130;
				break;
			case 43:
				result = 25131;
				break;
			case 44:
				result = 25132;
				break;
			case 45:
				result = 25133;
				break;
			case 46:
				result = 25136;
				break;
			case 47:
				result = 25137;
				break;
			case 48:
				result = 25138;
				break;
			case 49:
				result = 25139;
				break;
			case 50:
				result = 25142;
				break;
			case 51:
				result = 25143;
				break;
			case 52:
				result = 25144;
				break;
			case 53:
				result = 25145;
				break;
			case 54:
				result = 25146;
				break;
			case 55:
				result = 25153;
				break;
			case 56:
				result = 25154;
				break;
			case 57:
				result = 25155;
				break;
			case 58:
				result = 25156;
				break;
			case 59:
				result = 25157;
				break;
			case 60:
				result = 25158;
				break;
			case 61:
				result = 25159;
				break;
			case 62:
				result = 25160;
				break;
			case 63:
				result = 25161;
				break;
			case 64:
				result = 25162;
				break;
			case 65:
				result = 25163;
				break;
			case 66:
				result = 25164;
				break;
			case 67:
				result = 25165;
				break;
			case 68:
				result = 25166;
				break;
			// Unknown curve codes return -1, the same sentinel that kmipEllipticCurve uses.
			default:
				result = -1;
				break;
		}
		return result;
	}
	
	// Builds a usage mask from the certificate's key usage extension; all low usage bits when it is absent
	public static final int getCertificateKeyUsage(TElX509Certificate cert) {
		// A null certificate and a certificate whose included-extension set lacks the key usage
		// bit both take the else branch.
		int result;
		// Bit 4 of getIncluded() is the same bit that setCertificateKeyUsage ORs in, so a
		// certificate passed through that method always takes this branch.
		if ( cert != null && ( (cert.getExtensions().getIncluded() & 4) == 4 ) ) {
		
			// The mask is built up from 0, and each true flag ORs in its bits. Traced: with only
			// digitalSignature and keyEncipherment true, the result is 0x03 | 0x30 = 0x33.
			result = 0;
			if (cert.getExtensions().getKeyUsage().getDigitalSignature()) 
				result |= (int)0x03;
			if (cert.getExtensions().getKeyUsage().getNonRepudiation()) 
				result |= (int)0x0400;
			if (cert.getExtensions().getKeyUsage().getKeyEncipherment()) 
				result |= (int)0x10 | (int)0x20;
			if (cert.getExtensions().getKeyUsage().getDataEncipherment()) 
				result |= (int)0x04 | (int)0x08;
			if (cert.getExtensions().getKeyUsage().getKeyAgreement()) 
				result |= (int)0x0800;
			if (cert.getExtensions().getKeyUsage().getKeyCertSign()) 
				result |= (int)0x1000;
			if (cert.getExtensions().getKeyUsage().getCRLSign()) 
				result |= (int)0x2000;
			// Encipher-only and decipher-only reuse bits 0x04 and 0x08, which data encipherment
			// also sets. A mask read from a certificate therefore cannot show which of those flags
			// produced the bits.
			if (cert.getExtensions().getKeyUsage().getEncipherOnly()) 
				result |= (int)0x04;
			if (cert.getExtensions().getKeyUsage().getDecipherOnly()) 
				result |= (int)0x08;
		
		} else
			result = 0x3F;
		return result;
	}
	
	/**
	 * Builds the same mask as getCertificateKeyUsage, from the extensions of a certificate
	 * request. It applies identical bit assignments and the same 0x3F result for null or no key
	 * usage extension.
	 */
	public static final int getCertificateRequesKeyUsage(TElCertificateRequest cert) {
		int result;
		if ( cert != null && ( (cert.getExtensions().getIncluded() & 4) == 4 ) ) {
		
			result = 0;
			if (cert.getExtensions().getKeyUsage().getDigitalSignature()) 
				result |= (int)0x03;
			if (cert.getExtensions().getKeyUsage().getNonRepudiation()) 
				result |= (int)0x0400;
			if (cert.getExtensions().getKeyUsage().getKeyEncipherment()) 
				result |= (int)0x10 | (int)0x20;
			if (cert.getExtensions().getKeyUsage().getDataEncipherment()) 
				result |= (int)0x04 | (int)0x08;
			if (cert.getExtensions().getKeyUsage().getKeyAgreement()) 
				result |= (int)0x0800;
			if (cert.getExtensions().getKeyUsage().getKeyCertSign()) 
				result |= (int)0x1000;
			if (cert.getExtensions().getKeyUsage().getCRLSign()) 
				result |= (int)0x2000;
			if (cert.getExtensions().getKeyUsage().getEncipherOnly()) 
				result |= (int)0x04;
			if (cert.getExtensions().getKeyUsage().getDecipherOnly()) 
				result |= (int)0x08;
		
		} else
			result = 0x3F;
		return result;
	}
	
	public static final int hashAlgorithmFromKMIP(int AKMIPAlgorithm) {
		int result;
		// Each handled KMIP hash code maps to a different constant, and kmipHashAlgorithm is the
		// exact inverse. For example, 5 gives 28935 and kmipHashAlgorithm(28935) gives 5. Code 10
		// has no case.
		switch (AKMIPAlgorithm) {
			case 1:
				result = 28931;
				break;
			case 2:
				result = 28936;
				break;
			case 3:
				result = 28930;
				break;
			case 4:
				result = 28929;
				break;
			case 5:
				result = 28935;
				break;
			case 6:
				result = 28932;
				break;
			case 7:
				result = 28933;
				break;
			case 8:
				result = 28934;
				break;
			case 9:
				result = 28937;
				break;
			case 11:
				result = 28941;
				break;
			default:
				// Unknown codes return 0x7fff, while the reverse kmipHashAlgorithm returns -1.
				result = (int)0x7fff;
				break;
		}
		return result;
	}
	
	public static final int hmacAlgorithmFromKMIP(int AKMIPAlgorithm) {
		int result;
		// KMIP codes 7 through 12 map in order to 29441 through 29446, and kmiphmacAlgorithm maps
		// them back. Anything else gives 0x7fff.
		switch (AKMIPAlgorithm) {
			case 7:
				result = 29441;
				break;
			case 8:
				result = 29442;
				break;
			case 9:
				result = 29443;
				break;
			case 10:
				result = 29444;
				break;
			case 11:
				result = 29445;
				break;
			case 12:
				result = 29446;
				break;
			default:
				result = (int)0x7fff;
				break;
		}
		return result;
	}
	
	public static final int kmipEllipticCurve(int ASBCurve) {
		int result;
		// Reverses ellipticCurveFromKMIP. The constants 25134, 25135, 25140, 25141 and 25147 to
		// 25152 have no case and therefore give -1.
		switch (ASBCurve) {
			case 25089:
				result = 16;
				break;
			case 25090:
				result = 17;
				break;
			case 25091:
				result = 18;
				break;
			case 25092:
				result = 19;
				break;
			case 25093:
				result = 20;
				break;
			case 25094:
				result = 21;
				break;
			case 25095:
				result = 22;
				break;
			case 25096:
				result = 23;
				break;
			case 25097:
				result = 1;
				break;
			case 25098:
				result = 24;
				break;
			case 25099:
				result = 4;
				break;
			case 25100:
				result = 25;
				break;
			case 25101:
				result = 7;
				break;
			case 25102:
				result = 10;
				break;
			case 25103:
				result = 13;
				break;
			case 25104:
				result = 26;
				break;
			case 25105:
				result = 27;
				break;
			case 25106:
				result = 28;
				break;
			case 25107:
				result = 29;
				break;
			case 25108:
				result = 2;
				break;
			case 25109:
				result = 30;
				break;
			case 25110:
				result = 3;
				break;
			case 25111:
				result = 31;
				break;
			case 25112:
				result = 32;
				break;
			case 25113:
				result = 5;
				break;
			case 25114:
				result = 6;
				break;
			case 25115:
				result = 33;
				break;
			case 25116:
				result = 8;
				break;
			case 25117:
				result = 9;
				break;
			case 25118:
				result = 11;
				break;
			case 25119:
				result = 12;
				break;
			case 25120:
				result = 14;
				break;
			case 25121:
				result = 15;
				break;
			case 25122:
				result = 34;
				break;
			case 25123:
				result = 35;
				break;
			case 25124:
				result = 36;
				break;
			case 25125:
				result = 37;
				break;
			case 25126:
				result = 38;
				break;
			case 25127:
				result = 39;
				break;
			case 25128:
				result = 40;
				break;
			case 25129:
				result = 41;
				break;
			case 25130:
				result = 42;
				break;
			case 25131:
				result = 43;
				break;
			case 25132:
				result = 44;
				break;
			case 25133:
				result = 45;
				break;
			case 25136:
				result = 46;
				break;
			case 25137:
				result = 47;
				break;
			case 25138:
				result = 48;
				break;
			case 25139:
				result = 49;
				break;
			case 25142:
				result = 50;
				break;
			case 25143:
				result = 51;
				break;
			case 25144:
				result = 52;
				break;
			case 25145:
				result = 53;
				break;
			case 25146:
				result = 54;
				break;
			case 25153:
				result = 55;
				break;
			case 25154:
				result = 56;
				break;
			case 25155:
				result = 57;
				break;
			case 25156:
				result = 58;
				break;
			case 25157:
				result = 59;
				break;
			case 25158:
				result = 60;
				break;
			case 25159:
				result = 61;
				break;
			case 25160:
				result = 62;
				break;
			case 25161:
				result = 63;
				break;
			case 25162:
				result = 64;
				break;
			case 25163:
				result = 65;
				break;
			case 25164:
				result = 66;
				break;
			case 25165:
				result = 67;
				break;
			case 25166:
				result = 68;
				break;
			default:
				result = -1;
				break;
		}
		return result;
	}
	
	public static final int kmipHashAlgorithm(int AHashAlgorithm) {
		int result;
		// Reverses hashAlgorithmFromKMIP for all ten of its mapped values. For example, 28936
		// gives 2 because hashAlgorithmFromKMIP(2) gives 28936.
		switch (AHashAlgorithm) {
			case 28929:
				result = 4;
				break;
			case 28930:
				result = 3;
				break;
			case 28931:
				result = 1;
				break;
			case 28932:
				result = 6;
				break;
			case 28933:
				result = 7;
				break;
			case 28934:
				result = 8;
				break;
			case 28935:
				result = 5;
				break;
			case 28936:
				result = 2;
				break;
			case 28937:
				result = 9;
				break;
			case 28941:
				result = 11;
				break;
			default:
				result = -1;
				break;
		}
		return result;
	}
	
	public static final int kmipPublicKeyAlgorithm(int APKIAlgorithm) {
		int result;
		// Reverses publicKeyAlgorithmFromKMIP for all six of its mapped values. For example, 29701
		// gives 26. Unknown constants give -1.
		switch (APKIAlgorithm) {
			case 29697:
				result = 4;
				break;
			case 29698:
				result = 5;
				break;
			case 29701:
				result = 26;
				break;
			case 29702:
				result = 6;
				break;
			case 29703:
				result = 13;
				break;
			case 29705:
				result = 14;
				break;
			default:
				result = -1;
				break;
		}
		return result;
	}
	
	public static final int kmipSignatureAlgorithm(int ASig) {
		int result;
		// Accepts exactly the outputs of certificateAlgorithmFromKMIP(int) and maps each back to
		// its input, plus 11, which maps to 8. The two-argument overload's extra outputs 0, 4, 6
		// and 21 are not listed and return -1.
		switch (ASig) {
			case 1:
				result = 1;
				break;
			case 2:
				result = 2;
				break;
			case 3:
				result = 3;
				break;
			case 5:
				result = 9;
				break;
			case 7:
				result = 4;
				break;
			case 8:
				result = 5;
				break;
			case 9:
				result = 6;
				break;
			case 10:
				result = 7;
				break;
			case 11:
				result = 8;
				break;
			case 15:
				result = 12;
				break;
			case 17:
				result = 13;
				break;
			case 18:
				result = 14;
				break;
			case 19:
				result = 15;
				break;
			case 20:
				result = 16;
				break;
			case 34:
				result = 10;
				break;
			case 35:
				result = 11;
				break;
			default:
				result = -1;
				break;
		}
		return result;
	}
	
	public static final int kmipSymmetricKeyAlgorithm(int ASymKeyAlg) {
		int result;
		// Reverses symmetricKeyAlgorithmFromKMIP. For example, 28673 gives 22 because
		// symmetricKeyAlgorithmFromKMIP(22, ...) gives 28673.
		switch (ASymKeyAlg) {
			case 28673:
				result = 22;
				break;
			case 28674:
				result = 1;
				break;
			case 28675:
				result = 2;
				break;
			case 28676:
				result = 21;
				break;
			// The three constants that symmetricKeyAlgorithmFromKMIP picks by key size for code 3
			// all map back to 3. The key size is not recovered here.
			case 28677:
			case 28678:
			case 28679:
				result = 3;
				break;
			case 28688:
				result = 16;
				break;
			case 28689:
				result = 25;
				break;
			case 28690:
				result = 17;
				break;
			default:
				result = -1;
				break;
		}
		return result;
	}
	
	public static final int kmiphmacAlgorithm(int AHMACAlg) {
		int result;
		// Reverses hmacAlgorithmFromKMIP: 29441 through 29446 give 7 through 12, and any other
		// value gives -1.
		switch (AHMACAlg) {
			case 29441:
				result = 7;
				break;
			case 29442:
				result = 8;
				break;
			case 29443:
				result = 9;
				break;
			case 29444:
				result = 10;
				break;
			case 29445:
				result = 11;
				break;
			case 29446:
				result = 12;
				break;
			default:
				result = -1;
				break;
		}
		return result;
	}
	
	// Remembers the most severe error; throws unless errors are tolerated
	public static final void parsingError(int severity, String message, boolean microsoftCompatible, int[] lastErrorSeverity, String[] lastError) {
		// lastErrorSeverity and lastError are one-element holders shared across calls. A message
		// replaces the stored one only when its severity is strictly greater, so on equal severity
		// the first message is kept. Traced: severity 2 then 1 leaves 2 and the first message.
		if ( lastErrorSeverity[0] < severity ) {
			lastErrorSeverity[0] = severity;
			lastError[0] = message;
		}
		
		// The error is recorded before the throw, so the holders keep the most severe message even
		// when this call raises EElKMIPError. When the flag is true, the call returns and parsing
		// can go on.
		if ( !microsoftCompatible )
			throw new EElKMIPError(message);
	}
	
	public static final void publicAndHashAlgorithmFromKMIP(int AKMIPAlgorithm, int[] APublicKeyAlgorithm, int[] AHashAlgorithm) {
		// Splits a combined KMIP code into public-key and hash constants written into the two
		// holder arrays. It covers the same codes as certificateAlgorithmFromKMIP(int). Traced: 4
		// writes 29697, which is publicKeyAlgorithmFromKMIP(4), and 28935, which is
		// hashAlgorithmFromKMIP(5).
		switch (AKMIPAlgorithm) {
			// Codes 1 to 7 share the first public-key constant, codes 9 to 11 share 29698, and
			// codes 12 to 16 share 29702. Only the hash constant changes within each group.
			case 1:
				APublicKeyAlgorithm[0] = 29697;
				AHashAlgorithm[0] = 28931;
				break;
			case 2:
				APublicKeyAlgorithm[0] = 29697;
				AHashAlgorithm[0] = 28930;
				break;
			case 3:
				APublicKeyAlgorithm[0] = 29697;
				AHashAlgorithm[0] = 28929;
				break;
			case 4:
				APublicKeyAlgorithm[0] = 29697;
				AHashAlgorithm[0] = 28935;
				break;
			case 5:
				APublicKeyAlgorithm[0] = 29697;
				AHashAlgorithm[0] = 28932;
				break;
			case 6:
				APublicKeyAlgorithm[0] = 29697;
				AHashAlgorithm[0] = 28933;
				break;
			case 7:
				APublicKeyAlgorithm[0] = 29697;
				AHashAlgorithm[0] = 28934;
				break;
			case 9:
				APublicKeyAlgorithm[0] = 29698;
				AHashAlgorithm[0] = 28929;
				break;
			case 10:
				APublicKeyAlgorithm[0] = 29698;
				AHashAlgorithm[0] = 28935;
				break;
			case 11:
				APublicKeyAlgorithm[0] = 29698;
				AHashAlgorithm[0] = 28932;
				break;
			case 12:
				APublicKeyAlgorithm[0] = 29702;
				AHashAlgorithm[0] = 28929;
				break;
			case 13:
				APublicKeyAlgorithm[0] = 29702;
				AHashAlgorithm[0] = 28935;
				break;
			case 14:
				APublicKeyAlgorithm[0] = 29702;
				AHashAlgorithm[0] = 28932;
				break;
			case 15:
				APublicKeyAlgorithm[0] = 29702;
				AHashAlgorithm[0] = 28933;
				break;
			case 16:
				APublicKeyAlgorithm[0] = 29702;
				AHashAlgorithm[0] = 28934;
				break;
			// An unknown code sets both holders to -1, so the caller needs to check only one of
			// them.
			default:
				APublicKeyAlgorithm[0] = -1;
				AHashAlgorithm[0] = -1;
				break;
		}
	}
	
	public static final int publicKeyAlgorithmFromKMIP(int AKMIPAlgorithm) {
		int result;
		// The six codes handled here are the ones kmipPublicKeyAlgorithm maps back. For example,
		// 13 gives 29703 and kmipPublicKeyAlgorithm(29703) gives 13. Unknown codes give 0x7fff.
		switch (AKMIPAlgorithm) {
			case 4:
				result = 29697;
				break;
			case 5:
				result = 29698;
				break;
			case 6:
				result = 29702;
				break;
			case 13:
				result = 29703;
				break;
			case 14:
				result = 29705;
				break;
			case 26:
				result = 29701;
				break;
			default:
				result = (int)0x7fff;
				break;
		}
		return result;
	}
	
	public static final void setCertificateKeyUsage(int usage, TElX509Certificate cert) {

		// ORs in the included bit, keeping any other included extensions. This makes
		// getCertificateKeyUsage read the flags written below rather than return 0x3F. cert must
		// be non-null.
		cert.getExtensions().setIncluded( cert.getExtensions().getIncluded() | 4 );
		
		// Every flag is written, true or false, so earlier key usage settings on the certificate
		// are fully replaced. Digital signature is set if either 0x01 or 0x02 is present.
		if ( ( (usage & (int)0x02) == 0 && (usage & (int)0x01) == 0 ) )
			cert.getExtensions().getKeyUsage().setDigitalSignature(false);
		else
			cert.getExtensions().getKeyUsage().setDigitalSignature(true);
		
		if ( (usage & (int)0x0400) == 0 )
			cert.getExtensions().getKeyUsage().setNonRepudiation(false);
		else
			cert.getExtensions().getKeyUsage().setNonRepudiation(true);
		
		// Key encipherment is set when either 0x10 or 0x20 is present, and data encipherment when
		// either 0x04 or 0x08 is present.
		if ( (usage & (int)0x10) == 0 && (usage & (int)0x20) == 0 )
			cert.getExtensions().getKeyUsage().setKeyEncipherment(false);
		else
			cert.getExtensions().getKeyUsage().setKeyEncipherment(true);
		
		if ( (usage & (int)0x04) == 0 && (usage & (int)0x08) == 0 )
			cert.getExtensions().getKeyUsage().setDataEncipherment(false);
		else
			cert.getExtensions().getKeyUsage().setDataEncipherment(true);
		
		if ( (usage & (int)0x0800) == 0 )
			cert.getExtensions().getKeyUsage().setKeyAgreement(false);
		else
			cert.getExtensions().getKeyUsage().setKeyAgreement(true);
		
		if ( (usage & (int)0x1000) == 0 )
			cert.getExtensions().getKeyUsage().setKeyCertSign(false);
		else
			cert.getExtensions().getKeyUsage().setKeyCertSign(true);
		
		if ( (usage & (int)0x2000) == 0 )
			cert.getExtensions().getKeyUsage().setCRLSign(false);
		else
			cert.getExtensions().getKeyUsage().setCRLSign(true);
		
		// Bit 0x04 also drives data encipherment above, and 0x08 does the same together with
		// decipher-only. Traced: usage 0x04 sets both data encipherment and encipher-only, and
		// reading that certificate back with getCertificateKeyUsage returns 0x0C.
		if ( (usage & (int)0x04) == 0 )
			cert.getExtensions().getKeyUsage().setEncipherOnly(false);
		else
			cert.getExtensions().getKeyUsage().setEncipherOnly(true);
		
		if ( (usage & (int)0x08) == 0 )
			cert.getExtensions().getKeyUsage().setDecipherOnly(false);
		else
			cert.getExtensions().getKeyUsage().setDecipherOnly(true);

	}
	
	/**
	 * Applies the same bit-to-flag rules as setCertificateKeyUsage to the extensions of a
	 * certificate request. It also sets the included bit first and writes every flag, so previous
	 * values are replaced.
	 */
	public static final void setCertificateRequestKeyUsage(int usage, TElCertificateRequest cert) {

		cert.getExtensions().setIncluded( cert.getExtensions().getIncluded() | 4 );
		
		if ( ( (usage & (int)0x02) == 0 && (usage & (int)0x01) == 0 ) )
			cert.getExtensions().getKeyUsage().setDigitalSignature(false);
		else
			cert.getExtensions().getKeyUsage().setDigitalSignature(true);
		
		if ( (usage & (int)0x0400) == 0 )
			cert.getExtensions().getKeyUsage().setNonRepudiation(false);
		else
			cert.getExtensions().getKeyUsage().setNonRepudiation(true);
		
		if ( (usage & (int)0x10) == 0 && (usage & (int)0x20) == 0 )
			cert.getExtensions().getKeyUsage().setKeyEncipherment(false);
		else
			cert.getExtensions().getKeyUsage().setKeyEncipherment(true);
		
		if ( (usage & (int)0x04) == 0 && (usage & (int)0x08) == 0 )
			cert.getExtensions().getKeyUsage().setDataEncipherment(false);
		else
			cert.getExtensions().getKeyUsage().setDataEncipherment(true);
		
		if ( (usage & (int)0x0800) == 0 )
			cert.getExtensions().getKeyUsage().setKeyAgreement(false);
		else
			cert.getExtensions().getKeyUsage().setKeyAgreement(true);
		
		if ( (usage & (int)0x1000) == 0 )
			cert.getExtensions().getKeyUsage().setKeyCertSign(false);
		else
			cert.getExtensions().getKeyUsage().setKeyCertSign(true);
		
		if ( (usage & (int)0x2000) == 0 )
			cert.getExtensions().getKeyUsage().setCRLSign(false);
		else
			cert.getExtensions().getKeyUsage().setCRLSign(true);
		
		if ( (usage & (int)0x04) == 0 )
			cert.getExtensions().getKeyUsage().setEncipherOnly(false);
		else
			cert.getExtensions().getKeyUsage().setEncipherOnly(true);
		
		if ( (usage & (int)0x08) == 0 )
			cert.getExtensions().getKeyUsage().setDecipherOnly(false);
		else
			cert.getExtensions().getKeyUsage().setDecipherOnly(true);

	}
	
	// Translates a KMIP symmetric algorithm; a zero key size is replaced by the algorithm's default
	public static final int symmetricKeyAlgorithmFromKMIP(int AKMIPAlgorithm, TSBInteger AKeySize) {
		int result;
		// AKeySize is an in/out value. When it equals 0 on entry, the chosen default is copied
		// into it, and any non-zero size is left unchanged. The result is always one of the
		// constants kmipSymmetricKeyAlgorithm maps back, or 0x7FFF.
		switch (AKMIPAlgorithm) {
			case 1:
				// Code 1 defaults a zero size to 64 and code 2 defaults it to 192. Neither code
				// lets the size affect the constant returned.
				if ( TSBInteger.equal(AKeySize, 0) )
					TSBInteger.assign(64).fpcDeepCopy(AKeySize);
				result = 28674;
				break;
			case 2:
				if ( TSBInteger.equal(AKeySize, 0) )
					TSBInteger.assign(192).fpcDeepCopy(AKeySize);
				result = 28675;
				break;
			case 3:
				// Code 3 is the one case where the size chooses the constant. 128 gives 28677 and
				// 192 gives 28678. Zero becomes 256 and gives 28679.
				if ( TSBInteger.equal(AKeySize, 128) )
					result = 28677;
				else if ( TSBInteger.equal(AKeySize, 192) )
					result = 28678;
				else if ( TSBInteger.equal(AKeySize, 0) ) {
					TSBInteger.assign(256).fpcDeepCopy(AKeySize);
					result = 28679;
				} else
					result = 28679;
				break;
			// Codes 16, 17, 22 and 25 default a zero size to 256, code 21 defaults it to 128, and
			// each returns a single fixed constant.
			case 16:
				if ( TSBInteger.equal(AKeySize, 0) )
					TSBInteger.assign(256).fpcDeepCopy(AKeySize);
				result = 28688;
				break;
			case 17:
				if ( TSBInteger.equal(AKeySize, 0) )
					TSBInteger.assign(256).fpcDeepCopy(AKeySize);
				result = 28690;
				break;
			case 21:
				if ( TSBInteger.equal(AKeySize, 0) )
					TSBInteger.assign(128).fpcDeepCopy(AKeySize);
				result = 28676;
				break;
			case 22:
				if ( TSBInteger.equal(AKeySize, 0) )
					TSBInteger.assign(256).fpcDeepCopy(AKeySize);
				result = 28673;
				break;
			case 25:
				if ( TSBInteger.equal(AKeySize, 0) )
					TSBInteger.assign(256).fpcDeepCopy(AKeySize);
				result = 28689;
				break;
			// Unknown codes return 0x7FFF and leave AKeySize untouched, even when it is 0.
			default:
				result = (int)0x7FFF;
				break;
		}
		return result;
	}

}
