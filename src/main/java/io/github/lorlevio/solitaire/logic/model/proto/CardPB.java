package io.github.lorlevio.solitaire.logic.model.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

/**
 * One card: x and y are its pile and row, type and value its suit and rank (CardState ordinals),
 * show whether it lies face up. Nested in EventPB and StatePB.
 */
public final class CardPB extends GeneratedMessageLite<CardPB, CardPB.Builder> implements CardPBOrBuilder {
    public static final int X_FIELD_NUMBER = 1;
    public static final int Y_FIELD_NUMBER = 2;
    public static final int TYPE_FIELD_NUMBER = 3;
    public static final int VALUE_FIELD_NUMBER = 4;
    public static final int SHOW_FIELD_NUMBER = 5;
    private static final CardPB DEFAULT_INSTANCE;
    private static volatile Parser<CardPB> PARSER;
    private int x_;
    private int y_;
    private int type_;
    private int value_;
    private boolean show_;

    private CardPB() {}

    public static final class Builder extends GeneratedMessageLite.Builder<CardPB, CardPB.Builder> implements CardPBOrBuilder {
        private Builder() {
            super(CardPB.DEFAULT_INSTANCE);
        }

        public CardPB.Builder setX(int value) {
            copyOnWrite();
            ((CardPB) this.instance).setX(value);
            return this;
        }

        public CardPB.Builder setY(int value) {
            copyOnWrite();
            ((CardPB) this.instance).setY(value);
            return this;
        }

        public CardPB.Builder setType(int value) {
            copyOnWrite();
            ((CardPB) this.instance).setType(value);
            return this;
        }

        public CardPB.Builder setValue(int value) {
            copyOnWrite();
            ((CardPB) this.instance).setValue(value);
            return this;
        }

        public CardPB.Builder setShow(boolean value) {
            copyOnWrite();
            ((CardPB) this.instance).setShow(value);
            return this;
        }
    }

    public static CardPB getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CardPB.Builder newBuilder() {
        return (CardPB.Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static CardPB.Builder newBuilder(CardPB prototype) {
        return (CardPB.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Parser<CardPB> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setX(int value) {
        this.x_ = value;
    }

    private void setY(int value) {
        this.y_ = value;
    }

    private void setType(int value) {
        this.type_ = value;
    }

    private void setValue(int value) {
        this.value_ = value;
    }

    private void setShow(boolean value) {
        this.show_ = value;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new CardPB();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                // Fields 1-4 are uint32, field 5 is bool, in the order of the names below.
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u000b\u0002\u000b\u0003\u000b\u0004\u000b\u0005\u0007", new Object[]{"x_", "y_", "type_", "value_", "show_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Lazily create the shared parser with double-checked locking.
                Parser<CardPB> parser = PARSER;
                if (parser == null) {
                    synchronized (CardPB.class) {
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

    public int getX() {
        return this.x_;
    }

    public int getY() {
        return this.y_;
    }

    public int getType() {
        return this.type_;
    }

    public int getValue() {
        return this.value_;
    }

    public boolean getShow() {
        return this.show_;
    }

    static {
        CardPB defaultInstance = new CardPB();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(CardPB.class, defaultInstance);
    }
}
