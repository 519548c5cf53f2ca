/*
 * Protobuf-lite record with an int64 id as field 1, six int32 counts as fields 2 to 7 and an int64
 * lastSeen as field 8. Zero fields are neither written nor sized, so a zero and an absent field
 * decode alike, and an all-zero record encodes to no bytes. Parsing, merging, instance and parser
 * creation go through dynamicMethod by operation ordinal. LongKeyedMap stores these records as its
 * map values and uses DEFAULT_INSTANCE as the entry default.
 */
package app.proto.phone;

import java.io.IOException;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class StatsRecord
        extends GeneratedMessageLite<StatsRecord, StatsRecord.Builder>
        implements MessageLiteOrBuilder {
    public static final StatsRecord DEFAULT_INSTANCE = new StatsRecord();

    static {
        // Frozen because Builders and map entries share this empty record.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Every field defaults to zero, and the parse case leaves a field at zero when its tag never
     * appears.
     */
    public long id_;
    public int hits_;
    public int misses_;
    public int errors_;
    public int retries_;
    public int timeouts_;
    public int drops_;
    public long lastSeen_;

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
        // Fields are written in number order, each only when nonzero.
        if (id_ != 0L) {
            output.writeInt64(1, id_);
        }
        if (hits_ != 0) {
            // Counts are int32 varints: small positive values are short, but a negative count is
            // sign-extended and takes ten bytes.
            output.writeInt32(2, hits_);
        }
        if (misses_ != 0) {
            output.writeInt32(3, misses_);
        }
        if (errors_ != 0) {
            output.writeInt32(4, errors_);
        }
        if (retries_ != 0) {
            output.writeInt32(5, retries_);
        }
        if (timeouts_ != 0) {
            output.writeInt32(6, timeouts_);
        }
        if (drops_ != 0) {
            output.writeInt32(7, drops_);
        }
        if (lastSeen_ != 0L) {
            // lastSeen uses writeInt64 like the id, not a zigzag or fixed encoding, so a negative
            // value costs ten bytes.
            output.writeInt64(8, lastSeen_);
        }
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        // -1 marks a size not yet computed; afterwards the stored total is returned.
        if (size != -1) return size;

        size = 0;
        if (id_ != 0L) {
            // Tag byte plus varint: an id of 1 costs 2 bytes, and an id of 128 costs 3.
            size += com.google.protobuf.CodedOutputStream.computeTagSize(1) + com.google.protobuf.CodedOutputStream.computeInt64SizeNoTag(id_);
        }
        if (hits_ != 0) {
            // computeInt32Size already includes the tag, e.g. 5 hits cost 2 bytes.
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(2, hits_);
        }
        if (misses_ != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(3, misses_);
        }
        if (errors_ != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(4, errors_);
        }
        if (retries_ != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(5, retries_);
        }
        if (timeouts_ != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(6, timeouts_);
        }
        if (drops_ != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(7, drops_);
        }
        if (lastSeen_ != 0L) {
            size += com.google.protobuf.CodedOutputStream.computeTagSize(8) + com.google.protobuf.CodedOutputStream.computeInt64SizeNoTag(lastSeen_);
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
                StatsRecord other = (StatsRecord) arg1;
                // In a merge a nonzero value from other replaces this one and a zero leaves it, so
                // values are replaced, not added: with this hits at 4, an other hits of 0 keeps 4
                // and 9 gives 9.
                id_ = visitor.visitLong(id_ != 0L, id_,
                        other.id_ != 0L, other.id_);
                hits_ = visitor.visitInt(hits_ != 0, hits_,
                        other.hits_ != 0, other.hits_);
                misses_ = visitor.visitInt(misses_ != 0, misses_,
                        other.misses_ != 0, other.misses_);
                errors_ = visitor.visitInt(errors_ != 0, errors_,
                        other.errors_ != 0, other.errors_);
                retries_ = visitor.visitInt(retries_ != 0, retries_,
                        other.retries_ != 0, other.retries_);
                timeouts_ = visitor.visitInt(timeouts_ != 0, timeouts_,
                        other.timeouts_ != 0, other.timeouts_);
                drops_ = visitor.visitInt(drops_ != 0, drops_,
                        other.drops_ != 0, other.drops_);
                lastSeen_ = visitor.visitLong(lastSeen_ != 0L, lastSeen_,
                        other.lastSeen_ != 0L, other.lastSeen_);
                return this;
            }
            case 2: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
                boolean done = false;
                // Reads tag by tag until end of input or an end-group tag; fields may arrive in
                // any order.
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // Every tag here has wire type 0, so the tag is the field number times 8:
                        // 8 is field 1, 16 field 2, up to 64 for field 8.
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Unknown fields are skipped and dropped; a false return ends
                                // parsing.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            case 8: {
                                long id;

                                // If a field appears more than once, the last value read wins.
                                id = input.readInt64();

                                id_ = id;
                                break;
                            }
                            case 16: {
                                int hits;

                                hits = input.readInt32();

                                hits_ = hits;
                                break;
                            }
                            case 24: {
                                int misses;

                                misses = input.readInt32();

                                misses_ = misses;
                                break;
                            }
                            case 32: {
                                int errors;

                                errors = input.readInt32();

                                errors_ = errors;
                                break;
                            }
                            case 40: {
                                int retries;

                                retries = input.readInt32();

                                retries_ = retries;
                                break;
                            }
                            case 48: {
                                int timeouts;

                                timeouts = input.readInt32();

                                timeouts_ = timeouts;
                                break;
                            }
                            case 56: {
                                int drops;

                                drops = input.readInt32();

                                drops_ = drops;
                                break;
                            }
                            case 64: {
                                long lastSeen;

                                // Read as a plain int64 varint, matching writeInt64 on the way
                                // out.
                                lastSeen = input.readInt64();

                                lastSeen_ = lastSeen;
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // dynamicMethod has no throws clause, so errors leave as RuntimeException;
                        // an IOException first becomes an InvalidProtocolBufferException with its
                        // message.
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
                // Nothing to freeze, since every field is a primitive.
                return null;
            }
            case 4: {
                // A fresh, mutable, all-zero record, unlike the frozen DEFAULT_INSTANCE.
                return new StatsRecord();
            }
            case 5: {
                return new StatsRecord.Builder();
            }
            case 6: {
                break;
            }
            case 7: {
                // Lazily built parser; the volatile field lets later calls skip the lock, and the
                // inner check keeps the parser to a single instance.
                if (PARSER == null) {
                    synchronized (StatsRecord.class) {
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
        // Ordinal 6 and the parse case both end here with the default instance.
        return DEFAULT_INSTANCE;
    }

    public static volatile Parser<StatsRecord> PARSER;

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    StatsRecord, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

        // the message under construction, copied first if it was already built
        public StatsRecord edit() {
            copyOnWrite();
            return instance;
        }

    }
}
