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

    public static OciCacheEntry fromRecord(CompiledDb database, StatsRecord statsRecord) {
        OciCacheEntry entry = new OciCacheEntry();
        entry.positive = statsRecord.hits;
        entry.negative = statsRecord.misses;
        entry.neutral = statsRecord.errors;
        entry.categoryId = statsRecord.retries;
        entry.timestamp = statsRecord.lastSeen;
        if (statsRecord.timeouts >= 0) {
            entry.title = database.getString(statsRecord.timeouts);
        }
        if (statsRecord.drops >= 0) {
            entry.comment = database.getString(statsRecord.drops);
        }
        return entry;
    }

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
