package header;

/** The image's components as the SIZ marker gives them: count and depth codes (bit 7 signed, low bits depth - 1). */
public final class ComponentInfo {
    public int componentCount;
    public int[] depthCodes;
    public int[] bitDepths;
}
