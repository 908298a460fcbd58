/*
 * Holds two error message texts about stream reading and offsets.
 */
package obnorix.Cloud;

public final class SBComprStream
{
  final static String SStreamNotReadable = "Stream does not support reading";

  final static String SNonZeroOffsetsNotSupported =  "Non-zero offsets are not supported";
}
