/*
 * Converts between PDF library objects and plain values: build data to and from JSON objects,
 * permission objects to and from an eight-bit flag integer, version strings to and from an integer
 * of the form major*100+minor, and named page or empty-signature-field properties to strings. It
 * also finds system font directories and TrueType font files. Both results are cached as text in
 * static fields of ObnoRixHelper, so later calls reuse them instead of scanning again.
 * openSourceStream turns a file name, a stream or a byte buffer into a readable TElStream and
 * records any temporary copy in a list that deleteListedFiles can later remove and clear. Bad
 * input is reported through ValueUtils.throwHexError.
 */
package app.signing;

import java.io.File;
import java.io.InputStream;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElJsonValue;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBJsonType;
import obnorix.Base.TSBString;
import obnorix.PDF.TElOTFFileInfo;
import obnorix.PDF.TElPDFBuildData;
import obnorix.PDF.TElPDFDocument;
import obnorix.PDF.TElPDFPageInfo;
import obnorix.PDF.TElPDFPermissions;
import obnorix.PDF.TElPDFSignatureInfo;
import obnorix.PDF.TSBPDFColorSpaceType;

/** Helper functions for PDF documents, build data and font files. */
public abstract class PdfUtils
{
    /**
     * Returns the text of a JSON string value. A null entity, a non-value entity or a value of
     * another JSON type is rejected with error 0x100001 rather than converted.
     */
    public static String getJsonStringValue(TElJsonEntity jsonEntity)
    {
        // value should be string
        TElJsonValue jsonValue = null;
        if (!(jsonEntity instanceof TElJsonValue) || ((jsonEntity instanceof TElJsonValue) ? (TElJsonValue) jsonEntity : jsonValue).getValueType() != TSBJsonType.jsonString)
            ValueUtils.throwHexError(0x100001, "Invalid value");

        return ((jsonEntity instanceof TElJsonValue) ? (TElJsonValue) jsonEntity : jsonValue).getAsString();
    }

    /**
     * Boolean counterpart of getJsonStringValue: only a JSON boolean is accepted, so a string
     * "true" or a number 1 is rejected with the same error.
     */
    public static boolean getJsonBooleanValue(TElJsonEntity jsonEntity)
    {
        // value should be a boolean
        TElJsonValue jsonValue = null;
        if (!(jsonEntity instanceof TElJsonValue) || ((jsonEntity instanceof TElJsonValue) ? (TElJsonValue) jsonEntity : jsonValue).getValueType() != TSBJsonType.jsonBoolean)
            ValueUtils.throwHexError(0x100001, "Invalid value");

        return ((jsonEntity instanceof TElJsonValue) ? (TElJsonValue) jsonEntity : jsonValue).getAsBoolean();
    }

    /**
     * Copies the optional keys of jsonObject into buildData. A missing key leaves the matching
     * field as it was, while a key of the wrong JSON type throws. The key names match those
     * written by buildDataToJson.
     */
    public static void readBuildDataFromJson(TElJsonObject jsonObject, TElPDFBuildData buildData)
    {
        TElJsonEntity jsonEntity;

        jsonEntity = jsonObject.getValueIfExists("Name");
        if (jsonEntity != null)
            buildData.setModuleName(getJsonStringValue(jsonEntity));

        // The date text goes through ValueUtils.parseDateTime, the counterpart of the
        // formatDateTime call used when writing.
        jsonEntity = jsonObject.getValueIfExists("Date");
        if (jsonEntity != null)
            buildData.setBuildDate(ValueUtils.parseDateTime(getJsonStringValue(jsonEntity)));

        jsonEntity = jsonObject.getValueIfExists("R");
        if (jsonEntity != null)
        {
            TElJsonValue jsonValue = null;
            // The revision must be a JSON number; the result of getAsInteger is cast to int before
            // it is stored.
            if (!(jsonEntity instanceof TElJsonValue) || ((jsonEntity instanceof TElJsonValue) ? (TElJsonValue) jsonEntity : jsonValue).getValueType() != TSBJsonType.jsonNumber)
                ValueUtils.throwHexError(0x100001, "Invalid value");

            buildData.setRevisionNumber((int) ((jsonEntity instanceof TElJsonValue) ? (TElJsonValue) jsonEntity : jsonValue).getAsInteger());
        }

        jsonEntity = jsonObject.getValueIfExists("PreRelease");
        if (jsonEntity != null)
            buildData.setPreRelease(getJsonBooleanValue(jsonEntity));

        // Each array item must be a JSON string. Names are appended to buildData's existing OS
        // list, which is not cleared first, so entries already in the target are kept alongside
        // the new ones.
        TElJsonArray jsonArray = jsonObject.getArrayIfExists("OS");
        if (jsonArray != null)
        {
            int i, cnt = jsonArray.getLength();
            if (cnt > 0)
                for (i = 0; i < cnt; i++)
                    buildData.getOSes().add(getJsonStringValue(jsonArray.getItem(i)));
        }

        jsonEntity = jsonObject.getValueIfExists("NonEFontNoWarn");
        if (jsonEntity != null)
            buildData.setNonEmbeddedFontsNoWarn(getJsonBooleanValue(jsonEntity));

        jsonEntity = jsonObject.getValueIfExists("TrustedMode");
        if (jsonEntity != null)
            buildData.setTrustedMode(getJsonBooleanValue(jsonEntity));

        // "V" holds the minimum version number and gets the same number check and int cast as "R".
        jsonEntity = jsonObject.getValueIfExists("V");
        if (jsonEntity != null)
        {
            TElJsonValue jsonValue = null;
            if (!(jsonEntity instanceof TElJsonValue) || ((jsonEntity instanceof TElJsonValue) ? (TElJsonValue) jsonEntity : jsonValue).getValueType() != TSBJsonType.jsonNumber)
                ValueUtils.throwHexError(0x100001, "Invalid value");

            buildData.setMinimumVersionNumber((int) ((jsonEntity instanceof TElJsonValue) ? (TElJsonValue) jsonEntity : jsonValue).getAsInteger());
        }
    }

