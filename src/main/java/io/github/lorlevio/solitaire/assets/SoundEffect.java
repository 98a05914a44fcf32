package io.github.lorlevio.solitaire.assets;

import c.a.a.r.a_2;
import c.a.a.s.b_2;

public enum SoundEffect {
    CLICK("click.wav"),
    CARD_SLIDE("card_slide.wav"),
    DEAL("deal.wav"),
    SUCCESS("success.mp3");

    private final a_2<b_2> sound;

    private SoundEffect(String fileName, String folder, a_2<b_2> sound) {
        this.sound = sound;
    }

    private SoundEffect(String fileName) {
        // Files sit under "sfx", e.g. "sfx/click.wav".
        this(fileName, "sfx");
    }

    private SoundEffect(String fileName, String folder) {
        // One descriptor is built per constant when the enum initializes.
        this(fileName, folder, new a_2<>(folder + '/' + fileName, b_2.class));
    }

    public final a_2<b_2> getSound() {
        return this.sound;
    }
}
