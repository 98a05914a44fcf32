package io.github.lorlevio.solitaire.logic.model.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class GamePB extends GeneratedMessageLite<GamePB, GamePB.Builder> implements GamePBOrBuilder {
    public static final int DATA_FIELD_NUMBER = 1;
    private static final GamePB DEFAULT_INSTANCE;
    private static volatile Parser<GamePB> PARSER;
    private ByteString data_ = ByteString.EMPTY;

    private GamePB() {}

    public static final class Builder extends GeneratedMessageLite.Builder<GamePB, GamePB.Builder> implements GamePBOrBuilder {
        private Builder() {
            super(GamePB.DEFAULT_INSTANCE);
        }

        public GamePB.Builder setData2(ByteString value) {
            copyOnWrite();
            ((GamePB) this.instance).setData(value);
            return this;
        }
    }

    private void clearData() {
        this.data_ = getDefaultInstance().getData();
    }

    public static GamePB getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static GamePB.Builder newBuilder() {
        return (GamePB.Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static GamePB.Builder newBuilder(GamePB prototype) {
        return (GamePB.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static GamePB parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
        return (GamePB) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static GamePB parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (GamePB) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static GamePB parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (GamePB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static GamePB parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (GamePB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static GamePB parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return (GamePB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static GamePB parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (GamePB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static GamePB parseFrom(InputStream input) throws InvalidProtocolBufferException {
        return (GamePB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static GamePB parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (GamePB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static GamePB parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (GamePB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static GamePB parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (GamePB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static GamePB parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (GamePB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static GamePB parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (GamePB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Parser<GamePB> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setData(ByteString value) {
        value.getClass();
        this.data_ = value;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new GamePB();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\n", new Object[]{"data_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Lazily create the shared parser with double-checked locking.
                Parser<GamePB> parser = PARSER;
                if (parser == null) {
                    synchronized (GamePB.class) {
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

    public ByteString getData() {
        return this.data_;
    }

    static {
        GamePB defaultInstance = new GamePB();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(GamePB.class, defaultInstance);
    }
}
