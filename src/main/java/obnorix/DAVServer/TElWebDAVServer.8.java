package obnorix.DAVServer;

import java.util.Date;

import runtime.ArrayHelper;
import runtime.FileHandle;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileShareMode;
import obnorix.DAVCommon.EElWebDAVClientError;
import obnorix.DAVCommon.EElWebDAVError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElDirInfo;
import obnorix.DAVCommon.TElDirInfoPropertiesList;
import obnorix.DAVCommon.TElWebDAVNamespacePrefixMap;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;

public class TElWebDAVServer extends TElTransportControlBase {
   protected TElHTTPServerRequestParams FCurrentRequest; 
   protected TElCustomFileSystemAdapter FFSAdapter; 
   /**
    * Properties registered through addProperty, unique by namespace and name.
    */
   protected ArrayList FPropList = new ArrayList(); 
   protected TElHTTPSServer FHTTPSServer; 
   /**
    * Holds the namespaces of the registered properties, used to prefix their names.
    */
   protected TElWebDAVNamespacePrefixMap FNSMap; 
   protected TElStringList FMIMETypesMap;    
	
	public final void addCertTypeHandler(TElSSLCertificateTypeHandler value) {
		FHTTPSServer.addCertTypeHandler(value);
	}

	/**
	 * Registration is unique by namespace plus name; a duplicate returns false and leaves the list
	 * unchanged. Adding the namespace to FNSMap lets appendPrefix qualify the names later.
	 */
	public final boolean addProperty(TElWebDAVProperty prop) { 
      boolean result; 
      if (getProperty(prop.getNS(), prop.getName()) != null) { 
        result = false; 
      } else { 
        FPropList.add_2(prop); 
        FNSMap.addNS(prop.getNS()); 
        result = true; 
      } 
      
      return result; 
    } 
    
    /**
     * Returns "prefix:name" when the namespace has a non-empty prefix in FNSMap, and otherwise
     * returns the name unchanged. For example, prefix "D" and name "getetag" give "D:getetag".
     */
    public final String appendPrefix(String ns, String origName) { 
      String buffer = ""; 
      // Log text is built only when a dumper is set and its level is nonzero.
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
       	String[] bufferArray0 = new String[1];ArrayHelper.fill(bufferArray0, 0); bufferArray0[0] = ""; ArrayHelper.concat(bufferArray0, "NS: ", ns); buffer = bufferArray0[0];
      	SBDumper.Dumper.writeString(
         		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "AppendPrefix", buffer);
       	String[] bufferArray2 = new String[1];ArrayHelper.fill(bufferArray2, 0); bufferArray2[0] = ""; ArrayHelper.concat(bufferArray2, "Name: ", origName); buffer = bufferArray2[0];
      	SBDumper.Dumper.writeString(
         		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "AppendPrefix", buffer);
    	}
      String prefix = FNSMap.getPrefix(ns); 
      if ((prefix == null ? 0 : prefix.length()) > 0) { 
        String[] buffer0 = new String[1];ArrayHelper.fill(buffer0, 0); buffer0[0] = "";
        String[] parts = new String[3];ArrayHelper.fill(parts, 0); parts[0] = prefix; parts[1] = ":"; parts[2] = origName;
        ArrayHelper.concat(buffer0, parts);
        origName = buffer0[0]; 
      } 
      
