/*
 * Holds one value. setAsText stores the text directly, but throws IllegalArgumentException if a
 * non-String value is already held.
 */
package app.signing;

public abstract class ValueEditor {

    private Object value;

    public Object getValue() {
        return value;
    }

    public void setAsText(String text) {
        if (value != null && !(value instanceof String))
            throw new IllegalArgumentException(text);

        setValue(text);
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
