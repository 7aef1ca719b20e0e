package cn.bratania.sports.plank.model;

/**
 * A picture to upload: the local file and the key it gets on the image host.
 */
public class FileInfo {

    private String key;
    private String filename;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