      String[] buffer1 = new String[1];ArrayHelper.fill(buffer1, 0); buffer1[0] = prefix; 
      SBUtils.releaseString(buffer1); 
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      	String[] bufferArray3 = new String[1];ArrayHelper.fill(bufferArray3, 0); bufferArray3[0] = ""; ArrayHelper.concat(bufferArray3, "Result: ", origName); buffer = bufferArray3[0];
       	SBDumper.Dumper.writeString(
         		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "AppendPrefix", buffer);
    	}
      return origName; 
    } 
    
    /**
     * Flattens the component tree depth first into "C:<path>" lines and "P:<path>/<prop>" lines. A
     * component's line comes before its properties, and those come before its children. For a path
     * X with property Y the output is "C:X" then "P:X/Y". comp must be non-null here; the null
     * test above guards only the logging.
     */
    public final void buildCompPropList(TElWebDAVComp comp, TElStringList results) { 
      String path; 
      int j;
      String buffer = "";
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        if (comp != null) {
        	String[] bufferArray = new String[1];ArrayHelper.fill(bufferArray, 0); bufferArray[0] = ""; ArrayHelper.concat(bufferArray, "Comp FullPath: ", comp.getFullPath()); buffer = bufferArray[0];
        	SBDumper.Dumper.writeString(
           		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", buffer);
        	String[] bufferArray0 = new String[1];ArrayHelper.fill(bufferArray0, 0); bufferArray0[0] = ""; ArrayHelper.concat( bufferArray0, "Comp Props Count: ", SBStrUtils.intToStr(comp.getProps().getCount())); buffer = bufferArray0[0];
        	SBDumper.Dumper.writeString(
           		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", buffer);
        	String[] bufferArray1 = new String[1];ArrayHelper.fill(bufferArray1, 0); bufferArray1[0] = ""; ArrayHelper.concat( bufferArray1, "Comp Comps Count: ", SBStrUtils.intToStr(comp.getComps().getCount())); buffer = bufferArray1[0];
        	SBDumper.Dumper.writeString(
           		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", buffer);
      	}
    	}
      
      path = comp.getFullPath(); 
      String[] bufferArray0 = new String[1];ArrayHelper.fill(bufferArray0, 0); bufferArray0[0] = ""; ArrayHelper.concat( bufferArray0, "C:", path); buffer = bufferArray0[0]; 
      results.add(buffer); 
      j = 0; 
      while (j < comp.getProps().getCount()) { 
        String[] bufferArray1 = new String[1];ArrayHelper.fill(bufferArray1, 0); bufferArray1[0] = "";
        String[] parts = new String[4];ArrayHelper.fill(parts, 0); parts[0] = "P:"; parts[1] = path; parts[2] = "/"; parts[3] = comp.getProps().getString(j);
        ArrayHelper.concat( bufferArray1, parts); buffer = bufferArray1[0]; 
        results.add(buffer); 
        j++;
      } 
      
      for (j = 0; j <= comp.getComps().getCount() - 1; ++j)  
        buildCompPropList((TElWebDAVComp)comp.getComps().getItem(j), results); 
      
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      	String[] bufferArray2 = new String[1];ArrayHelper.fill(bufferArray2, 0); bufferArray2[0] = ""; ArrayHelper.concat( bufferArray2, "Names: ", SBStrUtils.intToStr(results.getCount())); buffer = bufferArray2[0];
       	SBDumper.Dumper.writeString(
         		TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", buffer);
       	for (j = 0; j <= results.getCount() - 1; ++j)  
         	SBDumper.Dumper.writeString(
           		TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", results.getString(j));
      	} 
    } 
    
    /**
     * Adds to the list the properties that apply to the resource at the given URL:
     * common properties, and principal, address book or calendar properties
     * where the resource is of that kind.
     */
    public final void buildPropnameList(String url, ArrayList l) { 
      TElWebDAVProperty prop; 
      int i;
      TSBBoolean isPrincipal = new TSBBoolean();
      TSBBoolean isAddressBook = new TSBBoolean();
      TSBBoolean isCalendar = new TSBBoolean();
      String buffer = "";
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      	String[] bufferArray = new String[1];ArrayHelper.fill(bufferArray, 0); bufferArray[0] = ""; ArrayHelper.concat(bufferArray, "URL: ", url); buffer = bufferArray[0];
       	SBDumper.Dumper.writeString(
         		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildPropnameList", buffer);
      	}
      resourceType(url, isPrincipal, isAddressBook, isCalendar); 
      for (i = 0; i <= FPropList.getCount() - 1; ++i) { 
        prop = (TElWebDAVProperty)FPropList.getItem(i); 
        // A property is listed when its kind flag matches the resource, or when it has no kind
        // flag at all. A property flagged for several kinds matches if any one of them applies.
        if (TSBBoolean.and(isPrincipal, prop.getPrincipal()) ||
            TSBBoolean.and(isAddressBook, prop.getAddressBook()) ||
            TSBBoolean.and(isCalendar, prop.getCalendar()) ||
            ((!prop.getPrincipal()) &&
            (!prop.getAddressBook()) &&
            (!prop.getCalendar()))) 
          l.add_2(prop); 
      } 
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && (l != null)) {
      	String[] bufferArray0 = new String[1];ArrayHelper.fill(bufferArray0, 0); bufferArray0[0] = ""; ArrayHelper.concat( bufferArray0, "List: ", SBStrUtils.intToStr(l.getCount())); buffer = bufferArray0[0];
       	SBDumper.Dumper.writeString(
         		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildPropnameList", buffer);
       	for (i = 0; i <= l.getCount() - 1; ++i)  {
         	String[] bufferArray1 = new String[1];ArrayHelper.fill(bufferArray1, 0); bufferArray1[0] = ""; ArrayHelper.concat(bufferArray1, "NS : ", ((TElWebDAVProperty)(l.getItem(i))).getNS()); buffer = bufferArray1[0];
         	SBDumper.Dumper.writeString(
           		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildPropnameList", buffer);
         	String[] bufferArray2 = new String[1];ArrayHelper.fill(bufferArray2, 0); bufferArray2[0] = ""; ArrayHelper.concat(bufferArray2, "Name : ", ((TElWebDAVProperty)(l.getItem(i))).getName()); buffer = bufferArray2[0];
         	SBDumper.Dumper.writeString(
          		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildPropnameList", buffer);
         	String[] bufferArray3 = new String[1];ArrayHelper.fill(bufferArray3, 0); bufferArray3[0] = ""; ArrayHelper.concat(bufferArray3, "Description : ", ((TElWebDAVProperty)(l.getItem(i))).getDescription()); buffer = bufferArray3[0];
         	SBDumper.Dumper.writeString(
           		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildPropnameList", buffer);
      	}
    	}
    } 
    
    /**
     * Returns -1 if a date in the entry or its sections is before the CalDAV minimum,
     * 1 if one is after the CalDAV maximum, and 0 otherwise.
     */
    public final int checkDateTimeLimits(TElDirInfo dirInfo) { 
      int result;
      int i;
      int j;
      Date t;
      String[] props;
      TElDirInfoPropertiesList propDesc;
      result = 0; 
      props=new String[0]; ArrayHelper.fill(props, 0);
      props = dirInfo.getPropertyNames(); 
      for (i = 0; i <= (props != null ? props.length : 0) - 1; ++i)  
      {  
        propDesc = dirInfo.getProperty(props[i]); 
        for (j = 0; j <= propDesc.getSubPropertyCount() - 1; ++j)  
        { 
          t = SBWebDAVCommon.calDAVTimeToDateTime(propDesc.getSubProperty(j).getValue()); 
          // Values that do not yield a date come back as the empty date and are skipped, not
          // treated as out of range.
          if (!SBUtils.dateTimeEquals(t, SBUtils.emptyDateTime())) 
          { 
            if (SBUtils.dateTimeBefore(t, getCalDAVOptions().getMinDateTime())) { 
              result = -1; 
              // This break leaves only the sub-property loop; the check below then stops the outer
              // loop.
              break;
            } else { 
              if (SBUtils.dateTimeAfter(t, getCalDAVOptions().getMaxDateTime())) { 
                result = 1; 
                break;
              } 
            } 
          } 
        } 
        if (result != 0) 
          break;
      } 
      // Sections are searched only while the entry itself is in range, so the first out-of-range
      // date found wins.
      if (result == 0) 
        for (i = 0; i <= dirInfo.getSectionCount() - 1; ++i)  
        {  
          result = checkDateTimeLimits(dirInfo.getSection(i)); 
          if (result != 0) 
            break;
        } 
      return result; 
    } 

    @Override
    public void close(boolean waitForCompletion) { 
      FHTTPSServer.close(waitForCompletion); 
    } 

    /**
     * Creates each missing directory along bookDir, from the root down, and gives every new one
     * default DAV properties. Directories that already exist are skipped without change.
     */
    public final void createAddressBook(String bookDir, String displayName, TElWebDAVPrincipal principal) { 
      TSBBoolean exists; 
      int i;
      int res; 
      String buf; 
      String[] pathParts;
      exists = new TSBBoolean(); 
      pathParts=new String[0]; ArrayHelper.fill(pathParts, 0);
      pathParts = SBStrUtils.stringSplit(bookDir, '/', true); 
      for (i = 0; i <= (pathParts != null ? pathParts.length : 0) - 1; ++i)  
      { 
        // Builds the path from the first i + 1 segments. For example, with segments a, b and i = 1
        // this gives "/a/b/".
        buf = currentPath(pathParts, i + 1); 
        if (!resourceExists(buf, exists)) { 
          res = FFSAdapter.directoryMake(buf); 
          // A nonzero result stops the walk, and directories made by earlier iterations stay in
          // place.
          if (res != 0) 
            throw new EElWebDAVClientError(178694, res, "File system error: %s", res); 
          
          getProperty("DAV:", "getcontenttype").write(buf, "httpd/unix-directory"); 
          getProperty("DAV:", "getcontentlanguage").write(buf, "en"); 
          // Each new directory gets a random etag of the requested length.
          getProperty("DAV:", "getetag").write(buf, SBWebDAVCommon.generateRandomStr(20)); 
          getProperty("DAV:", "displayname").write(buf, SBWebDAVCommon.urlExtractResourceName(buf)); 
          // Only the last path segment is offered to OnSetAsAddressBook, and only if this call
          // created it. An existing final directory is left as it is and is not turned into an
          // address book.
          if ((pathParts != null ? pathParts.length : 0) - 1 == i) 
          	if (getCardDAVOptions().getOnSetAsAddressBook().method.handler != null) {
          		getCardDAVOptions().getOnSetAsAddressBook().invoke(this, SBWebDAVCommon.urlAddPostfixSlash(buf), principal, exists);
	            // The handler reports success through exists. If it leaves it false, the error is
	            // raised after the directory and its default properties have already been written.
	            if (TSBBoolean.not(exists)) 
	              throw new EElWebDAVError(178256, "Internal error"); 
	            
	            // The description is written only after the handler confirms the address book, so
	            // displayName is never stored on a plain directory.
	            getProperty("urn:ietf:params:xml:ns:carddav", "addressbook-description").write(buf, displayName); 
	        }
        } 
       } 
    } 

    /**
     * Same walk as createAddressBook, but the newly created final segment is handed to the CalDAV
     * handler instead.
     */
    public final void createCalendar(String calDir, String displayName, TElWebDAVPrincipal principal) { 
      TSBBoolean exists; 
      int i;
      int res; 
      String buf; 
      String[] pathParts;
      exists = new TSBBoolean(); 
      pathParts=new String[0]; ArrayHelper.fill(pathParts, 0);
      pathParts = SBStrUtils.stringSplit(calDir, '/', true); 
      for (i = 0; i <= (pathParts != null ? pathParts.length : 0) - 1; ++i)  
      { 
        buf = currentPath(pathParts, i + 1); 
        if (!resourceExists(buf, exists)) { 
          res = FFSAdapter.directoryMake(buf); 
          if (res != 0) 
            throw new EElWebDAVClientError(178694, res, "File system error: %s", res); 
          
          getProperty("DAV:", "getcontenttype").write(buf, "httpd/unix-directory"); 
          getProperty("DAV:", "getcontentlanguage").write(buf, "en"); 
          getProperty("DAV:", "getetag").write(buf, SBWebDAVCommon.generateRandomStr(20)); 
          getProperty("DAV:", "displayname").write(buf, SBWebDAVCommon.urlExtractResourceName(buf)); 
          // Only a final segment newly created by this call is offered to OnSetAsCalendar; an
          // existing one is left unchanged.
          if ((pathParts != null ? pathParts.length : 0) - 1 == i) 
          	if (getCalDAVOptions().getOnSetAsCalendar().method.handler != null) {
          		getCalDAVOptions().getOnSetAsCalendar().invoke(this, SBWebDAVCommon.urlAddPostfixSlash(buf), principal, exists);
	            // If the handler leaves exists false, the error follows the directory creation,
	            // which is not undone.
	            if (TSBBoolean.not(exists)) 
	              throw new EElWebDAVError(178256, "Internal error"); 
	            
	            getProperty("urn:ietf:params:xml:ns:caldav", "calendar-description").write(buf, displayName); 
	          }
        } 
      }
    } 

    /**
     * Creates every missing directory along collDir with default DAV properties. There is no
     * handler call, so the result is a plain collection.
     */
    public final void createCollection(String collDir) { 
      TSBBoolean exists; 
      int i;
      int res; 
      String buf; 
      String[] pathParts;
      exists = new TSBBoolean(); 
      pathParts=new String[0]; ArrayHelper.fill(pathParts, 0);
      pathParts = SBStrUtils.stringSplit(collDir, '/', true); 
      for (i = 0; i <= (pathParts != null ? pathParts.length : 0) - 1; ++i)  
      { 
        buf = currentPath(pathParts, i + 1); 
        if (!resourceExists(buf, exists)) { 
          res = FFSAdapter.directoryMake(buf); 
          if (res != 0) 
            throw new EElWebDAVClientError(178694, res, "File system error: %s", res); 
          
          getProperty("DAV:", "getcontenttype").write(buf, "httpd/unix-directory"); 
          getProperty("DAV:", "getcontentlanguage").write(buf, "en"); 
          getProperty("DAV:", "getetag").write(buf, SBWebDAVCommon.generateRandomStr(20)); 
          getProperty("DAV:", "displayname").write(buf, SBWebDAVCommon.urlExtractResourceName(buf)); 
        }
      }
    } 

    /**
     * Creates the file at the request URL and closes it at once with nothing written. Returns 500
     * if the open fails, before any property is written, and 201 once the properties are stored.
     */
    public final int createEmptyFile() { 
      FileHandle handle = null; 
      int res;
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      	SBDumper.Dumper.writeString(
         		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "CreateEmptyFile", "Creating empty file");
      } 
      TElVFSOutputFileHandle oHandle = new TElVFSOutputFileHandle();
      try {
	      res = FFSAdapter.fileOpen(FCurrentRequest.getURL(), 4, TSBFileShareMode.ssmExclusive, oHandle); 
	      if (res == 0) 
	      { 
	        handle = oHandle.Handle; 
	      } 
	      else { 
	      	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
	         	SBDumper.Dumper.writeString(
	           		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "CreateEmptyFile", "Result: 500");
	        } 
	        return 500; 
	      } 
      }
      
      finally {
        // This runs on both the success path and the failure path; handle stays null when the open
        // failed.
        FFSAdapter.fileClose(handle); 
      } 
      
      // The content type comes first from the extension map and falls back to the request's
      // Content-Type header.
      String contentType = FMIMETypesMap.value(SBWebDAVCommon.urlExtractExtension(FCurrentRequest.getURL())); 
      if ((contentType == null ? 0 : contentType.length()) == 0) 
        contentType=TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Content-Type"); 
      
      getProperty("DAV:", "getcontenttype").write(FCurrentRequest.getURL(), contentType); 
      getProperty("DAV:", "getetag").write(FCurrentRequest.getURL(), SBWebDAVCommon.generateRandomStr(20)); 
      getProperty("DAV:", "displayname").write(FCurrentRequest.getURL(), SBWebDAVCommon.urlExtractResourceName(FCurrentRequest.getURL())); 
      // The language comes from the request's Content-Language header and may be empty when that
      // header is absent.
      getProperty("DAV:", "getcontentlanguage").write(FCurrentRequest.getURL(), TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Content-Language")); 
      
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      	String[] bufferArray0 = new String[1];ArrayHelper.fill(bufferArray0, 0); bufferArray0[0] = ""; ArrayHelper.concat( bufferArray0, "Result: ", SBStrUtils.intToStr(201)); String buffer = bufferArray0[0];
       	SBDumper.Dumper.writeString(
         		TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "CreateEmptyFile", buffer);
      	}
      return 201; 
    } 
    
    /**
     * Joins the first nodeCount segments with a leading and a trailing slash. For parts a, b, c
     * and nodeCount 2 the result is "/a/b/", and nodeCount 0 gives "/". nodeCount must not exceed
     * the array length.
     */
    public final String currentPath(String[] pathParts, int nodeCount) { 
      String result; 
      int i;
      result = SBStrUtils.EmptyString; 
      for (i = 0; i <= nodeCount - 1; ++i) { 
        String[] bufferArray = new String[1];ArrayHelper.fill(bufferArray, 0); bufferArray[0] = result;
        String[] parts = new String[3];ArrayHelper.fill(parts, 0); parts[0] = result; parts[1] = "/"; parts[2] = pathParts[i];
        ArrayHelper.concat( bufferArray, parts); result = bufferArray[0]; 
       } 
      String[] bufferArray0 = new String[1];ArrayHelper.fill(bufferArray0, 0); bufferArray0[0] = result; ArrayHelper.concat(bufferArray0, result, "/"); result = bufferArray0[0]; 
      return result; 
    } 

    @Override
    public void dataAvailable() { 
      FHTTPSServer.dataAvailable(); 
    } 
}
