/*
 * Each worker repeatedly takes the next URL from the static queue in stuffer and PUTs a body made
 * of the seed text followed by that URL. It prints its id, the URL, the elapsed milliseconds and
 * the response status line. It returns once the queue gives null, and an exception on one URL is
 * printed before the loop moves on to the next.
 */
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

class WorkerThread extends Thread {
  
  private int id;
  private stuffer sync;
  private HttpClient client;

  private String seed;
  
  public WorkerThread(int id, stuffer sync, String seed)
  {
    this.id = id;
    this.sync = sync;
    this.seed = seed;
  
    // Each worker builds its own pooled connection manager, allowing up to 20 connections per host
    // route.
    PoolingClientConnectionManager cm = new PoolingClientConnectionManager();
    cm.setMaxTotal(Integer.MAX_VALUE);
    cm.setDefaultMaxPerRoute(20);
    cm.closeIdleConnections(1, TimeUnit.SECONDS);
 
    client = new DefaultHttpClient(cm);
  }
  
  public void run() {
    while (true) {
      String url = stuffer.next();
      if (url == null) return;

      try {
        long t0 = System.currentTimeMillis();
        
        HttpPut method = new HttpPut(url);
        // ISO-8859-1 turns each char below 256 into one byte, which matches how stuffer read the
        // seed file byte by byte into chars.
        method.setEntity(new ByteArrayEntity((seed + url).getBytes(StandardCharsets.ISO_8859_1))); 
        
        HttpResponse response = client.execute(method);
        long t1 = System.currentTimeMillis();
        System.out.println(id + " " + url + " " + (t1 - t0) + " " + response.getStatusLine());
        method.releaseConnection();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
