/*
 * Implements several unrelated helpers in one class, and the int h fixed at construction picks
 * which one an instance is. The fields i and j hold that helper's two collaborators, and each
 * method casts them to the types its helper needs, so a method called on an instance of the wrong
 * h fails with ClassCastException. Types 9 and 10 together form a bitmap pool grouped by size and
 * config. Type 11 is a reference-counted lock table, type 17 is a decoder registry, and type 0 is
 * a Messenger sender. Other instances act as billing loggers, fetch callbacks or dialog and player
 * callbacks.
 */
package android.support.v4.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.collection.ArrayMap;

import backend.BackendContextFactory;
import backend.BackendRegistry;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.MultiClassKey;
import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.util.Util;

import billing.ActionPresenter;
import billing.BroadcastManager;
import billing.MarkerUpdate;

import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzfb;
import com.google.android.gms.internal.play_billing.zzff;
import com.google.android.gms.internal.play_billing.zzfm;
import com.google.android.gms.internal.play_billing.zzfy;
import com.google.android.gms.internal.play_billing.zzfz;

import de.zenrotec.dreamepg.MainActivityTV;

import decode.DecodeListener;
import decode.PooledInputStream;

import engine.CacheStrategy;
import engine.SourceLoader;

import java.util.function.Supplier;

import fetch.FetchCallback;
import fetch.Fetcher;

import app.AppUtils;
import app.StringUtils;

import inject.Provider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import load.ResourceWriter;

import locks.HeldLock;
import locks.HeldLockPool;

import model.LoadRequest;

import pool.AttributeKey;
import pool.AttributeKeyPool;
import pool.GroupEntry;
import pool.PoolStrategy;
import pool.PooledKey;

import registry.DecoderEntry;

import app.connection.AppPreferences;
import app.connection.HbbtvController;
import app.connection.ListingHelper;

import app.action.LicenseAction;
import app.action.TaskManager;

import app.player.PlayerCallbacks;

import util.CapturingStream;

public final class m_2 implements FetchCallback, PoolStrategy, ResourceWriter, DecodeListener, Supplier, PlayerCallbacks {
   // selects which of the merged roles this instance plays
   public final int h;
   public Object j;
   public Object i;

   /**
    * Leaves i and j null, so only methods that read no fields work on this instance, such as the
    * three bitmap describe and size methods.
    */
   public m_2() {
      this.h = 1;
   }

   public m_2(final int type) {
      this.h = type;
      switch (type) {

         // The attribute strategy keeps a pool of reusable lookup keys in i and a nested type-10
         // grouped map in j, which obtainBitmap, onImageReady, takeBitmap and toString then use.
         case 9:
            this.i = new AttributeKeyPool(0);
            this.j = new m_2(10);
            return;

         // i is the head sentinel of a circular doubly linked list of groups, and j maps each key
         // to its group, so r, x, z and toString all stop walking when they come back to i.
         case 10:
            this.i = new GroupEntry(null);
            this.j = new HashMap<>();
            return;

         // i maps key strings to held locks, and j pools released HeldLock objects so y can hand
         // them back for reuse.
         case 11:
            this.i = new HashMap<>();
            this.j = new HeldLockPool(0);
            return;

         case 16:
            this.i = new AtomicReference<>();
            this.j = new ArrayMap<>();
            return;

         // i keeps bucket names in first-use order and j maps each bucket to its decoder entries,
         // which is the state that t and u share.
         case 17:
            this.i = new ArrayList<>();
            this.j = new HashMap<>();
            return;

         case 18:
            return;

         case 19:
            return;

         case 20:
            return;

         case 22:
            this.i = "";
            this.j = new ArrayList<>();
            return;

         case 23:
            this.j = new HashMap<>();
            return;

         // Any type not listed, including 25, still gets two HashMaps, but callers may replace
         // them through the other constructors.
         default:
            this.i = new HashMap<>();
            this.j = new HashMap<>();
      }

   }

   /**
    * The Messenger built here is what A sends through, and the extras are kept in j.
    */
   public m_2(IBinder binder, Bundle extras) {
      this.h = 0;
      this.i = new Messenger(binder);
      this.j = extras;
   }

   /**
    * Passes this instance into the BroadcastManager it creates, so that manager can call back into
    * the same object.
    */
   public m_2(Context context, MarkerUpdate update, m_2 logger) {
      this.h = 3;
      this.i = context;
      this.j = new BroadcastManager(this, update, logger);
   }

