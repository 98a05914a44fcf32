package io.github.lorlevio.solitaire.logic.model.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public final class StatePB extends
		GeneratedMessageLite<StatePB, io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder> implements
		MessageLiteOrBuilder {
	public static final int SEQ_FIELD_NUMBER = 1;
	private int seq_;
	public static final int CARDS_FIELD_NUMBER = 2;
	private Internal.ProtobufList<CardPB> cards_;
	public static final int INITCARDS_FIELD_NUMBER = 3;
	private Internal.ProtobufList<CardPB> initCards_;
	public static final int DEALCARDS_FIELD_NUMBER = 4;
	private Internal.ProtobufList<CardPB> dealCards_;
	public static final int DRAWNCARDS_FIELD_NUMBER = 5;
	private Internal.ProtobufList<CardPB> drawnCards_;
	public static final int COLUMNS_FIELD_NUMBER = 6;

	private static final class ColumnsDefaultEntryHolder {
		static final MapEntryLite<Integer, CardPB> defaultEntry = MapEntryLite.<Integer, CardPB>newDefaultInstance(
				WireFormat.FieldType.UINT32,
				Integer.valueOf(0),
				WireFormat.FieldType.MESSAGE,
				CardPB.getDefaultInstance());
	}

	private MapFieldLite<Integer, CardPB> columns_ = MapFieldLite.emptyMapField();

	private MapFieldLite<Integer, CardPB> internalGetColumns() {
		return columns_;
	}

	private MapFieldLite<Integer, CardPB> internalGetMutableColumns() {
		if (!columns_.isMutable()) {
			columns_ = columns_.mutableCopy();
		}
		return columns_;
	}

	public static final int NUMHIDDENCARDS_FIELD_NUMBER = 7;
	private int numHiddenCardsMemoizedSerializedSize = -1;
	private Internal.IntList numHiddenCards_;
	public static final int POSITIONS_FIELD_NUMBER = 8;

	private static final class PositionsDefaultEntryHolder {
		static final MapEntryLite<Integer, CardPB> defaultEntry = MapEntryLite.<Integer, CardPB>newDefaultInstance(
				WireFormat.FieldType.UINT32,
				Integer.valueOf(0),
				WireFormat.FieldType.MESSAGE,
				CardPB.getDefaultInstance());
	}

	private MapFieldLite<Integer, CardPB> positions_ = MapFieldLite.emptyMapField();

	private MapFieldLite<Integer, CardPB> internalGetPositions() {
		return positions_;
	}

	private MapFieldLite<Integer, CardPB> internalGetMutablePositions() {
		if (!positions_.isMutable()) {
			positions_ = positions_.mutableCopy();
		}
		return positions_;
	}

	public static final int TYPEVALUES_FIELD_NUMBER = 9;

	private static final class TypeValuesDefaultEntryHolder {
		static final MapEntryLite<Integer, CardPB> defaultEntry = MapEntryLite.<Integer, CardPB>newDefaultInstance(
				WireFormat.FieldType.UINT32,
				Integer.valueOf(0),
				WireFormat.FieldType.MESSAGE,
				CardPB.getDefaultInstance());
	}

	private MapFieldLite<Integer, CardPB> typeValues_ = MapFieldLite.emptyMapField();

	private MapFieldLite<Integer, CardPB> internalGetTypeValues() {
		return typeValues_;
	}

	private MapFieldLite<Integer, CardPB> internalGetMutableTypeValues() {
		if (!typeValues_.isMutable()) {
			typeValues_ = typeValues_.mutableCopy();
		}
		return typeValues_;
	}

	public static final int DRAWMODE_FIELD_NUMBER = 10;
	private int drawMode_;
	public static final int EVENT_FIELD_NUMBER = 11;
	private EventPB event_;
	public static final int EVENTS_FIELD_NUMBER = 12;
	private Internal.ProtobufList<EventPB> events_;
	public static final int ELAPSEDTIME_FIELD_NUMBER = 13;
	private long elapsedTime_;
	public static final int SAVETIME_FIELD_NUMBER = 14;
	private long saveTime_;
	public static final int SCORE_FIELD_NUMBER = 15;
	private int score_;

	private StatePB() {
		cards_ = GeneratedMessageLite.emptyProtobufList();
		initCards_ = GeneratedMessageLite.emptyProtobufList();
		dealCards_ = GeneratedMessageLite.emptyProtobufList();
		drawnCards_ = GeneratedMessageLite.emptyProtobufList();
		numHiddenCards_ = GeneratedMessageLite.emptyIntList();
		events_ = GeneratedMessageLite.emptyProtobufList();
	}

	public static final class Builder extends
			GeneratedMessageLite.Builder<StatePB, io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder> implements
			MessageLiteOrBuilder {
		private Builder() {
			super(DEFAULT_INSTANCE);
		}

		public io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder setSeq(int value) {
			copyOnWrite();
			((StatePB) instance).setSeq(value);
			return this;
		}

		public io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder addCards(CardPB value) {
			copyOnWrite();
			((StatePB) instance).addCards(value);
			return this;
		}

		public io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder addInitCards(CardPB value) {
			copyOnWrite();
			((StatePB) instance).addInitCards(value);
			return this;
		}

		public io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder addDealCards(CardPB value) {
			copyOnWrite();
			((StatePB) instance).addDealCards(value);
			return this;
		}

		public io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder addDrawnCards(CardPB value) {
			copyOnWrite();
			((StatePB) instance).addDrawnCards(value);
			return this;
		}

		public io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder putColumns(
				int key,
				CardPB value) {
			value.getClass();
			copyOnWrite();
			((StatePB) instance)
					.getMutableColumnsMap().put(key, value);
			return this;
		}

		public io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder addNumHiddenCards(int value) {
			copyOnWrite();
			((StatePB) instance).addNumHiddenCards(value);
			return this;
		}

		public io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder putPositions(
				int key,
				CardPB value) {
			value.getClass();
			copyOnWrite();
			((StatePB) instance)
					.getMutablePositionsMap().put(key, value);
			return this;
		}

		public io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder putTypeValues(
				int key,
				CardPB value) {
			value.getClass();
			copyOnWrite();
			((StatePB) instance)
					.getMutableTypeValuesMap().put(key, value);
			return this;
		}

		public Map<Integer, CardPB> getTypeValuesMap() {
			return java.util.Collections.unmodifiableMap(
					((StatePB) instance).getTypeValuesMap());
		}

		public io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder setDrawMode(int value) {
			copyOnWrite();
			((StatePB) instance).setDrawMode(value);
			return this;
		}

		public io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder setEvent(EventPB value) {
			copyOnWrite();
			((StatePB) instance).setEvent(value);
			return this;
		}

		public io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder addEvents(
				EventPB value) {
			copyOnWrite();
			((StatePB) instance).addEvents(value);
			return this;
		}

		public io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder setElapsedTime(long value) {
			copyOnWrite();
			((StatePB) instance).setElapsedTime(value);
			return this;
		}

		public io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder setSaveTime(long value) {
			copyOnWrite();
			((StatePB) instance).setSaveTime(value);
			return this;
		}

		public io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder setScore(int value) {
			copyOnWrite();
			((StatePB) instance).setScore(value);
			return this;
		}
	}

	@Override
	protected final Object dynamicMethod(
			GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
		switch (method) {
			case NEW_MUTABLE_INSTANCE: {
				return new StatePB();
			}
			case NEW_BUILDER: {
				return new io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder();
			}
			case BUILD_MESSAGE_INFO: {
				Object[] objects = new Object[] {
						"seq_",
						"cards_",
						CardPB.class,
						"initCards_",
						CardPB.class,
						"dealCards_",
						CardPB.class,
						"drawnCards_",
						CardPB.class,
						"columns_",
						ColumnsDefaultEntryHolder.defaultEntry,
						"numHiddenCards_",
						"positions_",
						PositionsDefaultEntryHolder.defaultEntry,
						"typeValues_",
						TypeValuesDefaultEntryHolder.defaultEntry,
						"drawMode_",
						"event_",
						"events_",
						EventPB.class,
						"elapsedTime_",
						"saveTime_",
						"score_",
				};
				return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u000f\0\0\u0001\u000f\u000f\u0003\u0006\0\u0001\u000b\u0002\u001b\u0003\u001b\u0004\u001b\u0005\u001b\u00062\u0007+\b2\t2\n\u000b\u000b\t\f\u001b\r\u0003\u000e\u0003\u000f\u000b", objects);
			}
			case GET_DEFAULT_INSTANCE: {
				return DEFAULT_INSTANCE;
			}
			case GET_PARSER: {
				Parser<StatePB> parser = PARSER;
				if (parser == null) {
					synchronized (StatePB.class) {
						parser = PARSER;
						if (parser == null) {
							parser = new GeneratedMessageLite.DefaultInstanceBasedParser<StatePB>(DEFAULT_INSTANCE);
							PARSER = parser;
						}
					}
				}
				return parser;
			}
			case GET_MEMOIZED_IS_INITIALIZED: {
				return (byte) 1;
			}
			case SET_MEMOIZED_IS_INITIALIZED: {
				return null;
			}
		}
		throw new UnsupportedOperationException();
	}

	private static final StatePB DEFAULT_INSTANCE;
	static {
		DEFAULT_INSTANCE = new StatePB();
		GeneratedMessageLite.registerDefaultInstance(
				StatePB.class, DEFAULT_INSTANCE);
	}

	private static volatile Parser<StatePB> PARSER;

	public static StatePB parseFrom(
			ByteBuffer data) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
	}

	public static StatePB parseFrom(
			ByteBuffer data,
			ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}

	public static StatePB parseFrom(ByteString data) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
	}

	public static StatePB parseFrom(
			ByteString data,
			ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}

	public static StatePB parseFrom(byte[] data) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
	}

	public static StatePB parseFrom(
			byte[] data,
			ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}

	public static StatePB parseFrom(InputStream input) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
	}

	public static StatePB parseFrom(
			InputStream input,
			ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}

	public static StatePB parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
	}

	public static StatePB parseDelimitedFrom(
			InputStream input,
			ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}

	public static StatePB parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
	}

	public static StatePB parseFrom(
			CodedInputStream input,
			ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}

	public static io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder newBuilder() {
		return (io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder) DEFAULT_INSTANCE
				.createBuilder();
	}

	public static io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder newBuilder(StatePB prototype) {
		return (io.github.lorlevio.solitaire.logic.model.proto.StatePB.Builder) DEFAULT_INSTANCE
				.createBuilder(prototype);
	}

	public static StatePB getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static Parser<StatePB> parser() {
		return DEFAULT_INSTANCE.getParserForType();
	}

	public int getSeq() {
		return seq_;
	}

	private void setSeq(int value) {
		seq_ = value;
	}

	private void clearSeq() {
		seq_ = 0;
	}

	public List<CardPB> getCardsList() {
		return cards_;
	}

	public List<? extends CardPBOrBuilder> getCardsOrBuilderList() {
		return cards_;
	}

	public int getCardsCount() {
		return cards_.size();
	}

	public CardPB getCards(int index) {
		return cards_.get(index);
	}

	public CardPBOrBuilder getCardsOrBuilder(int index) {
		return cards_.get(index);
	}

	private void ensureCardsIsMutable() {
		Internal.ProtobufList<CardPB> tmp = cards_;
		if (!tmp.isModifiable()) {
			cards_ = GeneratedMessageLite.mutableCopy(tmp);
		}
	}

	private void setCards(
			int index, CardPB value) {
		value.getClass();
		ensureCardsIsMutable();
		cards_.set(index, value);
	}

	private void addCards(CardPB value) {
		value.getClass();
		ensureCardsIsMutable();
		cards_.add(value);
	}

	private void addCards(
			int index, CardPB value) {
		value.getClass();
		ensureCardsIsMutable();
		cards_.add(index, value);
	}

	private void addAllCards(
			Iterable<? extends CardPB> values) {
		ensureCardsIsMutable();
		AbstractMessageLite.addAll(values, cards_);
	}

	private void clearCards() {
		cards_ = GeneratedMessageLite.emptyProtobufList();
	}

	private void removeCards(int index) {
		ensureCardsIsMutable();
		cards_.remove(index);
	}

	public List<CardPB> getInitCardsList() {
		return initCards_;
	}

	public List<? extends CardPBOrBuilder> getInitCardsOrBuilderList() {
		return initCards_;
	}

	public int getInitCardsCount() {
		return initCards_.size();
	}

	public CardPB getInitCards(int index) {
		return initCards_.get(index);
	}

	public CardPBOrBuilder getInitCardsOrBuilder(int index) {
		return initCards_.get(index);
	}

	private void ensureInitCardsIsMutable() {
		Internal.ProtobufList<CardPB> tmp = initCards_;
		if (!tmp.isModifiable()) {
			initCards_ = GeneratedMessageLite.mutableCopy(tmp);
		}
	}

	private void setInitCards(
			int index, CardPB value) {
		value.getClass();
		ensureInitCardsIsMutable();
		initCards_.set(index, value);
	}

	private void addInitCards(CardPB value) {
		value.getClass();
		ensureInitCardsIsMutable();
		initCards_.add(value);
	}

	private void addInitCards(
			int index, CardPB value) {
		value.getClass();
		ensureInitCardsIsMutable();
		initCards_.add(index, value);
	}

	private void addAllInitCards(
			Iterable<? extends CardPB> values) {
		ensureInitCardsIsMutable();
		AbstractMessageLite.addAll(values, initCards_);
	}

	private void clearInitCards() {
		initCards_ = GeneratedMessageLite.emptyProtobufList();
	}

	private void removeInitCards(int index) {
		ensureInitCardsIsMutable();
		initCards_.remove(index);
	}

	public List<CardPB> getDealCardsList() {
		return dealCards_;
	}

	public List<? extends CardPBOrBuilder> getDealCardsOrBuilderList() {
		return dealCards_;
	}

	public int getDealCardsCount() {
		return dealCards_.size();
	}

	public CardPB getDealCards(int index) {
		return dealCards_.get(index);
	}

	public CardPBOrBuilder getDealCardsOrBuilder(int index) {
		return dealCards_.get(index);
	}

	private void ensureDealCardsIsMutable() {
		Internal.ProtobufList<CardPB> tmp = dealCards_;
		if (!tmp.isModifiable()) {
			dealCards_ = GeneratedMessageLite.mutableCopy(tmp);
		}
	}

	private void setDealCards(
			int index, CardPB value) {
		value.getClass();
		ensureDealCardsIsMutable();
		dealCards_.set(index, value);
	}

	private void addDealCards(CardPB value) {
		value.getClass();
		ensureDealCardsIsMutable();
		dealCards_.add(value);
	}

	private void addDealCards(
			int index, CardPB value) {
		value.getClass();
		ensureDealCardsIsMutable();
		dealCards_.add(index, value);
	}

	private void addAllDealCards(
			Iterable<? extends CardPB> values) {
		ensureDealCardsIsMutable();
		AbstractMessageLite.addAll(values, dealCards_);
	}

	private void clearDealCards() {
		dealCards_ = GeneratedMessageLite.emptyProtobufList();
	}

	private void removeDealCards(int index) {
		ensureDealCardsIsMutable();
		dealCards_.remove(index);
	}

	public List<CardPB> getDrawnCardsList() {
		return drawnCards_;
	}

	public List<? extends CardPBOrBuilder> getDrawnCardsOrBuilderList() {
		return drawnCards_;
	}

	public int getDrawnCardsCount() {
		return drawnCards_.size();
	}

	public CardPB getDrawnCards(int index) {
		return drawnCards_.get(index);
	}

	public CardPBOrBuilder getDrawnCardsOrBuilder(int index) {
		return drawnCards_.get(index);
	}

	private void ensureDrawnCardsIsMutable() {
		Internal.ProtobufList<CardPB> tmp = drawnCards_;
		if (!tmp.isModifiable()) {
			drawnCards_ = GeneratedMessageLite.mutableCopy(tmp);
		}
	}

	private void setDrawnCards(
			int index, CardPB value) {
		value.getClass();
		ensureDrawnCardsIsMutable();
		drawnCards_.set(index, value);
	}

	private void addDrawnCards(CardPB value) {
		value.getClass();
		ensureDrawnCardsIsMutable();
		drawnCards_.add(value);
	}

	private void addDrawnCards(
			int index, CardPB value) {
		value.getClass();
		ensureDrawnCardsIsMutable();
		drawnCards_.add(index, value);
	}

	private void addAllDrawnCards(
			Iterable<? extends CardPB> values) {
		ensureDrawnCardsIsMutable();
		AbstractMessageLite.addAll(values, drawnCards_);
	}

	private void clearDrawnCards() {
		drawnCards_ = GeneratedMessageLite.emptyProtobufList();
	}

	private void removeDrawnCards(int index) {
		ensureDrawnCardsIsMutable();
		drawnCards_.remove(index);
	}

	public int getColumnsCount() {
		return internalGetColumns().size();
	}

	public boolean containsColumns(
			int key) {

		return internalGetColumns().containsKey(key);
	}

	@Deprecated
	public Map<Integer, CardPB> getColumns() {
		return getColumnsMap();
	}

	public Map<Integer, CardPB> getColumnsMap() {
		return java.util.Collections.unmodifiableMap(
				internalGetColumns());
	}

	public CardPB getColumnsOrDefault(
			int key,
			CardPB defaultValue) {
		Map<Integer, CardPB> map = internalGetColumns();
		return map.containsKey(key) ? map.get(key) : defaultValue;
	}

	public CardPB getColumnsOrThrow(
			int key) {
		Map<Integer, CardPB> map = internalGetColumns();
		if (!map.containsKey(key)) {
			throw new IllegalArgumentException();
		}
		return map.get(key);
	}

	private Map<Integer, CardPB> getMutableColumnsMap() {
		return internalGetMutableColumns();
	}

	public List<Integer> getNumHiddenCardsList() {
		return numHiddenCards_;
	}

	public int getNumHiddenCardsCount() {
		return numHiddenCards_.size();
	}

	public int getNumHiddenCards(int index) {
		return numHiddenCards_.getInt(index);
	}

	private void ensureNumHiddenCardsIsMutable() {
		Internal.IntList tmp = numHiddenCards_;
		if (!tmp.isModifiable()) {
			numHiddenCards_ = GeneratedMessageLite.mutableCopy(tmp);
		}
	}

	private void setNumHiddenCards(
			int index, int value) {
		ensureNumHiddenCardsIsMutable();
		numHiddenCards_.setInt(index, value);
	}

	private void addNumHiddenCards(int value) {
		ensureNumHiddenCardsIsMutable();
		numHiddenCards_.addInt(value);
	}

	private void addAllNumHiddenCards(
			Iterable<? extends Integer> values) {
		ensureNumHiddenCardsIsMutable();
		AbstractMessageLite.addAll(values, numHiddenCards_);
	}

	private void clearNumHiddenCards() {
		numHiddenCards_ = GeneratedMessageLite.emptyIntList();
	}

	public int getPositionsCount() {
		return internalGetPositions().size();
	}

	public boolean containsPositions(
			int key) {

		return internalGetPositions().containsKey(key);
	}

	@Deprecated
	public Map<Integer, CardPB> getPositions() {
		return getPositionsMap();
	}

	public Map<Integer, CardPB> getPositionsMap() {
		return java.util.Collections.unmodifiableMap(
				internalGetPositions());
	}

	public CardPB getPositionsOrDefault(
			int key,
			CardPB defaultValue) {
		Map<Integer, CardPB> map = internalGetPositions();
		return map.containsKey(key) ? map.get(key) : defaultValue;
	}

	public CardPB getPositionsOrThrow(
			int key) {
		Map<Integer, CardPB> map = internalGetPositions();
		if (!map.containsKey(key)) {
			throw new IllegalArgumentException();
		}
		return map.get(key);
	}

	private Map<Integer, CardPB> getMutablePositionsMap() {
		return internalGetMutablePositions();
	}

	public int getTypeValuesCount() {
		return internalGetTypeValues().size();
	}

	public boolean containsTypeValues(
			int key) {

		return internalGetTypeValues().containsKey(key);
	}

	@Deprecated
	public Map<Integer, CardPB> getTypeValues() {
		return getTypeValuesMap();
	}

	public Map<Integer, CardPB> getTypeValuesMap() {
		return java.util.Collections.unmodifiableMap(
				internalGetTypeValues());
	}

	public CardPB getTypeValuesOrDefault(
			int key,
			CardPB defaultValue) {
		Map<Integer, CardPB> map = internalGetTypeValues();
		return map.containsKey(key) ? map.get(key) : defaultValue;
	}

	public CardPB getTypeValuesOrThrow(
			int key) {
		Map<Integer, CardPB> map = internalGetTypeValues();
		if (!map.containsKey(key)) {
			throw new IllegalArgumentException();
		}
		return map.get(key);
	}

	private Map<Integer, CardPB> getMutableTypeValuesMap() {
		return internalGetMutableTypeValues();
	}

	public int getDrawMode() {
		return drawMode_;
	}

	private void setDrawMode(int value) {
		drawMode_ = value;
	}

	private void clearDrawMode() {
		drawMode_ = 0;
	}

	public boolean hasEvent() {
		return event_ != null;
	}

	public EventPB getEvent() {
		return event_ == null ? EventPB.getDefaultInstance() : event_;
	}

	private void setEvent(EventPB value) {
		value.getClass();
		event_ = value;
	}

	private void mergeEvent(EventPB value) {
		value.getClass();
		if (event_ != null &&
				event_ != EventPB.getDefaultInstance()) {
			event_ = EventPB.newBuilder(event_).mergeFrom(value)
					.buildPartial();
		} else {
			event_ = value;
		}
	}

	private void clearEvent() {
		event_ = null;
	}

	public List<EventPB> getEventsList() {
		return events_;
	}

	public List<? extends EventPBOrBuilder> getEventsOrBuilderList() {
		return events_;
	}

	public int getEventsCount() {
		return events_.size();
	}

	public EventPB getEvents(int index) {
		return events_.get(index);
	}

	public EventPBOrBuilder getEventsOrBuilder(int index) {
		return events_.get(index);
	}

	private void ensureEventsIsMutable() {
		Internal.ProtobufList<EventPB> tmp = events_;
		if (!tmp.isModifiable()) {
			events_ = GeneratedMessageLite.mutableCopy(tmp);
		}
	}

	private void setEvents(
			int index, EventPB value) {
		value.getClass();
		ensureEventsIsMutable();
		events_.set(index, value);
	}

	private void addEvents(EventPB value) {
		value.getClass();
		ensureEventsIsMutable();
		events_.add(value);
	}

	private void addEvents(
			int index, EventPB value) {
		value.getClass();
		ensureEventsIsMutable();
		events_.add(index, value);
	}

	private void addAllEvents(
			Iterable<? extends EventPB> values) {
		ensureEventsIsMutable();
		AbstractMessageLite.addAll(values, events_);
	}

	private void clearEvents() {
		events_ = GeneratedMessageLite.emptyProtobufList();
	}

	private void removeEvents(int index) {
		ensureEventsIsMutable();
		events_.remove(index);
	}

	public long getElapsedTime() {
		return elapsedTime_;
	}

	private void setElapsedTime(long value) {
		elapsedTime_ = value;
	}

	private void clearElapsedTime() {
		elapsedTime_ = 0L;
	}

	public long getSaveTime() {
		return saveTime_;
	}

	private void setSaveTime(long value) {
		saveTime_ = value;
	}

	private void clearSaveTime() {
		saveTime_ = 0L;
	}

	public int getScore() {
		return score_;
	}

	private void setScore(int value) {
		score_ = value;
	}

	private void clearScore() {
		score_ = 0;
	}
}
