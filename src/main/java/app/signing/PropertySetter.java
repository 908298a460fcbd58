/*
 * Callback contract for assigning one named string property value.
 */
package app.signing;

public interface PropertySetter {
	void setProperty(String name, String value);
}
