package component;

import decoder.ImageLayout;
import jj2000.j2k.quantization.dequantizer.StdDequantizer;
import roi.RoiScaler;

/** Dequantizes each component's wavelet coefficients; bitDepths are the components' original depths. */
public final class ComponentDecoder {
    public final StdDequantizer dequantizer;

    public ComponentDecoder(RoiScaler source, int[] bitDepths, ImageLayout layout) {
        dequantizer = new StdDequantizer(source.scaler, bitDepths, layout.specs);
    }
}
