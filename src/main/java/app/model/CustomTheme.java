package app.model;

/**
 * One entry of the theme or configuration catalogue: id, title, the excerpt lines (series,
 * author, version, download address) and up to three preview picture addresses.
 */
public class CustomTheme {

    public final int id;
    public final String title;
    public final String series;
    public final String author;
    public final String version;
    public final String downloadUrl;
    public final String thumb1;
    public final String thumb2;
    public final String thumb3;

    public CustomTheme(int id, String title, String series, String author, String version, String downloadUrl,
                       String thumb1, String thumb2, String thumb3) {
        this.id = id;
        this.title = title;
        this.series = series;
        this.author = author;
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.thumb1 = thumb1;
        this.thumb2 = thumb2;
        this.thumb3 = thumb3;
    }
}
