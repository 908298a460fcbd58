package displayunits

import java.io.InputStream

object PdfHeaderReader {
    /**
     * True when the stream starts with the PDF signature "%PDF-".
     */
    fun readHeader(input: InputStream): Boolean {
        val header = ByteArray(5)
        val read = input.read(header)
        return read == 5 && String(header, Charsets.US_ASCII) == "%PDF-"
    }
}
