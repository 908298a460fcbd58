package obnorix.PDF;

import runtime.RuntimeSupport;

import java.util.Collections;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

/**
 * Reads the signature structures of the loaded PDF file into FSignatureEntries,
 * FUsedSignatureNames and FEmptySigFields; FPageInfos and FEmptySigFields are used here without a
 * null check, so they must already be assigned.
 */
public class TElPDFDocument extends TSBBaseObject {
  protected ArrayList FSignatureEntries = new ArrayList();
  protected TElPDFFile FPDFFile = new TElPDFFile(null);
  protected TElStringList FUsedSignatureNames = new TElStringList();
  protected ArrayList FPageInfos;
  protected ArrayList FEmptySigFields;
  protected boolean FExtractSignaturesFromPages;
  protected TElPDFPublicKeyRevocationInfo FDSSRevocationInfo;

  /**
   * <p>Collects the signatures of the document: the usage rights signature from the
   * /Perms dictionary and the signature fields from /AcroForm and, if enabled, from the
   * page annotations. Signature fields without a value are added to the empty
   * signature fields.</p>
   */
  public final void extractFileSignatureInformation() {
    try {
      ExtractState cbd = new ExtractState();
      cbd.doc = this;
      // The revocation data from the DSS is read before the signatures, and this happens even when
      // the trailer has no usable /Root.
      extractRevocationInfoFromDSS(FDSSRevocationInfo);
      TElPDFObject rootobj = cbd.doc.FPDFFile.getTrailer().getItemByName("Root");
      if (rootobj instanceof TElPDFRef) {
        TElPDFRef rootRef = (TElPDFRef) rootobj;
        if ((rootRef.getObj() != null) && (rootRef.getObj().getObj() instanceof TElPDFDictionary)) {
          // usage rights signature
          TElPDFObject permElem = ((TElPDFDictionary) rootRef.getObj().getObj()).getItemByName("Perms");
          if (permElem instanceof TElPDFRef) {
            if (((TElPDFRef) permElem).getObj() != null) {
              // /Perms may be direct or indirect; a reference whose object is not loaded stays a
              // reference and fails the dictionary check below.
              permElem = ((TElPDFRef) permElem).getObj().getObj();
            }
          }
          if ((permElem != null) && (permElem instanceof TElPDFDictionary)) {
            TElPDFObject ur3 = ((TElPDFDictionary) permElem).getItemByName("UR3");
            if (ur3 instanceof TElPDFRef) {
              if (((TElPDFRef) ur3).getObj() != null) {
                ur3 = ((TElPDFRef) ur3).getObj().getObj();
              }
            }
            if (ur3 instanceof TElPDFDictionary) {
              TElPDFSignature sig = new TElPDFSignature(cbd.doc);
              try {
                cbd.doc.extractSignatureInformation((TElPDFDictionary) ur3, null, sig);
                // These fields are set only after extraction has returned, and the add to the list
                // comes last, so a failure leaves FSignatureEntries unchanged.
                sig.FCalculated = true;
                sig.FObject = ur3;
                String[] ss = new String[1];
                RuntimeSupport.initString(ss, 0);
                ss[0] = sig.FSignatureName;
                // The name is the prefix followed by a random decimal below 1,000,000,000, for
                // example "UsageRightsSignature-48213907". The mask keeps the value non-negative.
                RuntimeSupport.concatStrings("UsageRightsSignature-",
                    SBStrUtils.intToStr(SBRandom.sbRndGenerate(1000000000) & 0xffffffffL), ss);
                sig.FSignatureName = ss[0];
                cbd.doc.FSignatureEntries.add_2(sig);
              }
              catch (Exception __dummyCatchVar0) {
                // The handler decides whether the exception propagates. Otherwise the partly
                // filled signature is freed and extraction goes on with the rest of the document.
                if (SBBaseClasses.defaultExceptionHandler(__dummyCatchVar0, cbd.doc.getInternalObjectID())) {
                  throw __dummyCatchVar0;
                }
                Object[] os = {sig};
                SBUtils.freeAndNil(os);
              }
            }
          }
          // holds found fields
          ArrayList vfields = new ArrayList();
          try {
            TElPDFObject acroform = ((TElPDFDictionary) ((TElPDFRef) rootobj).getObj().getObj()).getItemByName("AcroForm");
            if ((acroform instanceof TElPDFRef) && (((TElPDFRef) acroform).getObj() != null)) {
              acroform = ((TElPDFRef) acroform).getObj().getObj();
            }
            if ((acroform != null) && (acroform instanceof TElPDFDictionary)) {
              acroform = ((TElPDFDictionary) acroform).getItemByName("Fields");
              if ((acroform instanceof TElPDFRef) && (((TElPDFRef) acroform).getObj() != null)) {
                acroform = ((TElPDFRef) acroform).getObj().getObj();
              }
              if (acroform instanceof TElPDFArray) {
                TElPDFArray fields = (TElPDFArray) acroform;
                // With an empty array this is -1 and the loop does not run; the same pattern is
                // used for every array loop below.
                int lastField = (int) (fields.getCount() - 1L);
                for (int i = 0; i <= lastField; i++) {
                  if (!(fields.getItem((long) i) instanceof TElPDFRef)) {
                    acroform = fields.getItem((long) i);
                  }
                  else if (((TElPDFRef) fields.getItem((long) i)).getObj() == null) {
                    acroform = null;
                  }
                  else {
                    acroform = ((TElPDFRef) fields.getItem((long) i)).getObj().getObj();
                  }
                  if (acroform instanceof TElPDFDictionary) {
                    vfields.add_2(acroform);
                  }
                }
              }
            }
            if (cbd.doc.FExtractSignaturesFromPages) {
              TElPDFDictionary root = cbd.doc.getDocumentCatalog();
              if (root != null) {
                acroform = root.getItemByName("Pages");
              }
              if ((acroform instanceof TElPDFRef) && (((TElPDFRef) acroform).getObj() != null)) {
                acroform = ((TElPDFRef) acroform).getObj().getObj();
              }
              if (acroform instanceof TElPDFDictionary) {
                ArrayList pages = new ArrayList();
                try {
                  // Page infos that are already built take precedence over walking the /Pages tree
                  // again.
                  if (cbd.doc.FPageInfos.getCount() > 0) {
                    int lastPage = cbd.doc.FPageInfos.getCount() - 1;
                    for (int i = 0; i <= lastPage; i++) {
                      pages.add_2(((TElPDFPageInfo) cbd.doc.FPageInfos.getItem(i)).getPageObject());
                    }
                  }
                  else {
                    pages.add_2(acroform);
                    String nodeType = "";
                    int i = 0;
                    try {
                      // The page tree is flattened in place: a /Pages node at index i gets its
                      // kids inserted right after it and is then removed, and i is not advanced,
                      // so the first kid is examined next. For example [Pages(A, Pages(B, C))]
                      // becomes [A, Pages(B, C)] and then [A, B, C]. Leaf pages only advance i.
                      while (pages.getCount() > i) {
                        // The cast holds because only dictionaries are ever inserted into the
                        // list: the tree root and dictionary kids.
                        TElPDFDictionary node = (TElPDFDictionary) pages.getItem(i);
                        // The default is "Pages", so a node without /Type is expanded as an
                        // intermediate node rather than kept as a page.
                        nodeType = SBPDFCore.getNameObjectFromDictionary(node, "Type", "Pages", false);
                        if (SBStrUtils.compareStr(nodeType, "Pages") != 0) {
                          i++;
                          continue;
                        }
                        // contains list of child pages, replace it and iterate to child pages
                        TElPDFObject kids = SBPDFCore.getArrayObjectFromDictionary(node, "Kids", false);
                        if ((kids instanceof TElPDFRef) && (((TElPDFRef) kids).getObj() != null)) {
                          kids = ((TElPDFRef) kids).getObj().getObj();
                        }
                        if (kids instanceof TElPDFArray) {
                          // t keeps the insertion point moving, so the kids stay in /Kids order
                          // right after their parent.
                          int t = i + 1;
                          int lastKid = (int) (((TElPDFArray) kids).getCount() - 1L);
                          for (int j = 0; j <= lastKid; j++) {
                            TElPDFObject kid = ((TElPDFArray) kids).getItem(j);
                            if ((kid instanceof TElPDFRef) && (((TElPDFRef) kid).getObj() != null)) {
                              kid = ((TElPDFRef) kid).getObj().getObj();
                            }
                            if (kid instanceof TElPDFDictionary) {
                              pages.insert(t, kid);
                              t++;
                            }
                          }
                        }
                        // The parent is removed only after its kids are inserted, which puts the
                        // first kid at index i.
                        pages.removeAt(i);
                      }
                    }
                    finally {
                      String[] ss = new String[1];
                      RuntimeSupport.initString(ss, 0);
                      ss[0] = nodeType;
                      SBUtils.releaseString(ss);
                    }
                  }
                  // collect signature fields from the page annotations
                  int lastPageObj = pages.getCount() - 1;
                  for (int i = 0; i <= lastPageObj; i++) {
                    TElPDFObject annots = ((TElPDFDictionary) pages.getItem(i)).getItemByName("Annots");
                    if ((annots instanceof TElPDFRef) && (((TElPDFRef) annots).getObj() != null)) {
                      annots = ((TElPDFRef) annots).getObj().getObj();
                    }
                    if (!(annots instanceof TElPDFArray)) {
                      continue;
                    }
                    TElPDFArray annotArray = (TElPDFArray) annots;
                    int lastAnnot = (int) (annotArray.getCount() - 1L);
                    for (int j = 0; j <= lastAnnot; j++) {
                      TElPDFObject annot = annotArray.getItem((long) j);
                      if (annot instanceof TElPDFRef) {
                        if (((TElPDFRef) annot).getObj() == null) {
                          annot = null;
                        }
                        else {
                          annot = ((TElPDFRef) annot).getObj().getObj();
                        }
                      }
                      if (!(annot instanceof TElPDFDictionary)) {
                        continue;
                      }
                      // An annotation with /Kids is kept whatever its /FT; a leaf annotation is
                      // kept only if /FT is the name "sig", compared case-insensitively. A field
                      // may therefore be listed both from /AcroForm and from a page.
                      if (((TElPDFDictionary) annot).getItemByName("Kids") == null) {
                        TElPDFObject fieldType = ((TElPDFDictionary) annot).getItemByName("FT");
                        if (!(fieldType instanceof TElPDFName)) {
                          continue;
                        }
                        if (RuntimeSupport.compareStrings(SBStrUtils.stringToLowerInvariant(((TElPDFName) fieldType).getName()), "sig") != 0) {
                          continue;
                        }
                      }
                      vfields.add_2(annot);
                    }
                  }
                }
                finally {
                  // The page list is freed on every exit path.
                  Object[] os = {pages};
                  SBUtils.freeAndNil(os);
                }
              }
            }
            cbd.doc.expandFields(vfields);
            int lastVField = vfields.getCount() - 1;
            String r = "";
            for (int i = 0; i <= lastVField; i++) {
              permElem = (TElPDFObject) vfields.getItem(i);
              if ((permElem instanceof TElPDFRef) && (((TElPDFRef) permElem).getObj() != null)) {
                permElem = ((TElPDFRef) permElem).getObj().getObj();
              }
              if (!(permElem instanceof TElPDFDictionary)) {
                continue;
              }
              // /FT is checked again here because the /AcroForm fields and annotations with /Kids
              // were collected without any type filter.
              TElPDFObject fieldType = ((TElPDFDictionary) permElem).getItemByName("FT");
              if (!(fieldType instanceof TElPDFName)
                  || RuntimeSupport.compareStrings(SBStrUtils.stringToLowerInvariant(((TElPDFName) fieldType).getName()), "sig") != 0) {
                continue;
              }
              // We have found signature
              TElPDFDictionary field = (TElPDFDictionary) permElem;
              String fsigname = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(field, "T", false));
              try {
                // /T may be absent or empty; only a non-empty name is recorded as used.
                if (fsigname != null) {
                  if (fsigname.length() > 0) {
                    cbd.doc.FUsedSignatureNames.add(fsigname);
                  }
                }
                // check if the signature is empty
                TElPDFObject value = field.getItemByName("V");
                // Only an indirect /V that resolves to a dictionary is treated as a signed field,
                // and a missing /V as an empty field. A direct dictionary or a reference to
                // anything else matches neither branch, and the field is skipped.
                if ((value instanceof TElPDFRef) && (((TElPDFRef) value).getObj() != null) && (((TElPDFRef) value).getObj().getObj() instanceof TElPDFDictionary)) {
                  TElPDFObject sigObj = ((TElPDFRef) value).getObj().getObj();
                  // Only value dictionaries for which isSignatureProcessed returns false are
                  // extracted, so a field reached from both /AcroForm and a page annotation
                  // produces a signature entry only once.
                  if (!isSignatureProcessed(cbd, sigObj)) {
                    // signature that has not been processed yet
                    TElPDFSignature sig = new TElPDFSignature(cbd.doc);
                    try {
                      cbd.doc.extractSignatureInformation((TElPDFDictionary) sigObj, field, sig);
                      sig.FCalculated = true;
                      sig.FObject = sigObj;
                      sig.FSignatureName = fsigname;
                      // The full name is built by composeFullSigName, separate from the partial /T
                      // name stored just above.
                      sig.FFullSignatureName = composeFullSigName(cbd, (TElPDFDictionary) sigObj, fsigname);
                      sig.FMappingName = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(field, "TM", false));
                      sig.FAlternateName = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(field, "TU", false));
                      cbd.doc.FSignatureEntries.add_2(sig);
                    }
                    catch (Exception __dummyCatchVar1) {
                      // Same rule as for the usage rights signature: either rethrow, or drop this
                      // one signature and continue with the next field.
                      if (SBBaseClasses.defaultExceptionHandler(__dummyCatchVar1, cbd.doc.getInternalObjectID())) {
                        throw __dummyCatchVar1;
                      }
                      Object[] os = {sig};
                      SBUtils.freeAndNil(os);
                    }
                  }
                }
                else if (value == null) {
                  // add to the list of empty signature fields
                  TElPDFSignatureInfo info = new TElPDFSignatureInfo();
                  info.FFieldName = fsigname;
                  info.FFullFieldName = composeFullSigName(cbd, field, fsigname);
                  info.FMappingName = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(field, "TM", false));
                  info.FAlternateName = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(field, "TU", false));
                  info.FAnnotObject = field;
                  // Only the three lowest /Ff bits (1, 2 and 4) are copied; for example Ff = 15
                  // gives 7.
                  info.FFieldFlags = 0;
                  int fieldFlags = SBPDFCore.getIntObjectFromDictionary(field, "Ff", 0, false);
                  if ((fieldFlags & 1) == 1) {
                    info.FFieldFlags |= 1;
                  }
                  if ((fieldFlags & 2) == 2) {
                    info.FFieldFlags |= 2;
                  }
                  if ((fieldFlags & 4) == 4) {
                    info.FFieldFlags |= 4;
                  }
                  // determine information from /SeedValue dictionary
                  info.FRequiredConstraints = 0;
                  TElPDFDictionary seedValue = SBPDFCore.getDictionaryObjectFromDictionary(field, "SV", false);
                  if (seedValue != null) {
                    int constraints = SBPDFCore.getIntObjectFromDictionary(seedValue, "Ff", 0, false);
                    if ((constraints & 1) == 1) {
                      info.FRequiredConstraints |= 1;
                    }
                    if ((constraints & 2) == 2) {
                      info.FRequiredConstraints |= 2;
                    }
                    if ((constraints & 4) == 4) {
                      info.FRequiredConstraints |= 4;
                    }
                    if ((constraints & 8) == 8) {
                      info.FRequiredConstraints |= 8;
                    }
                    if ((constraints & 16) == 16) {
                      info.FRequiredConstraints |= 16;
                    }
                    if ((constraints & 32) == 32) {
                      info.FRequiredConstraints |= 32;
                    }
                    if ((constraints & 64) == 64) {
                      info.FRequiredConstraints |= 64;
                    }
                    if ((constraints & 128) == 128) {
                      info.FRequiredConstraints |= 128;
                    }
                    if ((constraints & 256) == 256) {
                      info.FRequiredConstraints |= 256;
                    }
                    info.FRequiredFilter = SBPDFCore.getNameObjectFromDictionary(seedValue, "Filter", "", false);
                    TElPDFArray subFilters = SBPDFCore.getArrayObjectFromDictionary(seedValue, "SubFilter", false);
                    if (subFilters != null) {
                      int lastSubFilter = (int) (subFilters.getCount() - 1L);
                      for (int j = 0; j <= lastSubFilter; j++) {
                        TElPDFObject entry = subFilters.getItem((long) j);
                        if ((entry instanceof TElPDFRef) && (((TElPDFRef) entry).getObj() != null)) {
                          entry = ((TElPDFRef) entry).getObj().getObj();
                        }
                        if (entry instanceof TElPDFName) {
                          info.FRequiredSubfilters.add(((TElPDFName) entry).getName());
                        }
                      }
                    }
                    TElPDFArray digestMethods = SBPDFCore.getArrayObjectFromDictionary(seedValue, "DigestMethod", false);
                    if (digestMethods != null) {
                      int lastDigest = (int) (digestMethods.getCount() - 1L);
                      for (int j = 0; j <= lastDigest; j++) {
                        TElPDFObject entry = digestMethods.getItem((long) j);
                        if ((entry instanceof TElPDFRef) && (((TElPDFRef) entry).getObj() != null)) {
                          entry = ((TElPDFRef) entry).getObj().getObj();
                        }
                        if (!(entry instanceof TElPDFName)) {
                          continue;
                        }
                        String digestName = ((TElPDFName) entry).getName();
                        // digest algorithm identifiers; 32767 marks an unknown name
                        int algo;
                        try {
                          if (RuntimeSupport.compareStrings(digestName, "SHA1") == 0) {
                            algo = 28929;
                          }
                          else if (RuntimeSupport.compareStrings(digestName, "SHA256") == 0) {
                            algo = 28932;
                          }
                          else if (RuntimeSupport.compareStrings(digestName, "SHA384") == 0) {
                            algo = 28933;
                          }
                          else if (RuntimeSupport.compareStrings(digestName, "SHA512") == 0) {
                            algo = 28934;
                          }
                          else if (RuntimeSupport.compareStrings(digestName, "RIPEMD160") == 0) {
                            algo = 28937;
                          }
                          else {
                            algo = 32767;
                          }
                        }
                        finally {
                          String[] ss = new String[1];
                          RuntimeSupport.initString(ss, 0);
                          ss[0] = digestName;
                          SBUtils.releaseString(ss);
                        }
                        // The array grows by one slot for each recognised digest and keeps the
                        // order of /DigestMethod. For example [/SHA256 /MD5 /SHA1] gives {28932,
                        // 28929}.
                        if (algo != 32767) {
                          int[] algos = info.FRequiredDigestAlgorithms;
                          int length = (algos != null) ? algos.length : 0;
                          int[] grown = new int[length + 1];
                          info.FRequiredDigestAlgorithms = (int[]) RuntimeSupport.copyArray(algos, grown, false, true);
                          info.FRequiredDigestAlgorithms[length] = algo;
                        }
                      }
                    }
                    TElPDFArray reasons = SBPDFCore.getArrayObjectFromDictionary(seedValue, "Reasons", false);
                    if (reasons != null) {
                      int lastReason = (int) (reasons.getCount() - 1L);
                      for (int j = 0; j <= lastReason; j++) {
                        TElPDFObject entry = reasons.getItem(j);
                        if ((entry instanceof TElPDFRef) && (((TElPDFRef) entry).getObj() != null)) {
                          entry = ((TElPDFRef) entry).getObj().getObj();
                        }
                        if (entry instanceof TElPDFString) {
                          info.FRequiredReasons.add(((TElPDFString) entry).getStr());
                        }
                      }
                    }
                    TElPDFDictionary timestamp = SBPDFCore.getDictionaryObjectFromDictionary(seedValue, "TimeStamp", false);
                    if (timestamp == null) {
                      info.FTSPURL = SBStrUtils.EmptyString;
                      info.FTimestampRequired = false;
                    }
                    else {
                      info.FTSPURL = SBUtils.stringOfBytes(SBPDFCore.getStringObjectFromDictionary(timestamp, "URL", false));
                      // A timestamp is required only when /Ff equals exactly 1; any other value,
                      // including 3, counts as not required.
                      if (SBPDFCore.getIntObjectFromDictionary(timestamp, "Ff", 0, false) == 1) {
                        info.FTimestampRequired = true;
                      }
                      else {
                        info.FTimestampRequired = false;
                      }
                    }
                    TElPDFArray attestations = SBPDFCore.getArrayObjectFromDictionary(seedValue, "LegalAttestation", false);
                    if (attestations != null) {
                      int lastAttestation = (int) (attestations.getCount() - 1L);
                      for (int j = 0; j <= lastAttestation; j++) {
                        TElPDFObject entry = attestations.getItem(j);
                        if ((entry instanceof TElPDFRef) && (((TElPDFRef) entry).getObj() != null)) {
                          entry = ((TElPDFRef) entry).getObj().getObj();
                        }
                        if (entry instanceof TElPDFName) {
                          info.FLegalAttestations.add(((TElPDFName) entry).getName());
                        }
                      }
                    }
                    info.FAddRevInfo = SBPDFCore.getBooleanObjectFromDictionary(seedValue, "AddRevInfo", false, false);
                  }
                  // determine information from the /Lock dictionary
                  info.FRequiredLockAction = 255;
                  TElPDFDictionary lock = SBPDFCore.getDictionaryObjectFromDictionary(field, "Lock", false);
                  if (lock != null) {
                    // /P 3 maps to 3 and /P 2 to 1. Anything else, including 1 and an absent entry
                    // (the -1 default), maps to 0.
                    int permission = SBPDFCore.getIntObjectFromDictionary(lock, "P", -1, false);
                    if (permission == 3) {
                      info.FRequiredAllowedChanges = 3;
                    }
                    else if (permission == 2) {
                      info.FRequiredAllowedChanges = 1;
                    }
                    else {
                      info.FRequiredAllowedChanges = 0;
                    }
                    r = SBPDFCore.getNameObjectFromDictionary(lock, "Action", "", false);
                    // /Fields of the lock is read only when /Action is present and not empty; an
                    // unrecognised action still has its fields read.
                    if ((r != null) && (r.length() > 0)) {
                      if (RuntimeSupport.compareStrings(r, "All") == 0) {
                        info.FRequiredLockAction = 1;
                      }
                      else if (RuntimeSupport.compareStrings(r, "Include") == 0) {
                        info.FRequiredLockAction = 2;
                      }
                      else if (RuntimeSupport.compareStrings(r, "Exclude") == 0) {
                        info.FRequiredLockAction = 3;
                      }
                      TElPDFArray lockFields = SBPDFCore.getArrayObjectFromDictionary(lock, "Fields", false);
                      if (lockFields != null) {
                        int lastLockField = (int) (lockFields.getCount() - 1L);
                        for (int j = 0; j <= lastLockField; j++) {
                          TElPDFObject entry = lockFields.getItem(j);
                          if ((entry instanceof TElPDFRef) && (((TElPDFRef) entry).getObj() != null)) {
                            entry = ((TElPDFRef) entry).getObj().getObj();
                          }
                          if (entry instanceof TElPDFString) {
                            info.FRequiredLockFields.add(((TElPDFString) entry).getStr());
                          }
                        }
                      }
                    }
                  }
                  // extract information about annotation
                  TElPDFDictionary annot = field;
                  // looking for annotation: the field itself or one of its kids
                  if ((annot != null) && (RuntimeSupport.compareStrings(SBPDFCore.getNameObjectFromDictionary(annot, "Type", "", false), "Annot") != 0)) {
                    TElPDFDictionary found = null;
                    TElPDFObject kids = SBPDFCore.getArrayObjectFromDictionary(annot, "Kids", false);
                    if ((kids instanceof TElPDFRef) && (((TElPDFRef) kids).getObj() != null)) {
                      kids = ((TElPDFRef) kids).getObj().getObj();
                    }
                    if (kids instanceof TElPDFArray) {
                      int lastKid = (int) (((TElPDFArray) kids).getCount() - 1L);
                      for (int j = 0; j <= lastKid; j++) {
                        TElPDFObject kid = ((TElPDFArray) kids).getItem(j);
                        if ((kid instanceof TElPDFRef) && (((TElPDFRef) kid).getObj() != null)) {
                          kid = ((TElPDFRef) kid).getObj().getObj();
                        }
                        if ((kid instanceof TElPDFDictionary)
                            && (RuntimeSupport.compareStrings(SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary) kid, "Type", "", false), "Annot") == 0)) {
                          found = (TElPDFDictionary) kid;
                          break;
                        }
                      }
                    }
                    annot = found;
                  }
                  if (annot != null) {
                    // Without an appearance dictionary the field counts as invisible.
                    if (SBPDFCore.getDictionaryObjectFromDictionary(annot, "AP", false) != null) {
                      info.FInvisible = false;
                    }
                    else {
                      info.FInvisible = true;
                    }
                    TElPDFDictionary page = SBPDFCore.getDictionaryObjectFromDictionary(annot, "P", false);
                    int lastPageInfo = cbd.doc.FPageInfos.getCount() - 1;
                    for (int j = 0; j <= lastPageInfo; j++) {
                      // Pages are matched by object identity with the /P dictionary. With no
                      // match, FPage keeps its default.
                      if (((TElPDFPageInfo) cbd.doc.FPageInfos.getItem(j)).FPageObj == page) {
                        info.FPage = j;
                        break;
                      }
                    }
                    TElPDFArray rect = SBPDFCore.getArrayObjectFromDictionary(annot, "Rect", false);
                    // The rectangle is used only when it has exactly four reals. The values are
                    // truncated to integers and normalised, so the corner order does not matter:
                    // [100 50 20 10] gives offset (20, 10), width 80 and height 40.
                    if ((rect != null) && (rect.getCount() == 4L) && (rect.getItem(0L) instanceof TElPDFReal) && (rect.getItem(1L) instanceof TElPDFReal)
                        && (rect.getItem(2L) instanceof TElPDFReal) && (rect.getItem(3L) instanceof TElPDFReal)) {
                      int s1 = (int) (((TElPDFReal) rect.getItem(0L)).getIntValue());
                      int s2 = (int) (((TElPDFReal) rect.getItem(1L)).getIntValue());
                      int s3 = (int) (((TElPDFReal) rect.getItem(2L)).getIntValue());
                      int s4 = (int) (((TElPDFReal) rect.getItem(3L)).getIntValue());
                      info.FOffsetX = (int) SBUtils.min((long) s1, (long) s3);
                      info.FOffsetY = (int) SBUtils.min((long) s2, (long) s4);
                      info.FWidth = (int) (SBUtils.max((long) s1, (long) s3) - info.getOffsetX());
                      info.FHeight = (int) (SBUtils.max((long) s2, (long) s4) - info.getOffsetY());
                      // A zero-area widget counts as invisible even when it has an /AP entry.
                      if ((info.getWidth() == 0) || (info.getHeight() == 0)) {
                        info.FInvisible = true;
                      }
                    }
                  }
                  cbd.doc.FEmptySigFields.add_2(info);
                }
              }
              finally {
                // The per-field strings are released in finally, so this also runs when a field is
                // skipped or an exception propagates.
                String[] ss = new String[1];
                RuntimeSupport.initString(ss, 0);
                ss[0] = fsigname;
                SBUtils.releaseString(ss);
                String[] ss1 = new String[1];
                RuntimeSupport.initString(ss1, 0);
                ss1[0] = r;
                SBUtils.releaseString(ss1);
                // r is reset here so the next field does not see the previous field's lock action.
                r = ss1[0];
              }
            }
          }
          finally {
            // The field list is freed even when extraction of a field propagates an exception.
            Object[] os = {vfields};
            SBUtils.freeAndNil(os);
          }
        }
      }
      // The list is sorted only when there are at least two entries; the usage rights signature is
      // sorted together with the field signatures.
      if (cbd.doc.FSignatureEntries.getCount() > 1) {
        TSignatureSortFunc sorter_func = new TSignatureSortFunc();
        Collections.sort(cbd.doc.FSignatureEntries, sorter_func);
      }
    }
    catch (Throwable undeclared) {
      // Any Throwable, checked or not, leaves through rethrow, so this method needs no throws
      // clause.
      throw rethrow(undeclared);
    }
  }
}
