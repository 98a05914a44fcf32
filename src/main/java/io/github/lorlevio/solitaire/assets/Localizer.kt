/*
 * Every lookup uses key.name, so each TextKey must match a bundle key. Without arguments the text
 * comes straight from bundle.get, with no pattern processing.
 */
package io.github.lorlevio.solitaire.assets

import com.badlogic.gdx.utils.I18NBundle

/**
 * Looks up the bundle text of a [TextKey]. Every caller goes through [localize]; [get] is the
 * same lookup without format arguments.
 */
object Localizer {
    /**
     * The text for [key] in [bundle]. With [args], the text is a pattern and `{0}`, `{1}`… are
     * replaced by the arguments, e.g. score "Score: {0}" with "120" gives "Score: 120".
     */
    @JvmStatic
    fun localize(bundle: I18NBundle, key: TextKey, vararg args: Any?): String =
        if (args.isEmpty()) bundle.get(key.name) else bundle.format(key.name, *args)

    @JvmStatic
    fun get(bundle: I18NBundle, key: TextKey): String = localize(bundle, key)
}
