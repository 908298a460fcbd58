package output;

import decoder.ImageLayout;
import imagedata.ImageSource;
import jj2000.j2k.image.invcomptransf.InvCompTransf;
import support.ParameterList;

/** Undoes the component transform (RCT or ICT) that the codestream names, giving the components' samples. */
public final class PostProcessor {
    public final InvCompTransf image;
    public final int[] bitDepths;

    public PostProcessor(ImageSource source, ImageLayout layout, int[] bitDepths, ParameterList defaults) {
        this.bitDepths = bitDepths;
        image = new InvCompTransf(source.converter, layout.specs, bitDepths);
    }
}
