/*
 * Converts bytes to and from quoted-printable text over an inner stream. On write, bytes are
 * escaped as "=XX" or copied through, and lines are broken with a soft break once the configured
 * split length would be passed. On read, escapes and soft breaks are undone, and malformed input
 * sets fErrorOccured instead of stopping the read. The size estimates let callers size buffers for
 * either direction. Static create methods route construction through invoker objects bound by
 * method name to the receiver class.
 */
package obnorix.MIME;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStream;

import obnorix.Base.IntMath;

public class TElQuotedPrintableStream extends TElMimeEncodingStream {
  /**
   * Three-byte marker that addToInnerStream writes to end an encoded line early; it is filled once
   * in the static initializer.
   */
  static byte[] eqCrlf;
  static {
    ArrayHelper.unpackBytes(3, "\u3d0d\u0a00", eqCrlf = new byte[3]);
    fpc_init_typed_consts_helper();
  }

  public TElQuotedPrintableStream(TElStream _Value, int _Direction, int _SplitOnLen) {
    super(_Value, _Direction, _SplitOnLen);
  }

  public static TElQuotedPrintableStream create(Class receiver) {
    NoArgInvoker invoker = new NoArgInvoker();
    // The invoker is bound by name to the receiver's create__fpcvirtualclassmethod__ overload,
    // then copied into the invoker that performs the call.
    new NoArgInvoker(receiver, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
    return invoker.invoke();
  }

  public static TElQuotedPrintableStream create__fpcvirtualclassmethod__(Class receiver) {return new TElQuotedPrintableStream();}

  @Override
  public int getDecodedSize(int value) {
    int result = 0;
    if (value > 0) {
      if (getSplitOnLen() <= 0) result = 50; else result = getSplitOnLen();
      if (result <= 0) result = 70;
      if (result > 0) value -= (IntMath.blockCount(value, result, 1, result) << 1);
      value += 2;
      result = value / 3;
    }
    return result;
  }

  public static TElQuotedPrintableStream create(Class receiver, TElStream Value, int Direction, int SplitOnLen) {
    ArgInvoker invoker = new ArgInvoker();
    new ArgInvoker(receiver, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElStream.class, int.class, int.class}).fpcDeepCopy(invoker);
    return invoker.invoke(Value, Direction, SplitOnLen);
  }

  public static TElQuotedPrintableStream create__fpcvirtualclassmethod__(Class receiver, TElStream Value, int Direction, int SplitOnLen) {return new TElQuotedPrintableStream(Value, Direction, SplitOnLen);}

  public static void fpc_init_typed_consts_helper() {}

  public static String getEncodingName(Class receiver) {
    return TElMimeEncodingStream.getEncodingName(receiver);
  }

  public static String getEncodingName__fpcvirtualclassmethod__(Class receiver) {
    return "quoted-printable";
  }

  public static int getSplitOutLenDefault(Class receiver) {
    return TElMimeEncodingStream.getSplitOutLenDefault(receiver);
  }

  public static int getSplitOutLenDefault__fpcvirtualclassmethod__(Class receiver) {
    // Entry 1 of the per-encoding default split-length table.
    return SBMIMEEnc.cSplitOutLenDefByEnc[1];
  }

  /**
   * When appending NumBytes would push the line past fSplitOnLen, the marker is written first and
   * the counter reset. A three-byte escape therefore always lands whole on one line. A split
   * length of zero or less disables breaking.
   */
  public final void addToInnerStream(byte[] Buffer, int NumBytes) {
    if (fSplitOnLen > 0 && fCharInLineCount + NumBytes > fSplitOnLen) {
      fStream.write(eqCrlf, 0, 3);
      fCharInLineCount = 0;
    }
    fStream.write(Buffer, 0, NumBytes);
    fCharInLineCount += NumBytes;
  }

  @Override
  public int getEncodedSize(int value) {
    int result = 0;
    if (value > 0) {
      result = value * 3;
      if (fSplitOnLen > 0) result += ((result / fSplitOnLen) << 1);
    }
    return result;
  }

