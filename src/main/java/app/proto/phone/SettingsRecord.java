package app.proto.phone;

import java.io.IOException;

import w4.l_2;
import w4.n_2;
import w4.u_2;
import w4.w_2;

public final class SettingsRecord
        extends l_2<SettingsRecord, SettingsRecord.Builder>
        implements u_2 {
    public static final SettingsRecord DEFAULT_INSTANCE = new SettingsRecord();

    static {
        DEFAULT_INSTANCE.n();
    }

    public String label_;
    public int code_;
    public int count_;
    public int priority_;
    public boolean enabled_;
    public boolean hidden_;
    public boolean deprecated_;
    public long timestamp_;

    public SettingsRecord() {
        label_ = "";
    }

    @Override
    public void b(w4.h_2 output) throws IOException {
        if (!label_.isEmpty()) {
            output.u(1, label_);
        }
        if (code_ != 0) {
            output.q(2, code_);
        }
        if (count_ != 0) {
            output.q(3, count_);
        }
        if (priority_ != 0) {
            output.q(4, priority_);
        }
        if (enabled_ != false) {
            output.l(5, enabled_);
        }
        if (hidden_ != false) {
            output.l(6, hidden_);
        }
        if (deprecated_ != false) {
            output.l(7, deprecated_);
        }
        if (timestamp_ != 0L) {
            output.y(8, timestamp_);
        }
    }

    @Override
    public int a() {
        int size = d;
        if (size != -1) return size;

        size = 0;
        if (!label_.isEmpty()) {
            size += w4.h_2.g(1) + w4.h_2.f(label_);
        }
        if (code_ != 0) {
            size += w4.h_2
                    .c(2, code_);
        }
        if (count_ != 0) {
            size += w4.h_2
                    .c(3, count_);
        }
        if (priority_ != 0) {
            size += w4.h_2
                    .c(4, priority_);
        }
        if (enabled_ != false) {
            size += w4.h_2
                    .b(5, enabled_);
        }
        if (hidden_ != false) {
            size += w4.h_2
                    .b(6, hidden_);
        }
        if (deprecated_ != false) {
            size += w4.h_2
                    .b(7, deprecated_);
        }
        if (timestamp_ != 0L) {
            size += w4.h_2.g(8) + w4.h_2
                    .i(timestamp_);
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
                SettingsRecord other = (SettingsRecord) arg1;
                label_ = visitor.b(!label_.isEmpty(), label_,
                        !other.label_.isEmpty(), other.label_);
                code_ = visitor.i(code_ != 0, code_,
                        other.code_ != 0, other.code_);
                count_ = visitor.i(count_ != 0, count_,
                        other.count_ != 0, other.count_);
                priority_ = visitor.i(priority_ != 0, priority_,
                        other.priority_ != 0, other.priority_);
                enabled_ = visitor.f(enabled_, enabled_,
                        other.enabled_, other.enabled_);
                hidden_ = visitor.f(hidden_, hidden_,
                        other.hidden_, other.hidden_);
                deprecated_ = visitor.f(deprecated_, deprecated_,
                        other.deprecated_, other.deprecated_);
                timestamp_ = visitor.g(timestamp_ != 0L, timestamp_,
                        other.timestamp_ != 0L, other.timestamp_);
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
                                String s = input.m();

                                label_ = s;
                                break;
                            }
                            case 16: {
                                int code;

                                code = input.j();

                                code_ = code;
                                break;
                            }
                            case 24: {
                                int count;

                                count = input.j();

                                count_ = count;
                                break;
                            }
                            case 32: {
                                int priority;

                                priority = input.j();

                                priority_ = priority;
                                break;
                            }
                            case 40: {
                                boolean enabled;

                                enabled = input.c();

                                enabled_ = enabled;
                                break;
                            }
                            case 48: {
                                boolean hidden;

                                hidden = input.c();

                                hidden_ = hidden;
                                break;
                            }
                            case 56: {
                                boolean deprecated;

                                deprecated = input.c();

                                deprecated_ = deprecated;
                                break;
                            }
                            case 64: {
                                long timestamp;

                                timestamp = input.k();

                                timestamp_ = timestamp;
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
                return new SettingsRecord();
            }
            case 5: {
                return new SettingsRecord.Builder();
            }
            case 6: {
                break;
            }
            case 7: {
                if (PARSER == null) {
                    synchronized (SettingsRecord.class) {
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

    public static volatile w_2<SettingsRecord> PARSER;

    public static final class Builder extends
            l_2.b_2<
                    SettingsRecord, Builder> implements
            u_2 {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

    }
}