    /**
     * Builds a new JSON object from buildData. "Name" is always written, and every other key only
     * when it carries information: a non-empty date, a non-zero revision or minimum version, a
     * non-empty OS list, and each boolean only when its IsSet flag is true. readBuildDataFromJson
     * skips omitted keys, so after a round trip those fields keep whatever the target object
     * already held.
     */
    public static TElJsonObject buildDataToJson(TElPDFBuildData buildData)
    {
        TElJsonObject jsonObject = new TElJsonObject();

        SBJWCrypto.saveStringToJSON(jsonObject, "Name", buildData.getModuleName());

        if (!ValueUtils.isEmptyDate(buildData.getBuildDate()))
            SBJWCrypto.saveStringToJSON(jsonObject, "Date", ValueUtils.formatDateTime(buildData.getBuildDate()));
        if (buildData.getRevisionNumber() != 0)
            jsonObject.setIntegerValue("R", buildData.getRevisionNumber());
        // Testing the IsSet flag rather than the value keeps an explicit false distinct from a
        // flag that was never set.
        if (buildData.getPreReleaseIsSet())
            jsonObject.setBooleanValue("PreRelease", buildData.getPreRelease());

        if (buildData.getOSes().getCount() > 0)
            SBJWCrypto.saveStringListToJSON(jsonObject, "OS", buildData.getOSes());

        if (buildData.getNonEmbeddedFontsNoWarnIsSet())
            jsonObject.setBooleanValue("NonEFontNoWarn", buildData.getNonEmbeddedFontsNoWarn());
        if (buildData.getTrustedModeIsSet())
            jsonObject.setBooleanValue("TrustedMode", buildData.getTrustedMode());
        if (buildData.getMinimumVersionNumber() != 0)
            jsonObject.setIntegerValue("V", buildData.getMinimumVersionNumber());

        return jsonObject;
    }

    /**
     * Sets eight permissions from the low eight bits of value: 1 Annotations, 2 Assemble, 4
     * Extract, 8 ExtractAcc, 16 FillInForms, 32 HighQualityPrint, 64 LowQualityPrint, 128 Modify.
     * For example, value 5 (binary 101) enables Annotations and Extract and disables the other
     * six. Bits above 128 are ignored.
     */
    public static void setPermissionFlags(int value, TElPDFPermissions permissions)
    {
        // disableAll runs first, so the object starts cleared before the eight explicit setters
        // run.
        permissions.disableAll();
        permissions.setAnnotations((value & 1) == 1);
        permissions.setAssemble((value & 2) == 2);
        permissions.setExtract((value & 4) == 4);
        permissions.setExtractAcc((value & 8) == 8);
        permissions.setFillInForms((value & 16) == 16);
        permissions.setHighQualityPrint((value & 32) == 32);
        permissions.setLowQualityPrint((value & 64) == 64);
        permissions.setModify((value & 128) == 128);
    }

