/*
 * Marks an undo as event type code 4 with score 0; its proto holds only the type.
 */
package io.github.lorlevio.solitaire.game.state;

import io.github.lorlevio.solitaire.logic.model.proto.EventPB;

public final class UndoEvent extends Event {
    private final int type;

    @Override
    public Event copy() {
        // A new instance starts at score 0, so a score set through setScore is not copied.
        return new UndoEvent ();
    }

    @Override
    public EventPB toProto() {
        EventPB.Builder builder = EventPB.newBuilder();
        builder.setType3(getType());
        return builder.build();
    }

    @Override
    public String toString() {
        return "UndoEvent";
    }

    public int getType() {
        return this.type;
    }

    public UndoEvent() {
        super(0, 1, null);
        this.type = 4;
    }
}
