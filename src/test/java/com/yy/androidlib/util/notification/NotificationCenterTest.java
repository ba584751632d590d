/*
 * Checks that the NotificationCenter singleton returns a proxy for a callback interface. A call on
 * the proxy is forwarded to every registered observer of that interface in the order they were
 * added, and is no longer forwarded to an observer once it is removed. Both observers append to
 * one shared list, so the list records both delivery and order.
 */
package com.yy.androidlib.util.notification;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    public interface FanChange {
        void fanDataChange(long fromUid, long toUid, int followStatus);
    }

    /** a call on getObserver's proxy reaches every registered observer, and none after it is removed */
    @Test
    public void proxyFansOutToObservers() {
        final List<String> calls = new ArrayList<String>();
        FanChange first = new FanChange() {
            public void fanDataChange(long fromUid, long toUid, int followStatus) {
                calls.add("first " + toUid + " " + followStatus);
            }
        };
        FanChange second = new FanChange() {
            public void fanDataChange(long fromUid, long toUid, int followStatus) {
                calls.add("second " + toUid + " " + followStatus);
            }
        };
        NotificationCenter center = NotificationCenter.INSTANCE;
        center.getObserver(FanChange.class).fanDataChange(1, 2, 1); // nobody registered yet: no call, no error
        // The interface is registered twice, yet the expected list has one entry per observer per
        // call, so a duplicate registration must not double the delivery.
        center.addCallbacks(FanChange.class);
        center.addCallbacks(FanChange.class);
        center.addObserver(first);
        center.addObserver(second);
        center.getObserver(FanChange.class).fanDataChange(1, 7, 1);
        center.removeObserver(first);
        center.getObserver(FanChange.class).fanDataChange(1, 7, 0);
        // This leaves no observer from this test in the shared INSTANCE.
        center.removeObserver(second);
        assertEquals("[first 7 1, second 7 1, second 7 0]", calls.toString());
    }
}
