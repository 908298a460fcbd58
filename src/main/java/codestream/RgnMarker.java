package codestream;

public final class RgnMarker {
  public int segmentLength;   // Marker segment length.
  public int component;       // Component number the RGN marker refers to.
  public int roiStyle;        // ROI style: 0 = implicit.
  public int roiShift;        // Roi shift value.

  @Override
  public final String toString() {
    String result = "\n --- RGN (" + segmentLength + " bytes) ---\n";
    result += " Component : " + component + "\n";
    // Any style other than 0 prints as unsupported, so only the implicit style is named.
    if (roiStyle == 0)
      result += " ROI style : Implicit\n";
    else
      result += " ROI style : Unsupported\n";
    result += " ROI shift : " + roiShift + "\n";
    result += "\n";
    return result;
  }
}
