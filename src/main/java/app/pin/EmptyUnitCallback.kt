/*
 * Callback object whose invocation does nothing, satisfying any () -> Unit parameter.
 */
package app.pin

object EmptyUnitCallback : () -> Unit {
    override operator fun invoke() = Unit
}
