/*
 * Builds a static list of URLs under a base URL, one for every a/b/c triple below n, then starts
 * two WorkerThreads that drain the list through the synchronized next(). main reads the base URL,
 * a seed file and n from the arguments. The constructor must run before the threads start, since
 * next() reads the list it fills. main then joins each thread in turn.
 */
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class stuffer {
    private int maxObj;
    private static List<String>urls;
    
    public stuffer(String baseUrl, int maxObj) {
        this.maxObj = maxObj;
        
        // The list is static, so constructing another stuffer replaces the list that next()
        // serves.
        urls = new ArrayList<String>();
        
        // The loops give maxObj cubed URLs. With maxObj 2 they run from
        // baseUrl/0/0/0/ds1/fcr:content to baseUrl/1/1/1/ds1/fcr:content, eight in all, and zero
        // or a negative value gives none.
        for (int a = 0; a < maxObj; a++)
        {
          for (int b = 0; b < maxObj; b++)
          {
            for (int c = 0; c < maxObj; c++)
            {
             urls.add(baseUrl + "/" + a + "/" + b + "/" + c + "/ds1/fcr:content");
            }
          }
        }
    }
    
    //returns next url to work on
    public static synchronized String next()
    {
      //if there are URLs left return them, otherwise return null
      if (urls.size() > 0)
      {
        // Removing from the front hands URLs out in build order, and the lock keeps two workers
        // from taking the same URL.
        return urls.remove(0);
      }
      else {
        return null;
      }
    }
    
    public static void main(String[] args) throws Exception {
        String baseUrl = null;
        String seed = null;
        int maxObj = -1;

        try {
            baseUrl = args[0];
            
            StringBuffer b = new StringBuffer();
            FileInputStream fis = new FileInputStream(new File(args[1]));
            
                       
            int ch = -1;

            while ((ch = fis.read()) != -1)
            {
              b.append((char)ch);
            }
            
            fis.close();
             
            seed = b.toString();
            
            maxObj = Integer.parseInt(args[2]);
            
            System.out.println("baseURL: " + baseUrl);
            System.out.println("maxObj: " + maxObj);
        } catch (Exception e) {
            System.err.println("Usage: stuffer [url] [seed file] [n]");
            e.printStackTrace();
            System.exit(1);
        }

        stuffer fr = new stuffer(baseUrl, maxObj);

        int nthreads = 2;

        List<WorkerThread> threads = new ArrayList<WorkerThread>();
        for (int i = 0; i < nthreads; i++) {
            WorkerThread t = new WorkerThread(i, fr, seed);
            t.start();
            threads.add(t);
        }

        for (int i = 0; i < threads.size(); i++) {
            threads.get(i).join();
            
            System.out.println("Thread " + i + " finished");
        }
    }
}
