package weltaTro.org;

/**
 * Called when a download from the file server has finished.
 */
public interface DownFileCallBack {

    /**
     * @param files
     *            names of the files written, each followed by ","
     */
    void DownEnd(String files);
}
