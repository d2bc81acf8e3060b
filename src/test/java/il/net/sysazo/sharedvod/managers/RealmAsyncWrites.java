package il.net.sysazo.sharedvod.managers;

import io.realm.Realm;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: waits for the async transactions queued so far (executeTransactionAsync runs them
 * one after the other, so a marker transaction queued last runs after them).
 */
public final class RealmAsyncWrites {

    private RealmAsyncWrites() {
    }

    public static void await() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        Realm.getDefaultInstance().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                done.countDown();
            }
        }, null);
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("async Realm writes did not finish");
        }
    }
}
