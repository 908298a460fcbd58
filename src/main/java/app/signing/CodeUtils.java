/*
 * Static helpers that normalise status codes and turn byte arrays and TElStreams into each other.
 * They load and save data through exactly one of a file, a stream or an in-memory array. They
 * raise OperationException with a described message, and translate between numeric code sets with
 * fixed switch tables. The load and save methods share one pattern: open a stream, catch any
 * throwable, close the stream, then rethrow the throwable unchanged through sneakyThrow. This
 * keeps the stream closed even when a copy fails.
 */
package app.signing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBOperationErrorHandling;

public abstract class CodeUtils {

	/**
	 * In mode 1, any code outside 200..299 becomes 200. In any other mode, a code inside that
	 * range becomes 400. For example, mode 0 with 204 returns 400, and mode 0 with 500 returns 500
	 * unchanged.
	 */
	public static int normalizeStatus(int mode, int code) {
		if (mode == 1) {
			if (isValidCode(code) != 1) {
				code = 200;
			}
		} else {
			if (isValidCode(code) == 1) {
				code = 400;
			}
		}

		return code;
	}

	/**
	 * Writes all of data and then rewinds to position 0, so the caller reads from the start. Null
	 * data is written with a count of zero.
	 */
	public static TElMemoryStream toMemoryStream(byte[] data) {
		TElMemoryStream stream = new TElMemoryStream();
		stream.write(data, 0, data != null ? (data).length : 0);
		stream.setPosition(0L);

		return stream;
	}

	/**
	 * A code of 0 is replaced by the code taken from the exception before the message is built.
	 * The method ends by throwing OperationException, which wraps the original exception.
	 */
	public static void throwError(int code, String message, Exception exception) {
		if (code == 0) {
			code = ObnoRixHelper.errorCodeOf(exception);
		}

		String errorMessage = ObnoRixHelper.describeError(code, message, exception);

		throw new OperationException(code, errorMessage, exception);
	}

	/**
	 * Same as throwError with an empty message, except that the code always comes from the
	 * exception.
	 */
	public static void throwWrapped(Exception exception) {
		String errorMessage = ObnoRixHelper.describeError(0, "", exception);

		throw new OperationException(ObnoRixHelper.errorCodeOf(exception), errorMessage, exception);
	}

	/**
	 * Like throwWrapped, but it passes the caller's message into describeError.
	 */
	public static void throwWithMessage(Exception exception, String message) {
		String errorMessage = ObnoRixHelper.describeError(0, message, exception);

		throw new OperationException(ObnoRixHelper.errorCodeOf(exception), errorMessage, exception);
	}

	/**
	 * Mode 1 rejects virtual and mode 2 requires it, and a mismatch goes to throwHexError. Any
	 * other mode skips the checks and returns false, while modes 1 and 2 leave the result true.
	 */
	public static boolean checkMode(int mode, boolean virtual) {
		boolean result = true;

		switch (mode) {
			case 1 :
				if (virtual) {
					ValueUtils.throwHexError(1048584, "Cannot automate an operation when working in virtual mode");
				}
			break;

			case 2 :
				if (!virtual) {
					ValueUtils.throwHexError(1048584, "Cannot virtual an operation when working in automated mode");
				}
			break;

			default :
				result = false;
			break;
		}

		return result;

	}

	/**
	 * Only a ByteArrayOutputStream can give back its buffered bytes. Any other stream type gets
	 * the same empty result as resizeBytes(0, null).
	 */
	public static byte[] toByteArray2(OutputStream target) {
		byte[] result;

		if (target instanceof ByteArrayOutputStream) {
			result = ((ByteArrayOutputStream)(target instanceof ByteArrayOutputStream ? (ByteArrayOutputStream)target : null)).toByteArray();
		} else {
			result = ValueUtils.resizeBytes(0, null);
		}

		return result;

	}

	/**
	 * Rewinds to 0 first, so earlier reads do not shorten the result. The buffer is sized from the
	 * stream length cast to int.
	 */
	public static byte[] readAll(TElStream source) {
		byte[] result;

		if (source == null) {
			result = ValueUtils.resizeBytes(0, null);
		} else {
			source.setPosition(0L);
			result = ValueUtils.resizeBytes((int)source.getLength(), null);
			source.read(result, 0, result != null ? (result).length : 0);
		}

		return result;
	}

