/*
 * Holds a public static array of error message text with one entry.
 */
package app.signing;

public abstract class ErrorMessages4 {
	public static final String[] messages = new String[] {"The input file does not exist"};
}
