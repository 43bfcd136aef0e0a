/*
 * Builds and shows modal dialogs for two kinds of caller: JavaScript-style alert, confirm and
 * prompt, which report through ResultCallback, and plugin calls, which get a JSON result through
 * fireResult. Each method that shows a dialog first resolves an Activity from its context, and
 * logs and returns when there is none or it is finishing or destroyed (alertOrConfirm returns
 * null). Platform dialogs come from createDialog, or from buildDialog for DialogOptions, get their
 * buttons, and go through disableAllCaps before show; the showApiUI variants use
 * MessageDialog.Builder instead. ResultCallback users get the raw platform button code, while
 * plugin calls get a buttonIndex in which 0 means cancelled.
 */
package com.evdavex.stable.animation2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Button;
import android.widget.EditText;

import com.evdavex.stable.context.LocaleStrings;
import com.evdavex.stable.device.ActivityUtil;
import com.evdavex.stable.dialog2.MessageDialog;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.module.PluginCall;
import com.evdavex.stable.util.JsonWrapper;

public class DialogHelper {
    /**
     * Receives the platform button code that was clicked (-1 positive, -2 negative, -3 neutral in
     * DialogInterface) and the entered text for prompts, or null for dialogs without input.
     */
    public static interface ResultCallback {
        void onResult(int n, String text);
    }

    /**
     * Adapts DialogInterface.OnClickListener so subclasses see only the button code; the dialog
     * argument is dropped.
     */
    private static abstract class ButtonListener implements DialogInterface.OnClickListener {
        ButtonListener() {
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int n) {
            this.onButton(n);
        }

        abstract void onButton(int which);
    }

    /**
     * Fluent option holder read by buildDialog, alertOrConfirm and forceFinishConfirm; cancelable
     * defaults to false, and a button text left null means alertOrConfirm adds no button for that
     * slot.
     */
    public static class DialogOptions {
        private boolean cancelable = false;
        private String message;
        private String negativeText;
        private String positiveText;
        private String title;

        public DialogOptions(String title, String message) {
            this.title = title;
            this.message = message;
        }

