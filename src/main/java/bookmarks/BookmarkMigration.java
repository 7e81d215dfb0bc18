package bookmarks;

public final class BookmarkMigration {
    // Log switch read while the bookmark table is upgraded.
    public static int LOG_FLAG = 0;

    private BookmarkMigration() {
    }
}
