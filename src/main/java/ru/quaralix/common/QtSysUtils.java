/*
 * Static device helpers: reboot and shutdown requests, uptime, build date, memory figures, clock
 * setting, a device identifier, battery percentage, and one ISO command exchange with a
 * contactless card through PiccApi. The methods share no state. Most take a Context only to reach
 * a system service. Several catch exceptions and return a fallback instead of throwing, so callers
 * must check for null, false or a one-byte array.
 */
package ru.quaralix.common;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vanstone.trans.api.PiccApi;
import com.vanstone.trans.api.struct.ApduResp;
import com.vanstone.trans.api.struct.ApduSend;
import com.vanstone.utils.ByteUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class QtSysUtils {
    public static void reboot(Context ctx) {
        try {
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            // Any exception, such as a SecurityException when the reboot permission is missing, is
            // only printed, so the caller gets no signal that the reboot failed.
            pm.reboot(null);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void poweroff(Context ctx) {
        try {
            Intent intent = new Intent("android.intent.action.ACTION_REQUEST_SHUTDOWN");
            // The false confirm extra asks for shutdown without a confirmation prompt.
            intent.putExtra("android.intent.extra.KEY_CONFIRM", false);
            // NEW_TASK lets startActivity work when ctx is not an Activity, for example an
            // Application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static String uptime() {
        // Milliseconds since boot, counting deep sleep, as plain decimal text without grouping.
        return String.format("%d", SystemClock.elapsedRealtime());
    }

    public static String osBuildDate() {
        Date buildDate = new Date(Build.TIME);
        // Formats with a 24-hour clock in the device's default time zone, in day.month.year
        // hour:minute:second order.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        return dateFormat.format(buildDate);
    }

    public static long getTotalSystemMemory(Context ctx) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        // totalMem and availMem are both in bytes.
        return mi.totalMem;
    }

    public static long getAvailableSystemMemory(Context ctx) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        return mi.availMem;
    }

    public static void setDateTime(Context ctx, long when) {
        AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // when is in epoch milliseconds; unlike the overload below, a failure here is not caught
        // and reaches the caller.
        alarm.setTime(when);
    }

    public static boolean setDateTime(Context ctx, int year, int month, int day, int hour, int minute, int second) {
        boolean result;

        try {
            Calendar alarmTimer = Calendar.getInstance();
            // Calendar months are zero-based, so callers pass 1 to 12; month 3 becomes index 2,
            // which is March. The millisecond field keeps its current value because set does not
            // clear it.
            alarmTimer.set(year, month-1, day, hour, minute, second);
            AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            alarm.setTime(alarmTimer.getTimeInMillis());
            result = true;
        }
        catch(Exception e) {
            result = false;
            Log.e("GH_LOG", e.toString());
        }

        return result;
    }

    public static String getIMEI(Context ctx) {
        // Tries getImei, then getDeviceId, then ANDROID_ID, each only while the result is still
        // null or empty; returns null if every step fails.
        String result = null;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager != null) {
                try {
                    result = telephonyManager.getImei();
                }
                catch(Exception e) {

                }
                if((result == null) || (result.length() == 0)) {
                    try {
                        result = telephonyManager.getDeviceId();
                    }
                    catch(Exception e) {

                    }
                }
            }

            if((result == null) || (result.length() == 0)) {
                result = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        catch(Exception e) {

        }

        return result;
    }

    public static float getBatteryLevel(Context ctx) {
        float result;

        // A null receiver returns the sticky ACTION_BATTERY_CHANGED intent without registering
        // anything.
        Intent batteryIntent = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if((level != -1) && (scale != -1)) {
            // The float cast avoids integer division: level 45, scale 100 gives 45.0, and level 3,
            // scale 4 gives 75.0.
            result = ((float) level / scale) * 100.0F;
        }
        else {
            result = 50.0F;
        }

        return result;
    }

    public static byte[] apdu(byte[] data) {
        // A one-byte zero array is the fallback result for short input, exceptions and an all-zero
        // status.
        byte[] res = new byte[1];

        try {
            ApduSend ApduSend;
            ApduResp ApduResp;
            byte[] realdataBuffer;
            byte[] AnsBuffer;
            int writePos;

            // байты 0-3 - заголовок команды, байт 4 - Lc, остальное - данные
            ApduSend = new ApduSend();
            // Input shorter than 4 bytes throws here, and the catch below turns that into the
            // fallback.
            ApduSend.Command[0] = data[0];
            ApduSend.Command[1] = data[1];
            ApduSend.Command[2] = data[2];
            ApduSend.Command[3] = data[3];

            // Input of 5 bytes or fewer is never sent to the card and returns the fallback.
            if(data.length > 5) {
                // Turns the signed Lc byte into 0 to 255. For (byte)0xC8, which is -56, masking
                // gives 0x48, and the negative sign adds 0x80 back, giving 200.
                int lc = data[4] & 0x7F;
                if(data[4] < 0) {
                    lc |= 0x80;
                }

                ApduSend.setLc((short) lc);
                // Lc comes from byte 4, not from the real data length, and Le is fixed at 256.
                ApduSend.setLe((short) 256);

                // Copies the bytes after Lc; a 9-byte input yields 4 data bytes.
                realdataBuffer = new byte[data.length - 5];

                writePos = 0;
                for (int i = 5; i < data.length; i++) {
                    realdataBuffer[writePos] = data[i];
                    writePos++;
                }

                ByteUtils.memcpy(ApduSend.DataIn, realdataBuffer);
                ApduResp = new ApduResp();
                PiccApi.PiccIsoCommand_Api(ApduSend, ApduResp);

                Log.w("APDU", "ANS: " + ApduResp.sWA + " " + ApduResp.sWB +  " " +  ApduResp.readCardDataOk + " " + data.length);

                // ответ: данные карты и два байта статуса SW1 SW2
                AnsBuffer = new byte[ApduResp.lenOut + 2];
                // Copies lenOut+2 bytes from dataOut, then the last two are overwritten with the
                // status. With lenOut 3 the answer is 5 bytes: 3 data bytes, then SW1 and SW2.
                for (int i = 0; i < AnsBuffer.length; i++) {
                    AnsBuffer[i] = ApduResp.dataOut[i];
                }

                AnsBuffer[AnsBuffer.length - 2] = ApduResp.sWA;
                AnsBuffer[AnsBuffer.length - 1] = ApduResp.sWB;
                res = AnsBuffer;

                // A status of 00 00 counts as a failure and discards the answer built above.
                if ((ApduResp.sWA == 0x00) && (ApduResp.sWB == 0x00)) {
                    Log.d("a90fn", "Exec error A and B = 0");
                    return new byte[1];
                }
            }
        } catch (Exception e){
            // The error is only logged, and the method returns the fallback.
            Log.d("APDU",e.toString());
        }

        return res;
    }
}
