/*
 * Builds and checks salted password hash strings. encryptPassword appends a NUL to the password,
 * converts it to UTF-8, runs it through encryptRaw with a 16-byte salt and keeps 23 of the 24
 * result bytes. It then joins a "$2a$" marker, a two-digit round count, and the base64Encode forms
 * of the salt and the hash into one 60-character string. checkPassword parses such a string,
 * decodes its salt with base64Decode, recomputes the hash the same way and compares the encoded
 * text. encryptRaw32 is a separate eight-word variant that writes into a caller-supplied buffer.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElBCrypt extends DestructibleObject  {
    static
    {
        fpc_init_typed_consts_helper();
    }
    /**
     * Returns true only when the recomputed hash text equals the stored one. A malformed
     * encryptedPassword raises EElBCryptException rather than returning false, and so does a round
     * count outside 4 to 31, which encryptRaw rejects.
     */
    public static boolean checkPassword(Class InternalDummy, String password, String encryptedPassword)  {
        boolean result = false;
        byte[] salt = new byte[0];
        byte[] hash = new byte[0];
        int rounds = 0;
        int p = 0;
        int nonBmp = 0;


        try
        {
    
            // Valid string is like: $2a$10$BVqrTDCrHVdXumu5QAluCL/H.5.66BZ9myR6oI/ZLV9mxw.wFrBMC
            // Sanity check:
    
                if ((encryptedPassword == null) || ((encryptedPassword.length() < 27)))  
                    throw new EElBCryptException("Invalid encrypted password");
                // The first two characters must be '$' and '2'. Positions are counted from 1,
                // which is why every charAt call subtracts one.
                if ((encryptedPassword.charAt((1) - 1) != (char)36) || (encryptedPassword.charAt((2) - 1) != (char)50))  
                    throw new EElBCryptException("Invalid encrypted password");
                p = 3;
                nonBmp = 0;
                // The third character is either '$' or 'a' followed by '$'. Only the 'a' form sets
                // nonBmp, which later decides whether a NUL is appended to the password.
                if ( (encryptedPassword.charAt((p) - 1) != (char)36))
                {
                    if (encryptedPassword.charAt((p) - 1) != (char)97)  
                        throw new EElBCryptException("Invalid encrypted password");
                    nonBmp = 1;
                    p++;
                    if (encryptedPassword.charAt((p) - 1) != (char)36)  
                        throw new EElBCryptException("Invalid encrypted password");
                }
                // After this step p points at the first round digit: 5 for "$2a$" and 4 for "$2$".
                // The digits sit at p and p+1, and a '$' must follow at p+2.
                p++;
                // parsing rounds
                if (encryptedPassword.charAt((p + 2) - 1) != (char)36)  
                    throw new EElBCryptException("Invalid encrypted password");
                // The two round digits are joined into a string and parsed with strToInt. Their
                // range is enforced only later, by encryptRaw.
                String[] TSArrayCharToStringAddr = new String[1];
                ArrayHelper.initStringArray(TSArrayCharToStringAddr, 0);
                TSArrayCharToStringAddr[0] = "";
                ArrayHelper.concatStrings(new String (new char[] {encryptedPassword.charAt((p) - 1) }
                ), new String (new char[] {encryptedPassword.charAt((p + 1) - 1) }
                ), TSArrayCharToStringAddr);
                rounds = SBStrUtils.strToInt(TSArrayCharToStringAddr[0]);
                // This fixes the total length. With p = 5 the string must be exactly 60
                // characters, and with p = 4 it must be 59. That leaves 22 characters of salt and
                // 31 of hash after the rounds and the '$'.
                if (p + 30 + 25 != encryptedPassword.length())  
                    throw new EElBCryptException("Invalid encrypted password");
                // skipping the rounds and '$'
                p += 3;
                // Parsing salt
                salt = base64Decode(InternalDummy, SBStrUtils.stringSubstring(encryptedPassword, p, 22));
                // Parsing hash
                p += 22;
                // The 22 salt characters decode to 16 bytes, the size encryptRaw requires. The
                // stored hash is compared as text and is never decoded.
                String savedHash = SBStrUtils.stringSubstring(encryptedPassword, p, 31); 
    
                // This matches encryptPassword, which always appends the NUL. For a "$2$" string
                // the password is hashed without it, so an empty password there makes encryptRaw
                // throw.
                if (nonBmp!=0)
                {
                    String[] A = new String[1];
                    ArrayHelper.initStringArray(A, 0);
                    A[0] = "";
                    ArrayHelper.concatStrings(password, "\0", A);
                    password = A[0];
                }
                hash = SBStrUtils.strToUTF8(password);
                hash = encryptRaw(InternalDummy, rounds, hash, salt);
                // The 24-byte result is cut to 23 bytes. base64Encode turns 23 bytes into exactly
                // 31 characters, the length of savedHash.
                hash = (byte[])ArrayHelper.resizeArray(hash, new byte[(hash!= null ? hash.length : 0) - 1], false, true);
                result = SBStrUtils.stringEquals(base64Encode(InternalDummy, hash), savedHash);
    

        }
        finally {
            // The finally block passes salt and hash to SBUtils.releaseArray on every exit,
            // whether the check matches, fails or throws.
            byte[][] TSArrayArrByteDWordAddr = new byte[1][];
            ArrayHelper.initByteArrays(TSArrayArrByteDWordAddr, 0);
            TSArrayArrByteDWordAddr[0] = salt;
            SBUtils.releaseArray(TSArrayArrByteDWordAddr);
            byte[][] TSArrayArrByteDWordAddr1 = new byte[1][];
            ArrayHelper.initByteArrays(TSArrayArrByteDWordAddr1, 0);
            TSArrayArrByteDWordAddr1[0] = hash;
            SBUtils.releaseArray(TSArrayArrByteDWordAddr1);
        }

        return result;
    }


    /**
     * <p>Hashes and encrypts the password. Salt is generated randomly and the iteration number of 10 is used.</p>
     * <p>Returns the already salted and encrypted password.</p>
     * <p>The resulting string includes the iteration number, the salt, and the hashed password.</p>
     * @param password The password to encrypt.
     * @return The salted and encrypted password.
     */
    public static String encryptPassword(Class InternalDummy, String password)  {
        // generateSalt supplies 16 fresh random bytes, the only salt length encryptRaw accepts.
        return encryptPassword(InternalDummy, password, generateSalt(InternalDummy), 10);
    }


    /**
     * <p>Hashes and encrypts the password using the given salt. The iteration number of 10 is used.</p>
     * <p>Returns the already salted and encrypted password.</p>
     * <p>The resulting string includes the iteration number, the salt, and the hashed password.</p>
     * @param password The password to encrypt.
     * @param salt The salt to use in the operation.
     * @return The salted and encrypted password.
     */
    public static String encryptPassword(Class InternalDummy, String password, byte[] salt)  {
        return encryptPassword(InternalDummy, password, salt, 10);
    }


    /**
     * <p>Hashes and encrypts the password using the given salt and the iteration number.</p>
     * <p>Returns the already salted and encrypted password.</p>
     * <p>The resulting string includes the iteration number, the salt, and the hashed password.</p>
     * @param password The password to encrypt.
     * @param salt The salt to use in the operation.
     * @param rounds The number of iterations used in the operation.
     * @return The salted and encrypted password.
     */
    public static String encryptPassword(Class InternalDummy, String password, byte[] salt, int rounds)  {
        byte[] hash = new byte[0];

        try
        {

            String[] A = new String[1];
            ArrayHelper.initStringArray(A, 0);
            A[0] = "";
            ArrayHelper.concatStrings(password, "\0", A);
            // Because the NUL is appended before the UTF-8 conversion, even an empty password
            // yields one byte. That byte passes encryptRaw's non-empty check.
            hash = SBStrUtils.strToUTF8(A[0]);
            hash = encryptRaw(InternalDummy, rounds, hash, salt);
            // The hash is trimmed from 24 to 23 bytes so that it encodes to 31 characters,
            // matching what checkPassword expects.
            hash = (byte[])ArrayHelper.resizeArray(hash, new byte[(hash!= null ? hash.length : 0) - 1], false, true);
    
            // encryptRaw has already thrown for rounds outside 4 to 31, so the prefix needs at
            // most one leading zero. For example, 4 becomes "04" and 12 stays "12".
            String intPfx = SBStrUtils.intToStr(rounds);
            if ( (intPfx == null)||(intPfx.length() < 2) )
            {
                String[] A1 = new String[1];
                ArrayHelper.initStringArray(A1, 0);
                A1[0] = intPfx;
                ArrayHelper.concatStrings("0", intPfx, A1);
                intPfx = A1[0];
            }
            // The result is 4 + 2 + 1 + 22 + 31 = 60 characters. The 16-byte salt encodes to 22
            // characters and the 23-byte hash to 31.
            String[] TSArrayStringAddr = new String[1];
            ArrayHelper.initStringArray(TSArrayStringAddr, 0);
            TSArrayStringAddr[0] = "";
            String[] TSArrayStringAddr1 = new String[5];
            ArrayHelper.initStringArray(TSArrayStringAddr1, 0);
            TSArrayStringAddr1[0] = "$2a$";
            TSArrayStringAddr1[1] = intPfx;
            TSArrayStringAddr1[2] = "$";
            TSArrayStringAddr1[3] = base64Encode(InternalDummy, salt);
            TSArrayStringAddr1[4] = base64Encode(InternalDummy, hash);
            ArrayHelper.concatStringArray(TSArrayStringAddr, TSArrayStringAddr1);
            return TSArrayStringAddr[0];

        }
        finally {
            byte[][] TSArrayArrByteDWordAddr1 = new byte[1][];
            ArrayHelper.initByteArrays(TSArrayArrByteDWordAddr1, 0);
            TSArrayArrByteDWordAddr1[0] = hash;
            SBUtils.releaseArray(TSArrayArrByteDWordAddr1);
        }
    }


    /**
     * Utility function
     */
    public static byte[] base64Decode( Class InternalDummy,  String source)  {
        // Decodes text written with the SBBCrypt.B64DecodeArray alphabet. It first validates every
        // character, then pads the text to whole groups of four. Each group becomes three bytes,
        // and the bytes produced only by the padding are dropped. A null source yields an empty
        // array.
        byte[] dest = SBUtils.emptyArray();
        int rem = 0;
        int i = 0;
        int sz = 0;
        byte[] tmp = new byte[0];
        String padded = null;
        sz = source == null ? 0 : source.length();
        rem = ((source == null ? 0 : source.length()) % 4);
        // A single leftover character carries only 6 bits, too few for a byte, so a length of 4n+1
        // is rejected.
        if (rem == 1) 
            throw new EElBCryptException("Invalid Base64 encoding");

        for (i = 0;
        	i <= (sz) - 1; i++)

        {

            // A character is rejected if its low eight bits exceed 127 or its table entry is above
            // 63. Nothing is decoded before the whole string passes this check.
            if( ((source.charAt(i) & 0xff) > 127) || ((SBBCrypt.B64DecodeArray[source.charAt(i) & 0xff] & 0xff) > 63))
                throw new EElBCryptException("Invalid Base64 encoding");
        }
        tmp = (byte[])ArrayHelper.resizeArray(tmp, new byte[4], false, true);
        // padding the source up to a multiple of 4 characters
        padded = source;
        // Padding with '.' lets the loop below handle only complete four-character groups.
        while ((padded == null ? 0 : padded.length()) % 4 > 0)
        {
            String[] TSArrayStringAddr = new String[1];
            ArrayHelper.initStringArray(TSArrayStringAddr, 0);
            TSArrayStringAddr[0] = padded;
            ArrayHelper.concatStrings(padded, ".", TSArrayStringAddr);
            padded = TSArrayStringAddr[0];
        }
        // Each group of four characters gives three bytes. For example, 22 characters padded to 24
        // give 18 bytes before trimming.
        sz = ((padded == null ? 0 : padded.length()) >>> 2) * 3;
        dest = (byte[])ArrayHelper.resizeArray(dest, new byte[sz], false, true);

        for (i = 0;
        	i <= ((padded == null ? 0 : padded.length()) >>> 2) - 1; i++)

        {
            tmp[0] = (byte)(SBBCrypt.B64DecodeArray[padded.charAt(i << 2) & 0xff] & 0xff);
            tmp[1] = (byte)(SBBCrypt.B64DecodeArray[padded.charAt((i << 2) + 1) & 0xff] & 0xff);
            tmp[2] = (byte)(SBBCrypt.B64DecodeArray[padded.charAt((i << 2) + 2) & 0xff] & 0xff);
            tmp[3] = (byte)(SBBCrypt.B64DecodeArray[padded.charAt((i << 2) + 3) & 0xff] & 0xff);
            // The four 6-bit values are repacked into three bytes. Byte one takes all of tmp[0]
            // plus the top two bits of tmp[1], byte two the rest of tmp[1] plus four bits of
            // tmp[2], and byte three the last two bits of tmp[2] plus tmp[3].
            dest[i * 3] = (byte)((  (((tmp[0]) &0xff)<<2)|( ((tmp[1]) &0xff)>>>4)) & 0xff);
            dest[i * 3+1] = (byte)((  (((tmp[1]) &0xff)<<4)|( ((tmp[2]) &0xff)>>>2)) & 0xff);
            dest[i * 3+2] = (byte)((  (((tmp[2]) &0xff)<<6)|( (tmp[3]) &0xff)) & 0xff);
        }
        // rem is the number of padding characters added. For 22 characters it is 4 - 2 = 2, so 18
        // bytes become 16. A length that is already a multiple of four gives 4, which is reset to
        // 0.
        rem = 4 - (source == null ? 0 : source.length()) % 4;
        if (rem == 4)
            rem = 0;
        dest = (byte[])ArrayHelper.resizeArray(dest, new byte[(dest!= null ? dest.length : 0) - rem], false, true);
        return dest;
    }


    /**
     * Encodes bytes with SBBCrypt.B64EncodeArray. The input is padded with zero bytes to a
     * multiple of three, and each three bytes become four characters. One character is dropped per
     * padding byte, so no padding characters appear in the output.
     */
    public static String base64Encode( Class InternalDummy,  byte[] value)  {
        byte[] hValue = new byte[0];
        byte[] buf = new byte[0];

        try
        {
            int pad = 0;
            int i = 0;
            int vlen = 0;
            vlen = (value != null ? value.length : 0);
            // The padding count is 2 for 16 bytes, 1 for 23 bytes and 0 for 24 bytes. The outer %
            // 3 maps the case of no remainder to 0 instead of 3.
            pad = ((3 - vlen % 3)%3);
            hValue = (byte[])ArrayHelper.resizeArray(hValue, new byte[vlen + pad], false, true);
            SBBufferUtils.sbMove(value, 0, hValue, 0, (value != null ? value.length : 0)); // value is unchanged below, hVal might be changed
            if (pad >=1 )
                for (i = 0;
                	i <= (pad) - 1; i++)

                hValue[(hValue != null ? hValue.length : 0) - i - 1] = 0;
            // This holds four output characters for every three padded input bytes, so 18 bytes
            // need 24 characters.
            buf = (byte[])ArrayHelper.resizeArray(buf, new byte[(((hValue != null ? hValue.length : 0)/3) << 2)], false, true);


            for ( i = 0;
            	i <= ((hValue != null ? hValue.length : 0)/3) - 1; i++)

            {
                // Each output character takes six bits from the three-byte group, working from the
                // most significant bits down. The & 63 keeps only those six bits before the table
                // lookup.
                buf[0 + (i << 2)] = (byte)(SBBCrypt.B64EncodeArray[(((hValue[0 + (i * 3)]) & 0xFF) >>> 2) & 63] & 0xFF);

                buf[0 + (i << 2)+1] = (byte)(SBBCrypt.B64EncodeArray[
                    				(
                    					(
                    						(
    		                						(hValue[0 + (i * 3)]) & 0xFF
            		            				) << 4
                    					) |
                    					(
                    						(
        		            					(hValue[0 + (i * 3)+1]) & 0xFF
            		                		) >>> 4
                    					)
                                    ) & 63
                			] & 0xFF
                );


                buf[0 + (i << 2)+2] = (byte)(SBBCrypt.B64EncodeArray[
                    				(
                    					(
                    						(
    		                						(hValue[0 + (i * 3)+1]) & 0xFF
            		            				) << 2
                    					) |
                    					(
                    						(
        		            					(hValue[0 + (i * 3)+2]) & 0xFF
            		                		) >>> 6
                    					)
                                    ) & 63
                			] & 0xFF
                );


                buf[0 + (i << 2)+3] = (byte)(SBBCrypt.B64EncodeArray[((hValue[0 + (i * 3)+2]) & 0xFF) & 63] & 0xFF);
            }

            // Trimming pad characters gives 16 bytes → 24 − 2 = 22 characters and 23 bytes → 32 −
            // 1 = 31.
            buf = (byte[])ArrayHelper.resizeArray(buf, new byte[(buf != null ? buf.length : 0) - pad], false, true);
            return SBUtils.stringOfBytes(buf);

        }
        finally {
            byte[][] TSArrayArrByteDWordAddr = new byte[1][];
            ArrayHelper.initByteArrays(TSArrayArrByteDWordAddr, 0);
            TSArrayArrByteDWordAddr[0] = hValue;
            SBUtils.releaseArray(TSArrayArrByteDWordAddr);
            byte[][] TSArrayArrByteDWordAddr1 = new byte[1][];
            ArrayHelper.initByteArrays(TSArrayArrByteDWordAddr1, 0);
            TSArrayArrByteDWordAddr1[0] = buf;
            SBUtils.releaseArray(TSArrayArrByteDWordAddr1);
        }
    
    }

    /**
     * Validates its arguments, builds the key schedule with eksInitialize, then encrypts six fixed
     * 32-bit words. It returns them as 24 bytes, most significant byte first.
     */
    public static byte[] encryptRaw( Class InternalDummy,  int iterations,
    					byte[] _password,  byte[] _salt)  {
        byte[] result = new byte[0];

        TSBBlowfishContext  ctx = new TSBBlowfishContext();
        int i = 0;
        int[] cdata = new int[0];
        int k = 0;
        // Sanity checks

        if ((iterations< 4) || (iterations> 31))  
            throw new EElBCryptException("Invalid iteration number: the number of rounds should be between 4 and 31");
        // The salt must be exactly 16 bytes, the size generateSalt produces and a 22-character
        // salt decodes to.
        if ((_salt== null) || (_salt.length != 16) )  
            throw new EElBCryptException("Invalid salt size: 16-byte-long value is expected");
        // An empty password is refused here. The callers' appended NUL keeps an empty string from
        // reaching this check.
        if ((_password== null) || (_password.length  == 0))  
            throw new EElBCryptException("Invalid password length: non-empty password is expected");
        // Enhanced Key Schedule Setup

        SBBlowfish.eksInitialize(ctx, iterations, _salt, _password);
        // Encrypting the magic value
        cdata = (int[])ArrayHelper.resizeArray(cdata, new int[6], false, true);
        cdata[0] = 0x4f727068;
        cdata[1] = 0x65616e42;
        cdata[2] = 0x65686f6c;
        cdata[3] = 0x64657253;
        cdata[4] = 0x63727944;
        cdata[5] = 0x6f756274;

        // Each of the 64 passes encrypts three 64-bit blocks made from word pairs (0,1), (2,3) and
        // (4,5). Single-element arrays carry each half into encryptBlock and back out.
        for (i = 0;
        	i <= 63; i++)

        {
            int[] left0 = new int[] {cdata[0]};
            int[] right0 = new int[] {cdata[1]};
            SBBlowfish.encryptBlock(ctx, left0, right0);
            cdata[0] = left0[0];
            cdata[1] = right0[0];
            int[] left1 = new int[] {cdata[2]};
            int[] right1 = new int[] {cdata[3]};
            SBBlowfish.encryptBlock(ctx, left1, right1);
            cdata[2] = left1[0];
            cdata[3] = right1[0];
            int[] left2 = new int[] {cdata[4]};
            int[] right2 = new int[] {cdata[5]};
            SBBlowfish.encryptBlock(ctx, left2, right2);
            cdata[4] = left2[0];
            cdata[5] = right2[0];
        }
        result = (byte[])ArrayHelper.resizeArray(result, new byte[24], false, true);

        for (i = 0;
        	i <= 24 - 1; i++)

        {
            // k selects the byte from the top down. For i = 0, k is 3 and the top byte of cdata[0]
            // is taken. For i = 3, k is 0 and its low byte is taken. At i = 4 the loop moves on to
            // cdata[1].
            k = 3-(i&3);
            result[i] = (byte )( (  (  (  (  cdata[i >> 2] >>>(k << 3)) & 0xFF)))   );
        }
        return result;
    }


    /**
     * Performs no argument checks. It writes 32 bytes at indexes 0 to 31 of result[0], so the
     * caller must supply an array of at least that length.
     */
    public static void encryptRaw32( Class InternalDummy,  byte[] _password,  byte[] _salt,  byte[][] result)  {
        TSBBlowfishContext  ctx = new TSBBlowfishContext();
        int i = 0;
        int[] cdata = new int[0];

        // Initializing the Enhanced Key Schedule

        SBBlowfish.eksInitializeEx(ctx, _salt, _password);

        // After the initial setup, 64 passes each re-run eksInitializeEx0 with the salt and then
        // the password, always in that order.
        for (i = 0;
        	i <= 63; i++)

        {
            SBBlowfish.eksInitializeEx0(ctx, _salt);
            SBBlowfish.eksInitializeEx0(ctx, _password);
        }
        // Encrypting the magic value
        cdata = (int[])ArrayHelper.resizeArray(cdata, new int[8], false, true);
        cdata[0] = 1333295459;
        cdata[1] = 1752330093;
        cdata[2] = 1635019107;
        cdata[3] = 1114402679;
        cdata[4] = 1718186856;
        cdata[5] = 1400332660;
        cdata[6] = 1148808801;
        cdata[7] = 1835627621;

        // This loop handles eight words as four blocks, (0,1) through (6,7), encrypted 64 times
        // each.
        for (i = 0;
        	i <= 63; i++)

        {
            int[] left0 = new int[] {cdata[0]};
            int[] right0 = new int[] {cdata[1]};
            SBBlowfish.encryptBlock(ctx, left0, right0);
            cdata[0] = left0[0];
            cdata[1] = right0[0];
            int[] left1 = new int[] {cdata[2]};
            int[] right1 = new int[] {cdata[3]};
            SBBlowfish.encryptBlock(ctx, left1, right1);
            cdata[2] = left1[0];
            cdata[3] = right1[0];
            int[] left2 = new int[] {cdata[4]};
            int[] right2 = new int[] {cdata[5]};
            SBBlowfish.encryptBlock(ctx, left2, right2);
            cdata[4] = left2[0];
            cdata[5] = right2[0];
            int[] left3 = new int[] {cdata[6]};
            int[] right3 = new int[] {cdata[7]};
            SBBlowfish.encryptBlock(ctx, left3, right3);
            cdata[6] = left3[0];
            cdata[7] = right3[0];
        }

        // writing the words little-endian into the caller's buffer
        for (i = 0;
        	i <= 7; i++)

        {
            // For example, i = 2 writes cdata[2] to bytes 8 to 11, with its low byte at index 8.
            // This is the reverse of the byte order encryptRaw uses.
            result[0][(i << 2)+3] = (byte )( ((  (  cdata[i] >>>24) & 0xFF))   );
            result[0][(i << 2)+2] = (byte )( ((  (  (  cdata[i] >>>16) & 0xFF))   ) );
            result[0][(i << 2)+1] = (byte )( (  (  (  cdata[i] >>>8) & 0xFF) )  );
            result[0][i << 2] = (byte )( ((cdata[i]) & 0xFF ));
        }
    
    }


    public static void fpc_init_typed_consts_helper()   {

    }


    /**
     * A new 16-byte array is filled from SBRandom on each call.
     */
    public static byte[] generateSalt( Class InternalDummy)  {
        byte[] buf = new byte[0];
        buf = (byte[])ArrayHelper.resizeArray(buf, new byte[16], false, true);
        SBRandom.sbRndGenerate(buf, 16);
        return buf;
    }


}
