/*
 * Collects analytics for one area: set starts an area with an id, zero attempts and a start time,
 * increaseAttempts counts retries, and log fills a six-row key/value table and sends it to
 * Analytics.
 */
package co.teldanex.darcade.gameplay;

import co.teldanex.darcade.firebase.Analytics;

public final class AreaStats {
    private int attempts;
    private long startTime;
    private final String[][] data = new String[6][2];
    private int id = -1;

    public AreaStats(String zone) {
        // Row 0 carries the event name; its value becomes the text null through String.valueOf.
        setParam(0, "area_completed", null);
        setParam(1, "chapter_id", zone);
    }

    public final void log(boolean skipped) {

        setParam(2, "area_id", id);
        setParam(3, "attempts", attempts);
        setParam(4, "skipped", skipped);
        // Milliseconds since the last set or reset.
        setParam(5, "duration", System.currentTimeMillis() - startTime);

        Analytics.log(data);
    }

    private void setParam(int paramId, String key, Object value) {
        data[paramId][0] = key;
        data[paramId][1] = String.valueOf(value);
    }

    public void reset() {
        set(-1);
    }

    public final void set(int value) {
        id = value;
        attempts = 0;
        startTime = System.currentTimeMillis();
    }

    public final void increaseAttempts() {
        attempts++;
    }

    public final int getAttempts() {
        return attempts;
    }

}