   /**
    * This is the billing logger: B and C read the optional info from i and send records through
    * the presenter in j.
    */
   public m_2(Context context, zzfm info) {
      this.h = 2;
      this.j = new ActionPresenter(context);
      this.i = info;
   }

   /**
    * The first parameter goes into j and the second into i, the opposite of the four-argument
    * constructor below.
    */
   public m_2(Object second, Object first, int type) {
      this.h = type;
      this.j = second;
      this.i = first;
   }

   public m_2(Object first, Object second, int type, int marker) {
      this.h = type;
      this.i = first;
      this.j = second;
   }

   /**
    * Formats a size and config as a short label, for example 100, 50 and ARGB_8888 give [100x50],
    * ARGB_8888.
    */
   public static String s(int width, int height, Bitmap.Config config) {
      return StringUtils.concatBuilder("[", width, "x", height, "], ").append(config).toString();
   }

   @Override
   public final String describeBitmapParams(int width, int height, Bitmap.Config config) {
      return s(width, height, config);
   }

   @Override
   public final void deliverBitmap(Bitmap bitmap, BitmapPool pool) {
      // j is the stream that captured any IOException during decoding. On failure the bitmap, if
      // there is one, goes back to the pool so it is not lost, and then the original exception
      // escapes unchecked. With no error the method does nothing.
      IOException error = ((CapturingStream) this.j).exception;
      if (error != null) {
         if (bitmap != null) {
            pool.put(bitmap);
         }
         throw rethrow(error);
      }
   }

   @Override
   public final Object get() {
      // Reads both providers on every call, so each call builds a new registry from their current
      // values.
      Context context = (Context) ((Provider) this.i).get();
      Object factory = ((Provider) this.j).get();
      return new BackendRegistry(context, (BackendContextFactory) factory);
   }

