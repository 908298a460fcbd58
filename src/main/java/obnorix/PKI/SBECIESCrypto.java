package obnorix.PKI;

import app.crypto.support.ArrayHelper;

final public class SBECIESCrypto 
{

final static short SYMMETRIC_BLOCK_SIZE = 16 * 1024;

// Symmetric encryption algorithms (just placeholder , will be updated in unit init)
static int /*array*/[] SB_ENC_ALGORITHMS = new int/*array*/[4];

// Hash algorithms (just placeholder , will be updated in unit init)
static int /*array*/[] SB_HASH_ALGORITHMS = new int/*array*/[5];

// MAC algorithms (just placeholder , will be updated in unit init)
static int /*array*/[] SB_MAC_ALGORITHMS = new int/*array*/[6];

final static String SInvalidKeyFormat = "Invalid key format";
final static String SOutputBufferTooSmall = "Output buffer too small";
final static String SInternalException = "Internal exception";
final static String SUnsupportedEncAlgorithm = "Unsupported encryption algorithm %d";
final static String SUnsupportedHashAlgorithm = "Unsupported hash algorithm %d";
final static String SUnsupportedMACAlgorithm = "Unsupported MAC algorithm %d";
final static String SKeyMaterialIsNotSet = "Key material is not set";
final static String SWrongMAC = "Wrong MAC value";
final static String SCryptoProviderError = "Crypto provider error %d";
final static String SCryptoAlreadyInitialized = "Symmetric crypto is already initialized";
final static String SWrongIVLength = "Wrong IV length";

static
{
	ArrayHelper.fillArray("", SB_ENC_ALGORITHMS, SB_ENC_ALGORITHMS.length);
	ArrayHelper.fillArray("", SB_HASH_ALGORITHMS, SB_HASH_ALGORITHMS.length);
	ArrayHelper.fillArray("", SB_MAC_ALGORITHMS, SB_MAC_ALGORITHMS.length);
}

}
