package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public abstract class TElJsonEntity extends DestructibleObject
{
    public static void fpc_init_typed_consts_helper(  )
    {
    }

    /**
     * Parses the JSON text data into this entity.
     *
     * @param text JSON text string
     * @param currentPos one-based current position in the text
     * @param aDataLength length of the text
     */
    public abstract void read( String text, int[] currentPos, int aDataLength );

    public abstract TElJsonEntity clone_2(  );

    public abstract void assign( TElJsonEntity source );

    /**
     * Generates the text representation of the JSON object in JSON text format.
     *
     * @param indentOutput false if nested JSON elements must not be indented, true if they must be
     * @param indentChar indentation character (used only if <i>indentOutput</i> is true)
     * @param indentSize indentation size (used only if <i>indentOutput</i> is true)
     * @param nLimitAtLevel nesting level limit parameter
     * @return generated object in JSON text format
     */
    public abstract String write( boolean indentOutput, char indentChar, byte indentSize, short nLimitAtLevel );

    /**
     * Parses the JSON text data.
     *
     * @param  text JSON text string
     * @return root JSON object or array
     */
    public static TElJsonEntity read( String text )
    {
        TElJsonEntity result;
        int dataLength;
        int[] currentPos;
        char curChar;
        // A null text counts as empty and is rejected like an empty string.
        dataLength = ( ( text == null )   ?   0 : text.length(  ) );
        if ( dataLength == 0 )
            throw new EElJsonError( "Invalid JSON text format" );

        currentPos = new int[]{ 1 };
        SBJSON.skipWhitespaces( text, currentPos, dataLength );

        // Positions are one-based, so equality means the first non-whitespace character is the
        // last one. That is too short for any object or array.
        if  ( dataLength == currentPos[ 0 ] )
            throw new EElJsonError( "Invalid JSON text format" );

        // Subtract one to turn the one-based position into the zero-based index that charAt
        // expects.
        curChar = text.charAt( currentPos[ 0 ] - 1 );
        // Only '{' (123) or '[' (91) may open the root, which becomes an object or an array.
        if  ( curChar == ((char) 123))
            result = new TElJsonObject();
        else
        if  ( curChar == ((char) 91))
            result = new TElJsonArray();
        else throw new EElJsonError( SBStrUtils.format( "Invalid character \"%s\" at position %d", new Object[]{Character.valueOf(curChar), Integer.valueOf(currentPos[ 0 ])} ) );

        try
        {
            result.read( text, currentPos, dataLength );
            return result;
        }
        catch ( Throwable e )
        {
            // Free the partly built entity before rethrowing, so a failed parse never hands back a
            // half-filled root.
            SBUtils.freeAndNil( new Object[]{ result } );
            throw e;
        }
    }

    /**
     * Reads a JSON entity from a UTF-8 encoded buffer.
     *
     * @param  buffer Byte buffer
     * @return JSON entity read from the buffer
     */
    public static TElJsonEntity read( byte[] buffer )
    {
        // A null buffer gives length 0, which the three-argument overload rejects.
        return read( buffer, 0, ( buffer != null ) ? buffer.length : 0 );
    }

    /**
     * Detects encoding format of a JSON buffer and reads a JSON entity from it.
     * Only UTF-8 is supported.
     *
     * @param  buffer Byte buffer
     * @param  index Start buffer index
     * @param  length Number of bytes to read
     * @return JSON entity read from the buffer
     */
    public static TElJsonEntity read( byte[] buffer, int index, int length )
    {
        int byte1, byte2, byte3, byte4;
        byte[] utf8Buffer;
        byte[][] releaseHolder;
        String text;
        utf8Buffer = new byte[ 0 ];
        // Clamp the length to the bytes actually present after index. If index lies past the end,
        // the length goes negative and the next check rejects it.
        if  ( ( ( buffer != null ) ? buffer.length : 0 ) < index + length )
            length = ( ( buffer != null ) ? buffer.length : 0 ) - index;
        // Detection needs two bytes, so a one-byte buffer is rejected even if that byte is valid
        // UTF-8.
        if  ( length < 2 )
            throw new EElJsonError( "Invalid JSON text format" );

        // JSON text starts with two ASCII characters, so the pattern of zero bytes in the first
        // two (and sometimes four) bytes shows the encoding. For example, 7B 00 means
        // little-endian, and bytes three and four then tell UTF-16LE from UTF-32LE.
        byte1 = buffer[ index ] & 0xFF;
        byte2 = buffer[ ( index + 1 ) ] & 0xFF;
        if  ( byte1 == 0 && byte2 == 0 )
            throw new EElJsonError( SBStrUtils.format( "Unsupported encoding detected %s", new Object[]{"UTF-32BE"} ) );

        if  ( byte1 == 0 && byte2 != 0 )
            throw new EElJsonError( SBStrUtils.format( "Unsupported encoding detected %s", new Object[]{"UTF-16BE"} ) );

        // Two non-zero leading bytes are read as UTF-8. Only the clamped range from index is
        // decoded.
        if  ( byte1 != 0 && byte2 != 0 )
        {
            utf8Buffer = (byte[])ArrayHelper.copyResized( utf8Buffer, new byte[ length ], false, true );
            SBBufferUtils.sbMove( buffer, index, utf8Buffer, 0, length );
            text = SBStrUtils.utf8ToStr( utf8Buffer );
            // The temporary copy is handed to releaseArray once the text is decoded, because
            // nothing reads it after this.
            releaseHolder = new byte[ 1 ][];
            ArrayHelper.initArrays( releaseHolder, 0 );
            releaseHolder[ 0 ] = utf8Buffer;
            SBUtils.releaseArray( releaseHolder );
            return TElJsonEntity.read( text );
        }

        // Only the little-endian patterns (first byte non-zero, second zero) get here, and telling
        // them apart needs four bytes.
        if  ( length < 4 )
            throw new EElJsonError( "Invalid JSON text format" );

        byte3 = buffer[ ( index + 2 ) ] & 0xFF;
        byte4 = buffer[ ( index + 3 ) ] & 0xFF;
        if  ( byte3 == 0 && byte4 == 0 )
            throw new EElJsonError( SBStrUtils.format( "Unsupported encoding detected %s", new Object[]{"UTF-32LE"} ) );

        if  ( byte3 != 0 && byte4 == 0 )
            throw new EElJsonError( SBStrUtils.format( "Unsupported encoding detected %s", new Object[]{"UTF-16LE"} ) );

        // Reached when byte four is non-zero, which matches none of the patterns above.
        throw new EElJsonError( "Unknown encoding detected" );
    }

    /**
     * Generates the text representation of the root JSON object or array without indentation.
     *
     * @return generated object in JSON text format
     */
    public final String write(  )
    {
        // Only objects and arrays can be written as the root. Any other entity type raises an
        // error.
        if  ( ( this instanceof TElJsonObject ) || ( this instanceof TElJsonArray ) )
            return write( false, ((char)0), (byte)0, (short)0 );
        else throw new EElJsonError( SBStrUtils.format( "Invalid class of JSON root element (%s)", new Object[]{this.getClass().getCanonicalName()} ) );
    }

    /**
     * Generates the indented text representation of the root JSON object or array.
     *
     * @param indentChar indentation character
     * @param indentSize indentation size
     * @return generated object in JSON text format
     */
    public final String write( char indentChar, int indentSize )
    {
        if  ( ( this instanceof TElJsonObject ) || ( this instanceof TElJsonArray ) )
            return write( true, indentChar, (byte)( ( 255 ) & indentSize ), (short)0 );
        else throw new EElJsonError( SBStrUtils.format( "Invalid class of JSON root element (%s)", new Object[]{this.getClass().getCanonicalName()} ) );
    }

    /**
     * Writes the UTF-8 encoded JSON text to a stream.
     *
     * @param  stream Stream to write to
     * @return number of written bytes
     */
    public final int write( TElStream stream )
    {
        byte[] outputUtf8;
        byte[][] releaseHolder;
        int result;
        result = 0;
        outputUtf8 = SBStrUtils.strToUTF8( write(  ) );
        // A null conversion result leaves the count at 0, so nothing is written.
        if  ( outputUtf8 != null )
            result = outputUtf8.length;

        stream.write( outputUtf8, 0, result );
        releaseHolder = new byte[ 1 ][];
        ArrayHelper.initArrays( releaseHolder, 0 );
        releaseHolder[ 0 ] = outputUtf8;
        SBUtils.releaseArray( releaseHolder );
        return result;

    }

    /**
     * Writes the indented UTF-8 encoded JSON text to a stream.
     *
     * @param  indentChar indentation character
     * @param  indentSize indentation size
     * @param  stream Stream to write to
     * @return number of written bytes
     */
    public final int write( char indentChar, int indentSize, TElStream stream )
    {
        byte[] outputUtf8;
        byte[][] releaseHolder;
        int result;
        result = 0;
        outputUtf8 = SBStrUtils.strToUTF8( write( indentChar, indentSize ) );
        if  ( outputUtf8 != null )
            result = outputUtf8.length;

        stream.write( outputUtf8, 0, result );
        releaseHolder = new byte[ 1 ][];
        ArrayHelper.initArrays( releaseHolder, 0 );
        releaseHolder[ 0 ] = outputUtf8;
        SBUtils.releaseArray( releaseHolder );
        return result;

    }

    /**
     * Writes the UTF-8 encoded JSON text to a buffer, growing it if needed.
     *
     * @param  buffer Buffer to write to
     * @param  pos Offset in the buffer at which to begin storing data
     * @return number of written bytes
     */
    public final int write( byte[][] buffer, int pos )
    {
        byte[] outputUtf8;
        byte[][] releaseHolder;
        int result;
        result = 0;
        outputUtf8 = SBStrUtils.strToUTF8( write(  ) );
        if  ( outputUtf8 != null )
            result = outputUtf8.length;

        // The buffer grows only when the space after pos is too small. For example, length 10, pos
        // 8 and 5 output bytes give a new size of 13. It is passed as byte[][] so the caller
        // receives the replacement array.
        if  ( ( ( buffer[ 0 ] != null ) ? buffer[ 0 ].length : 0 ) - pos < result )
            buffer[ 0 ] = (byte[])ArrayHelper.copyResized( buffer[ 0 ], new byte[ pos + result], false, true );

        SBBufferUtils.sbMove( outputUtf8, 0, buffer[ 0 ], pos, result );
        releaseHolder = new byte[ 1 ][];
        ArrayHelper.initArrays( releaseHolder, 0 );
        releaseHolder[ 0 ] = outputUtf8;
        SBUtils.releaseArray( releaseHolder );
        return result;

    }

    /**
     * Writes the indented UTF-8 encoded JSON text to a buffer, growing it if needed.
     *
     * @param  indentChar indentation character
     * @param  indentSize indentation size
     * @param  output Buffer to write to
     * @param  offset Offset in the buffer at which to begin storing data
     * @return number of written bytes
     */
    public final int write( char indentChar, int indentSize, byte[][] output, int offset )
    {
        byte[] outputUtf8;
        byte[][] releaseHolder;
        int result;
        result = 0;
        outputUtf8 = SBStrUtils.strToUTF8( write( indentChar, indentSize ) );
        if  ( outputUtf8 != null )
            result = outputUtf8.length;

        // Same growth rule as the unindented buffer overload, using offset as the start.
        if  ( ( ( output[ 0 ] != null ) ? output[ 0 ].length : 0 ) - offset < result )
            output[ 0 ] = (byte[])ArrayHelper.copyResized( output[ 0 ], new byte[ offset + result], false, true );

        SBBufferUtils.sbMove( outputUtf8, 0, output[ 0 ], offset, result );
        releaseHolder = new byte[ 1 ][];
        ArrayHelper.initArrays( releaseHolder, 0 );
        releaseHolder[ 0 ] = outputUtf8;
        SBUtils.releaseArray( releaseHolder );
        return result;

    }

    static
    {
        // Runs the empty typed-constant hook once, when the class loads.
        TElJsonEntity.fpc_init_typed_consts_helper();
    }

}
