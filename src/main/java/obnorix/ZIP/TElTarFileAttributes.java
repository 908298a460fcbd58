/*
 * Keeps the values of one tar header as plain fields behind getters and setters, and does no
 * parsing or checking of its own. The constructor sets each String field to an empty string and
 * the type code to '0', so a header built from a fresh object has no null text fields. The modify
 * time stays null until it is set. FUID, FGID and the two boolean flags keep Java's defaults of 0
 * and false.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;

import java.util.Date;

/**
 * The attributes a tar header carries for one entry: the base header fields and, when the header
 * has them, the ustar ones. Plain storage; the archive entry reads and writes the header.
 */
public class TElTarFileAttributes extends DestructibleObject
{
    protected long FFileSize;
    protected Date FModifyTime;
    protected int FMode;
    protected int FUID;
    protected int FGID;
    /**
     * Only its own setter changes this flag; setUID and setGID leave it alone, so a caller that
     * fills in the ids must set it as well.
     */
    protected boolean FUIDAndGIDAvailable;
    protected char FFileTypeCode;
    protected String FLinkName;
    /**
     * False on a new object, so the uname, gname, device and prefix fields start empty and
     * unflagged; they carry meaning only once this is set true.
     */
    protected boolean FHasUStar;
    protected String FUName;
    protected String FGName;
    protected String FDevMajor;
    protected String FDevMinor;
    protected String FPrefix;

    /**
     * A new entry is a regular file (type flag '0') with mode 0644, no owner and no ustar part.
     */
    public TElTarFileAttributes()
    {
        super();
        FFileSize = 0;
        FModifyTime = null;
        // 0644 is an octal literal, 420 in decimal: read and write for the owner, read only for
        // group and others.
        FMode = 0644;
        FFileTypeCode = '0';
        // Empty rather than null, so code that writes the name fields can take their length
        // without a null check.
        FLinkName = "";
        FUName = "";
        FGName = "";
        FDevMajor = "";
        FDevMinor = "";
        FPrefix = "";
    }

    public long getFileSize() { return FFileSize; }
    public void setFileSize(long value) { FFileSize = value; }
    public Date getModifyTime() { return FModifyTime; }
    public void setModifyTime(Date value) { FModifyTime = value; }
    public int getMode() { return FMode; }
    public void setMode(int value) { FMode = value; }
    public int getUID() { return FUID; }
    public void setUID(int value) { FUID = value; }
    public int getGID() { return FGID; }
    public void setGID(int value) { FGID = value; }
    public boolean getUIDAndGIDAvailable() { return FUIDAndGIDAvailable; }
    public void setUIDAndGIDAvailable(boolean value) { FUIDAndGIDAvailable = value; }
    public char getFileTypeCode() { return FFileTypeCode; }
    public void setFileTypeCode(char value) { FFileTypeCode = value; }
    public String getLinkName() { return FLinkName; }
    public void setLinkName(String value) { FLinkName = value; }
    public boolean getHasUStar() { return FHasUStar; }
    public void setHasUStar(boolean value) { FHasUStar = value; }
    public String getUName() { return FUName; }
    public void setUName(String value) { FUName = value; }
    public String getGName() { return FGName; }
    public void setGName(String value) { FGName = value; }
    public String getDevMajor() { return FDevMajor; }
    public void setDevMajor(String value) { FDevMajor = value; }
    public String getDevMinor() { return FDevMinor; }
    public void setDevMinor(String value) { FDevMinor = value; }
    public String getPrefix() { return FPrefix; }
    public void setPrefix(String value) { FPrefix = value; }
}
