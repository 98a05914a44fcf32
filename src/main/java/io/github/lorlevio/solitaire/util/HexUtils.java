/*
 * Hex-encodes a byte array with no separator; limit -1 means no truncation, so {1, -1} gives
 * "01ff".
 */
package io.github.lorlevio.solitaire.util;

public final class HexUtils {
    public static final String toHex(byte[] data) {
        return kotlin.collections.ArraysKt.joinToString(data, "", "", "", -1, "...", HexByteFormatter.INSTANCE);
    }
}
