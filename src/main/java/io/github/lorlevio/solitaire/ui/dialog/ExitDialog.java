package io.github.lorlevio.solitaire.ui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import ktx.assets.async.AssetStorage;
import ktx.scene2d.Scene2DSkin;

import io.github.lorlevio.solitaire.layout.CardLayout;
import io.github.lorlevio.solitaire.layout.SoundManager;
import io.github.lorlevio.solitaire.assets.GameConfigKt;
import io.github.lorlevio.solitaire.assets.Language;
import io.github.lorlevio.solitaire.assets.Localizer;
import io.github.lorlevio.solitaire.assets.SoundEffect;
import io.github.lorlevio.solitaire.assets.TextKey;
import io.github.lorlevio.solitaire.ui.MenuButton;

/**
 * Confirmation dialog. Yes plays the sound, removes the dialog at once and calls Gdx.app.exit().
 * No, or a tap on the dimmed backdrop, closes it with a fade.
 */
public final class ExitDialog extends BaseDialog {
    private final Preferences prefs = Gdx.app.getPreferences("solitaire-prefs");
    private final Image backdrop;
    private final Image panelBackground;
    private final Image panelBorder;
    private final Label title;
    private final MenuButton yesButton;
    private final MenuButton noButton;
    private final AssetStorage screen;
    private InputListener blockTouchListener;
    private Actor savedKeyboardFocus;
    private Actor savedScrollFocus;

