/*
 * Robolectric checks of InputHelper and InputWidget inside a launched GameActivity. Keyboard
 * events are simulated by shrinking the display height and dispatching a global layout. The
 * expected notifications are then read back through NativeSide.last. Most InputHelper calls are
 * followed by idleMainLooper so their main-thread work has run before asserting. Each test starts
 * with an empty notification record and ends with any widget closed.
 */
package com.rentatix.common.input;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.rentatix.common.ShadowNative;
import com.synelia.empirewar.GameActivity;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static com.synelia.empirewar.NativeSide.crashLogHas;
import static com.synelia.empirewar.NativeSide.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class InputHelperTest {
    private GameActivity activity;

    @Before
    public void launch() {
        // Empties the notification record, so last() sees only this test's notifications.
        ShadowNative.reset();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void close() {
        // Closes any widget a test left open and lets the removal run, so widget() finds none in
        // the next test.
        InputHelper.closeEditText();
        idleMainLooper();
    }

    /**
     * Robolectric keeps the device's system bars across tests, so each test that sets them sets
     * them back. The window takes the new insets on the resize that follows.
     */
    private void setNavigationBar(String behavior) throws Exception {
        // SystemUi is reached by reflection, and the behavior is picked by its enum constant's
        // name, e.g. "THREE_BUTTON_NAVIGATION".
        Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callStaticMethod(systemUi, "systemUiForDefaultDisplay"),
                "setNavigationBarBehavior", ClassParameter.from(Class.forName(systemUi.getName() + "$NavigationBarBehavior"),
                        ReflectionHelpers.getStaticField(systemUi, behavior)));
        ((ShadowViewRootImpl) Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
        idleMainLooper();
    }

    /**
     * The window's visible frame ends at that height, below it the keyboard, as on a phone.
     */
    private void layOutWithVisibleHeight(int height) {
        // The display height is changed first, and the global layout dispatched after, so layout
        // listeners see the new visible frame.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setHeight(height);
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
    }

    private InputWidget widget() {
        InputWidget found = null;
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Scans only the content view's direct children; a second InputWidget fails the assertion,
        // catching a widget left over from an earlier open.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof InputWidget) {
                assertNull("one widget only", found);
                found = (InputWidget) content.getChildAt(i);
            }
        }
        return found;
    }

    @Test
    public void keyboardChangesReachTheNativeSide() throws Exception {
        // Of 470, 170 stay visible, so the expected keyboard height is 470 − 170 = 300, and its
        // width is the full 320.
        layOutWithVisibleHeight(170);
        JSONObject keyboard = new JSONObject(last(InputHelper.UI_KEYBOARD_DID_SHOW));
        assertEquals(320, keyboard.getInt("screen_width"));
        assertEquals(470, keyboard.getInt("screen_height"));
        assertEquals(320, keyboard.getInt("width"));
        assertEquals(300, keyboard.getInt("height"));

        // Restoring the full 470 must produce the hide notification.
        layOutWithVisibleHeight(470);
        assertNotNull(last(InputHelper.UI_KEYBOARD_DID_HIDE));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void navigationBarIsNoKeyboard() throws Exception {
        setNavigationBar("THREE_BUTTON_NAVIGATION");
        try {
            // Under xxhdpi the three-button bar reports 144 as its stable bottom inset.
            int bar = activity.getWindow().getDecorView().getRootWindowInsets().getStableInsetBottom();
            assertEquals(144, bar);
            // A visible frame that ends at the bar's top must not count as a keyboard.
            layOutWithVisibleHeight(1410 - bar);
            assertNull(last(InputHelper.UI_KEYBOARD_DID_SHOW));

            // Hiding 600 more must report exactly 600, so the bar's 144 is never added to the
            // keyboard height.
            layOutWithVisibleHeight(1410 - bar - 600);
            assertEquals(600, new JSONObject(last(InputHelper.UI_KEYBOARD_DID_SHOW)).getInt("height"));
            layOutWithVisibleHeight(1410 - bar);
            assertNotNull(last(InputHelper.UI_KEYBOARD_DID_HIDE));
        } finally {
            // Runs in finally because the bar setting would otherwise carry into later tests.
            setNavigationBar("NO_NAVIGATION_BAR");
        }
    }

    @Test
    public void editTextTakesTheTextAndTellsTheNativeSide() {
        // "abc" with a cap of 20 gives "3/20"; with no keyboard the widget's bottom sits at the
        // screen bottom, 470.
        InputHelper.openEditText("abc", 20);
        idleMainLooper();
        InputWidget widget = widget();
        assertEquals("abc", widget.getEditText().getText().toString());
        assertEquals("3/20", widget.getTextView().getText().toString());
        assertEquals(470 - InputHelper.widgetHeight, (int) widget.getY());

        // Text set from code goes through the TextWatcher, so both the counter and the update
        // notification change.
        widget.getEditText().setText("abcd");
        assertEquals("abcd", last(InputHelper.UI_INPUT_TEXT_UPDATED));
        assertEquals("4/20", widget.getTextView().getText().toString());
        // Only IME_ACTION_DONE posts the done notification, with the field's current text.
        widget.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("abcd", last(InputHelper.UI_INPUT_TEXT_DONE));
        widget.getEditText().requestFocus();
        assertNotNull(last(InputHelper.UI_INPUT_GOT_FOCUS));

        // The new cap applies to later input: "xyz" is cut to "xy".
        InputHelper.setMaxLength(2);
        idleMainLooper();
        widget.getEditText().setText("xyz");
        assertEquals("xy", widget.getEditText().getText().toString());

        // Hiding leaves the widget in the tree as INVISIBLE, so showing it again reuses the same
        // view.
        InputHelper.hideEditText();
        idleMainLooper();
        assertEquals(View.INVISIBLE, widget.getVisibility());
        InputHelper.showEditText();
        idleMainLooper();
        assertEquals(View.VISIBLE, widget.getVisibility());

        // A keyboard leaving 170 visible moves the widget so its bottom sits at 170.
        layOutWithVisibleHeight(170);
        assertEquals(170 - InputHelper.widgetHeight, (int) widget.getY());

        InputHelper.closeEditText();
        idleMainLooper();
        // Closing removes the widget from the content view.
        assertNull(widget());
        InputHelper.openEditText(null, 10);
        idleMainLooper();
        // Opening again with null text builds a new, visible widget instead of reusing the closed
        // one.
        assertNotSame(widget, widget());
        assertEquals(View.VISIBLE, widget().getVisibility());
    }

    @Test
    public void softKeyboardFollowsTheWidget() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        InputHelper.openEditText();
        InputHelper.openKeyboard();
        idleMainLooper();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        InputHelper.closeKeyboard();
        idleMainLooper();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // Not followed by idleMainLooper, so focus and keyboard must already be in place when
        // adjustKeyboard returns.
        InputHelper.adjustKeyboard();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertTrue(widget().getEditText().hasFocus());
    }

    @Test
    public void copyToClipboardTrimsTheText() {
        // Surrounding spaces are dropped, and the clip's label is the app's package name.
        InputHelper.copyToClipboard("  hi  ");
        idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getPackageName(), clipboard.getPrimaryClip().getDescription().getLabel().toString());
    }

    @Test
    public void inputCallsLeaveLogEvents() throws Exception {
        // Registers a keyboard as both the default and the only enabled input method, and installs
        // its package with version name 2.1.
        InputMethodInfo keyboard = new InputMethodInfo("com.example.keyboard", "com.example.keyboard.Service", "Keyboard", null);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, keyboard.getId());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(keyboard));
        PackageInfo keyboardPackage = new PackageInfo();
        keyboardPackage.packageName = "com.example.keyboard";
        keyboardPackage.versionName = "2.1";
        shadowOf(activity.getPackageManager()).installPackage(keyboardPackage);

        InputHelper.openEditText();
        idleMainLooper();
        assertTrue(crashLogHas("input: open_edit_text"));
        // crashLogHas matches a prefix, so the JSON is given without its closing brace; org.json
        // writes "/" as "\/", and version_code stays at PackageInfo's default 0.
        assertTrue(crashLogHas("input_method: {\"current\":\"com.example.keyboard\\/.Service\",\"package\":\"com.example.keyboard\","
                + "\"service\":\"com.example.keyboard.Service\",\"version_code\":0,\"version_name\":\"2.1\""));
    }
}
