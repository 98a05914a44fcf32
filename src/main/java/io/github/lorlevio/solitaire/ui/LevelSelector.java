/*
 * Shows a row of level images in equal square cells, with a tinted cursor square marking the
 * selected one. The constructor builds, for each level name, an image from the default skin and a
 * transparent overlay, both wired to slideTo with that cell's index. slideTo tweens the cursor to
 * the new cell, then selectIndex records the index and passes the level name to the callback, and
 * invalidate lets layout() pin the cursor again. The animating flag is shared state: it blocks new
 * slides and stops layout() from overriding the tween.
 */
package io.github.lorlevio.solitaire.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.kotcrab.vis.ui.layout.FloatingGroup;

import ktx.actors.ActionsKt;
import ktx.assets.async.AssetStorage;
import ktx.scene2d.KGroup;
import ktx.scene2d.Scene2DSkin;

import java.util.ArrayList;

public final class LevelSelector extends FloatingGroup implements KGroup {

    /**
     * Pairs a level's image with the aspect ratio taken at creation and the full-cell overlay that
     * sits above it.
     */
    public static final class LevelCell {
        private final Image cell;
        private float aspectRatio; // width/height

        public LevelCell(Image cell, float aspectRatio) {
            this.cell = cell;
            this.aspectRatio = aspectRatio;
        }

        public final float getAspectRatio() {
            return aspectRatio;
        }

        public final Image getOverlay() {
            return overlay;
        }

        public final Image getCell() {
            return cell;
        }

        public final void setOverlay(Image overlay) {
            this.overlay = overlay;
        }

        public Image overlay;
    }

    private final ArrayList<String> levels;
    private final Color unlockedColor = Color.valueOf("#FFFFFF");
    private final Color lockedColor = Color.valueOf("#0071a580");
    private final Preferences prefs = Gdx.app.getPreferences("solitaire-prefs");
    private final ArrayList<LevelCell> cells = new ArrayList<>();
    private final Image background;
    private final Image cursor;
    /**
     * Starts at 0, so the cursor rests on the first cell until a selection changes it.
     */
    private int selectedIndex;

    private SelectionListener callback;

    private AssetStorage assets;
    private boolean animating;

    public LevelSelector(ArrayList<String> levels, Skin skin) {
        this.levels = levels;

        setTransform(false);
        // Background
        background = storeActor(new Image(Scene2DSkin.INSTANCE.getDefaultSkin().getDrawable("blank")));
        background.setColor(Color.valueOf("#FFFFFF"));

        // Selection cursor
        cursor = storeActor(new Image(Scene2DSkin.INSTANCE.getDefaultSkin().getDrawable("blank")));
        cursor.setColor(Color.valueOf("#0071a580"));
        background.setVisible(false);

        int index = 0;
        for (String level : levels) {
            // Each level name is both the drawable name and the image's actor name.
            Image cellImage = storeActor(new Image(Scene2DSkin.INSTANCE.getDefaultSkin().getDrawable(level)));
            cellImage.setName(level);

            cellImage.addListener(new CellClickListener(cellImage, this, index));

            // The new image still has the drawable's own size, so this records width/height before
            // layout() resizes it.
            LevelCell cell = new LevelCell(cellImage, cellImage.getWidth() / cellImage.getHeight());

            // Added after its image, the overlay lies above it; covering the whole square, it
            // takes clicks anywhere in the cell, and its zero alpha keeps it unseen.
            Image overlayImage = storeActor(new Image(Scene2DSkin.INSTANCE.getDefaultSkin().getDrawable("blank")));
            overlayImage.setColor(Color.valueOf("#00000000"));

            overlayImage.addListener(new CellBlankListener(overlayImage, this, index));

            cell.setOverlay(overlayImage);
            cells.add(cell);

            index++;
        }
    }

    @Override
    public void layout() {
        // With getPrefHeight() = 100 and 5 levels: total width 500, inset 10, image width 80.
        float cellSize = getPrefHeight(); // square in screen units
        float insetFraction = 0.1f;
        float inset = cellSize * insetFraction;

        // The group is exactly one square per level wide.
        setPrefWidth(levels.size() * cellSize);

        cursor.setSize(cellSize, cellSize);
        // Skipped mid-slide so the moveTo action keeps control of the cursor's position.
        if (!animating) cursor.setPosition(selectedIndex * cellSize, 0);

        int index = 0;
        for (LevelCell cell : cells) {
            float w = cellSize - 2f * inset;
            // The ratio is width/height, so the height is the width divided by it.
            float h = w / cell.getAspectRatio();

            cell.getCell().setSize(w, h);

            // Centers the image in its square: with cellSize 100 and width 80, index 2 gives x =
            // 210.
            float x = index * cellSize + (cellSize - cell.getCell().getWidth()) / 2f;
            // A ratio of 2 gives height 40 and y 30; a ratio below 1 gives a height greater than
            // the width.
            float y = (cellSize - h) / 2f;

            cell.getCell().setPosition(x, y);

            cell.getOverlay().setSize(cellSize, cellSize);
            cell.getOverlay().setPosition(index * cellSize, 0);
            index++;
        }
    }

    public final void setAssets(AssetStorage assets) {
        this.assets = assets;
    }

    public final void setCallback(SelectionListener callback) {
        this.callback = callback;
    }

    /**
     * Does not move the cursor itself; it moves on the next layout pass. selectedIndex is set
     * before the level lookup, and the callback, when set, receives the level name.
     */
    public final void selectIndex(int index) {
        this.selectedIndex = index;
        if (this.callback != null) {
            this.callback.onSelect(this.levels.get(index));
        }
    }

    @Override
    public <T extends Actor> T storeActor(T actor) {
        return KGroup.DefaultImpls.storeActor(this, actor);
    }

    public final void slideTo(int index) {
        // Clicking the current cell does nothing, and a click during a slide is dropped, not
        // queued.
        if (index == selectedIndex) {
            return;
        } else if (animating) {
            return;
        }

        animating = true;

        // Same source as cellSize in layout(), so the target x (e.g. index 3 with 100 gives 300)
        // matches the resting spot layout() uses.
        float cellWidth = getPrefHeight();

        // Animate cursor to new offset
        ActionsKt.plusAssign(cursor, ActionsKt.then(
                Actions.moveTo(index * cellWidth, 0f, 0.1f),
                Actions.run(() -> {
                    // Runs only after the 0.1 second move, so the callback fires once the cursor
                    // has arrived.
                    this.selectIndex(index);
                    // Must be false before the next layout pass, or the cursor keeps its tweened
                    // spot.
                    this.animating = false;
                    this.invalidate();
                })
        ));
    }
}
