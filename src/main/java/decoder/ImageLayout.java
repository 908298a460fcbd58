package decoder;

import jj2000.j2k.decoder.DecoderSpecs;
import jj2000.j2k.roi.MaxShiftSpec;

/** The coding options of each tile and component read from the headers, with the ROI shifts (null if none). */
public final class ImageLayout {
    public final DecoderSpecs specs;
    public final MaxShiftSpec roiMask;

    public ImageLayout(DecoderSpecs specs) {
        this.specs = specs;
        this.roiMask = specs.rois;
    }
}
