/*
 * Holds one caller-id record's vote counts, category, title, comment and timestamp, built from a
 * stats record and its region database's string table.
 */
package app.callerid.update;

import app.proto.phone.CompiledDb;
import app.proto.phone.StatsRecord;

public class OciCacheEntry {
    public int positive;
    public int negative;
    public int neutral;
    public int categoryId;
    public String title;
    public String comment;
    public long timestamp;

    /**
     * A negative string index means the record has no title or comment, so that field stays null.
     */
    public static OciCacheEntry fromRecord(CompiledDb database, StatsRecord statsRecord) {
        OciCacheEntry entry = new OciCacheEntry();
        entry.positive = statsRecord.hits_;
        entry.negative = statsRecord.misses_;
        entry.neutral = statsRecord.errors_;
        entry.categoryId = statsRecord.retries_;
        entry.timestamp = statsRecord.lastSeen_;
        if (statsRecord.timeouts_ >= 0) {
            entry.title = database.getString(statsRecord.timeouts_);
        }
        if (statsRecord.drops_ >= 0) {
            entry.comment = database.getString(statsRecord.drops_);
        }
        return entry;
    }

    /**
     * Gives 2 when negative votes exceed the other two combined, 0 when positive ones do, else 1;
     * for 5 positive, 2 negative, 1 neutral, 2 > 6 fails and 5 > 3 holds, giving 0, while a tie
     * like 1/1/0 gives 1.
     */
    public int getSentiment() {
        return negative > positive + neutral ? 2 : positive > neutral + negative ? 0 : 1;
    }

    @Override
    public String toString() {
        return "{positive=" + positive +
                ", negative=" + negative +
                ", neutral=" + neutral +
                ", categoryId=" + categoryId +
                ", title='" + title + '\'' +
                ", comment='" + comment + '\'' +
                ", ts='" + timestamp + '}';
    }
}
