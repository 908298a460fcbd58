package app.crypto.support;

/**
 * The run-time helpers of ArrayHelper under another name.
 */
public class ArrayUtil extends ArrayHelper {
}
