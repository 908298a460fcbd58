package options;

/** Base of a stage's option table; the table itself is a static String[][] of the subclass. */
public abstract class OptionsBase {
    protected OptionsBase(Object source) {
    }
}
