/*
 * Wraps an OpenDocument package so it can be signed, unsigned, encrypted into a new stream or
 * decrypted into a new stream. Opening a package runs extractDocumentInfo, which reads the
 * document type from the mimetype, then any encryption settings from the manifest, then the
 * signature documents found under META-INF. encryptTo and decryptTo build a destination package
 * that holds entry paths and manifest entries only; that package then pulls each entry's content
 * through handleGetDataStream, which runs it through the encryption handler into one temporary
 * stream at a time. Signature handlers, signature XML documents and, when flagged, the encryption
 * handler are owned here and released by close.
 */
package obnorix.Office;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;
import obnorix.ZIP.TElZipReader;

/**
 * Holds the opened package together with the signature and encryption state derived from it; close
 * resets every piece of this state, and both open and Destroy call it.
 */
public class TElOpenOfficeDocument extends DestructibleObject
{
  /**
   * Package being worked on; it is freed by close, including a package handed in through
   * open(TElOpenOfficePackage).
   */
  TElOpenOfficePackage FPackage;
  /**
   * Every signature XML document loaded from META-INF or created by addSignature; close frees each
   * one.
   */
  ArrayList FSignaturesDocuments;
  /**
   * First document-signatures file found, or the one addSignature created; new signatures are
   * attached to this document.
   */
  TElXMLDOMDocument FMainSignaturesDocument;
  String FMainSignaturesPath;
  /**
   * All handlers in signature order, both owned and borrowed ones; indexes passed to
   * getSignatureHandler and removeSignature refer to this list.
   */
  ArrayList FSignatureHandlers;
  /**
   * Subset of FSignatureHandlers that this document frees in close or removeSignature.
   */
  ArrayList FOwnSignatureHandlers;
  boolean FOwnEncryptionHandler;
  boolean FEncrypted;
  /**
   * Handler used by encryptTo, decryptTo and handleGetDataStream; it must be a
   * TElOpenOfficeCustomEncryptionHandler for those paths to proceed.
   */
  TElOfficeCustomEncryptionHandler FEncryptionHandler;
  TSBOpenOfficeDocumentType FDocumentType;
  /**
   * Set only while encryptTo runs, so that handleGetDataStream can look up manifest entries of the
   * package being written.
   */
  TElOpenOfficePackage FTempPackage;
  TSBOfficeCloseTemporaryStreamEvent FOnCloseTemporaryStream =
    new TSBOfficeCloseTemporaryStreamEvent();
  TSBOfficeCreateTemporaryStreamEvent FOnCreateTemporaryStream =
    new TSBOfficeCreateTemporaryStreamEvent();
  /**
   * Tells doCloseTemporaryStream whether FTempDataStream is freed here or handed back to the
   * close-stream subscriber.
   */
  TSBBoolean FOwnTempDataStream =
    new TSBBoolean();
  /**
   * At most one processed entry stream exists at a time; handleGetDataStream releases the previous
   * one before it creates the next.
   */
  TElStream FTempDataStream;

  // Creates the stream that receives an entry's processed data; falls back to a memory stream
  public static final void createTemporaryStream(SBOfficeHandleGetDataStreamNestedVars nestedVars, long size, TElStream[] Stream, TSBBoolean FreeOnClose)
  {
      // The caller's value is replaced; the stream slot is written only at the end.
      TElStream tempStream = (TElStream) Stream[0];
      
      tempStream = null;
      // Ownership defaults to true, so a subscriber that leaves FreeOnClose untouched gets its
      // stream freed by this document.
      TSBBoolean.assign(true).fpcDeepCopy(FreeOnClose);
      
      // The subscriber is consulted only when an event method is actually assigned.
      if (nestedVars.$self.FOnCreateTemporaryStream.method.method != null)
      {
        TElOfficeCreateTemporaryStreamEventParams Params = new TElOfficeCreateTemporaryStreamEventParams();
        try
        {
          // The document itself is passed as sender, and the expected size lets the subscriber
          // decide where to buffer the data.
          nestedVars.$self.FOnCreateTemporaryStream.invoke(nestedVars.$self, size, Params);
          tempStream = Params.Stream;
          TSBBoolean.assign(Params.FreeOnClose).fpcDeepCopy(FreeOnClose);
        }
        finally
        {
          // The params object is released even if the subscriber throws, and only after its stream
          // and flag have been read out.
          Object[] paramsRef = new Object[]{Params};
          SBUtils.freeAndNil(paramsRef);
          Params = (TElOfficeCreateTemporaryStreamEventParams)paramsRef[0];
        }
      }
      
      // A null stream from the subscriber, or no subscriber at all, gives a memory stream that is
      // always owned; any FreeOnClose value the subscriber set is overridden.
      if (tempStream == null)
      {
        tempStream = new TElMemoryStream();
        TSBBoolean.assign(true).fpcDeepCopy(FreeOnClose);
      }
      
      Stream[0] = tempStream;
    }
  
  /**
   * Forwards the package's create-temporary-stream requests to this document's subscriber, passing
   * the package as sender; with no subscriber the params are left as the package filled them.
   */
  public final void handleCreateTemporaryStream(DestructibleObject Sender, long StreamSize, TElOfficeCreateTemporaryStreamEventParams Params)
  {
    if (FOnCreateTemporaryStream.method.method != null)
      FOnCreateTemporaryStream.invoke(Sender, StreamSize, Params);
  }

