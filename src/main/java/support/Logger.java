package support;

import android.util.Log;

/** The decoder's message log: level 0 debug, 1 info, 2 warning, 3 error. */
public final class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void log(int level, String message) {
        Log.println(Log.DEBUG + Math.max(0, Math.min(level, 3)), "Jp2Decoder", message);
    }
}
