/*
 * Lists the JPEG 2000 decoder's general options as rows of strings: option name, argument syntax,
 * help text and default. A null default leaves the option unset unless it is given. Rows with a
 * null syntax, such as parsing or poc_quit, still carry an on/off default.
 */
package decoder;

/** The decoder's general options: name, syntax, help text, default (null: unset). */
public final class DefaultParams {
    /**
     * Every row has exactly four entries in this order. A new option must keep that shape and put
     * null where it has no syntax or default. Defaults stay strings even when they are numbers, as
     * "-1" is, or switches, as "on" and "off" are.
     */
    public static final String[][] values = {
        {"u", "[on|off]", "Prints usage information.", "off"},
        {"v", "[on|off]", "Prints version and copyright information.", "off"},
        {"verbose", "[on|off]", "Prints information about the decoded codestream.", "on"},
        {"pfile", "<filename>", "Loads the arguments from a file.", null},
        {"res", "<resolution level index>", "The resolution level at which to reconstruct the image.", null},
        {"i", "<filename>", "The file containing the JPEG 2000 compressed data.", null},
        {"o", "<filename>", "The file where to write the decompressed image.", null},
        {"rate", "<decoding rate in bpp>", "The bitrate at which to decode.", "-1"},
        {"nbytes", "<decoding rate in bytes>", "The number of bytes to decode.", "-1"},
        {"parsing", null, "Decodes by parsing the codestream rather than truncating it.", "on"},
        {"ncb_quit", "<max number of code blocks>", "Stops after this many code blocks.", "-1"},
        {"l_quit", "<max number of layers>", "Stops after this many layers.", "-1"},
        {"m_quit", "<max number of bit planes>", "Stops after this many bit planes.", "-1"},
        {"poc_quit", null, "Stops after the first progression order.", "off"},
        {"one_tp", null, "Decodes only the first tile-part of each tile.", "off"},
        {"comp_transf", null, "Applies the component transform given in the codestream.", "on"},
        {"debug", null, "Prints debugging information on errors.", "off"},
        {"cdstr_info", null, "Prints information about the codestream headers.", "off"},
        {"nocolorspace", null, "Ignores the colour space information.", "off"},
        {"colorspace_debug", null, "Prints colour space mapping messages.", "off"},
    };
}
