/*
 * Abstract base whose int constructor ignores its argument and just runs the no-argument
 * constructor.
 */
package app.pin;

public abstract class ActionBase {
    public ActionBase(int i) {
        this();
    }

    public ActionBase() {}
}
