/*
 * Holds store-related build settings. A fixed install-source tag is compared with store tags to
 * pick the store page URL and to set the non-Google flag, and a Persian (Iran) locale is exposed
 * for callers.
 */
package io.github.lorlevio.solitaire.util;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

public final class MarketConfig {

    private static boolean nonGoogleBuild = !StringsKt.contains("installed_google", "google", false);

    private static final Locale persianLocale = new Locale("fa", "IR");

    public static final Locale getPersianLocale() {
        return persianLocale;
    }

    /**
     * With the tag as written, neither comparison matches, so the last URL is returned.
     */
    public static final String getStoreUrl() {
        if (Intrinsics.areEqual("installed_google", "installed_myket")) {
            return "https://myket.ir/app/io.github.sampledev.solitaire";
        } else if (Intrinsics.areEqual("installed_google", "installed_cafebazaar")) {
            return "https://cafebazaar.ir/app/io.github.sampledev.solitaire";
        } else {
            return "https://play.google.com/store/apps/details?id=io.github.sampledev.solitaire";
        }
    }

    public static final boolean isNonGoogleBuild() {
        return nonGoogleBuild;
    }
}
