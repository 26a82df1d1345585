/*
 * Picks a reachable target off the UI thread. onPreExecute sets
 * scanController.reachabilityRunning, and doInBackground tries TCP connections to the given hosts
 * in order. onPostExecute then clears the flag and writes the result to
 * MainActivity.reachableTarget. The previous MainActivity.reachableTarget is the fallback when no
 * host connects, so a run with no success leaves it unchanged.
 */
package app.brarovex.core;

import android.os.AsyncTask;
import android.util.Log;

import com.valrorio.brarovex.MainActivity;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

// tries each target on port 5001 and keeps the first one that accepts a connection
public final class ReachabilityTask extends AsyncTask {

   public final String logTag = "SelectIperfTargetAsyncTask";

   // returns reachable target
   @Override
   public final Object doInBackground(Object[] params) {
      String reachableTarget = MainActivity.reachableTarget;
      String paramList = "";
      // Casts the whole array to String[], so execute must be given String arguments.
      for(int k=0; k < params.length; k++){
         paramList = paramList + "  " + k + "-" + ((String[]) params)[k];
      }
      String msg = "starting reachability test with params " + paramList;
      Log.v(logTag, msg);

      for(int i=0; i < params.length; i++){
         // Null and empty entries are skipped without a connection attempt.
         if(params[i] != null && !((String) params[i]).equalsIgnoreCase("") ) {
            Socket sock = new Socket();
            try {
               long testStart = System.currentTimeMillis();
               SocketAddress sockaddr = new InetSocketAddress(
                       ((String[])params)[i], (5001));
               // Each unreachable host can hold the loop for about five seconds before the next
               // one is tried.
               int timeoutMs = 5000;
               sock.connect(sockaddr, timeoutMs);
               long testTime = System.currentTimeMillis() - testStart;
               Log.v(logTag, "testing reachability _" + ((String[])params)[i] + "_ " +
                       " true " + " took " + testTime);
               reachableTarget =((String[])params)[i] ;
               break;
            } catch (Exception ex) {
               Log.w(logTag, "Exception testing reachability " + ex + "  " + params[i]);
            } finally {
               // The socket only proves reachability, so it is closed after success and failure
               // alike; close errors are ignored.
               try { sock.close(); } catch (Exception ex) { }
            }
         }
      }
      Log.v(logTag, "returning reachable target _" + reachableTarget + "_");
      return reachableTarget;
   }


   @Override
   public final void onPostExecute(Object selectTargetResult) {
      String target = (String) selectTargetResult;
      MonitorFragment monitorFragment = MainActivity.scanController;
      monitorFragment.reachabilityRunning = false;
      MainActivity.reachableTarget = target;
   }

   @Override
   public final void onPreExecute() {
      MonitorFragment monitorFragment = MainActivity.scanController;
      monitorFragment.reachabilityRunning = true;
   }
}
