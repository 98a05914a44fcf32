package io.github.lorlevio.solitaire.ui;

import c.a.a.p;
import c.a.a.x.a.k.e_2;
import c.a.a.x.a.k.m;

import f.h.b_2;

import io.github.lorlevio.solitaire.layout.CardLayout;

import java.util.ArrayList;

public final class LevelSelector extends c.e.a.a.b.a_2 implements b_2 {

    public static final class LevelCell {
        private final e_2 cell;
        private float aspectRatio; // width/height

        /**
         * The ratio is fixed here and never updated later.
         */
        public LevelCell(e_2 cell, float aspectRatio) {
            this.cell = cell;
            this.aspectRatio = aspectRatio;
        }

        public final float getAspectRatio() {
            return aspectRatio;
        }

        public final e_2 getOverlay() {
            return overlay;
        }

        public final e_2 getCell() {
            return cell;
        }

        public final void setOverlay(e_2 overlay) {
            this.overlay = overlay;
        }

        public e_2 overlay;
    }

    private final ArrayList<String> levels;
    private final c.a.a.v.b_2 unlockedColor = c.a.a.v.b_2.l("#FFFFFF");
    private final c.a.a.v.b_2 lockedColor = c.a.a.v.b_2.l("#0071a580");
    private final p prefs = c.a.a.h.a.m("solitaire-prefs");
    private final ArrayList<LevelCell> cells = new ArrayList<>();
    private final e_2 background;
    private final e_2 cursor;
    private int selectedIndex;

    private SelectionListener callback;

    private f.c.b.e_2 screen;
    private boolean animating;

    public LevelSelector(ArrayList<String> levels, m atlas) {
        this.levels = levels;

        N0(false);

        // Background
        background = (e_2) h(new e_2(f.h.e_2.c.a().p("blank")));
        background.e0(c.a.a.v.b_2.l("#FFFFFF"));

        // Selection cursor
        cursor = (e_2) h(new e_2(f.h.e_2.c.a().p("blank")));
        cursor.e0(c.a.a.v.b_2.l("#0071a580"));
        background.p0(false);

        // Index matches the position in both cells and levels, so slideTo and levels.get refer to
        // the same level.
        int index = 0;
        for (String level : levels) {
            e_2 cellImage = (e_2) h(new e_2(f.h.e_2.c.a().p(level)));
            cellImage.h0(level);

            cellImage.o(new CellClickListener(cellImage, this, index));

            LevelCell cell = new LevelCell(cellImage, cellImage.M() / cellImage.C());

            e_2 overlayImage = (e_2) h(new e_2(f.h.e_2.c.a().p("blank")));
            overlayImage.e0(c.a.a.v.b_2.l("#00000000"));

            overlayImage.o(new CellBlankListener(overlayImage, this, index));

            cell.setOverlay(overlayImage);
            cells.add(cell);

            index++;
        }
    }

    @Override
    public void Q0() {
        // With d() = 100 and 5 levels: total width 500, inset 10, image width 80.
        float cellSize = d(); // square in screen units
        float zoomFactor = 0.1f;
        float inset = cellSize * zoomFactor;

        T0(levels.size() * cellSize);

        cursor.l0(cellSize, cellSize);
        // Skipped mid-slide so a layout pass does not pull the cursor back to the old index.
        if (!animating) cursor.j0(selectedIndex * cellSize, 0);

        int index = 0;
        for (LevelCell cell : cells) {
            float w = cellSize - 2f * inset;
            float h = w * cell.getAspectRatio();

            cell.getCell().l0(w, h);

            float x = index * cellSize + (cellSize - cell.getCell().M()) / 2f;
            float y = (cellSize - (w * cell.getAspectRatio())) / 2f;

            cell.getCell().j0(x, y);

            // Overlay covers the whole cell square, so clicks in the inset around the image still
            // select it.
            cell.getOverlay().l0(cellSize, cellSize);
            cell.getOverlay().j0(index * cellSize, 0);
            index++;
        }
    }

    public final void setScreen(f.c.b.e_2 screen) {
        this.screen = screen;
    }

    public final void setCallback(SelectionListener callback) {
        this.callback = callback;
    }

    public final void selectIndex(int index) {
        // Stored before levels.get, which throws for an out-of-range index and leaves the index
        // changed.
        this.selectedIndex = index;
        if (this.callback != null) {
            this.callback.onSelect(this.levels.get(index));
        }
    }

    @Override
    public <T extends c.a.a.x.a.b_2> T h(T t) {
        return b_2.a_2.a(this, t);
    }

    public final void slideTo(int index) {
        // Clicks on the current index or during a slide are dropped, not queued.
        if (index == selectedIndex) {
            return;
        } else if (animating) {
            return;
        }

        animating = true;

        // Same source as cellSize in Q0, so the target x (e.g. index 3 with 100 gives 300) matches
        // the resting spot Q0 uses.
        float cellWidth = d();
        CardLayout.INSTANCE.getScale();

        // Animate cursor to new offset
        f.a.a_2.a(cursor, f.a.a_2.b(
                c.a.a.x.a.j.a_2.i(index * cellWidth, 0f, 0.1f),
                c.a.a.x.a.j.a_2.n(() -> {
                    // Selection and callback happen only after the move finishes.
                    this.selectIndex(index);
                    // Must be false before the next Q0 pass, or the cursor keeps its tweened spot.
                    this.animating = false;
                    this.P0();
                })
        ));
    }
}
