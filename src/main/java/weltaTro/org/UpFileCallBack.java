package weltaTro.org;

/**
 * Called when an upload to the file server has finished.
 */
public interface UpFileCallBack {

    /**
     * @param fileName
     *            name the file is stored under on the server
     */
    void upDone(String fileName);
}
