/*
 * Checks ObserverModule's dispatch. put queues a message that runs on the main looper, so each
 * test idles the shadowed main Looper before asserting. Observers are called in subscription
 * order, each once per message, until one returns true. The calls list records each observer's
 * name followed by the message number.
 */
package com.welnetra.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welnetra.base.collection.ParamMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * ObserverModule and the TaskModule it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ObserverModuleTest {
    private final List<String> calls = new ArrayList<>();

    private MessageObserver observer(final String name, final boolean handles) {
        return new MessageObserver() {
            @Override
            public boolean handleMessage(int what, ParamMap params, ParamMap resultHolder) {
                calls.add(name + what);
                return handles;
            }
        };
    }

    @Test
    public void observersRunInOrderOnceEachUntilOneHandles() {
        ObserverModule module = new ObserverModule();
        MessageObserver first = observer("a", false);
        module.subscribe(first);
        // Subscribing the same observer twice keeps a single entry, so "a" is called only once.
        module.subscribe(first);
        module.subscribe(observer("b", true));
        module.subscribe(observer("c", false));
        module.put(1);
        shadowOf(Looper.getMainLooper()).idle();
        // "b" returns true, so "c" is never called.
        assertEquals("[a1, b1]", calls.toString());
    }

    @Test
    public void observerThatUnsubscribesItselfLetsTheNextOneRun() {
        final ObserverModule module = new ObserverModule();
        module.subscribe(new MessageObserver() {
            @Override
            public boolean handleMessage(int what, ParamMap params, ParamMap resultHolder) {
                // An observer that unsubscribes during dispatch must not cause the next observer
                // to be skipped.
                module.unsubscribe(this);
                return false;
            }
        });
        module.subscribe(observer("b", false));
        module.put(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[b1]", calls.toString());
    }

    @Test
    public void childRegistersWithItsParent() {
        ObserverModule parent = new ObserverModule();
        ObserverModule child = new ObserverModule(parent);
        // A module built with a parent registers itself in the parent's childMap under the key
        // "ObserverModule".
        assertSame(child, parent.childMap.get("ObserverModule"));
    }

    @Test
    public void delayedMessageIsRemovedByItsTag() {
        ObserverModule module = new ObserverModule();
        module.subscribe(observer("m", false));
        module.putDelayed(1, 1, TimeUnit.SECONDS);
        // Message 2 is tagged "other"; message 1 has no tag given.
        module.putDelayed(2, null, "other", 1, TimeUnit.SECONDS);
        module.remove(1, module);
        // remove drops only messages whose tag matches: untagged message 1 goes, while message 2
        // tagged "other" stays.
        module.remove(2, module);
        // Idling two seconds runs every message delayed by one second, leaving only m2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[m2]", calls.toString());
    }
}
