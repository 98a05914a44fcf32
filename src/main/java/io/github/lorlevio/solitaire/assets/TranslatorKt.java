package io.github.lorlevio.solitaire.assets;

import c.b.a.a.a.e_2;

public final class TranslatorKt {
    /**
     * One instance is shared by every translate call.
     */
    private static final e_2 translator = new e_2();

    public static final String translate(String t) {
        return translator.g(t);
    }
}
