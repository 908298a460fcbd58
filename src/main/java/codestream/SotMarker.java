package codestream;

/**
 * Holds the fields of one SOT marker segment; toString formats them as stored, with no range
 * checks.
 */
public final class SotMarker {
  public int segmentLength;   // Marker segment length.
  public int tileIndex;       // Tile index associated with the tile-part.
  public int tilePartLength;  // Tile-part length.
  public int tilePartIndex;   // Tile-part index.
  public int numTileParts;    // Number of tile-parts of the tile.

  @Override
  public final String toString() {
    String result = "\n --- SOT (" + segmentLength + " bytes) ---\n";
    result += "Tile index         : " + tileIndex + "\n";
    result += "Tile-part length   : " + tilePartLength + " bytes\n";
    result += "Tile-part index    : " + tilePartIndex + "\n";
    result += "Num. of tile-parts : " + numTileParts + "\n";
    result += "\n";
    return result;
  }
}
