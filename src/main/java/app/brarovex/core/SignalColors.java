package app.brarovex.core;

public abstract class SignalColors {

   // each range: {type, min, low, high, max, -1}
   // when low < high: within [min, max], at or below low is red, above high is green, otherwise orange
   // when low > high: within [min, max], at or above low is red, below high is green, otherwise orange
   // outside [min, max] is red

   public static final int lanPingRange[] =
           {1, 0, 30, 15, 20000, -1};
   public static final int signalRange[] =
           {2, -100, -75, -67, -2, -1};
   public static final int linkRateRange[] =
           {4, 0, 12, 54, 10000, -1};
   public static final int wanPingRange[] =
           {3,0, 100, 30, 5000, -1};
   public static final int uploadRange[] =
           {11,  0, 2, 10, 1000, -1};
   public static final int downloadRange[] =
           {12,  0, 2, 10, 1000, -1};
   public static final int throughputRange[] =
           {13,  0, 100,30, 5000, -1};
   public static final int progressRangeA[] = {21, 0, 20,50, 100, -1};
   public static final int progressRangeB[] = {22, 0, 20,50, 100, -1};

   public static String colorForRange(int[] range, long value) {
      // When range[2] equals range[3], neither branch matches, so every value is red.
      if (range[3] > range[2] && value >= range[1] && value <= range[4] ) {
         String newColor;
         if (value <= range[2])
            newColor ="#ffff0000" ;
         else
            newColor = "#ffffa500" ;
         // Checked after the red/orange choice so it overrides it. Example with signalRange: -80
         // is red, -70 orange, -60 green, -101 red.
         if (value > range[3])
            newColor = "#ff00ff00" ;
         return newColor;
      }
      else if(range[2] > range[3] && value >= range[1] && value <= range[4]){
         String newColor;
         if (value >= range[2])
            newColor ="#ffff0000" ;
         else
            newColor = "#ffffa500" ;
         // Example with wanPingRange: 120 is red, 50 orange, 20 green, 6000 red.
         if (value < range[3])
            newColor = "#ff00ff00" ;
         return newColor;
      }
      else
         return "#ffff0000" ;
   }

   public static String colorForType(int type, long value){
      // Unknown types, including the progress types 21 and 22, keep this six-digit white with no
      // alpha byte.
      String newColor = "#ffffff";
      // The first matching tag wins, so type codes at index 0 must stay unique.
      if(type == lanPingRange[0]) newColor = colorForRange(lanPingRange, value);
      else if (type == signalRange[0]) newColor = colorForRange(signalRange, value);
      else if (type == wanPingRange[0]) newColor = colorForRange(wanPingRange, value);
      else if (type == uploadRange[0]) newColor = colorForRange(uploadRange, value);
      else if (type == downloadRange[0]) newColor = colorForRange(downloadRange, value);
      else if (type == throughputRange[0]) newColor = colorForRange(throughputRange, value);
      return newColor;
   }

   public static String progressBarColor(int type, int value){
      // Returns a name, not a color code. Example with either range: up to 20 is red, 21 to 50
      // orange, 51 and up green. Unknown types are red.
      String newColor = "progress_bar_red";
      if(type == progressRangeA[0]) {
         if (value > progressRangeA[2]) newColor = "progress_bar_orange";
         if (value > progressRangeA[3]) newColor = "progress_bar_green";
      }
      else if(type == progressRangeB[0]) {
         if (value > progressRangeB[2]) newColor = "progress_bar_orange";
         if (value > progressRangeB[3]) newColor = "progress_bar_green";
      }
      return newColor;
   }

   /**
    * Casts 1/2 IEEE 802.11 channel frequency in MHz to channel number.
    *
    * @param freq
    *           IEEE 802.11 channel frequency in MHz
    * @return IEEE 802.11 channel number, or 0 if no such channel exist
    */
   public static int channelFromFrequency(int freq) {
      // Only exact centre frequencies match. The listed pairs follow (freq - 2407) / 5 and (freq -
      // 5000) / 5, e.g. 2437 gives 6 and 5180 gives 36. Others, such as 2484, give 0.
      int chan = 0;

      if (freq == 2412) // 2.412GHz
         chan = 1;
      else if (freq == 2417) // 2.417GHz
         chan = 2;
      else if (freq == 2422) // 2.422GHz
         chan = 3;
      else if (freq == 2427) // 2.427GHz
         chan = 4;
      else if (freq == 2432) // 2.432GHz
         chan = 5;
      else if (freq == 2437) // 2.437GHz
         chan = 6;
      else if (freq == 2442) // 2.442GHz
         chan = 7;
      else if (freq == 2447) // 2.447GHz
         chan = 8;
      else if (freq == 2452) // 2.452GHz
         chan = 9;
      else if (freq == 2457) // 2.457GHz
         chan = 10;
      else if (freq == 2462) // 2.462GHz
         chan = 11;
      else if (freq == 2467) // 2.467GHz
         chan = 12;
      else if (freq == 2472) // 2.472GHz
         chan = 13;

      // 5GHz
      else if (freq == 5180) // 5.180GHz
         chan = 36;
      else if (freq == 5200) // 5.200GHz
         chan = 40;
      else if (freq == 5220) // 5.220GHz
         chan = 44;
      else if (freq == 5240) // 5.240GHz
         chan = 48;
      else if (freq == 5260) // 5.260GHz
         chan = 52;
      else if (freq == 5280) // 5.280GHz
         chan = 56;
      else if (freq == 5300) // 5.300GHz
         chan = 60;
      else if (freq == 5320) // 5.320GHz
         chan = 64;
      else if (freq == 5500) // 5.500GHz
         chan = 100;
      else if (freq == 5520) // 5.520GHz
         chan = 104;
      else if (freq == 5540) // 5.540GHz
         chan = 108;
      else if (freq == 5560) // 5.560GHz
         chan = 112;
      else if (freq == 5580) // 5.580GHz
         chan = 116;
      else if (freq == 5600) // 5.600GHz
         chan = 120;
      else if (freq == 5620) // 5.620GHz
         chan = 124;
      else if (freq == 5640) // 5.640GHz
         chan = 128;
      else if (freq == 5660) // 5.660GHz
         chan = 132;
      else if (freq == 5680) // 5.680GHz
         chan = 136;
      else if (freq == 5700) // 5.700GHz
         chan = 140;
      else if (freq == 5745) // 5.745GHz
         chan = 149;
      else if (freq == 5765) // 5.765GHz
         chan = 153;
      else if (freq == 5785) // 5.785GHz
         chan = 157;
      else if (freq == 5805) // 5.805GHz
         chan = 161;
      else if (freq == 5825) // 5.825GHz
         chan = 165;

      return chan;
   }

   /**
    * Converts IP address from int to String representation.
    *
    * @param addr
    *           int IP address
    * @return String IP address
    */
   public static String ipToString(int addr) {

      return ((addr & 0xFF) + "." + ((addr >>= 8) & 0xFF) + "."
              + ((addr >>= 8) & 0xFF) + "." + ((addr >>= 8) & 0xFF));
   }


}
