/*
 * Small checks on SDK utilities: AES decryption compared against the JDK's own cipher,
 * aspect-ratio measuring, margin layout params, network state from the shadowed
 * ConnectivityManager, and DeviceInfoStore's setters. Each test builds its own inputs. The
 * DeviceInfoStore test first clears the singleton by reflection so it starts from a new store.
 */
package com.galdenix.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.welnetra.base.component.AppContextHolder;
import com.welnetra.base.data.DeviceInfoStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AesUtils, MeasureUtils, LayoutParamsFactory, NetworkUtils and DeviceInfoStore.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void aesDecryptsWhatTheJdkEncryptedUnderThePaddedKey() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The JDK encrypts under "secret" padded with '0' characters, while decryptString gets
        // only "secret", so it has to pad the key the same way.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("secret00000000000000000000000000".getBytes("UTF-8"), "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal("hello offers".getBytes("UTF-8"))) {
            // Each byte becomes two uppercase hex digits, so a byte of 0x0A is written as "0A".
            hex.append(String.format("%02X", b));
        }
        assertEquals("hello offers", AesUtils.decryptString(hex.toString(), "secret"));
    }

    @Test
    public void measureKeepsTheAspectRatio() {
        int exactly = View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY);
        // For 16:9 with width exactly 1600, the height becomes 1600 * 9 / 16 = 900, also EXACTLY;
        // a spec of 0 marks the side to derive.
        MeasureUtils.MeasureResult result = MeasureUtils.computeMeasureSpec(16, 9, exactly, 0);
        assertEquals(900, View.MeasureSpec.getSize(result.height));
        assertEquals(View.MeasureSpec.EXACTLY, View.MeasureSpec.getMode(result.height));
        // The other way round, a height of 90 gives a width of 90 * 16 / 9 = 160.
        result = MeasureUtils.computeMeasureSpec(16, 9, 0, View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY));
        assertEquals(160, View.MeasureSpec.getSize(result.width));
    }

    @Test
    public void marginsAreLeftTopRightBottom() {
        FrameLayout.LayoutParams all = LayoutParamsFactory.createMarginParams(1, 2, Gravity.CENTER, 3, 4, 5, 6);
        assertEquals("3 4 5 6", all.leftMargin + " " + all.topMargin + " " + all.rightMargin + " " + all.bottomMargin);
        // The two-margin form sets left and top and leaves right and bottom at 0.
        FrameLayout.LayoutParams two = LayoutParamsFactory.createMarginParams(1, 2, Gravity.CENTER, 3, 4);
        assertEquals("3 4 0 0", two.leftMargin + " " + two.topMargin + " " + two.rightMargin + " " + two.bottomMargin);
    }

    @Test
    public void networkIsConnectedOnlyWithAnActiveConnectedNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric starts with an active connected network; clearing the active network info
        // makes the check false.
        assertTrue(NetworkUtils.isNetworkConnected(context));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkConnected(context));
    }

    @Test
    public void deviceInfoIgnoresEmptyValues() throws Exception {
        Field instance = DeviceInfoStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the static instance so the getInstance below builds a fresh store.
        instance.set(null, null);
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        DeviceInfoStore store = DeviceInfoStore.getInstance();
        assertEquals("", store.getGadId());
        store.setDeviceName("d-1");
        // An empty name and a null serial are ignored, so the name stays d-1 and the serial stays
        // unset.
        store.setDeviceName("");
        store.setSerialNumber(null);
        assertEquals("d-1", store.getDeviceName());
        assertEquals(null, store.getSerialNumber());
    }
}
