package colorspace;

import options.OptionsBase;
import options.OptionsSource;

public abstract class ColorSpaceOptions extends OptionsBase implements OptionsSource {
    public static final String[][] options;

    protected ColorSpaceOptions() {
        super(null);
    }

    static {
        System.getProperty("line.separator");
        // Each row holds an option name, a null slot, help text and a default value.
        options = new String[][]{new String[]{"IcolorSpacedebug", null, "Print debugging messages during colorspace mapping.", "off"}};
    }
}
