package com.taldedor.quantro.view.game.blocks;

/**
 * Keeps three clocks. Elapsed pauses while frozen and resets on restart. Total moves through
 * advance and restartWith only. Lifetime also takes addLifetime and both restart offsets.
 */
public class PlayTimer {

    // When frozen, elapsed time does not advance; total and lifetime still do.
    // This does not affect the limit; if elapsed >= limit, for example, that
    // will be true until limit is increased.
    boolean frozen;

    // A limit value that can be compared against the elapsed time to see if
    // a timer limit has been reached.
    long limit;

    long elapsed;
    long total;
    long lifetime;

    // track some marks
    long markElapsed;
    long markTotal;
    long markLifetime;

    // set if a call to advance() moved elapsed time while not frozen;
    // cleared on restart.
    boolean hasProgress;

    public PlayTimer() {
        frozen = false;
        limit = 0;
        elapsed = 0;
        total = 0;
        lifetime = 0;

        // -1 means no mark; hasMark and getElapsedSinceMark rely on it.
        markElapsed = -1;
        markTotal = -1;
        markLifetime = -1;

        hasProgress = false;
    }

    void copyFrom(PlayTimer other) {
        frozen = other.frozen;
        limit = other.limit;
        elapsed = other.elapsed;
        total = other.total;
        lifetime = other.lifetime;

        markElapsed = other.markElapsed;
        markTotal = other.markTotal;
        markLifetime = other.markLifetime;

        hasProgress = other.hasProgress;
    }

    void setLimit(long limit) {
        this.limit = limit;
    }

    void addLifetime(long time) {
        lifetime += time;
    }

    void addDelta(PlayTimer timer) {
        // Advance by however far the other timer's total is ahead of ours.
        long delta = (timer.total - total);
        // Only a positive gap is applied; if the other timer is behind, this one is unchanged.
        if (delta > 0) advance(delta);
    }

    boolean hasProgressFlag() {
        return hasProgress;
    }

    void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    void advance(long delta) {
        if (!frozen) {
            elapsed += delta;

            hasProgress = true;
        }

        total += delta;
        lifetime += delta;
    }

    public boolean reachedLimit() {
        // With the default limit of 0 this is true from the start.
        return elapsed >= limit;
    }

    public long getElapsed() {
        return elapsed;
    }

    public long getTotal() {
        return total;
    }

    public long getLifetime() {
        return lifetime;
    }

    long getMark() {
        return markElapsed;
    }

    void setMark() {
        markElapsed = elapsed;
        markTotal = total;
        markLifetime = lifetime;
    }

    boolean hasMark() {
        return markElapsed >= 0;
    }

    boolean isAtMark() {
        return markElapsed == elapsed;
    }

    long getElapsedSinceMark() {
        return markElapsed == -1 ? 0 : elapsed-markElapsed;
    }

    public boolean isInElapsedRange(long rangeStart) {
        // Half-open range (mark, elapsed]. With mark 100 and elapsed 150, 150 is included but 100
        // is not, so moving the mark after each step counts each instant once. With no mark, 0 is
        // included.
        return markElapsed < rangeStart && rangeStart <= elapsed;
    }

    public boolean isInTotalRange(long rangeStart) {
        return markTotal < rangeStart && rangeStart <= total;
    }

    /**
     * Elapsed restarts at 0 and the elapsed mark is cleared, while total and lifetime move on by
     * the offset. markTotal and markLifetime are left as they were.
     */
    void restartWith(long timeOffset) {
        elapsed = 0;
        hasProgress = false;
        total += timeOffset;
        lifetime += timeOffset;
        markElapsed = -1;
    }

    /**
     * Like restartWith, but total does not move.
     */
    void restartLifetime(long timeOffset) {
        elapsed = 0;
        hasProgress = false;
        lifetime += timeOffset;
        markElapsed = -1;
    }

}