  /**
   * Owned streams are freed; a stream not owned goes back to the close-stream subscriber, and if
   * none is assigned nothing happens to it. Clearing the local reference does not clear the
   * caller's field, so every caller sets its own field to null afterwards.
   */
  public final void doCloseTemporaryStream(TElStream Stream, TSBBoolean FreeOnClose)
  {
    if (!TSBBoolean.assign(FreeOnClose))
    {
      if (FOnCloseTemporaryStream.method.method != null)
        FOnCloseTemporaryStream.invoke(this, Stream);
    }
    else
    {
      Object[] streamRef = new Object[]{Stream};
      SBUtils.freeAndNil(streamRef);
      Stream = (TElStream)streamRef[0];
    } 
  }
  /**
   * Forwards the package's close-temporary-stream notifications to this document's subscriber
   * unchanged.
   */
  public final void handleCloseTemporaryStream(DestructibleObject Sender, TElStream Stream)
  {
    if (FOnCloseTemporaryStream.method.method != null)
      FOnCloseTemporaryStream.invoke(Sender, Stream);
  }

  /**
   * Walks the zip directory tree depth-first and registers a destination entry for every file
   * path; directories are recursed into rather than created.
   */
  public final static void decryptProcessEntries(SBOfficeDecryptToNestedVars nestedVars, TElZipArchiveDirectoryEntry Entry, TElOpenOfficePackage DestPackage)
  {
      int I = 0;
      
      int lastIndex = Entry.getEntriesCount() - 1;
      // Starting at -1 and incrementing first visits indexes 0 through lastIndex; the lastIndex
      // check skips empty directories, where the do-while would otherwise run once.
      I = -1;
      if (lastIndex >= 0)
        do
        {
          I++;
          if (!Entry.getEntries(I).getIsDirectory())
          {
            // The mimetype and the manifest are left out here because decryptTo sets the mime type
            // directly and rebuilds the manifest from the source entries.
            if (!(Entry.getEntries(I).getPath().equals("mimetype") || (
              Entry.getEntries(I).getPath().equals(SBStrUtils.pathNormalizeSlashes("META-INF\\manifest.xml")))))
            {
             
              DestPackage.createEntry(Entry.getEntries(I).getPath());
            }
            
          }
          else
            decryptProcessEntries(nestedVars, Entry.getEntries(I), DestPackage);
        }
        while (!(I == lastIndex));
      
    }
  
