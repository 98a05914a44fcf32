/*
 * Shows a modal exit confirmation over the whole stage: a dimmed backdrop, a bordered panel, a
 * localized title and No and Yes buttons. show or attachTo adds it to the stage, remembers which
 * actors held keyboard and scroll focus, and takes both. hide hands that focus back, then either
 * removes the dialog at once when given no action or plays the action with touches blocked and
 * removes it afterwards. No and backdrop taps go through handleClick, whose performAction fades
 * out, while Yes removes the dialog at once and exits the app.
 */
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
import com.badlogic.gdx.utils.Align;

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
    private final Image panelRim;
    private final Image panelFill;
    private final Label title;
    private final MenuButton yesButton;
    private final MenuButton noButton;
    private final AssetStorage assets;
    private InputListener blockTouchListener;
    /**
     * Actor that held keyboard focus before attachTo, handed back by hide; scroll focus is kept
     * the same way in the next field.
     */
    private Actor savedKeyboardFocus;
    private Actor savedScrollFocus;

    public ExitDialog(AssetStorage assets, Skin skin) {
        this.assets = assets;
        // Stops touch events from reaching other actors while the dialog is on stage.
        this.blockTouchListener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // As a capture listener this runs before the touch reaches any child, so
                // cancelling stops the buttons and backdrop from reacting during the fade-out.
                event.cancel();
                return false;
            }
        };

        // Stored first so it lies beneath the panel and buttons; layout() sizes it to the whole
        // dialog, so it catches taps outside the panel, which take the same path as No.
        Image blank = storeActor(new Image(Scene2DSkin.INSTANCE.getDefaultSkin().getDrawable("blank")));
        blank.setColor(Color.valueOf("#00000080"));
        blank.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ExitDialog.this.handleClick();
            }
        });
        backdrop = blank;

        panelRim = storeActor(new Image(Scene2DSkin.INSTANCE.getDefaultSkin().getDrawable("menu_bg")));
        panelRim.setColor(Color.valueOf("#FFFFFF"));

        // Same drawable as the rim; layout() insets it by the border width on each side, so the
        // rim shows only as an outline.
        panelFill = storeActor(new Image(Scene2DSkin.INSTANCE.getDefaultSkin().getDrawable("menu_bg")));
        panelFill.setColor(Color.valueOf("#00324d"));

        // Text is read from the language bundle in assets when the dialog is built, so later
        // layout passes do not refresh it.
        String titleText = Localizer.localize(assets.get(Language.LANG.getBundle()), TextKey.sure_exit);

        Label label = this.storeActor(new Label(titleText, Scene2DSkin.INSTANCE.getDefaultSkin(), "default"));
        label.setFontScale(CardLayout.instance.getCornerRadius());
        label.setAlignment(Align.center);
        title = label;

        String yesText = Localizer.localize(assets.get(Language.LANG.getBundle()), TextKey.yes);

        MenuButton yes = this.storeActor(new MenuButton(yesText, "#0071a5", 0.8f, Scene2DSkin.INSTANCE.getDefaultSkin()));
        yes.setOnClick(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                SoundManager.Companion.getInstance().playSound(SoundEffect.CLICK);
                // Yes bypasses handleClick, so performAction and the dismiss callback do not run;
                // hide(null) still runs the hide callback and restores focus before removing the
                // dialog, then the app is asked to exit.
                hide(null);
                Gdx.app.exit();
                return Unit.INSTANCE;
            }
        });
        yesButton = yes;

        String noText = Localizer.localize(assets.get(Language.LANG.getBundle()), TextKey.no);

        MenuButton no = this.storeActor(new MenuButton(noText, "#0071a5", 0.8f, Scene2DSkin.INSTANCE.getDefaultSkin()));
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
        float panelWidth = Math.min(250 * cardLayout.getScale(), getPrefWidth() * 0.9f);
        // Panel height and the title and button rows are multiples of getTopMargin(); for example,
        // prefHeight 800 with topMargin 100 gives panelHeight 350 and panelY (800 − 350) / 2 =
        // 225.
        float panelHeight = 3.5f * cardLayout.getTopMargin();
        float panelX = (getPrefWidth() - panelWidth) / 2.0f;
        float panelY = (getPrefHeight() - panelHeight) / 2.0f;
        float border = 1.5f * cardLayout.getScale();
        float topMargin = cardLayout.getTopMargin();

        this.backdrop.setSize(getPrefWidth(), getPrefHeight());
        this.panelRim.setSize(panelWidth, panelHeight);
        // The fill is inset by border on every side; scale 2 gives border 3, so a 360 × 350 rim
        // holds a 354 × 344 fill at offset 3, 3.
        this.panelFill.setSize(panelWidth - (2 * border), panelHeight - (2 * border));
        this.title.setSize(this.title.getPrefWidth(), this.title.getPrefHeight());

        float buttonWidth = 0.37f * panelWidth;
        this.yesButton.setPrefWidth(buttonWidth);
        // Button height is 44 × scale when isPersian() is true, otherwise 40 × scale.
        this.yesButton.setPrefHeight((GameConfigKt.isPersian() ? 44 : 40) * cardLayout.getScale());
        this.noButton.setPrefWidth(buttonWidth);
        this.noButton.setPrefHeight((GameConfigKt.isPersian() ? 44 : 40) * cardLayout.getScale());

        this.yesButton.layout();
        this.noButton.layout();

        this.backdrop.setPosition(0.0f, 0.0f);
        this.panelRim.setPosition(panelX, panelY);
        this.panelFill.setPosition(panelX + border, border + panelY);
        this.title.setPosition((panelX + (panelWidth / 2.0f)) - (this.title.getWidth() / 2.0f), (panelY + panelHeight) - (1 * topMargin) - (this.title.getHeight() / 2.0f));

        float yesX = (panelX + (0.75f * panelWidth)) - (this.yesButton.getPrefWidth() / 2.0f);
        float buttonCenterY = (panelY + panelHeight) - (topMargin * 2.5f);
        this.yesButton.setPosition(yesX, buttonCenterY - (this.yesButton.getPrefHeight() / 2.0f));
        this.noButton.setPosition((panelX + (panelWidth * 0.25f)) - (this.noButton.getPrefWidth() / 2.0f), buttonCenterY - (this.noButton.getPrefHeight() / 2.0f));
    }

    @Override
    public void performAction() {
        // Fades out over 0.2 s; hide removes the dialog once the fade ends.
        hide(Actions.fadeOut(0.2f, Interpolation.fade));
    }

    @Override
    public void hide(Action action) {
        super.hide(action);
        Stage stage = getStage();
        // The hide callback has already run; focus is restored only while the dialog still has a
        // stage.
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
        // With no action the dialog leaves the stage immediately and no touch blocker is
        // installed.
        if (action == null) {
            remove();
            return;
        }
        addCaptureListener(this.blockTouchListener);
        // The blocker is removed before the actor, so a dialog that finishes its fade leaves no
        // capture listener behind.
        addAction(Actions.sequence(action, Actions.removeListener(this.blockTouchListener, true), Actions.removeActor()));
    }

    public final void show(Stage stage) {
        // Alpha is set to 0 first, so the fade always starts from fully transparent, even after an
        // interrupted fade-out.
        Action transparent = Actions.alpha(0.0f);
        Action fadeIn = Actions.fadeIn(0.2f, Interpolation.fade);
        Action sequence = Actions.sequence(transparent, fadeIn);
        attachTo(stage, sequence);
    }

    public final void attachTo(Stage stage, Action action) {
        // Clearing actions cancels a pending hide sequence that would otherwise remove the dialog
        // after it is shown again; the capture listener left by that interrupted hide is dropped
        // next.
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
        // Touches already in progress on other actors are cancelled before the dialog takes
        // keyboard and scroll focus.
        stage.cancelTouchFocus();
        stage.setKeyboardFocus(this);
        stage.setScrollFocus(this);
        if (action != null) {
            addAction(action);
        }
        // The preferred size matches the stage, so layout() stretches the backdrop over the whole
        // stage and centres the panel on it.
        setPrefWidth(stage.getWidth());
        setPrefHeight(stage.getHeight());
    }
}
