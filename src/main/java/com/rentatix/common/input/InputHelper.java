/*
 * Bridges the native game layer and an on-screen InputWidget text field, and reports soft-keyboard
 * changes back to native code. init stores the activity and root view and registers two
 * global-layout listeners. One repositions the widget when the window height or visible bottom
 * changes; the other measures how much of the screen bottom is hidden and posts keyboard show or
 * hide notifications through Native.postNotification. The edit-text and keyboard calls post their
 * work to the UI thread. openEditText creates the widget on demand through initEditText, and
 * closeEditText hides the keyboard, removes the widget and clears the field. Calls that need the
 * activity do nothing until init has run, and the widget-only calls do nothing while no widget
 * exists.
 */
package com.rentatix.common.input;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.synelia.empirewar.GameActivity;
import com.rentatix.common.Native;
import com.rentatix.common.Net;
import com.rentatix.common.sdk.AOMSDK;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InputHelper {
    private static final String TAG = InputHelper.class.getSimpleName();

    /**
     * Set only by init; the posting methods check it first, so calls made before init are dropped
     * without effect.
     */
    private static GameActivity mActivity = null;

    private static View rootView = null;

    /**
     * The single live widget, or null. It is created by initEditText and cleared by closeEditText,
     * both on the UI thread.
     */
    private static InputWidget inputWidget = null;

    private static String clipboardText = "";

    /**
     * Event names passed to Native.postNotification; this class posts the two keyboard ones, which
     * carry the same strings as GameActivity's constants.
     */
    public static final String UI_INPUT_GOT_FOCUS = "ui_input_got_focus";

    public static final String UI_INPUT_LOST_FOCUS = "ui_input_lost_focus";

    public static final String UI_INPUT_TEXT_DONE = "ui_input_text_done";

    public static final String UI_KEYBOARD_DID_SHOW = "ui_keyboard_did_show";

    public static final String UI_KEYBOARD_DID_HIDE = "ui_keyboard_did_hide";

    public static final String UI_INPUT_TEXT_UPDATED = "ui_input_text_updated";

    /**
     * Last root height and visible-frame bottom seen by the root listener. Both start at 0, so the
     * first layout pass after a widget exists repositions it.
     */
    public static int viewHeight;
    public static int rectHeight;
    public static int panelHeight;
    public static int widgetHeight;

    public static void init(GameActivity activity, View view) {
        try {
            mActivity = activity;
            rootView = view;

            final View root = getRootView();
            // Skips all work until a widget exists, and calls adjustPosition only when one of the
            // two measurements has changed, not on every layout pass.
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        if (null == inputWidget) {
                            return;
                        }

                        Rect r = new Rect();
                        root.getRootView().getWindowVisibleDisplayFrame(r);
                        int h = root.getRootView().getHeight();
                        int rh = r.bottom;

                        if (viewHeight != h || rectHeight != rh) {
                            viewHeight = h;
                            rectHeight = rh;
                            inputWidget.adjustPosition();
                        }
                    } catch (Exception ex) {
                        Net.logError(ex);
                    }
                }
            });

            // Watches the activity's content child rather than the given root view.
            // GameActivity.rootInvisibleHeight keeps the last measured value between passes.
            final View content = ( (ViewGroup) activity.findViewById(android.R.id.content) ).getChildAt(0);
            content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    content.getWindowVisibleDisplayFrame(r);

                    // Root height minus visible bottom, less the navigation bar that the window
                    // may reach behind. For example, 2400 - 1500 = 900 px is hidden, usually by
                    // the keyboard.
                    int heightDiff = content.getRootView().getHeight() - r.bottom;
                    // getRootWindowInsets exists from API 23 only; on older systems the navigation
                    // bar height stays in heightDiff.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        heightDiff -= content.getRootWindowInsets().getStableInsetBottom();
                    }

                    // Only a change in the hidden height can notify, so repeated passes at the
                    // same height post nothing. Because the stored value starts at 0, no hide
                    // event is sent before the keyboard has first shown.
                    if (heightDiff != GameActivity.rootInvisibleHeight) {
                        GameActivity.rootInvisibleHeight = heightDiff;
                        //notify UI keyboard is showing
                        if (heightDiff > 100) {
                            try {
                                // Sends the full root width and height, the visible frame's right
                                // edge as width, and the hidden height as height, e.g. 900 in the
                                // example above.
                                JSONObject info = new JSONObject();
                                info.put("screen_width", content.getRootView().getWidth());
                                info.put("screen_height", content.getRootView().getHeight());
                                info.put("width", r.right);
                                info.put("height", heightDiff);

                                Native.postNotification(UI_KEYBOARD_DID_SHOW, info.toString());
                            } catch (JSONException ex) {
                                Net.logError(ex);
                            } catch (Exception ex) {
                                Net.logError(ex);
                            }
                        } else if (heightDiff == 0) {
                            // Hidden means exactly 0. A small remainder such as 48 px is stored
                            // but posts neither event.
                            try {
                                Native.postNotification(UI_KEYBOARD_DID_HIDE);
                            } catch (Exception ex) {
                                Net.logError(ex);
                            }
                        }
                    }
                }
            });

        } catch (Exception ex) {
            Net.logError(ex);
        }
    }

    public static GameActivity getActivity() {
        return mActivity;
    }

    public static View getRootView() {
        return rootView;
    }

    /**
     * Unlike openEditText, this never creates the widget, so before the first open it only sends
     * the log event.
     */
    public static void showEditText() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AOMSDK.sendInputLogEvent("show_edit_text");

                    if (null == inputWidget) {
                        return;
                    }

                    inputWidget.setEnabled(true);
                    inputWidget.setVisibility(View.VISIBLE);
                    inputWidget.adjustPosition();
                } catch (Exception ex) {
                    Net.logError(ex);
                }
            }
        });
    }

    /**
     * Disables and hides the widget but keeps it attached, so a later showEditText brings it back;
     * only closeEditText removes it.
     */
    public static void hideEditText() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AOMSDK.sendInputLogEvent("hide_edit_text");

                    if (null == inputWidget) {
                        return;
                    }

                    inputWidget.setEnabled(false);
                    inputWidget.setVisibility(View.INVISIBLE);
                } catch (Exception ex) {
                    Net.logError(ex);
                }
            }
        });
    }

    /**
     * initEditText returns early when a widget already exists, so repeated opens reuse it and only
     * re-enable, show and reposition it.
     */
    public static void openEditText() {
        Log.i(TAG, "openEditText");
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AOMSDK.sendInputLogEvent("open_edit_text");

                    initEditText();

                    if (null == inputWidget) {
                        return;
                    }

                    inputWidget.setEnabled(true);
                    inputWidget.setVisibility(View.VISIBLE);
                    inputWidget.adjustPosition();
                } catch (Exception ex) {
                    Net.logError(ex);
                }
            }
        });
    }

    public static void openEditText(final String text, final int max) {
        Log.i(TAG, "openEditText text " + text + " maxLength " + max);
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AOMSDK.sendInputLogEvent("open_edit_text");

                    initEditText();

                    if (null == inputWidget) {
                        return;
                    }

                    inputWidget.setEnabled(true);
                    inputWidget.setVisibility(View.VISIBLE);
                    inputWidget.adjustPosition();

                    // The limit is set before the text, and the counter reads the limit back from
                    // the widget, e.g. "hello" with max 20 shows "5/20".
                    inputWidget.setMaxLength(max);

                    inputWidget.getEditText().setText(text);
                    inputWidget.getTextView().setText(text.length() + "/" + inputWidget.getMaxLength());
                } catch (Exception ex) {
                    Net.logError(ex);
                }
            }
        });
    }

    public static void closeEditText() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AOMSDK.sendInputLogEvent("close_edit_text");

                    // This already runs on the UI thread, so runOnUiThread performs the hide at
                    // once while the edit text still has its window token. Removing the widget
                    // first would leave nothing to hide the keyboard from.
                    closeKeyboard();

                    if (null == inputWidget) {
                        return;
                    }

                    // Takes the widget's parent to be the FrameLayout that addContentView placed
                    // it in. Clearing the field makes the next open build a new widget.
                    FrameLayout frameLayout = (FrameLayout) inputWidget.getParent();
                    frameLayout.removeView(inputWidget);
                    inputWidget = null;
                } catch (Exception ex) {
                    Net.logError(ex);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread without runOnUiThread, unlike the other widget calls, and hands
     * the work to doAdjustKeyboard.
     */
    public static void adjustKeyboard() {
        AOMSDK.sendInputLogEvent("adjust_keyboard");

        if (null == inputWidget) {
            return;
        }
        inputWidget.doAdjustKeyboard();
    }

    /**
     * Must run on the UI thread because it adds a view; the shown callers call it from inside
     * their posted runnables. The log event is sent even when a widget already exists and nothing
     * else happens.
     */
    public static void initEditText() {
        AOMSDK.sendInputLogEvent("init_edit_text");
        if (null != inputWidget) {
            return;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // The widget is built from the application context and added on top of the existing
        // content with full width and wrapped height.
        inputWidget = new InputWidget(mActivity.getApplicationContext());
        mActivity.addContentView(inputWidget, params);

        try {
            JSONObject info = new JSONObject();
            // Reports the selected keyboard by matching the Settings.Secure id against the enabled
            // list. On a match, its package, service and version are added; without a match, only
            // current and the device fields are sent.
            final String current = Settings.Secure.getString(mActivity.getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD);
            info.put("current", current);

            InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            final List<InputMethodInfo> methods = imm.getEnabledInputMethodList();
            for (InputMethodInfo mi: methods) {
                if (mi.getId().equals(current)) {
                    info.put("package", mi.getPackageName());
                    info.put("service", mi.getServiceName());
                    PackageInfo p = null;
                    try {
                        p = mActivity.getPackageManager().getPackageInfo(mi.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        Net.logError(e);
                    }
                    // If the package lookup failed, version_code falls back to 0 and version_name
                    // to an empty string.
                    info.put("version_code", p != null ? p.versionCode: 0);
                    info.put("version_name", p != null ? p.versionName: "");
                    break;
                }
            }

            info.put("model", Build.MODEL);
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("os_build", new Integer(Build.VERSION.SDK_INT).toString());

            AOMSDK.sendLogEvent("input_method", info );
        } catch (Exception ex) {
            Net.logError(ex);
        }
    }

    public static void openKeyboard() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AOMSDK.sendInputLogEvent("open_keyboard");

                    if (getActivity() == null) {
                        return;
                    }

                    if (null == inputWidget) {
                        return;
                    }

                    if (null == inputWidget.getEditText())
                        return;

                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Returns without effect when no widget or edit text exists; the keyboard is
                    // requested for the widget's edit text.
                    imm.showSoftInput(inputWidget.getEditText(), InputMethodManager.SHOW_FORCED);
                } catch (Exception ex) {
                    Net.logError(ex);
                }
            }
        });
    }

    public static void closeKeyboard() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AOMSDK.sendInputLogEvent("close_keyboard");

                    if (getActivity() == null) {
                        return;
                    }

                    if (null == inputWidget) {
                        return;
                    }

                    if (null == inputWidget.getEditText())
                        return;

                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The edit text's window token ties the hide request to the widget's window.
                    imm.hideSoftInputFromWindow(inputWidget.getEditText().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception ex) {
                    Net.logError(ex);
                }
            }
        });
    }

    public static void copyToClipboard(final String content) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() == null) {
                        return;
                    }
                    Context context = getActivity().getApplicationContext();
                    if (context == null) {
                        return;
                    }
                    ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Surrounding whitespace is trimmed and the package name becomes the clip
                    // label; a null content throws here and is only logged.
                    ClipData clip = ClipData.newPlainText(context.getPackageName(), content.trim());
                    clipboard.setPrimaryClip(clip);
                } catch (Exception ex) {
                    Net.logError(ex);
                }
            }
        });
    }

    /**
     * Has no effect before a widget exists. Because it posts to the same UI queue, a call made
     * right after openEditText from the same thread runs after the widget has been created.
     */
    public static void setMaxLength(final int maxLength) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() == null) {
                        return;
                    }
                    if (null == inputWidget) {
                        return;
                    }
                    inputWidget.setMaxLength(maxLength);
                } catch (Exception ex) {
                    Net.logError(ex);
                }
            }
        });
    }
}
