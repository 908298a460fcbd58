package codestream;

import java.io.IOException;

import decoder.ImageLayout;
import jj2000.j2k.codestream.reader.BitstreamReaderAgent;
import support.BoxReader;
import support.ParameterList;

/** Reads the tiles' packets after the main header: the code-blocks of each tile, and the resolution level to rebuild. */
public final class ImageDecoder {
    public final BitstreamReaderAgent agent;
    public final int resolutionLevel;

    public ImageDecoder(TileDump tileDump, HeaderDecoder hd, ImageLayout layout, BoxReader reader, ParameterList defaults,
            boolean cdstrInfo) throws IOException {
        agent = BitstreamReaderAgent.createInstance(reader.codestream(), hd.decoder, hd.param, layout.specs, cdstrInfo, hd.info);
        resolutionLevel = agent.getImgRes();
    }
}