	/**
	 * Writes the stream to exactly one destination. A filename gets a file opened with mode 65. A
	 * target is wrapped in a memory stream, or in a temp-file stream when tempFile is set. With
	 * neither, the bytes are returned. The returned array stays empty in the first two cases.
	 * Giving both a filename and a target is rejected first.
	 */
	public static byte[] saveStream(TElStream source, String filename, OutputStream target, String tempFile) {
		byte[] result = ValueUtils.resizeBytes(0, null);
		if (!ValueUtils.isNullOrEmpty(filename) && target != null) {
			ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
		}
		
		long count = 0L;
		if (source != null) {
			// A null source leaves count at 0, so every branch below skips copying.
			count = SBStreams.streamSize(source);
		}

		if (!ValueUtils.isNullOrEmpty(filename)) {
			// The file is opened even when count is 0, so a zero-length source still reaches the
			// open and close calls.
			TElStream fileStream = new TElFileStream(filename, 65);
			Throwable error = null;

			try {
				if (count > 0) {
					SBStreams.copyStream(source, fileStream, 0L, count, false);
				}
			} catch (Throwable ex) {
				error = ex;
			}

			// Closing before the rethrow releases the file whether or not the copy failed.
			fileStream.close();

			if (error != null) {
				throw sneakyThrow(error);
			}
		} else {
			if (target != null) {
				if (count > 0) {
					TElStream targetStream = null;

					if (ValueUtils.isNullOrEmpty(tempFile)) {
						targetStream = new TElMemoryStream(null, target);
					} else {
						targetStream = new TElTempFileStream(tempFile, target);
					}

					Throwable error = null;
					try {
						SBStreams.copyStream(source, targetStream, 0L, count, false);
					} catch (Throwable ex) {
						error = ex;
					}

					targetStream.close();

					if (error != null) {
						throw sneakyThrow(error);
					}
				}
			} else {
				if (count > 0) {
					result = readAll(source);
				}
			}
		}

		return result;
	}

	/**
	 * The guard rejects a filename together with a stream or non-empty input, and a stream
	 * together with non-empty input. An empty input array counts as absent, so filename "a.bin"
	 * with a zero-length input passes. Sources are tried in order: file, stream, then a clone of
	 * input.
	 */
	public static byte[] loadData(byte[] input, String filename, InputStream source, String tempFile) {
		byte[] result = null;

		if (!ValueUtils.isNullOrEmpty(filename) && (source != null || input != null && (input).length > 0) || source != null && input != null && (input).length > 0) {
			ValueUtils.throwHexError(1048578, "Either data filename or data stream should be specified, but not both");
		}
		
		// A missing file is reported with its own code before any stream is opened.
		if (!ValueUtils.isNullOrEmpty(filename) && !SBUtils.fileExists(filename)) {
			ValueUtils.throwHexError(28311554, "Data file does not exist");
		}

		if (!ValueUtils.isNullOrEmpty(filename)) {
			TElStream fileStream = new TElFileStream(filename, 66);
			Throwable error = null;

			try {
				result = (byte[])readAll(fileStream);
			} catch (Throwable ex) {
				error = ex;
			}

			fileStream.close();
			if (error != null) {
				throw sneakyThrow(error);
			}
		} else {
			if (source != null) {
				TElStream sourceStream = null;

				// Without tempFile the source is buffered in memory; with one it goes through a
				// temp-file stream.
				if (ValueUtils.isNullOrEmpty(tempFile)) {
					sourceStream = new TElMemoryStream(source);
				} else {
					sourceStream = new TElTempFileStream(tempFile, source);
				}

				Throwable error = null;

				try {
					result = (byte[])readAll(sourceStream);
				} catch (Throwable ex) {
					error = ex;
				}

				sourceStream.close();

				if (error != null) {
					throw sneakyThrow(error);
				}
			} else {
				result = ValueUtils.cloneBytes(input);
			}
		}
		return result;
	}

