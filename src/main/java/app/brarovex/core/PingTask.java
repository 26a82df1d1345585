/*
 * Runs one ping command in the background and hands the first usable round-trip time to the shared
 * MainActivity.scanController object. onPreExecute marks a ping as running. doInBackground reads
 * the command's output line by line and publishes {start time, ping time}, which onProgressUpdate
 * stores together with a replied flag. onPostExecute or onCancelled then clears the running flag.
 * The process field is shared so the UI-thread callbacks can destroy the ping process.
 */
package app.brarovex.core;

import android.os.AsyncTask;
import android.util.Log;

import com.valrorio.brarovex.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class PingTask extends AsyncTask {

   public String logTag;
   public long startTime;
   /**
    * Written on the background thread when the command starts; it stays null if pb.start() throws.
    */
   public Process process;

   /**
    * Only picks which scanController flags and result fields are touched and which log text is
    * written; parsing and the ping command are the same for every mode.
    */
   public final int mode;


   // runs a single ping and hands the first parsed reply time to MainActivity.scanController.
   // mode 0 - gateway (lan) ping test
   // any other mode - wan ping test
   public PingTask(int modeParam){
      mode = modeParam;
   }

   /// parse time from android ping output. If fails, return -1
   public final Long parsePingTime(String pingOutputLine){
      // -1 is the "no time" result, returned for loopback lines, lines without "time" past index
      // 0, a time of exactly "0", and any parse failure.
      long rc =-1L;
      switch (mode) {
      case 0:
         if (pingOutputLine.contains("127.0.0.1")) {
            rc = -1L;
         } else {
            if(pingOutputLine.indexOf("time") > 0) { // time is part of string
               try {
                  String strTime = "";
                  strTime = pingOutputLine.substring(pingOutputLine.indexOf("time") + 5);
                  String timeVal = strTime.substring(0, strTime.indexOf("ms"));
                  String trimmedTimeVal = timeVal.trim();
                  // An exact "0" gives -1, but a sub-millisecond value such as "0.5" truncates to
                  // 0 and is returned as 0.
                  if(!trimmedTimeVal.equals("0")){
                     Double dblTime = Double.parseDouble(trimmedTimeVal);
                     rc = dblTime.longValue();
                  }
               } catch (Exception ex) {
                  String msg = "parsePing exception " + ex;
                  Log.e(logTag, msg);
               }
            }
         }
         break;

      // Same parsing as case 0.
      default:
         if (pingOutputLine.contains("127.0.0.1")) {
            rc = -1L;
         } else {
            if(pingOutputLine.indexOf("time") > 0) { // time is part of string
               try {
                  String strTime = "";
                  strTime = pingOutputLine.substring(pingOutputLine.indexOf("time") + 5);
                  String timeVal = strTime.substring(0, strTime.indexOf("ms"));
                  String trimmedTimeVal = timeVal.trim();
                  if(!trimmedTimeVal.equals("0")){
                     Double dblTime = Double.parseDouble(trimmedTimeVal);
                     rc = dblTime.longValue();
                  }
               } catch (Exception ex) {
                  String msg = "parsePing exception " + ex;
                  Log.e(logTag, msg);
               }
            }
         }
         break;
      }
      return rc;
   }

   @Override
   // params[0] = host to ping
   // publishes {startTime, pingTime} for the first reply whose time could be parsed.
   // always returns {startTime, -1}

   public final Object doInBackground(Object[] paramsObjects) {
      String[] params = (String[]) paramsObjects;
      switch (mode) {
         case 0:
         // This local shadows the startTime field set in onPreExecute; the value published and
         // returned is this background-thread reading.
         long startTime = System.currentTimeMillis();
         BufferedReader br = null;
         try {
            String pingLine;
            Log.d(logTag , "starting pingLanAsyncTask " + params[0] );
            // -A is adaptive ping and -w 2 is a two-second deadline, so the command ends by itself
            // and readLine eventually returns null.
            String[] command = {"ping", "-A", "-w", "2", params[0]};
            // Merging stderr sends error output through the same loop and the same filter as
            // normal replies.
            ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
            process = pb.start();
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            while ((pingLine = br.readLine()) != null) {
               // the summary line also holds "time", so it is skipped
               if (isCancelled()) break;
               if (pingLine.contains("transmitted,")) continue;
               if (pingLine.contains("127.0.0.1") || pingLine.indexOf("time") != -1) {

                  Long[] values = new Long[]{startTime, -1L};
                  values[1] = parsePingTime(pingLine);
                  if (values[1] != -1L) {
                     // Delivers values to onProgressUpdate on the UI thread; the break after it
                     // means at most one result is published per task.
                     publishProgress(values);
                     break;
                  }
               }
            }
         } catch (Exception ex) {
            String msg = "ping lan Exception making process ping " + ex;
            Log.e(logTag, msg);
         } finally {
            try {
               br.close();
            } catch (Exception ex){
               LogUtils.logError("Exception in the finally block closing br ", ex, logTag);
            }
            try {
               process.destroy();
            } catch (Exception ex){
               LogUtils.logError("Exception in the finally block destroying process ", ex, logTag);
            }
         }
         // onPostExecute casts this to long[] but does not read its values.
         return new long[]{startTime, -1L};

      // Same steps as case 0, with WAN log text.
      default:
         startTime = System.currentTimeMillis();
         br = null;
         try {
            String pingLine;
            Log.d(logTag , "starting pingWanAsyncTask " + params[0] );
            String[] command = {"ping", "-A", "-w", "2", params[0]};
            ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
            process = pb.start();
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            while ((pingLine = br.readLine()) != null) {
               // the summary line also holds "time", so it is skipped
               if (isCancelled()) break;
               if (pingLine.contains("transmitted,")){
                  continue;
               }
               if (pingLine.contains("127.0.0.1") || pingLine.indexOf("time") != -1) {

                  Long[] values = new Long[]{startTime, -1L};
                  values[1] = parsePingTime(pingLine);
                  if (values[1] != -1L) {
                     publishProgress(values);
                     break;
                  }
               }
            }
         } catch (Exception ex) {
            String msg = "ping wan Exception making process ping " + ex;
            Log.e(logTag, msg);
         } finally {
            try {
               br.close();
            } catch (Exception ex){
               LogUtils.logError("Exception in the finally block closing br ", ex, logTag);
            }
            try {
               process.destroy();
            } catch (Exception ex){
               LogUtils.logError("Exception in the finally block destroying process ", ex, logTag);
            }
         }

         return new long[]{startTime, -1L};

      }
   }

   @Override
   public final void onCancelled() {
      // Under AsyncTask, onCancelled runs in place of onPostExecute after a cancel, so the running
      // flag set in onPreExecute is cleared on either path.
      switch (mode) {
         case 0:
         try {
            process.destroy();
         } catch (Exception ex){
            String msg = "onCancelled Exception destroying process " + ex;
            Log.e(logTag, msg);
         }
         MainActivity.scanController.gatewayPingRunning = false;
         break;

      default:
         // Other modes clear only the flag here; stopping their process is left to the finally
         // block in doInBackground.
         MainActivity.scanController.iperfServerPingRunning = false;
         break;
      }
   }

   @Override
   public final void onPostExecute(Object longParam) {
      // values is not used; only mode decides what happens here.
      long[] values = (long[]) longParam;
      switch (mode) {
         case 0:
         cancel(true);
         try {
            process.destroy();
         } catch (Exception ex){
            String msg = "onPostExecute Exception destroying process " + ex;
            Log.e(logTag, msg);
         }
         MainActivity.scanController.gatewayPingRunning = false;
         break;

      default:

         MainActivity.scanController.iperfServerPingRunning= false;
         break;
      }
   }

   @Override
   public final void onPreExecute() {
      switch (mode) {
         case 0:
         // Runs on the UI thread before doInBackground, so the running flag is already set when
         // background work starts.
         startTime = System.currentTimeMillis();
         MainActivity.scanController.gatewayPingRunning = true;
         break;

      default:
         startTime = System.currentTimeMillis();
         MainActivity.scanController.iperfServerPingRunning = true;
         break;
      }
   }

   @Override
   // values[1] = ping time
   // stores {current time, ping time} for the monitor screen

   public final void onProgressUpdate(Object[] longParam2) {
      Long[] values = (Long[]) longParam2;
      // Mode 0 writes the instance pingResults and sets gatewayPingReplied. Other modes write the
      // static wanPingResults and set iperfServerPingReplied.
      switch (mode) {
         case  0:
            try {
               // Stores the time the reply is handled, not values[0]. For example, a 3 ms reply
               // handled at time T gives {T, 3}.
               long[] result = new long[]{System.currentTimeMillis(), values[1]};

               MonitorFragment monitorFragment = MainActivity.scanController;
               monitorFragment.pingResults = result;
               monitorFragment.gatewayPingReplied = true;
            }

            catch (Exception ex) {
               String msg = "failed to write pingLanAsyncTask result to monitorFragment" + ex;
               Log.e(logTag, msg);
            }
            break;

         default:
            try {
               long[] result = new long[]{System.currentTimeMillis(), values[1]};
               MonitorFragment.wanPingResults = result;
               MonitorFragment screen = MainActivity.scanController;
               screen.iperfServerPingReplied = true;
            }
            catch (Exception ex) {
               String msg = "failed to write pingWanAsyncTask result to monitorFragment" + ex;
               Log.e(logTag, msg);
            }

            break;
      }
      }
   }
