package obnorix.Base;

import app.crypto.support.ArrayHelper;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

public final class SBDumper {
	public static TElDumper Dumper;

	public static final int ERROR_DUMPER_NO_DUMP_FILE = 208897;
	static final String SB_APP_TAG = "ObnoRix.24.0.8970.0";
	static final byte SB_DUMPER_FLAG_WRITE_TIME = 1;
	static final byte SB_DUMPER_FLAG_WRITE_LEVEL = 2;
	static final byte SB_DUMPER_FLAG_WRITE_PACKAGE = 4;
	static final byte SB_DUMPER_FLAG_WRITE_MODULE = 8;
	static final byte SB_DUMPER_FLAG_WRITE_CLASS = 16;
	static final byte SB_DUMPER_FLAG_WRITE_METHOD = 32;
	static final byte SB_DUMPER_FLAG_WRITE_THREADID = 64;
	static final byte SB_DUMPER_FLAG_WRITE_CONTENTTYPE = 128 - 256;
	static final short SB_DUMPER_FLAG_WRITE_CONTENT = 256;
	static final short SB_DUMPER_FLAG_WRITE_OBJECTID = 512;

	static {
		SBDumper.internalInitialize();
	}

	private static final void finalizeDumper() {
		SBDumper.internalFinalize();
	}

	public static final String dumperDateTimeToStr(Date aDateTime) {
		String result;
		short[] g = new short[1];
		g[0] = 0;
		short[] m = new short[1];
		m[0] = 0;
		short[] d = new short[1];
		d[0] = 0;
		short[] h = new short[1];
		h[0] = 0;
		short[] n = new short[1];
		n[0] = 0;
		short[] s = new short[1];
		s[0] = 0;
		short[] z = new short[1];
		z[0] = 0;
		SBDateUtils.decodeDateTime(aDateTime, g, m, d, h, n, s, z);
		int y = g[0] & 0xffff;
		int mth = m[0] & 0xffff;
		int day = d[0] & 0xffff;
		int hour = h[0] & 0xffff;
		int min = n[0] & 0xffff;
		int sec = s[0] & 0xffff;
		int ms = z[0] & 0xffff;
		String rv[] = new String[1];
		ArrayHelper.initStrings(rv, 0);
		rv[0] = "";
		String[] parts = new String[13];
		ArrayHelper.initStrings(parts, 0);
		parts[0] = SBStrUtils.intToStr(y);
		parts[1] = "-";
		parts[2] = SBStrUtils.stringPadLeft(SBStrUtils.intToStr(mth), '0', 2);
		parts[3] = "-";
		parts[4] = SBStrUtils.stringPadLeft(SBStrUtils.intToStr(day), '0', 2);
		parts[5] = " ";
		parts[6] = SBStrUtils.stringPadLeft(SBStrUtils.intToStr(hour), '0', 2);
		parts[7] = ":";
		parts[8] = SBStrUtils.stringPadLeft(SBStrUtils.intToStr(min), '0', 2);
		parts[9] = ":";
		parts[10] = SBStrUtils.stringPadLeft(SBStrUtils.intToStr(sec), '0', 2);
		parts[11] = ".";
		parts[12] = SBStrUtils.stringPadLeft(SBStrUtils.intToStr(ms), '0', 3);
		ArrayHelper.concat(rv, parts);
		result = rv[0];
		return result;
	}

	public static final String escapeConsoleString(String s) {
		String result = "";
		int i = 0;
		int l = 0;
		char c = '\u0000';
		l = (s == null ? (0) : (s.length()));
		if (l < 1) {
			return s;
		}
		// Strings without control characters are returned unchanged
		while (true) {
			c = s.charAt(i);
			i += 1;
			if (c < (char)32 && c != (char)13 && c != (char)10) {
				break;
			}
			if (l <= i) {
				return s;
			}
		}
		StringBuilder sb = new StringBuilder((s == null ? (0) : (s.length())));
		i = 0;
		l = (s == null ? (0) : (s.length()));
		while ((l >= 1)) {
			i += 1;
			c = s.charAt(i - 1);
			if (c >= (char)32 || c == (char)13 || c == (char)10) {
				if (c != (char)92) {
					sb.append(String.valueOf(c));
				}
				else {
					sb.append(String.valueOf("\\\\"));
				}
			}
			else {
				sb.append(String.valueOf("\\x"));
				sb.append(String.valueOf(SBStrUtils.stringToUpperInvariant(SBUtils.intToHex(c, 2))));
			}
			if (l <= i) {
				break;
			}
		}
		result = sb.toString();
		return result;
	}

