/*
 * Holds one shared ChangeFlag in a public static field, initially null.
 */
package app.signing;

public abstract class Registry {
	public static ChangeFlag registry;
}
