/*
 * Holds shared size constants and two message texts; BLOCK_SIZE2 is 4096 × 2 = 8192 and
 * BUFFER_SIZE is 4096 × 16 = 65536.
 */
package obnorix.XML;

final public class SBXMLCharsets {

  final static short BLOCK_SIZE = (short) 4096;
  
  final static short BLOCK_SIZE2 = (short) (BLOCK_SIZE * 2);
  
  public final static int BUFFER_SIZE = BLOCK_SIZE * 16;
  
  final static String SFXMLInvalidCharacterAtPosition = "Invalid character at position: %d";
  
  final static String SXMLUnexpectedEOF = "TElXMLCodec: unexpected end of file or invalid stream position";

}
