package com.evdavex.stable.module2;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.evdavex.sdk.EasyPermission;
import com.evdavex.stable.animation2.DialogHelper;
import com.evdavex.stable.animation2.LoadingView;
import com.evdavex.stable.animation2.ToastHelper;
import com.evdavex.stable.audio.AudioFormat;
import com.evdavex.stable.audio.AudioPlayer;
import com.evdavex.stable.audio.AudioRecorder;
import com.evdavex.stable.audio.PlaybackListener;
import com.evdavex.stable.device3.LocationService;
import com.evdavex.stable.device3.NotificationHelper;
import com.evdavex.stable.device3.SensorHelper;
import com.evdavex.stable.device3.StatusBarUtil;
import com.evdavex.stable.dialog3.BaseDialog;
import com.evdavex.stable.dialog3.DialogContent;
import com.evdavex.stable.host.ModuleHost;
import com.evdavex.stable.module.DialogModule;
import com.evdavex.stable.module.JsCallback;
import com.evdavex.stable.module.NotifyModule;
import com.evdavex.stable.module.PluginCall;
import com.evdavex.stable.permission.PermissionManager;
import com.evdavex.stable.permission.PermissionResult;
import com.evdavex.stable.screenshot.ScreenshotMonitor;
import com.evdavex.stable.sms.SmsSender;
import com.evdavex.stable.util.JsonWrapper;
import com.evdavex.stable.util.PathUtils;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The APIs no other module claims: the engine's dialogs (alert, confirm, prompt, toast, progress,
 * action sheet) and the device facilities (notifications and alarms, location, sensors, status
 * bar, audio, SMS, screenshots, permissions). All of them answer through the callback.
 */
public class MiscModule extends BaseModule {

    private LoadingView loadingView;
    private SensorHelper sensorHelper;
    private LocationService.LocationCallback locationCallback;
    private AudioPlayer player;
    private AudioRecorder recorder;
    private SmsSender smsSender;

    public MiscModule(ModuleHost host) {
        super(host);
    }

    @Override
    public boolean supports(String name) {
        switch (name) {
            case "alert":
            case "confirm":
            case "prompt":
            case "toast":
            case "showProgress":
            case "hideProgress":
            case "actionSheet":
            case "notification":
            case "cancelNotification":
            case "getLocation":
            case "startLocation":
            case "stopLocation":
            case "startSensor":
            case "stopSensor":
            case "setStatusBarStyle":
            case "setFullScreen":
            case "setKeepScreenOn":
            case "startRecord":
            case "stopRecord":
            case "startPlay":
            case "pausePlay":
            case "seekPlay":
            case "stopPlay":
            case "sms":
            case "screenCapture":
            case "setScreenSecure":
            case "hasPermission":
            case "requestPermission":
                return true;
            default:
                return false;
        }
    }

