/*
 * Supplies the data storage classes with protected-object layout sizes, reader state values and
 * message texts, plus two helpers. pathAddExtension joins a path and an extension with a single
 * dot in the usual cases. tryGetStreamSize asks SBStreams for a stream's size and turns a failure
 * into -1 unless the default exception handler asks for a rethrow.
 */
package obnorix.Cloud;

import app.crypto.support.StringRoutines;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElStream;

public final class SBDataStorageUtils 
{
	/**
	 * 4+8+4+8+4+8+2 adds up to 38 bytes.
	 */
	public static int SB_PROT_OBJECT_HEADER_LENGTH = (4+8+4+8+4+8+2);
	public static int SB_PROT_OBJECT_MD_PREFIX_LENGTH = (4);
	/**
	 * 2*1024*1024 is 2,097,152 bytes.
	 */
	public static int SB_PROT_OBJECT_MD_THRESHOLD = (2*1024*1024);

	static final String SUnsupportedReadStrategy = "Unsupported read strategy";

	static final String SUnsupportedProtObjVersion = "Unsupported protected object version";

	static final String SBadModeOfOperation = "Bad mode of operation";

	static final String SBadObjectHeader = "Bad object header";

	static final String SUnsupportedMetadataLocation = "Unsupported metadata location";

	static final String SMetadataTooLarge = "Metadata is too large to fit in allocated window";
	static final String SBadObjectMetadata = "Bad object metadata";
	/**
	 * Reader states take the values 1 to 7; none of them is 0.
	 */
	static final byte SB_READER_SYNCSTATE_READ_HEADER = 1;

	static final byte SB_READER_SYNCSTATE_READ_PREFIX = 2;
	static final byte SB_READER_SYNCSTATE_READ_OBJECT = 3;

	static final byte SB_READER_SYNCSTATE_READ_AFTER_OBJECT_SPACE = 4;
	static final byte SB_READER_SYNCSTATE_READ_POSTFIX = 5;
	static final byte SB_READER_SYNCSTATE_OVER = 6;
	static final byte SB_READER_SYNCSTATE_OPAQUE_OBJECT = 7;
	static final String SStreamNotReadable = "Stream not readable";

	static final String SStreamLengthUnknown = "Cannot perform the operation, stream length is unknown";

	static final String SMetadataTooLong = "Metadata too long";

	static final String SBadParameters = "Bad parameters";
	public final static short DefaultMetadataCacheLimit = (short)1000;
	
	/**
	 * Returns path unchanged when ext is empty. The outer if has no braces, so the first else
	 * pairs with the test on path's trailing dot and the second else with the test on ext's
	 * leading dot.
	 */
	public final static String pathAddExtension(String path, String ext)
	{
		if (!SBStrUtils.stringIsEmpty(ext))
		{
			if (SBStrUtils.stringStartsWith(ext, "."))
				if ( !SBStrUtils.stringEndsWith(path, "."))
				{
					// For path "a" and ext ".txt" this gives "a.txt"; concat writes its result
					// into result[0], hence the one-element array.
					String[] result = new String[1];
					StringRoutines.initElement(result, 0);
					result[0] = "";
					StringRoutines.concat(path, ext, result);
					path = result[0];
				}
				else
				{
					// both path and ext carry a dot: keep only the one of path
					String[] result = new String[1];
					StringRoutines.initElement(result, 0);
					result[0] = "";
					StringRoutines.concat(path, SBStrUtils.stringSubstring(ext, 2), result);
					path = result[0];
				}
			else
				if (SBStrUtils.stringEndsWith(path, "."))
				{
					// For "a." and "txt" the path's dot is reused: "a.txt".
					String[] result = new String[1];
					StringRoutines.initElement(result, 0);
					result[0] = "";
					StringRoutines.concat(path, ext, result);
					path = result[0];
				}
				else
				{
					// Neither side has the dot, so it is inserted: "a" and "txt" give "a.txt".
					String[] result = new String[1];
					StringRoutines.initElement(result, 0);
					result[0] = "";
					String[] parts = new String[3];
					StringRoutines.initElement(parts, 0);
					parts[0] = path;
					parts[1] = ".";
					parts[2] = ext;
					StringRoutines.concatAll(result, parts);
					path = result[0];
				}
		}
		return path;
	}

	/**
	 * Returns -1 only when streamSize threw and defaultExceptionHandler returned false, so callers
	 * must treat a negative result as an unknown size.
	 */
	public final static long tryGetStreamSize(TElStream stream)
	{
		long tryGetStreamSize;
		try
		{
			tryGetStreamSize = SBStreams.streamSize(stream);
		}
		catch (Exception E)
		{
			// A true answer from the handler rethrows E itself.
			if (SBBaseClasses.defaultExceptionHandler(E, ""))
				throw E;
			else
				tryGetStreamSize = -1;
		}
		return tryGetStreamSize;
	}

}