   @Override
   public final String getBitmapDescription(Bitmap bitmap) {
      return s(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
   }

   @Override
   public final int getBitmapSize(Bitmap bitmap) {
      return Util.getBitmapByteSize(bitmap);
   }

   @Override
   public final int getEncodedSize(Options options) {
      return ((ResourceWriter) this.j).getEncodedSize(options);
   }

   public final void A(int what, Bundle bundle, Messenger replyTo) throws RemoteException {
      // Message.obtain reuses a pooled message. replyTo lets the receiving side answer, and a
      // RemoteException from send reaches the caller.
      Message message = Message.obtain();
      message.what = what;
      message.arg1 = 1;
      message.setData(bundle);
      message.replyTo = replyTo;
      ((Messenger) this.i).send(message);
   }

   public final void C(zzff event) {
      try {
         // info is optional and is attached only when present. Any Throwable from building or
         // logging is caught and reported as one log line, so a failed log never reaches the
         // caller.
         zzfy builder = zzfz.zzv();
         zzfm info = (zzfm) this.i;
         if (info != null) {
            builder.zzk(info);
         }

         builder.zzj(event);
         ((ActionPresenter) this.j).log((zzfz) builder.zzc());
         return;
      } catch (Throwable error) {
         zzb.zzj("BillingLogger", "Unable to log.");
      }
   }

   /**
    * Works the same as C but records an event of the other kind, through zzi.
    */
   public final void B(zzfb event) {
      try {
         zzfy builder = zzfz.zzv();
         zzfm info = (zzfm) this.i;
         if (info != null) {
            builder.zzk(info);
         }

         builder.zzi(event);
         ((ActionPresenter) this.j).log((zzfz) builder.zzc());
         return;
      } catch (Throwable error) {
         zzb.zzj("BillingLogger", "Unable to log.");
      }
   }

   @Override
   public final void onLoadFailed(Exception error) {
      // i is the request this callback was created for. The failure is reported only while the
      // loader is still loading that same request object, so results from a replaced load are
      // dropped.
      SourceLoader loader = (SourceLoader) this.j;
      LoadRequest request = (LoadRequest) this.i;
      LoadRequest current = loader.loadingData;
      if (current != null && current == request) {
         Fetcher fetcher = request.fetcher;
         loader.callback.onFetchFailed(loader.originalKey, error, fetcher, fetcher.getOrigin());
      }
   }

   @Override
   public final void onDataLoaded(Object data) {
      // Non-null data from an origin the cache strategy accepts is first stored in dataToCache and
      // the job is rescheduled, so it is cached. Null data, or data from any other origin, goes
      // straight to onFetchReady.
      SourceLoader loader = (SourceLoader) this.j;
      LoadRequest request = (LoadRequest) this.i;
      LoadRequest current = loader.loadingData;
      if (current != null && current == request) {
         CacheStrategy strategy = loader.helper.cacheStrategy;
         if (data != null && strategy.isCacheable(request.fetcher.getOrigin())) {
            loader.dataToCache = data;
            loader.callback.reschedule();
         } else {
            Fetcher fetcher = request.fetcher;
            loader.callback.onFetchReady(request.sourceKey, data, fetcher, fetcher.getOrigin(), loader.originalKey);
         }
      }

   }

   @Override
   public final void onDialogShown(Dialog dialog) {
      switch (this.h) {

         // Type 25 holds an Activity in i and a controller in j, and it stores the consent flag
         // before configuring the web view.
         case 25:
            AppPreferences.init((Activity) this.i).setBoolean("hbbtv_consent", true);
            ((HbbtvController) this.j).configureWebView();
            return;

         default:
            // For the other types j is the main activity and i the extra text. This path turns on
            // crash-log sending and then queues a license task.
            AppPreferences.init((MainActivityTV) this.j).setBoolean("sendCrashLog", true);
            TaskManager taskManager = TaskManager.getInstance((MainActivityTV) this.j);
            String version = "C_" + MainActivityTV.DEFAULT_TIMEOUT;
            String installer = AppUtils.getInstance((MainActivityTV) this.j).getDeviceId();
            boolean storeBuild = StringUtils.isPremium();
            AppPreferences preferences = AppPreferences.getInstance();
            boolean purchased = false;
            boolean flag = preferences.getBoolean("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false);
            // purchased becomes true only on a store build that also has a purchase token, and
            // stays false otherwise.
            if (StringUtils.isPremium()) {
               ListingHelper.getInstance();
               if (ListingHelper.hasPurchaseToken()) {
                  purchased = true;
               }
            }

            String extra = (String) this.i;
            taskManager.addTask(new LicenseAction(version, installer, storeBuild, flag, purchased, extra));
            return;
      }

   }

   @Override
   public final void onPlayerPaused() {
      switch (this.h) {

         case 25:
            return;

         default:
            // Queues the same license task as onDialogShown but leaves the crash-log preference
            // unchanged. Type 25 does nothing here.
            TaskManager taskManager = TaskManager.getInstance((MainActivityTV) this.j);
            String version = "C_" + MainActivityTV.DEFAULT_TIMEOUT;
            String installer = AppUtils.getInstance((MainActivityTV) this.j).getDeviceId();
            boolean storeBuild = StringUtils.isPremium();
            AppPreferences preferences = AppPreferences.getInstance();
            boolean purchased = false;
            boolean flag = preferences.getBoolean("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false);
            if (StringUtils.isPremium()) {
               ListingHelper.getInstance();
               if (ListingHelper.hasPurchaseToken()) {
                  purchased = true;
               }
            }

            String extra = (String) this.i;
            taskManager.addTask(new LicenseAction(version, installer, storeBuild, flag, purchased, extra));
            return;
      }

   }

   @Override
   public final void onPlayerResumed() {
      switch (this.h) {

         case 25:
            AppPreferences.init((Activity) this.i).getBoolean("hbbtv_consent", false);
            return;

         default:
            return;
      }

   }

   @Override
   public final void onPlayerStopped() {
   }

   @Override
   public final void onImageReady(Bitmap bitmap) {
      // Takes a key from the pool rather than allocating one, fills it with the bitmap's size and
      // config, and files the bitmap under that group. For example, a 100x50 ARGB_8888 bitmap
      // joins the group for (100, 50, ARGB_8888).
      AttributeKeyPool keyPool = (AttributeKeyPool) this.i;
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      Bitmap.Config config = bitmap.getConfig();
      AttributeKey key = (AttributeKey) keyPool.obtain();
      key.width = width;
      key.height = height;
      key.config = config;
      ((m_2) this.j).x(key, bitmap);
   }

   @Override
   public final boolean encodeToFile(Object resource, File file, Options options) {
      return this.q((Resource) resource, file, options);
   }

   public final boolean q(Resource resource, File file, Options options) {
      // Wraps the drawable's bitmap with the pool in i and hands it to the writer in j. The
      // resource must hold a BitmapDrawable.
      BitmapResource bitmapResource = new BitmapResource(((BitmapDrawable) resource.get()).getBitmap(), (BitmapPool) this.i);
      return ((ResourceWriter) this.j).encodeToFile(bitmapResource, file, options);
   }

   public final byte[] v(int size) {
      // With no array cache in j it allocates a new array each time, and otherwise it asks the
      // cache for one of that size.
      ArrayPool pool = (ArrayPool) this.j;
      if (pool == null) {
         return new byte[size];
      }
      return (byte[]) pool.get(size, byte[].class);
   }

   @Override
   public final Bitmap takeBitmap() {
      // Pulls a bitmap from the eviction end of the grouped map, or null when every group is
      // empty.
      return (Bitmap) ((m_2) this.j).z();
   }

   @Override
   public final String toString() {
      switch (this.h) {
         case 9:
            return "AttributeStrategy:\n  " + (m_2) this.j;

         case 10:
            // Walks from the sentinel's next entry back around to the sentinel and prints each key
            // with its value count. For example, two groups holding 3 and 1 bitmaps print
            // GroupedLinkedMap( {k1:3}, {k2:1} ).
            StringBuilder builder = new StringBuilder("GroupedLinkedMap( ");
            GroupEntry current = ((GroupEntry) this.i).next;
            boolean hasEntries = false;
            while (!current.equals((GroupEntry) this.i)) {
               builder.append('{');
               builder.append(current.key);
               builder.append(':');
               ArrayList values = current.values;
               builder.append(values != null ? values.size() : 0);
               builder.append("}, ");
               current = current.next;
               hasEntries = true;
            }

            if (hasEntries) {
               // Drops the trailing ", " left by the last group, but only when at least one group
               // was printed.
               builder.delete(builder.length() - 2, builder.length());
            }

            return builder.append(" )").toString();

         default:
            return super.toString();
      }
   }

   @Override
   public final void resetLength() {
      PooledInputStream stream = (PooledInputStream) this.i;
      // Changes the mark limit under the stream's own monitor, so it cannot race with the stream's
      // other synchronized methods.
      synchronized (stream) {
         stream.markLimit = stream.buffer.length;
      }
   }

   @Override
   public final Bitmap obtainBitmap(int width, int height, Bitmap.Config config) {
      // Builds a lookup key the same way onImageReady does, so a request finds the group that
      // matching bitmaps were filed under.
      AttributeKey key = (AttributeKey) ((AttributeKeyPool) this.i).obtain();
      key.width = width;
      key.height = height;
      key.config = config;
      return (Bitmap) ((m_2) this.j).r(key);
   }

   /**
    * When the group already exists, the new key is returned to its pool and the stored key is
    * kept. A new group is added to the map even while it is empty, and z removes it later.
    */
   public final Object r(PooledKey key) {
      GroupEntry entry = (GroupEntry) ((Map) this.j).get(key);
      if (entry == null) {
         entry = new GroupEntry(key);
         ((Map) this.j).put(key, entry);
      } else {
         key.offer();
      }

      // unlink the entry and move it right behind the head
      GroupEntry prev = entry.prev;
      prev.next = entry.next;
      entry.next.prev = prev;
      GroupEntry head = (GroupEntry) this.i;
      entry.prev = head;
      entry.next = head.next;
      entry.next.prev = entry;
      entry.prev.next = entry;
      ArrayList values = entry.values;
      int size;
      if (values != null) {
         size = values.size();
      } else {
         size = 0;
      }

      if (size > 0) {
         // Takes the last value, so bitmaps inside a group are reused last in, first out.
         return entry.values.remove(size - 1);
      }
      return null;
   }

   /**
    * Only a group that is new gets linked in, just before the head, which is the end z scans
    * first. An existing group keeps its place, and the extra key is returned to the pool.
    */
   public final void x(PooledKey key, Object value) {
      GroupEntry entry = (GroupEntry) ((Map) this.j).get(key);
      if (entry == null) {
         entry = new GroupEntry(key);
         // unlink the entry and move it right in front of the head
         GroupEntry prev = entry.prev;
         prev.next = entry.next;
         entry.next.prev = prev;
         GroupEntry head = (GroupEntry) this.i;
         entry.prev = head.prev;
         entry.next = head;
         head.prev = entry;
         entry.prev.next = entry;
         ((Map) this.j).put(key, entry);
      } else {
         key.offer();
      }

      if (entry.values == null) {
         entry.values = new ArrayList<>();
      }
      entry.values.add(value);
   }

   /**
    * A bucket name is added to the order list only on first use. The list it returns is the live
    * one stored in the map, so callers register entries by adding to it.
    */
   public final synchronized List t(String bucket) {
      if (!((List) this.i).contains(bucket)) {
         ((List) this.i).add(bucket);
      }

      List entries = (List) ((Map) this.j).get(bucket);
      if (entries == null) {
         entries = new ArrayList<>();
         ((Map) this.j).put(bucket, entries);
      }

      return entries;
   }

   /**
    * Visits buckets in registration order and collects each distinct resource class whose entry
    * accepts the given data class and is a subtype of the requested resource class. For example,
    * an entry from InputStream to Bitmap matches a query of (FileInputStream, Object).
    */
   public final synchronized ArrayList u(Class dataClass, Class resourceClass) {
      ArrayList result = new ArrayList<>();
      for (String bucket : (List<String>) this.i) {
         List entries = (List) ((Map) this.j).get(bucket);
         if (entries == null) {
            continue;
         }

         for (DecoderEntry entry : (List<DecoderEntry>) entries) {
            if (entry.dataClass.isAssignableFrom(dataClass) && resourceClass.isAssignableFrom(entry.resourceClass)
                  && !result.contains(entry.resourceClass)) {
               result.add(entry.resourceClass);
            }
         }
      }

      return result;
   }

   public final void w(Class first, Class second, Class third, List factories) {
      // Locks on the map itself because ArrayMap is not thread-safe. A second put for the same
      // three classes replaces the earlier list.
      synchronized ((ArrayMap) this.j) {
         ((ArrayMap) this.j).put(new MultiClassKey(first, second, third), factories);
      }
   }

   /**
    * Lowers the holder count while the table is locked. When the count reaches zero, the lock is
    * removed from the map and pooled. For example, with two holders the first release leaves one
    * and keeps the entry, and the second removes the entry, yet every call unlocks once.
    */
   public final void y(String key) {
      HeldLock lock;
      synchronized (this) {
         Object found = ((Map) this.i).get(key);
         Preconditions.checkNotNull(found);
         lock = (HeldLock) found;
         int holders = lock.holders;
         // Releasing a lock that has no holders is an error and stops before anything is changed
         // or unlocked.
         if (holders < 1) {
            throw new IllegalStateException("Cannot release a lock that is not held, safeKey: " + key
                  + ", interestedThreads: " + lock.holders);
         }

         if ((lock.holders = holders - 1) == 0) {
            HeldLock removed = (HeldLock) ((Map) this.i).remove(key);
            if (!removed.equals(lock)) {
               throw new IllegalStateException("Removed the wrong lock, expected to remove: " + lock
                     + ", but actually removed: " + removed + ", safeKey: " + key);
            }

            ((HeldLockPool) this.j).offer(removed);
         }
      }

      // Unlocks outside the synchronized block, so the table's monitor is never held while the
      // lock is released.
      lock.lock.unlock();
   }

   public final Object z() {
      // Scans from the sentinel's prev entry backwards and returns the last value of the first
      // group that has one. It returns null once the scan gets back to the sentinel.
      GroupEntry entry = ((GroupEntry) this.i).prev;

      while (!entry.equals((GroupEntry) this.i)) {
         ArrayList values = entry.values;
         int size;
         if (values != null) {
            size = values.size();
         } else {
            size = 0;
         }

         Object value = null;
         if (size > 0) {
            value = entry.values.remove(size - 1);
         }

         if (value != null) {
            return value;
         }

         // An empty group found here is unlinked, removed from the map, and has its key pooled, so
         // empty groups do not pile up.
         GroupEntry prev = entry.prev;
         prev.next = entry.next;
         entry.next.prev = prev;
         Map map = (Map) this.j;
         Object key = entry.key;
         map.remove(key);
         ((PooledKey) key).offer();
         // The unlinked entry still points to its old predecessor, which lets the walk continue.
         entry = entry.prev;
      }

      return null;
   }

   // throws a checked exception without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased, so the Throwable passes through unchanged. The RuntimeException
      // return type lets callers write throw rethrow(e).
      throw (T) thrown;
   }
}
