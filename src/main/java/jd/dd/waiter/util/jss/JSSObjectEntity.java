/*
 * Mutable holder for one store transfer: a local path or link with its type code going in, and
 * jssOutLink filled with the store's link after an upload.
 */
package jd.dd.waiter.util.jss;

/**
 * One file going to or coming from the cloud store: the local path (or link) in, the out link
 * back after an upload. fileType: 1 image, 2 file, 3 voice (see JSSUploadFileUtils).
 */
public class JSSObjectEntity {

    public String filePath;

    public int fileType;

    public String jssOutLink;

    public JSSObjectEntity(String filePath, int fileType) {
        this.filePath = filePath;
        this.fileType = fileType;
    }
}