        public DialogOptions setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogOptions setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogOptions setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public DialogOptions setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }
    }

    /**
     * A null listener: a button set with it calls nothing back, but the platform still dismisses
     * the dialog when it is clicked.
     */
    public static final DialogInterface.OnClickListener emptyListener = null;

    /**
     * Not cancelable, so the back key cannot close it; the single OK button sits in the positive
     * slot, so the callback always receives -1 with null text.
     */
    public static void showJsAlert(Context context, final String message, final ResultCallback callback) {
        Activity activity = ActivityUtil.getActivity(context);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Logger.logWarn("showJsAlert but Context not a Activity or Activity not valid.");
            return;
        }
        final AlertDialog alertDialog = DialogHelper.createDialog(activity, LocaleStrings.alertTitle, message, false);
        alertDialog.setButton(-1, LocaleStrings.ok, new ButtonListener(){

            @Override
            void onButton(int n) {
                ResultCallback resultCallback = callback;
                if (resultCallback != null) {
                    resultCallback.onResult(n, null);
                }
            }
        });
        DialogHelper.disableAllCaps(alertDialog);
        alertDialog.show();
    }

    public static void showJsConfirm(Context context, final String message, final ResultCallback callback) {
        Activity activity = ActivityUtil.getActivity(context);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Logger.logWarn("showJsConfirm but Context not a Activity or Activity not valid.");
            return;
        }
        // Same title as the alert. The callback gets -1 for OK and -2 for cancel.
        final AlertDialog alertDialog = DialogHelper.createDialog(activity, LocaleStrings.alertTitle, message, false);
        // One listener serves both buttons, so the callback can tell OK from cancel only by the
        // code it receives.
        ButtonListener buttonListener = new ButtonListener(){

            @Override
            void onButton(int n) {
                ResultCallback resultCallback = callback;
                if (resultCallback != null) {
                    resultCallback.onResult(n, null);
                }
            }
        };
        alertDialog.setButton(-1, LocaleStrings.ok, buttonListener);
        alertDialog.setButton(-2, LocaleStrings.cancel, buttonListener);
        DialogHelper.disableAllCaps(alertDialog);
        alertDialog.show();
    }

    /**
     * Cancelable prompt for a plugin call; a back press or outside tap fires onCancel and reports
     * buttonIndex 0. The labels fill the negative, neutral and then positive slots, so
     * pluginCall.buttons must hold at least two entries or the array access throws.
     */
    public static void showApiPrompt(final PluginCall pluginCall) {
        Activity activity = ActivityUtil.getActivity(pluginCall.getContext());
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Logger.logWarn("showApiPrompt but Context not a Activity or Activity not valid.");
            return;
        }
        final AlertDialog alertDialog = DialogHelper.createDialog(activity, pluginCall.title, pluginCall.message, true);
        // The text field is the dialog's only content view; select-all on focus lets typing
        // replace the default value at once.
        final EditText editText = new EditText(pluginCall.getContext());
        editText.setInputType(pluginCall.inputType);
        editText.setSelectAllOnFocus(true);
        String defaultValue = pluginCall.defaultValue;
        if (defaultValue != null) {
            editText.setText((CharSequence)defaultValue);
        }
        alertDialog.setView(editText);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            public void onCancel(DialogInterface dialogInterface) {
                DialogHelper.fireResult(pluginCall, 0, null);
            }
        });
        ButtonListener buttonListener = new ButtonListener(){

            @Override
            void onButton(int n) {
                // The clicked slot code is turned back into its label, and indexOfButton maps that
                // label to the reported index, so the result follows the label and not the slot it
                // was placed in.
                String label = alertDialog.getButton(n).getText().toString();
                DialogHelper.fireResult(pluginCall, pluginCall.indexOfButton(label), editText.getText().toString());
            }
        };
        String[] buttons = pluginCall.buttons;
        alertDialog.setButton(-2, buttons[0], buttonListener);
        alertDialog.setButton(-3, buttons[1], buttonListener);
        if (buttons.length >= 3) {
            alertDialog.setButton(-1, buttons[2], buttonListener);
        }
        DialogHelper.disableAllCaps(alertDialog);
        alertDialog.show();
    }

    /**
     * MessageDialog variant that is not cancelable, so it sets no cancel listener; its one
     * positive button always reports buttonIndex 1.
     */
    public static void showApiUIAlert(final PluginCall pluginCall) {
        Activity activity = ActivityUtil.getActivity(pluginCall.getContext());
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Logger.logWarn("showApiUIAlert but Context not a Activity or Activity not valid.");
            return;
        }
        MessageDialog.Builder builder = new MessageDialog.Builder(activity);
        builder.setTitle(pluginCall.title);
        builder.setCancelable(false);
        builder.setMessage(pluginCall.message);
        builder.setPositiveButton(pluginCall.buttons[0], new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialogInterface, int n) {
                DialogHelper.fireResult(pluginCall, 1, null);
            }
        });
        // The positive colour, centred message gravity and corner radius are the same in all three
        // showApiUI dialogs.
        builder.setPositiveColor(-1170893);
        builder.setMessageGravity(17);
        builder.setCornerRadius(11.0f);
        builder.build().show();
    }

    /**
     * Unlike showApiConfirm, indices here are fixed by position rather than looked up by label:
     * buttons[0] in the negative slot reports 1, buttons[1] in the positive slot reports 2, an
     * optional buttons[2] in the neutral slot reports 3, and cancelling reports 0.
     */
    public static void showApiUIConfirm(final PluginCall pluginCall) {
        Activity activity = ActivityUtil.getActivity(pluginCall.getContext());
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Logger.logWarn("showApiUIConfirm but Context not a Activity or Activity not valid.");
            return;
        }
        MessageDialog.Builder builder = new MessageDialog.Builder(activity);
        builder.setTitle(pluginCall.title);
        builder.setCancelable(true);
        builder.setMessage(pluginCall.message);
        builder.setNegativeButton(pluginCall.buttons[0], new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialogInterface, int n) {
                DialogHelper.fireResult(pluginCall, 1, null);
            }
        });
        builder.setPositiveButton(pluginCall.buttons[1], new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialogInterface, int n) {
                DialogHelper.fireResult(pluginCall, 2, null);
            }
        });
        String[] buttons = pluginCall.buttons;
        if (buttons.length >= 3) {
            builder.setNeutralButton(buttons[2], new DialogInterface.OnClickListener(){

                public void onClick(DialogInterface dialogInterface, int n) {
                    DialogHelper.fireResult(pluginCall, 3, null);
                }
            });
        }
        builder.setPositiveColor(-1170893);
        builder.setMessageGravity(17);
        builder.setCornerRadius(11.0f);
        Dialog dialog = builder.build();
        // The cancel listener is attached to the built dialog, because the builder calls above
        // only set buttons and appearance.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            public void onCancel(DialogInterface dialogInterface) {
                DialogHelper.fireResult(pluginCall, 0, null);
            }
        });
        dialog.show();
    }

    /**
     * Uses the same fixed 1/2/3 index scheme as showApiUIConfirm, but each click also reads the
     * current input text from the MessageDialog at the moment of the click.
     */
    public static void showApiUIPrompt(final PluginCall pluginCall) {
        Activity activity = ActivityUtil.getActivity(pluginCall.getContext());
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Logger.logWarn("showApiUIPrompt but Context not a Activity or Activity not valid.");
            return;
        }
        MessageDialog.Builder builder = new MessageDialog.Builder(activity);
        builder.setTitle(pluginCall.title);
        builder.setCancelable(true);
        builder.setMessage(pluginCall.message);
        builder.setNegativeButton(pluginCall.buttons[0], new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialogInterface, int n) {
                // The cast holds because builder.build() yields a MessageDialog, which is the
                // dialog handed to these listeners.
                MessageDialog messageDialog = (MessageDialog)dialogInterface;
                DialogHelper.fireResult(pluginCall, 1, messageDialog.getInputText());
            }
        });
        builder.setPositiveButton(pluginCall.buttons[1], new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialogInterface, int n) {
                MessageDialog messageDialog = (MessageDialog)dialogInterface;
                DialogHelper.fireResult(pluginCall, 2, messageDialog.getInputText());
            }
        });
        String[] buttons = pluginCall.buttons;
        if (buttons.length >= 3) {
            builder.setNeutralButton(buttons[2], new DialogInterface.OnClickListener(){

                public void onClick(DialogInterface dialogInterface, int n) {
                    MessageDialog messageDialog = (MessageDialog)dialogInterface;
                    DialogHelper.fireResult(pluginCall, 3, messageDialog.getInputText());
                }
            });
        }
        builder.setPositiveColor(-1170893);
        builder.setMessageGravity(17);
        builder.setCornerRadius(11.0f);
        builder.setInput(true, null);
        builder.setInputText(pluginCall.defaultValue);
        MessageDialog messageDialog = builder.build();
        // Cancelling reports index 0 with null text, which fireResult turns into an empty string
        // when the call is in mode 2.
        messageDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            public void onCancel(DialogInterface dialogInterface) {
                DialogHelper.fireResult(pluginCall, 0, null);
            }
        });
        // Input type and select-all can only be set here, after build(), because the input field
        // comes from the built dialog.
        EditText inputField = messageDialog.getInputField();
        inputField.setInputType(pluginCall.inputType);
        inputField.setSelectAllOnFocus(true);
        messageDialog.show();
    }

    /**
     * The title argument becomes the dialog's message, with no title set; both OK (-1) and cancel
     * (-2) pass the current field text to the callback.
     */
    public static void showJsPrompt(Context context, final String title, final String defaultText, final ResultCallback callback) {
        Activity activity = ActivityUtil.getActivity(context);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Logger.logWarn("showJsPrompt but Context not a Activity or Activity not valid.");
            return;
        }
        final AlertDialog alertDialog = DialogHelper.createDialog(activity, null, title, false);
        final EditText editText = new EditText(context);
        if (defaultText != null) {
            editText.setText((CharSequence)defaultText);
        }
        editText.setSelectAllOnFocus(true);
        alertDialog.setView(editText);
        ButtonListener buttonListener = new ButtonListener(){

            @Override
            void onButton(int n) {
                ResultCallback resultCallback = callback;
                if (resultCallback != null) {
                    resultCallback.onResult(n, editText.getText().toString());
                }
            }
        };
        alertDialog.setButton(-1, LocaleStrings.ok, buttonListener);
        alertDialog.setButton(-2, LocaleStrings.cancel, buttonListener);
        DialogHelper.disableAllCaps(alertDialog);
        alertDialog.show();
    }

    /**
     * Same slot layout and label lookup as showApiPrompt, without a text field; it needs at least
     * two button labels, and cancelling reports 0.
     */
    public static void showApiConfirm(final PluginCall pluginCall) {
        Activity activity = ActivityUtil.getActivity(pluginCall.getContext());
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Logger.logWarn("showApiConfirm but Context not a Activity or Activity not valid.");
            return;
        }
        final AlertDialog alertDialog = DialogHelper.createDialog(activity, pluginCall.title, pluginCall.message, true);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            public void onCancel(DialogInterface dialogInterface) {
                DialogHelper.fireResult(pluginCall, 0, null);
            }
        });
        ButtonListener buttonListener = new ButtonListener(){

            @Override
            void onButton(int n) {
                String label = alertDialog.getButton(n).getText().toString();
                DialogHelper.fireResult(pluginCall, pluginCall.indexOfButton(label), null);
            }
        };
        String[] buttons = pluginCall.buttons;
        alertDialog.setButton(-2, buttons[0], buttonListener);
        alertDialog.setButton(-3, buttons[1], buttonListener);
        if (buttons.length >= 3) {
            alertDialog.setButton(-1, buttons[2], buttonListener);
        }
        DialogHelper.disableAllCaps(alertDialog);
        alertDialog.show();
    }

    /**
     * Single button placed in the positive slot; a click always reports buttonIndex 1, and a
     * cancel reports 0.
     */
    public static void showApiAlert(final PluginCall pluginCall) {
        Activity activity = ActivityUtil.getActivity(pluginCall.getContext());
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Logger.logWarn("showApiAlert but Context not a Activity or Activity not valid.");
            return;
        }
        AlertDialog alertDialog = DialogHelper.createDialog(activity, pluginCall.title, pluginCall.message, false);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            public void onCancel(DialogInterface dialogInterface) {
                DialogHelper.fireResult(pluginCall, 0, null);
            }
        });
        alertDialog.setButton(-1, pluginCall.buttons[0], new ButtonListener(){

            @Override
            void onButton(int n) {
                DialogHelper.fireResult(pluginCall, 1, null);
            }
        });
        DialogHelper.disableAllCaps(alertDialog);
        alertDialog.show();
    }

    /**
     * Null title or message are replaced with empty strings before createDialog is called.
     */
    private static AlertDialog buildDialog(Context context, DialogOptions dialogOptions) {
        String title = dialogOptions.title != null ? dialogOptions.title : "";
        String message = dialogOptions.message != null ? dialogOptions.message : "";
        return DialogHelper.createDialog(context, title, message, dialogOptions.cancelable);
    }

    /**
     * Returns the shown dialog so the caller can dismiss it, or null when no usable Activity was
     * found; with both button texts null the dialog is shown with no buttons.
     */
    public static AlertDialog alertOrConfirm(Context context, DialogOptions dialogOptions, final ResultCallback callback) {
        Activity activity = ActivityUtil.getActivity(context);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Logger.logWarn("alertOrConfirm but Context not a Activity or Activity not valid.");
            return null;
        }
        AlertDialog alertDialog = DialogHelper.buildDialog(activity, dialogOptions);
        ButtonListener buttonListener = new ButtonListener(){

            @Override
            void onButton(int n) {
                ResultCallback resultCallback = callback;
                if (resultCallback != null) {
                    resultCallback.onResult(n, null);
                }
            }
        };
        if (dialogOptions.positiveText != null) {
            alertDialog.setButton(-1, dialogOptions.positiveText, buttonListener);
        }
        if (dialogOptions.negativeText != null) {
            alertDialog.setButton(-2, dialogOptions.negativeText, buttonListener);
        }
        DialogHelper.disableAllCaps(alertDialog);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Only builds the dialog on the device-default light alert theme and does not show it;
     * cancelable decides whether back presses and outside taps close it.
     */
    public static AlertDialog createDialog(Context context, String title, String dialogMessage, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setTitle(title);
        builder.setMessage(dialogMessage);
        builder.setCancelable(cancelable);
        return builder.create();
    }

    /**
     * Accepts null and returns the same dialog so the call can be chained; below Lollipop the
     * dialog is returned untouched.
     */
    public static AlertDialog disableAllCaps(AlertDialog alertDialog) {
        if (alertDialog != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // buttons only exist once the dialog has been created
            alertDialog.create();
            Button button = alertDialog.getButton(-1);
            if (button != null) {
                button.setAllCaps(false);
            }
            button = alertDialog.getButton(-3);
            if (button != null) {
                button.setAllCaps(false);
            }
            if ((button = alertDialog.getButton(-2)) != null) {
                button.setAllCaps(false);
            }
        }
        return alertDialog;
    }

    /**
     * Sends a JSON object with buttonIndex; only when pluginCall.mode is 2 a text field is added,
     * with null turned into an empty string, so a cancelled prompt reports text "".
     */
    public static void fireResult(PluginCall pluginCall, int n, String text) {
        JsonWrapper jsonWrapper = new JsonWrapper();
        jsonWrapper.putInt("buttonIndex", n);
        if (pluginCall.mode == 2) {
            String value = text == null ? "" : text;
            jsonWrapper.put("text", value);
        }
        pluginCall.success(jsonWrapper.getJson(), true);
    }

    public static DialogOptions newOptions(String title, String message) {
        return new DialogOptions(title, message);
    }

    /**
     * Cancelable exit confirmation: cancel has no listener and just closes, while OK calls back
     * with -1.
     */
    public static void finishConfirm(Context context, final ResultCallback callback) {
        Activity activity = ActivityUtil.getActivity(context);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Logger.logWarn("finishConfirm but Context not a Activity or Activity not valid.");
            return;
        }
        AlertDialog alertDialog = DialogHelper.createDialog(activity, LocaleStrings.exitPromptTitle, LocaleStrings.exitConfirmMessage, true);
        alertDialog.setButton(-2, LocaleStrings.cancel, emptyListener);
        alertDialog.setButton(-1, LocaleStrings.ok, new ButtonListener(){

            @Override
            void onButton(int n) {
                ResultCallback resultCallback = callback;
                if (resultCallback != null) {
                    resultCallback.onResult(n, null);
                }
            }
        });
        DialogHelper.disableAllCaps(alertDialog);
        alertDialog.show();
    }

    /**
     * Only a positive button is added, labelled with dialogOptions.positiveText; whether back can
     * close it comes from the options, which default to not cancelable.
     */
    public static void forceFinishConfirm(Context context, DialogOptions dialogOptions, final ResultCallback callback) {
        Activity activity = ActivityUtil.getActivity(context);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Logger.logWarn("forceFinishConfirm but Context not a Activity or Activity not valid.");
            return;
        }
        AlertDialog alertDialog = DialogHelper.buildDialog(activity, dialogOptions);
        alertDialog.setButton(-1, dialogOptions.positiveText, new ButtonListener(){

            @Override
            void onButton(int n) {
                ResultCallback resultCallback = callback;
                if (resultCallback != null) {
                    resultCallback.onResult(n, null);
                }
            }
        });
        DialogHelper.disableAllCaps(alertDialog);
        alertDialog.show();
    }

}
