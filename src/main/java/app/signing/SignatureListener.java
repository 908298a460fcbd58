/*
 * Empty interface declaring no methods; implementing it adds no obligations.
 */
package app.signing;

public interface SignatureListener
{
}
