package imagedata;

import jj2000.j2k.image.ImgDataConverter;
import resolution.ResolutionSelector;

/** The rebuilt image at the selected resolution level, as integer samples. */
public final class ImageSource {
    public final ImgDataConverter converter;

    public ImageSource(ResolutionSelector source) {
        source.transform.setImgResLevel(source.level);
        converter = new ImgDataConverter(source.transform, 0);
    }
}
