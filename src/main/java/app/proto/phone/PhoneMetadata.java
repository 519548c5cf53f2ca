package app.proto.phone;

import java.io.IOException;
import java.io.InputStream;

import w4.l_2;
import w4.m_2;
import w4.n_2;
import w4.u_2;
import w4.w_2;
import w4.x_2;

public final class PhoneMetadata
        extends l_2<
        PhoneMetadata,
        PhoneMetadata.Builder>
        implements u_2 {
    public static final PhoneMetadata DEFAULT_INSTANCE = new PhoneMetadata();

    static {
        DEFAULT_INSTANCE.n();
    }

    public int bitField0;
    public String name_ = "";

    public m_2.b_2<String> aliases_ =
            (m_2.b_2<String>) (m_2.b_2) x_2.d;

    @Override
    public void b(w4.h_2 output) throws IOException {
        if (!name_.isEmpty()) {
            output.u(1, name_);
        }
        for (int i = 0; i < ((x_2) aliases_).size(); i++) {
            output.u(2, (String) ((x_2) aliases_).get(i));
        }
    }

    @Override
    public int a() {
        int size = d;
        if (size != -1) return size;

        size = 0;
        if (!name_.isEmpty()) {
            size += w4.h_2.g(1) + w4.h_2.f(name_);
        }
        {
            int dataSize = 0;
            for (int i = 0; i < ((x_2) aliases_).size(); i++) {
                dataSize += w4.h_2
                        .f((String) ((x_2) aliases_).get(i));
            }
            size += dataSize;
        }
        // one tag byte per alias
        size += 1 * ((x_2) aliases_).size();
        d = size;
        return size;
    }

    public static PhoneMetadata parseFrom(
            InputStream input)
            throws IOException {
        l_2 message = l_2.p(
                DEFAULT_INSTANCE, new w4.g_2(input, 4096), w4.j_2.a());
        l_2.h(message);
        return (PhoneMetadata) message;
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
                PhoneMetadata other = (PhoneMetadata) arg1;
                name_ = visitor.b(!name_.isEmpty(), name_,
                        !other.name_.isEmpty(), other.name_);

                aliases_ = visitor.e(
                        aliases_, other.aliases_);
                if (visitor == l_2.h_2.a) {
                    bitField0 |= other.bitField0;
                }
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

                                name_ = s;
                                break;
                            }
                            case 18: {
                                String s = input.m();
                                if (!((w4.c_2) aliases_).b) {
                                    aliases_ = l_2.o(aliases_);
                                }
                                ((w4.c_2) aliases_).add(s);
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
                ((w4.c_2) aliases_).b = false;
                return null;
            }
            case 4: {
                return new PhoneMetadata();
            }
            case 5: {
                return new PhoneMetadata.Builder();
            }
            case 6: {
                break;
            }
            case 7: {
                if (PARSER == null) {
                    synchronized (PhoneMetadata.class) {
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

    public static volatile w_2<PhoneMetadata> PARSER;

    public static final class Builder extends
            l_2.b_2<
                    PhoneMetadata, Builder> implements
            u_2 {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

    }
}
