/*
 * Collects as public, mutable fields the working values of a routine tied to one TElMessagePart
 * ($self): text, charset and encoding names, a converter, several TAnsiStringMIMEStream buffers, a
 * TElMimeEncodingStream, integer counters and TSBBoolean flags. Many of these have a
 * $hidden-prefixed field of the same type beside them, and only the DataEnc pair gets a shared
 * starting value. Construction does nothing beyond the field initializers, so fields without an
 * initializer start null or 0.
 */
package obnorix.MIME;

import app.crypto.support.AnsiString;
import app.crypto.support.Copyable;

import obnorix.Base.TSBBoolean;

final class MIMEInternalAssembleNestedVars extends Copyable {

    public TElMessagePart $self;
    public String AText;
    public String ActualCharset;
    public String AttachEncoding;
    public String BodyEncoding;
    public TElConverter Conv;
    public int iAssembleLevel;
    public int iDataLen;
    public int iPos;
    public String origEncoding;
    public int rTmp;
    public TAnsiStringMIMEStream refDataStream;
    public String sEncoding;
    public AnsiString sTmp;
    public TAnsiStringMIMEStream smDestination;
    public TAnsiStringMIMEStream smInp;
    public TElMimeEncodingStream smMimeEnc;
    public TAnsiStringMIMEStream smOut;
    public String wStr;
    /**
     * Each TSBBoolean flag is created here, so the five flags are non-null once construction
     * finishes, unlike the object fields above.
     */
    public TSBBoolean bIsHandled = new TSBBoolean();
    /**
     * The header encoding starts at heAutoDetect rather than null.
     */
    public TElHeaderEncoding HeaderEncoding = TElHeaderEncoding.heAutoDetect;
    public TSBBoolean bStopAssemble = new TSBBoolean();
    public TSBBoolean bHeaderChanged = new TSBBoolean();
    public TSBBoolean bAssembleSource = new TSBBoolean();
    public TSBBoolean bDataIsText = new TSBBoolean();
    public TElDataEnc DataEnc;
    /**
     * Field initializers run in declaration order, so this chained assignment sets both DataEnc,
     * declared above with no value, and $hiddenDataEnc to de7Bit.
     */
    public TElDataEnc $hiddenDataEnc = DataEnc = TElDataEnc.de7Bit;
    /**
     * Nothing in this class copies values between a $hidden field and its plainly named twin;
     * apart from $hiddenDataEnc, these fields start null or 0.
     */
    public TElConverter $hiddenConv;
    public String $hiddenActualCharset;
    public String $hiddenorigEncoding;
    public int $hiddeniPos;
    public int $hiddeniAssembleLevel;
    public int $hiddenrTmp;
    public String $hiddensEncoding;
    public TAnsiStringMIMEStream $hiddensmDestination;
    public TAnsiStringMIMEStream $hiddenrefDataStream;
    public AnsiString $hiddensTmp;
    public TAnsiStringMIMEStream $hiddensmOut;
    public int $hiddeniDataLen;
    public String $hiddenwStr;
    public TElMimeEncodingStream $hiddensmMimeEnc;
    public TAnsiStringMIMEStream $hiddensmInp;

    /**
     * Field initializers run before this empty body, so an instance is fully set up when the
     * constructor returns.
     */
    public MIMEInternalAssembleNestedVars() {

    }
}
