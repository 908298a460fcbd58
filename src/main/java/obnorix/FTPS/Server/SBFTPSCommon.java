/*
 * Holds static helpers that format values as FTP text: a timestamp as digits, and Unix permission
 * bits in octal or rwx form. It also has a byte test for CR, LF, tab and space. Strings are built
 * through ArrayHelper.concat, which leaves its result in slot 0 of a one-element array that the
 * code reads back after each call. unixPermissionsToStringRwx relies on unixPermissionFor3Bits
 * masking its input to three bits.
 */
package obnorix.FTPS.Server;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public final class SBFTPSCommon
{
	// Builds a YYYYMMDDhhmmss value, each part after the year zero-padded to two digits
	public static final String dateTimeToFTPTimeVal(Date time)
	{
		String y, m, d, h, n, s, res;
		String[] tmp;

		// The deprecated Date getters return years since 1900 and a zero-based month, hence the
		// +1900 and +1. For 5 March 2024 09:07:03 the result is 20240305090703. The year is not
		// padded, so years before 1000 give fewer than four digits.
		y = SBStrUtils.intToStr(time.getYear() + 1900);
		m = SBStrUtils.intToStr(time.getMonth() + 1);

		// Prepends "0" until the part is two characters, turning month 3 into 03; a value already
		// two digits long skips the loop.
		while (m == null || m.length() < 2)
		{
			tmp = new String[1];
			ArrayHelper.initStrings(tmp, 0);
			tmp[0] = m;
			ArrayHelper.concat("0", m, tmp);
			m = tmp[0];
		}

		tmp = new String[1];
		ArrayHelper.initStrings(tmp, 0);
		tmp[0] = y;
		ArrayHelper.concat(y, m, tmp);
		res = tmp[0];

		d = SBStrUtils.intToStr(time.getDate());

		while (d == null || d.length() < 2)
		{
			tmp = new String[1];
			ArrayHelper.initStrings(tmp, 0);
			tmp[0] = d;
			ArrayHelper.concat("0", d, tmp);
			d = tmp[0];
		}

		tmp = new String[1];
		ArrayHelper.initStrings(tmp, 0);
		tmp[0] = res;
		ArrayHelper.concat(res, d, tmp);
		res = tmp[0];

		h = SBStrUtils.intToStr(time.getHours());

		while (h == null || h.length() < 2)
		{
			tmp = new String[1];
			ArrayHelper.initStrings(tmp, 0);
			tmp[0] = h;
			ArrayHelper.concat("0", h, tmp);
			h = tmp[0];
		}

		tmp = new String[1];
		ArrayHelper.initStrings(tmp, 0);
		tmp[0] = res;
		ArrayHelper.concat(res, h, tmp);
		res = tmp[0];

		n = SBStrUtils.intToStr(time.getMinutes());

		while (n == null || n.length() < 2)
		{
			tmp = new String[1];
			ArrayHelper.initStrings(tmp, 0);
			tmp[0] = n;
			ArrayHelper.concat("0", n, tmp);
			n = tmp[0];
		}

		tmp = new String[1];
		ArrayHelper.initStrings(tmp, 0);
		tmp[0] = res;
		ArrayHelper.concat(res, n, tmp);
		res = tmp[0];

		s = SBStrUtils.intToStr(time.getSeconds());

		while (s == null || s.length() < 2)
		{
			tmp = new String[1];
			ArrayHelper.initStrings(tmp, 0);
			tmp[0] = s;
			ArrayHelper.concat("0", s, tmp);
			s = tmp[0];
		}

		tmp = new String[1];
		ArrayHelper.initStrings(tmp, 0);
		tmp[0] = res;
		ArrayHelper.concat(res, s, tmp);
		return tmp[0];
	}

	public static final boolean isWhitespace(byte ch)
	{
		// Masking with 255 reads the byte as unsigned, and the negated chain of inequalities is
		// true exactly for 13, 10, 9 and 32. For example, 32 gives true and 65 gives false.
		return (((((ch & 255) != 13) && ((ch & 255) != 10)) && ((ch & 255) != 9)) && ((ch & 255) != 32)) == false;
	}

	public static final String unixPermissionFor3Bits(int permissions)
	{
		// Only the low three bits are read (4 gives r, 2 gives w, 1 gives x), so 5 becomes r-x and
		// 6 becomes rw-. Higher bits are ignored.
		String res = (permissions & 4) == 0?"-":"r";
		String[] tmp;

		tmp = new String[1];
		ArrayHelper.initStrings(tmp, 0);
		tmp[0] = res;
		if((permissions & 2) == 0)
			ArrayHelper.concat(res, "-", tmp);
		else
			ArrayHelper.concat(res, "w", tmp);
		res = tmp[0];

		tmp = new String[1];
		ArrayHelper.initStrings(tmp, 0);
		tmp[0] = res;
		if((permissions & 1) == 0)
			ArrayHelper.concat(res, "-", tmp);
		else
			ArrayHelper.concat(res, "x", tmp);
		res = tmp[0];

		return res;
	}

	public static final String unixPermissionsToStringOct(int permissions)
	{
		// Produces a four-element byte array, and all four slots are assigned below.
		byte[] tempBytes = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[4], false, true);
		// Splits the permissions into four 3-bit groups from bits 9–11 down to 0–2. Octal 0755
		// (decimal 493) gives the digit values 0, 7, 5, 5, stored as numbers 0–7 rather than as
		// character codes.
		tempBytes[0] = (byte) (permissions >>> 9 & 7);
		tempBytes[1] = (byte) (permissions >>> 6 & 7);
		tempBytes[2] = (byte) (permissions >>> 3 & 7);
		tempBytes[3] = (byte) (permissions & 7);
		return SBUtils.stringOfBytes(tempBytes);
	}

	public static final String unixPermissionsToStringRwx(int permissions)
	{
		String[] tmp = new String[1];
		ArrayHelper.initStrings(tmp, 0);
		tmp[0] = "";
		String[] parts = new String[3];
		ArrayHelper.initStrings(parts, 0);
		// The shifts of 6, 3 and 0 select the owner, group and other triples, and
		// unixPermissionFor3Bits masks away everything above each triple.
		parts[0] = unixPermissionFor3Bits(permissions >>> 6);
		parts[1] = unixPermissionFor3Bits(permissions >>> 3);
		parts[2] = unixPermissionFor3Bits(permissions);
		ArrayHelper.concatAll(tmp, parts);
		String res = tmp[0];

		tmp = new String[1];
		ArrayHelper.initStrings(tmp, 0);
		tmp[0] = res;
		// Bit 512 (octal 1000) chooses a leading d, otherwise -. Putting res second places the
		// prefix first, so 493 gives -rwxr-xr-x and 493|512 gives drwxr-xr-x.
		if((permissions & 512) == 0)
			ArrayHelper.concat("-", res, tmp);
		else
			ArrayHelper.concat("d", res, tmp);
		res = tmp[0];

		return res;
	}
}
