package datasource;

/**
 * The rows of a list: its items with ad rows placed among them.
 */
public interface DataSource {
    int size();

    boolean isAd(int position);

    Object getItem(int position);
}
