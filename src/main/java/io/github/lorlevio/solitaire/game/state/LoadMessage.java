/*
 * Requests loading a game from a save file, with a flag for auto save; the sequence is always -1.
 */
package io.github.lorlevio.solitaire.game.state;

public final class LoadMessage extends Message {
    private final com.badlogic.gdx.files.FileHandle saveFile;
    private final boolean autoSave;

    public final com.badlogic.gdx.files.FileHandle getSaveFile() {
        return this.saveFile;
    }

    public final boolean isAutoSave() {
        return this.autoSave;
    }

    @Override
    public String toString() {
        return "LoadMessage";
    }

    public LoadMessage(com.badlogic.gdx.files.FileHandle saveFile, boolean autoSave) {
        // Mask 1 discards the 0 passed and gives sequence -1.
        super(0, 1, null);
        this.saveFile = saveFile;
        this.autoSave = autoSave;
    }

    // Default-argument constructor: set bits in mask select the default values.
    public LoadMessage(com.badlogic.gdx.files.FileHandle saveFile, boolean autoSave, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bit 1 replaces saveFile with Gdx.files.local("save.bin"); bit 2 forces autoSave to true.
        this((mask & 1) != 0 ? com.badlogic.gdx.Gdx.files.local("save.bin") : saveFile, (mask & 2) != 0 ? true : autoSave);
    }

    public LoadMessage() {
        // Mask 3 sets both default bits, so this no-argument form loads local save.bin with
        // autoSave true, and the null and false passed are ignored.
        this(null, false, 3, null);
    }
}
