package ru.quaralix.common;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The start: does what the native Qt side does through JNI, calling each QtSysUtils job once with the
 * application's context, and prints what each returns. Run it with mvn -q test -Dtest=QtHostExample.
 */
@RunWith(RobolectricTestRunner.class)
public class QtHostExample {
    @Test
    public void run() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The terminal keeps a sticky battery broadcast; Robolectric's device has none until it is sent.
        ctx.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));

        QtSysUtils.reboot(ctx);
        System.out.println("reboot: requested");
        QtSysUtils.poweroff(ctx);
        System.out.println("poweroff: requested");
        System.out.println("uptime: " + QtSysUtils.uptime());
        System.out.println("osBuildDate: " + QtSysUtils.osBuildDate());
        System.out.println("getTotalSystemMemory: " + QtSysUtils.getTotalSystemMemory(ctx));
        System.out.println("getAvailableSystemMemory: " + QtSysUtils.getAvailableSystemMemory(ctx));
        QtSysUtils.setDateTime(ctx, System.currentTimeMillis());
        System.out.println("setDateTime(millis): done");
        System.out.println("setDateTime(fields): " + QtSysUtils.setDateTime(ctx, 2026, 12, 17, 12, 0, 0));
        System.out.println("getIMEI: " + QtSysUtils.getIMEI(ctx));
        System.out.println("getBatteryLevel: " + QtSysUtils.getBatteryLevel(ctx));
        byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00};
        System.out.println("apdu " + Arrays.toString(select) + ": " + Arrays.toString(QtSysUtils.apdu(select)));
    }
}