    public ExitDialog(AssetStorage screen, Skin skin) {
        this.screen = screen;
        // Stops touch events from reaching other actors while the dialog is on stage.
        this.blockTouchListener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.cancel();
                return false;
            }
        };

        Skin skin1 = Scene2DSkin.INSTANCE.getDefaultSkin();
        Image blank = storeActor(new Image(skin1.getDrawable("blank")));
        blank.setColor(Color.valueOf("#00000080"));
        // A backdrop tap takes the same path as the No button.
        blank.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ExitDialog.this.handleClick();
            }
        });
        backdrop = blank;

        Skin skin2 = Scene2DSkin.INSTANCE.getDefaultSkin();

        Image menuBg = storeActor(new Image(skin2.getDrawable("menu_bg")));
        menuBg.setColor(Color.valueOf("#FFFFFF"));
        panelBackground = menuBg;

        Skin skin3 = Scene2DSkin.INSTANCE.getDefaultSkin();

        Image borderBg = storeActor(new Image(skin3.getDrawable("menu_bg")));
        borderBg.setColor(Color.valueOf("#00324d"));
        panelBorder = borderBg;

        String title1 = Localizer.localize(screen.get(Language.LANG.getBundle()), TextKey.sure_exit);

        Skin skin4 = Scene2DSkin.INSTANCE.getDefaultSkin();

        Label label = this.storeActor(new Label(title1, skin4, "default"));
        label.setFontScale(CardLayout.instance.getCornerRadius());
        label.setAlignment(1);
        title = label;

        String text = Localizer.localize(screen.get(Language.LANG.getBundle()), TextKey.yes);

        Skin skin5 = Scene2DSkin.INSTANCE.getDefaultSkin();

        MenuButton yes = this.storeActor(new MenuButton(text, "#0071a5", 0.8f, skin5));
        yes.setOnClick(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                SoundManager.Companion.getInstance().playSound(SoundEffect.CLICK);
                // A null action takes hide's immediate path, with no fade.
                hide(null);
                Gdx.app.exit();
                return Unit.INSTANCE;
            }
        });
        yesButton = yes;

        String text2 = Localizer.localize(screen.get(Language.LANG.getBundle()), TextKey.no);

        Skin skin6 = Scene2DSkin.INSTANCE.getDefaultSkin();

        MenuButton no = this.storeActor(new MenuButton(text2, "#0071a5", 0.8f, skin6));
        no.setOnClick(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                handleClick();
                return Unit.INSTANCE;
            }
        });
        noButton = no;

        setTransform(false);
    }

    @Override
    public void layout() {
        CardLayout cardLayout = CardLayout.instance;
        // Panel width is 250 × scale, capped at 90% of getPrefWidth(). For example, scale 2 with
        // getPrefWidth() = 400 gives min(500, 360) = 360.
        float min = Math.min(250 * cardLayout.getScale(), getPrefWidth() * 0.9f);
        // 3.5 top margins tall: the title sits 1 margin below the panel top, and the buttons sit
        // 2.5 margins below it.
        float panelHeight = 3.5f * cardLayout.getTopMargin();
        float panelX = (getPrefWidth() - min) / 2.0f;
        float panelY = (getPrefHeight() - panelHeight) / 2.0f;
        float border = 1.5f * cardLayout.getScale();
        float topMargin = cardLayout.getTopMargin();

        this.backdrop.setSize(getPrefWidth(), getPrefHeight());
        this.panelBackground.setSize(min, panelHeight);
        // The dark layer is inset by border on every side, so the white panel shows as a rim.
        // Scale 2 gives a 3-unit rim.
        this.panelBorder.setSize(min - (2 * border), panelHeight - (2 * border));
        this.title.setSize(this.title.getPrefWidth(), this.title.getPrefHeight());

        // Each button is 37% of the panel width, centred at 25% (No) and 75% (Yes) of it.
        float buttonWidth = 0.37f * min;
        this.yesButton.setPrefWidth(buttonWidth);
        // Button height is 44 × scale when isPersian() is true, otherwise 40 × scale.
        this.yesButton.setPrefHeight((GameConfigKt.isPersian() ? 44 : 40) * cardLayout.getScale());
        this.noButton.setPrefWidth(buttonWidth);
        this.noButton.setPrefHeight((GameConfigKt.isPersian() ? 44 : 40) * cardLayout.getScale());

        // Buttons are laid out after sizing and before their sizes are read for positioning below.
        this.yesButton.layout();
        this.noButton.layout();

        this.backdrop.setPosition(0.0f, 0.0f);
        this.panelBackground.setPosition(panelX, panelY);
        this.panelBorder.setPosition(panelX + border, border + panelY);
        this.title.setPosition((panelX + (min / 2.0f)) - (this.title.getWidth() / 2.0f), (panelY + panelHeight) - (1 * topMargin) - (this.title.getHeight() / 2.0f));

        float yesX = (panelX + (0.75f * min)) - (this.yesButton.getPrefWidth() / 2.0f);
        float buttonCenterY = (panelY + panelHeight) - (topMargin * 2.5f);
        this.yesButton.setPosition(yesX, buttonCenterY - (this.yesButton.getPrefHeight() / 2.0f));
        this.noButton.setPosition((panelX + (min * 0.25f)) - (this.noButton.getPrefWidth() / 2.0f), buttonCenterY - (this.noButton.getPrefHeight() / 2.0f));
    }

    @Override
    public void performAction() {
        hide(Actions.fadeOut(0.2f, Interpolation.fade));
    }

    @Override
    public void hide(Action action) {
        super.hide(action);
        Stage stage = getStage();
        if (stage != null) {
            // A saved actor whose getStage() is now null is dropped instead of being restored.
            if (this.savedKeyboardFocus != null && this.savedKeyboardFocus.getStage() == null) {
                this.savedKeyboardFocus = null;
            }
            Actor currentFocus = stage.getKeyboardFocus();
            // Focus is handed back only when nothing holds it or the holder answers
            // isDescendantOf(this). Focus moved elsewhere meanwhile is kept.
            if (currentFocus == null || currentFocus.isDescendantOf(this)) {
                stage.setKeyboardFocus(this.savedKeyboardFocus);
            }
            if (this.savedScrollFocus != null && this.savedScrollFocus.getStage() == null) {
                this.savedScrollFocus = null;
            }
            Actor scrollFocus = stage.getScrollFocus();
            if (scrollFocus == null || scrollFocus.isDescendantOf(this)) {
                stage.setScrollFocus(this.savedScrollFocus);
            }
        }
        // With no action, removal is immediate. Otherwise the given action runs first, and the
        // touch blocker and removal steps follow in one sequence.
        if (action == null) {
            remove();
            return;
        }
        addCaptureListener(this.blockTouchListener);
        addAction(Actions.sequence(action, Actions.removeListener(this.blockTouchListener, true), Actions.removeActor()));
    }

    public final void show(Stage stage) {
        // Starts from the transparent action, then fades in over 0.2 seconds.
        Action transparent = Actions.alpha(0.0f);
        Action fadeIn = Actions.fadeIn(0.2f, Interpolation.fade);
        Action sequence = Actions.sequence(transparent, fadeIn);
        attachTo(stage, sequence);
    }

    public final void attachTo(Stage stage, Action action) {
        clearActions();
        removeCaptureListener(this.blockTouchListener);
        // Cleared on each attach so an actor saved in an earlier showing is never restored. Actors
        // answering isDescendantOf(this) are not saved.
        this.savedKeyboardFocus = null;
        Actor keyboardFocus = stage.getKeyboardFocus();
        if (keyboardFocus != null && !keyboardFocus.isDescendantOf(this)) {
            this.savedKeyboardFocus = keyboardFocus;
        }
        this.savedScrollFocus = null;
        Actor scrollFocus = stage.getScrollFocus();
        if (scrollFocus != null && !scrollFocus.isDescendantOf(this)) {
            this.savedScrollFocus = scrollFocus;
        }
        stage.addActor(this);
        pack();
        stage.cancelTouchFocus();
        // The dialog holds keyboard and scroll focus while shown, and hide returns them to the
        // saved actors.
        stage.setKeyboardFocus(this);
        stage.setScrollFocus(this);
        if (action != null) {
            addAction(action);
        }
        // Sized from the stage on every attach, so each showing matches the current stage.
        setPrefWidth(stage.getWidth());
        setPrefHeight(stage.getHeight());
    }
}
