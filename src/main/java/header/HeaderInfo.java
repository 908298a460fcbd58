package header;

/** What the main header says about the image. */
public final class HeaderInfo {
    public final ComponentInfo componentInfo = new ComponentInfo();
}
