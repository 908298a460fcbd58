package obnorix.Cloud;

/**
 * Thumbnail size; ordinals 2 to 6 are 32x32, 64x64, 128x128, 640x480 and 1024x768, others give 64x64.
 */
public enum TSBDropboxImageSize {
  disUnspecified, disDefault, disW32H32, disW64H64, disW128H128, disW640H480, disW1024H768;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
