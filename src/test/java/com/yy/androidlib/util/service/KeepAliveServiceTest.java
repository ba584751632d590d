/*
 * Checks that KeepAliveService.start and stop each send an intent naming the KeepAliveService
 * class. Robolectric's shadow application records started and stopped services instead of running
 * them, so the test reads the next intent from each record.
 */
package com.yy.androidlib.util.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {

    @Test
    public void startAndStop() {
        Application app = RuntimeEnvironment.getApplication();
        KeepAliveService.start(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), started.getComponent().getClassName());
        KeepAliveService.stop(app);
        assertEquals(KeepAliveService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
