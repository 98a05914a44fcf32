package io.github.lorlevio.solitaire.util;

import e.x.c.l;

final class HexByteFormatter extends l implements e.x.b.l {
    public static final HexByteFormatter INSTANCE = new HexByteFormatter();

    HexByteFormatter() {
        super(1);
    }

    public final CharSequence formatByte(byte b) {
        // Formatter treats a negative Byte as unsigned with %x, so -1 gives "ff", never "-1".
        return String.format("%02x", Byte.valueOf(b));
    }

    @Override
    public Object l(Object o) {
        return formatByte(((Number) o).byteValue());
    }
}
