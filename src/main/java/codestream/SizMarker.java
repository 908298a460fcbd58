package codestream;

/** The main header's image and tile size segment as the tile dump keeps it. */
public final class SizMarker {
    public int numComponents;
}
