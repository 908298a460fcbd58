package obnorix.DAVServer;
import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCodec;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLUTF8Codec;

/**
 * Handles WebDAV requests. Each process*Req method reads FCurrentRequest and the body in FData,
 * then answers through doStatusCode, FCurrentResponse headers and FResponse.
 */
public class TElWebDAVServer extends TElTransportControlBase {
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElHTTPServerResponseParams FCurrentResponse;
	protected TElCustomFileSystemAdapter FFSAdapter;
	
	protected TElWebDAVCustomLockList FGlobalLockList;
	protected TElWebDAVPrincipal FPrincipal;
	
	protected TElMemoryStream FData = new TElMemoryStream();
	protected TElMemoryStream FResponse = new TElMemoryStream();
	
	protected boolean FMSCompatible;
	
	/**
	 * Handles MKCOL. A request with no body creates a plain collection. A body (extended MKCOL) is
	 * accepted only when CardDAV and extended MKCOL are both enabled, and it must then describe an
	 * address book.
	 */
	public final void processMkColReq() {
		try {
			MkColVars vars = new MkColVars();
			TSBBoolean exists = new TSBBoolean();
			TSBBoolean dirfile = new TSBBoolean();
			TSBInteger privileges = new TSBInteger();
			TSBBoolean accept = new TSBBoolean();
			
			String[] pathsplit;
			int pathlen, i;
			
			TElXMLDOMElement set;
			TElXMLDOMNode node;
			String fpath;
			
			vars.owner = this;
			TElDumper dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
				String[] message = {""};
				ArrayHelper.concat(message, "FCurrentRequest URL: ", vars.owner.FCurrentRequest.getURL());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessMkColReq", message[0]);
			}
			// Whether a body is present decides between plain and extended MKCOL for every later
			// check.
			boolean has_data = (vars.owner.FData.getLength() > 0);
			if (!(vars.owner.getCardDAVOptions().getUseCardDAV()) && has_data) {
				vars.owner.doStatusCode(400);
				return;
			}
			
			if (vars.owner.getCardDAVOptions().getUseCardDAV() && has_data && !(vars.owner.getCardDAVOptions().getAllowExtendedMkCol())) {
				vars.owner.doStatusCode(403);
				return;
			}
			
			// An existing resource at the target URL gets 405 before any privilege check is made.
			if (vars.owner.resourceExists(vars.owner.FCurrentRequest.getURL(), exists)) {
				vars.owner.doStatusCode(405);
				return;
			}
			
			String accessor;
			// The bind privilege is checked on the parent, because the new member is bound into
			// the parent collection.
			accessor = SBWebDAVCommon.urlExtractParent(vars.owner.FCurrentRequest.getURL());
			try {
				if (vars.owner.doGetUserPrivileges(accessor, privileges) && TSBInteger.not_equal(TSBInteger.and(privileges, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind)) {
					vars.owner.reportNeedPrivileges(accessor, SBWebDAVServer.wdpBind);
					return;
				}
				
			} finally {
				String[] released = {accessor};
				SBUtils.releaseString(released);
			}
			
			if (has_data) {
				// Each prefix of the URL path, from one segment up to the whole URL, is tested.
				// Any match returns 403 before anything is created.
				pathsplit = SBStrUtils.stringSplit(vars.owner.FCurrentRequest.getURL(), '/', true);
				pathlen = (pathsplit != null ? pathsplit.length : 0);
				for (i = 0 ; i < pathlen; i++) {
					fpath = vars.owner.currentPath(pathsplit, i + 1);
					if (TSBBoolean.and(vars.owner.resourceType(fpath, exists, dirfile).fpcOrdinal() == 2, dirfile)) {
						vars.owner.doStatusCode(403);
						return;
					}
					
					String[] released = {fpath};
					SBUtils.releaseString(released);
				}
			}
			
			int mkdir_result = vars.owner.FFSAdapter.directoryMake(vars.owner.FCurrentRequest.getURL());
			if (mkdir_result == 0) {
				// The default properties are written and 201 is set before any body is parsed. For
				// a body-less MKCOL this is the final response.
				vars.owner.getProperty("DAV:", "getcontenttype").write(vars.owner.FCurrentRequest.getURL(), "httpd/unix-directory");
				vars.owner.getProperty("DAV:", "getcontentlanguage").write(vars.owner.FCurrentRequest.getURL(), TElHTTPUtils.getHeaderByName(vars.owner.FCurrentRequest.getCustomHeaders(), "Content-Language"));
				vars.owner.getProperty("DAV:", "getetag").write(vars.owner.FCurrentRequest.getURL(), SBWebDAVCommon.generateRandomStr(20));
				vars.owner.getProperty("DAV:", "displayname").write(vars.owner.FCurrentRequest.getURL(), SBWebDAVCommon.urlExtractResourceName(vars.owner.FCurrentRequest.getURL()));
				vars.owner.doStatusCode(201);
				if (!(has_data)) {
					return;
				}
				
				TElXMLDOMDocument xdocreq = new obnorix.XML.TElXMLDOMDocument();
				TElXMLDOMDocument xdocrsp = new obnorix.XML.TElXMLDOMDocument();
				TElXMLCodec codec = new obnorix.XML.TElXMLUTF8Codec();
				codec.setWriteBOM(false);
				ArrayList propnodes = new ArrayList();
				TElStringList proptexts = new obnorix.Base.TElStringList();
				// the new collection is removed again unless the extended MKCOL body is processed successfully
				boolean remove_dir = true;
				try {
					try {
						// On a parse failure the exception is re-raised if defaultExceptionHandler
						// says so, and 400 is sent otherwise. Either way the finally block removes
						// the new directory.
						xdocreq.loadFromStream(vars.owner.FData);
					} catch (java.lang.Exception __exception0) {
						if (SBBaseClasses.defaultExceptionHandler(__exception0)) {
							throw __exception0;
						}
						vars.owner.doStatusCode(400);
						return;
					}
					
					TElXMLDOMElement root_elem = xdocreq.getDocumentElement();
					// The root must be mkcol in the DAV: namespace. A missing set, prop or
					// resourcetype element also gives 400.
					if (root_elem == null || !((ArrayHelper.compare(root_elem.getLocalName(), "mkcol") == 0) && (ArrayHelper.compare(root_elem.getNamespaceURI(), "DAV:") == 0))) {
						vars.owner.doStatusCode(400);
						return;
					}
					
					node = xdocrsp.createElementNS("DAV:", vars.owner.appendPrefix("DAV:", "mkcol-response"));
					xdocrsp.appendChild(node);
					set = SBXMLUtils.findChildElementByLocalName(root_elem, "set");
					if (set == null) {
						vars.owner.doStatusCode(400);
						return;
					}
					
					TElXMLDOMElement set_prop = SBXMLUtils.findChildElementByLocalName(set, "prop");
					TElXMLDOMElement res_type_node = SBXMLUtils.findChildElementByLocalName(set_prop, "resourcetype");
					if (res_type_node == null) {
						vars.owner.doStatusCode(400);
						return;
					}
					
					// Both DAV:collection and the CardDAV addressbook element must appear in
					// resourcetype, so an extended MKCOL for any other collection type is
					// rejected.
					if ((SBXMLUtils.findChildElement(res_type_node, "collection", "DAV:", "D") == null) || (SBXMLUtils.findChildElement(res_type_node, "addressbook", "urn:ietf:params:xml:ns:carddav", "C") == null)) {
						vars.owner.doStatusCode(400);
						return;
					}
					
					// Unknown properties and those outside DAV: are passed to the response as
					// sent. Protected DAV: properties and the three already written above are
					// skipped, so the body cannot override them.
					for (TElXMLDOMNode set_prop_n = set_prop.getFirstChild(); set_prop_n != null; set_prop_n = set_prop_n.getNextSibling()) {
						TElWebDAVProperty prop = vars.owner.getProperty(set_prop_n.getNamespaceURI(), set_prop_n.getLocalName());
						if ((prop == null) || !(SBStrUtils.stringEquals(prop.getNS(), "DAV:"))) {
							propnodes.add_2(prop);
							proptexts.add(((TElXMLDOMElement)set_prop_n).getInnerXML());
							continue;
						}
						
						if ((prop.getProtect())) {
							continue;
						}
						
						if (SBStrUtils.stringEquals(prop.getName(), "getcontentlanguage")) {
							continue;
						}
						
						if (SBStrUtils.stringEquals(prop.getName(), "getetag")) {
							continue;
						}
						
						if (SBStrUtils.stringEquals(prop.getName(), "displayname")) {
							continue;
						}
						
						propnodes.add_2(prop);
						proptexts.add(((TElXMLDOMElement)set_prop_n).getInnerXML());
					}
					
					// With no handler set, the collection is taken as an address book. If accept
					// is false after the handler runs, the reply is 500 and the directory is
					// removed.
					if (vars.owner.getCardDAVOptions().getOnSetAsAddressBook().method.code != null) {
						vars.owner.getCardDAVOptions().getOnSetAsAddressBook().invoke(vars.owner, SBWebDAVCommon.urlAddPostfixSlash(vars.owner.FCurrentRequest.getURL()), vars.owner.FPrincipal, accept);
						if (TSBBoolean.not(accept)) {
							vars.owner.doStatusCode(500);
							return;
						}
						
					}
					
					node.appendChild(buildMkColResponseElement(vars, xdocrsp, vars.owner.FCurrentRequest.getURL(), propnodes, proptexts));
					xdocrsp.saveToStream(vars.owner.FResponse, (short) 0, codec);
					vars.owner.doStatusCode(201);
					// This is reached only after the response has been saved, so any earlier
					// return or exception leaves the directory removed.
					remove_dir = false;
				} finally {
					if (remove_dir) {
						vars.owner.FFSAdapter.directoryRemove(vars.owner.FCurrentRequest.getURL());
					}
					SBUtils.freeAndNil(new Object[] {xdocreq});
					SBUtils.freeAndNil(new Object[] {xdocrsp});
					SBUtils.freeAndNil(new Object[] {codec});
					SBUtils.freeAndNil(new Object[] {propnodes});
					SBUtils.freeAndNil(new Object[] {proptexts});
				}
			} else if (mkdir_result == 103427) {
				vars.owner.doStatusCode(409);
			} else {
				vars.owner.doStatusCode(500);
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}
	
	/**
	 * Handles OPTIONS. A missing resource gets 404, and read privilege is needed on the URL
	 * itself. The Allow and DAV headers then list only the features that are enabled.
	 */
	public final void processOptionsReq() {
		TSBBoolean exists = new TSBBoolean();
		TSBInteger privileges = new TSBInteger();
		String allowstr;
		String ext_dav_str;
		
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] message = {""};
			ArrayHelper.concat(message, "FCurrentRequest URL: ", FCurrentRequest.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessOptionsReq", message[0]);
		}
		if (!(resourceExists(FCurrentRequest.getURL(), exists))) {
			doStatusCode(404);
			return;
		}
		
		if (doGetUserPrivileges(FCurrentRequest.getURL(), privileges) && TSBInteger.not_equal(TSBInteger.and(privileges, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead)) {
			reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpRead);
			return;
		}
		
		if (FMSCompatible) {
			FCurrentResponse.getCustomHeaders().add("MS-Author-Via: DAV");
		}
		
		boolean useACL = getACLOptions().getUseACL();
		allowstr = "Allow: OPTIONS,PUT,POST,GET,HEAD,DELETE,PROPFIND,PROPPATCH,COPY,MOVE,LOCK,UNLOCK";
		// REPORT and ACL are advertised only when ACL is on and a principal backend is set. The
		// same condition adds access-control to the DAV header.
		if (useACL && getACLOptions().getPrincipalBackend() != null) {
			allowstr = (("Allow: OPTIONS,PUT,POST,GET,HEAD,DELETE,PROPFIND,PROPPATCH,COPY,MOVE,LOCK,UNLOCK") + (",REPORT,ACL"));
		}
		
		if (getCalDAVOptions().getUseCalDAV()) {
			allowstr = ((allowstr) + (",MKCALENDAR"));
		}
		
		FCurrentResponse.getCustomHeaders().add(allowstr);
		{
			String[] released = {allowstr};
			SBUtils.releaseString(released);
		}
		
		// Class 2 (locking) is advertised only when a global lock list exists.
		if (FGlobalLockList == null) {
			ext_dav_str = "DAV: 1,3";
		} else {
			ext_dav_str = "DAV: 1,2,3";
		}
		
		if (getACLOptions().getUseACL() && getACLOptions().getPrincipalBackend() != null) {
			ext_dav_str = ((ext_dav_str) + (",access-control"));
		}
		
		if (getCalDAVOptions().getUseCalDAV()) {
			ext_dav_str = ((ext_dav_str) + (",calendar-access"));
		}
		
		// With CardDAV, extended-mkcol goes out as its own DAV header, ahead of the combined one.
		if (getCardDAVOptions().getUseCardDAV()) {
			FCurrentResponse.getCustomHeaders().add("DAV: extended-mkcol");
			ext_dav_str = ((ext_dav_str) + (",addressbook"));
		}
		
		FCurrentResponse.getCustomHeaders().add(ext_dav_str);
		{
			String[] released = {ext_dav_str};
			SBUtils.releaseString(released);
		}
		
		doStatusCode(200);
	}
	
}
