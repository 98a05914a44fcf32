/*
 * Function object that turns one byte into two lowercase hex digits; HexUtils.toHex passes its
 * shared instance to joinToString.
 */
package io.github.lorlevio.solitaire.util;

import kotlin.jvm.internal.Lambda;

final class HexByteFormatter extends Lambda implements kotlin.jvm.functions.Function1 {
    public static final HexByteFormatter INSTANCE = new HexByteFormatter();

    HexByteFormatter() {
        super(1);
    }

    public final CharSequence formatByte(byte b) {
        // Formatter treats a negative Byte as unsigned, so (byte) -1 gives "ff" and 10 gives "0a".
        return String.format("%02x", Byte.valueOf(b));
    }

    @Override
    public Object invoke(Object value) {
        return formatByte(((Number) value).byteValue());
    }
}
