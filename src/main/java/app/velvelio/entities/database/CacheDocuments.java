package app.velvelio.entities.database;

/**
 * Row of table cache_documents: a downloaded document, keyed by its URL. internal_uri is
 * "path::contentType".
 */
public class CacheDocuments extends BaseEntity {

    protected Integer id;
    protected String key;
    protected String internal_uri;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getInternal_uri() {
        return internal_uri;
    }

    public void setInternal_uri(String internal_uri) {
        this.internal_uri = internal_uri;
    }
}