	/**
	 * Mirrors saveStream for a byte array. Null or empty data writes nothing to a target stream.
	 * With no file and no target, a clone of data is returned.
	 */
	public static byte[] saveData(byte[] data, String filename, OutputStream target, String tempFile) {
		byte[] result = ValueUtils.resizeBytes(0, null);

		if (!ValueUtils.isNullOrEmpty(filename) && target != null) {
			ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
		}
		
		if (!ValueUtils.isNullOrEmpty(filename)) {
			TElFileStream fileStream = new TElFileStream(filename, 65);
			Throwable error = null;

			try {
				if (data != null && (data).length > 0) {
					fileStream.write(data, 0, data != null ? (data).length : 0);
				}
			} catch (Throwable ex) {
				error = ex;
			}

			fileStream.close();
			if (error != null) {
				throw sneakyThrow(error);
			}
		} else {
			if (target != null) {
				if (data != null && (data).length > 0) {
					TElStream targetStream = null;
					
					if (ValueUtils.isNullOrEmpty(tempFile)) {
						targetStream = new TElMemoryStream(null, target);
					} else {
						targetStream = new TElTempFileStream(tempFile, target);
					}

					Throwable error = null;

					try {
						targetStream.write(data, 0, data != null ? (data).length : 0);
					} catch (Throwable ex) {
						error = ex;
					}

					targetStream.close();

					if (error != null) {
						throw sneakyThrow(error);
					}
				}
			} else {
				result = ValueUtils.cloneBytes(data);
			}
		}

		return result;
	}

	/**
	 * Codes 2 and 3 pass through and every other code gives 1. mapCodeB uses the same table.
	 */
	public static int mapCodeA(int code) {
		int result = 1;

		switch (code) {
			case 2 :
				result = 2;
			break;

			case 3 :
				result = 3;
			break;

			default :
				result = 1;
			break;
		}

		return result;
	}

	/**
	 * When flag1 is false the result is 3 whatever flag2 is. Otherwise flag2 chooses 2 over 1.
	 */
	public static int mapFlags(boolean flag1, boolean flag2) {
		int result = 0;

		if (flag1) {
			if (flag2) {
				result = 2;
			} else {
				result = 1;
			}
		} else {
			result = 3;
		}
		return result;

	}

	public static int mapCodeB(int id) {
		int result;
		switch (id) {
			case 2 :
				result = 2;
			break;

			case 3 :
				result = 3;
			break;

			default :
				result = 1;
			break;
		}

		return result;
	}

	/**
	 * Codes 2 and 10 both give 2, and codes 20 and 23 both give 6. Any code not listed gives 5,
	 * for example 15 gives 5.
	 */
	public static int mapCodeC(int code) {
		int result;

		switch (code) {
			case 2 :
				result = 2;
			break;

			case 3 :
				result = 3;
			break;

			case 0 :
				result = 1;
			break;

			case 1 :
				result = 7;
			break;

			case 10 :
				result = 2;
			break;

			case 12 :
				result = 4;
			break;

			case 20 :
			case 23 :
				result = 6;
			break;

			default :
				result = 5;
			break;
		}

		return result;

	}

	/**
	 * Reverses mapCodeC for some codes: mapCodeD(mapCodeC(x)) returns x for 0, 1, 2, 3, 12 and 23.
	 * Code 10 comes back as 2 and code 20 as 23. Unlisted inputs give 4.
	 */
	public static int mapCodeD(int code) {
		int result;

		switch (code) {
			case 1 :
				result = 0;
			break;

			case 2 :
				result = 2;
			break;

			case 3 :
				result = 3;
			break;

			case 4 :
				result = 12;
			break;

			case 5 :
				result = 8;
			break;

			case 6 :
				result = 23;
			break;

			case 7 :
				result = 1;
			break;

			default :
				result = 4;
			break;

		}
		return result;

	}

	/**
	 * Codes 2 through 7 have fixed texts. Any other code, including 0 and 1, returns an empty
	 * string.
	 */
	public static String errorMessage(int code) {
		String result;
		switch (code) {
			case 2 :
				result = "No such file";
			break;

			case 3 :
				result = "Access denied";
			break;

			case 4 :
				result = "Write protect";
			break;

			case 5 :
				result = "Unsupported";
			break;

			case 6 :
				result = "Invalid parameter";
			break;

			case 7 :
				result = "Eof";
			break;

			default :
				result = "";
			break;
		}

		return result;

	}

	/**
	 * The outer switch works on the offset from 103426: offsets 0 and 1 give 2, and offset 3 (code
	 * 103429) gives 3. Every other code falls to the inner switch, where 0 gives 1, 103443 gives
	 * 4, 103511 gives 6 and the rest give 5. For example, 103428 gives 5.
	 */
	public static int toErrorKind(int code) {
		int result = 0;

		switch (code - 103426) {
			case 0 :
			case 1 :
				result = 2;
			break;

			case 3 :
				result = 3;
			break;

			default :
				switch (code) {
					case 0 :
						result = 1;
					break;

					case 103429 :
						result = 3;
					break;

					case 103443 :
						result = 4;
					break;

					case 103511 :
						result = 6;
					break;

					default :
						result = 5;
					break;
				}
		}

		return result;

	}

