/*
 * Robolectric tests of the ShanyanModule that ShanyanPackage creates. They run through a
 * HostContext, which records each promise settlement in calls and each emitted event in events.
 * The first test checks the code that init and prePhoneNum settle with for an empty and a
 * non-empty app key, then that the manager's show opens a DefaultProView dialog. The second opens
 * the auth page, collects its visible texts and login button, then clicks login, dismisses the
 * page, reopens it and presses back, checking the emitted events.
 */
package com.dalvetia.lib.shanyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.AuthPageActivity;
import com.dalvetia.lib.shanyan.view.DefaultProView;
import com.example.host.HostContext;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShanyanModuleTest {
    private final HostContext host = new HostContext();
    /**
     * JUnit makes a new instance for every test, so each test gets its own host, and call and
     * event counts start at 1.
     */
    private final ShanyanModule module = host.module(new ShanyanPackage(), "ShanyanModule");

    private String resolvedCode(int call) {
        // The first argument of the recorded settlement is read as a map, so this works only when
        // the module settles with a map.
        return ((ReadableMap) host.call(call)[0]).getString("code");
    }

    @Test
    public void initAndPrefetchResolveTheSdkResult() {
        // Each promise records exactly one entry, so init and prePhoneNum are calls 1 and 2, then
        // 3 and 4 after the second init.
        module.init("", new JavaOnlyMap(), host.promise());
        assertNotEquals("1000", resolvedCode(1));
        module.prePhoneNum(host.promise());
        assertNotEquals("1000", resolvedCode(2));
        module.init("app-key", new JavaOnlyMap(), host.promise());
        assertEquals("1000", resolvedCode(3));
        module.prePhoneNum(host.promise());
        assertEquals("1000", resolvedCode(4));

        ShanYanManager.getIns().show();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DefaultProView);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private Activity openPage() {
        module.startAuthPage(JavaOnlyMap.of("isDark", true));
        // startAuthPage only starts an intent, so the test builds the activity from that intent
        // and takes it through setup itself.
        return Robolectric.buildActivity(AuthPageActivity.class,
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /**
     * Depth first; a Button is also a TextView, so the login button lands in the list.
     */
    private static void texts(View view, List<TextView> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void authPageShowsTheDefaultsAndReportsLoginAndBack() {
        module.init("app-key", JavaOnlyMap.of("themeColor", "orange-ish"), host.promise());
        // Waits for init's promise to settle before the page is opened.
        host.call(1);
        Activity page = openPage();
        ShadowLooper.idleMainLooper();
        List<TextView> texts = new ArrayList<>();
        texts(page.getWindow().getDecorView(), texts);
        StringBuilder shown = new StringBuilder();
        Button login = null;
        for (TextView text : texts) {
            shown.append(text.getText()).append('|');
            // Keeps the last Button in traversal order.
            login = text instanceof Button ? (Button) text : login;
        }
        // The joined text is the failure message; each text ends in '|', so this matches a text
        // that ends with that string.
        assertTrue(shown.toString(), shown.toString().contains("xprj|"));
        assertTrue(shown.toString(), shown.toString().contains("《隐私政策》和《服务协议》"));
        // Android's colour parser doesn't accept "orange-ish", yet the button is still expected to
        // be a solid colour of this value.
        assertEquals(0xFFFF5500, ((ColorDrawable) login.getBackground()).getColor());

        login.performClick();
        Object[] event = host.event(1);
        assertEquals("AuthEventReminder", event[0]);
        assertEquals("1000", ((ReadableMap) event[1]).getString("code"));
        assertFalse(((ReadableMap) event[1]).getString("data").isEmpty());

        module.dismiss();
        assertTrue(page.isFinishing());
        // A second page is opened because the first was finished by dismiss; its back press is the
        // second event, with code "1011".
        openPage().onBackPressed();
        assertEquals("1011", ((ReadableMap) host.event(2)[1]).getString("code"));
    }
}
