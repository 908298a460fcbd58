/*
 * Container load and file-extraction events; array parameters let handlers return cancel flags and
 * name formats.
 */
package app.signing;

public interface ContainerEventListener extends EventListener3
{
	void fireContainerLoaded(boolean[] cancel);
	void fireFileExtractionStart(String fileName, long totalFileCount, String extractionDestinationPath, boolean[] cancel, String[] fileNameFormat);
}
