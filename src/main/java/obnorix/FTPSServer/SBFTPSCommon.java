/*
 * Turns dates and Unix permission masks into the text forms used for FTP replies and listings, and
 * classifies whitespace bytes. Every method is static and keeps no state.
 */
package obnorix.FTPSServer;

import java.util.Date;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public final class SBFTPSCommon
{

	/**
	 * Builds yyyyMMddHHmmss by appending the year, then each later field left-padded with zeros to
	 * two digits. Date's getters use the JVM default time zone; getYear counts from 1900 and
	 * getMonth from 0, hence the +1900 and +1. The year itself is not padded, so only four-digit
	 * years give 14 characters.
	 */
	public final static String dateTimeToFTPTimeVal(Date dt)
	{
		String ts = SBStrUtils.intToStr(dt.getYear() + 1900);
		String part = SBStrUtils.intToStr((dt.getMonth() + 1));
		while ((part == null ? 0 : part.length()) < 2)
			part = ("0" + part);
		ts = (ts + part);
		part = SBStrUtils.intToStr(dt.getDate());
		while ((part == null ? 0 : part.length()) < 2)
			part = ("0" + part);
		ts = (ts + part);
		part = SBStrUtils.intToStr(dt.getHours());
		while ((part == null ? 0 : part.length()) < 2)
			part = ("0" + part);
		ts = (ts + part);
		part = SBStrUtils.intToStr(dt.getMinutes());
		while ((part == null ? 0 : part.length()) < 2)
			part = ("0" + part);
		ts = (ts + part);
		part = SBStrUtils.intToStr(dt.getSeconds());
		while ((part == null ? 0 : part.length()) < 2)
			part = ("0" + part);
		ts = (ts + part);
		return ts;
	}
	

	public final static boolean isWhitespace(byte c)
	{
		c = (byte) (c & 255);
		return (c == 13) || (c == 10) || (c == 9) || (c == 32);
	}
	

	/**
	 * Reads only the low three bits: 4 gives r, 2 gives w, 1 gives x, and a clear bit gives '-'.
	 * For example, 5 yields r-x, and any higher bits are ignored.
	 */
	public final static String unixPermissionFor3Bits(int permissions)
	{
		String result = "";
		result = (((permissions & 4) == 0) ? "-" : "r");
		result = ((result + (((permissions & 2) == 0) ? "-" : "w")));
		result = ((result + (((permissions & 1) == 0) ? "-" : "x")));
		return result;
	}
	

	/**
	 * Stores each 3-bit group as a byte value from 0 to 7, highest group first: 493 (octal 755)
	 * gives bytes 0, 7, 5, 5.
	 */
	public final static String unixPermissionsToStringOct(int permissions)
	{
		byte[] s = new byte[4];
		s = ((byte[]) ArrayHelper.copyArray(new byte[0], s, false, true));
		s[0] = ((byte) ((permissions >>> 9) & 7 & 255));
		s[1] = ((byte) ((permissions >>> 6) & 7 & 255));
		s[2] = ((byte) ((permissions >>> 3) & 7 & 255));
		s[3] = ((byte) (permissions & 7 & 255));
		return SBUtils.stringOfBytes(s);
	}
	

	public final static String unixPermissionsToStringRwx(int permissions)
	{
		String result = "";
		result = "";
		// Shifting right by 6 and by 3 moves the owner and group triads into the low bits that
		// unixPermissionFor3Bits reads, so 493 gives rwxr-xr-x.
		result = ((result + (unixPermissionFor3Bits((permissions >>> 6)) + unixPermissionFor3Bits((permissions >>> 3)) + unixPermissionFor3Bits(permissions))));
		// Bit 512 alone decides the leading letter: 1005 (493 plus 512) gives drwxr-xr-x, while
		// 493 gives -rwxr-xr-x.
		result = ((((permissions & 512) == 0) ? "-" : "d") + result);
		return result;
	}
}
