/*
 * Robolectric tests that call each QtSysUtils job and check the result against Android's shadowed
 * services: power manager, started activities, the system clock, memory info, telephony, a sticky
 * battery broadcast, and the stubbed contactless reader. ClockShadow stands in for AlarmManager so
 * that what setDateTime hands to the system clock can be read back afterwards.
 */
package ru.quaralix.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QtSysUtilsTest.ClockShadow.class)
public class QtSysUtilsTest {
    /** Robolectric's AlarmManager ignores setTime: this one keeps what it was given. */
    @Implements(AlarmManager.class)
    public static class ClockShadow extends ShadowAlarmManager {
        /**
         * Static, so tests can read the last millis passed to setTime without reaching the shadow
         * instance.
         */
        static long time;

        @Implementation
        protected void setTime(long millis) {
            time = millis;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rebootAndPoweroff() {
        QtSysUtils.reboot(app);
        // A list holding one null means reboot was requested exactly once, with no reason string.
        assertEquals(Collections.singletonList(null), shadowOf(app.getSystemService(PowerManager.class)).getRebootReasons());

        QtSysUtils.poweroff(app);
        Intent shutdown = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.ACTION_REQUEST_SHUTDOWN", shutdown.getAction());
        // The fallback is true, so a false result proves the extra was set to false.
        assertFalse(shutdown.getBooleanExtra("android.intent.extra.KEY_CONFIRM", true));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shutdown.getFlags());
    }

    @Test
    public void uptimeAndBuildDate() {
        // Under Robolectric, sleep advances the fake clock, so the expected uptime is not simply
        // zero.
        SystemClock.sleep(12345);
        assertEquals(Long.toString(SystemClock.elapsedRealtime()), QtSysUtils.uptime());

        TimeZone zone = TimeZone.getDefault();
        try {
            // Fixing UTC keeps the expected string, in dd.MM.yyyy HH:mm:ss form, independent of
            // the host zone; the finally block restores the zone for later tests.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            // Build.TIME is a static final field, so it can only be set through reflection.
            ReflectionHelpers.setStaticField(Build.class, "TIME", 1700000000000L);
            assertEquals("14.11.2023 22:13:20", QtSysUtils.osBuildDate());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void memory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // A shift by 20 gives mebibytes in bytes, so this is 2048 MiB.
        mi.totalMem = 2048L << 20;
        mi.availMem = 512L << 20;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(mi);
        assertEquals(2048L << 20, QtSysUtils.getTotalSystemMemory(app));
        assertEquals(512L << 20, QtSysUtils.getAvailableSystemMemory(app));
    }

    @Test
    public void setDateTime() {
        QtSysUtils.setDateTime(app, 1234567890123L);
        assertEquals(1234567890123L, ClockShadow.time);

        // Month 3 must map to Calendar.MARCH, so QtSysUtils takes months counted from 1.
        assertTrue(QtSysUtils.setDateTime(app, 2024, 3, 15, 10, 20, 30));
        // Milliseconds keep their current value, so whole seconds are compared.
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 15, 10, 20, 30).getTimeInMillis() / 1000,
                ClockShadow.time / 1000);
    }

    @Test
    public void imeiFallsBackToDeviceIdThenAndroidId() {
        // With neither an IMEI nor a device id set, ANDROID_ID is what comes back.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", QtSysUtils.getIMEI(app));

        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setDeviceId("device");
        // An empty IMEI counts as absent, so the device id is returned instead.
        shadowOf(tm).setImei("");
        assertEquals("device", QtSysUtils.getIMEI(app));

        shadowOf(tm).setImei("356938035643809");
        assertEquals("356938035643809", QtSysUtils.getIMEI(app));
    }

    @Test
    public void batteryLevel() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45);
        app.sendStickyBroadcast(battery);
        // With no EXTRA_SCALE, level 45 must yield 50, which matches a scale of 90.
        assertEquals(50.0F, QtSysUtils.getBatteryLevel(app), 0.0F);

        // putExtra changes the same intent, so level 45 stays and 45 / 60 * 100 gives 75.
        app.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_SCALE, 60));
        assertEquals(75.0F, QtSysUtils.getBatteryLevel(app), 0.001F);
    }

    @Test
    public void apduEchoesDataWithStatus() {
        // The header is CLA, INS, P1, P2 and Lc=2, followed by data 3F 00; the stub echoes that
        // data, then 90 00.
        assertArrayEquals(new byte[]{0x3F, 0x00, (byte) 0x90, 0x00},
                QtSysUtils.apdu(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00}));

        // Lc sits at index 4 and data starts at index 5, so data byte 204 becomes answer byte 199,
        // and the length is 200 data bytes plus 2 status bytes.
        byte[] longCommand = new byte[5 + 200];
        longCommand[4] = (byte) 200;
        longCommand[204] = 0x7E;
        byte[] answer = QtSysUtils.apdu(longCommand);
        assertEquals(202, answer.length);
        assertEquals(0x7E, answer[199]);

        // With Lc 0, the expected answer is a single zero byte.
        assertArrayEquals(new byte[1], QtSysUtils.apdu(new byte[]{0x00, (byte) 0xB0, 0x00, 0x00, 0x00}));
    }
}
