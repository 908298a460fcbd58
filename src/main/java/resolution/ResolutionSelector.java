package resolution;

import component.ComponentDecoder;
import decoder.ImageLayout;
import jj2000.j2k.wavelet.synthesis.InverseWT;

/** The inverse wavelet transform, rebuilding the image up to resolution level. */
public final class ResolutionSelector {
    public final InverseWT transform;
    public int level;

    public ResolutionSelector(ComponentDecoder source, ImageLayout layout) {
        transform = InverseWT.createInstance(source.dequantizer, layout.specs);
    }
}
