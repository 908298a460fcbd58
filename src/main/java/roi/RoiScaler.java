package roi;

import entropy.DecodeSettings;
import jj2000.j2k.roi.MaxShiftSpec;
import jj2000.j2k.roi.ROIDeScaler;

/** Undoes the max-shift of the regions of interest (none when mask is null). */
public final class RoiScaler {
    public static final String[][] values = {
        {"Rno_roi", null, "Decodes without ROI descaling.", null},
    };

    public final ROIDeScaler scaler;
    public final DecodeSettings source;

    public RoiScaler(DecodeSettings source, MaxShiftSpec mask) {
        this.source = source;
        scaler = new ROIDeScaler(source.decoder, mask);
    }
}
