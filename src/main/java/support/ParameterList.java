package support;

import java.util.Properties;

/**
 * Decoder options by name, each falling back on a list of defaults. Each row of an option table
 * holds the name, its syntax, a help text and the default value.
 */
public final class ParameterList extends Properties {

    public ParameterList() {
    }

    public ParameterList(ParameterList defaults) {
        super(defaults);
    }

    /** The value of a name, or null when neither this list nor its defaults sets it. */
    public String getString(String name) {
        return getProperty(name);
    }

    /** An on/off option: true when it is "on". */
    public boolean has(String name) {
        String value = getString(name);
        if (value == null) throw new IllegalArgumentException("No parameter with name " + name);
        if (value.equals("on")) return true;
        if (value.equals("off")) return false;
        throw new IllegalArgumentException("Parameter \"" + name + "\" is not boolean: " + value);
    }

    public int getInt(String name) {
        String value = getString(name);
        if (value == null) throw new IllegalArgumentException("No parameter with name " + name);
        return Integer.parseInt(value);
    }

    /** Checks that every option starting with prefix is one of the names (as toText lists them). */
    public void set(char prefix, String names) {
        for (String name : stringPropertyNames()) {
            if (name.length() > 0 && name.charAt(0) == prefix && !(" " + names + " ").contains(" " + name + " ")) {
                throw new IllegalArgumentException("Option '" + name + "' is not a valid one.");
            }
        }
    }

    /** The option names of a table, separated by spaces ("" for none). */
    public static String toText(String[][] info) {
        StringBuilder names = new StringBuilder();
        if (info != null) {
            for (String[] row : info) names.append(names.length() == 0 ? "" : " ").append(row[0]);
        }
        return names.toString();
    }
}
