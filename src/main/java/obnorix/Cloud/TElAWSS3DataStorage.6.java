package obnorix.Cloud;
import app.crypto.support.DestructibleObject;
import support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

public class TElAWSS3DataStorage extends TElCustomDataStorage
{
	protected TElHTTPSClient FHTTPClient;
	
	protected TElMemoryStream FOutputStream;
	
	protected TElStringList FAWSHeaders;
	
	protected boolean FUseVersion4Signatures;
	
	@Override
	public void dsRawReadBlock(long offset, long size, TElStream stream, long[] bytesRead, TElCustomDataStorageObject obj, DestructibleObject request, TSBDataStorageProgressFunc progress) {
		try {
			String key;
			String bucketName;
			TElStringList headers;
			TElAWSS3DataStorageObject awsobj;
			String range;
			String  etag;
			TSBDataStorageProgressFunc prf = ProgressFuncCopier.copyProgressFunc(progress);
			// Log messages are built only when a dumper exists and its level is above zero.
			if ( ( SBDumper.Dumper != null) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) )
			{
				String[] msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("Offset: ", SBStrUtils.intToStr(offset), msg);
				SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawReadBlock", msg[0]);
				String[] msg1 = new String[1];
				ArrayHelper.initStrings(msg1, 0);
				msg1[0] = "";
				ArrayHelper.concat("Size: ", SBStrUtils.intToStr(size), msg1);
				SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawReadBlock", msg1[0]);
			}
			dsStartOperation(TSBDataStorageOperation.dsoRead);
			// The request must be null or a TElAWSS3ObjectReadParams. When it is null, obj must be
			// a TElAWSS3DataStorageObject or error 129030 is raised.
			TElAWSS3ObjectReadParams params = (TElAWSS3ObjectReadParams) request;
			if ( params == null ) {
			  if (obj instanceof TElAWSS3DataStorageObject) {
	             awsobj = (TElAWSS3DataStorageObject) obj;
			  } else throw new EElAWSS3DataStorageError( 129030, "Bad parameters" );
			  if ( ( SBDumper.Dumper != null) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) ) {
				String[] msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("Key: ", awsobj.getKey(), msg);
			  	SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawReadBlock", msg[0]);
				String[] msg1 = new String[1];
				ArrayHelper.initStrings(msg1, 0);
				msg1[0] = "";
				ArrayHelper.concat("BucketName: ", awsobj.getBucketName(), msg1);
			  	SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawReadBlock", msg1[0]);
			  }
			  // Only the key goes through encodeKey, not the bucket name. The logged key is the
			  // unencoded one.
			  key = encodeKey(((TElAWSS3DataStorageObject)awsobj).getKey());
			  bucketName =  ((TElAWSS3DataStorageObject)awsobj).getBucketName();
			} else {
				if ( ( SBDumper.Dumper != null ) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) ) {
					String[] msg = new String[1];
					ArrayHelper.initStrings(msg, 0);
					msg[0] = "";
					ArrayHelper.concat("Key: ", params.getKey(), msg);
					SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawReadBlock", msg[0]);
					String[] msg1 = new String[1];
					ArrayHelper.initStrings(msg1, 0);
					msg1[0] = "";
					ArrayHelper.concat("BucketName: ", params.getBucketName(), msg1);
					SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawReadBlock", msg1[0]);
				}
				key = encodeKey(params.getKey());
				bucketName =  params.getBucketName();
			}
			TElStream ps = createProxyStream( stream, size, false, prf);
			try 
			{
				headers = new TElStringList();
				try 
				{
					if (( params != null ) && ( params.getHeaders() != null ))
					{
						for ( int i = 0; i < params.getHeaders().getCount(); i++ )
							headers.add( params.getHeaders().getString(i) );
					}

					// Range header rules, with both values at -1 meaning no header and the whole
					// object. Offset 100 and size 50 give "bytes=100-149". Offset -1 and size 50
					// give "bytes=0-49". Offset 100 and size -1 give the open range "bytes=100-".
					if ( ( offset != -1 ) || ( size != -1 ) )
					{
						if ( offset == -1 )
							offset = 0;
						String[] rangeOut = new String[1];
						ArrayHelper.initStrings(rangeOut, 0);
						rangeOut[0] = "bytes=";
						String[] rangeParts = new String[3];
						ArrayHelper.initStrings(rangeParts, 0);
						rangeParts[0] = "bytes=";
						rangeParts[1] = SBStrUtils.intToStr(offset);
						rangeParts[2] = "-";
						ArrayHelper.concatAll(rangeOut, rangeParts);
						range = rangeOut[0];
						if ( size != -1 )
						{
							String[] rangeEnd = new String[1];
							ArrayHelper.initStrings(rangeEnd, 0);
							rangeEnd[0] = range;
							ArrayHelper.concat(range, SBStrUtils.intToStr(offset + size - 1), rangeEnd);
							range = rangeEnd[0];
						}
						String[] rangeHeader = new String[1];
						ArrayHelper.initStrings(rangeHeader, 0);
						rangeHeader[0] = "";
						ArrayHelper.concat("Range:", range, rangeHeader);
						headers.add( rangeHeader[0] );
					}

					// Ordinals 3, 1, 4 and 2 map to If-Match, If-Modified-Since, If-None-Match and
					// If-Unmodified-Since. Any other condition adds no header, and at most one is
					// ever sent.
					if (( params != null ) && ( params.getCondition().fpcOrdinal() == 3 ))
					{
						String[] cond = new String[1];
						ArrayHelper.initStrings(cond, 0);
						cond[0] = "";
						ArrayHelper.concat("If-Match: ", params.getETag(), cond);
						headers.add( cond[0] );
					}
					else
					  if (( params != null ) && ( params.getCondition().fpcOrdinal() == 1 ))
					  {
							String date = SBXMLUtils.dateTimeToXMLString(params.getDateTime());
							String[] cond = new String[1];
							ArrayHelper.initStrings(cond, 0);
							cond[0] = "";
							ArrayHelper.concat("If-Modified-Since: ", date, cond);
							headers.add( cond[0] );
					  }
					else
					  if (( params != null ) && ( params.getCondition().fpcOrdinal() == 4 ))
					  {
							String[] cond = new String[1];
							ArrayHelper.initStrings(cond, 0);
							cond[0] = "";
							ArrayHelper.concat("If-None-Match: ", params.getETag(), cond);
							headers.add( cond[0] );
					  }
					else
					  if (( params != null ) && ( params.getCondition().fpcOrdinal() == 2 ))
					  {
							String date = SBXMLUtils.dateTimeToXMLString(params.getDateTime());
							String[] cond = new String[1];
							ArrayHelper.initStrings(cond, 0);
							cond[0] = "";
							ArrayHelper.concat("If-Unmodified-Since: ", date, cond);
							headers.add( cond[0] );
					  }

					// A GET has no body, so the version 4 signature is computed over the hash of
					// empty data.
					byte[] emptydata_v4hash = getEmptyDataV4SigHash();
					boolean test = FUseVersion4Signatures;
					prepareHTTPRequest("GET", bucketName, key, "", "", "", emptydata_v4hash, headers, test, ps);
				} finally
				{
					// The header list is freed as soon as prepareHTTPRequest returns, so nothing
					// may keep a reference to it past that call.
					Object[] ref = { headers };
					SBUtils.freeAndNil(ref);
					headers = (TElStringList) ref[0];
				}
				
				reportProgress( prf, TSBDataStorageOperation.dsoRead, -1, 0 );
				String url = getHTTPPrefix();
				int rcode;
				try 
				{
					rcode = FHTTPClient.get(composeResourceURL(url, bucketName, key, ""));
				} finally
				{
					// Runs even when get throws, so the per-request state is always finalized.
					finalizeHTTPRequest();
				}
				
				// S3 answers 200 for a whole object and 206 for a ranged read, so both count as
				// success; any other status is raised as a server error.
				if (( rcode != 200 ) && ( rcode != 206 ))
					raiseServerError(rcode);

			} finally
			{
				// The proxy stream is freed before the target stream's size is read below.
				Object[] ref = { ps };
				SBUtils.freeAndNil(ref);
				ps = (TElStream) ref[0];
			}
			
			if ( FHTTPClient.getContentLength() == 0 )
				reportProgress( prf, TSBDataStorageOperation.dsoRead, 0, 0 );

			// This is the size of the whole target stream. It is replaced below when the response
			// has a Content-Range header.
			bytesRead[0] = SBStreams.streamSize(stream);
			headers = new TElStringList();
			try 
			{
				// collect user metadata as name=value pairs
				for ( int i = 0; i < FAWSHeaders.getCount(); i++ )
				{
					if (SBStrUtils.stringStartsWith(FAWSHeaders.getString(i), "x-amz-meta-"))
					{
						// Positions count from 1 here, so position 12 is the first character after
						// the 11-character "x-amz-meta-" prefix. The stored pair then carries only
						// the user part of the name.
						String value = SBStrUtils.stringSubstring(FAWSHeaders.getString(i), 12);
						String[] nameOut = new String[1];
						ArrayHelper.initStrings(nameOut, 0);
						String[] valueOut = new String[1];
						ArrayHelper.initStrings(valueOut, 0);
						if (SBStrUtils.stringSplitPV(value, nameOut, valueOut, ':'))
						{
							String name = SBStrUtils.stringTrim(nameOut[0]);
							value = SBStrUtils.stringTrim(valueOut[0]);
							String[] pair = new String[1];
							ArrayHelper.initStrings(pair, 0);
							pair[0] = "";
							String[] pairParts = new String[3];
							ArrayHelper.initStrings(pairParts, 0);
							pairParts[0] = name;
							pairParts[1] = "=";
							pairParts[2] = value;
							ArrayHelper.concatAll(pair, pairParts);
							headers.add( pair[0] );
						}
					}
				}

				// Metadata from the response replaces, rather than adds to, the list in params.
				// The object's list is used only when there are no params or they have no metadata
				// list.
				if (( params != null ) && ( params.getMetadata() != null ))
				{
					params.getMetadata().clear();
					params.getMetadata().assign(headers);
				}
				else if(( obj != null) &&  ((TElAWSS3DataStorageObject) obj).getMetadata() != null)
				{
					 ((TElAWSS3DataStorageObject) obj).getMetadata().clear();
					((TElAWSS3DataStorageObject) obj).getMetadata().assign(headers);
				}

			} finally
			{
				Object[] ref = { headers };
				SBUtils.freeAndNil(ref);
				headers = (TElStringList) ref[0];
			}
			
			String ctype = "";
			String cdispos = "";
			String cencoding = "";
			etag = "";
			for ( int i = 0; i < FHTTPClient.getResponseHeaders().getCount(); i++ )
			{
				String value = FHTTPClient.getResponseHeaders().getString(i);
				String[] nameOut = new String[1];
				ArrayHelper.initStrings(nameOut, 0);
				String[] valueOut = new String[1];
				ArrayHelper.initStrings(valueOut, 0);
				if (SBStrUtils.stringSplitPV(value, nameOut, valueOut, ':'))
				{
					String name = SBStrUtils.stringTrim(nameOut[0]);
					value = SBStrUtils.stringTrim(valueOut[0]);
					// Content-Range overrides the stream size taken above. "bytes 100-149/1000"
					// gives 149 - 100 + 1 = 50. An unparsable bound becomes -1 through
					// strToInt64Def.
					if (SBStrUtils.compareStr(name, "Content-Range") == 0)
					{
						// value has the form "bytes first-last/total"
						String tmp = SBStrUtils.stringSubstring(value, SBStrUtils.stringIndexOf(value, ' ') + 1);
						int p = SBStrUtils.stringIndexOf(tmp, '-');
						String val1 = SBStrUtils.stringSubstring(tmp, 1, p - 1);
						long first = SBStrUtils.strToInt64Def(val1, -1);
						tmp = SBStrUtils.stringSubstring(tmp, p + 1, (tmp == null ? 0 : tmp.length()) - p);
						p = SBStrUtils.stringIndexOf(tmp, '/');
						val1 = SBStrUtils.stringSubstring(tmp, 1, p - 1);
						long last = SBStrUtils.strToInt64Def(val1, -1);
						val1 = SBStrUtils.stringSubstring(tmp, p + 1, (tmp == null ? 0 : tmp.length()) - p);
						bytesRead[0] = last - first + 1;
					}
					else if (SBStrUtils.compareStr(name, "Content-Type") == 0)
					{
						ctype = value;
					}
					else if (SBStrUtils.compareStr(name, "Content-Disposition") == 0)
					{
						cdispos = value;
					}
					else if (SBStrUtils.compareStr(name, "Content-Encoding") == 0)
					{
						cencoding = value;
					}
					else if (SBStrUtils.compareStr(name, "ETag") == 0)
					{
						etag = value;
					}
				}
			}

			// Content headers go to the object when there are no params, otherwise to the params.
			// A header absent from the response leaves an empty string.
			if (params == null)
			{
			  if (obj != null) {
	          ((TElAWSS3DataStorageObject)obj).FContentType = ctype;
	          ((TElAWSS3DataStorageObject)obj).FContentDisposition = cdispos;
	          ((TElAWSS3DataStorageObject)obj).FContentEncoding = cencoding;
	          ((TElAWSS3DataStorageObject)obj).FETag = etag;
			  }
			}
			else
			{
			  params.setObjContentType(ctype);
			  params.setObjContentDisposition(cdispos);
			  params.setObjContentEncoding(cencoding);
			  params.setObjETag(etag);
			}
			// Reached only when every step above succeeded; any exception goes straight to
			// rethrow.
			dsFinishOperation(TSBDataStorageOperation.dsoRead);
			if ( ( SBDumper.Dumper != null ) && ( SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) )
			{
				if ( stream != null )
				{
					SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawReadBlock", "Stream:");
					SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawReadBlock", stream);
				}
				String[] msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("Read: ", SBStrUtils.intToStr(bytesRead[0]), msg);
				SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "DSRawReadBlock", msg[0]);
			}
		} 
    catch (Throwable e ) { throw rethrow(e); }
	}
	
	@Override
	public void dsRawReadObject(TElStream stream, TElCustomDataStorageObject obj, DestructibleObject request, TSBDataStorageProgressFunc progress) {
		TSBDataStorageProgressFunc prf = ProgressFuncCopier.copyProgressFunc(progress);
	  // Passing -1 for both offset and size sends no Range header, so the whole object is read.
	  // The byte count is discarded.
	  dsRawReadBlock(-1, -1, stream, new long[]{0}, obj, request, prf);
	}
	
	public final String getBucketACL(String bucketName, TElStringList headers)
	{
		byte[] ret = new byte[ 0 ];
		internalGetBucketACL(bucketName, headers);
		// The response body is in FOutputStream; it is rewound and read whole, then decoded as
		// UTF-8.
		FOutputStream.setPosition( 0 );
		ret = (byte[])ArrayHelper.resizeArray(ret, new byte[(int) FOutputStream.getLength()], false, true);
		FOutputStream.read(ret, 0, (ret == null ? 0 : ret.length));
		String acl = SBStrUtils.utf8ToStr(ret);
		return acl;
	}
	
	public final String getBucketLocation(String bucketName, TElStringList headers)
	{
		int rcode;
		String url;

		// The same "/" key and subresource string are passed here and to composeResourceURL, so
		// the signed request matches the one sent.
		prepareHTTPRequest("GET", bucketName, "/", "?location", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
		url = getHTTPPrefix();
		try 
		{
			rcode = FHTTPClient.get(composeResourceURL(url, bucketName, "/", "?location"));
		} finally
		{
			finalizeHTTPRequest();
		}
		
		if ( rcode != 200 )
			raiseServerError(rcode);

		return processBucketLocation(FOutputStream);
	}
	
	public final void getBucketNotificationConfiguration(String bucketName, TElStringList topicArns, TElStringList events, TElStringList headers)
	{
		TElXMLDOMDocument doc;

		prepareHTTPRequest("GET", bucketName, "/", "?notification", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
		int rcode;
		String url = getHTTPPrefix();
		try 
		{
			rcode = FHTTPClient.get(composeResourceURL(url, bucketName, "/", "?notification"));
		} finally
		{
			finalizeHTTPRequest();
		}
		
		if ( rcode != 200 )
			raiseServerError(rcode);

		doc = new TElXMLDOMDocument();
		try 
		{
			// Rewind so parsing starts at the beginning of the response body.
			FOutputStream.setPosition( 0 );
			doc.loadFromStream(FOutputStream, false, (short)4, "utf-8", false);
			// Any root element other than NotificationConfiguration is rejected with error 129035.
			if ( SBStrUtils.compareStr( doc.getDocumentElement().getLocalName(), "NotificationConfiguration" ) != 0 )
				throw new EElAWSS3Error( 129035, "Unexpected message" );

			TElXMLDOMNodeList nodes = doc.getDocumentElement().getChildNodes();
			if ( nodes != null )
			{
				for ( int i = 0; i < nodes.getLength(); i++ )
				{
					// Each TopicConfiguration element adds one entry to both lists, so topicArns
					// and events stay index-aligned. Both lists are appended to, never cleared.
					if ( ( nodes.getItem(i) instanceof TElXMLDOMElement ) && ( SBStrUtils.compareStr( nodes.getItem(i).getLocalName(), "TopicConfiguration" ) == 0 ) )
					{
						String tmp = SBAWSDataStorage.getNodeInnerXML(nodes.getItem(i).findNode("Topic"));
						String tmp1 = SBAWSDataStorage.getNodeInnerXML(nodes.getItem(i).findNode("Event"));
						topicArns.add( tmp );
						events.add( tmp1 );
					}

				}
			}
		} finally
		{
			Object[] ref = { doc };
			SBUtils.freeAndNil(ref);
			doc = (TElXMLDOMDocument) ref[0];
		}
	}
	
	public final String getBucketPaymentConfiguration(String bucketName, TElStringList headers)
	{
		String ret;
		int rcode;
		TElXMLDOMDocument doc;
		TElXMLDOMNode node;

		prepareHTTPRequest("GET", bucketName, "/", "?requestPayment", "", "", getEmptyDataV4SigHash(), headers, FUseVersion4Signatures, null);
		String url = getHTTPPrefix();
		try 
		{
			rcode = FHTTPClient.get(composeResourceURL(url, bucketName, "/", "?requestPayment"));
		} finally
		{
			finalizeHTTPRequest();
		}
		
		if ( rcode != 200 )
			raiseServerError(rcode);

		doc = new TElXMLDOMDocument();
		try 
		{			
			FOutputStream.setPosition( 0 );
			doc.loadFromStream(FOutputStream, false, (short)4, "utf-8", false);
			// Any root element other than RequestPaymentConfiguration is rejected with error
			// 129035.
			if ( SBStrUtils.compareStr( doc.getDocumentElement().getLocalName(), "RequestPaymentConfiguration" ) != 0 )
				throw new EElAWSS3Error( 129035, "Unexpected message" );

			// With no Payer element the result is an empty string rather than an error.
			node = doc.getDocumentElement().findNode("Payer");
			if ( node == null )
				ret = "";
			else
				ret = SBAWSDataStorage.getNodeInnerXML(node);
		} finally
		{
			Object[] ref = { doc };
			SBUtils.freeAndNil(ref);
			doc = (TElXMLDOMDocument) ref[0];
		}
		
		return ret;
	}
}
