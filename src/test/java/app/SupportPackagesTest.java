/*
 * Robolectric tests for the support packages: the linked-entry map and its removal-aware
 * iterators, the executor holder, a BinderParcelable round trip through a Parcel, the exception
 * handler's SDK check, and the argument checks in LogUtils. The maps are filled by hand with link,
 * and remove tells the iterators before unlinking, so each test controls exactly which links an
 * iterator sees.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;

import app.brarovex.core.LogUtils;
import app.collections.Entry;
import app.collections.EntryIterator;
import app.collections.ForwardIterator;
import app.collections.HashSafeIterableMap;
import app.collections.SafeIterableMap;
import app.crash.DelegatingExceptionHandler;
import app.executor.ExecutorHolder;
import app.remote.BinderParcelable;

import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class SupportPackagesTest {

    // Links a new entry at the tail, as a caller of SafeIterableMap does
    static <K, V> Entry<K, V> link(SafeIterableMap<K, V> map, K key, V value) {
        Entry<K, V> entry = new Entry<>(key, value);
        // An empty map has a null tail, so the first entry becomes head; later entries are joined
        // behind the tail. size is kept by hand.
        if (map.tail == null) map.head = entry;
        else {
            map.tail.next = entry;
            entry.previous = map.tail;
        }
        map.tail = entry;
        map.size++;
        return entry;
    }

    // Tells the map's iterators, then unlinks the entry
    static <K, V> void remove(SafeIterableMap<K, V> map, Entry<K, V> entry, Iterable<app.collections.IteratorBase<K, V>> iterators) {
        // Iterators must be told first, because EntryIterator.supportRemove follows the removed
        // entry's previous and next links; the removed entry keeps its own links afterwards.
        for (app.collections.IteratorBase<K, V> iterator : iterators) iterator.supportRemove(entry);
        if (entry.previous != null) entry.previous.next = entry.next; else map.head = entry.next;
        if (entry.next != null) entry.next.previous = entry.previous; else map.tail = entry.previous;
        map.size--;
    }

    @Test
    public void safeIterableMapWalksComparesHashesPrintsAndFinds() {
        SafeIterableMap<String, Integer> map = new SafeIterableMap<>();
        HashSafeIterableMap<String, Integer> hashed = new HashSafeIterableMap<>();
        for (String key : new String[]{"a", "b"}) {
            link(map, key, key.length());
            // The hashed map also gets each linked entry stored under its key in entries.
            hashed.entries.put(key, link(hashed, key, key.length()));
        }
        Iterator<Entry<String, Integer>> walk = map.iterator();
        assertEquals("a", walk.next().key);
        assertEquals("b", walk.next().key);
        assertFalse(walk.hasNext());
        // Maps of the two classes holding equal entries compare equal and hash equal; the values
        // are key lengths, so both are 1.
        assertEquals(map, hashed);
        assertEquals(map.hashCode(), hashed.hashCode());
        assertEquals("[a=1, b=1]", map.toString());
        assertEquals(Integer.valueOf(1), map.find("b").value);
        assertNull(map.find("z"));
        // find on the hashed map returns the linked Entry object itself, not a copy.
        assertSame(hashed.tail, hashed.find("b"));
        link(hashed, "c", 1);
        // One more entry on one side makes the maps unequal.
        assertNotEquals(map, hashed);
    }

    @Test
    public void iteratorsKeepTheirPlaceWhenAnEntryIsRemoved() {
        SafeIterableMap<String, Integer> map = new SafeIterableMap<>();
        link(map, "a", 1);
        Entry<String, Integer> b = link(map, "b", 2);
        Entry<String, Integer> c = link(map, "c", 3);
        EntryIterator<String, Integer> entries = (EntryIterator<String, Integer>) map.iterator();
        ForwardIterator<String, Integer> forward = new ForwardIterator<>(map);
        assertEquals("a", entries.next().key);
        forward.next();
        assertSame(b, forward.next());
        remove(map, b, java.util.List.of(entries, forward));
        // Trace: after a, entries holds nextEntry b and end c; removing b moves nextEntry to c
        // while end stays c, so next gives c and then sets nextEntry to null.
        assertSame(c, entries.next());
        assertFalse(entries.hasNext());
        assertSame(c, forward.next());
        assertFalse(forward.hasNext());
    }

    @Test
    public void executorHolderGivesOneHolder() {
        ExecutorHolder holder = ExecutorHolder.getInstance();
        assertSame(holder, ExecutorHolder.getInstance());
        assertTrue(holder.lock instanceof ExecutorHolder);
    }

    @Test
    public void binderParcelableReadBackCarriesAnEventToTheOriginal() throws Exception {
        Bundle[] received = new Bundle[1];
        int[] code = new int[1];
        BinderParcelable original = new BinderParcelable() {
            @Override
            public void onEvent(int eventCode, Bundle bundle) {
                code[0] = eventCode;
                received[0] = bundle;
            }
        };
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        // Rewinding to 0 is needed before reading back what was just written.
        parcel.setDataPosition(0);
        BinderParcelable copy = BinderParcelable.CREATOR.createFromParcel(parcel);
        Bundle event = new Bundle();
        event.putString("state", "scan done");
        Parcel data = Parcel.obtain();
        data.writeBundle(event);
        data.setDataPosition(0);
        // The code lies inside the call-transaction range, so BinderStub handles it; a null reply
        // is fine because onTransact writes none.
        assertTrue(copy.binder.asBinder().transact(Binder.FIRST_CALL_TRANSACTION + 2, data, null, 0));
        assertEquals(Binder.FIRST_CALL_TRANSACTION + 2, code[0]);
        assertEquals("scan done", received[0].getString("state"));
    }

    @Test
    public void exceptionHandlerLooksForThePreHandlerOnlyOnApi26And27() {
        DelegatingExceptionHandler handler = new DelegatingExceptionHandler();
        handler.handleException(EmptyCoroutineContext.INSTANCE, new IllegalStateException());
        // At the runner's default SDK level the field still holds the handler itself after a call.
        assertSame(handler, ReflectionHelpers.getField(handler, "_preHandler"));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is restored in finally for the tests that run after
        // this one.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            handler.handleException(EmptyCoroutineContext.INSTANCE, new IllegalStateException());
            // this JVM's Thread has no pre-handler, so the lookup caches none and nothing is dispatched
            assertNull(ReflectionHelpers.getField(handler, "_preHandler"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void logUtilsChecksThrowAsTheirCommentsSay() {
        // checkNoValue accepts null and throws ClassCastException for any value.
        LogUtils.checkNoValue(null);
        try {
            LogUtils.checkNoValue("value");
            throw new AssertionError("no ClassCastException");
        } catch (ClassCastException expected) {
        }
        LogUtils.checkParameterNotNull("name", 1);
        try {
            // 0 is expected to throw while 1 passes; the message names the calling class, method
            // and parameter, and the stack trace starts at the caller.
            LogUtils.checkParameterNotNull("name", 0);
            throw new AssertionError("no NullPointerException");
        } catch (NullPointerException npe) {
            assertEquals("Parameter specified as non-null is null: method app.SupportPackagesTest.logUtilsChecksThrowAsTheirCommentsSay, parameter name", npe.getMessage());
            assertEquals("logUtilsChecksThrowAsTheirCommentsSay", npe.getStackTrace()[0].getMethodName());
        }
    }
}
