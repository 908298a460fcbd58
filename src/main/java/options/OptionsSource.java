package options;

/** A class that lists options for the decoder's parameter list. */
public interface OptionsSource {
}
