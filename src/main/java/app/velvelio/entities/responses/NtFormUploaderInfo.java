package app.velvelio.entities.responses;

/**
 * Where the files of one uploader type go: the S3 bucket and the path inside it.
 */
public class NtFormUploaderInfo {

    private int type;
    private String bucket;
    private String bucketPath;

    public int getType() {
        return type;
    }

    public String getBucket() {
        return bucket;
    }

    public String getBucketPath() {
        return bucketPath;
    }
}
