/*
 * Callback taking one name and one value string per call.
 */
package app.signing;

public interface PairConsumer {
	public void accept( final String name, final String value );
}
