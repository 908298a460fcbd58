/*
 * Verifies signed ASiC containers, deletes signatures from them and extracts the files they hold.
 * verifyDocument and deleteSignature each check whether the document is already open. If it is,
 * they work on the loaded state directly. If not, they open the source for reading, load directory
 * entries and signatures, do their work, and then finish and close in a finally block. Both call
 * extractSelected, which uses extractionMode and the URIs listed in the loaded entries to choose
 * which archive files to write to extractPath. createContainer routes the container's extraction
 * start and finish events back to this object.
 */
package app.signing;

import obnorix.ASiC.SBASiCContainer;
import obnorix.ASiC.TElASiCContainer;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElStringList;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;
import obnorix.ZIP.TSBZipExtractionFinishedEvent;
import obnorix.ZIP.TSBZipExtractionStartEvent;

/* 
 * ASiC container verifier */
public final class AsicVerifier extends AsicSignatureDocument
{
	
	// Instance fields

	public int extractionMode;


	/**
	 * Runs the inherited reset first, then sets the extraction mode back to 0, so a later
	 * extractSelected extracts nothing until a mode is set again.
	 */
	@Override
	public final void reset5
		()
		throws ClassNotFoundException
	{
		super.reset5();
		extractionMode = 0;
	}

	/* 
	 * Creates ASIC container instance used by the component */
	@Override
	public final TElASiCContainer createContainer()
	{
		// The UTF-8 filename setting is copied from the inherited field, and prepareContainer runs
		// before the extraction events are attached.
		TElASiCContainer container = new TElASiCContainer(null);
		container.setUseUTF8Filenames(useUtf8Filenames);
		prepareContainer();
		// Both extraction events receive this verifier, so the start and finish notifications
		// raised by container.extract come back to it.
		container.setOnExtractionStart(new TSBZipExtractionStartEvent(this));
		container.setOnExtractionFinished(new TSBZipExtractionFinishedEvent(this));
		return container;
	}
	
	/* 
	 * Extracts files from the container according to the extraction mode */
	public final void extractSelected()
	{
		// Mode 0 turns the whole method into a no-op: no lists are built and nothing is extracted.
		if (extractionMode != 0)
		{
			// filelist gets each distinct URI referenced by any entry, and signatureFiles gets a
			// URI only from an entry of type 0. A URI is added to signatureFiles only when it is
			// first seen, so if entry A (type 1) lists "x" and a later entry B (type 0) also lists
			// "x", "x" ends up in filelist only.
			TElStringList filelist = new TElStringList();
			TElStringList signatureFiles = new TElStringList();
			// isExtracting stays false while the lists are built and the files are extracted. The
			// finally block sets it to true even if an extraction throws.
			isExtracting = false;
			try
			{
				for (int i = 0, _end_ = ((AsicSignatureListData) entries).items.size(); i < _end_; i++)
				{
					for (int j = 0, __end_ = ((AsicSignatureListData) entries).getEntry2(i).uri.getCount(); j < __end_; j++)
					{
						if (filelist.indexOf((Object) ((AsicSignatureListData) entries).getEntry2(i).uri.get(j)) < 0)
						{
							filelist.add(((AsicSignatureListData) entries).getEntry2(i).uri.get(j));
							if (((AsicSignatureListData) entries).getEntry2(i).entryType == 0)
								signatureFiles.add(((AsicSignatureListData) entries).getEntry2(i).uri.get(j));
						}
					}
				}
				// Directories and the ASiC mimetype entry are always skipped. Mode 1 extracts
				// every other file, mode 2 only names found in filelist, and mode 3 only names
				// found in signatureFiles. Names are compared by exact string match.
				for (int i = 0, _end_ = container.getDirectory().getEntriesCount(); i < _end_; i++)
				{
					TElZipArchiveDirectoryEntry entry = container.getDirectory().getEntry(i);
					if (!entry.getIsDirectory() && !SBStrUtils.stringEquals(entry.getFileName(), SBASiCContainer.ASiCMimeTypeEntry))
					{
						if (extractionMode == 1 || extractionMode == 2 && filelist.indexOf(entry.getFileName()) >= 0 || extractionMode == 3 && signatureFiles.indexOf(entry.getFileName()) >= 0)
							container.extract(entry, extractPath);
					}
				}
			}
			finally
			{
				isExtracting = true;
			}
		}
	}
	
