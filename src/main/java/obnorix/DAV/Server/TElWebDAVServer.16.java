package obnorix.DAV.Server;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObjectList;
import obnorix.DAV.TElWebDAVLock;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCodec;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLUTF8Codec;

public class TElWebDAVServer extends TElTransportControlBase
{

	protected TElHTTPServerRequestParams FCurrentRequest;

	protected TSBWebDAVBeforeWritePropertiesEvent FOnBeforeWriteProperties = new TSBWebDAVBeforeWritePropertiesEvent();

	protected TSBWebDAVAfterWritePropertiesEvent FOnAfterWriteProperties = new TSBWebDAVAfterWritePropertiesEvent();

	protected TElWebDAVCustomLockList FGlobalLockList;

	protected TElMemoryStream FData = new TElMemoryStream();

	protected TElMemoryStream FResponse = new TElMemoryStream();

	protected String FRespXML;

	public final void processProppatchReq()
	{
		try {
			$SBWebDAVServer$$_fpc_nestedvars$1546 $nestedVars$ = new $SBWebDAVServer$$_fpc_nestedvars$1546();
			$nestedVars$.$self = this;
			TSBBoolean fStatusExists = new TSBBoolean();
			TSBInteger privs = new TSBInteger();
			TSBInteger respCode = new TSBInteger();
			TSBInteger state = new TSBInteger();

			if (SBDumper.Dumper != null) {
				if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, $nestedVars$.$self.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessProppatchReq", (("FCurrentRequest URL: ") + ($nestedVars$.$self.FCurrentRequest.getURL())));
				}
			}

			// The status code starts at 0 and state at 1. The before-event may change state. Only
			// state 1 runs the existence, privilege and lock checks below, and state 3 aborts the
			// request.
			IntegerInit.assignPair(0, respCode, 1, state);
			if ($nestedVars$.$self.FOnBeforeWriteProperties.method.b != null) {
				$nestedVars$.$self.FOnBeforeWriteProperties.invoke($nestedVars$.$self, $nestedVars$.$self.FCurrentRequest.getURL(), state);
				if (TSBInteger.equal(state, 3)) {
					$nestedVars$.$self.doStatusCode(503);
					return;
				}

			}

			boolean ok = false;
			TElWebDAVLock olock = null;
			ArrayList nodes = null;
			String ifheader = "";
			try {
				if (TSBInteger.equal(state, 1)) {
					if (!$nestedVars$.$self.resourceExists($nestedVars$.$self.FCurrentRequest.getURL(), fStatusExists)) {
						TSBInteger.assign(404).fpcDeepCopy(respCode);
						return;
					}
					if ($nestedVars$.$self.doGetUserPrivileges($nestedVars$.$self.FCurrentRequest.getURL(), privs)) {
						if (TSBInteger.not_equal(TSBInteger.and(privs, SBWebDAVServer.wdpWriteProps), SBWebDAVServer.wdpWriteProps)) {
							$nestedVars$.$self.reportNeedPrivileges($nestedVars$.$self.FCurrentRequest.getURL(), SBWebDAVServer.wdpWriteProps);
							return;
						}

					}

					// check the "If" header against the existing locks and take the lock into use
					if ($nestedVars$.$self.FGlobalLockList != null) {
						ifheader = TElHTTPUtils.getHeaderByName($nestedVars$.$self.FCurrentRequest.getCustomHeaders(), "If");
						// The lock list stays entered while the If header is matched and the lock
						// is taken into use, so both happen as one step. It is always left in the
						// finally, and the node list returned by unlockURL is freed there too.
						$nestedVars$.$self.FGlobalLockList.enter(false);
						try {
							TElWebDAVLock[] olock_ = {olock};
							ArrayList[] nodes_ = {nodes};
							int[] respCode_ = {respCode.value};
							String[] FRespXML_ = {$nestedVars$.$self.FRespXML};
							ok = $nestedVars$.$self.unlockURL($nestedVars$.$self.FCurrentRequest.getURL(), ifheader, nodes_, olock_, respCode_, FRespXML_);
							olock = olock_[0];
							nodes = nodes_[0];
							respCode.value = respCode_[0];
							$nestedVars$.$self.FRespXML = FRespXML_[0];
							if (ok) {
								if (olock != null) {
									// The endUse in the later finally is reached only after this
									// step succeeds. A failed beginUse returns with 423 before
									// that try is entered, so a lock that was never taken into use
									// is never released.
									if (!olock.beginUse()) {
										TSBInteger.assign(423).fpcDeepCopy(respCode);
										return;
									}

								}

							}

						} 

						finally {
							$nestedVars$.$self.FGlobalLockList.done();
							Object[] nodes__ = {nodes};
							SBUtils.freeAndNil(nodes__);
							nodes = (ArrayList) nodes__[0];
						}

						// unlockURL has already set the status code and FRespXML for the failure
						// reply.
						if (!ok) {
							return;
						}

					}

				}

				TElXMLDOMDocument propertyUpdateTree = new TElXMLDOMDocument();
				TElXMLDOMDocument multistatusTree = new TElXMLDOMDocument();
				ArrayList properties = new ArrayList();
				TElStringList values = new TElStringList();
				TSBObjectList stubProperties = new TSBObjectList();
				try {
					try {
						propertyUpdateTree.loadFromStream($nestedVars$.$self.FData);
					}
					catch (Exception __PopSTACKTRY) {
						// A parse failure becomes 400 unless the default handler asks for the
						// exception to be rethrown.
						if (SBBaseClasses.defaultExceptionHandler(__PopSTACKTRY, $nestedVars$.$self.getInternalObjectID())) throw __PopSTACKTRY;
						else {
							TSBInteger.assign(400).fpcDeepCopy(respCode);
							return;
						}
					}

					TElXMLDOMElement propertyUpdateElement = propertyUpdateTree.getDocumentElement();
					if (propertyUpdateElement != null) {
						String temp = propertyUpdateElement.getLocalName();
						// The root element must be propertyupdate in the DAV: namespace. Any other
						// root, or a missing one, gives 400.
						if (!temp.equals("propertyupdate") ||  !propertyUpdateElement.getNamespaceURI().equals("DAV:")) {
							TSBInteger.assign(400).fpcDeepCopy(respCode);
							return;
						}

					} else {
						TSBInteger.assign(400).fpcDeepCopy(respCode);
						return;
					}

					final TElXMLDOMNode node = multistatusTree.createElementNS("DAV:", $nestedVars$.$self.appendPrefix("DAV:", "multistatus"));
					multistatusTree.appendChild(node);
					TElXMLDOMElement setElement = SBXMLUtils.findChildElementByLocalName(propertyUpdateElement, "set");
					TElXMLDOMElement removeElement = SBXMLUtils.findChildElementByLocalName(propertyUpdateElement, "remove");
					// A propertyupdate holding neither set nor remove is rejected with 400.
					if (setElement != null ||  removeElement != null) {
						if (setElement != null) {
							TElXMLDOMNode child = SBXMLUtils.findChildElementByLocalName(setElement, "prop").getFirstChild();
							while (child != null) {
								TElWebDAVProperty prop = $nestedVars$.$self.getProperty(child.getNamespaceURI(), child.getLocalName());
								if (prop == null) {
									// Properties with no match in getProperty get stubs, so they
									// still show up in the multistatus reply.
									stubProperties.add_2($processProppatchReq$4949$createStubProperty($nestedVars$, child.getNamespaceURI(), child.getLocalName()));
								} else {
									// Set entries are added before any remove entries. This keeps
									// values[i] paired with properties[i] for the first
									// values.count entries, while remove entries have no value.
									properties.add_2(prop);
									String temp = ((TElXMLDOMElement) child).getInnerXML();
									values.add(temp);
								}

								child = child.getNextSibling();
							}
						}

						if (removeElement != null) {
							TElXMLDOMNode child = SBXMLUtils.findChildElementByLocalName(removeElement, "prop").getFirstChild();
							while (child != null) {
								TElWebDAVProperty prop = $nestedVars$.$self.getProperty(child.getNamespaceURI(), child.getLocalName());
								if (prop != null) {
									properties.add_2(prop);
								} else {
									stubProperties.add_2($processProppatchReq$4949$createStubProperty($nestedVars$, child.getNamespaceURI(), child.getLocalName()));
								}

								child = child.getNextSibling();
							}
						}

						node.appendChild($processProppatchReq$4949$buildResponseElement($nestedVars$, multistatusTree, $nestedVars$.$self.FCurrentRequest.getURL(), TSBInteger.assign(state), properties, values, stubProperties));
						{
							TElXMLCodec Codec = new TElXMLUTF8Codec();
							// The multistatus body is written as UTF-8 without a byte order mark.
							Codec.setWriteBOM(false);
							try {
								multistatusTree.saveToStream($nestedVars$.$self.FResponse, (short) 0, Codec);
							} 

							finally {
								Object[] Codec__ = {Codec};
								SBUtils.freeAndNil(Codec__);
								Codec = (TElXMLCodec) Codec__[0];
							}

						}

						// 207 is set only after the body has been serialized, so any exception
						// above leaves the earlier code in place.
						TSBInteger.assign(207).fpcDeepCopy(respCode);
					} else {
						TSBInteger.assign(400).fpcDeepCopy(respCode);
						return;
					}

				}
				finally {
					// release the lock taken into use above
					if (TSBInteger.equal(state, 1)) {
						if ($nestedVars$.$self.FGlobalLockList != null) {
							if (olock != null) {
								$nestedVars$.$self.FGlobalLockList.enter(false);
								try {
									olock.endUse();
								}
								finally {
									$nestedVars$.$self.FGlobalLockList.done();
								}
							}

						}

					}

					Object[] propertyUpdateTree__ = {propertyUpdateTree};
					SBUtils.freeAndNil(propertyUpdateTree__);
					propertyUpdateTree = (TElXMLDOMDocument) propertyUpdateTree__[0];
					Object[] multistatusTree__ = {multistatusTree};
					SBUtils.freeAndNil(multistatusTree__);
					multistatusTree = (TElXMLDOMDocument) multistatusTree__[0];
					Object[] properties__ = {properties};
					SBUtils.freeAndNil(properties__);
					properties = (ArrayList) properties__[0];
					Object[] values__ = {values};
					SBUtils.freeAndNil(values__);
					values = (TElStringList) values__[0];
					Object[] stubProperties__ = {stubProperties};
					SBUtils.freeAndNil(stubProperties__);
					stubProperties = (TSBObjectList) stubProperties__[0];
				}

			} 

			finally {
				if ($nestedVars$.$self.FOnAfterWriteProperties.method.b != null) {
					$nestedVars$.$self.FOnAfterWriteProperties.invoke($nestedVars$.$self, $nestedVars$.$self.FCurrentRequest.getURL(), respCode);
				}

				$nestedVars$.$self.doStatusCode(TSBInteger.assign(respCode));
			}

		} catch (Throwable ex) { throw rethrow$(ex); }
	}

}
