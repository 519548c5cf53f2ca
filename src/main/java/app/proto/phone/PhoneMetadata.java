/*
 * Protobuf-lite message with a string name as field 1 and a repeated list of string aliases as
 * field 2. writeTo and getSerializedSize must agree field by field, and both skip an empty name,
 * so an empty name and an absent one read back the same. parseFrom and the runtime reach parsing,
 * merging, freezing and parser creation through dynamicMethod by operation ordinal. The Builder
 * edits a private copy, and addAllAliases appends to its list.
 */
package app.proto.phone;

import java.io.IOException;
import java.io.InputStream;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class PhoneMetadata
        extends GeneratedMessageLite<
        PhoneMetadata,
        PhoneMetadata.Builder>
        implements MessageLiteOrBuilder {
    public static final PhoneMetadata DEFAULT_INSTANCE = new PhoneMetadata();

    static {
        // Frozen at class load because each Builder begins by copying from this shared empty
        // message.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Changed here only by merges, which OR in the other message's bits.
     */
    public int bitField0;
    public String name_ = "";

    /**
     * Starts as the shared immutable empty list; parsing and addAllAliases copy it before
     * appending.
     */
    public Internal.ProtobufList<String> aliases_ = emptyProtobufList();

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
        if (!name_.isEmpty()) {
            output.writeString(1, name_);
        }
        for (int i = 0; i < aliases_.size(); i++) {
            // One field-2 string per alias in list order; an empty alias is still written, unlike
            // an empty name.
            output.writeString(2, (String) aliases_.get(i));
        }
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        // -1 means not yet computed; the first call stores the total and later calls return it.
        if (size != -1) return size;

        size = 0;
        if (!name_.isEmpty()) {
            // Tag byte plus length prefix plus UTF-8 bytes: a name of "abc" costs 1 + 1 + 3 = 5.
            size += com.google.protobuf.CodedOutputStream.computeTagSize(1) + com.google.protobuf.CodedOutputStream.computeStringSizeNoTag(name_);
        }
        {
            int dataSize = 0;
            for (int i = 0; i < aliases_.size(); i++) {
                // Counts only the length prefixes and UTF-8 bytes; the one-byte tag for each alias
                // is added below.
                dataSize += com.google.protobuf.CodedOutputStream.computeStringSizeNoTag((String) aliases_.get(i));
            }
            size += dataSize;
        }
        // one tag byte per alias
        size += 1 * aliases_.size();
        memoizedSerializedSize = size;
        return size;
    }

    public static PhoneMetadata parseFrom(
            InputStream input)
            throws IOException {
        // Builds a new message from the whole stream, with the default instance as the template
        // for the instance that gets filled.
        return parsePartialFrom(DEFAULT_INSTANCE, com.google.protobuf.CodedInputStream.newInstance(input));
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
                PhoneMetadata other = (PhoneMetadata) arg1;
                // In a merge a non-empty name in other replaces this one, and an empty name in
                // other keeps it.
                name_ = visitor.visitString(!name_.isEmpty(), name_,
                        !other.name_.isEmpty(), other.name_);

                aliases_ = visitor.visitList(
                        aliases_, other.aliases_);
                // Only the merge visitor combines bitField0.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    bitField0 |= other.bitField0;
                }
                return this;
            }
            case 2: {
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
                            default: {
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            // Tag 10 is field 1, length-delimited; a repeated name keeps the last
                            // one, and bytes that are not valid UTF-8 are rejected.
                            case 10: {
                                String s = input.readStringRequireUtf8();

                                name_ = s;
                                break;
                            }
                            // Tag 18 is field 2 (2 << 3 | 2); each occurrence appends one alias,
                            // so duplicates are kept.
                            case 18: {
                                String s = input.readStringRequireUtf8();
                                // The list may be the shared empty one or a frozen one, so it is
                                // copied before the first add.
                                if (!aliases_.isModifiable()) {
                                    aliases_ = mutableCopy(aliases_);
                                }
                                aliases_.add(s);
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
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
                // Freezes the alias list so later adds through this message are rejected.
                aliases_.makeImmutable();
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

    public static volatile Parser<PhoneMetadata> PARSER;

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    PhoneMetadata, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

        // the message under construction, copied first if it was already built
        public PhoneMetadata edit() {
            copyOnWrite();
            return instance;
        }

        public Builder addAllAliases(Iterable<String> values) {
            // copyOnWrite comes first so a message already handed out is not changed; the values
            // are then appended in iteration order after the existing aliases.
            copyOnWrite();
            if (!instance.aliases_.isModifiable()) {
                instance.aliases_ = mutableCopy(instance.aliases_);
            }
            for (String value : values) {
                instance.aliases_.add(value);
            }
            return this;
        }

    }
}
