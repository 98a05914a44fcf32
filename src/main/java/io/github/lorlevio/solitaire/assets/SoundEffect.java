/*
 * Maps each sound effect to an audio descriptor, built once per constant from its file name under
 * the sfx folder.
 */
package io.github.lorlevio.solitaire.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.audio.Sound;

public enum SoundEffect {
    CLICK("click.wav"),
    CARD_SLIDE("card_slide.wav"),
    DEAL("deal.wav"),
    SUCCESS("success.mp3");

    private final AssetDescriptor<Sound> sound;

    private SoundEffect(String fileName, String folder, AssetDescriptor<Sound> sound) {
        this.sound = sound;
    }

    private SoundEffect(String fileName) {
        this(fileName, "sfx");
    }

    private SoundEffect(String fileName, String folder) {
        // Example: CLICK gets "sfx/click.wav", and no loader parameters are passed.
        this(fileName, folder, new AssetDescriptor<>(folder + '/' + fileName, Sound.class));
    }

    public final AssetDescriptor<Sound> getSound() {
        return this.sound;
    }
}