    /**
     * Inverse of setPermissionFlags with the same bit assignments. For example, Annotations and
     * Extract enabled with everything else off gives 1 | 4 = 5.
     */
    public static int getPermissionFlags(TElPDFPermissions permissions)
    {
        int value = 0;
        value |= permissions.getAnnotations() ? 1 : 0;
        value |= permissions.getAssemble() ? 2 : 0;
        value |= permissions.getExtract() ? 4 : 0;
        value |= permissions.getExtractAcc() ? 8 : 0;
        value |= permissions.getFillInForms() ? 16 : 0;
        value |= permissions.getHighQualityPrint() ? 32 : 0;
        value |= permissions.getLowQualityPrint() ? 64 : 0;
        value |= permissions.getModify() ? 128 : 0;

        return value;
    }

    /**
     * Encodes "major.minor" as major*100 + minor, with a single-digit minor scaled by ten so it
     * reads as tenths. For example, "1.7" gives 100 + 70 = 170, "1.15" gives 115, "2" gives 200
     * and "1." gives 100.
     */
    public static int parseVersionNumber(String version)
    {
        int dotPos = ValueUtils.indexOfString(version, ".");

        // Without a dot the whole string is the major number.
        if (dotPos < 0)
            return (int) ValueUtils.parseLongValue(version) * 100;
        else
        {
            int minorValue;
            int verLen = (version != null) ? version.length() : 0;
            // Tests whether any characters follow the dot; a trailing dot leaves the minor part at
            // 0.
            if (verLen > dotPos + 1)
            {
                String strMinor = ValueUtils.substringFrom(dotPos + 1, version);
                minorValue = (int) ValueUtils.parseLongValue(strMinor);
            }
            else
                minorValue = 0;

            // A minor of 7 becomes 70, so "1.7" and "1.70" both encode as 170, while "1.15" stays
            // 115.
            if (minorValue < 10)
                minorValue *= 10;

            String majorStr = ValueUtils.substringRange(0, dotPos, version);
            int majorValue = (int) ValueUtils.parseLongValue(majorStr);

            return majorValue * 100 + minorValue;
        }
    }

    /**
     * Reverses parseVersionNumber: 170 gives "1.7", 115 gives "1.15" and 200 gives "2.0". A minor
     * that is a multiple of ten is divided by ten, so 110 becomes "1.1", which parseVersionNumber
     * turns back into 110.
     */
    public static String formatVersionNumber(int version)
    {
        return Integer.toString(version / 100) + "." + Integer.toString((version % 100) % 10 == 0 ? (version % 100) / 10 : version % 100);
    }

    /**
     * Fills fontDirectories with the platform's font folders, or replaces its contents with the
     * list cached by an earlier call. On the first call, the whole list text is stored as the
     * cache, including any entries the caller had already placed in the list.
     */
    public static void collectFontDirectories(TElStringList fontDirectories)
    {
        // The reader works on the caller's list itself, so directories it loads from configuration
        // files land directly in fontDirectories.
        DirectoryListReader reader = new DirectoryListReader();
        reader.directories = fontDirectories;
        if (!ValueUtils.isNullOrEmpty(ObnoRixHelper.cachedFontDirectories))
        {
            // setText replaces the list rather than appending to it, and the early return skips
            // the cache write at the end.
            reader.directories.setText(ObnoRixHelper.cachedFontDirectories);
            return;
        }
        else
        {
            if (SBUtils.isWindowsOS())
            {
                // On Windows the system font folder comes from windir, with SystemRoot as the
                // fallback. If neither is set, only the per-user folder under LOCALAPPDATA can be
                // added.
                String sysFontRoot = System.getenv("windir");

                if (ValueUtils.isNullOrEmpty(sysFontRoot))
                    sysFontRoot = System.getenv("SystemRoot");

                if (!ValueUtils.isNullOrEmpty(sysFontRoot))
                    reader.directories.add(sysFontRoot + "\\Fonts");

                String userFontRoot = System.getenv("LOCALAPPDATA");

                if (!ValueUtils.isNullOrEmpty(userFontRoot))
                    reader.directories.add(userFontRoot + "\\Microsoft\\Windows\\Fonts");
            }
            else if (SBUtils.isMacOS())
            {
                // macOS gets three fixed folders; the last is stored with its leading "~" exactly
                // as written.
                reader.directories.add("/System/Library/Fonts/");
                reader.directories.add("/Library/Fonts/");
                reader.directories.add("~/Library/Fonts/");
            }
            else
            {
                // directories listed in the fontconfig configuration files
                reader.loadDirectories("/etc/fonts/fonts.conf");
                // The /usr/local fontconfig file is read after the standard one, so both locations
                // contribute their directories to the same list.
                reader.loadDirectories("/usr/local/etc/fonts/fonts.conf");

                // "/system/fonts" is added only when the configuration files did not already list
                // it, so it never appears twice from this step.
                if (reader.directories.indexOf("/system/fonts") < 0)
                    reader.directories.add("/system/fonts");
            }
        }
        // Caches the collected list so later calls take the early-return path above.
        ObnoRixHelper.cachedFontDirectories = reader.directories.getText();
    }

