/*
 * Lookups use the entry names, not their ordinals, so renaming an entry changes its key while
 * reordering entries does not.
 */
package io.github.lorlevio.solitaire.assets

/**
 * Keys of the i18n/lang bundle. Each entry's name is its key in lang.properties and
 * lang_fa.properties, so the names are written as the files spell them.
 */
@Suppress("EnumEntryName")
enum class TextKey {
    new_game,
    three_cards,
    hard_mode,
    start,
    menu,
    restart_game,
    previous_games,
    share,
    share_via,
    rules,
    settings,
    show_score,
    show_timer,
    tap_to_move,
    left_handed_layout,
    orientation,
    landscape_layout,
    sure_exit,
    yes,
    no,
    score,
    time,
    /**
     * The entry's name is just new; the backticks are not part of the key.
     */
    `new`,
    undo,
    auto_win
}