	public static final void internalFinalize() {
		Object[] holder = {Dumper};
		SBUtils.freeAndNil(holder);
		Dumper = (obnorix.Base.TElDumper)(holder[0]);
	}

	public static final void internalInitialize() {
		String fname = SBUtils.getDumperFilename();
		if (fname == null || fname.length() == 0) {
			Dumper = new obnorix.Base.TElDumper();
		}
		else {
			Dumper = new obnorix.Base.TElDumper(SBUtils.getDumperFilename(), false);
		}
		Dumper.setLevel(TSBDumperDetailLevel.ddlNone);
		Dumper.setFlushMode(TSBDumperFlushMode.dfmUponReachingMaxCount);
		Dumper.setMaxEventCount(100);
	}

	public static final void writeStringToConsole(String s) {
		System.out.println(escapeConsoleString(s));
	}

	public static final void writeStringToDebugger(String s) {
		return;
	}

	public static final void writeStringToFile(String s, String fileName) throws IOException
	{
		RandomAccessFile stm = null;
		try
		{
			if(!SBUtils.fileExists(fileName))
			{
				stm = new RandomAccessFile(fileName, "rw");
			}
			else
			{
				stm = new RandomAccessFile(fileName, "rw");
				stm.seek(stm.length());
			}
			try
			{
				int n = 0;
				byte[] bs = SBStrUtils.strToUTF8(s);
				n = ((bs != null) ? (bs.length) : 0);
				stm.write(SBUtils.byteArrayToJByteArray(bs), 0, n);
				stm.write(SBUtils.byteArrayToJByteArray(TByteArrayConst.assign_2(SBConstants.CRLFByteArray)), 0, 2);
			}
			finally
			{
				stm.close();
			}
		}
		catch(IOException e)
		{
			throw e;
		}
	}

	public static final void writeStringToSystemLog(String s) {
		Log.d(SB_APP_TAG, s);
	}

	public static final void writeStringsToConsole(TElStringList sl) {
		int i = 0;
		while ((i <= sl.getCount() - 1)) {
			i += 1;
			writeStringToConsole(sl.getString(i - 1));
		}
	}

	public static final void writeStringsToDebugger(TElStringList sl) {
		int i = 0;
		while ((i <= sl.getCount() - 1)) {
			i += 1;
			writeStringToDebugger(sl.getString(i - 1));
		}
	}

	public static final void writeStringsToFile(TElStringList sl, String fileName) {
		RandomAccessFile stm = null;
		try
		{
			if(!SBUtils.fileExists(fileName))
			{
				stm = new RandomAccessFile(fileName, "rw");
			}
			else
			{
				stm = new RandomAccessFile(fileName, "rw");
				stm.seek(stm.length());
			}
			try
			{
				int n = 0;
				byte[] bs = null;
				int i = 0;
				while ((i <= sl.getCount() - 1))
				{
					i += 1;
					bs = SBStrUtils.strToUTF8(sl.getString(i - 1));
					n = ((bs != null) ? (bs.length) : 0);
					stm.write(SBUtils.byteArrayToJByteArray(bs), 0, n);
					stm.write(SBUtils.byteArrayToJByteArray(TByteArrayConst.assign_2(SBConstants.CRLFByteArray)), 0, 2);
				}
			}
			finally
			{
				stm.close();
			}
		}
		catch(Throwable e)
		{
			throw rethrowUnchecked(e);
		}
	}

	public static final void writeStringsToSystemLog(TElStringList sl) {
		int i = 0;
		while ((i <= sl.getCount() - 1)) {
			i += 1;
			writeStringToSystemLog(sl.getString(i - 1));
		}
	}

	// Rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