    /**
     * Fills fontFiles with name=path pairs for each .ttf file listed in the font directories. Each
     * key is the font's full name or, when that is empty, its PostScript name. The result is
     * cached like the directory list, and a cached result replaces the list's contents.
     */
    public static void collectTrueTypeFontFiles(TElStringList fontFiles)
    {
        if (!ValueUtils.isNullOrEmpty(ObnoRixHelper.cachedFontFiles))
            fontFiles.setText(ObnoRixHelper.cachedFontFiles);
        else
        {
            TElStringList directories = new TElStringList();
            TElCustomFileSystemAdapter adapter = new TElDiskFileSystemAdapter();
            adapter.setCaseSensitive(false);

            collectFontDirectories(directories);
            // Errors are caught per directory, so a missing or unreadable folder does not stop the
            // scan of the rest unless defaultExceptionHandler returns true and the error is
            // rethrown.
            for (int i = 0, cnt = directories.getCount(); i < cnt; i++)
                try
                {
                    TElVFSEntryInformationList entries = new TElVFSEntryInformationList();
                    // The "*.*" mask lists every entry, and the ttf filter is applied below. A
                    // non-zero result code becomes an error that the surrounding catch handles
                    // like any other failure.
                    int adapterResult = adapter.enumDirectoryEntries(directories.getString(i), "*.*", false, entries);
                    if (adapterResult != 0)
                        ValueUtils.throwHexError(adapterResult, "Failed to enumerate directory");

                    // Only regular files whose extension is "ttf" in any letter case, such as
                    // "Arial.TTF", are loaded.
                    for (int j = 0, cnt2 = entries.getCount(); j < cnt2; j++)
                        if ((entries.getItem(j).getFileType() == TSBFileType.sftFile) &&
                            ValueUtils.equalsIgnoreCaseNullable(SBStrUtils.sbExtractFileExt(entries.getItem(j).getFullName(), false), "ttf"))
                            try
                            {
                                TElOTFFileInfo fi = new TElOTFFileInfo();
                                // The full path is built from the directory, the adapter's
                                // separator and the entry name, then expanded by expandFileName;
                                // this expanded path is what the list stores.
                                String fn = SBStrUtils.expandFileName((directories.getString(i) + Character.toString(adapter.getPathSeparator()) + entries.getItem(j).getFullName()));
                                fi.loadFromFile(fn, false);
                                String name = fi.getFullFontName();
                                // Falls back to the PostScript name; a file that reports neither
                                // name is left out of the list.
                                if (ValueUtils.isNullOrEmpty(name))
                                    name = fi.getPostscriptName();

                                if (!ValueUtils.isNullOrEmpty(name))
                                {
                                    // Keys are font names, so when two files report the same name
                                    // the later file's path replaces the earlier one.
                                    fontFiles.setValue(name, fn);
                                }
                            }
                            catch (Exception e)
                            {
                                // A font file that fails to load is skipped and the scan goes on,
                                // unless defaultExceptionHandler returns true, in which case the
                                // error is rethrown.
                                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                                    throw e;
                            }
                }
                catch (Exception e)
                {
                    if (SBBaseClasses.defaultExceptionHandler(e, ""))
                        throw e;
                }

            // Caches the collected pairs so later calls copy them back instead of scanning the
            // disk.
            ObnoRixHelper.cachedFontFiles = fontFiles.getText();
        }
    }

    /**
     * Deletes every listed path that still exists, then empties the list. The finally block clears
     * the list even when a rethrown error ends the loop early.
     */
    public static void deleteListedFiles(TElStringList fileList)
    {
        try
        {
            for (int i = 0, cnt = fileList.getCount(); i < cnt; i++)
                try
                {
                    // Paths that no longer exist are passed over without error.
                    if (ValueUtils.isExistingFile(fileList.getString(i)))
                        new File(fileList.getString(i)).delete();
                }
                catch (Exception e)
                {
                    // A failure on one file is passed to defaultExceptionHandler and is rethrown
                    // only when it returns true; otherwise the loop moves on to the next path.
                    if (SBBaseClasses.defaultExceptionHandler(e, ""))
                        throw e;
                }
        }
        finally
        {
            fileList.clear();
        }
    }