    @Override
    public ModuleResult handle(String name, ApiInvocation call, boolean sync) {
        switch (name) {
            case "alert":
                DialogHelper.showApiUIAlert(new PluginCall(call.toString(), call, 0));
                return null;

            case "confirm":
                DialogHelper.showApiUIConfirm(new PluginCall(call.toString(), call, 1));
                return null;

            case "prompt":
                DialogHelper.showApiUIPrompt(new PluginCall(call.toString(), call, 2));
                return null;

            case "toast":
                ToastHelper.showMessage(call.optString("msg"));
                call.success(null);
                return null;

            case "showProgress":
                showProgress(new DialogModule(call.toString(), call));
                call.success(null);
                return null;

            case "hideProgress":
                if (loadingView != null) {
                    loadingView.hide();
                }
                call.success(null);
                return null;

            case "actionSheet":
                showActionSheet(call);
                return null;

            case "notification":
                int id = NotificationHelper.getInstance(getContext()).send(new NotifyModule(call.toString(), call));
                call.success(build("id", id));
                return null;

            case "cancelNotification":
                NotificationHelper.getInstance(getContext()).cancel(call.optInt("id", -1));
                call.success(null);
                return null;

            case "getLocation":
            case "startLocation":
                locate(call, "getLocation".equals(name));
                return null;

            case "stopLocation":
                if (locationCallback != null) {
                    LocationService.getInstance(getContext()).stopUpdates(locationCallback);
                    locationCallback = null;
                }
                call.success(null);
                return null;

            case "startSensor":
                if (sensorHelper == null) {
                    sensorHelper = new SensorHelper();
                }
                if (!sensorHelper.start(call.optInt("type"), call.optInt("rate", 3), new JsCallback(call.toString(), call))) {
                    call.error(build("msg", "sensor not available"));
                }
                return null;

            case "stopSensor":
                if (sensorHelper != null) {
                    sensorHelper.stop(call.optInt("type"));
                }
                call.success(null);
                return null;

            case "setStatusBarStyle":
                int color = call.isNull("color") ? Integer.MAX_VALUE : UZCoreUtil.parseColor(call.optString("color"));
                Boolean dark = call.isNull("style") ? null : "dark".equals(call.optString("style"));
                StatusBarUtil.setBarColorsAsync(host.activity(), color, Integer.MAX_VALUE, Integer.MAX_VALUE, dark);
                call.success(null);
                return null;

            case "setFullScreen":
                StatusBarUtil.setFullScreenAsync(host.activity(), call.optBoolean("fullScreen", true));
                call.success(null);
                return null;

            case "setKeepScreenOn":
                StatusBarUtil.setKeepScreenOn(host.activity(), call.optBoolean("keepOn", true));
                call.success(null);
                return null;

            case "startRecord":
            case "stopRecord":
                record(call, "startRecord".equals(name));
                return null;

            case "startPlay":
            case "pausePlay":
            case "seekPlay":
            case "stopPlay":
                play(name, call);
                return null;

            case "sms":
                sendSms(call);
                return null;

            case "screenCapture":
                Object page = call.getDelegate();
                if (!(page instanceof com.uzmap.pkg.uzcore.a)) {
                    call.error(build("msg", "no page to capture"));
                    return null;
                }
                String format = call.optString("format", "file");
                String path = PathUtils.toAbsolutePath(call.makeRealPath(call.optString("path", "cache://screenCapture.png")));
                ScreenshotMonitor.forwardRequest(host.activity(), (com.uzmap.pkg.uzcore.a) page,
                        call.optString("target", ""), format, call, path);
                return null;

            case "setScreenSecure":
                ScreenshotMonitor.setSecureWindow(host.activity(), call.optBoolean("secure", true));
                call.success(null);
                return null;

            case "hasPermission":
                call.success(build("list", permissionResult(PermissionManager.checkPermissions(getContext(), optList(call, "list")))));
                return null;

            case "requestPermission":
                requestPermission(call);
                return null;
        }
        return null;
    }

