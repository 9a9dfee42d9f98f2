package app.velvelio.entities.responses;

/**
 * One image of an object-detection input: its local path before upload, its S3 key after.
 */
public class ImageObjectKey {

    private String s3Key;

    public String getS3Key() {
        return s3Key;
    }

    public void setS3Key(String s3Key) {
        this.s3Key = s3Key;
    }
}
