/*
 * Single-method callback that receives the notifying sender object.
 */
package app.signing;

public interface Callback
{
	void notify(Object sender);
}
