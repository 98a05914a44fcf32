package io.github.lorlevio.solitaire.game.state;

public final class LoadOrNewMessage extends Message {
    private final boolean load;
    private final boolean fromSave;
    private final boolean createNew;

    public final boolean isCreateNew() {
        return createNew;
    }

    public final boolean isFromSave() {
        return fromSave;
    }

    public final boolean isLoad() {
        return load;
    }

    @Override
    public String toString() {
        return "LoadOrNewMessage";
    }

    public LoadOrNewMessage(boolean load, boolean fromSave, boolean createNew) {
        // Mask 1 makes the score -1; the 0 passed is ignored.
        super(0, 1, null);
        this.load = load;
        this.fromSave = fromSave;
        this.createNew = createNew;
    }

    // Default-argument constructor: set bits in mask select the default values.
    public LoadOrNewMessage(boolean load, boolean fromSave, boolean createNew, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Only createNew can be defaulted, by bit 4 as the third parameter, and then becomes true.
        // load and fromSave are always required.
        this(load, fromSave, (mask & 4) != 0 ? true : createNew);
    }
}
