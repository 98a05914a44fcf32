/*
 * Starts AppEnv in a 480 by 800 LWJGL3 desktop window with no GameCallbacks, so
 * AppEnv.gameCallbacks() returns null throughout.
 */
package io.github.lorlevio.solitaire.desktop

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration
import io.github.lorlevio.solitaire.AppEnv

/** Example, not part of the app: the table in a desktop window. It does the host's part only (no callbacks). */
fun main() {
    Lwjgl3Application(AppEnv(null), Lwjgl3ApplicationConfiguration().apply {
        setTitle("Solitaire")
        setWindowedMode(480, 800)
    })
}
