/*
 * Terminal mode opcodes as named constants, with bounds and a sentinel. The named codes fall in
 * five unbroken blocks: 1–18 (the V-prefixed names), 30–41, 50–62, 70–75 and 90–93. Values 19–29,
 * 42–49, 63–69 and 76–89 have no name here.
 */
package obnorix.SSH;

public final class SBSSHTerm
{
    public final static short OPCODE_CRNL = (short)36;
    public final static short OPCODE_CS7 = (short)90;
    public final static short OPCODE_CS8 = (short)91;
    public final static short OPCODE_ECHO = (short)53;
    public final static short OPCODE_ECHOCTL = (short)60;
    public final static short OPCODE_ECHOE = (short)54;
    public final static short OPCODE_ECHOK = (short)55;
    public final static short OPCODE_ECHOKE = (short)61;
    public final static short OPCODE_ECHONL = (short)56;
    /**
     * Lowest opcode value; it equals OPCODE_VINTR.
     */
    public final static short OPCODE_FIRST = (short)1;
    public final static short OPCODE_ICANON = (short)51;
    public final static short OPCODE_IEXTEN = (short)59;
    public final static short OPCODE_IGNCR = (short)35;
    public final static short OPCODE_IGNPAR = (short)30;
    public final static short OPCODE_IMAXBEL = (short)41;
    public final static short OPCODE_INLCR = (short)34;
    public final static short OPCODE_INPCK = (short)32;
    public final static short OPCODE_ISIG = (short)50;
    public final static short OPCODE_ISTRIP = (short)33;
    public final static short OPCODE_IUCLC = (short)37;
    public final static short OPCODE_IXANY = (short)39;
    public final static short OPCODE_IXOFF = (short)40;
    public final static short OPCODE_IXON = (short)38;
    /**
     * Upper bound of the opcode range, above OPCODE_LAST_DEFINED. Values 94 to 159 therefore fall
     * inside the range but have no name in this class.
     */
    public final static short OPCODE_LAST = (short)159;
    /**
     * Highest named opcode, equal to OPCODE_PARODD.
     */
    public final static short OPCODE_LAST_DEFINED = (short)93;
    public final static short OPCODE_NOFLSH = (short)57;
    /**
     * Short.MIN_VALUE. It lies below OPCODE_FIRST, so it can never equal a real opcode and can
     * mark "no opcode given".
     */
    public final static short OPCODE_NOT_SPECIFIED = (short)-32768;
    public final static short OPCODE_OCRNL = (short)73;
    public final static short OPCODE_OLCUC = (short)71;
    public final static short OPCODE_ONLCR = (short)72;
    public final static short OPCODE_ONLRET = (short)75;
    public final static short OPCODE_ONOCR = (short)74;
    public final static short OPCODE_OPOST = (short)70;
    public final static short OPCODE_PARENB = (short)92;
    public final static short OPCODE_PARMRK = (short)31;
    public final static short OPCODE_PARODD = (short)93;
    public final static short OPCODE_PENDIN = (short)62;
    public final static short OPCODE_TOSTOP = (short)58;
    public final static short OPCODE_VDISCARD = (short)18;
    public final static short OPCODE_VDSUSP = (short)11;
    public final static short OPCODE_VEOF = (short)5;
    public final static short OPCODE_VEOL = (short)6;
    public final static short OPCODE_VEOL2 = (short)7;
    public final static short OPCODE_VERASE = (short)3;
    public final static short OPCODE_VFLUSH = (short)15;
    public final static short OPCODE_VINTR = (short)1;
    public final static short OPCODE_VKILL = (short)4;
    public final static short OPCODE_VLNEXT = (short)14;
    public final static short OPCODE_VQUIT = (short)2;
    public final static short OPCODE_VREPRINT = (short)12;
    public final static short OPCODE_VSTART = (short)8;
    public final static short OPCODE_VSTATUS = (short)17;
    public final static short OPCODE_VSTOP = (short)9;
    public final static short OPCODE_VSUSP = (short)10;
    public final static short OPCODE_VSWTCH = (short)16;
    public final static short OPCODE_VWERASE = (short)13;
    public final static short OPCODE_XCASE = (short)52;
    /**
     * Package-private message text for an opcode index that the code rejects.
     */
    final static String SInvalidOpcode = "Invalid OPCODE index";
}
