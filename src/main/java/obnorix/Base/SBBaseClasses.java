/*
 * Routes exceptions to one process-wide handler and returns its boolean verdict, logging both the
 * exception and that result through the dumper when logging is on. The handler is built on first
 * use under the global lock, with the null test repeated inside, and replacing it passes the
 * previous one to freeAndNil.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public final class SBBaseClasses {
	static TElCustomExceptionHandler G_DefaultExceptionHandler;

	public static final boolean defaultExceptionHandler(Exception ex, String loc) {
		boolean result;

		// Logging runs only when a dumper exists and its level ordinal is nonzero; the result line
		// below uses the same test.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, loc, "Base", "SBUtils", "",
					"DefaultExceptionHandler", ex);
		}

		result = getDefaultExceptionHandler().handleException(ex);

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] arg = new String[] { "" };
			ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), arg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, loc, "Base", "SBUtils", "",
					"DefaultExceptionHandler", arg[0]);
		}

		return result;
	}

	/** The form callers without an object ID use: logged with an empty location. */
	public static final boolean defaultExceptionHandler(Exception ex) {
		return defaultExceptionHandler(ex, "");
	}

	public static final TElCustomExceptionHandler getDefaultExceptionHandler() {
		if (G_DefaultExceptionHandler == null) {
			SBUtils.acquireGlobalLock();
			try {
				// Checked again under the lock so that two threads racing past the first test
				// create only one handler.
				if (G_DefaultExceptionHandler == null) {
					TElStandardExceptionHandler obj = new TElStandardExceptionHandler();
					SBUtils.registerGlobalObject(obj);
					G_DefaultExceptionHandler = obj;
				}
			} finally {
				SBUtils.releaseGlobalLock();
			}
		}
		return G_DefaultExceptionHandler;
	}

	public static final void setDefaultExceptionHandler(TElCustomExceptionHandler value) {
		TElCustomExceptionHandler prevval = G_DefaultExceptionHandler;
		G_DefaultExceptionHandler = value;
		if (prevval != null) {
			Object[] holder = new Object[] { prevval };
			SBUtils.freeAndNil(holder);
			prevval = (TElCustomExceptionHandler) holder[0];
		}
	}
}
