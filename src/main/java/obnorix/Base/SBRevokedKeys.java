/*
 * Checks whether a string matches one of sixteen stored 20-byte values. isKeyRevoked turns the
 * string into bytes, derives a 20-byte value with calculateHashNET and compares it with each table
 * entry. calculateHashNET folds the input bytes into eight one-byte checksums, uses them as an RC4
 * key and encrypts the input's first 20 bytes.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBRevokedKeys 
{

static byte[][] _RevokedKeys =new byte[16][20];

static {
ArrayHelper.b(20,"\0\0\0\0\0\0\0\0\0\0",_RevokedKeys[0]);
ArrayHelper.b(20,"",_RevokedKeys[1]);
ArrayHelper.b(20,"",_RevokedKeys[2]);
ArrayHelper.b(20,"",_RevokedKeys[3]);
ArrayHelper.b(20,"",_RevokedKeys[4]);
ArrayHelper.b(20,"",_RevokedKeys[5]);
ArrayHelper.b(20,"",_RevokedKeys[6]);
ArrayHelper.b(20,"",_RevokedKeys[7]);
ArrayHelper.b(20,"",_RevokedKeys[8]);
ArrayHelper.b(20,"",_RevokedKeys[9]);
ArrayHelper.b(20,"",_RevokedKeys[10]);
ArrayHelper.b(20,"",_RevokedKeys[11]);
ArrayHelper.b(20,"",_RevokedKeys[12]);
ArrayHelper.b(20,"",_RevokedKeys[13]);
ArrayHelper.b(20,"",_RevokedKeys[14]);
ArrayHelper.b(20,"",_RevokedKeys[15]);
}

/**
 * Smaller of two signed ints; on a tie b is returned.
 */
public static final int intMin(int a, int b)
{
int result;
if ((long)(b)<=(long)(a))
	result = (int) b;
else result = (int) a;
return result;
}

// Builds an RC4 key from running checksums over the data and encrypts its first 20 bytes with it.
public static final byte[] calculateHashNET(byte[] data)
{
	int m;
	int t;
	int newSalt, saltSubt;
	int bytesLen;
	int c, i;
	int ksCheckSum;
	int checkWord;
	int iterations;
	TRC4Context rc4;
	rc4=new TRC4Context();

	byte[] oldResult= new byte[0];
	byte[] oldResult1= new byte[0];
	
	bytesLen = data != null ? data.length : 0;
	// For empty or null data the loop is skipped and the key comes straight from these initial
	// values. For the single byte 0x41 (65), the loop ends with m 65, saltSubt 65, newSalt 27,
	// iterations 77, c 112, checkWord 0x411B and ksCheckSum 47. That gives key bytes 65, 65, 27,
	// 77, 112, 0x41, 0x1B, 47.
	m = 0; t = 0; newSalt = 90; saltSubt = 0; iterations = 12; c = 255; ksCheckSum = 34; checkWord = 0;
	i = 0;
	if ((int)(bytesLen - 1)>=0) do {
	    t = data[i] & 0xff;
	    m = m ^ t;
	    m = m & 0xff;
		saltSubt = saltSubt + t;
		saltSubt = saltSubt & 0xff;
		newSalt = newSalt ^ saltSubt;
		i = i + 1;
		iterations = iterations + m;
		iterations = iterations & 0xff;
		c = c - iterations;
		c = c + (0xFF & (~t));
		c = c & 0xff;
		ksCheckSum = ksCheckSum + saltSubt + m + newSalt + c;
		ksCheckSum = ksCheckSum & 0xff;
		checkWord = checkWord + (newSalt | (t << 8));
		checkWord = checkWord & 0xffff;
	} while (!(bytesLen <= i));
	byte [] rnd =new byte[0];
	rnd = (byte[]) ArrayHelper.a(rnd,new byte[(int)(8)],false,true);
	rnd[0] = (byte)(m);
	rnd[1] = (byte)(saltSubt);
    rnd[2] = (byte)(newSalt);
	rnd[3] = (byte)(iterations);
    rnd[4] = (byte)(c);
    rnd[5] = (byte)((checkWord >>> 8) & 0xff);
    rnd[6] = (byte)((checkWord) & 0xff);
	rnd[7] = (byte)(ksCheckSum);

	SBRC4.initialize(rc4, rnd);
	oldResult = (byte[]) ArrayHelper.a(oldResult,new byte[(int)(20)],false,true);
	oldResult1 = (byte[]) ArrayHelper.a(oldResult1,new byte[(int)(20)],false,true);
	ArrayHelper.a(oldResult,20,(byte)0);
	// At most 20 bytes are copied, so bytes past the twentieth affect the result only through the
	// key.
	SBUtils.sbMove(data,0,oldResult, 0, (intMin(data != null ? data.length : 0, 20)));
	byte[][] dat2= new byte[1][];
	ArrayHelper.b(dat2, 0);
	dat2[0] = oldResult1;
	SBRC4.encrypt(rc4,oldResult, dat2, (int)(20));
	oldResult1 = dat2[0];
	byte[] dat3 = new byte[0];
	dat3 = (byte[]) ArrayHelper.a(dat3,new byte[(int)(20)],false,true);
	SBUtils.sbMove(oldResult1,0,dat3, 0, dat3 != null ? dat3.length : 0);
	return dat3;
} 

public static final boolean isKeyRevoked(String kw)
{
boolean result;
byte [] hash;

hash = calculateHashNET(SBUtils.bytesOfString(kw));
int i = -1;
// Checks indices 0 to 15 and returns true at the first match; the loop stops after index 15.
while (true) {
	i = (int)(i + 1);
	if (SBUtils.compareMem(_RevokedKeys[i], hash))
		return true;
	if (!((int)(15)>i)) break;
}

result = false;
return result;
} 


}
