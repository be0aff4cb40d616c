/*
 * Plain mutable holder for a download's source url, caller tag and target file path.
 */
package qsbk.app.core.utils;

public class DownloadTask {

    public String url;
    public Object tag;
    public String path;

    public DownloadTask(String url, Object tag, String path) {
        this.url = url;
        this.tag = tag;
        this.path = path;
    }
}
