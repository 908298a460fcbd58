/*
 * Declares an abstract subclass of TypeConverter that adds no members of its own.
 */
package app.signing;

public abstract class AbstractPropertyBag extends TypeConverter {
}
