/*
 * Answers device-level page calls for vibration, hiding the soft keyboard, and clipboard reads and
 * writes, using shared helper instances built from the module's context. In sync mode a result
 * comes back as a ModuleResult; otherwise handle replies through call.success or call.error and
 * returns null.
 */
package com.evdavex.stable.module2;

import android.view.View;

import com.evdavex.stable.device.ActivityUtil;
import com.evdavex.stable.device.SoftInputHelper;
import com.evdavex.stable.device2.ClipboardHelper;
import com.evdavex.stable.device2.ShakeVibrator;
import com.evdavex.stable.host.ModuleHost;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceControlModule extends BaseModule {

    public DeviceControlModule(ModuleHost host) {
        super(host);
    }

    @Override
    public boolean supports(String name) {
        switch (name) {
            case "vibrateShort":
            case "vibrateLong":
            case "hideKeyboard":
            case "getBatteryInfo":
            case "getBatteryInfoSync":
            case "getScreenBrightness":
            case "setScreenBrightness":
            case "setVisualEffectOnCapture":
            case "getClipboardData":
            case "setClipboardData":
            case "addPhoneContact":
            case "getScreenRecordingState":
            case "checkIsOpenAccessibility":
            case "getSelectedTextRange":
                return true;
            default:
                return false;
        }
    }

    @Override
    public ModuleResult handle(String name, ApiInvocation call, boolean sync) {
        switch (name) {
            case "vibrateShort":
                // The page's type string is passed unchanged to the preset vibration, and only the
                // async path reports success.
                String type = call.optString("type");
                ShakeVibrator.getInstance(getContext()).vibratePreset(type);
                if (!sync) call.success(null);
                return null;

            case "hideKeyboard":
                hideKeyboard();
                return null;

            case "getClipboardData":
                String text = ClipboardHelper.getInstance(getContext()).getText();
                // Sync mode returns the text itself, or false when the clipboard gave no text.
                // Async mode wraps it as {"data": text}, and a null text leaves that object empty
                // because JSONObject.put with a null value drops the key.
                if (sync) return (text != null) ? new ModuleResult(text) : new ModuleResult(false);
                call.success(wrapData(text));
                return null;

            case "setClipboardData":
                String data = call.optString("data");
                boolean success = ClipboardHelper.getInstance(getContext()).setText(data);
                // On a successful write, sync mode echoes the written string back, and returns
                // false otherwise; async mode maps the same outcome to success or error with no
                // payload.
                if (sync) return success ? new ModuleResult(data) : new ModuleResult(false);
                if (success) call.success(null); else call.error(null);
                return null;

            case "vibrateLong":
                ShakeVibrator.getInstance(getContext()).vibrate();
                if (!sync) call.success(null);
                return null;
        }
        return null;
    }

    private void hideKeyboard() {
        // Only the view holding focus in the host's activity is targeted, and with no focused view
        // nothing happens. Clearing focus afterwards stops the field from keeping focus once the
        // keyboard is hidden.
        View view = ActivityUtil.getActivity(getContext()).getCurrentFocus();
        if (view != null) {
            SoftInputHelper.getInstance(getContext()).hideKeyboard(view);
            view.clearFocus();
        }
    }

    private JSONObject wrapData(Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
