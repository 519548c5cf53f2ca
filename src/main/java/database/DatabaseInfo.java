package database;

/**
 * Counts of the caller-id database: phone numbers, reviews with text and ratings without text.
 */
public class DatabaseInfo {
    public int phoneNumberCount;
    public int reviewCount;
    public int ratingCount;
}
