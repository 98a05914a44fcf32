/*
 * Turns a millisecond duration into a colon-separated clock string, adding the hour and day fields
 * only once they are non-zero.
 */
package io.github.lorlevio.solitaire.assets;

import java.util.concurrent.TimeUnit;

public final class DurationFormatKt {
    public static final String formatDuration(long duration) {
        long days = TimeUnit.MILLISECONDS.toDays(duration);
        // Hours is the total count, not the hour within the day; the day branch takes whole days
        // back out of it.
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration - TimeUnit.HOURS.toMillis(hours));
        // Minutes and seconds are what remains after whole hours, so neither goes above 59.
        long seconds = TimeUnit.MILLISECONDS.toSeconds((duration - TimeUnit.HOURS.toMillis(hours)) - TimeUnit.MINUTES.toMillis(minutes));
        if (days > 0) {
            Object[] values = new Object[4];
            values[0] = Long.valueOf(days);
            values[1] = Long.valueOf(hours - TimeUnit.DAYS.toHours(days));
            values[2] = Long.valueOf(minutes);
            values[3] = Long.valueOf(seconds);
            // Example: 90061000 ms gives days 1 and hours 25, reduced here to 1, so the result is
            // "1:01:01:01".
            return String.format("%d:%02d:%02d:%02d", values);
        } else if (hours > 0) {
            Object[] values = new Object[3];
            values[0] = Long.valueOf(hours);
            values[1] = Long.valueOf(minutes);
            values[2] = Long.valueOf(seconds);
            return String.format("%d:%02d:%02d", values);
        } else {
            Object[] values = new Object[2];
            values[0] = Long.valueOf(minutes);
            values[1] = Long.valueOf(seconds);
            // Under an hour, 65000 ms gives "01:05".
            return String.format("%02d:%02d", values);
        }
    }
}
