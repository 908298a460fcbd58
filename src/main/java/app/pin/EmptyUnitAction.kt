/*
 * No-op function object usable wherever a () -> Unit callback is expected.
 */
package app.pin

object EmptyUnitAction : () -> Unit {
    override operator fun invoke() = Unit
}
