/*
 * Base class for the Robolectric tests: it runs them under RobolectricTestRunner, resets
 * EventBus's default bus after each one, and offers waitUntil for work that finishes off the main
 * thread.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** EventBus's default bus outlives a test under Robolectric, so each test gets a new one. */
    @After
    public void newEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 times with a 10 ms sleep, about ten seconds, and idles the main looper
        // between checks so posted callbacks can run and change the condition.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
