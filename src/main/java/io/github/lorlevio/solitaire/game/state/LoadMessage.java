package io.github.lorlevio.solitaire.game.state;

public final class LoadMessage extends Message {
    private final c.a.a.u.a_2 saveFile;
    private final boolean autoSave;

    public final c.a.a.u.a_2 getSaveFile() {
        return this.saveFile;
    }

    public final boolean isAutoSave() {
        return this.autoSave;
    }

    @Override
    public String toString() {
        return "LoadMessage";
    }

    public LoadMessage(c.a.a.u.a_2 saveFile, boolean autoSave) {
        super(0, 1, null);
        this.saveFile = saveFile;
        this.autoSave = autoSave;
    }

    // Default-argument constructor: set bits in mask select the default values.
    public LoadMessage(c.a.a.u.a_2 saveFile, boolean autoSave, int mask, e.x.c.g marker) {
        // Bit 1 replaces saveFile with c.a.a.h.e.d("save.bin"); bit 2 forces autoSave to true.
        this((mask & 1) != 0 ? c.a.a.h.e.d("save.bin") : saveFile, (mask & 2) != 0 ? true : autoSave);
    }

    public LoadMessage() {
        // Mask 3 applies both defaults, so the null and false passed here are ignored.
        this(null, false, 3, null);
    }
}
