package io.github.lorlevio.solitaire.logic.model.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class GamesPB extends GeneratedMessageLite<GamesPB, GamesPB.Builder> implements MessageLiteOrBuilder {
    private static final GamesPB DEFAULT_INSTANCE;
    public static final int LIST_FIELD_NUMBER = 1;
    private static volatile Parser<GamesPB> PARSER;
    private Internal.ProtobufList<GamePB> list_ = GeneratedMessageLite.emptyProtobufList();

    private GamesPB() {}

    public static final class Builder extends GeneratedMessageLite.Builder<GamesPB, GamesPB.Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(GamesPB.DEFAULT_INSTANCE);
        }
    }

    private void addAllList(Iterable<? extends GamePB> values) {
        ensureListIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(values, this.list_);
    }

    private void addList(int index, GamePB value) {
        value.getClass();
        ensureListIsMutable();
        this.list_.add(index, value);
    }

    private void addList(GamePB value) {
        value.getClass();
        ensureListIsMutable();
        this.list_.add(value);
    }

    private void clearList() {
        this.list_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void ensureListIsMutable() {
        Internal.ProtobufList<GamePB> tmp = this.list_;
        if (!tmp.isModifiable()) {
            this.list_ = GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    public static GamesPB getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GamesPB.Builder newBuilder() {
        return (GamesPB.Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static GamesPB.Builder newBuilder(GamesPB prototype) {
        return (GamesPB.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static GamesPB parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
        return (GamesPB) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static GamesPB parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (GamesPB) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static GamesPB parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (GamesPB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static GamesPB parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (GamesPB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static GamesPB parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return (GamesPB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static GamesPB parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (GamesPB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static GamesPB parseFrom(InputStream input) throws InvalidProtocolBufferException {
        return (GamesPB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static GamesPB parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (GamesPB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static GamesPB parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (GamesPB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static GamesPB parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (GamesPB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static GamesPB parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (GamesPB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static GamesPB parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (GamesPB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Parser<GamesPB> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void removeList(int index) {
        ensureListIsMutable();
        this.list_.remove(index);
    }

    private void setList(int index, GamePB value) {
        value.getClass();
        ensureListIsMutable();
        this.list_.set(index, value);
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new GamesPB();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b", new Object[]{"list_", GamePB.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Lazily create the shared parser with double-checked locking.
                Parser<GamesPB> parser = PARSER;
                if (parser == null) {
                    synchronized (GamesPB.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return Byte.valueOf((byte) 1);
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public GamePB getList(int index) {
        return this.list_.get(index);
    }

    public int getListCount() {
        return this.list_.size();
    }

    public List<GamePB> getListList() {
        return this.list_;
    }

    public GamePBOrBuilder getListOrBuilder(int index) {
        return this.list_.get(index);
    }

    public List<? extends GamePBOrBuilder> getListOrBuilderList() {
        return this.list_;
    }

    static {
        GamesPB defaultInstance = new GamesPB();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(GamesPB.class, defaultInstance);
    }
}