  /**
   * Writes a decrypted copy of this document to Stream; the source package and its encryption
   * state are left untouched.
   */
  public final void decryptTo(TElStream Stream)
  {
      SBOfficeDecryptToNestedVars nestedVars = new SBOfficeDecryptToNestedVars();
      int I = 0;
      TElOpenOfficePackage DestPackage = null;
      
      // License gate shared by the public operations; it throws EElLicenseError when a key is set
      // but lacks the required package.
      SBUtils.checkLicenseKey();
      if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21))
        throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
        SBOffice.tickCounter();
      
      
      // Only a document whose manifest marked an entry as encrypted, and which has a compatible
      // handler, can be decrypted.
      if (!FEncrypted)
        throw new EElOfficeDocumentError(733196, "Document is not encrypted");
      else if (!(FEncryptionHandler instanceof TElOpenOfficeCustomEncryptionHandler))
        throw new EElOfficeDocumentError(733202, "Invalid encryption handler");
      
      DestPackage = new TElOpenOfficePackage();
      try
      {
        // Entries created below carry paths only; their content is supplied later through the
        // data-stream callbacks set on this package.
        DestPackage.createNew(Stream, false);
        DestPackage.setMimeType(FPackage.getMimeType());
        
        decryptProcessEntries(nestedVars, FPackage.getZipReader().getDirectory(), DestPackage);
        
        // FEncrypted is true here, so handleGetDataStream takes its decrypting branch and reads
        // manifest data from the source package.
        DestPackage.setOnGetDataStream(new TSBOfficeGetDataStreamEvent(this, "handleGetDataStream", new Class[] {DestructibleObject.class, String.class}));
        DestPackage.setOnCloseDataStream(new TSBOfficeCloseDataStreamEvent(this, "handleCloseDataStream", new Class[] {DestructibleObject.class, TElStream.class}));
        
        
        // The root entry "/" is skipped and every other manifest entry is copied field by field,
        // so destination entries are separate objects.
        int lastIndex = FPackage.getManifest().getCount() - 1;
        I = -1;
        if (lastIndex >= 0)
          do
          {
            I++;
             if (!(FPackage.getManifest().getFileEntry(I).getFullPath().equals("/")))
             {
               TElOpenOfficeXMLManifestFileEntry xM = new TElOpenOfficeXMLManifestFileEntry();
               xM.setFullPath(FPackage.getManifest().getFileEntry(I).getFullPath());
               xM.setMediaType(FPackage.getManifest().getFileEntry(I).getMediaType());
               xM.setPreferredViewMode(FPackage.getManifest().getFileEntry(I).getPreferredViewMode());
               xM.setVersion(FPackage.getManifest().getFileEntry(I).getVersion());
              
               // copy the manifest entries from source to destination package
               DestPackage.getManifest().add(xM);
             }
          }
          while (!(I == lastIndex));
        
        // Closing the destination package is the step that finishes writing it to Stream; the
        // finally block frees it whether or not that succeeds.
        DestPackage.close();
      }
      finally
      {
        Object[] packageRef = new Object[]{DestPackage};
        SBUtils.freeAndNil(packageRef);
        DestPackage = (TElOpenOfficePackage)packageRef[0];
      }
      
    }
  /**
   * Same traversal as decryptProcessEntries: each file except mimetype and the manifest gets a
   * path-only entry, and subdirectories are walked recursively.
   */
  public final static void encryptProcessEntries(SBOfficeEncryptToNestedVars nestedVars, TElZipArchiveDirectoryEntry Entry, TElOpenOfficePackage DestPackage)
  {
      int I = 0;
      
      int lastIndex = Entry.getEntriesCount() - 1;
      I = -1;
      if (lastIndex >= 0)
        do
        {
          I++;
          if (!Entry.getEntries(I).getIsDirectory())
          {
            if (!(Entry.getEntries(I).getPath().equals("mimetype") || (
              Entry.getEntries(I).getPath().equals(SBStrUtils.pathNormalizeSlashes("META-INF\\manifest.xml")))))
            {
              DestPackage.createEntry(Entry.getEntries(I).getPath());
            }
          }
          else
            encryptProcessEntries(nestedVars, Entry.getEntries(I), DestPackage);
          
        }
        while (!(I == lastIndex));
      
    }
  /**
   * Writes an encrypted copy of this unencrypted document to Stream, using the handler set through
   * setEncryptionHandler.
   */
  public final void encryptTo(TElStream Stream)
  {
      SBOfficeEncryptToNestedVars nestedVars = new SBOfficeEncryptToNestedVars();
      int I = 0;
      
      SBUtils.checkLicenseKey();
      if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21))
        throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
        SBOffice.tickCounter();
      
      
      // Both checks must pass: the document must not already be encrypted, and a handler of the
      // OpenOffice type must be present.
      if (getIsEncrypted())
        throw new EElOfficeDocumentError(733215, "Cannot encrypt encrypted document");
      else if (!(FEncryptionHandler instanceof TElOpenOfficeCustomEncryptionHandler))
        throw new EElOfficeDocumentError(733202, "Invalid encryption handler");
      
      TElOpenOfficePackage DestPackage = new TElOpenOfficePackage();
      // Published through FTempPackage because the unencrypted branch of handleGetDataStream looks
      // up the manifest entry of the package being written, not of the source.
      FTempPackage = DestPackage;
      try
      {
        FTempPackage.createNew(Stream, false);
        FTempPackage.setMimeType(FPackage.getMimeType());
        
        encryptProcessEntries(nestedVars, FPackage.getZipReader().getDirectory(), FTempPackage);
        // The data callbacks are installed after the entries exist; the manifest copied below must
        // be in place before any content is requested, since handleGetDataStream returns raw data
        // for paths it cannot find there.
        FTempPackage.setOnGetDataStream(new TSBOfficeGetDataStreamEvent(this, "handleGetDataStream", new Class[] {DestructibleObject.class, String.class}));
        FTempPackage.setOnCloseDataStream(new TSBOfficeCloseDataStreamEvent(this, "handleCloseDataStream", new Class[] {DestructibleObject.class, TElStream.class}));
        
        int lastIndex = FPackage.getManifest().getCount() - 1;
        I = -1;
        if (lastIndex >= 0)
          do
          {
            I++;
             if (!(FPackage.getManifest().getFileEntry(I).getFullPath().equals("/")))
             {
               TElOpenOfficeXMLManifestFileEntry xM = new TElOpenOfficeXMLManifestFileEntry();
               xM.setFullPath(FPackage.getManifest().getFileEntry(I).getFullPath());
               xM.setMediaType(FPackage.getManifest().getFileEntry(I).getMediaType());
               xM.setPreferredViewMode(FPackage.getManifest().getFileEntry(I).getPreferredViewMode());
               // Unlike decryptTo, the size is copied as well, and the destination entry is what
               // encryptStream receives as its manifest argument.
               xM.setSize(FPackage.getManifest().getFileEntry(I).getSize());
               xM.setVersion(FPackage.getManifest().getFileEntry(I).getVersion());
                   
               // copy the manifest entries from source to destination package
               FTempPackage.getManifest().add(xM);
             }
             
          }
          while (!(I == lastIndex));
        
        // Flushing and then closing writes every entry through the callbacks; if either fails, the
        // finally block still clears FTempPackage and frees the package.
        FTempPackage.flush();
        FTempPackage.close();
      }
      finally
      {
        FTempPackage = null;
        Object[] packageRef = new Object[]{DestPackage};
        SBUtils.freeAndNil(packageRef);
        DestPackage = (TElOpenOfficePackage)packageRef[0];
      }
      
    }
  /**
   * Collects existing signatures: each META-INF file whose name contains "signature" at index 1 or
   * later is parsed as XML, and each ds:Signature child of a document-signatures root gets a
   * handler.
   */
  public final void extractSignatureInfo()
  {
      TElZipArchiveDirectoryEntry MetaInf = null;
      TElStream Stream = null;
      int I = 0;
      TElXMLDOMNode XMLElement = null;
      TElOpenOfficeCustomSignatureHandler Handler = null;
      
      MetaInf = FPackage.getZipReader().getDirectory().entryWithPath("META-INF");
      // The entry lookup result is used directly, so this expects the package to contain a
      // META-INF entry.
      if (MetaInf.getIsDirectory())
      {
        int lastIndex = MetaInf.getEntriesCount() - 1;
        I = -1;
        if (lastIndex >= 0)
          do
          {
            I++;
            if (SBStrUtils.stringIndexOf(MetaInf.getEntries(I).getFileName(), "signature") >= 1)
            {
              Stream = FPackage.getStream(MetaInf.getEntries(I).getPath());
              if (Stream != null)
              {
                try
                {
                  TElXMLDOMDocument Doc = new TElXMLDOMDocument();
                  
                  try
                  {
                    // On a parse failure the document is freed before the exception is rethrown,
                    // because it has not yet been placed in FSignaturesDocuments.
                    Doc.loadFromStream(Stream);
                  }
                  catch (Throwable E)
                  {
                    Object[] docRef = new Object[]{Doc};
                    SBUtils.freeAndNil(docRef);
                    Doc = (TElXMLDOMDocument)docRef[0];
                    throw E;
                  }
                    
                  // Files with any other root element are freed in the else branch; matching ones
                  // stay alive in FSignaturesDocuments, since handlers keep references into them.
                  if (!!Doc.getDocumentElement().getLocalName().equals("document-signatures"))
                  {
                    FSignaturesDocuments.add_2(Doc);
                    // The first matching file found becomes the target for signatures added later
                    // through addSignature.
                    if (FMainSignaturesDocument == null)
                    {
                      FMainSignaturesDocument = Doc;
                      FMainSignaturesPath = MetaInf.getEntries(I).getPath();
                    }
                    
                    XMLElement = Doc.getDocumentElement().getFirstChild();
                    while (XMLElement != null)
                    {
                      // Node type 1 is the DOM element type, so text and comment nodes between
                      // signatures are skipped.
                      if (XMLElement.getNodeType() == 1)
                      {
                        if (!!XMLElement.getLocalName().equals("Signature") && !!XMLElement.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#"))
                        {
                          // The handler is chosen by the namespace of the root document-signatures
                          // element, not by the namespace of the Signature element.
                          Handler = SBOffice.getOpenDocumentSignatureHandler(Doc.getDocumentElement().getNamespaceURI());
                          if (Handler == null)
                          {
                            // No registered handler for that namespace still gives an entry, so
                            // every Signature element is counted by getSignatureHandlerCount.
                            Handler = new TElOpenOfficeUnsupportedSignatureHandler(null);
                            ((TElOpenOfficeCustomSignatureHandler)Handler).loadFromXML((TElXMLDOMElement) XMLElement, FPackage, MetaInf.getEntries(I).getPath());
                          }
                          else
                          {
                            try
                            {
                              ((TElOpenOfficeCustomSignatureHandler)Handler).loadFromXML((TElXMLDOMElement) XMLElement, FPackage, MetaInf.getEntries(I).getPath());
                            }
                            catch (Exception E)
                            {
                              // Exceptions that the default handler asks to propagate are
                              // rethrown; the others turn the signature into an invalid-signature
                              // entry that records the error message.
                              if (SBBaseClasses.defaultExceptionHandler(E, "")) throw E;
                              Object[] handlerRef = new Object[]{Handler};
                              SBUtils.freeAndNil(handlerRef);
                              Handler = (TElOpenOfficeCustomSignatureHandler)handlerRef[0];
                              Handler = new TElOpenOfficeInvalidSignatureHandler(null);
                              ((TElOpenOfficeCustomSignatureHandler)Handler).loadFromXML((TElXMLDOMElement) XMLElement, FPackage, MetaInf.getEntries(I).getPath());
                              ((TElOpenOfficeInvalidSignatureHandler)Handler).FErrorMessage = E.getMessage();
                            }
                          }
                          
                          // Handlers created here are added to both lists, so close and
                          // removeSignature free them.
                          FSignatureHandlers.add_2(Handler);
                          FOwnSignatureHandlers.add_2(Handler);
                        }                            
                      }
                      XMLElement = XMLElement.getNextSibling();
                    }
                  }
                  else
                  {
                    Object[] docRef = new Object[]{Doc};
                    SBUtils.freeAndNil(docRef);
                    Doc = (TElXMLDOMDocument)docRef[0];
                  }
                }
                finally
                {
                  // The entry stream is returned to the package even when parsing or handler
                  // loading throws.
                  FPackage.closeStream(Stream);
                }
              }
              
            }
            
          }
          while (!(I == lastIndex));
        
      }
      
    }
  public TElOpenOfficePackage getPackage()
  {
      TElOpenOfficePackage Result = null;
      Result = FPackage;
      return Result;
    }
  /**
   * Supplies the content of Path to a destination package, run through the encryption handler.
   * FEncrypted selects the direction: encrypt, with the manifest entry taken from FTempPackage, or
   * decrypt, with it taken from FPackage. Each call releases the previous temporary stream, so the
   * package must finish with one entry before requesting the next.
   */
  public final TElStream handleGetDataStream(DestructibleObject Sender, String Path)
  {
      TElStream Result = null;
      SBOfficeHandleGetDataStreamNestedVars nestedVars = new SBOfficeHandleGetDataStreamNestedVars();
      TElStream Stream = null;
      long Len = 0;
      TElOpenOfficeXMLManifestFileEntry XMFE = null;
      
      nestedVars.$self = this;
      
      if (!FEncrypted)
      {
        // Releasing the previous buffer first keeps the invariant of at most one live temporary
        // stream.
        if (FTempDataStream != null)
          doCloseTemporaryStream(FTempDataStream, FOwnTempDataStream);
        nestedVars.$self.FTempDataStream = null;
        TSBBoolean.assign(false).fpcDeepCopy(nestedVars.$self.FOwnTempDataStream);
        
        XMFE = nestedVars.$self.FTempPackage.getManifest().getFileEntryByFullPath(Path);
        if (XMFE != null)
        {
          Stream = nestedVars.$self.FPackage.getStream(Path);
          
          try
          {
            // The source length becomes the size hint passed to the create-temporary-stream
            // subscriber.
            Len = SBStreams.streamSize(Stream);
            
            //Create destination stream
            TElStream[] tempStreamRef = new TElStream[]{nestedVars.$self.FTempDataStream};
            createTemporaryStream(nestedVars, Len, tempStreamRef, nestedVars.$self.FOwnTempDataStream);
            nestedVars.$self.FTempDataStream = tempStreamRef[0];
            
            //Encrypt the entry into the destination stream
            ((TElOpenOfficeCustomEncryptionHandler)nestedVars.$self.FEncryptionHandler).
                encryptStream(Stream, nestedVars.$self.FTempDataStream, XMFE);
            // Rewinding lets the destination package read the processed data from its start rather
            // than from where encryptStream stopped writing.
            nestedVars.$self.FTempDataStream.setPosition(0);
            
            Result = nestedVars.$self.FTempDataStream;
          }
          finally
          {
            // The source stream is closed in every case; the returned temporary stream stays open
            // until handleCloseDataStream or the next call.
            nestedVars.$self.FPackage.closeStream(Stream);
          }
        }
      }
      else
      {
        if (FTempDataStream != null)
          doCloseTemporaryStream(FTempDataStream, FOwnTempDataStream);
        nestedVars.$self.FTempDataStream = null;
        TSBBoolean.assign(false).fpcDeepCopy(nestedVars.$self.FOwnTempDataStream);
        
        // In the decrypting branch the entry is looked up in the source manifest, whose entries
        // carry the encryption parameters.
        XMFE = nestedVars.$self.FPackage.getManifest().getFileEntryByFullPath(Path);
        if (XMFE != null)
        {
          Stream = nestedVars.$self.FPackage.getStream(Path);
          
          try
          {
            Len = SBStreams.streamSize(Stream);
            
            //Create destination stream
            TElStream[] tempStreamRef = new TElStream[]{nestedVars.$self.FTempDataStream};
            createTemporaryStream(nestedVars, Len, tempStreamRef, nestedVars.$self.FOwnTempDataStream);
            nestedVars.$self.FTempDataStream = tempStreamRef[0];
            
            //Decrypt the entry into the destination stream
            ((TElOpenOfficeCustomEncryptionHandler)nestedVars.$self.FEncryptionHandler).
                decryptStream(Stream, nestedVars.$self.FTempDataStream, XMFE);
            nestedVars.$self.FTempDataStream.setPosition(0);
            
            Result = nestedVars.$self.FTempDataStream;
          }
          finally
          {
            nestedVars.$self.FPackage.closeStream(Stream);
          }
        }
      }
        
      // if file entry we are looking for is not found
      if (Result == null)
        Result = nestedVars.$self.FPackage.getStream(Path);
        
      return Result;
    }
  public final void open(TElStream Source)
  {
    open(Source, false, false);
  }
  public final void open(TElStream Source, boolean AutoOpen)
  {
    open(Source, AutoOpen, false);
  }
  /**
   * Every open variant calls close first, so reopening discards all signature and encryption state
   * from the previous package.
   */
  public final void open(TElStream Source, boolean AutoOpen, boolean NoUnzip)
  {
    close();
    
    FPackage = new TElOpenOfficePackage();
    // Hooking the package's temporary-stream events routes its buffering requests to this
    // document's subscribers.
    FPackage.setOnCreateTemporaryStream(new TSBOfficeCreateTemporaryStreamEvent(this, "handleCreateTemporaryStream", new Class[] {DestructibleObject.class, long.class, TElOfficeCreateTemporaryStreamEventParams.class}));
    FPackage.setOnCloseTemporaryStream(new TSBOfficeCloseTemporaryStreamEvent(this, "handleCloseTemporaryStream", new Class[] {DestructibleObject.class, TElStream.class}));

    FPackage.open(Source, AutoOpen, NoUnzip);
    extractDocumentInfo();
  }
  /**
   * Same sequence as the other stream overloads, with the extra arguments passed through to the
   * package's own open.
   */
  public final void open(final TElStream Source, final long MaxDumpSize, final boolean AutoOpen, final boolean DeepParseXML, final TElZipReader ZIPReader)
  {
    close();
    
    FPackage = new TElOpenOfficePackage();
    FPackage.setOnCreateTemporaryStream(new TSBOfficeCreateTemporaryStreamEvent(this, "handleCreateTemporaryStream", new Class[] {DestructibleObject.class, long.class, TElOfficeCreateTemporaryStreamEventParams.class}));
    FPackage.setOnCloseTemporaryStream(new TSBOfficeCloseTemporaryStreamEvent(this, "handleCloseTemporaryStream", new Class[] {DestructibleObject.class, TElStream.class}));
    
    FPackage.open(Source, MaxDumpSize, AutoOpen, DeepParseXML, ZIPReader);
    extractDocumentInfo();
  }
  /**
   * Takes ownership of Package: close frees FPackage, so the caller must not free it afterwards.
   */
  public final void open(TElOpenOfficePackage Package)
  {
    close();
    
    FPackage = Package;
    FPackage.setOnCreateTemporaryStream(new TSBOfficeCreateTemporaryStreamEvent(this, "handleCreateTemporaryStream", new Class[] {DestructibleObject.class, long.class, TElOfficeCreateTemporaryStreamEventParams.class}));
    FPackage.setOnCloseTemporaryStream(new TSBOfficeCloseTemporaryStreamEvent(this, "handleCloseTemporaryStream", new Class[] {DestructibleObject.class, TElStream.class}));
    extractDocumentInfo();
  }
  /**
   * Removes the signature at Index from the signatures XML and the handler list; the handler is
   * freed only if this document owns it. Index is range-checked through getSignatureHandler, which
   * throws before anything changes.
   */
  public final void removeSignature(int Index)
  {
      TElOpenOfficeCustomSignatureHandler SignatureHandler = null;
      TElStream Stream = null;
      int I = 0;
      
      SBUtils.checkLicenseKey();
      if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21))
        throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
        SBOffice.tickCounter();
      
      
      SignatureHandler = getSignatureHandler(Index);
      // A handler without an XML element changes nothing in the package, yet it is still taken out
      // of the list below.
      if (SignatureHandler.getXMLElement() != null)
      {
        SignatureHandler.getXMLElement().getParentNode().removeChild(SignatureHandler.getXMLElement());
        SignatureHandler.FXMLElement = null;
      
        Stream = FPackage.getStream(SignatureHandler.FSignaturePath, false);
        try
        {
          // The whole signatures document is rewritten in place; setting the length to the end
          // position drops leftover bytes when the new XML is shorter than the old content.
          SignatureHandler.FXMLDocument.saveToStream(Stream);
          Stream.setLength(Stream.getPosition());
        }
        finally
        {
          FPackage.closeStream(Stream);
        }
      
        SignatureHandler.reset();
      }
      // Removal shifts later handlers down by one, so an index obtained before this call may now
      // refer to a different signature.
      FSignatureHandlers.removeAt(Index);
      
      // A handler not in the owned list belongs to the caller and is only dropped from the
      // document's list.
      I = FOwnSignatureHandlers.indexOf(SignatureHandler);
      if (I >= 0)
      {
        FOwnSignatureHandlers.removeAt(I);
        Object[] handlerRef = new Object[]{SignatureHandler};
        SBUtils.freeAndNil(handlerRef);
        SignatureHandler = (TElOpenOfficeCustomSignatureHandler)handlerRef[0];
      }
      
    }
  /**
   * Holds no statements; the static initializer below is its only caller.
   */
  final public static void initTypedConsts()
  {
  }
  /**
   * Calls close first because close walks the three lists; they are freed only afterwards.
   */
  @Override
  public void Destroy()
  {
    close();
    
    Object[] signaturesDocumentsRef = new Object[]{FSignaturesDocuments};
    SBUtils.freeAndNil(signaturesDocumentsRef);
    FSignaturesDocuments = (ArrayList)signaturesDocumentsRef[0];
    Object[] signatureHandlersRef = new Object[]{FSignatureHandlers};
    SBUtils.freeAndNil(signatureHandlersRef);
    FSignatureHandlers = (ArrayList)signatureHandlersRef[0];
    Object[] ownSignatureHandlersRef = new Object[]{FOwnSignatureHandlers};
    SBUtils.freeAndNil(ownSignatureHandlersRef);
    FOwnSignatureHandlers = (ArrayList)ownSignatureHandlersRef[0];
    super.Destroy();
  }
  /**
   * Resets the document to its unopened state; the three lists stay allocated so that open and
   * addSignature can reuse them.
   */
  public final void close()
  {
      int I = 0;
      
      int lastHandlerIndex = FOwnSignatureHandlers.getCount() - 1;
      I = -1;
      if (lastHandlerIndex >= 0)
        do
        {
          I++;
          
          ((TElOpenOfficeCustomSignatureHandler) FOwnSignatureHandlers.getItem(I)).Free();
          FOwnSignatureHandlers.setItem(I, null);
          
        }
        while (!(I == lastHandlerIndex));
      
      FOwnSignatureHandlers.clear();
      FSignatureHandlers.clear();
      
      int lastDocumentIndex = FSignaturesDocuments.getCount() - 1;
      I = -1;
      if (lastDocumentIndex >= 0)
        do
        {
          I++;
          
          ((TElXMLDOMDocument) FSignaturesDocuments.getItem(I)).Free();
          FSignaturesDocuments.setItem(I, null);
          
        }
        while (!(I == lastDocumentIndex));
      
      FSignaturesDocuments.clear();
      FMainSignaturesDocument = null;
      FMainSignaturesPath = "";
      
      // A borrowed encryption handler is just forgotten; an owned one is freed, and the flag is
      // reset either way so a handler set later starts as borrowed.
      if (!FOwnEncryptionHandler)
        FEncryptionHandler = null;
      else
      {
        Object[] encryptionHandlerRef = new Object[]{FEncryptionHandler};
        SBUtils.freeAndNil(encryptionHandlerRef);
        FEncryptionHandler = (TElOfficeCustomEncryptionHandler)encryptionHandlerRef[0];
      } 
      FOwnEncryptionHandler = false;
      FEncrypted = false;
      
      Object[] packageRef = new Object[]{FPackage};
      SBUtils.freeAndNil(packageRef);
      FPackage = (TElOpenOfficePackage)packageRef[0];
      
      // Any processed entry stream still held is released according to its ownership flag before
      // the flag is cleared.
      if (FTempDataStream != null)
        doCloseTemporaryStream(FTempDataStream, FOwnTempDataStream);
      FTempDataStream = null;
      TSBBoolean.assign(false).fpcDeepCopy(FOwnTempDataStream);
      
      FDocumentType = TSBOpenOfficeDocumentType.odtUnknown;
    }
  /**
   * Adds a borrowed handler: the caller keeps responsibility for freeing it.
   */
  public final int addSignature(TElOpenOfficeCustomSignatureHandler SignatureHandler)
  {
      int Result = 0;
    
      Result = addSignature(SignatureHandler, false);
      return Result;
    }
  /**
   * Attaches SignatureHandler to the main signatures document, creating that document if the
   * package has none, and returns its index in the handler list. With Owned true, the document
   * frees the handler in close or removeSignature.
   */
  public final int addSignature(TElOpenOfficeCustomSignatureHandler SignatureHandler, boolean Owned)
  {
    int Result = 0;
    TElStream Stream = null;
    String FN = "";
    
    SBUtils.checkLicenseKey();
    if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21))
      throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
      SBOffice.tickCounter();
    
    
    if (FMainSignaturesDocument == null)
    {
      // Picks the first free file name: with documentsignatures.xml and documentsignatures1.xml
      // both present, N goes 1 then 2, and documentsignatures2.xml is used.
      FN = "META-INF/documentsignatures";
      if (FPackage.streamExists(FN + ".xml"))
      {
        int N = 1;
        do
        {
          if (!FPackage.streamExists(FN + SBStrUtils.intToStr(N) + ".xml"))
          {
            FN = FN + SBStrUtils.intToStr(N);
            break;
          }
          N++;
        }
        while (!(false));
      }
        
      FMainSignaturesPath = FN + ".xml";
      SBUtils.releaseString(new String[]{FN});
      FMainSignaturesDocument = new TElXMLDOMDocument();
      FSignaturesDocuments.add_2(FMainSignaturesDocument);
      
      
      // The new file gets only an empty document-signatures root in the OpenDocument digital
      // signature namespace; signatures are added to it by the handler.
      FMainSignaturesDocument.appendChild(FMainSignaturesDocument.createElementNS("urn:oasis:names:tc:opendocument:xmlns:digitalsignature:1.0", "document-signatures"));
      
      // Writing the empty document right away makes the entry exist in the package before any
      // handler works with it.
      Stream = FPackage.createStream(FMainSignaturesPath, 65536L);
      try
      {
        FMainSignaturesDocument.saveToStream(Stream);
      }
      finally
      {
        FPackage.closeStream(Stream);
      }
      
    }
    
    // Reset clears any earlier binding before the handler is pointed at this package, document and
    // path.
    SignatureHandler.reset();
    SignatureHandler.FPackage = getPackage();
    SignatureHandler.FXMLDocument = FMainSignaturesDocument;
    SignatureHandler.FSignaturePath = FMainSignaturesPath;
    
    Result = FSignatureHandlers.add_2(SignatureHandler);
    
    if (Owned)
      FOwnSignatureHandlers.add_2(SignatureHandler);
    
    
    return Result;
  }
  /**
   * The first manifest entry flagged as encrypted marks the whole document encrypted; a handler
   * registered for version 1.0 is then looked up and loaded from the manifest, and the scan stops.
   */
  public final void extractEncryptionInfo()
  {
    TSBOfficeVersion ODVersion = new TSBOfficeVersion();
    int I = 0;
    
    int lastIndex = FPackage.getManifest().getCount() - 1;
    I = -1;
    if (lastIndex >= 0)
      do
      {
        I++;
        if (FPackage.getManifest().getFileEntry(I).getIsEncrypted())
        {
          FEncrypted = true;
          
          ODVersion.Major = 1;ODVersion.Minor = 0;
          TElOpenOfficeCustomEncryptionHandler Handler = SBOffice.getOpenDocumentEncryptionHandler(ODVersion);
          FEncryptionHandler = Handler;
          
          // With no registered handler the document stays marked encrypted but has a null handler,
          // so decryptTo later fails its handler type check.
          if (Handler == null)
            return;
          
          // A handler obtained here is owned, so close frees it.
          FOwnEncryptionHandler = true;
          Handler.loadFromManifest(FPackage.getManifest(), FPackage);
          return;
        }
        
      }
      while (!(I == lastIndex));
    
  }
  /**
   * Order matters: FPackage must already be open, and the encryption state is established before
   * signatures are read.
   */
  public final void extractDocumentInfo()
  {
      FDocumentType = SBOfficeXMLCore.getOpenDocumentTypeFromMimeType(FPackage.getMimeType());
    
      extractEncryptionInfo();
      extractSignatureInfo();
    }
  /**
   * Returns a copy, so changing the returned record does not alter the installed event.
   */
  public TSBOfficeCreateTemporaryStreamEvent getOnCreateTemporaryStream()
  {
    TSBOfficeCreateTemporaryStreamEvent Result =
      new TSBOfficeCreateTemporaryStreamEvent();
    FOnCreateTemporaryStream.fpcDeepCopy(Result);
    return Result;
  }
  /**
   * Copies Value into the stored event; later changes to Value have no effect.
   */
  public void setOnCreateTemporaryStream(TSBOfficeCreateTemporaryStreamEvent Value)
  {
    Value.fpcDeepCopy(FOnCreateTemporaryStream);
  }
  public TSBOfficeCloseTemporaryStreamEvent getOnCloseTemporaryStream()
  {
    TSBOfficeCloseTemporaryStreamEvent Result =
      new TSBOfficeCloseTemporaryStreamEvent();
    FOnCloseTemporaryStream.fpcDeepCopy(Result);
    return Result;
  }
  public void setOnCloseTemporaryStream(TSBOfficeCloseTemporaryStreamEvent Value)
  {
    Value.fpcDeepCopy(FOnCloseTemporaryStream);
  }
  /**
   * Streams other than the current temporary buffer came straight from FPackage through the
   * fallback in handleGetDataStream and are returned to it.
   */
  public final void handleCloseDataStream(DestructibleObject Sender, TElStream Stream)
  {
    if (FTempDataStream != Stream)
      FPackage.closeStream(Stream);
    else
    {
      if (FTempDataStream != null)
        doCloseTemporaryStream(FTempDataStream, FOwnTempDataStream);
      FTempDataStream = null;
      TSBBoolean.assign(false).fpcDeepCopy(FOwnTempDataStream);
    } 
  }
  /**
   * Delegates to the handler, which holds the signing state; this document adds nothing to the
   * result.
   */
  public final void completeAsyncSign(TElOpenOfficeCustomSignatureHandler SignatureHandler, TElDCAsyncState State)
  {
    SignatureHandler.completeAsyncSign(State);
  }
  /**
   * Writes pending changes such as added or removed signatures to the underlying package.
   */
  public final void flush()
  {
    if (FPackage == null)
      throw new EElOfficeDocumentError(733195, "Document is not opened");
    
    FPackage.flush();
  }
  public TSBOpenOfficeDocumentType getDocumentType()
  {
      TSBOpenOfficeDocumentType Result = TSBOpenOfficeDocumentType.odtUnknown;
      Result = FDocumentType;
      return Result;
    }
  public boolean getOwnEncryptionHandler()
  {
      boolean Result = false;
      Result = FOwnEncryptionHandler;
      return Result;
    }
  /**
   * Controls whether close frees the current encryption handler; setEncryptionHandler leaves this
   * flag unchanged.
   */
  public void setOwnEncryptionHandler(boolean Value)
  {
    FOwnEncryptionHandler = Value;
  }
  public boolean getIsEncrypted()
  {
      boolean Result = false;
      Result = FEncrypted;
      return Result;
    }
  public TElOfficeCustomEncryptionHandler getEncryptionHandler()
  {
      TElOfficeCustomEncryptionHandler Result = null;
      Result = FEncryptionHandler;
      return Result;
    }
  /**
   * Refused once the document is encrypted, because the handler loaded from the manifest is needed
   * to decrypt it.
   */
  public final void setEncryptionHandler(TElOfficeCustomEncryptionHandler Value)
  {
    if (FEncrypted)
      throw new EElOfficeDocumentError(733203, "Cannot change encryption handler");
    
    FEncryptionHandler = Value;
  }
  /**
   * Encryption requires a document that is neither encrypted nor signed; a signable document only
   * has to be unencrypted.
   */
  public final boolean getEncryptable()
  {
      boolean Result = false;
      Result = !FEncrypted && !getIsSigned();
      return Result;
    }
  public final boolean getIsSigned()
  {
      boolean Result = false;
      Result = getSignatureHandlerCount() > 0;
      return Result;
    }
  public final boolean getSignable()
  {
      boolean Result = false;
      Result = !FEncrypted;
      return Result;
    }
  public final TElOpenOfficeCustomSignatureHandler getSignatureHandler(int Index)
  {
      TElOpenOfficeCustomSignatureHandler Result = null;
      // Valid indexes run from 0 to count minus 1; with two handlers, index 2 throws.
      if ((Index < 0) || (FSignatureHandlers.getCount() <= Index))
        throw new EElOfficeDocumentError(733187, "Index out of bounds (%d)", Index);
      
      Result = (TElOpenOfficeCustomSignatureHandler) FSignatureHandlers.getItem(Index);
      return Result;
    }
  public final int getSignatureHandlerCount()
  {
      int Result = 0;
      Result = FSignatureHandlers.getCount();
      return Result;
    }
  static {
    initTypedConsts();
  }

/**
 * The lists are created here rather than in open, because close and Destroy walk them even before
 * any package is opened.
 */
public TElOpenOfficeDocument()
{
FSignaturesDocuments = new ArrayList();
FSignatureHandlers = new ArrayList();
FOwnSignatureHandlers = new ArrayList();
FOwnEncryptionHandler = false;
FDocumentType = TSBOpenOfficeDocumentType.odtUnknown;
}
}