  @Override
  public int read(byte[] Buffer, int Offset, int Number) {
    byte[] buf2 = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[2], false, true);
    int result = 0;
    int b = 0;
    // Set after "=" is followed by a space or tab; while set, spaces and tabs are dropped until a
    // soft break "=" CR LF clears it.
    int ignorews = 0;
    nextChar:
    while (Number > result) {
      byte[] buf1 = {(byte) b};
      int count = readFromInnerStream(buf1);
      b = buf1[0] & 255;
      if (count == 0) {
        break;
      }
      switch (b) {
        case 9:
        case 32: {
          if (ignorews != 0) {
            continue;
          }
          Buffer[Offset + result] = (byte) b;
          break;
        }
        case 10:
        case 13: {
          Buffer[Offset + result] = (byte) b;
          break;
        }
        // i indexes buf2: the first hex digit goes to buf2[0] and the loop continues; the second
        // reaches the decode below.
        case 61: {
          if (ignorews != 0) {
            fErrorOccured = true;
          }
          int i = -1;
          while (true) {
            i++;
            buf1 = new byte[]{(byte) b};
            count = readFromInnerStream(buf1);
            b = buf1[0] & 255;
            if (count == 0) {
              // the stream ended inside an escape sequence
              fErrorOccured = true;
              return result;
            }
            if (b == 9 || b == 32) {
              // Whitespace after "=" abandons the escape: the check below sends control to the
              // next input byte without writing anything.
              ignorews = 1;
            } else if (b == 13) {
              // soft line break "=\r\n"
              buf1 = new byte[]{(byte) b};
              count = readFromInnerStream(buf1);
              b = buf1[0] & 255;
              if (count != 0 && b == 10) {
                // A complete soft break leaves b as LF, so the check below skips output and the
                // line join is invisible to the caller.
                ignorews = 0;
              } else {
                fErrorOccured = true;
                if (i < 1) {
                  continue;
                }
              }
            } else {
              // expected an upper-case hex digit
              if (!(b >= 48 && b <= 57 || b >= 65 && b <= 70)) {
                fErrorOccured = true;
              }
              buf2[i] = (byte) b;
              if (i < 1) {
                continue;
              }
            }
            // Only a hex-digit pair (or a malformed byte after a stray CR) gets here, and
            // strToAnsiChar turns buf2 into the single decoded byte.
            if (b != 32 && b != 9 && b != 10) {
              b = SBMIMEEnc.strToAnsiChar(buf2) & 255;
              Buffer[Offset + result] = (byte) b;
              break;
            }
            continue nextChar;
          }
          break;
        }
        default: {
          // Bytes outside the printable range, or above 126, are still copied through but flag an
          // error.
          if (!((b == 9) || (b == 32) || (b >= 33) && (b <= 60) || (b >= 62) && (b <= 126))) {
            fErrorOccured = true;
          }
          Buffer[Offset + result] = (byte) b;
          break;
        }
      }
      result++;
    }
    return result;
  }

  @Override
  public int writeEx(byte[] Buffer, int Offset, int Number) {
    int result = 0;
    byte[] buf = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[3], false, true);
    while (Number > result) {
      buf[0] = (byte) (Buffer[Offset + result] & 255);
      switch (buf[0] & 255) {
        case 9:
        case 10:
        case 13:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case '\'':
        case '(':
        case ')':
        case '*':
        case '+':
        case ',':
        case '-':
        case '.':
        case '/':
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
        case ':':
        case ';':
        case '<':
        case '>':
        case '?':
        case '@':
        case 'A':
        case 'B':
        case 'C':
        case 'D':
        case 'E':
        case 'F':
        case 'G':
        case 'H':
        case 'I':
        case 'J':
        case 'K':
        case 'L':
        case 'M':
        case 'N':
        case 'O':
        case 'P':
        case 'Q':
        case 'R':
        case 'S':
        case 'T':
        case 'U':
        case 'V':
        case 'W':
        case 'X':
        case 'Y':
        case 'Z':
        case '[':
        case '\\':
        case ']':
        case '^':
        case '_':
        case '`':
        case 'a':
        case 'b':
        case 'c':
        case 'd':
        case 'e':
        case 'f':
        case 'g':
        case 'h':
        case 'i':
        case 'j':
        case 'k':
        case 'l':
        case 'm':
        case 'n':
        case 'o':
        case 'p':
        case 'q':
        case 'r':
        case 's':
        case 't':
        case 'u':
        case 'v':
        case 'w':
        case 'x':
        case 'y':
        case 'z':
        case '{':
        case '|':
        case '}':
        case '~': {
          addToInnerStream(buf, 1);
          // A literal CR starts a new output line, so the counter restarts and no soft break is
          // forced right after it.
          if ((buf[0] & 255) == 13) {
            fCharInLineCount = 0;
          }
          break;
        }
        // Every byte not in the list above is escaped. This includes "=" itself, so the decoder
        // never takes a literal "=" for the start of an escape.
        default: {
          // encode as "=XX"
          AnsiString hex = SBMIMEEnc.toHex2A((byte) (buf[0]));
          buf[0] = 61;
          buf[1] = (byte) (hex.charAt(0) & 255);
          buf[2] = (byte) (hex.charAt(1) & 255);
          addToInnerStream(buf, 3);
          break;
        }
      }
      result++;
    }
    return result;
  }

  public TElQuotedPrintableStream() {}

  /**
   * Wraps the three construction arguments into an Object array and casts the reflective result to
   * the stream type.
   */
  public static final class ArgInvoker extends VirtualClassMethodInvoker {

    public ArgInvoker(MethodRecord method) {
      super(method);
    }

    public ArgInvoker(Object target, String methodName, Class[] paramTypes) {
      super(target, methodName, paramTypes);
    }

    public ArgInvoker() { }

    public final TElQuotedPrintableStream invoke(TElStream val1, int val2, int val3) {return (TElQuotedPrintableStream) invokeObjectFunc(new Object[]{val1, val2, val3});}
  }

  public static final class NoArgInvoker extends VirtualClassMethodInvoker {

    public NoArgInvoker(MethodRecord method) {
      super(method);
    }

    public NoArgInvoker(Object target, String methodName, Class[] paramTypes) {
      super(target, methodName, paramTypes);
    }

    public NoArgInvoker() { }

    public final TElQuotedPrintableStream invoke() {return (TElQuotedPrintableStream) invokeObjectFunc(new Object[0]);}
  }

}
