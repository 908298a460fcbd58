/*
 * Callback contract for reporting formatted elements and text spans by identifier arrays and
 * position.
 */
package app.signing;

public interface FormatEventListener {
	void fireFormatElement(String[] identifiers, String[] group, int position, String caption, boolean sample);

	void fireFormatText(String[] identifiers, int position, int length, String caption);
}
