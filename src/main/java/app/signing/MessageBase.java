/*
 * Empty abstract base type that declares no members.
 */
package app.signing;

public abstract class MessageBase {
}
