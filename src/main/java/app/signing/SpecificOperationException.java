/*
 * Its implicit constructor calls OperationException(), which gives code 0 and "Cancelled by the
 * user".
 */
package app.signing;

public final class SpecificOperationException  extends OperationException {
}
