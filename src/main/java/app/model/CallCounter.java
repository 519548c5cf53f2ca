package app.model;

/**
 * Calls of one type on one day: how many and their summed duration in seconds.
 * toString() gives the count, as the statistics notification shows it.
 */
public class CallCounter {
    public final int type;
    public final int count;
    public final long duration;

    public CallCounter(int type, int count, long duration) {
        this.type = type;
        this.count = count;
        this.duration = duration;
    }

    public int getCount() {
        return count;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isEmpty() {
        return count == 0;
    }

    @Override
    public String toString() {
        return String.valueOf(count);
    }
}
