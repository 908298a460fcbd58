/*
 * Collects markers read from a codestream header in hashtables keyed by strings, and renders those
 * belonging to one tile as text. Tile-level entries use keys like "t3", per-component ones "t3_c1"
 * and tile-parts "t3_tp0". header must be set before tileHeaderString runs, because the component
 * count comes from it.
 */
package codestream;

import java.util.Hashtable;

public final class TileDump implements Cloneable {
  // Main header-read objects.
  public SizMarker header;

  // Tile-parts-indexed objects.
  public final Hashtable tileParts           = new Hashtable();
  public final Hashtable tiles               = new Hashtable();
  public final Hashtable tileComponents      = new Hashtable();
  public final Hashtable regions             = new Hashtable();
  public final Hashtable tileCodingStyles    = new Hashtable();
  public final Hashtable componentCodingStyles = new Hashtable();
  public final Hashtable tileQuantizations   = new Hashtable();
  public final Hashtable tileRegions         = new Hashtable();

  // Describes the header objects read for one tile; missing tile-parts are printed as "null".
  public final String tileHeaderString(int tile, int numTileParts) {
    int numComponents = header.numComponents;
    String result = "";

    // For tile 3 with numTileParts 2 this reads keys "t3_tp0" and "t3_tp1", and each is printed
    // whether or not it is present.
    for (int tp = 0; tp < numTileParts; tp++) {
      result += "Tile-part " + tp + ", tile " + tile + ":\n";
      result +=
        "" + (SotMarker) tileParts.get("t" + tile + "_tp" + tp);
    }

    TileMarker tileMarker = (TileMarker) tiles.get("t" + tile);
    if (tileMarker != null)
      result +=
        "" + tileMarker;

    // Components 0 to numComponents-1 are probed, and absent ones are skipped without output,
    // unlike tile-parts.
    for (int c = 0; c < numComponents; c++) {
      TileComponent component = (TileComponent) tileComponents.get("t" + tile + "_c" + c);
      if (component != null)
        result +=
          "" + component;
    }

    TileCodingStyle tileCodingStyle = (TileCodingStyle) tileCodingStyles.get("t" + tile);
    if (tileCodingStyle != null)
      result +=
        "" + tileCodingStyle;

    for (int c = 0; c < numComponents; c++) {
      ComponentCodingStyle componentCodingStyle = (ComponentCodingStyle) componentCodingStyles.get("t" + tile + "_c" + c);
      if (componentCodingStyle != null)
        result +=
          "" + componentCodingStyle;
    }

    for (int c = 0; c < numComponents; c++) {
      // Region markers are read from regions, keyed per component in the same way as tile
      // components.
      RgnMarker tileRegion = (RgnMarker) regions.get("t" + tile + "_c" + c);
      if (tileRegion != null)
        result +=
          "" + tileRegion;
    }

    TileQuantization tileQuantization = (TileQuantization) tileQuantizations.get("t" + tile);
    if (tileQuantization != null)
      result +=
        "" + tileQuantization;

    return result;
  }
}
