/*
 * Protobuf-lite message of eight scalar fields: a string label as field 1, three int32 fields 2 to
 * 4, three bools 5 to 7 and an int64 timestamp as field 8. A field holding its default of empty, 0
 * or false is neither written nor counted in the size, so after a round trip a default value and
 * an absent field look the same. writeTo and getSerializedSize test the same conditions in the
 * same order, so the cached size matches the bytes written. The runtime reaches merging, parsing,
 * instance and parser creation through dynamicMethod by operation ordinal, and the Builder edits a
 * private copy.
 */
package app.proto.phone;

import java.io.IOException;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class SettingsRecord
        extends GeneratedMessageLite<SettingsRecord, SettingsRecord.Builder>
        implements MessageLiteOrBuilder {
    public static final SettingsRecord DEFAULT_INSTANCE = new SettingsRecord();

    static {
        // Frozen at class load; each Builder starts by copying this shared empty record.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Set to an empty string by the constructor, so the isEmpty checks in writing, sizing and
     * merging do not meet null on a fresh record.
     */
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
    public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
        // An empty label is skipped; the write order follows field numbers 1 to 8.
        if (!label_.isEmpty()) {
            output.writeString(1, label_);
        }
        if (code_ != 0) {
            // int32 values go out as varints, and a negative code takes ten bytes because it is
            // sign-extended to 64 bits.
            output.writeInt32(2, code_);
        }
        if (count_ != 0) {
            output.writeInt32(3, count_);
        }
        if (priority_ != 0) {
            output.writeInt32(4, priority_);
        }
        // Only true is written for each bool, so false is the unset state.
        if (enabled_ != false) {
            output.writeBool(5, enabled_);
        }
        if (hidden_ != false) {
            output.writeBool(6, hidden_);
        }
        if (deprecated_ != false) {
            output.writeBool(7, deprecated_);
        }
        if (timestamp_ != 0L) {
            output.writeInt64(8, timestamp_);
        }
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        // -1 means not yet computed; the first full pass stores its total here.
        if (size != -1) return size;

        size = 0;
        if (!label_.isEmpty()) {
            // Label cost is one tag byte, a length prefix and the UTF-8 bytes, e.g. "on" costs 1 +
            // 1 + 2 = 4.
            size += com.google.protobuf.CodedOutputStream.computeTagSize(1) + com.google.protobuf.CodedOutputStream.computeStringSizeNoTag(label_);
        }
        if (code_ != 0) {
            // computeInt32Size includes the tag: a code of 300 costs 1 tag byte plus a 2-byte
            // varint, 3 in all.
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(2, code_);
        }
        if (count_ != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(3, count_);
        }
        if (priority_ != 0) {
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(4, priority_);
        }
        if (enabled_ != false) {
            // Each true bool costs two bytes, one for the tag and one for the value.
            size += com.google.protobuf.CodedOutputStream.computeBoolSize(5, enabled_);
        }
        if (hidden_ != false) {
            size += com.google.protobuf.CodedOutputStream.computeBoolSize(6, hidden_);
        }
        if (deprecated_ != false) {
            size += com.google.protobuf.CodedOutputStream.computeBoolSize(7, deprecated_);
        }
        if (timestamp_ != 0L) {
            size += com.google.protobuf.CodedOutputStream.computeTagSize(8) + com.google.protobuf.CodedOutputStream.computeInt64SizeNoTag(timestamp_);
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
                SettingsRecord other = (SettingsRecord) arg1;
                // In a merge a non-empty label in other replaces this one, and an empty one leaves
                // this label.
                label_ = visitor.visitString(!label_.isEmpty(), label_,
                        !other.label_.isEmpty(), other.label_);
                // Ints follow the same rule with zero as unset: with this code at 5, an other code
                // of 0 keeps 5 and an other code of 7 gives 7.
                code_ = visitor.visitInt(code_ != 0, code_,
                        other.code_ != 0, other.code_);
                count_ = visitor.visitInt(count_ != 0, count_,
                        other.count_ != 0, other.count_);
                priority_ = visitor.visitInt(priority_ != 0, priority_,
                        other.priority_ != 0, other.priority_);
                // The flag serves as its own presence bit, so in a merge a bool can be turned on
                // but not off: true in other sets it, and false leaves this value.
                enabled_ = visitor.visitBoolean(enabled_, enabled_,
                        other.enabled_, other.enabled_);
                hidden_ = visitor.visitBoolean(hidden_, hidden_,
                        other.hidden_, other.hidden_);
                deprecated_ = visitor.visitBoolean(deprecated_, deprecated_,
                        other.deprecated_, other.deprecated_);
                timestamp_ = visitor.visitLong(timestamp_ != 0L, timestamp_,
                        other.timestamp_ != 0L, other.timestamp_);
                return this;
            }
            case 2: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // Tags are field << 3 | wire type: 10 is field 1 length-delimited, and 16,
                        // 24, 32 up to 64 are fields 2 to 8 as varints.
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Unknown tags are skipped and not kept; a false return, as for an
                                // end-group tag, stops parsing.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            case 10: {
                                // Rejects bytes that are not valid UTF-8; a repeated field 1 keeps
                                // the last label.
                                String s = input.readStringRequireUtf8();

                                label_ = s;
                                break;
                            }
                            case 16: {
                                int code;

                                // A repeated scalar field keeps the last value read.
                                code = input.readInt32();

                                code_ = code;
                                break;
                            }
                            case 24: {
                                int count;

                                count = input.readInt32();

                                count_ = count;
                                break;
                            }
                            case 32: {
                                int priority;

                                priority = input.readInt32();

                                priority_ = priority;
                                break;
                            }
                            case 40: {
                                boolean enabled;

                                // readBool treats any nonzero varint as true.
                                enabled = input.readBool();

                                enabled_ = enabled;
                                break;
                            }
                            case 48: {
                                boolean hidden;

                                hidden = input.readBool();

                                hidden_ = hidden;
                                break;
                            }
                            case 56: {
                                boolean deprecated;

                                deprecated = input.readBool();

                                deprecated_ = deprecated;
                                break;
                            }
                            case 64: {
                                long timestamp;

                                timestamp = input.readInt64();

                                timestamp_ = timestamp;
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Wrapped in RuntimeException because dynamicMethod declares no checked
                        // exceptions; an IOException is first recast as
                        // InvalidProtocolBufferException with its message.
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
                // Nothing to freeze: every field is a primitive or a string.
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
                // Double-checked creation: the volatile read skips the lock once a parser exists,
                // and the check inside the lock stops two threads from each building one.
                if (PARSER == null) {
                    synchronized (SettingsRecord.class) {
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

    public static volatile Parser<SettingsRecord> PARSER;

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    SettingsRecord, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

        // the message under construction, copied first if it was already built
        public SettingsRecord edit() {
            copyOnWrite();
            return instance;
        }

    }
}