    /**
     * Builds a temporary file name of the form tempDir + "sbxt" + hex digits + ".tmp" from a
     * random starting number, adding one to the number until no file of that name exists. Only the
     * name is returned; no file is created here.
     */
    public static String createUniqueTempPath(String tempDir)
    {
        // A trailing backslash is added when absent, so the "sbxt" prefix lands inside tempDir
        // instead of extending its last folder name.
        if (!SBStrUtils.stringEndsWith(tempDir, "\\"))
            tempDir += "\\";

        tempDir += "sbxt";
        int code = SBRandom.sbRndGenerate(Integer.MAX_VALUE);
        // The random number is formatted as hex with width 8 to form the variable part of the
        // name.
        String hex = SBUtils.intToHex(code, 8);
        String fileName = tempDir + hex + ".tmp";
        while (SBUtils.fileExists(fileName))
        {
            code++;
            hex = SBUtils.intToHex(code, 8);
            fileName = SBStrUtils.pathConcatenate(tempDir, hex + ".tmp");
        }

        return fileName;
    }

    /**
     * Turns one input source into a readable stream: a file name, a Java InputStream or, when both
     * are absent, a byte buffer. A file name together with a stream is rejected. A buffer passed
     * alongside either of them is ignored. The caller owns the returned stream.
     */
    public static TElStream openSourceStream(String inputFile, InputStream inputStream, byte[] inputBuffer, String tempDir,
                                      TElStringList tempfileList)
    {
        int i;

        // Fails with 0x100002 when no file name, no stream and no non-empty buffer are given.
        if (ValueUtils.isNullOrEmpty(inputFile) && inputStream == null && (inputBuffer == null || inputBuffer.length == 0))
            ValueUtils.throwHexError(0x100002, "Neither input filename nor an input stream have been provided");

        if (!ValueUtils.isNullOrEmpty(inputFile) && inputStream != null)
            ValueUtils.throwHexError(0x100002, "Either input filename or input stream should be specified, but not both");

        if (!ValueUtils.isNullOrEmpty(inputFile))
        {
            // A missing input file fails here, before any temporary name is reserved.
            if (!SBUtils.fileExists(inputFile))
                ValueUtils.throwHexError(0x1900001, "The input file does not exist");
        }

        if (!ValueUtils.isNullOrEmpty(inputFile))
        {
            // With a temp directory, the input file is copied and the returned stream reads the
            // copy, not the caller's original file.
            if (!ValueUtils.isNullOrEmpty(tempDir))
            {
                String tempfileName;

                try
                {
                    String fileName = (!ValueUtils.isNullOrEmpty(inputFile)) ? SBStrUtils.sbExtractFileName(inputFile) : "temp.tmp";
                    // The temporary name is derived from the input file name. For example,
                    // "report.pdf" becomes "report.tmp", then "report.tmp1", "report.tmp2" and so
                    // on while those names exist.
                    String tmpName = SBStrUtils.replaceExt(fileName, "tmp");
                    tempfileName = SBStrUtils.pathConcatenate(tempDir, tmpName);
                    i = 0;
                    while (SBUtils.fileExists(tempfileName))
                    {
                        i++;
                        tmpName = SBStrUtils.replaceExt(fileName, "tmp" + Integer.toString(i));
                        tempfileName = SBStrUtils.pathConcatenate(tempDir, tmpName);
                    }

                    // The name is recorded before the copy, so a caller that passes tempfileList
                    // to deleteListedFiles also removes a partial copy left by a failed copy.
                    tempfileList.add(tempfileName);
                }
                catch (Exception e)
                {
                    CodeUtils.throwWithMessage(e, "Failed to create a temporary file");
                    // This return is reached only if throwWithMessage comes back without throwing.
                    return null;
                }

                try
                {
                    SBUtils.copyFile(inputFile, tempfileName, false);
                }
                catch (Exception e)
                {
                    CodeUtils.throwWithMessage(e, "Failed to create a temporary file");
                    return null;
                }

                return new TElFileStream(tempfileName, 72);
            }
            else // using original file directly
            {
                // Without a temp directory the whole file is read into memory and the position is
                // rewound to 0 so reading starts at the first byte. The file stream is freed in
                // finally whether or not the copy succeeds.
                TElFileStream fs = new TElFileStream(inputFile, 66);
                try
                {
                    TElMemoryStream ms = new TElMemoryStream();
                    SBStreams.copyStream(fs, ms, 0, SBStreams.streamSize(fs), false);
                    SBStreams.setStreamPosition(ms, 0);
                    return ms;
                }
                finally
                {
                    fs.Free();
                }
            }
        }
        else if (inputStream == null)
            return CodeUtils.toMemoryStream(inputBuffer);
        else
        {
            // Stream input is buffered in memory when no temp directory is given, otherwise in a
            // temporary file under tempDir.
            if (ValueUtils.isNullOrEmpty(tempDir))
                return new TElMemoryStream(inputStream);
            else
                return new TElTempFileStream(tempDir, inputStream);
        }
    }

