/*
 * Encodes and decodes MIME transfer forms over AnsiString byte strings: Base64, with optional CRLF
 * line splitting on output and flag-returning, tolerant parsing on input, and the quoted-printable
 * form used in headers. It also splits header encoded words into charset and body. The
 * string-level Base64 methods gather 3 bytes or 4 chars at a time and pass them to the block-level
 * fromBase64/toBase64 overloads, which use base64Digit and base64ToBytes for the alphabet. Header
 * decoding runs decodeHeader, then decodeQuotedPrintableHeader or decodeBase64Header, then
 * parseHeader, then the body decoder. Results come back through one-element arrays used as out
 * parameters, and positions given to ArrayHelper.setByte/copy and SBStrUtils.sbCopy are 1-based
 * while byteAt is 0-based.
 */
package obnorix.MIME;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public final class SBMIMEEnc
{
    static final int Base64ReadBufSize = 2048000;
    static final int Base64WriteSize = 2048000;
    public static final byte cMinusOne = (byte)255;

    /**
     * Upper-case hex digits as bytes, filled in the static initializer and indexed by a nibble
     * value 0..15 in toHex2A.
     */
    static byte[] toHex2A$$386$cHex = new byte[16];
    /**
     * The same digits as chars, indexed by nibble in toHex2S.
     */
    static char[] toHex2S$$392$cHex = new char[16];
    public static final byte cSplitOutLenDef = (byte)70;

    public static int[] cSplitOutLenDefByEnc = new int[3];


    /**
     * Decodes Base64 text and appends 3 bytes per complete 4-char group to dataRef[0]; decoding
     * stops at the first '='. Returns false on a lone CR, on any byte outside the alphabet, on
     * alphabet chars after a tab or space on the same line, or on a single leftover char, but
     * keeps decoding in every case. Null or empty input returns true with dataRef[0] null.
     */
    public static final boolean fromBase64(AnsiString encAStr,
        AnsiString[] dataRef)
    {
        byte[] cBufAlign = new byte[0];
        byte[] cDataAlign = new byte[0];
        dataRef[0] = null;
        // cb gathers up to four alphabet chars and cd receives up to three decoded bytes per
        // group.
        byte[] cb = (byte[])ArrayHelper.resizeArray(cBufAlign, new byte[4], false, true);
        byte[] cd = (byte[])ArrayHelper.resizeArray(cDataAlign, new byte[3], false, true);
        int l = encAStr == null ? 0 : encAStr.length();
        int i = 0;
        int ii = 0;
        int cdLen = 0;
        boolean whitespaceFound = false;
        boolean result = true;

        // i advances by one per byte at the bottom of the loop; only the CRLF branch adds two and
        // skips that step.
        while (l > i)
        {
            int c = encAStr.byteAt(i) & 0xFF;
            if (c == 13)
            {
                // CRLF line break resets the whitespace flag
                if (i + 2 <= l && (encAStr.byteAt(i + 1) & 0xFF) == 10)
                {
                    whitespaceFound = false;
                    i += 2;
                    continue;
                }
                // CR without LF
                result = false;
            }
            else if (c == 9 || c == 32)
            {
                // The flag stays set until the next CRLF, so any alphabet char later on the same
                // line, such as in 'QU JD', clears result.
                whitespaceFound = true;
            }
            else if (c == 61)
            {
                // found '='. end of data
                break;
            }
            else if (c == 43 || (c >= 47 && c <= 57) || (c >= 65 && c <= 90) || (c >= 97 && c <= 122))
            {
                // whitespaces inside base64 data are not allowed, but we can try
                if (whitespaceFound)
                    result = false;

                // append base64 char
                cb[ii] = (byte)c;
                ii++;
                // '=' ends the loop, so a full group holds no padding and the block decoder yields
                // cdLen 3, e.g. 'TWFu' gives 'Man'.
                if (ii == 4)
                    // got code
                {
                    // The one-element holders let the block decoder replace the arrays and the
                    // count; the values are read back afterwards.
                    byte[][] cbRef = new byte[1][];
                    ArrayHelper.initByteArrays(cbRef, 0);
                    cbRef[0] = cb;
                    byte[][] cdRef = new byte[1][];
                    ArrayHelper.initByteArrays(cdRef, 0);
                    cdRef[0] = cd;
                    int[] cdLenRef = { cdLen };
                    fromBase64(cbRef, 4, cdRef, cdLenRef);
                    cb = cbRef[0];
                    cd = cdRef[0];
                    cdLen = cdLenRef[0];

                    // append to result
                    if (cdLen > 0)
                    {
                        // Grows dataRef[0] by cdLen and writes the new bytes at 1-based positions
                        // bufLen+1..bufLen+cdLen.
                        AnsiString buf = dataRef[0];
                        int bufLen = buf == null ? 0 : buf.length();
                        AnsiString[] bufRef = new AnsiString[1];
                        ArrayHelper.initObjectArray(bufRef, 0);
                        bufRef[0] = dataRef[0];
                        ArrayHelper.setLength(bufRef, bufLen + cdLen);
                        dataRef[0] = bufRef[0];
                        dataRef[0] = ArrayHelper.setByte(dataRef[0], bufLen + 1, (byte)(cd[0] & 0xFF));
                        if (cdLen > 1)
                            dataRef[0] = ArrayHelper.setByte(dataRef[0], bufLen + 2, (byte)(cd[1] & 0xFF));
                        if (cdLen > 2)
                            dataRef[0] = ArrayHelper.setByte(dataRef[0], bufLen + 3, (byte)(cd[2] & 0xFF));
                    }

                    // Resets the count so the next group fills cb from index 0 again.
                    ii = 0;
                }
            }
            else
            {
                // not a base64 char
                result = false;
            }
            i++;
        }

        // process the rest data

        if (ii > 0)
        {
            // Leftover chars when the text ends or meets '=': the block decoder pads cb with '=',
            // so 2 chars give 1 byte and 3 give 2, while 1 char makes it return false.
            byte[][] cbRef = new byte[1][];
            ArrayHelper.initByteArrays(cbRef, 0);
            cbRef[0] = cb;
            byte[][] cdRef = new byte[1][];
            ArrayHelper.initByteArrays(cdRef, 0);
            cdRef[0] = cd;
            int[] cdLenRef = { cdLen };
            boolean restOk = fromBase64(cbRef, ii, cdRef, cdLenRef);
            cd = cdRef[0];
            cdLen = cdLenRef[0];
            if (cdLen > 0)
            {
                AnsiString buf = dataRef[0];
                int bufLen = buf == null ? 0 : buf.length();
                AnsiString[] bufRef = new AnsiString[1];
                ArrayHelper.initObjectArray(bufRef, 0);
                bufRef[0] = dataRef[0];
                ArrayHelper.setLength(bufRef, bufLen + cdLen);
                dataRef[0] = bufRef[0];
                dataRef[0] = ArrayHelper.setByte(dataRef[0], bufLen + 1, (byte)(cd[0] & 0xFF));
                if (cdLen > 1)
                    dataRef[0] = ArrayHelper.setByte(dataRef[0], bufLen + 2, (byte)(cd[1] & 0xFF));
                if (cdLen > 2)
                    dataRef[0] = ArrayHelper.setByte(dataRef[0], bufLen + 3, (byte)(cd[2] & 0xFF));
            }
            // A bad tail only lowers result; a failure found earlier is never turned back to true.
            if (result)
                result = restOk;
        }
        return result;
    }


    /**
     * Encodes dataAStr as '='-padded Base64; when splitLineLen > 0 the text is cut into lines of
     * that length, each full line followed by CRLF and a shorter last piece left without one. Null
     * or empty input returns null. Example: 5 bytes give one group plus a 2-byte tail, 8 chars,
     * and with splitLineLen 6 the result is 6 chars, CRLF, 2 chars. When the length divides
     * evenly, the last full line still ends in CRLF.
     */
    public static final AnsiString toBase64(AnsiString dataAStr,
        int splitLineLen)
    {
        byte[] cb = (byte[])ArrayHelper.resizeArray(new byte[0], new byte[4], false, true);
        int dataLen = dataAStr == null ? 0 : dataAStr.length();
        AnsiString result = null;
        if (dataLen == 0)
        {
            return result;
        }
        // dataLenN3 whole 3-byte groups are encoded in the loop; the dataLenM3 trailing bytes
        // (0..2) become one padded group in the switch.
        int dataLenN3 = dataLen / 3;
        int dataLenM3 = dataLen % 3;
        AnsiString buf = null;
        byte cb1 = 0, cb2 = 0, cb3 = 0;

        for (int i = 0; dataLenN3 - 1 >= i; i++)
        {
            cb1 = (byte)(dataAStr.byteAt( (i * 3) + 0) & 0xFF);
            cb2 = (byte)(dataAStr.byteAt( (i * 3) + 1) & 0xFF);
            cb3 = (byte)(dataAStr.byteAt( (i * 3) + 2) & 0xFF);
            byte[][] cbRef = new byte[1][];
            ArrayHelper.initByteArrays(cbRef, 0);
            cbRef[0] = cb;
            toBase64(cb1, cb2, cb3, cbRef);
            cb = cbRef[0];
            // append to result
            AnsiString[] bufRef = new AnsiString[1];
            ArrayHelper.initObjectArray(bufRef, 0);
            bufRef[0] = buf;
            // Appends this group's four chars to buf.
            appendCharArrayToAnsiString(bufRef, cb);
            buf = bufRef[0];
        }
        // Remainder 0 needs no padded group, so it has no case.
        switch (dataLenM3)
        {
            case 1:
            {
                cb1 = (byte)(dataAStr.byteAt(dataLen-1) & 0xFF);
                byte[][] cbRef = new byte[1][];
                ArrayHelper.initByteArrays(cbRef, 0);
                cbRef[0] = cb;
                toBase64(cb1, cbRef); // Code last symbols
                // append to result
                AnsiString[] bufRef = new AnsiString[1];
                ArrayHelper.initObjectArray(bufRef, 0);
                bufRef[0] = buf;
                appendCharArrayToAnsiString(bufRef, cbRef[0]);
                buf = bufRef[0];
                break;
            }
            case 2:
            {
                cb1 = (byte)(dataAStr.byteAt(dataLen-2) & 0xFF);
                cb2 = (byte)(dataAStr.byteAt(dataLen-1) & 0xFF);
                byte[][] cbRef = new byte[1][];
                ArrayHelper.initByteArrays(cbRef, 0);
                cbRef[0] = cb;
                toBase64(cb1, cb2, cbRef); // Code last symbols
                // append to result
                AnsiString[] bufRef = new AnsiString[1];
                ArrayHelper.initObjectArray(bufRef, 0);
                bufRef[0] = buf;
                appendCharArrayToAnsiString(bufRef, cbRef[0]);
                buf = bufRef[0];
                break;
            }
        }

        int bufLen = buf == null ? 0 : buf.length();
        int linesCnt;
        int lastSplitLineLen;

        // split buf to lines
        if (splitLineLen <= 0)
        {
            // No splitting: zero full lines, and the whole buffer is emitted as the trailing
            // piece, so no CRLF is added.
            splitLineLen = bufLen;
            linesCnt = 0;
            lastSplitLineLen = bufLen;
        }
        else
        {
            // E.g. bufLen 8 with splitLineLen 6 gives 1 full line and a 2-char tail.
            linesCnt = bufLen / splitLineLen;
            lastSplitLineLen = bufLen % splitLineLen;
        }

        for (int i = 1; linesCnt >= i; i++)
        {
            // Line i starts at 1-based position (i-1)*splitLineLen+1.
            AnsiString line = ArrayHelper.copy(buf, ((i - 1) * splitLineLen) + 1, splitLineLen);
            AnsiString[] parts = new AnsiString[3];
            ArrayHelper.initObjectArray(parts, 0);
            parts[0] = result;
            parts[1] = line;
            parts[2] = AnsiString.fromString("\r\n");
            // The joined string is built before the old result and the temporary line go to
            // releaseString, so neither is read after release.
            AnsiString joined = SBStrUtils.sbConcatAnsiStrings(parts);
            AnsiString[] oldResult = new AnsiString[1];
            ArrayHelper.initObjectArray(oldResult, 0);
            oldResult[0] = result;
            SBUtils.releaseString(oldResult);
            AnsiString[] oldLine = new AnsiString[1];
            ArrayHelper.initObjectArray(oldLine, 0);
            oldLine[0] = line;
            SBUtils.releaseString(oldLine);
            result = joined;
        }

        if (lastSplitLineLen > 0)
        {
            // The tail starts right after the last full line.
            AnsiString line = ArrayHelper.copy(buf, (linesCnt * splitLineLen) + 1,
                lastSplitLineLen);
            AnsiString joined = SBStrUtils.sbConcatAnsiStrings(result, line);
            AnsiString[] oldResult = new AnsiString[1];
            ArrayHelper.initObjectArray(oldResult, 0);
            oldResult[0] = result;
            SBUtils.releaseString(oldResult);
            AnsiString[] oldLine = new AnsiString[1];
            ArrayHelper.initObjectArray(oldLine, 0);
            oldLine[0] = line;
            SBUtils.releaseString(oldLine);
            result = joined;
        }

        return result;
    }


    /**
     * Appends every byte of src to res[0], treating a null res[0] as empty: the string is first
     * lengthened by src.length, then the bytes are written at 1-based positions len+1..len+srcLen.
     * A null src leaves the content as it was.
     */
    public static final void appendCharArrayToAnsiString(
    		AnsiString[] res, byte[] src){
        AnsiString s = res[0];
        int len = s==null? 0 : s.length();
        int srcLen = src!= null ? src.length : 0;
        AnsiString[] ress = new AnsiString[1];
        ArrayHelper.initObjectArray(ress, 0);
        ress[0] = res[0];
        ArrayHelper.setLength(ress, srcLen+(res[0]==null?0:res[0].length()));
        res[0] = ress[0];
        for(int i=0; i<srcLen; i++){
            res[0] = ArrayHelper.setByte(res[0], len + i + 1, (byte)(src[i] & 0xFF));
        }
    }


    /**
     * Decodes one group of Base64 chars in cDataBase64[0] into cData[0] and sets lenData[0] to the
     * byte count. lenDataBase64 mod 4 picks the padding: 2 or 3 chars are padded in place with '='
     * up to four, 0 means a full group, and 1 returns false before touching any output.
     * base64ToBytes then always runs on 4 positions, so the input array needs at least 4 entries
     * and the output at least 3. Example: 'TQ' becomes 'TQ==' and yields the byte 77.
     */
    public static final boolean fromBase64(byte[][] cDataBase64, int lenDataBase64,
        byte[][] cData, int[] lenData){

    	int len3N4 = lenDataBase64 % 4;

        switch (len3N4)
        {
            case 1:
                // not a valid 4-3 block length. just return
                return false;
            case 2:
                cDataBase64[0][2] = 61;
                cDataBase64[0][3] = 61;
                break;
            case 3:
                cDataBase64[0][3] = 61;
                break;
            case 0:
                // ok
                break;
        }

        // Fresh holders let base64ToBytes swap arrays; the results are copied back into the
        // caller's holders.
        byte[][] base64Ref = new byte[1][];
		ArrayHelper.initByteArrays(base64Ref, 0);
		base64Ref[0] = cDataBase64[0];
		byte[][] dataRef = new byte[1][];
		ArrayHelper.initByteArrays(dataRef, 0);
		dataRef[0] = cData[0];
		int[] lenRef = { lenData[0] };
		base64ToBytes(base64Ref, 4, dataRef, lenRef);
		cDataBase64[0] = base64Ref[0];
		cData[0] = dataRef[0];
		lenData[0] = lenRef[0];

        return true;
    }


    	/**
    	 * Encodes three bytes as four Base64 chars in cd[0][0..3], so cd[0] needs at least 4
    	 * entries. The masks take bits 7-2 of cb1, bits 1-0 of cb1 with bits 7-4 of cb2, bits 3-0
    	 * of cb2 with bits 7-6 of cb3, and bits 5-0 of cb3. Example: 77,97,110 ('Man') give
    	 * 19,22,5,46, which map to 'TWFu'.
    	 */
    	public static final void toBase64(byte cb1, byte cb2, byte cb3,
         byte[][] cd){
        	int[] cOrg = new int[4];
        	int i = 0;
        // split 3 bytes to 4 positions, every position contains only 6 bits = symbol
        cOrg[0] = ((0xFC & cb1) >>> 2) & 255;
        cOrg[1] = ((((cb1) & 0xFF)  & 3) << 4) | ((0xF0 & cb2) >>> 4);
        cOrg[2] = ((((cb2) & 0xFF)  & 15) << 2) | ((0xC0 & cb3) >>> 6);
        cOrg[3] = (((cb3) & 0xFF)  & 63) & 255;
        // translate symbols to base64 code and paste them to retval
        for (i = 0; i <= 3; i++)
            cd[0][i] = (byte)(base64Digit((byte)cOrg[i]) & 0xFF);
       }


   		/**
   		 * Encodes two trailing bytes as three Base64 chars and one '='. Example: 77,97 ('Ma') give
   		 * 19,22,4 and 'TWE='.
   		 */
   		public static final void toBase64(byte cb1, byte cb2, byte[][] cd){
    		int[] cOrg = new int[4];
    		int i = 0;

	        // split two bytes to three positions, every position contains only 6 bits = symbol
	
	        cOrg[0] = ((0xFC & cb1) >>> 2) & 255;
	
	        cOrg[1] = (((((cb1) & 0xFF)  & 3) << 4) | ((0xF0 & cb2) >>> 4)) & 255;
	
	        cOrg[2] = (((cb2) & 0xFF)  & 15) << 2;
	
	        // translate symbols to base64 code and paste them to retval
	
	        for (i = 0; i <= 2; i++)
	            cd[0][i] = (byte)(base64Digit((byte)cOrg[i]) & 0xFF);
	
	        // paste '='
	
	        cd[0][3] = 61;
        }


   		/**
   		 * Encodes one trailing byte as two chars and '=='. Example: 77 ('M') gives 19 and 16, so
   		 * 'TQ=='.
   		 */
   		public static final  void toBase64(byte cb1, byte[][] cd){
        	int[] cOrg = new int[4];
        	int i = 0;
         // split one byte to two positions, every position contains only 6 bits = symbol
         cOrg[0] = ((0xFC & cb1) >>> 2) & 255;
         cOrg[1] = ((((cb1) & 0xFF)  & 3) << 4) & 255;
         // translate symbols to base64 code and paste them to retval
         for (i = 0; i <= 1; i++)
             cd[0][i] = (byte)(base64Digit((byte)cOrg[i]) & 0xFF);
          // paste ='s
         cd[0][2] = 61;
         cd[0][3] = 61;
     }


   		/**
   		 * Encodes a single group starting at cb[0][i] into cd, and only lenCb mod 3 sets how many
   		 * bytes are taken: remainder 0 takes three, 1 takes one, 2 takes two. So lenCb 3 takes
   		 * cb[0][i..i+2], while lenCb 4 takes just cb[0][i] as a '=='-padded group. lenCb of zero
   		 * or less leaves cd unchanged.
   		 */
   		public static final void toBase64(byte[][] cb, int i, int lenCb, byte[][] cd)
     {
        if (lenCb > 0)
        {
            switch (lenCb % 3)
            {
                case 0:
                    toBase64(cb[0][i],
                        cb[0][i + 1],
                        cb[0][i + 2],
                        cd);
                    break;
                case 1:
                    toBase64(cb[0][i], cd);
                    break;
                case 2:
                    toBase64(cb[0][i],
                        cb[0][i + 1], cd);
                    break;
            }
        }
    }

   		/**
   		 * Same choice as the indexed overload, with the group starting at index 0.
   		 */
   		public static final void toBase64(byte[][] cb, int lenCb,
        byte[][] cd)
    {
        if (lenCb > 0)
        {
            switch (lenCb % 3)
            {
                case 0:
                    toBase64(cb[0][0],
                        cb[0][0 + 1],
                        cb[0][0 + 2],
                        cd);
                    break;
                case 1:
                    toBase64(cb[0][0], cd);
                    break;
                case 2:
                    toBase64(cb[0][0],
                        cb[0][0 + 1], cd);
                    break;
            }
        }
    }

   		/**
   		 * Maps a 6-bit value to its Base64 char: 0..25 to 'A'..'Z', 26..51 to 'a'..'z', 52..61 to
   		 * '0'..'9', 62 to '+', and every value from 63 up to '/'. The encoders above pass only
   		 * values masked to 6 bits. Example: 46 + 71 = 117, which is 'u'.
   		 */
   		public static final byte base64Digit(byte cd)
    {
        int value = cd & 0xFF;
        byte retval = 0;
        if (value < 26)
            retval = (byte)((value + 65) & 0xFF); // 0..25 = A..Z
        else if (value < 52)
            retval = (byte)((value + 71) & 0xFF); // 26..51 = a..z
        else if (value < 62)
            retval = (byte)((value - 4) & 0xFF); // 52..61 = 0..9
        else if (value == 62)
            retval = 43; // 62 = +
        else
            retval = 47; // 63 = /
        return retval;
    }

  	 		/**
  	 		 * Decodes one group of lenData Base64 chars, at most 4 since va has four entries, into
  	 		 * up to three bytes of retbuf[0]. retlen[0] ends as the number of non-'=' chars minus
  	 		 * one: 4 give 3 bytes, 3 give 2, 2 give 1, and an all-'=' group gives -1. Example:
  	 		 * 'TWE=' gives values 19,22,4, a count of 3, the bytes 77 and 97, and retlen 2.
  	 		 */
  	 		public static final void base64ToBytes(byte[][] cData, int lenData,
        byte[][] retbuf, int[] retlen){
        	byte[] va = new byte[4];
         	int i = 0, dataLen = 0;
            
			retlen[0] = 0;

			// count the chars that are not '='

			for (i = 1; lenData >= i; i++)
			{
				// '=' is counted out wherever it stands in the group, not only at its end.
				if ((cData[0][i - 1]&0xFF) != 61)
				{
					retlen[0]++;
				}
			}

			// translate base64 codes to 6-bit values; other chars are skipped

			for (i = 0; lenData - 1 >= i; i++)
			{
				// dataLen holds a char code here and the char count later; a char outside the
				// alphabet leaves va[i] at 0, so it decodes like 'A'.
				dataLen = cData[0][i]&0xFF;

				if (dataLen == 43)
					va[i] = 62; // + = 62
				else if (dataLen == 47)
					va[i] = 63; // / = 63
				else if (dataLen >= 48 && dataLen <= 57)
					va[i] = (byte)((dataLen + 4) & 0xFF); // 0..9 = 52..61
				else if (dataLen >= 65 && dataLen <= 90)
					va[i] = (byte)((dataLen - 65) & 0xFF); // A..Z = 0..25
				else if (dataLen >= 97 && dataLen <= 122)
					va[i] = (byte)((dataLen - 71) & 0xFF); // a..z = 26..51
			}

			// Transform 4 positions to 3

			dataLen = retlen[0];

			// Each output byte is built from two neighbouring values: byte 0 from va[0] and va[1],
			// byte 1 from va[1] and va[2], byte 2 from va[2] and va[3].
			if (dataLen > 1)
			{
				retbuf[0][0] = (byte)((((va[1] & 0x30) >>> 4) | ((va[0] & 0xFF) << 2)) & 0xFF);
				if (dataLen > 2)
				{
					retbuf[0][1] = (byte)((((va[1] & 0xF) << 4) | ((va[2] & 0x3C) >>> 2)) & 0xFF);
					if (dataLen > 3)
						retbuf[0][2] = (byte)(((va[3] & 0xFF) | ((va[2] & 3) << 6)) & 0xFF);
				}
			}
		retlen[0] = dataLen - 1;
	}


	/**
	 * Converts the hex digits s[0] and s[1] into one byte, e.g. '4','1' gives 65; a non-hex char
	 * in either place gives '?' (63). s needs at least two entries.
	 */
	public static final byte strToAnsiChar(byte[] s){

		int b1, b2;

	        byte retval;
	        

	        b1 = toHexDigit((byte)(s[0]&0xFF));
	        if (b1 != -1 )
	        {
	            b1 = (b1 << 4) & 0xFF;
	            b2 = toHexDigit((byte)(s[1]&0xFF));
	            if (b2 != -1 )
	                retval = (byte)((b1 | b2) & 0xFF);
	            else
	                retval = 63;
	        }
	        else
	            // illegal char is detected. replace with '?'
	            retval = 63;
	        
	        return retval;
	    }

	/**
	 * Same conversion as strToAnsiChar, used by the quoted-printable decoder for '=XX' codes, e.g.
	 * '3','D' gives 61.
	 */
	public static final byte strToByte(byte[] t){
		 int b1 = 0,b2 = 0;
        byte retval = 0;
        b1 = toHexDigit((byte)(t[0]&0xFF));
        if (b1 >= 0)
        {
            b1 = (b1 << 4) & 0xFF;
            b2 = toHexDigit((byte)(t[1]&0xFF));
            if (b2 >= 0)
                retval = (byte)((b1 | b2) & 0xFF);
            else
                // illegal char: use '?' in such case.
                retval = (byte)63; // '?'
        }
        else
            // illegal char: use '?' in such case.
            retval =  63; // '?'
        
        return retval;
    }

  	/**
  	 * Returns 0..15 for a hex digit in either case and -1 for any other byte. Example: 'f' (102)
  	 * gives 102 - 87 = 15, and 'A' gives 10.
  	 */
  	public static final int toHexDigit(byte s){

  	      int c = s & 0xFF;
  	      int retval = 0;
  	        // 0-9 = 30h-39h
  	        if (c >= 48)
  	        {
  	            if (c - 48 <= 9)
  	                retval = c & 15;
  	            else if (c >= 65 && c - 65 <= 5)
  	                retval = c - 55; // A-F =  41h-46h
  	            else if (c >= 97 && c - 97 <= 5)
  	                retval = c - 87; // a-f =  61h-66h
  	            else
  	                retval = -1; // illegal char inside QP-encoding
  	        }
  	        else
  	            // illegal char inside QP-encoding
  	            retval = -1;
  	        
  	        return retval;
  	    }

  	/**
  	 * Quoted-printable encodes dataAStr for a header, appending to sresult[0] without clearing it
  	 * and starting at the 1-based position i[0], which moves past each byte consumed so a caller
  	 * can resume. '=', '?', '_', bytes up to 32 and bytes from 127 become '=XX' in upper-case hex;
  	 * the rest are copied. It returns at the end of the data or once lenCnt + 3 exceeds
  	 * maximalEstLen, with lenCnt counting input bytes, not output chars: with maximalEstLen 10 one
  	 * call consumes at most 8 bytes, which can produce 24 chars.
  	 */
  	public static final void encodeQuotedPrintableBodyForHeader(
            AnsiString dataAStr, int[] i, int maximalEstLen,
            AnsiString[] sresult)
{
    int dataLen;
    int lenCnt = 0;
    AnsiString cHex = null;
    

    dataLen = dataAStr == null ? 0 : dataAStr.length();
    lenCnt = 0;

    while (i[0] <= dataLen)
    {
    	int nn3 = 0;
        nn3 = dataAStr.byteAt(i[0] - 1)&0xFF;
        // The second clause holds for bytes up to 32, for 61 and for 127 and above, because every
        // byte from 33 to 126 other than 61 fails one of its two halves.
        if (nn3 == 61 || nn3 == 63 || nn3 == 95 ||
                (nn3 <= 32 || nn3 >= 61) &&
                (nn3 <= 61 || nn3 >= 127))
        {
            //  append the "=XX" code
            cHex = toHex2A((byte)nn3);

            AnsiString current = sresult[0];
            int resLen = current == null ? 0 : current.length();
            AnsiString[] resRef = new AnsiString[1];
            ArrayHelper.initObjectArray(resRef, 0);
            resRef[0] = sresult[0];
            // Reserves three chars and fills them with '=' and two hex digits, e.g. a space (32)
            // becomes '=20'.
            ArrayHelper.setLength(resRef, resLen + 3);
            sresult[0] = resRef[0];
            sresult[0] = ArrayHelper.setByte(sresult[0], resLen + 1, (byte)61);
            sresult[0] = ArrayHelper.setByte(sresult[0], resLen + 2, (byte)(cHex.byteAt(0) & 0xFF));
            sresult[0] = ArrayHelper.setByte(sresult[0], resLen + 3, (byte)(cHex.byteAt(1) & 0xFF));
        }
        else
        {
        	AnsiString[] resRef = new AnsiString[1];
        	ArrayHelper.initObjectArray(resRef, 0);
        	resRef[0] = sresult[0];
        	// The new length serves as the write position, which is the last 1-based slot.
        	ArrayHelper.setLength(resRef, (sresult[0] == null ? 0 : sresult[0].length()) + 1);
        	sresult[0] = resRef[0];
        	sresult[0] = ArrayHelper.setByte(sresult[0],
        	    sresult[0] == null ? 0 : sresult[0].length(), (byte)nn3);
        }
        lenCnt++;
        i[0]++;

        if (!(lenCnt + 3 > maximalEstLen))
            continue;
        return;
    }
}


	/**
	 * Returns a two-byte string with the upper-case hex of b. Position 1 starts as '0' and is
	 * overwritten by the high nibble's digit only when b is above 15; cb is then cut to its low
	 * nibble for position 2. Example: 0x3F gives '3','F', and 0x0A gives '0','A'.
	 */
	public static final AnsiString toHex2A(byte b){
        int cb = b&0xFF;

        AnsiString[] bufRef = new AnsiString[1];
        ArrayHelper.initObjectArray(bufRef, 0);
        bufRef[0] = null;
        ArrayHelper.setLength(bufRef, 2);
        AnsiString buf = ArrayHelper.setByte(bufRef[0], 1, (byte)48);
        if (cb > 15){
            buf = ArrayHelper.setByte(buf, 1, (byte)
                    (toHex2A$$386$cHex[cb >>> 4] & 0xFF));
            // Subtracting the high nibble shifted back leaves cb & 0x0F.
            cb = (cb - ((cb >>> 4) << 4) & 0xFF);
        }
        return ArrayHelper.setByte(buf, 2, (byte)(toHex2A$$386$cHex[cb] & 0xFF));
    }


	/**
	 * String form of toHex2A: values up to 15 get '0' before their single digit, others get both
	 * nibble digits. concatTo receives the two parts, and the result is read back from res[0].
	 * Example: 200 gives 'C8'.
	 */
	public static final String toHex2S(byte b){

	    int cb = b&0xFF;

        String[] bf = new String[1];
        ArrayHelper.initStringArray(bf, 0);
        bf[0] = "";
        ArrayHelper.setStringLength(bf, 2);

        String[] res = new String[1];
        ArrayHelper.initStringArray(res, 0);
        res[0] = bf[0];
        if (cb <= 15){
            ArrayHelper.concatTo("0", new String(new char[] { toHex2S$$392$cHex[cb] }), res);
        }else{
            ArrayHelper.concatTo(new String(new char[] { toHex2S$$392$cHex[cb >>> 4] }),
                new String(new char[] { toHex2S$$392$cHex[cb & 0xF] }), res);
        }
        return res[0];
    	}


   		/**
   		 * Char-based twin of the AnsiString encoder, with the same 1-based cursor, append and stop
   		 * rules. Chars 33..126 other than '?', '_' and '=' are copied; any other char becomes
   		 * '=XX' from c & 0xFF, e.g. a tab gives '=09'.
   		 */
   		public static final void encodeQuotedPrintableBodyForHeader(
            String dataStr, int[] i, int maximalEstLen,
            String[] sresult)
    {
        int dataLen;
        int lenCnt = 0;
        String cHex = null;
        

		dataLen = dataStr == null ? 0 : dataStr.length();
		lenCnt = 0;

        while (i[0] <= dataLen)
        {
            char c = dataStr.charAt(i[0] - 1);
            if (c != (char)63 && c != (char)95 && c != (char)61 &&
                    ((c > (char)32 && c < (char)61) ||
                    (c > (char)61 && c < (char)127)))
            {
                // printable char: append as is
                String[] resRef = new String[1];
                ArrayHelper.initStringArray(resRef, 0);
                resRef[0] = sresult[0];
                ArrayHelper.setStringLength(resRef, (sresult[0] == null ? 0 : sresult[0].length()) + 1);
                sresult[0] = resRef[0];
                sresult[0] = ArrayHelper.setChar(sresult[0],
                    sresult[0] == null ? 0 : sresult[0].length(), c);
            }
            else
            {
                // append the "=XX" code
                cHex = toHex2S((byte)(c & 0xFF));

                String current = sresult[0];
                int resLen = current == null ? 0 : current.length();
                String[] resRef = new String[1];
                ArrayHelper.initStringArray(resRef, 0);
                resRef[0] = sresult[0];
                ArrayHelper.setStringLength(resRef, resLen + 3);
                sresult[0] = resRef[0];
                // Writes '=' and the two digits into the three chars reserved at
                // resLen+1..resLen+3.
                sresult[0] = ArrayHelper.setChar(sresult[0], resLen + 1, '=');
                sresult[0] = ArrayHelper.setChar(sresult[0], resLen + 2, cHex.charAt(0));
                sresult[0] = ArrayHelper.setChar(sresult[0], resLen + 3, cHex.charAt(1));
            }
            lenCnt++;
            i[0]++;

            if (!(lenCnt + 3 > maximalEstLen))
                continue;
            
			return;
		}
	}


	/**
	 * Decodes a quoted-printable header body into a new sresult[0], which stays null for null or
	 * empty input. A '=' with at least two more chars takes them as hex through strToByte, so
	 * 'a=3Db' gives 'a=b' and bad digits give '?'; a '=' in either of the last two positions is
	 * kept as is. '_' becomes a space, CRLF pairs and lone CRs are dropped, and any other byte is
	 * copied.
	 */
	public static final void decodeQuotedPrintableBodyForHeader(
            AnsiString dataStr, AnsiString[] sresult)
    {
        int dataLen = 0, i = 0;
        byte[] hexLen2Pos = new byte[0];
        

		sresult[0] = null;
		hexLen2Pos = (byte[])ArrayHelper.resizeArray(hexLen2Pos, new byte[2], false, true);
		dataLen = dataStr == null ? 0 : dataStr.length();
		i = 1;

        while (dataLen >= i)
        {
            switch (dataStr.byteAt(i - 1)&0xFF)
            {
                case 61:
                    if (dataLen - 2 >= i)
                    {
                        // i is 1-based, so byteAt(i) and byteAt(i+1) are the two chars after the
                        // '='.
                        hexLen2Pos[0] = (byte)(dataStr.byteAt(i)&0xFF);
                        hexLen2Pos[1] = (byte)(dataStr.byteAt(i+1)&0xFF);
                        sresult[0] = SBStrUtils.sbConcatAnsiStrings(sresult[0], ArrayHelper.ansiStringOfByte((byte)(strToByte(hexLen2Pos)&0xFF)));
                        i += 3;
                    }
                    else
                    {
                        sresult[0] = SBStrUtils.sbConcatAnsiStrings(sresult[0], SBUtils.ansiStringOfString("="));
                        i++;
                    }
                    break;

                case 95:
                    sresult[0] = SBStrUtils.sbConcatAnsiStrings(sresult[0], SBUtils.ansiStringOfString(" "));
                    i++;
                    break;

                case 13:
                    // A CR followed by LF skips both bytes; a lone CR is skipped by itself.
                    if (dataLen >= i + 1 && (dataStr.byteAt(i)&0xFF) == 10)
                        i += 2;
                    else
                        i++;
                    break;

                default:
                    sresult[0] = SBStrUtils.sbConcatAnsiStrings(sresult[0],
                        ArrayHelper.ansiStringOfByte((byte)(dataStr.byteAt(i - 1)&0xFF)));
                    i++;
                    break;
            }
        }
    }


/**
 * Splits an encoded word with parseHeader, returns its charset in charset[0] and the decoded body
 * in decodedStr[0], then passes the temporary body to releaseString. The encoding field of the
 * word is not checked here.
 */
public static final void decodeQuotedPrintableHeader(AnsiString encodedStr,
        String[] charset, AnsiString[] decodedStr)
    {
        charset[0] = null;
        decodedStr[0] = null;

		// Parse header

		String[] our_charset = new String[1];
		ArrayHelper.initStringArray(our_charset, 0);
		AnsiString[] our_body = new AnsiString[1];
		ArrayHelper.initObjectArray(our_body, 0);
		parseHeader(encodedStr, /*out*/our_charset, /*out*/our_body);
		charset[0] = our_charset[0];
		AnsiString body = our_body[0];

		// decode body part

		AnsiString[] our_decoded_body = new AnsiString[1];
		ArrayHelper.initObjectArray(our_decoded_body, 0);
		our_decoded_body[0] = decodedStr[0];
		decodeQuotedPrintableBodyForHeader(body, /*out*/our_decoded_body);

		// Fill params

		decodedStr[0] = our_decoded_body[0];

		// Free memory

		AnsiString[] toFree = new AnsiString[1];
		ArrayHelper.initObjectArray(toFree, 0);
		toFree[0] = body;
		// The body is released only after the decoder has finished reading it.
		SBUtils.releaseString(toFree);
    }


	/**
	 * Extracts the charset and the encoded text from an encoded word laid out as two leading
	 * chars, charset, '?', encoding field, '?', body, '?='. The first '?' ends the charset, the
	 * second marks the start of the body, and a later '?' directly followed by '=' ends the body
	 * and returns. Example: '=?UTF-8?Q?abc?=' gives charset 'UTF-8' and body 'abc'. The body is
	 * copied only when that '?=' end is present.
	 */
	public static final void parseHeader(AnsiString header, String[] charset,
        AnsiString[] encoded_body){

		// Init out parameters

        charset[0] = null;
        encoded_body[0] = null;

        // Get header len

        int work_header_len = header==null? 0 : header.length();

        // Read charset

        charset[0] = SBStrUtils.EmptyString;
        encoded_body[0] = SBUtils.emptyAnsiString();
        int question_mark_cnt = 0;
        boolean readFlag = false;
        int start_pos = 3;

        // idx is a 1-based position read through byteAt(idx - 1); stopping before work_header_len
        // keeps byteAt(idx) in range for the '=' check.
        for (int idx = 3; work_header_len > idx; idx++)
        {
			if ((header.byteAt(idx - 1) & 0xFF) == 63)
			{
				if (question_mark_cnt == 0)
				{
					// encoded_body[0] holds the charset bytes briefly, until they are turned into
					// a String and released.
					encoded_body[0] = SBStrUtils.sbCopy(header, start_pos, idx - start_pos);
					charset[0] = SBUtils.stringOfAnsiString(encoded_body[0]);
					AnsiString[] toFree = new AnsiString[1];
					ArrayHelper.initObjectArray(toFree, 0);
					toFree[0] = encoded_body[0];
					SBUtils.releaseString(toFree);
					encoded_body[0] = toFree[0];
					question_mark_cnt = 1;
				}
				else if (!readFlag)
				{
					// The body starts right after the '?' that closes the encoding field; a later
					// '?' not followed by '=' stays part of the body.
					start_pos = idx + 1;
					readFlag = true;
				}
				else if ((header.byteAt(idx) & 0xFF) == 61)
				{
					// Get body

					encoded_body[0] = SBStrUtils.sbCopy(header, start_pos, idx - start_pos);

					// Exit

					return;
				}
			}
        }
	}


    /**
     * Fills both hex tables with '0'..'9' and upper-case 'A'..'F', so index n holds the digit for
     * nibble n.
     */
    static
    {
        // The three entries of cSplitOutLenDefByEnc are loaded from a packed literal through
        // ArrayHelper.fillIntArray.
        ArrayHelper.fillIntArray("\0F\0F\0L", cSplitOutLenDefByEnc, 3);
        toHex2A$$386$cHex[0] = (byte)'0';
        toHex2A$$386$cHex[1] = (byte)'1';
        toHex2A$$386$cHex[2] = (byte)'2';
        toHex2A$$386$cHex[3] = (byte)'3';
        toHex2A$$386$cHex[4] = (byte)'4';
        toHex2A$$386$cHex[5] = (byte)'5';
        toHex2A$$386$cHex[6] = (byte)'6';
        toHex2A$$386$cHex[7] = (byte)'7';
        toHex2A$$386$cHex[8] = (byte)'8';
        toHex2A$$386$cHex[9] = (byte)'9';
        toHex2A$$386$cHex[10] = (byte)'A';
        toHex2A$$386$cHex[11] = (byte)'B';
        toHex2A$$386$cHex[12] = (byte)'C';
        toHex2A$$386$cHex[13] = (byte)'D';
        toHex2A$$386$cHex[14] = (byte)'E';
        toHex2A$$386$cHex[15] = (byte)'F';

        toHex2S$$392$cHex[0] = (char)('0' & 0xFF);
        toHex2S$$392$cHex[1] = (char)('1' & 0xFF);
        toHex2S$$392$cHex[2] = (char)('2' & 0xFF);
        toHex2S$$392$cHex[3] = (char)('3' & 0xFF);
        toHex2S$$392$cHex[4] = (char)('4' & 0xFF);
        toHex2S$$392$cHex[5] = (char)('5' & 0xFF);
        toHex2S$$392$cHex[6] = (char)('6' & 0xFF);
        toHex2S$$392$cHex[7] = (char)('7' & 0xFF);
        toHex2S$$392$cHex[8] = (char)('8' & 0xFF);
        toHex2S$$392$cHex[9] = (char)('9' & 0xFF);
        toHex2S$$392$cHex[10] = (char)('A' & 0xFF);
        toHex2S$$392$cHex[11] = (char)('B' & 0xFF);
        toHex2S$$392$cHex[12] = (char)('C' & 0xFF);
        toHex2S$$392$cHex[13] = (char)('D' & 0xFF);
        toHex2S$$392$cHex[14] = (char)('E' & 0xFF);
        toHex2S$$392$cHex[15] = (char)('F' & 0xFF);
    }


	/**
	 * Base64 counterpart of decodeQuotedPrintableHeader: parseHeader supplies charset and body,
	 * the string fromBase64 decodes the body into decoded_header[0], and the temporary body is
	 * then released.
	 */
	public static final void decodeBase64Header(AnsiString encoded_header,
        String[] charset, AnsiString[] decoded_header){

        charset[0] = null;
        decoded_header[0] = null;

        // get header to data (body)

        String[] our_charset = new String[1];
        ArrayHelper.initStringArray(our_charset, 0);
        AnsiString[] our_encoded_body = new AnsiString[1];
        ArrayHelper.initObjectArray(our_encoded_body, 0);

        parseHeader(encoded_header, /*out*/our_charset, /*out*/our_encoded_body);
        charset[0] = our_charset[0];
        AnsiString body = our_encoded_body[0];

        // decode body

        AnsiString[] our_decoded_body = new AnsiString[1];
        ArrayHelper.initObjectArray(our_decoded_body, 0);
        our_decoded_body[0] = decoded_header[0];
        fromBase64(body, /*out*/our_decoded_body);

        // build out parameters

        decoded_header[0] = our_decoded_body[0];

        // Free memory

        AnsiString[] toFree = new AnsiString[1];
        ArrayHelper.initObjectArray(toFree, 0);
        toFree[0] = body;
        SBUtils.releaseString(toFree);
    }


	/**
	 * Resets both outputs, then picks the decoder by encoding.fpcOrdinal(): 1 runs the
	 * quoted-printable path, 2 the Base64 path, and any other ordinal leaves charset[0] and
	 * decodedStr[0] null. encoding must not be null.
	 */
	public static final void decodeHeader(AnsiString encodedStr,
    		TElEncodingType encoding, String[] charset,
    		AnsiString[] decodedStr){

    	// Init params

    	charset[0] = null;
    	decodedStr[0] = null;
    
    	// Decode header
    
    	if (encoding.fpcOrdinal() == 1)
    		decodeQuotedPrintableHeader(encodedStr, /*out*/charset, /*out*/decodedStr);
    	else if (encoding.fpcOrdinal() == 2)
    		decodeBase64Header(encodedStr, /*out*/charset, /*out*/decodedStr);
	}
}
