/*
 * Process-wide sound player. Companion.getInstance() creates the single SoundManager on first use,
 * and Companion.setEngine stores the asset storage it plays from. playSound and playSoundForced
 * then fetch a sound from that storage and play it at full volume. playSound first checks the
 * "sound" preference in the "solitaire-prefs" store and stays silent when it is off;
 * playSoundForced skips that check. The engine must be set before any play call. Gdx.app must
 * exist when the instance is first created, because the constructor opens the preferences.
 */
package io.github.lorlevio.solitaire.layout;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import com.badlogic.gdx.utils.Json;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Reflection;

import ktx.assets.async.AssetStorage;

import io.github.lorlevio.solitaire.assets.SoundEffect;

import java.util.Objects;

public final class SoundManager {
    public static final Holder Companion = new Holder(null);
    /**
     * Shared by every Companion call; clearInstance nulls it, and the next getInstance builds a
     * fresh manager whose engine is unset until setEngine runs again.
     */
    private static SoundManager instance;

    public AssetStorage engine;
    private final Preferences prefs;

    private SoundManager() {
        this.prefs = Gdx.app.getPreferences("solitaire-prefs");
    }

    public SoundManager(DefaultConstructorMarker marker) {
        this();
    }

    public static final SoundManager getInstance() {
        return instance;
    }

    public static final void setInstance(SoundManager soundManager) {
        instance = soundManager;
    }

    public final AssetStorage getEngine() {
        AssetStorage engine = this.engine;
        // Throws NullPointerException when no engine was set, for example right after
        // clearInstance.
        Objects.requireNonNull(engine);
        return engine;
    }

    public final void playSound(SoundEffect sound) {
        Preferences prefs = this.prefs;
        // the "sound" preference defaults to enabled when it is not stored
        Object enabled = Boolean.TRUE;
        // When the key is stored, its value replaces the default through the branch matching the
        // requested Boolean type; types with no branch of their own fall back to parsing the
        // stored string as JSON.
        if (prefs.contains("sound")) {
            if (!prefs.contains("sound")) {
                enabled = null;
            } else {
                kotlin.reflect.KClass type = Reflection.getOrCreateKotlinClass(Boolean.class);
                Object raw;
                if (Objects.equals(type, Reflection.getOrCreateKotlinClass(String.class))) {
                    raw = prefs.getString("sound");
                    enabled = (Boolean) raw;
                } else if (Objects.equals(type, Reflection.getOrCreateKotlinClass(boolean.class))) {
                    enabled = prefs.getBoolean("sound");
                } else if (Objects.equals(type, Reflection.getOrCreateKotlinClass(int.class))) {
                    raw = prefs.getInteger("sound");
                    enabled = (Boolean) raw;
                } else if (Objects.equals(type, Reflection.getOrCreateKotlinClass(float.class))) {
                    raw = prefs.getFloat("sound");
                    enabled = (Boolean) raw;
                } else if (Objects.equals(type, Reflection.getOrCreateKotlinClass(double.class))) {
                    raw = (double) prefs.getFloat("sound");
                    enabled = (Boolean) raw;
                } else if (!Objects.equals(type, Reflection.getOrCreateKotlinClass(long.class))) {
                    enabled = new Json().fromJson(Boolean.class, prefs.getString("sound"));
                } else {
                    raw = prefs.getLong("sound");
                    enabled = (Boolean) raw;
                }
            }
        }
        if ((Boolean) enabled) {
            // Volume 1.0 is the maximum; the sound's asset must already be loaded in the engine's
            // storage.
            getEngine().get(sound.getSound()).play(1.0f);
            // The log message is built only when the level from Gdx.app.getLogLevel() is at least
            // Application.LOG_DEBUG.
            if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
                Gdx.app.debug(SoundManagerLog.getLogger().getDebugTag(), "playing " + sound.name());
            }
        }
    }

    public final void playSoundForced(SoundEffect sound) {
        getEngine().get(sound.getSound()).play(1.0f);
        if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
            Gdx.app.debug(SoundManagerLog.getLogger().getDebugTag(), "playing (forced) " + sound.name());
        }
    }

    public final void setEngine(AssetStorage engine) {
        this.engine = engine;
    }

    /**
     * Reached through the static field Companion. The class has another name so that Kotlin
     * callers' SoundManager.Companion resolves to that field, not to a nested class.
     */
    public static final class Holder {
        private Holder() {
        }

        public Holder(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Creates the instance lazily, so the first caller decides when the preferences are
         * opened.
         */
        public final SoundManager getInstance() {
            if (SoundManager.getInstance() == null) {
                SoundManager.setInstance(new SoundManager(null));
            }
            return SoundManager.getInstance();
        }

        public final void clearInstance() {
            SoundManager.setInstance(null);
        }

        public final void setEngine(AssetStorage engine) {
            // Goes through getInstance, so it also creates the manager when none exists yet.
            getInstance().setEngine(engine);
        }
    }
}
