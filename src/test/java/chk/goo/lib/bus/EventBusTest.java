/*
 * Exercises EventBus under Robolectric: which subscriber methods get a post by type and category,
 * which thread each ThreadMode runs on, and that unregister stops both future and already queued
 * deliveries. Each Recorder subclass logs every call as a name plus a thread, so a test can
 * compare one string. Tests run on the main looper thread, so a direct post records "main".
 * postFrom posts from a named thread and waits for it. Work sent to the main looper runs only
 * after idle().
 */
package chk.goo.lib.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    interface Animal {}

    static class Cat implements Animal {}

    static class Kitten extends Cat {}

    /** Records "method:threadName" for every delivery. */
    static class Recorder {
        /**
         * A CopyOnWriteArrayList, because background deliveries append to it from another thread.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        void record(String what) {
            // Comparing loopers rather than thread names tells the Robolectric main thread apart
            // from any worker thread.
            boolean main = Looper.myLooper() == Looper.getMainLooper();
            calls.add(what + ":" + (main ? "main" : Thread.currentThread().getName()));
        }
    }

    static class TypeSubscriber extends Recorder {
        @Subscribe(threadMode = ThreadMode.POSTING)
        void onKitten(Kitten k) { record("kitten"); }

        @Subscribe(threadMode = ThreadMode.POSTING)
        void onCat(Cat c) { record("cat"); }

        @Subscribe(threadMode = ThreadMode.POSTING)
        void onAnimal(Animal a) { record("animal"); }

        @Subscribe(threadMode = ThreadMode.POSTING)
        void onNumber(Integer i) { record("number"); }
    }

    static class CategorySubscriber extends Recorder {
        @Subscribe(threadMode = ThreadMode.POSTING, categories = {"pets"})
        void onCat(Cat c) { record("cat"); }

        @Subscribe(threadMode = ThreadMode.POSTING, categories = {"refresh"})
        void onRefresh() { record("refresh"); }
    }

    static class ModeSubscriber extends Recorder {
        @Subscribe(threadMode = ThreadMode.POSTING)
        void posting(Cat c) { record("posting"); }

        @Subscribe(threadMode = ThreadMode.MAIN)
        void main(Cat c) { record("main"); }
    }

    static class BackgroundSubscriber extends Recorder {
        final CountDownLatch background = new CountDownLatch(1);

        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        void background(Cat c) {
            record("background");
            background.countDown();
        }
    }

    private static void postFrom(String threadName, Runnable post) throws InterruptedException {
        Thread t = new Thread(post, threadName);
        t.start();
        // join makes the post call return before the test asserts, so only the inline POSTING work
        // is visible at that point.
        t.join();
    }

    @Test
    public void deliversToSubscribersOfTheTypeItsSuperclassesAndInterfacesOnly() {
        EventBus bus = new EventBus();
        TypeSubscriber s = new TypeSubscriber();
        bus.register(s);

        // A Cat matches onCat and onAnimal, its class and its interface. It does not match the
        // subclass handler onKitten or onNumber, hence 2 calls.
        bus.post(new Cat());
        assertEquals(2, s.calls.size());
        assertTrue(s.calls.toString(), s.calls.contains("cat:main") && s.calls.contains("animal:main"));

        s.calls.clear();
        // A Kitten matches kitten, cat and animal, hence 3 calls.
        bus.post(new Kitten());
        assertEquals(3, s.calls.size());
        assertTrue(s.calls.toString(), s.calls.contains("kitten:main"));
    }

    @Test
    public void subscriberWithCategoriesOnlyGetsPostsCarryingOne() {
        EventBus bus = new EventBus();
        CategorySubscriber s = new CategorySubscriber();
        bus.register(s);

        // A post with no categories and a post with a non-matching category both miss the "pets"
        // handler, and the no-argument onRefresh stays silent too.
        bus.post(new Cat());
        bus.postWithCategories(new Cat(), "toys");
        assertTrue(s.calls.toString(), s.calls.isEmpty());

        bus.postWithCategories(new Cat(), "toys", "pets");
        assertEquals(1, s.calls.size());
    }

    @Test
    public void noArgumentMethodGetsStringPostWhoseTextIsItsCategory() {
        EventBus bus = new EventBus();
        CategorySubscriber s = new CategorySubscriber();
        bus.register(s);

        // A String post whose text is not a category of the no-argument method is ignored, while
        // "refresh" matches onRefresh's category.
        bus.post("reload");
        assertTrue(s.calls.toString(), s.calls.isEmpty());

        bus.post("refresh");
        assertEquals("[refresh:main]", s.calls.toString());
    }

    @Test
    public void postingRunsInlineOnThePostingThreadAndMainIsQueuedToTheMainLooper() throws Exception {
        EventBus bus = new EventBus();
        ModeSubscriber s = new ModeSubscriber();
        bus.register(s);

        postFrom("poster", () -> bus.post(new Cat()));
        assertEquals("[posting:poster]", s.calls.toString());

        // The MAIN delivery waits in the main looper's queue until idle() runs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[posting:poster, main:main]", s.calls.toString());
    }

    @Test
    public void backgroundFromMainRunsOnTheBusThread() throws Exception {
        EventBus bus = new EventBus();
        BackgroundSubscriber s = new BackgroundSubscriber();
        bus.register(s);

        bus.post(new Cat());
        // The background delivery runs on another thread, so the test waits on the latch rather
        // than on the looper.
        assertTrue(s.background.await(5, TimeUnit.SECONDS));
        assertEquals("[background:obus_back_thread]", s.calls.toString());
    }

    @Test
    public void unregisterStopsDelivery() {
        EventBus bus = new EventBus();
        TypeSubscriber s = new TypeSubscriber();
        bus.register(s);
        bus.unregister(s);

        bus.post(new Kitten());
        assertTrue(s.calls.toString(), s.calls.isEmpty());
    }

    @Test
    public void unregisterDropsADeliveryAlreadyQueued() throws Exception {
        EventBus bus = new EventBus();
        ModeSubscriber s = new ModeSubscriber();
        ModeSubscriber other = new ModeSubscriber();
        bus.register(s);
        bus.register(other);

        postFrom("poster", () -> bus.post(new Cat()));
        // s is unregistered after its MAIN call is queued but before idle(), so that call must be
        // skipped. other's queued call still runs.
        bus.unregister(s);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[posting:poster]", s.calls.toString());
        assertEquals("[posting:poster, main:main]", other.calls.toString());
    }

    @Test
    public void registeringAClassWithoutSubscribeThrows() {
        try {
            // An object with no @Subscribe method is refused.
            new EventBus().register(new Object());
            fail("expected IllegalArgumentException");
        } catch (IllegalArgumentException expected) {
            // no @Subscribe method
        }
    }
}
