package weltaTro.org;

import java.io.File;

/**
 * Transfers files to and from the file server.
 */
public interface FileInterface {

    /**
     * @param jids
     *            ids of the files to download, each "id@BIG" or "id@SMALL"
     */
    void downFiles(String[] jids) throws Exception;

    /**
     * @param file
     *            local file
     * @param jid
     *            id the file is stored under
     * @param bigOrSmall
     *            "BIG" or "SMALL"
     */
    void upFile(File file, String jid, String bigOrSmall) throws Exception;
}
