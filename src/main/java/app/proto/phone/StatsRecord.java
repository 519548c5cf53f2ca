package app.proto.phone;

import java.io.IOException;

import w4.l_2;
import w4.n_2;
import w4.u_2;
import w4.w_2;

public final class StatsRecord
        extends l_2<StatsRecord, StatsRecord.Builder>
        implements u_2 {
    public static final StatsRecord DEFAULT_INSTANCE = new StatsRecord();

    static {
        DEFAULT_INSTANCE.n();
    }

    public long id_;
    public int hits_;
    public int misses_;
    public int errors_;
    public int retries_;
    public int timeouts_;
    public int drops_;
    public long lastSeen_;

    @Override
    public void b(w4.h_2 output) throws IOException {
        if (id_ != 0L) {
            output.y(1, id_);
        }
        if (hits_ != 0) {
            output.q(2, hits_);
        }
        if (misses_ != 0) {
            output.q(3, misses_);
        }
        if (errors_ != 0) {
            output.q(4, errors_);
        }
        if (retries_ != 0) {
            output.q(5, retries_);
        }
        if (timeouts_ != 0) {
            output.q(6, timeouts_);
        }
        if (drops_ != 0) {
            output.q(7, drops_);
        }
        if (lastSeen_ != 0L) {
            output.y(8, lastSeen_);
        }
    }

    @Override
    public int a() {
        int size = d;
        if (size != -1) return size;

        size = 0;
        if (id_ != 0L) {
            size += w4.h_2.g(1) + w4.h_2
                    .i(id_);
        }
        if (hits_ != 0) {
            size += w4.h_2
                    .c(2, hits_);
        }
        if (misses_ != 0) {
            size += w4.h_2
                    .c(3, misses_);
        }
        if (errors_ != 0) {
            size += w4.h_2
                    .c(4, errors_);
        }
        if (retries_ != 0) {
            size += w4.h_2
                    .c(5, retries_);
        }
        if (timeouts_ != 0) {
            size += w4.h_2
                    .c(6, timeouts_);
        }
        if (drops_ != 0) {
            size += w4.h_2
                    .c(7, drops_);
        }
        if (lastSeen_ != 0L) {
            size += w4.h_2.g(8) + w4.h_2
                    .i(lastSeen_);
        }
        d = size;
        return size;
    }

    @Override
    public final Object j(l_2.i_2 method,
                          Object arg0, Object arg1) {
        switch (method.ordinal()) {
            case 0: {
                return DEFAULT_INSTANCE;
            }
            case 1: {
                l_2.j_2 visitor = (l_2.j_2) arg0;
                StatsRecord other = (StatsRecord) arg1;
                id_ = visitor.g(id_ != 0L, id_,
                        other.id_ != 0L, other.id_);
                hits_ = visitor.i(hits_ != 0, hits_,
                        other.hits_ != 0, other.hits_);
                misses_ = visitor.i(misses_ != 0, misses_,
                        other.misses_ != 0, other.misses_);
                errors_ = visitor.i(errors_ != 0, errors_,
                        other.errors_ != 0, other.errors_);
                retries_ = visitor.i(retries_ != 0, retries_,
                        other.retries_ != 0, other.retries_);
                timeouts_ = visitor.i(timeouts_ != 0, timeouts_,
                        other.timeouts_ != 0, other.timeouts_);
                drops_ = visitor.i(drops_ != 0, drops_,
                        other.drops_ != 0, other.drops_);
                lastSeen_ = visitor.g(lastSeen_ != 0L, lastSeen_,
                        other.lastSeen_ != 0L, other.lastSeen_);
                return this;
            }
            case 2: {
                w4.g_2 input = (w4.g_2) arg0;
                w4.j_2 extensionRegistry = (w4.j_2) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.n();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                if (!input.q(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            case 8: {
                                long id;

                                id = input.k();

                                id_ = id;
                                break;
                            }
                            case 16: {
                                int hits;

                                hits = input.j();

                                hits_ = hits;
                                break;
                            }
                            case 24: {
                                int misses;

                                misses = input.j();

                                misses_ = misses;
                                break;
                            }
                            case 32: {
                                int errors;

                                errors = input.j();

                                errors_ = errors;
                                break;
                            }
                            case 40: {
                                int retries;

                                retries = input.j();

                                retries_ = retries;
                                break;
                            }
                            case 48: {
                                int timeouts;

                                timeouts = input.j();

                                timeouts_ = timeouts;
                                break;
                            }
                            case 56: {
                                int drops;

                                drops = input.j();

                                drops_ = drops;
                                break;
                            }
                            case 64: {
                                long lastSeen;

                                lastSeen = input.k();

                                lastSeen_ = lastSeen;
                                break;
                            }
                        }
                    } catch (n_2 e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new n_2(
                                        e.getMessage()));
                    }
                }
                break;
            }
            case 3: {
                return null;
            }
            case 4: {
                return new StatsRecord();
            }
            case 5: {
                return new StatsRecord.Builder();
            }
            case 6: {
                break;
            }
            case 7: {
                if (PARSER == null) {
                    synchronized (StatsRecord.class) {
                        if (PARSER == null) {
                            PARSER = new l_2.c_2<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    public static volatile w_2<StatsRecord> PARSER;

    public static final class Builder extends
            l_2.b_2<
                    StatsRecord, Builder> implements
            u_2 {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

    }
}