	/**
	 * Gives one representative code per kind. Kind 2 always gives 103426, so 103427 does not
	 * survive a round trip. An unknown kind gives 104448, which toErrorKind maps to 5.
	 */
	public static int fromErrorKind(int kind) {
		int result = 0;

		switch (kind) {
			case 1 :
				result = 0;
			break;

			case 2 :
				result = 103426;
			break;

			case 3 :
				result = 103429;
			break;

			case 4 :
				result = 103443;
			break;

			case 5 :
				result = 103474;
			break;

			case 6 :
				result = 103511;
			break;

			default :
				result = 104448;
			break;
		}

		return result;

	}

	/**
	 * Same table as toErrorKind, case for case.
	 */
	public static int toStatusKind(int code) {
		int result = 0;

		switch (code - 103426) {
			case 0 :
			case 1 :
				result = 2;
			break;

			case 3 :
				result = 3;
			break;

			default :
				switch (code) {
					case 0 :
						result = 1;
					break;

					case 103429 :
						result = 3;
					break;

					case 103443 :
						result = 4;
					break;

					case 103511 :
						result = 6;
					break;

					default :
						result = 5;
					break;
				}
		}

		return result;

	}

	/**
	 * Same table as fromErrorKind, case for case.
	 */
	public static int fromStatusKind(int kind) {
		int result = 0;

		switch (kind) {
			case 1 :
				result = 0;
			break;

			case 2 :
				result = 103426;
			break;

			case 3 :
				result = 103429;
			break;

			case 4 :
				result = 103443;
			break;

			case 5 :
				result = 103474;
			break;

			case 6 :
				result = 103511;
			break;

			default :
				result = 104448;
			break;
		}

		return result;

	}

	/**
	 * Returns 1 for 200 up to 299 and 6 otherwise. For example, 299 gives 1 and 300 gives 6.
	 */
	public static int isValidCode(int code) {
		int result = 6;

		if (code >= 200) {
			if (code < 300) {
				result = 1;
			}
		}
		return result;
	}

	/**
	 * Codes 4 and 7 both give 6, and codes 5 and 8 both give 5. Unlisted codes give 7, so 3 gives
	 * 7.
	 */
	public static int mapCodeK(int code) {
		int result = 1;

		switch (code) {
			case 0 :
				result = 1;
			break;

			case 1 :
				result = 2;
			break;

			case 4 :
			case 7 :
				result = 6;
			break;

			case 5 :
			case 8 :
				result = 5;
			break;

			case 12 :
				result = 3;
			break;

			case 11 :
				result = 4;
			break;

			default :
				result = 7;
			break;
		}

		return result;

	}

	/**
	 * Reverses mapCodeK for 0, 1, 4, 5, 10, 11 and 12. Code 7 comes back as 4 and code 8 as 5,
	 * because mapCodeK merges them. Unlisted inputs give 2.
	 */
	public static int mapCodeL(int code) {
		int result = 1;

		switch (code) {
			case 1 :
				result = 0;
			break;

			case 2 :
				result = 1;
			break;

			case 3 :
				result = 12;
			break;

			case 4 :
				result = 11;
			break;

			case 5 :
				result = 5;
			break;

			case 6 :
				result = 4;
			break;

			case 7 :
				result = 10;
			break;

			default :
				result = 2;
			break;
		}

		return result;

	}

	/**
	 * Code 0 stops on the first failure and code 2 tries all items. Any other code ignores errors.
	 */
	public static TSBOperationErrorHandling toOperationHandling(int code) {
		TSBOperationErrorHandling result = TSBOperationErrorHandling.oehIgnoreErrors;

		if (code == 0) {
			result = TSBOperationErrorHandling.oehStopOnFailure;
		} else {
			if (code == 2) {
				result = TSBOperationErrorHandling.oehTryAllItems;
			}
		}
		return result;
	}

	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable, checked or not,
		// propagates. The RuntimeException return type lets callers write throw sneakyThrow(error)
		// to end a branch.
		throw (T) thrown;
	}
}
