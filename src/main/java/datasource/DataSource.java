package datasource;

/** The file an animated drawable is read from. */
public class DataSource {
    public final String path;

    public DataSource(String path) {
        this.path = path;
    }
}