	/* 
	 * Verifies document signatures */
	public final void verifyDocument()
	{
		// When the document is already open, the verifier uses the signatures loaded earlier and
		// neither reopens nor closes the document.
		if (opened)
		{
			if (!opened)
				ValueUtils.throwHexError(1048579, "The document is not opened");
			operationCompleted = false;
			// With at least one signature, the state is reset and the last signature becomes
			// lastSignature, for example index 2 when there are three.
			if (signatures.items.size() > 0)
			{
				reset();
				lastSignature = signatures.getEntry(signatures.items.size() - 1);
			}
			extractSelected();
		}
		else
		{
			try
			{
				// The output buffer is emptied before reading. Directory entries must be loaded
				// before signatures, and the container-loaded notification fires before anything
				// is extracted.
				outputData = ValueUtils.resizeBytes(0, null);
				operationCompleted = false;
				openForRead();
				try
				{
					loadDirectoryEntries();
					loadSignatures();
					notifyContainerLoaded();
					if (signatures.items.size() > 0)
					{
						reset();
						lastSignature = signatures.getEntry(signatures.items.size() - 1);
					}
					extractSelected();
				}
				finally
				{
					// Runs even on failure, so a document opened here is always finished and
					// closed. This path passes false, whereas deleteSignature passes true after
					// rewriting the container.
					finishProcessing();
					closeDocument(false);
				}
			}
			catch (final Exception e)
			{
				// Any failure clears operationCompleted and is rethrown through
				// CodeUtils.throwWrapped.
				operationCompleted = false;
				CodeUtils.throwWrapped(e);
			}
		}
	}
	
	/* 
	 * Resets the extraction mode to its default */
	public final void clearExtractionMode()
	{
		extractionMode = 0;
	}
	
	/* 
	 * Deletes signature from the document */
	public final void deleteSignature
		(
		 String name)
	{
		// At least one signature is required (error 16777224). A null or empty name removes every
		// signature from the container and clears both lists. Any other name is converted with
		// CodecUtils.toSequenceName and looked up, and error 1048577 is raised if it is not found.
		if (opened)
		{
			if (!opened)
				ValueUtils.throwHexError(1048579, "The document is not opened");
			if (signatures.items.size() == 0)
				ValueUtils.throwHexError(16777224, "The document is not signed");
			try
			{
				if (ValueUtils.isNullOrEmpty(name ))
				{
					container.deleteAllSignatures();
					signatures.clear();
					signatureEntities.clear();
				}
				else
				{
					int index = signatures.indexOfName(CodecUtils.toSequenceName(name));
					if (index < 0)
						ValueUtils.throwHexError(1048577, "Invalid entity label");
					if (index >= 0 && signatures.items.size() <= index)
						ValueUtils.throwHexError(1048577, "Index out of bounds");
					removeSignatureAt(index);
				}
			}
			catch (OperationException k)
			{
				throw k;
			}
			catch (final Exception e)
			{
				CodeUtils.throwWrapped(e);
			}
		}
		else
		{
			try
			{
				outputData = ValueUtils.resizeBytes(0, null);
				operationCompleted = false;
				openForRead();
				try
				{
					loadDirectoryEntries();
					loadSignatures();
					// When the document is closed, reset happens only with autoReset on and at
					// least one signature. Extraction runs before the deletion, so extracted files
					// reflect the container as it was loaded.
					if (autoReset && signatures.items.size() > 0)
						reset();
					notifyContainerLoaded();
					extractSelected();
					if (signatures.items.size() == 0)
						ValueUtils.throwHexError(16777224, "The document is not signed");
					if (ValueUtils.isNullOrEmpty(name))
					{
						container.deleteAllSignatures();
						signatures.clear();
						signatureEntities.clear();
					}
					else {
						int index = signatures.indexOfName(CodecUtils.toSequenceName(name));
						if (index < 0)
							ValueUtils.throwHexError(1048577, "Invalid entity label");
						if (index >= 0 && signatures.items.size() <= index)
							ValueUtils.throwHexError(1048577, "Index out of bounds");
						removeSignatureAt(index);
					}
					// Writes the modified container back before the finally block closes it with
					// true.
					compressContainer(container, true);
				}
				finally
				{
					finishProcessing();
					closeDocument(true);
				}
			}
			catch (final Exception e)
			{
				operationCompleted = false;
				CodeUtils.throwWrapped(e);
			}
		}
	}
	
	
	@Override
	public final void onDocumentClosed()
	{
		
	}
	
	
	public AsicVerifier
		(
		 Object pr,
		 Object sbTx)
	{
		// owner is set only when the creator is a SignedDocument. autoReset and updateMode start
		// on, and the extraction mode starts at 0.
		super(pr, sbTx);
		if (pr instanceof SignedDocument)
		{
			owner = (SignedDocument) pr;
		}
		componentName = "ASiCVerifier";
		autoReset = true;
		updateMode = true;
		clearExtractionMode();
	}
	
	/* 
	 * Sets extraction mode - which files should be extracted from the archive
	 * <params name="extractionMode">Extraction mode</params>
	 */
	public final void setExtractionMode
		(
		 int extractionMode)
	{
		// Accepts only 0 through 3 and stores the value as given. Any other value raises error
		// 16777220 and leaves the current mode unchanged.
		switch (extractionMode)
		{
			case 1:
			{
				this.extractionMode = 1;
			}
			break;

			case 2:
			{
				this.extractionMode = 2;
			}
			break;

			case 3:
			{
				this.extractionMode = 3;
			}
			break;

			case 0:
			{
				this.extractionMode = 0;
			}
			break;

			default:
			{
				ValueUtils.throwHexError(16777220, "Unsupported extraction mode");
			}
		}
	}

}