    /**
     * Answers a named page query. "PageInfoCount" gives the page count. Any other name starting
     * with "PageInfo" (in any case) is split by ObnoRixHelper.parseIndexedProperty into a page
     * index and a property such as Width, Rotate or CropLLX. Numbers come back as decimal strings
     * and flags as "True" or "False". An unknown name throws 0x100004.
     */
    public static String getPageInfoProperty(TElPDFDocument document, String name)
	{
		String result = "";

		long lRes = 0;

		if (ValueUtils.equalsIgnoreCaseNullable(name, "PageInfoCount"))
			lRes = (document == null) ? 0 : document.getPageInfoCount();
		else if (SBStrUtils.stringStartsWith(name, "PageInfo", true))
		{
			// With no document an indexed query yields "", while the count query above yields "0".
			if (document == null)
				return "";

			// Removes the 8-character "PageInfo" prefix so only the indexed part is parsed.
			name = SBStrUtils.stringRemove(name, 1, 8);

			TSBString baseName = new TSBString();
			TSBInteger index = new TSBInteger();
			// The page count is passed in with the remaining name; the index it yields selects the
			// page read below.
			ObnoRixHelper.parseIndexedProperty(baseName, index, name, document.getPageInfoCount());

			TElPDFPageInfo pageInfo = document.getPageInfo(index.value);

			// Width, Height and Rotate are taken as they are. Box coordinates are doubles rounded
			// to the nearest integer, so 595.5 becomes 596 and 841.2 becomes 841.
			if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "Width"))
				lRes = pageInfo.getWidth();
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "Height"))
				lRes = pageInfo.getHeight();
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "Rotate"))
				lRes = pageInfo.getRotate();
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "CropBoxEmpty"))
			{
				// CropBoxEmpty returns early as text, bypassing the numeric conversion at the end.
				result = (pageInfo.cropBoxEmpty()) ? "True" : "False";
				return result;
			}
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "CropLLX"))
				lRes = (int) Math.round(pageInfo.getCropLLX());
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "CropLLY"))
				lRes = (int) Math.round(pageInfo.getCropLLY());
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "CropURX"))
				lRes = (int) Math.round(pageInfo.getCropURX());
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "CropURY"))
				lRes = (int) Math.round(pageInfo.getCropURY());
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "MediaLLX"))
				lRes = (int) Math.round(pageInfo.getMediaLLX());
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "MediaLLY"))
				lRes = (int) Math.round(pageInfo.getMediaLLY());
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "MediaURX"))
				lRes = (int) Math.round(pageInfo.getMediaURX());
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "MediaURY"))
				lRes = (int) Math.round(pageInfo.getMediaURY());
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "UserUnit"))
			{
				// UserUnit keeps its fraction through Double.toString; for example, 1.0 becomes
				// "1.0".
				result = Double.toString(pageInfo.getUserUnit());
				return result;
			}
			else
				ValueUtils.throwHexError(0x100004, "Invalid property name");
		}
		else
			ValueUtils.throwHexError(0x100004, "Invalid property name");

		// Every branch that did not return has stored an integer in lRes, which is printed in
		// decimal here.
		result = Long.toString(lRes);
		return result;
	}

	/**
	 * Same query scheme for empty signature fields: "EmptySignatureFieldCount", or that prefix
	 * followed by an indexed property. Results are numbers, "True" or "False", plain text, or
	 * comma-joined keyword lists built from bit masks. An unknown name throws 0x100004.
	 */
	public static String getEmptySignatureFieldProperty(TElPDFDocument document, String name)
	{
		String result = "";

		long lRes = 0;

		if (ValueUtils.equalsIgnoreCaseNullable(name, "EmptySignatureFieldCount"))
			lRes = (document == null) ? 0 : document.getEmptySignatureFieldCount();
		else if (SBStrUtils.stringStartsWith(name, "EmptySignatureField", true))
		{
			if (document == null)
				return "";

			// Removes the 19-character "EmptySignatureField" prefix before parsing the index.
			name = SBStrUtils.stringRemove(name, 1, 19);

			TSBString baseName = new TSBString();
			TSBInteger index = new TSBInteger();
			ObnoRixHelper.parseIndexedProperty(baseName, index, name, document.getEmptySignatureFieldCount());

			TElPDFSignatureInfo signatureInfo = document.getEmptySignatureField(index.value);

			if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "Width"))
				lRes = signatureInfo.getWidth();
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "Height"))
				lRes = signatureInfo.getHeight();
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "ViewWidth"))
			{
				// Swaps to the field's height when its page is rotated 90 or 270. For example, a
				// field 200 wide and 50 high on a page rotated 90 gives ViewWidth 50 and
				// ViewHeight 200. A page index outside the document, or a rotation of 0 or 180,
				// keeps the unrotated size.
				int width = 0;
				if (signatureInfo.getPage() >= 0 && signatureInfo.getPage() < document.getPageInfoCount())
				{
					TElPDFPageInfo pageInfo = document.getPageInfo(signatureInfo.getPage());
					if ((pageInfo.getRotate() == 90) || (pageInfo.getRotate() == 270))
						width = signatureInfo.getHeight();
					else
						width = signatureInfo.getWidth();
				}
				else
					width = signatureInfo.getWidth();

				lRes = width;
			}
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "ViewHeight"))
			{
				// Mirror of ViewWidth: the field's width is used when the page is rotated 90 or
				// 270.
				int height = 0;
				if (signatureInfo.getPage() >= 0 && signatureInfo.getPage() < document.getPageInfoCount())
				{
					TElPDFPageInfo pageInfo = document.getPageInfo(signatureInfo.getPage());
					if ((pageInfo.getRotate() == 90) || (pageInfo.getRotate() == 270))
						height = signatureInfo.getWidth();
					else
						height = signatureInfo.getHeight();
				}
				else
					height = signatureInfo.getHeight();

				lRes = height;
			}
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "OffsetX"))
				lRes = signatureInfo.getOffsetX();
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "OffsetY"))
				lRes = signatureInfo.getOffsetY();
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "Page"))
				lRes = signatureInfo.getPage();
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "Invisible"))
				return (signatureInfo.getInvisible()) ? "True" : "False";
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "AddRevInfo"))
				return (signatureInfo.getAddRevInfo()) ? "True" : "False";
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "LegalAttestations"))
				return signatureInfo.getLegalAttestations().getText();
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "TimestampRequired"))
				return (signatureInfo.getTimestampRequired()) ? "True" : "False";
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "TSPURL"))
				return signatureInfo.getTSPURL();
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "FieldName") || ValueUtils.equalsIgnoreCaseNullable(baseName.value, "Name"))
				return signatureInfo.getFieldName();
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "FieldFlags") || ValueUtils.equalsIgnoreCaseNullable(baseName.value, "Flags"))
			{
				// Bits 1, 2 and 4 map to "readonly", "required" and "noexport", joined in that
				// order. For example, flags 5 give "readonly,noexport", and 0 gives "".
				if ((signatureInfo.getFieldFlags() & 1) > 0)
					result = "readonly";

				if ((signatureInfo.getFieldFlags() & 2) > 0)
				{
					// A comma is added only when something was already collected, so the list
					// never starts with a comma.
					result = (ValueUtils.isNullOrEmpty(result) ? "" : result + ",") + "required";
				}

				if ((signatureInfo.getFieldFlags() & 4) > 0)
				{
					result = (ValueUtils.isNullOrEmpty(result) ? "" : result + ",") + "noexport";
				}
				return result;
			}
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "MappingName"))
				return signatureInfo.getMappingName();
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "AlternateName"))
				return signatureInfo.getAlternateName();
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "RequiredConstraints"))
			{
				// Nine bits from 0x1 to 0x100 map in order to the keywords below. For example,
				// 0x21 gives "filter,addrevinfo".
				if ((signatureInfo.getRequiredConstraints() & 1) > 0)
					result = "filter";

				if ((signatureInfo.getRequiredConstraints() & 2) > 0)
					result = (ValueUtils.isNullOrEmpty(result) ? "" : result + ",") + "subfilter";

				if ((signatureInfo.getRequiredConstraints() & 4) > 0)
					result = (ValueUtils.isNullOrEmpty(result) ? "" : result + ",") + "v";

				if ((signatureInfo.getRequiredConstraints() & 8) > 0)
					result = (ValueUtils.isNullOrEmpty(result) ? "" : result + ",") + "reasons";

				if ((signatureInfo.getRequiredConstraints() & 0x10) > 0)
					result = (ValueUtils.isNullOrEmpty(result) ? "" : result + ",") + "legalattestation";

				if ((signatureInfo.getRequiredConstraints() & 0x20) > 0)
					result = (ValueUtils.isNullOrEmpty(result) ? "" : result + ",") + "addrevinfo";

				if ((signatureInfo.getRequiredConstraints() & 0x40) > 0)
					result = (ValueUtils.isNullOrEmpty(result) ? "" : result + ",") + "digestmethod";

				if ((signatureInfo.getRequiredConstraints() & 0x80) > 0)
					result = (ValueUtils.isNullOrEmpty(result) ? "" : result + ",") + "lockdocument";

				if ((signatureInfo.getRequiredConstraints() & 0x100) > 0)
					result = (ValueUtils.isNullOrEmpty(result) ? "" : result + ",") + "appearancefilter";

				return result;
			}
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "RequiredFilter"))
				return signatureInfo.getRequiredFilter();
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "RequiredSubfilters"))
				return signatureInfo.getRequiredSubfilters().getText();
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "RequiredDigestAlgorithms"))
			{
				// A null array counts as empty. Entries equal to 0x7FFF are skipped, and the rest
				// are named by CryptoMappings.hashAlgorithmNameFromId and joined with commas.
				for (int j = 0, cnt = (signatureInfo.getRequiredDigestAlgorithms() == null) ? 0 : signatureInfo.getRequiredDigestAlgorithms().length; j < cnt; j++)
					if (signatureInfo.getRequiredDigestAlgorithms()[j] != 0x7FFF)
					{
						if (!ValueUtils.isNullOrEmpty(result))
							result += ",";

						result = result + CryptoMappings.hashAlgorithmNameFromId(signatureInfo.getRequiredDigestAlgorithms()[j]);
					}
				return result;
			}
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "RequiredReasons"))
				return signatureInfo.getRequiredReasons().getText();
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "RequiredLockAction"))
			{
				// Codes 1, 2 and 3 map to "all", "include" and "exclude"; any other value yields
				// "".
				if (signatureInfo.getRequiredLockAction() == 1)
					result = "all";
				else if (signatureInfo.getRequiredLockAction() == 2)
					result = "include";
				else if (signatureInfo.getRequiredLockAction() == 3)
					result = "exclude";
				return result;
			}
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "RequiredLockFields"))
				return signatureInfo.getRequiredLockFields().getText();
			else if (ValueUtils.equalsIgnoreCaseNullable(baseName.value, "RequiredAllowedChanges"))
			{
				// Bit 1 is "fillinforms" and bit 2 is "comment", so 3 gives "fillinforms,comment".
				if ((signatureInfo.getRequiredAllowedChanges() & 1) > 0)
					result = "fillinforms";

				if ((signatureInfo.getRequiredAllowedChanges() & 2) > 0)
					result = (ValueUtils.isNullOrEmpty(result) ? "" : result + ",") + "comment";

				return result;
			}
			else
				ValueUtils.throwHexError(0x100004, "Invalid property name");
		}
		else
			ValueUtils.throwHexError(0x100004, "Invalid property name");

		// Only the Width, Height, ViewWidth, ViewHeight, OffsetX, OffsetY and Page branches reach
		// this point; each stored an integer in lRes.
		result = Long.toString(lRes);
		return result;
	}

	/**
	 * Maps a color space name case-insensitively: null, empty or "none" give pcstNone, and "RGB",
	 * "Gray" and "CMYK" give their types. Any other text throws ErrorCodeException with code
	 * 0x100004.
	 */
	public static TSBPDFColorSpaceType parseColorSpaceType(String type)
	{
		if (ValueUtils.isNullOrEmpty(type) || ValueUtils.equalsIgnoreCaseNullable(type, "none"))
			return TSBPDFColorSpaceType.pcstNone;
		else if (ValueUtils.isNullOrEmpty(type) || ValueUtils.equalsIgnoreCaseNullable(type, "RGB"))
			return TSBPDFColorSpaceType.pcstRGB;
		else if (ValueUtils.isNullOrEmpty(type) || ValueUtils.equalsIgnoreCaseNullable(type, "Gray"))
			return TSBPDFColorSpaceType.pcstGray;
		else if (ValueUtils.isNullOrEmpty(type) || ValueUtils.equalsIgnoreCaseNullable(type, "CMYK"))
			return TSBPDFColorSpaceType.pcstCMYK;
		else
			throw new ErrorCodeException(0x100004, "Invalid value", null);
	}
}
