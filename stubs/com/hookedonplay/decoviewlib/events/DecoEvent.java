// Stand-in for the DecoView library class DecoEvent (com.hookedonplay:decoviewlib): a timed
// show/hide or move-to-position instruction for the series of a DecoView.
package com.hookedonplay.decoviewlib.events;

/**
 * A Builder fixes either an event type with a show flag, or a move target, when it is constructed.
 * The series index defaults to -1, while delay, duration and listener are optional. Calling build
 * copies these settings into an immutable event, and its getters return them unchanged.
 */
public class DecoEvent {

    public enum EventType {
        EVENT_SHOW,
        EVENT_MOVE
    }

    public interface ExecuteEventListener {
        void onEventStart(DecoEvent decoEvent);

        void onEventEnd(DecoEvent decoEvent);
    }

    private final EventType eventType;
    private final boolean show;
    private final float endPosition;
    private final int index;
    private final long delay;
    private final long duration;
    private final ExecuteEventListener listener;

    private DecoEvent(Builder builder) {
        eventType = builder.eventType;
        show = builder.show;
        endPosition = builder.endPosition;
        index = builder.index;
        delay = builder.delay;
        duration = builder.duration;
        listener = builder.listener;
    }

    public EventType getEventType() {
        return eventType;
    }

    /** For EVENT_SHOW: true shows the series, false hides it. */
    public boolean getShow() {
        return show;
    }

    /** Target position of a move event; NaN when the event has none. */
    public float getEndPosition() {
        return endPosition;
    }

    /** Series index, or -1 for all series. */
    public int getIndex() {
        return index;
    }

    public long getDelay() {
        return delay;
    }

    public long getDuration() {
        return duration;
    }

    public ExecuteEventListener getListener() {
        return listener;
    }

    public static class Builder {

        private final EventType eventType;
        private final boolean show;
        private final float endPosition;
        private int index = -1;
        private long delay;
        private long duration;
        private ExecuteEventListener listener;

        public Builder(EventType type, boolean show) {
            this.eventType = type;
            this.show = show;
            this.endPosition = Float.NaN;
        }

        public Builder(float endPosition) {
            this.eventType = EventType.EVENT_MOVE;
            this.show = true;
            this.endPosition = endPosition;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setListener(ExecuteEventListener listener) {
            this.listener = listener;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
