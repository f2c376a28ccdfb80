/*
 * Downloads one URL with a new OkHttp client on a background executor, keeping the response, its
 * body text and the body's content-type string in public fields.
 */
package app.connection;

import android.os.AsyncTask;

import java.util.Objects;

public final class PageFetchTask extends AsyncTask<Void, Void, Void> {
   public okhttp3.Response fetchResult = null;
   public String url;
   public Runnable onFinished;

   public okhttp3.ResponseBody page = null;

   public String pageTitle = null;
   public String pageContent = null;

   @Override
   public final Void doInBackground(Void... v) {
      try {
         okhttp3.OkHttpClient wrappedHttpClient = new okhttp3.OkHttpClient();
         okhttp3.Request.Builder reqBuilder = new okhttp3.Request.Builder();
         reqBuilder.url(url);
         okhttp3.Request request = reqBuilder.build();

         okhttp3.Call fetchCaller = wrappedHttpClient.newCall(request);
         fetchResult = fetchCaller.execute();

         page = fetchResult.body();

         pageContent = page.string();
         pageTitle = page.contentType().toString();

         Objects.toString(fetchResult);
      } catch (Exception e) {
         // Failures leave the result fields unset
      }

      // Runs on the background thread after success or failure; on failure the fields keep their
      // earlier values, so the callback must expect nulls.
      onFinished.run();
      return null;
   }
}
