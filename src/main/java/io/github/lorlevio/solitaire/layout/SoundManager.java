package io.github.lorlevio.solitaire.layout;

import c.a.a.h;
import c.a.a.p;

import com.badlogic.gdx.utils.Json;

import e.x.c.g;
import e.x.c.k;
import e.x.c.o;

import f.c.b.e_2;

import io.github.lorlevio.solitaire.assets.SoundEffect;

import java.util.Objects;

/**
 * Lazily created singleton reached through Companion; an engine must be set before any sound
 * plays.
 */
public final class SoundManager {
    public static final Companion Companion = new Companion(null);
    private static SoundManager instance;

    public e_2 engine;
    private final p prefs;

    private SoundManager() {
        // Preferences are bound once at construction, so the "sound" flag is reread from them on
        // every play.
        this.prefs = h.a.m("solitaire-prefs");
    }

    public SoundManager(g marker) {
        this();
    }

    public static final SoundManager getInstance() {
        return instance;
    }

    public static final void setInstance(SoundManager soundManager) {
        instance = soundManager;
    }

    public final e_2 getEngine() {
        e_2 engine = this.engine;
        // Throws NullPointerException when setEngine has not run since this instance was created.
        Objects.requireNonNull(engine);
        return engine;
    }

    public final void playSound(SoundEffect sound) {
        p prefs = this.prefs;
        // the "sound" preference defaults to enabled when it is not stored
        Object enabled = Boolean.TRUE;
        if (prefs.d("sound")) {
            if (!prefs.d("sound")) {
                enabled = null;
            } else {
                e.a0.b_2 type = o.b(Boolean.class);
                Object raw;
                if (k.a(type, o.b(String.class))) {
                    raw = prefs.f("sound");
                    enabled = (Boolean) raw;
                } else if (k.a(type, o.b(boolean.class))) {
                    enabled = prefs.b("sound");
                } else if (k.a(type, o.b(int.class))) {
                    raw = prefs.h("sound");
                    enabled = (Boolean) raw;
                } else if (k.a(type, o.b(float.class))) {
                    raw = prefs.e("sound");
                    enabled = (Boolean) raw;
                } else if (k.a(type, o.b(double.class))) {
                    raw = (double) prefs.e("sound");
                    enabled = (Boolean) raw;
                } else if (!k.a(type, o.b(long.class))) {
                    enabled = new Json().fromJson(Boolean.class, prefs.f("sound"));
                } else {
                    raw = prefs.c("sound");
                    enabled = (Boolean) raw;
                }
            }
        }
        // An unstored "sound" preference leaves this true, so sounds play by default.
        if ((Boolean) enabled) {
            getEngine().x(sound.getSound()).w(1.0f);
            f.f.a_2 logger = LoggerHolder.getLogger();
            // The log message is built only when the level from h.a.B() is at least 3.
            if (h.a.B() >= 3) {
                h.a.g(logger.a(), k.e("playing ", sound.name()));
            }
        }
    }

    /**
     * Plays regardless of the "sound" preference.
     */
    public final void playSoundForced(SoundEffect sound) {
        getEngine().x(sound.getSound()).w(1.0f);
        f.f.a_2 logger = LoggerHolder.getLogger();
        if (h.a.B() >= 3) {
            h.a.g(logger.a(), k.e("playing (forced) ", sound.name()));
        }
    }

    public final void setEngine(e_2 engine) {
        this.engine = engine;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(g marker) {
            this();
        }

        public final SoundManager getInstance() {
            if (SoundManager.getInstance() == null) {
                SoundManager.setInstance(new SoundManager((g) null));
            }
            return SoundManager.getInstance();
        }

        /**
         * The next getInstance call creates a fresh manager with no engine, so setEngine must run
         * again before playing.
         */
        public final void clearInstance() {
            SoundManager.setInstance(null);
        }

        /**
         * Creates the singleton first if none exists, so it can be called before any getInstance.
         */
        public final void setEngine(e_2 engine) {
            getInstance().setEngine(engine);
        }
    }
}
