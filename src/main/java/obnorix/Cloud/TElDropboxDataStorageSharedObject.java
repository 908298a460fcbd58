package obnorix.Cloud;

/*
* Information about a shared object.
* This structure serves as an ancestor for other shared objects
*/
public abstract class TElDropboxDataStorageSharedObject extends TElDropboxDataStorageObject {

}
