package cn.bratania.sports.plank.model;

/**
 * A picture of a post: a local file, or else a url.
 */
public class PictureInfo {

    private String file;
    private String url;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLocal() {
        return file != null;
    }
}
