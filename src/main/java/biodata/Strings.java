/*
 * Builds prefix plus num's decimal text, e.g. ("Code: ", 7) gives "Code: 7".
 */
package biodata;

public abstract class Strings {
    public static String appendInt(String prefix, int num) {
        return new StringBuilder(prefix).append(num).toString();
    }
}
