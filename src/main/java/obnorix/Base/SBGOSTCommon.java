/*
 * Holds shared sizes and parameter data for the GOST algorithms: an 8-byte block size, a 32-byte
 * key size, a 32-byte key-meshing constant built once when the class loads, and named parameter
 * sets kept as strings. The 34.10-94 sets each come as a group of three strings suffixed P, Q and
 * A, plus an int suffixed T. Every data field except the two sizes is public, static and
 * non-final, so any caller can reassign it and every other reader of the class sees the change.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBGOSTCommon
{
	/**
	 * Sizes are in bytes and stored as byte, so callers that compute with them widen them to int
	 * first.
	 */
	public final static byte c_GOST_BlockSize = (byte)(8); 
	public final static byte c_GOST_KeySize = (byte)(32);
	
	public static byte[] SB_GOST_CRYPTOPRO_KEYMESH_C;
	
	static
	{
		// The array is created and stored in the field inside the argument list, so the helper
		// writes into the same 32-byte object that later readers get through the field.
		ArrayHelper.fillFromString(32, "", SB_GOST_CRYPTOPRO_KEYMESH_C = new byte[32]);
	}
	
	// GOST 28147-89 Specific.
	
	public static String SB_GOST28147_89_CryptoPro_A_ParamSet = "";
	public static String SB_GOST28147_89_CryptoPro_B_ParamSet = "";
	public static String SB_GOST28147_89_CryptoPro_C_ParamSet = "";
	public static String SB_GOST28147_89_CryptoPro_D_ParamSet = "";
	public static String SB_GOST28147_89_TestParamSet = "";
	
	// GOST R 34.11-94 Specific.
	
	public static String SB_GOST3411_94_SBox = "";
	
	public static String SB_GOSTR3411_94_CryptoProParamSet = "";
	public static String SB_GOSTR3411_94_TestParamSet = "";
	
	// GOSTR3410_94.
	
	public static String SB_GOSTR3410_94_TestParamSet_P = "";
	public static String SB_GOSTR3410_94_TestParamSet_Q = "";
	public static String SB_GOSTR3410_94_TestParamSet_A = "";
	/**
	 * Each T value is a plain int kept beside its P, Q and A strings, and its set is selected by
	 * matching the name prefix.
	 */
	public static int SB_GOSTR3410_94_TestParamSet_T = 512;
	
	public static String SB_GOSTR3410_94_CryptoPro_A_ParamSet_P = "";
	public static String SB_GOSTR3410_94_CryptoPro_A_ParamSet_Q = "";
	public static String SB_GOSTR3410_94_CryptoPro_A_ParamSet_A = "";
	public static int SB_GOSTR3410_94_CryptoPro_A_ParamSet_T = 1024;
	
	public static String SB_GOSTR3410_94_CryptoPro_B_ParamSet_P = "";
	public static String SB_GOSTR3410_94_CryptoPro_B_ParamSet_Q = "";
	public static String SB_GOSTR3410_94_CryptoPro_B_ParamSet_A = "";
	public static int SB_GOSTR3410_94_CryptoPro_B_ParamSet_T = 1024;
	
	public static String SB_GOSTR3410_94_CryptoPro_C_ParamSet_P = "";
	public static String SB_GOSTR3410_94_CryptoPro_C_ParamSet_Q = "";
	public static String SB_GOSTR3410_94_CryptoPro_C_ParamSet_A = "";
	public static int SB_GOSTR3410_94_CryptoPro_C_ParamSet_T = 1024;
	
	public static String SB_GOSTR3410_94_CryptoPro_D_ParamSet_P = "";
	public static String SB_GOSTR3410_94_CryptoPro_D_ParamSet_Q = "";
	public static String SB_GOSTR3410_94_CryptoPro_D_ParamSet_A = "";
	public static int SB_GOSTR3410_94_CryptoPro_D_ParamSet_T = 1024;
	
	public static String SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_P = "";
	public static String SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_Q = "";
	public static String SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_A = "";
	public static int SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_T = 1024;
	
	public static String SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_P = "";
	public static String SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_Q = "";
	public static String SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_A = "";
	public static int SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_T = 1024;
	
	public static String SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_P = "";
	public static String SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_Q = "";
	public static String SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_A = "";
	public static int SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_T = 1024;
}
