/*
 * Builds JJ2000's header decoder over the box reader's codestream. It then derives the image
 * layout from that decoder's specs, and copies the component count and depth codes out of the
 * parsed SIZ segment.
 */
package codestream;

import com.github.jaiimageio.jpeg2000.impl.J2KImageReadParamJava;

import java.io.IOException;

import decoder.ImageLayout;
import header.HeaderInfo;
import support.BoxReader;
import support.ParameterList;

/** Reads the codestream's main header (through JJ2000's header decoder) and keeps what the stages after it need. */
public final class HeaderDecoder {
    public final jj2000.j2k.codestream.reader.HeaderDecoder decoder;
    public final jj2000.j2k.codestream.HeaderInfo info = new jj2000.j2k.codestream.HeaderInfo();
    /**
     * Package-private so that ImageDecoder can pass these same read parameters to the bitstream
     * reader.
     */
    final J2KImageReadParamJava param = new J2KImageReadParamJava();
    public final ImageLayout imageLayout;
    public final int numComps;
    public final HeaderInfo headerInfo = new HeaderInfo();

    public HeaderDecoder(BoxReader reader, ParameterList defaults, TileDump tileDump) throws IOException {
        decoder = new jj2000.j2k.codestream.reader.HeaderDecoder(reader.codestream(), param, info);
        imageLayout = new ImageLayout(decoder.getDecoderSpecs());
        numComps = decoder.getNumComps();
        // These reads must stay after the decoder constructor, which parses the main header into
        // info, so that siz holds parsed values.
        headerInfo.componentInfo.componentCount = info.siz.csiz;
        headerInfo.componentInfo.depthCodes = info.siz.ssiz;
    }
}