    /**
     * The box covers the activity's content; with modal it takes the touches.
     */
    private void showProgress(DialogModule options) {
        Activity activity = host.activity();
        if (loadingView == null) {
            loadingView = new LoadingView(activity);
            loadingView.showProgress();
        }
        if (loadingView.getParent() == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        loadingView.setTexts(options.title, options.text);
        loadingView.setTouchEnabled(options.modal);
        loadingView.setAnimationStyle(options.animationType);
        loadingView.show();
    }

    /**
     * buttons are the rows; a destructiveTitle row comes first in red. buttonIndex counts from 1
     * over the rows, the cancel button last.
     */
    private void showActionSheet(final ApiInvocation call) {
        DialogContent content = new DialogContent();
        content.header = call.optString("title", null);
        content.topItem = call.optString("destructiveTitle", null);
        if (!call.isNull("cancelTitle")) {
            content.cancelText = call.optString("cancelTitle");
        }
        content.addItems(optList(call, "buttons"));
        BaseDialog dialog = new BaseDialog(host.activity()) {
            @Override
            public void onOptionSelected(DialogInterface dialog, int index) {
                call.success(build("buttonIndex", index + 1));
            }
        };
        dialog.bindContent(content);
        dialog.show();
    }

    /**
     * accuracy 1 fine or 2 coarse, distance in meters, timeout in ms, geocode adds the address.
     * startLocation keeps answering until stopLocation.
     */
    private void locate(final ApiInvocation call, final boolean single) {
        LocationService service = LocationService.getInstance(getContext());
        LocationService.LocationRequest request = new LocationService.LocationRequest(call.optInt("accuracy", 1),
                (float) call.optDouble("distance", 0), call.optLong("timeout", 0), single, call.optBoolean("geocode", false));
        LocationService.LocationCallback callback = new LocationService.LocationCallback() {
            @Override
            public void onResult(JsonWrapper result) {
                call.success(result.getJson(), single);
            }
        };
        if (single) {
            service.requestLocation(request, callback);
            return;
        }
        if (locationCallback != null) {
            service.stopUpdates(locationCallback);
        }
        locationCallback = callback;
        service.startLocationUpdates(request, callback);
    }

    /**
     * The format follows the extension of path: .amr, or .wav (16 kHz PCM).
     */
    private void record(final ApiInvocation call, boolean start) {
        if (recorder == null) {
            recorder = new AudioRecorder(getContext());
        }
        if (start) {
            String path = PathUtils.toAbsolutePath(call.makeRealPath(call.optString("path")));
            String ext = path.substring(path.lastIndexOf('.') + 1);
            recorder.startRecording(path, AudioFormat.fromExtension(ext));
            call.success(null);
            return;
        }
        recorder.stopRecording(new AudioRecorder.RecordingCallback() {
            @Override
            public void onResult(boolean success, String message) {
                if (success) {
                    JSONObject ret = build("path", recorder.getOutputPath());
                    try {
                        ret.put("duration", recorder.getDurationSeconds());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    call.success(ret);
                } else {
                    call.error(build("msg", message));
                }
            }
        });
    }

    /**
     * startPlay answers when the sound ends or fails; the other calls answer at once.
     */
    private void play(String name, final ApiInvocation call) {
        if (player == null) {
            player = new AudioPlayer(getContext());
        }
        switch (name) {
            case "startPlay":
                player.setListener(new PlaybackListener() {
                    @Override
                    public void onCompletion() {
                        call.success(build("status", true));
                    }

                    @Override
                    public void onError(String error) {
                        call.error(build("msg", error));
                    }
                });
                String path = call.optString("path", null);
                if (!player.play(path != null ? call.makeRealPath(path) : null)) {
                    call.error(build("msg", "can not play " + path));
                }
                return;
            case "pausePlay":
                player.pause();
                break;
            case "seekPlay":
                player.seekTo(call.optInt("position"));
                break;
            case "stopPlay":
                player.release();
                break;
        }
        call.success(null);
    }

    /**
     * silent sends from the app and answers with the result; otherwise the SMS composer opens.
     */
    private void sendSms(final ApiInvocation call) {
        List<String> numbers = optList(call, "numbers");
        String text = call.optString("text");
        if (!call.optBoolean("silent", false)) {
            host.activity().startActivity(SmsSender.createSmsIntent(TextUtils.join(";", numbers), text));
            call.success(build("status", true));
            return;
        }
        if (smsSender == null) {
            smsSender = new SmsSender(getContext());
        }
        SmsSender.SendResult failed = smsSender.sendSms(numbers.toArray(new String[0]), text, new SmsSender.SendCallback() {
            @Override
            public void onResult(SmsSender.SendResult result) {
                answer(call, result);
            }
        });
        if (failed != null) {
            answer(call, failed);
        }
    }

    private void answer(ApiInvocation call, SmsSender.SendResult result) {
        if (result.success) {
            call.success(build("status", true));
        } else {
            call.error(build("msg", result.message));
        }
    }

    /**
     * list holds group keys ("camera", "location", ...) or permissions; the answer tells whether
     * all were granted and, when only some were, which were refused.
     */
    private void requestPermission(final ApiInvocation call) {
        List<String> permissions = new ArrayList<>();
        for (String group : optList(call, "list")) {
            List<String> members = PermissionManager.getGroupPermissions(group);
            permissions.addAll(members != null ? members : Collections.singletonList(group));
        }
        EasyPermission.requestPermissions(host.activity(), permissions.toArray(new String[0]), new EasyPermission.PermissionCallback() {
            @Override
            public void onReault(boolean granted) {
                call.success(build("granted", granted));
            }

            @Override
            public void onDenied(List<String> denied) {
                JSONObject ret = build("granted", false);
                try {
                    ret.put("denied", new JSONArray(denied));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                call.success(ret);
            }
        });
    }

    private static JSONArray permissionResult(PermissionResult result) {
        JSONArray list = new JSONArray();
        for (PermissionResult.ResultEntry entry : result.getEntries()) {
            JSONObject item = build("name", entry.permission);
            try {
                item.put("granted", entry.granted);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.put(item);
        }
        return list;
    }

    private static List<String> optList(ApiInvocation call, String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = call.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private static JSONObject build(String key, Object value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
