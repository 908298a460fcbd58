/*
 * Converts between strings and byte arrays with Java's charset support, using SBUtils helpers to
 * translate between the two byte-array forms. The overrides use UTF-8 or UTF-16LE, and the
 * overloads that take a charset name pass it to String and getBytes.
 */
package obnorix.Base;

import java.io.UnsupportedEncodingException;

public class TElPlatformStringConverter extends TElStringConverter  {
  public final String decodeStr( byte[] buffer, int from)  throws UnsupportedEncodingException   
  {
    return new String(SBUtils.byteArrayToJByteArray(buffer) , "utf-8");
  }

  public final byte[] encodeStr( String value, int from)  throws UnsupportedEncodingException   
  {
    return SBUtils.jByteArrayToByteArray(value.getBytes( "utf-8" ));
  }

  /**
   * An unknown charset name makes the String constructor throw UnsupportedEncodingException, and
   * getBytes below does the same.
   */
  public final String decodeStr( byte[] buffer,  String charsetName)  throws UnsupportedEncodingException   
  {
    return new String(SBUtils.byteArrayToJByteArray(buffer) , charsetName);
  }

  public final byte[] encodeStr( String value,  String charsetName)  throws UnsupportedEncodingException   
  {
    return SBUtils.jByteArrayToByteArray(value.getBytes( charsetName ));
  }

  @Override
  public void setDefCharset( String value) 
  {
    // The name is stored as given and is not checked here.
    FDefCharset = value;
  }

  @Override
  public  byte[] strToUtf8( String value) 
  {
    return SBUtils.getBytesUTF8Str(value);
  }

  @Override
  public  byte[] strToWideStr( String value) 
  {
    return SBUtils.getBytesUTF16LEStr(value);
  }

  @Override
  public  String utf8ToStr( byte[] buffer) 
  {
    // A null buffer is decoded with length 0, as is the one passed to wideStrToStr below.
    return SBUtils.getStringUTF8(buffer, 0, (buffer == null) ? (0) : buffer.length);
  }

  @Override
  public  String wideStrToStr( byte[] buffer) 
  {
    return SBUtils.getStringUTF16LE(buffer, 0, (buffer == null) ? (0) : buffer.length);
  }

  static {
    
	  fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
   
  };

}
