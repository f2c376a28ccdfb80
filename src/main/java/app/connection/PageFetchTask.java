package app.connection;

import android.os.AsyncTask;

import java.util.Objects;

/**
 * Background fetch of one page; fields stay null if any step throws, and onFinished runs
 * afterwards on the worker thread either way.
 */
public final class PageFetchTask extends AsyncTask<Void, Void, Void> {
   public l4.y_2 fecthResult = null;
   public String url;
   public Runnable onFinished;

   public l4.a0_2 page = null;

   public String pageTitle = null;
   public String htmlContent = null;

   @Override
   public final Void doInBackground(Void... v) {
      try {
         l4.u_2 wrappedHttpClient = new l4.u_2(new l4.t_2());
         l4.w_2 reqBuilder = new l4.w_2();
         reqBuilder.d(url);
         k.o_2 request = reqBuilder.a();

         p4.h_2 fetchCaller = new p4.h_2(wrappedHttpClient, request, false);
         fecthResult = fetchCaller.c();

         page = fecthResult.n;

         htmlContent = page.j();
         pageTitle = page.b().a;

         Objects.toString(fecthResult);
      } catch (Exception e) {
         // Failures leave the result fields unset
      }

      // Runs even after a failure, so the callback must tolerate null page, title and content.
      onFinished.run();
      return null;
   }
}
