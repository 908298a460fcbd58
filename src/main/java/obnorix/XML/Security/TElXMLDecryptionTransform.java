/*
 * Decrypts XML Encryption content inside a DOM subtree and returns the result as a node list,
 * acting as a signature-style transform whose algorithm URI is the decrypt#XML identifier. decrypt
 * copies the input, swaps each EncryptedData element for a numbered text marker, canonicalizes and
 * reparses the copy, then uses decryptXML on each original element and splices the plaintext back
 * in where its marker sits. decryptXML drives a TElXMLDecryptor with the configured key data and,
 * if an FOnKeyData handler is set, keeps asking it for other keys until decryption succeeds or the
 * handler declines. The transformData overloads reset state with clearData, call decrypt, and fill
 * FTransformedNodes and FReferenceNodes in step so that each output node has a reference node.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XML.TElXMLDOMText;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElXMLDecryptionTransform extends TElXMLCustomDecryptionTransform
{
	/**
	 * Depth-first search in document order: the node itself is tested before its children, and the
	 * loop stops at the first subtree that returns a match, so the earliest text node whose data
	 * equals ASearch is returned, or null.
	 */
	public static final TElXMLDOMNode findTextNode(XmlEncContext __state, TElXMLDOMNode FNode, String ASearch)
	{
		TElXMLDOMNode Result = null;
		TElXMLDOMNode Temp = null;

		// 3 = text node
		if ((FNode.getNodeType() == 3))
		{
			if (((TElXMLDOMText)FNode).getData().equals(ASearch))
			{
				Result = FNode;
			}
		}

		Temp = FNode.getFirstChild();

		while ((Temp != null) && Result == null) 
		{
			Result = findTextNode(__state, Temp, ASearch);
			Temp = Temp.getNextSibling();
		}
		return Result;
	}

	/**
	 * Invoker used by create: it calls the looked-up method with no arguments and casts the
	 * returned object to this transform type.
	 */
	public static final class ClassMethodCall extends VirtualClassMethodInvoker
	{
		public ClassMethodCall(MethodRecord method)
		{
			super(method);
		}

		public ClassMethodCall(Object clazz, String name, Class[] params)
		{
			super(clazz, name, params);
		}

		public ClassMethodCall()
		{
		}

		public final TElXMLDecryptionTransform invoke()
		{
			return (TElXMLDecryptionTransform)invokeObjectFunc(new Object[0]);
		}
	}

	/**
	 * Both static queries pass _Self on to the base class versions and return whatever those give.
	 */
	public static String getDefaultTransformAlgorithmURI(Class _Self)
	{
		return TElXMLCustomDecryptionTransform.getDefaultTransformAlgorithmURI(_Self);
	}

	public static boolean isTransformAlgorithmSupported(Class _Self, String AURI)
	{
		return TElXMLCustomDecryptionTransform.isTransformAlgorithmSupported(_Self, AURI);
	}

	/**
	 * The copy uses the same FKeyData object rather than a duplicate. The key-data handler is
	 * deep-copied into the new instance, and each entry from getExcept is cloned before it is
	 * added.
	 */
	@Override
	public TElXMLTransform clone_2()
	{
		TElXMLDecryptionTransform Result = new TElXMLDecryptionTransform();
		Result.setTransformAlgorithmURI(FTransformAlgorithmURI);
		Result.FKeyData = FKeyData;
		FOnKeyData.fpcDeepCopy(Result.FOnKeyData);

		for (int i = 0, loopTo = FExcepts.getCount() - 1; i <= loopTo; i++)
		{
			Result.add(getExcept(i).clone());
		}

		return Result;
	}

	/**
	 * Returns the decrypted form of AData, with nested EncryptedData also decrypted. If AData
	 * holds no EncryptedData, it returns a canonicalized copy of AData parsed into the owner
	 * document.
	 */
	public final TElXMLDOMNodeList decrypt(TElXMLDOMNode AData, TElXMLDOMNode Context)
	{
		TElXMLDOMNodeList Result = null;
		TElXMLNodeSet EncryptedDataElements;
		TElXMLNodeSet Data;
		String xml = "";
		XmlEncContext __state = new XmlEncContext();

		try 
		{
			TElXMLDOMDocument ownerDocument = AData.getOwnerDocument();

			EncryptedDataElements = getEncryptedDataElements(AData);

			if (EncryptedDataElements.getCount() > 0)
			{
				// The original tree is left untouched. Markers are placed in a deep copy, and the
				// original EncryptedData elements are the ones passed to decryptXML.
				TElXMLDOMNode Temp = AData.cloneNode(true);

				Data = getEncryptedDataElements(Temp);

				// each EncryptedData in the copy is replaced by a numbered text marker
				for (int i = 0, loopTo = Data.getCount() - 1; i <= loopTo; i++)
				{
					String[] markerText = new String[1];
					ArrayHelper.initString(markerText, 0);
					markerText[0] = "";
					ArrayHelper.concat("ENCRYPTED_DATA_", SBStrUtils.intToStr(i), markerText);
					TElXMLDOMNode MarkerNode = ownerDocument.createTextNode(markerText[0]);

					// When the copy's root is itself EncryptedData, it cannot be replaced through
					// a parent, so the whole copy is released and the marker stands in for it.
					if (Data.getNode(i) != Temp)
					{
						Data.getNode(i).getParentNode().replaceChild(MarkerNode, Data.getNode(i));
					}
					else
					{
						Object[] os = {Temp};
						SBUtils.freeAndNil(os);
						Temp = MarkerNode;
					}

				}

				{
					Object[] os = {Data};
					SBUtils.freeAndNil(os);
					Data = (TElXMLNodeSet)os[0];
				}

				TElXMLNodeSet Nested;
				TElXMLNamespaceMap map = new TElXMLNamespaceMap();
				try
				{
					map.addNamespace("xenc", "http://www.w3.org/2001/04/xmlenc#");
					// Any EncryptedData this query still finds in the copy is detached so it does
					// not reach the canonical text.
					Nested = Temp.selectNodes("//xenc:EncryptedData");
					for (int i = 0, loopTo = Nested.getCount() - 1; i <= loopTo; i++)
					{
						if (Nested.getNode(i).getParentNode() != null)
						{
							Nested.getNode(i).getParentNode().removeChild(Nested.getNode(i));
						}
					}
					Object[] os = {Nested};
					SBUtils.freeAndNil(os);
					Nested = (TElXMLNodeSet)os[0];
				}
				finally
				{
					Object[] os = {map};
					SBUtils.freeAndNil(os);
					map = (TElXMLNamespaceMap)os[0];
				}

				// Only an element is canonicalized with Context. Other node kinds use the overload
				// that takes no context.
				if (!(Temp instanceof TElXMLDOMElement))
				{
					xml = Temp.getOuterXMLCanonical((short)1);
				}
				else
				{
					xml = ((TElXMLDOMElement)Temp).getOuterXMLCanonical((short)1, Context);
				}

				// Reparsing the canonical text gives a fresh element in AData's owner document,
				// and the decrypted nodes are later spliced into it.
				TElXMLDOMElement Parsed = SBXMLUtils.parseElementFromXMLString(xml, AData.getOwnerDocument());

				for (int i = 0, loopTo1 = EncryptedDataElements.getCount() - 1; i <= loopTo1; i++)
				{
					String[] markerText = new String[1];
					ArrayHelper.initString(markerText, 0);
					markerText[0] = "";
					ArrayHelper.concat("ENCRYPTED_DATA_", SBStrUtils.intToStr(i), markerText);
					// Marker i is matched to EncryptedDataElements item i. This relies on
					// getEncryptedDataElements returning the copy's elements in the same order as
					// the original's. A marker that cannot be found is treated as an internal
					// error.
					TElXMLDOMNode nodeContainingEncrypteData = (TElXMLDOMText)findTextNode(__state, Parsed, markerText[0]);
					if (nodeContainingEncrypteData != null)
					{
						Result = decryptXML((TElXMLDOMElement)EncryptedDataElements.getNode(i));
					}
					else
					{
						throw new EElXMLTransformError(724993, "Transform internal error");
					}

					if (Result == null)
					{
						continue;
					}

					// j advances only when item j contains no EncryptedData. After nested elements
					// are replaced, the same item is scanned again, so several levels of
					// encryption are removed before moving on.
					int j = 0;

					while (Result.getLength() > j)
					{
						TElXMLNodeSet FEDArray = getEncryptedDataElements(Result.getItem(j));

						if ((FEDArray != null) && (FEDArray.getCount() > 0))
						{
							for (int k = 0, loopTo2 = FEDArray.getCount() - 1; k <= loopTo2; k++)
							{
								TElXMLDOMNodeList TempData = decryptXML((TElXMLDOMElement)FEDArray.getNode(k));

								// An EncryptedData that is itself a result item is replaced in the
								// parent of Result's first item. Any other one is replaced in its
								// own parent. In both cases clones of the plaintext go before it
								// and the element is then removed.
								if (Result.getItem(j) == FEDArray.getNode(k))
								{
									if (Result.getLength() != 0)
									{
										TElXMLDOMNode __Node = Result.getItem(0).getParentNode();
										for (int l = 0, loopTo3 = TempData.getLength() - 1; l <= loopTo3; l++)
										{
											__Node.insertBefore(TempData.getItem(l).cloneNode(true), FEDArray.getNode(k));
										}
										__Node.removeChild(FEDArray.getNode(k));

										Object[] os = {TempData};
										SBUtils.freeAndNil(os);
										TempData = (TElXMLDOMNodeList)os[0];
									}
									else
									{
										Object[] os = {Result};
										SBUtils.freeAndNil(os);

										Result = TempData;
									}

									break;
								}
								else
								{
									for (int l = 0, loopTo4 = TempData.getLength() - 1; l <= loopTo4; l++)
									{
										FEDArray.getNode(k).getParentNode().insertBefore(TempData.getItem(l).cloneNode(true), FEDArray.getNode(k));
									}

									FEDArray.getNode(k).getParentNode().removeChild(FEDArray.getNode(k));

									Object[] os = {TempData};
									SBUtils.freeAndNil(os);
									TempData = (TElXMLDOMNodeList)os[0];
								}

							}
						}
						else
						{
							j += 1;
						}

						Object[] os = {FEDArray};
						SBUtils.freeAndNil(os);
						FEDArray = (TElXMLNodeSet)os[0];
					}


					// For a marker below the root, clones of the plaintext take the marker's place
					// inside Parsed. If the marker is Parsed itself, the whole input was one
					// EncryptedData, so the decrypted list is returned as is.
					if (Parsed != nodeContainingEncrypteData)
					{
						for (int l = 0, loopTo5 = Result.getLength() - 1; l <= loopTo5; l++)
						{
							nodeContainingEncrypteData.getParentNode().insertBefore(Result.getItem(l).cloneNode(true), nodeContainingEncrypteData);
						}

						nodeContainingEncrypteData.getParentNode().removeChild(nodeContainingEncrypteData);


						Object[] os = {Result};
						SBUtils.freeAndNil(os);
						Result = (TElXMLDOMNodeList)os[0];
					}
					else
					{
						Object[] os = {Parsed};
						SBUtils.freeAndNil(os);
						Parsed = (TElXMLDOMElement)os[0];
						return Result;
					}

				}

				// With every marker replaced, the finished result is Parsed wrapped as a node
				// list.
				Result = SBXMLTransform.nodeToNodeList(Parsed);
			}
			else
			{
				if (AData instanceof TElXMLDOMElement)
				{
					xml = ((TElXMLDOMElement)AData).getOuterXMLCanonical((short)1, Context);
				}
				else
				{
					xml = AData.getOuterXMLCanonical((short)1);
				}

				Result = SBXMLUtils.parseNodeListFromXMLString(xml, ownerDocument);

				Object[] os = {EncryptedDataElements};
				SBUtils.freeAndNil(os);
				EncryptedDataElements = (TElXMLNodeSet)os[0];
			}
		}
		finally
		{
			String[] released = new String[1];
			ArrayHelper.initString(released, 0);
			released[0] = xml;
			SBUtils.releaseString(released);
		}
		return Result;
	}

	/**
	 * Decrypts one EncryptedData element. It either returns the plaintext as a node list or
	 * throws, and it frees the decryptor in every case.
	 */
	public final TElXMLDOMNodeList decryptXML(TElXMLDOMElement AData)
	{
		TElXMLDOMNodeList Result = null;
		TElXMLDecryptor Decr;

		Decr = new TElXMLDecryptor(null);

		try 
		{
			int i;
			TELXMLDecryptKeyDataEventParams EP;
			TElXMLKeyInfoData KD;

			Decr.load(AData);

			// With no configured key, i is set to a nonzero code, which counts as a failure. The
			// handler loop below then gets a chance to supply a key.
			if (FKeyData == null)
			{
				i = 34303;
			}
			else
			{
				// When the decryptor reports an encrypted key, the supplied data becomes the
				// key-encryption key. Otherwise it is used directly as the content key.
				if (!Decr.getEncryptKey())
				{
					Decr.setKeyData(FKeyData);
				}
				else
				{
					Decr.setKeyEncryptionKeyData(FKeyData);
				}

				i = Decr.decrypt(AData.getOwnerDocument());
			}

			// Each handler call receives the last decrypt code in i. Returning Result false stops
			// the retries. Returning Result true with null KeyData retries with the key already
			// set.
			if ((FOnKeyData.method.method != null))
			{
				KD = null;

				// ask the handler for key data until decryption succeeds or the handler gives up
				while (i != 0) 
				{
					EP = new TELXMLDecryptKeyDataEventParams();
					try 
					{
						EP.KeyData = null;
						EP.Result = false;

						FOnKeyData.invoke(this, AData, Decr, i, EP);

						if (!EP.Result)
						{
							break;
						}
						else
						{
							KD = EP.KeyData;
						}

					}
					finally
					{
						Object[] os = {EP};
						SBUtils.freeAndNil(os);
						EP = (TELXMLDecryptKeyDataEventParams)os[0];
					}

					if (KD != null)
					{
						if (!Decr.getEncryptKey())
						{
							Decr.setKeyData(KD);
						}
						else
						{
							Decr.setKeyEncryptionKeyData(KD);
						}
					}

					i = Decr.decrypt(AData.getOwnerDocument());

				}
			}

			if (i == 0)
			{
				// A decrypted node is preferred over a node list. Each is cleared on the decryptor
				// after being taken, which detaches it before the decryptor is freed. If neither
				// exists, the plaintext was not XML.
				if (Decr.getDecryptedNode() == null)
				{
					if (Decr.getDecryptedNodeList() == null)
					{
						throw new EElXMLTransformError(725517, "Decryption transform returned binary data");
					}
					else
					{
						Result = Decr.getDecryptedNodeList();
						Decr.setDecryptedNodeList(null);
					}

				}
				else
				{
					Result = SBXMLTransform.nodeToNodeList(Decr.getDecryptedNode());
					Decr.setDecryptedNode(null);
				}

			}
			else
			{
				// Any nonzero code that remains, including the one set when no key was configured
				// and no handler exists, ends here with the code shown in hex.
				throw new EElXMLTransformError(725515, "Decryption transform failed. Error code: 0x%x", i);
			}

		}
		finally
		{
			Object[] os = {Decr};
			SBUtils.freeAndNil(os);
			Decr = (TElXMLDecryptor)os[0];
		}

		return Result;
	}

	/**
	 * Every output node maps to the single ReferenceNode. A null Node leaves the data cleared, and
	 * the same constant 4 is returned either way.
	 */
	@Override
	public short transformData(TElXMLDOMNode Node, TElXMLDOMNode ReferenceNode)
	{
		short Result = 0;
		clearData();
		if (Node != null)
		{
			FTransformedNodes = decrypt(Node, ReferenceNode);
			FReferenceNodes = (TElXMLDOMNode[])(ArrayHelper.setLength(FReferenceNodes, new TElXMLDOMNode[FTransformedNodes.getLength()], false, true));
			{
				int __for_hi = (FReferenceNodes != null ? FReferenceNodes.length : 0) - 1;
				for (int i = 0; i <= __for_hi; i++)
				{
					FReferenceNodes[i] = ReferenceNode;
				}
			}

		}

		Result = 4;
		return Result;
	}

	@Override
	public short transformData(TElXMLDOMNodeList NodeList, TElXMLDOMNode[] ReferenceNodes)
	{
		short Result = 0;
		clearData();
		if (NodeList != null)
		{
			// refStart counts the output positions already given a reference, so each input's
			// references fill only the newly added range.
			int refStart = 0;
			for (int i = 0, loopTo = NodeList.getLength() - 1; i <= loopTo; i++)
			{
				TElXMLDOMNode Item;
				TElXMLDOMNode Reference;
				//Получаем список элементов, расшифровываем его
				if (!(((ReferenceNodes == null) || ((ReferenceNodes != null ? ReferenceNodes.length : 0) <= 0))))
				{
					// When ReferenceNodes is non-empty it must be at least as long as NodeList,
					// because it is indexed by i.
					Item = NodeList.getItem(i);
					Reference = ReferenceNodes[i];
				}
				else
				{
					Item = NodeList.getItem(i);
					Reference = null;
				}

				TElXMLDOMNodeList ECData = decrypt(Item, Reference);

				if (ECData != null)
				{
					if (ECData.getLength() != 0)
					{
						//Делаем клоны, добавляем к FTransformedNodes
						if (FTransformedNodes != null)
						{
							// The first non-empty decrypt result becomes FTransformedNodes. Clones
							// of later results are appended to the parent of its first item.
							TElXMLDOMNode par = FTransformedNodes.getItem(0).getParentNode();

							for (int k = 0, loopTo2 = ECData.getLength() - 1; k <= loopTo2; k++)
							{
								par.appendChild(ECData.getItem(k).cloneNode(true));
							}

							Object[] os = {ECData};
							SBUtils.freeAndNil(os);
							ECData = (TElXMLDOMNodeList)os[0];

						}
						else
						{
							FTransformedNodes = ECData;
						}


						//Запоминаем соответствие
						if (!((ReferenceNodes == null) || (ReferenceNodes.length <= 0)))
						{
							// Example: if item 0 gives two nodes, positions 0 to 1 get
							// ReferenceNodes[0] and refStart becomes 2. If the list then reports
							// five, positions 2 to 4 get ReferenceNodes[1].
							FReferenceNodes = (TElXMLDOMNode[])(ArrayHelper.setLength(FReferenceNodes, new TElXMLDOMNode[FTransformedNodes.getLength()], false, true));
							for (int j = refStart, loopTo3 = FTransformedNodes.getLength() - 1; j <= loopTo3; j++)
							{
								FReferenceNodes[j] = ReferenceNodes[i];
							}
							refStart = FTransformedNodes.getLength();
						}

					}
					else
					{
						Object[] os = {ECData};
						SBUtils.freeAndNil(os);
						ECData = (TElXMLDOMNodeList)os[0];

					}

				}
			}

		}

		Result = 4;
		return Result;
	}

	/**
	 * Decryption works only on DOM input. Byte data clears any earlier state and then always
	 * fails.
	 */
	@Override
	public short transformData(byte[] Data)
	{
		clearData();
		throw new EElXMLTransformError(725514, "Cann't apply {0} transform to binary data. ({1})", "Decryption", "");
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Looks up create__fpcvirtualclassmethod__ by name on _Self, deep-copies that invoker into a
	 * fresh one and calls it.
	 */
	public static TElXMLDecryptionTransform create(Class _Self)
	{
		ClassMethodCall call = new ClassMethodCall(_Self, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
		ClassMethodCall __result = new ClassMethodCall();
		call.fpcDeepCopy(__result);
		return __result.invoke();
	}

	public static TElXMLDecryptionTransform create__fpcvirtualclassmethod__(Class _Self)
	{
		return new TElXMLDecryptionTransform();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class _Self)
	{
		return "http://www.w3.org/2002/07/decrypt#XML";
	}

	/**
	 * Only an exact, case-sensitive match counts as supported. A null AURI throws because equals
	 * is called on it.
	 */
	public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class _Self, String AURI)
	{
		return AURI.equals("http://www.w3.org/2002/07/decrypt#XML");
	}
}
