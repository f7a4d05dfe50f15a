// Stand-in for Forge's Event: cancellation, for the events that allow it.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public boolean isCancelable() {
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Throws on an event that can't be cancelled, as Forge does. */
    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException(getClass().getName() + " can't be cancelled");
        }
        canceled = cancel;
    }
}
