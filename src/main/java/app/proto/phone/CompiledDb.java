package app.proto.phone;

import java.io.IOException;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * One region file of the offline caller-id database: the strings its records point at (titles,
 * comments; field 1) and the records by number (field 2, a LongKeyedMap).
 */
public final class CompiledDb
        extends GeneratedMessageLite<CompiledDb, CompiledDb.Builder>
        implements MessageLiteOrBuilder {
    public static final CompiledDb DEFAULT_INSTANCE = new CompiledDb();

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    public Internal.ProtobufList<String> names = emptyProtobufList();
    public LongKeyedMap stats;

    public LongKeyedMap getStats() {
        return stats == null ? LongKeyedMap.DEFAULT_INSTANCE : stats;
    }

    public LongKeyedMap getRegion() {
        return getStats();
    }

    public Internal.ProtobufList<String> getRecords() {
        return names;
    }

    public String getString(int index) {
        return names.get(index);
    }

    public static CompiledDb parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
        for (int i = 0; i < names.size(); i++) {
            output.writeString(1, names.get(i));
        }
        if (stats != null) {
            output.writeMessage(2, stats);
        }
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        for (int i = 0; i < names.size(); i++) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(1, names.get(i));
        }
        if (stats != null) {
            size += com.google.protobuf.CodedOutputStream.computeMessageSize(2, stats);
        }
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case VISIT: {
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                CompiledDb other = (CompiledDb) arg1;
                names = visitor.visitList(names, other.names);
                stats = visitor.visitMessage(stats, other.stats);
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default:
                                if (!input.skipField(tag))
                                    done = true;
                                break;
                            case 10: {
                                if (!names.isModifiable())
                                    names = mutableCopy(names);
                                names.add(input.readStringRequireUtf8());
                                break;
                            }
                            case 18: {
                                LongKeyedMap.Builder builder = stats != null ? stats.toBuilder() : null;
                                stats = input.readMessage(LongKeyedMap.DEFAULT_INSTANCE.getParserForType(), extensionRegistry);
                                if (builder != null) {
                                    builder.mergeFrom(stats);
                                    stats = builder.buildPartial();
                                }
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
                    }
                }
                break;
            }
            case MAKE_IMMUTABLE:
                names.makeImmutable();
                return null;
            case NEW_MUTABLE_INSTANCE:
                return new CompiledDb();
            case NEW_BUILDER:
                return new Builder();
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (CompiledDb.class) {
                        if (PARSER == null)
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    public static volatile Parser<CompiledDb> PARSER;

    public static final class Builder extends GeneratedMessageLite.Builder<CompiledDb, Builder>
            implements MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

        // the message under construction, copied first if it was already built
        public CompiledDb edit() {
            copyOnWrite();
            return instance;
        }

        public Builder putAllStrings(Iterable<String> values) {
            copyOnWrite();
            if (!instance.names.isModifiable()) {
                instance.names = mutableCopy(instance.names);
            }
            for (String value : values) {
                instance.names.add(value);
            }
            return this;
        }
    }
}
