/*
 * Builds and shows a modal sign-in dialog for HTTP authentication in a WebView, and stores or
 * reads credentials per host and realm. The constructor builds the whole AlertDialog at once
 * through buildDialog, using a two-field CredentialsForm whose text is read only when the positive
 * button fires. showAuthDialog ties the dialog to a WebView's HttpAuthHandler: submitting saves
 * the pair through setCredentials and then proceeds, while the Cancel button or cancelling the
 * dialog cancels the handler. setCredentials and getCredentials pick the storage API by platform
 * level, so stored pairs can be looked up before asking again.
 */
package com.evdavex.stable.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavex.stable.context.LocaleStrings;
import com.evdavex.stable.frame.AppEnv;

public class AuthDialog {
    private final String host;
    private final String realm;
    private final Context context;
    /**
     * Stays null until setSubmitListener is called; a Sign-in click with no listener only closes
     * the dialog.
     */
    private CredentialsListener submitListener;
    private CancelListener cancelListener;
    /**
     * Created in the constructor, so show can be called right away; the editor-action listener
     * reads this field only after it is set.
     */
    private AlertDialog dialog;
    /**
     * Point at the EditTexts inside the CredentialsForm; their current text is read at click time,
     * not cached.
     */
    private TextView usernameField;
    private TextView passwordField;

    /**
     * host and realm must be non-null, because buildDialog passes them to String.replace, which
     * throws NullPointerException for a null replacement.
     */
    public AuthDialog(Context context, String host, String realm) {
        this.context = context;
        this.host = host;
        this.realm = realm;
        buildDialog();
    }

    private String getPassword() {
        return this.passwordField.getText().toString();
    }

    private String getUsername() {
        return this.usernameField.getText().toString();
    }

    public void setSubmitListener(CredentialsListener listener) {
        this.submitListener = listener;
    }

    public void show() {
        this.dialog.show();
        // Focus is requested after show so the username field gets it in the displayed window;
        // with SOFT_INPUT_STATE_VISIBLE set in buildDialog, the keyboard opens for it.
        this.usernameField.requestFocus();
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Creates a fresh dialog on every call; Sign-in reaches handler.proceed, while the Cancel
     * button or a cancelled dialog reaches handler.cancel.
     */
    public static final void showAuthDialog(
            final WebView view,
            final HttpAuthHandler handler,
            final String host,
            final String realm) {

        final AuthDialog dialog = new AuthDialog(view.getContext(), host, realm);

        dialog.setSubmitListener(new CredentialsListener() {
            @Override
            public void onCredentialsEntered(String host, String realm, String username, String password) {
                // Credentials are saved before proceeding, so a later getCredentials for the same
                // host and realm finds them; the host and realm passed back are the ones given to
                // the dialog here.
                setCredentials(view, host, realm, username, password);
                handler.proceed(username, password);
            }
        });

        dialog.setCancelListener(new CancelListener() {
            @Override
            public void onCancelled() {
                handler.cancel();
            }
        });

        dialog.show();
    }

    /**
     * From API 26 the app-wide WebViewDatabase holds the pair; below it the WebView's own store is
     * used, so reads must go through getCredentials to reach the same store.
     */
    public static final void setCredentials(WebView view, String host, String realm, String username, String password){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            WebViewDatabase db = WebViewDatabase.getInstance(view.getContext());
            db.setHttpAuthUsernamePassword(host, realm, username, password);
        }else{
            view.setHttpAuthUsernamePassword(host, realm, username, password);
        }
    }

