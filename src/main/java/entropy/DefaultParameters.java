package entropy;

/** The entropy decoder's options: name, syntax, help text, default. */
public final class DefaultParameters {
    public static final String[][] values = {
        {"Cverber", "[on|off]", "Reports code-block errors found by the segmentation symbols.", "off"},
        {"Cer", "[on|off]", "Detects and conceals errors using the segmentation symbols.", "on"},
    };
}
