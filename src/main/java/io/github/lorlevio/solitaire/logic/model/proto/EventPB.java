package io.github.lorlevio.solitaire.logic.model.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class EventPB extends GeneratedMessageLite<EventPB, EventPB.Builder> implements EventPBOrBuilder {
    public static final int CARD_FIELD_NUMBER = 2;
    private static final EventPB DEFAULT_INSTANCE;
    public static final int NUMCARDS_FIELD_NUMBER = 4;
    private static volatile Parser<EventPB> PARSER = null;
    public static final int SCORE_FIELD_NUMBER = 3;
    public static final int TYPE_FIELD_NUMBER = 1;
    private CardPB card_;
    private int numCards_;
    private int score_;
    private int type_;

    private EventPB() {}

    public static final class Builder extends GeneratedMessageLite.Builder<EventPB, EventPB.Builder> implements EventPBOrBuilder {
        private Builder() {
            super(EventPB.DEFAULT_INSTANCE);
        }

        public EventPB.Builder setCard2(CardPB value) {
            copyOnWrite();
            ((EventPB) this.instance).setCard(value);
            return this;
        }

        public EventPB.Builder setNumCards2(int value) {
            copyOnWrite();
            ((EventPB) this.instance).setNumCards(value);
            return this;
        }

        public EventPB.Builder setScore2(int value) {
            copyOnWrite();
            ((EventPB) this.instance).setScore(value);
            return this;
        }

        public EventPB.Builder setType3(int value) {
            copyOnWrite();
            ((EventPB) this.instance).setType(value);
            return this;
        }
    }

    private void clearCard() {
        CardPB cardPB = null;
        this.card_ = cardPB;
    }

    private void clearNumCards() {
        this.numCards_ = 0;
    }

    private void clearScore() {
        this.score_ = 0;
    }

    private void clearType() {
        this.type_ = 0;
    }

    public static EventPB getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void mergeCard(CardPB value) {
        value.getClass();
        if (this.card_ == null || this.card_ == CardPB.getDefaultInstance()) {
            this.card_ = value;
        } else {
            this.card_ = (CardPB) ((CardPB.Builder) CardPB.newBuilder(this.card_).mergeFrom(value)).buildPartial();
        }
    }

    public static EventPB.Builder newBuilder() {
        return (EventPB.Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static EventPB.Builder newBuilder(EventPB prototype) {
        return (EventPB.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static EventPB parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
        return (EventPB) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static EventPB parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (EventPB) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static EventPB parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (EventPB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static EventPB parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (EventPB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static EventPB parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return (EventPB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static EventPB parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (EventPB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static EventPB parseFrom(InputStream input) throws InvalidProtocolBufferException {
        return (EventPB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static EventPB parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (EventPB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static EventPB parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (EventPB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static EventPB parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (EventPB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static EventPB parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (EventPB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static EventPB parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (EventPB) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Parser<EventPB> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setCard(CardPB value) {
        value.getClass();
        this.card_ = value;
    }

    private void setNumCards(int value) {
        this.numCards_ = value;
    }

    private void setScore(int value) {
        this.score_ = value;
    }

    private void setType(int value) {
        this.type_ = value;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new EventPB();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u000b\u0002\t\u0003\u000b\u0004\u000b", new Object[]{"type_", "card_", "score_", "numCards_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Lazily create the shared parser with double-checked locking.
                Parser<EventPB> parser = PARSER;
                if (parser == null) {
                    synchronized (EventPB.class) {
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

    public CardPB getCard() {
        return this.card_ == null ? CardPB.getDefaultInstance() : this.card_;
    }

    public int getNumCards() {
        return this.numCards_;
    }

    public int getScore() {
        return this.score_;
    }

    public int getType() {
        return this.type_;
    }

    public boolean hasCard() {
        return this.card_ != null;
    }

    static {
        EventPB defaultInstance = new EventPB();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(EventPB.class, defaultInstance);
    }
}
