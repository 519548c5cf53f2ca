/*
 * Protobuf-lite message with one map field, number 1, from unsigned 64-bit keys to StatsRecord
 * values. Writing, sizing and parsing all go entry by entry through the shared EntryMetadata
 * descriptor, and each entry is its own length-delimited submessage. The protobuf runtime asks for
 * merging, parsing, freezing, instance and parser creation through dynamicMethod, keyed by the
 * ordinal of the requested operation. A Builder edits a private copy, and readers use getEntries
 * or getEntry.
 */
package app.proto.phone;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import com.google.protobuf.WireFormat;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class LongKeyedMap
        extends GeneratedMessageLite<LongKeyedMap, LongKeyedMap.Builder> implements MessageLiteOrBuilder {
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    LongKeyedMap, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

        // the message under construction, copied first if it was already built
        public LongKeyedMap edit() {
            copyOnWrite();
            return instance;
        }

    }

    public static final class EntryMetadata {
        /**
         * Entry layout: the key is a uint64 with default 0, and the value is a StatsRecord message
         * whose default is its empty instance.
         */
        public static final MapEntryLite<
                Long, StatsRecord> ENTRY_METADATA =
                MapEntryLite.newDefaultInstance(
                        WireFormat.FieldType.UINT64,
                        0L,
                        WireFormat.FieldType.MESSAGE,
                        StatsRecord.DEFAULT_INSTANCE);
    }

    public static final LongKeyedMap DEFAULT_INSTANCE = new LongKeyedMap();

    static {
        // Freezing the shared empty message keeps its map read-only, since every new Builder
        // starts from it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Begins as the shared immutable empty map; the parse case copies it before the first insert.
     */
    public MapFieldLite<Long, StatsRecord> entries_ =
            MapFieldLite.emptyMapField();

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
        // Entries go out in the map's iteration order, so an empty map writes no bytes.
        for (Map.Entry<Long, StatsRecord> entry
                : entries_.entrySet()) {
            Long key = entry.getKey();
            StatsRecord value = entry.getValue();
            // field 1, length-delimited entry
            EntryMetadata.ENTRY_METADATA.serializeTo(output, 1, key, value);
        }
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        // -1 marks a size not yet computed; after the first call the cached total is returned
        // without walking the map.
        if (size != -1) return size;

        size = 0;
        for (Map.Entry<Long, StatsRecord> entry
                : entries_.entrySet()) {
            // Each entry costs its tag, its length prefix and the encoded key and value.
            size += EntryMetadata.ENTRY_METADATA.computeMessageSize(1, entry.getKey(), entry.getValue());
        }
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method,
                          Object arg0, Object arg1) {
        switch (method.ordinal()) {
            case 0: {
                return DEFAULT_INSTANCE;
            }
            case 1: {
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                LongKeyedMap other = (LongKeyedMap) arg1;
                // The visitor decides how the other map is combined with this one, and the result
                // replaces entries_.
                entries_ = visitor.visitMap(
                        entries_, other.entries_);
                return this;
            }
            case 2: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // Tag 0 means end of input; tag 10 is field 1 with wire type 2, since 1 <<
                        // 3 | 2 = 10.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Unknown fields are skipped and not kept; a false return, as for
                                // an end-group tag, ends the loop.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            case 10: {
                                if (!entries_.isMutable()) {
                                    entries_ = entries_.mutableCopy();
                                }
                                // A key seen twice keeps the value read last.
                                EntryMetadata.ENTRY_METADATA.parseInto(
                                        entries_,
                                        input,
                                        extensionRegistry);
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // dynamicMethod declares no checked exceptions, so parse errors leave
                        // wrapped in RuntimeException, and plain I/O errors are first recast as
                        // InvalidProtocolBufferException with the same message.
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()));
                    }
                }
                break;
            }
            case 3: {
                entries_.makeImmutable();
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
                // The volatile field lets callers skip the lock once a parser exists; the second
                // check under the lock keeps a racing thread from building another.
                if (PARSER == null) {
                    synchronized (LongKeyedMap.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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

    public static volatile Parser<LongKeyedMap> PARSER;

    public Map<Long, StatsRecord> getEntries() {
        // A read-only view over the live map, not a copy, so later changes to entries_ show
        // through it.
        return Collections.unmodifiableMap(entries_);
    }

    public StatsRecord getEntry(long key) {
        // A missing key throws IllegalArgumentException instead of returning an empty record.
        if (entries_.containsKey(key)) {
            return entries_.get(key);
        } else {
            throw new IllegalArgumentException();
        }
    }
}
