package entropy;

import codestream.ImageDecoder;
import decoder.ImageLayout;
import jj2000.j2k.entropy.decoder.StdEntropyDecoder;

/** Entropy decoding of the code-blocks: er conceals errors, verber reports them, mQuit caps the bit planes (-1: all). */
public final class DecodeSettings {
    public final StdEntropyDecoder decoder;
    public final ImageLayout layout;

    public DecodeSettings(ImageDecoder source, ImageLayout layout, boolean er, boolean verber, int mQuit) {
        this.layout = layout;
        decoder = new StdEntropyDecoder(source.agent, layout.specs, er, verber, mQuit);
    }
}