    /**
     * Returns the stored username and password as a two-element array, or null when nothing is
     * stored for that host and realm, using the same store as setCredentials.
     */
    public static final String[] getCredentials(WebView view, String host, String realm){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            WebViewDatabase db = WebViewDatabase.getInstance(view.getContext());
            return db.getHttpAuthUsernamePassword(host, realm);
        }else{
            return view.getHttpAuthUsernamePassword(host, realm);
        }
    }

    private void buildDialog() {
        CredentialsForm form = new CredentialsForm(context);
        this.usernameField = form.usernameInput;
        this.passwordField = form.passwordInput;

        // Pressing Done on the keyboard in the password field acts like tapping Sign-in, so both
        // take the same submit path.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // dialog is assigned later in this method, but this listener only runs on a
                    // keyboard action after show, by which time the field is set.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    return true;
                }
                // Other editor actions fall through to the field's default handling.
                return false;
            }
        });

        // Example: with host example.com and realm Files, the title is the sign-in string followed
        // by example.com“Files”; the placeholder %s1 is replaced before %s2.
        String title = LocaleStrings.signIn + "%s1“%s2”".replace("%s1", host).replace("%s2", realm);

        this.dialog =
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setView(form)
                        .setPositiveButton(
                                LocaleStrings.signIn,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Text is read at click time, so edits up to the tap are
                                        // included; empty fields give empty strings, not null.
                                        if (submitListener != null) {
                                            submitListener.onCredentialsEntered(host, realm, getUsername(), getPassword());
                                        }
                                    }
                                })
                        .setNegativeButton(
                                LocaleStrings.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Covers the Cancel button; a button click dismisses the
                                        // dialog rather than cancelling it, so the cancel listener
                                        // below does not fire a second time.
                                        if (cancelListener != null) {
                                            cancelListener.onCancelled();
                                        }
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Covers cancelling without a button, such as the back key, so the
                                // handler is released on that path too.
                                if(cancelListener != null){
                                    cancelListener.onCancelled();
                                }
                            }
                        })
                        .create();

        Window window = this.dialog.getWindow();
        // Asks for the soft keyboard to be shown when the dialog window appears, so the user can
        // type at once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Vertical form of username label and field, then password label and field, each inset 20dp
     * from both sides, with 12dp above the username label and below each field.
     */
    private class CredentialsForm extends LinearLayout {
        private TextView usernameLabel;
        private TextView passwordLabel;
        private EditText usernameInput;
        private EditText passwordInput;

        CredentialsForm(Context context){
            super(context);
            buildLayout(context);
        }

        private void buildLayout(Context context) {
            setOrientation(LinearLayout.VERTICAL);

            usernameLabel = new TextView(context);
            usernameLabel.setText(LocaleStrings.userName);

            LayoutParams usernameLabelParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            usernameLabelParams.topMargin = AppEnv.dpToPx(12);
            usernameLabelParams.leftMargin = AppEnv.dpToPx(20);
            usernameLabelParams.rightMargin = AppEnv.dpToPx(20);
            usernameLabel.setLayoutParams(usernameLabelParams);

            addView(usernameLabel);

            usernameInput = new EditText(context);
            usernameInput.setHorizontallyScrolling(true);
            // No suggestions, so the keyboard neither proposes nor learns the username.
            usernameInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // Next moves focus on to the password field, whose Done action submits the form.
            usernameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            usernameInput.setSingleLine(true);

            LayoutParams usernameInputParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            usernameInputParams.leftMargin = AppEnv.dpToPx(20);
            usernameInputParams.rightMargin = AppEnv.dpToPx(20);
            usernameInputParams.bottomMargin = AppEnv.dpToPx(12);
            usernameInput.setLayoutParams(usernameInputParams);

            addView(usernameInput);

            passwordLabel = new TextView(context);
            passwordLabel.setText(LocaleStrings.password);

            LayoutParams passwordLabelParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            passwordLabelParams.leftMargin = AppEnv.dpToPx(20);
            passwordLabelParams.rightMargin = AppEnv.dpToPx(20);
            passwordLabel.setLayoutParams(passwordLabelParams);

            addView(passwordLabel);

            passwordInput = new EditText(context);
            passwordInput.setHorizontallyScrolling(true);
            // The visible-password variation is combined with a transformation method, so
            // characters are still masked on screen while the keyboard behaves as for plain text.
            // setSingleLine comes first, since it replaces the transformation method.
            passwordInput.setSingleLine(true);
            passwordInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

            LayoutParams passwordInputParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            passwordInputParams.leftMargin = AppEnv.dpToPx(20);
            passwordInputParams.rightMargin = AppEnv.dpToPx(20);
            passwordInputParams.bottomMargin = AppEnv.dpToPx(12);
            passwordInput.setLayoutParams(passwordInputParams);

            addView(passwordInput);
        }
    }

    public interface CancelListener {
        void onCancelled();
    }

    public interface CredentialsListener {
        void onCredentialsEntered(String host, String realm, String username, String password);
    }
}
