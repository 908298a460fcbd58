/*
 * Builds two pairs of parallel lookup tables when the class loads: MASTERCARD_CA_KEYS with
 * MASTERCARD_CA_SHA1, and VISA_CA_KEYS with VISA_CA_SHA1. In each pair, the key string and its
 * hash string sit at the same index. The static initializer first runs ArrayHelper.initStringArray
 * on all four arrays and then fills every slot from the per-key constants and hash literals. This
 * makes the tables complete before any other class can read them. The RID fields and the two
 * header sizes are package-visible values.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

// Payment system CA public keys and their SHA-1 hashes, stored as strings
public final class SBEMVCard {
	static TByteArrayConst VISA_RID = new TByteArrayConst();
	static TByteArrayConst MASTERCARD_RID = new TByteArrayConst();
	/**
	 * Seven slots, one per MC_CA_PK constant; MASTERCARD_CA_KEYS[i] pairs with
	 * MASTERCARD_CA_SHA1[i].
	 */
	static String[] MASTERCARD_CA_KEYS = new String[7];
	static String[] MASTERCARD_CA_SHA1 = new String[7];
	/**
	 * Eleven slots, for VS_CA_PK0 through VS_CA_PK10; VISA_CA_KEYS[i] pairs with VISA_CA_SHA1[i].
	 */
	static String[] VISA_CA_KEYS = new String[11];
	static String[] VISA_CA_SHA1 = new String[11];
	
	static final String MC_CA_PK0 = "";
	static final String MC_CA_PK1 = "";
	static final String MC_CA_PK2 = "";
	static final String MC_CA_PK3 = "";
	static final String MC_CA_PK4 = "";
	static final String MC_CA_PK5 = "";
	static final String MC_CA_PK6 = "";
	static final String VS_CA_PK0 = "";
	static final String VS_CA_PK1 = "";
	static final String VS_CA_PK2 = "";
	static final String VS_CA_PK3 = "";
	static final String VS_CA_PK4 = "";
	static final String VS_CA_PK5 = "";
	static final String VS_CA_PK6 = "";
	static final String VS_CA_PK7 = "";
	static final String VS_CA_PK8 = "";
	static final String VS_CA_PK9 = "";
	
	static final String VS_CA_PK10 = "";
	static final byte ICC_HEADER_SZ = (byte) 0x2a;
	
	static final byte ISSUER_HEADER_SZ = (byte) 0x24;
	static {
		// Runs before the explicit assignments below, so those assignments decide every slot's
		// final value; a slot added by growing an array without a matching assignment keeps what
		// initStringArray left there.
		ArrayHelper.initStringArray(MASTERCARD_CA_KEYS, 0);
		ArrayHelper.initStringArray(MASTERCARD_CA_SHA1, 0);
		ArrayHelper.initStringArray(VISA_CA_KEYS, 0);
		ArrayHelper.initStringArray(VISA_CA_SHA1, 0);
		
		MASTERCARD_CA_KEYS[0] = MC_CA_PK0;
		MASTERCARD_CA_KEYS[1] = MC_CA_PK1;
		MASTERCARD_CA_KEYS[2] = MC_CA_PK2;
		MASTERCARD_CA_KEYS[3] = MC_CA_PK3;
		MASTERCARD_CA_KEYS[4] = MC_CA_PK4;
		MASTERCARD_CA_KEYS[5] = MC_CA_PK5;
		MASTERCARD_CA_KEYS[6] = MC_CA_PK6;
		
		// Each hash must stay at the index of its key in MASTERCARD_CA_KEYS, so reordering one
		// list without the other breaks the pairing.
		MASTERCARD_CA_SHA1[0] = "";
		MASTERCARD_CA_SHA1[1] = "";
		MASTERCARD_CA_SHA1[2] = "";
		MASTERCARD_CA_SHA1[3] = "";
		MASTERCARD_CA_SHA1[4] = "";
		MASTERCARD_CA_SHA1[5] = "";
		MASTERCARD_CA_SHA1[6] = "";
		
		VISA_CA_KEYS[0] = VS_CA_PK0;
		VISA_CA_KEYS[1] = VS_CA_PK1;
		VISA_CA_KEYS[2] = VS_CA_PK2;
		VISA_CA_KEYS[3] = VS_CA_PK3;
		VISA_CA_KEYS[4] = VS_CA_PK4;
		VISA_CA_KEYS[5] = VS_CA_PK5;
		VISA_CA_KEYS[6] = VS_CA_PK6;
		VISA_CA_KEYS[7] = VS_CA_PK7;
		VISA_CA_KEYS[8] = VS_CA_PK8;
		VISA_CA_KEYS[9] = VS_CA_PK9;
		VISA_CA_KEYS[10] = VS_CA_PK10;
		
		// Same pairing rule as above: entry i here belongs to VISA_CA_KEYS[i].
		VISA_CA_SHA1[0] = "";
		VISA_CA_SHA1[1] = "";
		VISA_CA_SHA1[2] = "";
		VISA_CA_SHA1[3] = "";
		VISA_CA_SHA1[4] = "";
		VISA_CA_SHA1[5] = "";
		VISA_CA_SHA1[6] = "";
		VISA_CA_SHA1[7] = "";
		VISA_CA_SHA1[8] = "";
		VISA_CA_SHA1[9] = "";
		VISA_CA_SHA1[10] = "";
	}  
}
