package app.proto.phone;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import w4.g0_2;
import w4.k_2;
import w4.l_2;
import w4.n_2;
import w4.r_2;
import w4.s_2;
import w4.u_2;
import w4.w_2;

public final class LongKeyedMap
        extends l_2<LongKeyedMap, LongKeyedMap.Builder> implements u_2 {
    public static final class Builder extends
            l_2.b_2<
                    LongKeyedMap, Builder> implements
            u_2 {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

    }

    public static final class EntryMetadata {
        public static final r_2<
                Long, StatsRecord> ENTRY_METADATA =
                new r_2<>(
                        g0_2.b_2.UINT64,
                        0L,
                        g0_2.b_2.MESSAGE,
                        StatsRecord.DEFAULT_INSTANCE);
    }

    public static final LongKeyedMap DEFAULT_INSTANCE = new LongKeyedMap();

    static {
        DEFAULT_INSTANCE.n();
    }

    public s_2<Long, StatsRecord> entries_ =
            s_2.c;

    @Override
    public void b(w4.h_2 output) throws IOException {
        for (Map.Entry<Long, StatsRecord> entry
                : entries_.entrySet()) {
            Long key = entry.getKey();
            StatsRecord value = entry.getValue();
            // field 1, length-delimited entry
            output.w(1, 2);
            r_2.a_2 metadata = EntryMetadata.ENTRY_METADATA.a;
            int keySize = k_2.c(metadata.a, 1, key);
            output.x(k_2.c(metadata.c, 2, value) + keySize);
            k_2
                    .g(output, metadata.a,
                            1, key);
            k_2
                    .g(output, metadata.c,
                            2, value);
        }
    }

    @Override
    public int a() {
        int size = d;
        if (size != -1) return size;

        size = 0;
        for (Map.Entry<Long, StatsRecord> entry
                : entries_.entrySet()) {
            r_2.a_2 metadata = EntryMetadata.ENTRY_METADATA.a;
            int keySize = k_2.c(metadata.a, 1, entry.getKey());
            size += w4.h_2.g(1);
            size += w4.h_2.e(k_2.c(
                    metadata.c, 2, entry.getValue()) + keySize);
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
                LongKeyedMap other = (LongKeyedMap) arg1;
                entries_ = visitor.a(
                        entries_, other.entries_);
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
                            case 10: {
                                if (!entries_.b) {
                                    entries_ = entries_.d();
                                }
                                EntryMetadata.ENTRY_METADATA.b(
                                        entries_,
                                        input,
                                        extensionRegistry);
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
                entries_.b = false;
                return null;
            }
            case 4: {
                return new LongKeyedMap();
            }
            case 5: {
                return new LongKeyedMap.Builder();
            }
            case 6: {
                break;
            }
            case 7: {
                if (PARSER == null) {
                    synchronized (LongKeyedMap.class) {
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

    public static volatile w_2<LongKeyedMap> PARSER;

    public Map<Long, StatsRecord> getEntries() {
        return Collections.unmodifiableMap(entries_);
    }

    public StatsRecord getEntry(long key) {
        if (entries_.containsKey(key)) {
            return entries_.get(key);
        } else {
            throw new IllegalArgumentException();
        }
    }
}
