package io.github.lorlevio.solitaire.card;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.kotcrab.vis.ui.layout.FloatingGroup;
import kotlin.jvm.internal.DefaultConstructorMarker;
import ktx.scene2d.KGroup;
import ktx.scene2d.Scene2DSkin;

public final class CardBack extends FloatingGroup implements KGroup {

    private final Image face;

    public CardBack() {
        // Mask 1 makes this constructor always use the default skin, so the null skin is never
        // read.
        this(null, 1, null);
    }

    public CardBack(Skin skin) {
        setTransform(false);
        setCardSize(100);
        setPosition(-1000, -1000);

        face = storeActor(new Image(skin.getDrawable("card_front")));
        face.setColor(Color.valueOf("#017426"));
    }

    // Falls back to the default skin when none is given
    public CardBack(Skin skin, int mask, DefaultConstructorMarker marker) {
        // Only bit value 1 of mask decides; when set, the passed skin is not used.
        this((mask & 1) != 0 ? Scene2DSkin.INSTANCE.getDefaultSkin() : skin);
    }

    @Override
    public void layout() {
        face.setSize(getPrefWidth(), getPrefHeight());
    }

    public final void setCardSize(float size) {
        setPrefWidth(size);
        setPrefHeight(1.513f * size);
    }

    public final void setFaceVisible(boolean visible) {
        face.setVisible(visible);
    }

    @Override
    public <T extends Actor> T storeActor(T actor) {
        return KGroup.DefaultImpls.storeActor(this, actor);
    }
}
