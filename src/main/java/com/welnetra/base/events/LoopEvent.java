package com.welnetra.base.events;

import com.welnetra.base.util.AppUtils;

/**
 * A state-machine step for its owner: the state to enter and the previous step's result.
 */
public class LoopEvent {
    private final Object owner;
    private final int state;
    private final int result;

    public LoopEvent(Object owner, int state, int result) {
        this.owner = owner;
        this.state = state;
        this.result = result;
    }

    public int state() {
        return state;
    }

    public int result() {
        return result;
    }

    public boolean isOwnedBy(Object object) {
        return owner == object;
    }

    /**
     * Off the main thread the step goes back through the owner's controller loop.
     */
    public boolean shouldPost() {
        return !AppUtils.isMainThread();
    }
}
