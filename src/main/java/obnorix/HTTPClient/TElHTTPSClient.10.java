package obnorix.HTTPClient;

import m.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObjectList;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

/**
 * Client that sends an HTTPS POST whose body is a list of streams sent in order.
 */
public class TElHTTPSClient extends TElCustomSimpleSSLClient
{
	protected TSBObjectList FDataStreams = new TSBObjectList();
	protected TElHTTPRequestParams FRequestParameters;

	/**
	 * Builds the body from Fields, plus an optional file part, into FDataStreams, then sends it.
	 * Without Content the body is URL-encoded fields; with Content it is multipart/form-data. The
	 * result of performRequest is returned and logged.
	 */
	public final int postWebForm(String URL, TElStringList Fields, String FileField, String FileName, TElStream Content, String ContentType, boolean CloseStream, String Charset)
	{
		int Result = 0;
		int i = 0;
		byte[] a = null;
		String kvp = "";
		TSBBoolean hasEquals = new TSBBoolean();
		String Name = "";
		String Value = "";
		String Boundary = "";
		byte[] b = null;
		String c = "";
		String d = "";
		TElMemoryStream ms = null;
		TElDumper dumper = SBDumper.Dumper;
		// Logging runs only when a dumper exists and its level is not zero; the file bytes are
		// dumped only at trace level.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] tempVar = new String[1];
				ArrayHelper.initElement(tempVar, 0);
				tempVar[0] = "";
				ArrayHelper.concat(tempVar, "URL: ", URL);
				dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", tempVar[0]);
				dumper = SBDumper.Dumper;
				if (Fields == null)
					dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", "Fields: empty");
				else
				{
					dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", "Fields:");
					for (i = 0; i < Fields.getCount(); i++)
						SBDumper.Dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", Fields.getString(i));
				}
				dumper = SBDumper.Dumper;
				String[] tempVar2 = new String[1];
				ArrayHelper.initElement(tempVar2, 0);
				tempVar2[0] = "";
				ArrayHelper.concat(tempVar2, "FileField: ", FileField);
				dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", tempVar2[0]);
				dumper = SBDumper.Dumper;
				String[] tempVar3 = new String[1];
				ArrayHelper.initElement(tempVar3, 0);
				tempVar3[0] = "";
				ArrayHelper.concat(tempVar3, "FileName: ", FileName);
				dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", tempVar3[0]);
				if (Content == null)
					SBDumper.Dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", "Content: empty");
				else
				{
					TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
					SBDumper.Dumper.writeString(ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", "FileStream:");
					SBDumper.Dumper.writeBinary(ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", Content);
				}
				dumper = SBDumper.Dumper;
				String[] tempVar4 = new String[1];
				ArrayHelper.initElement(tempVar4, 0);
				tempVar4[0] = "";
				ArrayHelper.concat(tempVar4, "ContentType: ", ContentType);
				dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", tempVar4[0]);
				dumper = SBDumper.Dumper;
				String[] tempVar5 = new String[1];
				ArrayHelper.initElement(tempVar5, 0);
				tempVar5[0] = "";
				ArrayHelper.concat(tempVar5, "Charset: ", Charset);
				dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", tempVar5[0]);
				dumper = SBDumper.Dumper;
				String[] tempVar6 = new String[1];
				ArrayHelper.initElement(tempVar6, 0);
				tempVar6[0] = "";
				ArrayHelper.concat(tempVar6, "CloseStream: ", SBUtils.sbBoolToStr(CloseStream));
				dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", tempVar6[0]);
			}
		TSBBoolean.assign(false).fpcDeepCopy(hasEquals);
		// Streams left over from an earlier request must not be sent again with this body.
		FDataStreams.clear();
		// The length is not computed here; -1 is set before any stream is added.
		FRequestParameters.setContentLength(-1L);
		// With no Content the body is URL-encoded pairs. If Fields is null, no stream is added and
		// the body is empty.
		if (Content == null)
		{
			if (!SBStrUtils.stringIsEmpty(ContentType))
				FRequestParameters.setContentType(ContentType);
			else
				FRequestParameters.setContentType("application/x-www-form-urlencoded");
			if (Fields != null)
			{
				b = new byte[0];
				for (i = 0; i < Fields.getCount(); i++)
				{
					kvp = Fields.getString(i);
					String[] tempVar7 = new String[1];
					ArrayHelper.initElement(tempVar7, 0);
					tempVar7[0] = Name;
					String[] tempVar8 = new String[1];
					ArrayHelper.initElement(tempVar8, 0);
					tempVar8[0] = Value;
					splitParam(kvp, tempVar7, tempVar8, hasEquals);
					Name = tempVar7[0];
					Value = tempVar8[0];
					// When splitParam reports no '=', a name ending in '=' is handled apart from a
					// bare name.
					if (!TSBBoolean.assign(hasEquals))
					{
						if ((Name).charAt((Name == null ? 0 : Name.length()) - 1) != (char) '=')
							d = SBEncoding.urlEncode(Name, Charset);
						else
						{
							c = SBStrUtils.stringSubstring((Name), 1, Name.length() - 1);
							{
								String[] tempVar9 = new String[1];
								ArrayHelper.initElement(tempVar9, 0);
								tempVar9[0] = d;
								ArrayHelper.concat(tempVar9, SBEncoding.urlEncode(c, Charset), "=");
								d = tempVar9[0];
							}
							{
								String[] tempVar10 = new String[1];
								ArrayHelper.initElement(tempVar10, 0);
								tempVar10[0] = c;
								SBUtils.releaseString(tempVar10);
							}
						}
					}
					else
					{
						String[] tempVar11 = new String[1];
						ArrayHelper.initElement(tempVar11, 0);
						tempVar11[0] = d;
						String[] tempVar12 = new String[3];
						ArrayHelper.initElement(tempVar12, 0);
						tempVar12[0] = SBEncoding.urlEncode(Name, Charset);
						tempVar12[1] = "=";
						tempVar12[2] = SBEncoding.urlEncode(Value, Charset);
						ArrayHelper.concatAll(tempVar11, tempVar12);
						d = tempVar11[0];
					}
					// Pairs are joined with '&', with none before the first, e.g. "a=1&b=2".
					if (i != 0)
					{
						String[] tempVar13 = new String[1];
						ArrayHelper.initElement(tempVar13, 0);
						tempVar13[0] = "";
						ArrayHelper.concat(tempVar13, "&", d);
						a = SBUtils.bytesOfString(tempVar13[0]);
					}
					else
						a = SBUtils.bytesOfString(d);
					byte[] joined = SBUtils.sbConcatArrays(b, a);
					{
						byte[][] tempVar14 = new byte[1][];
						ArrayHelper.initByteElement(tempVar14, 0);
						tempVar14[0] = b;
						SBUtils.releaseArray(tempVar14);
					}
					{
						byte[][] tempVar15 = new byte[1][];
						ArrayHelper.initByteElement(tempVar15, 0);
						tempVar15[0] = a;
						SBUtils.releaseArray(tempVar15);
					}
					b = joined;
				}
				// The memory stream is added with true, so the list owns it; position 0 makes it
				// read from the start.
				ms = new TElMemoryStream();
				ms.write(b, 0, b != null ? b.length : 0);
				{
					byte[][] tempVar16 = new byte[1][];
					ArrayHelper.initByteElement(tempVar16, 0);
					tempVar16[0] = b;
					SBUtils.releaseArray(tempVar16);
				}
				ms.setPosition(0L);
				FDataStreams.add_2(new TElDataStream(ms, true));
			}
		}
		else
		{
			// Without a given type, the file part is labelled application/octet-stream.
			if (SBStrUtils.stringIsEmpty(ContentType))
				ContentType = "application/octet-stream";
			// prepare content type & boundary
			Boundary = "-----------------------------114782935826962";
			{
				String[] tempVar17 = new String[1];
				ArrayHelper.initElement(tempVar17, 0);
				tempVar17[0] = "";
				// Body delimiters use Boundary as it is. Under the multipart rule a delimiter is
				// "--" plus the header's boundary, so the value taken here must be Boundary
				// without its first two dashes. Keep the literal and these bounds in step.
				ArrayHelper.concat(tempVar17, "multipart/form-data; boundary=", SBStrUtils.stringSubstring(Boundary, 3, 42));
				FRequestParameters.setContentType(tempVar17[0]);
			}
			// prepare header
			b = new byte[0];
			// Each field becomes its own part ahead of the file part. A field without '=' is sent
			// with an empty value.
			if (Fields != null && Fields.getCount() > 0)
			{
				for (i = 0; i < Fields.getCount(); i++)
				{
					kvp = Fields.getString(i);
					String[] tempVar18 = new String[1];
					ArrayHelper.initElement(tempVar18, 0);
					tempVar18[0] = Name;
					String[] tempVar19 = new String[1];
					ArrayHelper.initElement(tempVar19, 0);
					tempVar19[0] = Value;
					splitParam(kvp, tempVar18, tempVar19, hasEquals);
					Name = tempVar18[0];
					Value = tempVar19[0];
					if (TSBBoolean.not(hasEquals))
						Value = "";
					d = encodeFormData(Name, Value, Boundary);
					// Field parts are written as UTF-8, while the other parts use bytesOfString.
					a = SBStrUtils.strToUTF8(d);
					byte[] joined = SBUtils.sbConcatArrays(b, a);
					{
						byte[][] tempVar20 = new byte[1][];
						ArrayHelper.initByteElement(tempVar20, 0);
						tempVar20[0] = b;
						SBUtils.releaseArray(tempVar20);
					}
					{
						byte[][] tempVar21 = new byte[1][];
						ArrayHelper.initByteElement(tempVar21, 0);
						tempVar21[0] = a;
						SBUtils.releaseArray(tempVar21);
					}
					b = joined;
				}
			}
			ms = new TElMemoryStream();
			ms.write(b, 0, b != null ? b.length : 0);
			{
				byte[][] tempVar22 = new byte[1][];
				ArrayHelper.initByteElement(tempVar22, 0);
				tempVar22[0] = b;
				SBUtils.releaseArray(tempVar22);
			}
			ms.setPosition(0L);
			// The stream order is the body order: field parts, file-part headers, file content,
			// then the closing delimiter. Reordering the adds breaks the body.
			FDataStreams.add_2(new TElDataStream(ms, true));
			// prepare middle
			ms = new TElMemoryStream();
			{
				String[] tempVar23 = new String[1];
				ArrayHelper.initElement(tempVar23, 0);
				tempVar23[0] = "";
				String[] tempVar24 = new String[11];
				ArrayHelper.initElement(tempVar24, 0);
				tempVar24[0] = Boundary;
				tempVar24[1] = "\r\n";
				tempVar24[2] = "Content-Disposition: form-data; name=\"";
				// Field and file names are encoded with Charset; the blank line after Content-Type
				// ends the part headers.
				tempVar24[3] = encodeFieldValue(FileField, Charset);
				tempVar24[4] = "\"; filename=\"";
				tempVar24[5] = encodeFieldValue(FileName, Charset);
				tempVar24[6] = "\"";
				tempVar24[7] = "\r\n";
				tempVar24[8] = "Content-Type: ";
				tempVar24[9] = ContentType;
				tempVar24[10] = "\r\n\r\n";
				ArrayHelper.concatAll(tempVar23, tempVar24);
				b = SBUtils.bytesOfString(tempVar23[0]);
			}
			ms.write(b, 0, b != null ? b.length : 0);
			ms.setPosition(0L);
			FDataStreams.add_2(new TElDataStream(ms, true));
			// prepare file stream
			FDataStreams.add_2(new TElDataStream(Content, CloseStream));
			// prepare ending
			{
				String[] tempVar25 = new String[1];
				ArrayHelper.initElement(tempVar25, 0);
				tempVar25[0] = "";
				String[] tempVar26 = new String[4];
				ArrayHelper.initElement(tempVar26, 0);
				tempVar26[0] = "\r\n";
				tempVar26[1] = Boundary;
				// The CRLF before Boundary ends the file data, and the trailing "--" marks the
				// final delimiter of the body.
				tempVar26[2] = "--";
				tempVar26[3] = "\r\n";
				ArrayHelper.concatAll(tempVar25, tempVar26);
				b = SBUtils.bytesOfString(tempVar25[0]);
			}
			ms = new TElMemoryStream();
			ms.write(b, 0, b != null ? b.length : 0);
			{
				byte[][] tempVar27 = new byte[1][];
				ArrayHelper.initByteElement(tempVar27, 0);
				tempVar27[0] = b;
				SBUtils.releaseArray(tempVar27);
			}
			ms.setPosition(0L);
			FDataStreams.add_2(new TElDataStream(ms, true));
		}
		Result = performRequest(2, URL);
		String[] tempVar28 = new String[1];
		ArrayHelper.initElement(tempVar28, 0);
		tempVar28[0] = Boundary;
		SBUtils.releaseString(tempVar28);
		String[] tempVar29 = new String[1];
		ArrayHelper.initElement(tempVar29, 0);
		tempVar29[0] = Name;
		SBUtils.releaseString(tempVar29);
		String[] tempVar30 = new String[1];
		ArrayHelper.initElement(tempVar30, 0);
		tempVar30[0] = Value;
		SBUtils.releaseString(tempVar30);
		String[] tempVar31 = new String[1];
		ArrayHelper.initElement(tempVar31, 0);
		tempVar31[0] = d;
		SBUtils.releaseString(tempVar31);
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] tempVar32 = new String[1];
				ArrayHelper.initElement(tempVar32, 0);
				tempVar32[0] = "";
				ArrayHelper.concat(tempVar32, "Result: ", SBStrUtils.intToStr(Result));
				dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", tempVar32[0]);
			}
		return Result;
	}

} // TElHTTPSClient
