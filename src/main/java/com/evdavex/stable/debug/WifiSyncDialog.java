package com.evdavex.stable.debug;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavex.stable.animation2.IdGenerator;
import com.evdavex.stable.animation2.ToastHelper;
import com.evdavex.stable.animation2.ViewIdsHolder;
import com.evdavex.stable.device.ActivityUtil;
import com.evdavex.stable.device3.DeviceInfo;
import com.evdavex.stable.compat.LayoutUtils;
import com.evdavex.stable.images.FontRegistry;
import com.evdavex.stable.images.ImageAssets;
import com.evdavex.stable.navigation.OverlayLayout;
import com.uzmap.pkg.uzcore.UZCoreUtil;

import java.net.URI;

public class WifiSyncDialog extends Dialog {

    public interface ConnectCallback {
        void onUrlReady(String url);
    }

    private static WifiSyncDialog instance;
    /**
     * Kept so getInstance can compare by reference and scanDevices can look up the activity.
     */
    Context context;
    /**
     * Null until createForm runs; show and closeForm return early on null, but fillAndConnect and
     * onCreate use it directly.
     */
    private WifiSyncForm form;
    private int backdropColor = -921103;
    private int frameColor = -1644826;
    static final int baseId = IdGenerator.generateId();
    private ConnectCallback connectListener;
    /**
     * Built lazily by showProgress and reused afterwards, so only one overlay view exists per
     * dialog.
     */
    private ProgressOverlay progressOverlay;

    public WifiSyncDialog(Context ctx) {
        // requestWindowFeature must run before any content is set, which is why it sits here ahead
        // of onCreate.
        super(ctx, android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = ctx;
        Window window = getWindow();
        // A transparent window background lets the white container's rounded corners show instead
        // of a square dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        if (DeviceInfo.sdkInt >= 14) {
            window.setDimAmount(0.4f);
        }
        // Outside taps do not close the dialog, so closing always goes through the animated paths.
        setCanceledOnTouchOutside(false);
    }

    private void fillFromSavedUrl() {
        String saved = DebugAddressStore.getInstance(getContext()).getTcpAddress();
        if (DebugUtils.isEmpty(saved)) {
            return;
        }
        URI uri = URI.create(saved);
        form.setIpField(uri.getHost());
        form.setPortField("" + uri.getPort());
    }

    private void scanDevices() {
        // Passes the dialog to DialogHelper along with the activity resolved from the dialog's own
        // context.
        DialogHelper.attach(ActivityUtil.getActivity(context), this);
    }

    /**
     * Does nothing if the overlay was never created; called at the end of every hide animation.
     */
    public void dismissProgress() {
        if (progressOverlay != null) {
            progressOverlay.hideOverlay();
        }
    }

    public void createForm() {
        // Replaces any earlier form. Dialog runs onCreate only once, so a form built after the
        // first show is never set as the content view.
        form = new WifiSyncForm(getContext());
        ViewIdsHolder.attach(form, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The form is the whole content: full width, height wrapped to its children.
        setContentView(form, LayoutUtils.newViewGroupParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the down event stops the default cancel, which would skip the hide animation
        // and leave the progress overlay and keyboard in place.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WifiSyncForm wifiSyncForm = this.form;
            // Back is ignored while either animation runs, so a second hide cannot start on top of
            // a show or hide.
            if (wifiSyncForm != null && wifiSyncForm.isAnimating()) {
                return true;
            }
            // Starts the shrink; the dialog itself is dismissed when that animation ends.
            closeForm();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void show() {
        // super.show runs onCreate on first display, so the form is attached before the fields are
        // filled and the animation starts.
        super.show();
        if (form == null) {
            return;
        }
        fillFromSavedUrl();
        form.playShowAnimation();
    }

    /**
     * This is a lazy singleton. A new dialog is created when the caller passes a different context
     * from the one the cached dialog was built with.
     */
    public static WifiSyncDialog getInstance(Context ctx) {
        // A new dialog starts with no form or listener, so callers must run createForm and
        // setConnectListener again after the context changes.
        if (instance == null || instance.context != ctx) {
            instance = new WifiSyncDialog(ctx);
        }
        return instance;
    }

    public void submitAddress(String ip, String port) {
        if (!DebugUtils.isIpAddress(ip)) {
            ToastHelper.showMessage("请输入正确的IP地址");
        } else if (!DebugUtils.isDigits(port)) {
            ToastHelper.showMessage("请输入正确的端口号");
        } else {
            // The port text is joined as typed, so leading zeros and out-of-range digits reach the
            // URL unchanged.
            String tcpUrl = "ws://" + ip + ":" + port;
            ConnectCallback connectCallback = this.connectListener;
            if (connectCallback != null) {
                connectCallback.onUrlReady(tcpUrl);
            }
        }
    }

    public void setConnectListener(ConnectCallback connectCallback) {
        this.connectListener = connectCallback;
    }

    public void showProgress(String message) {
        if (this.progressOverlay == null) {
            this.progressOverlay = new ProgressOverlay(getContext(), null);
        }
        // A clickable overlay takes touches itself, so taps on it do not reach the form
        // underneath.
        this.progressOverlay.setBlocking(true);
        this.progressOverlay.setMessage(message);
        this.progressOverlay.showOverlay();
    }

    public void closeForm() {
        WifiSyncForm wifiSyncForm = this.form;
        if (wifiSyncForm == null) {
            return;
        }
        wifiSyncForm.playHideAnimation();
    }

    /**
     * Shows the values in the fields, then runs the same validation and callback as the connect
     * button but leaves the form open. Requires createForm first.
     */
    public void fillAndConnect(String ip, String port) {
        this.form.setIpField(ip);
        this.form.setPortField(port);
        submitAddress(ip, port);
    }

    /**
     * The form inside the dialog: a white rounded card with a title, close icon, IP and port
     * fields and two buttons. Its animating flag is read by onKeyUp to block the back key during
     * transitions.
     */
    private class WifiSyncForm extends RelativeLayout {
        public EditText ipField;
        public EditText portField;
        /**
         * True from the start of a show or hide animation until its onAnimationEnd.
         */
        public boolean animating;

        public WifiSyncForm(Context ctx) {
            super(ctx);
            buildLayout(ctx);
        }

        public void setIpField(String text) {
            this.ipField.setText(text);
        }

        public void setPortField(String text) {
            this.portField.setText(text);
        }

        public boolean isAnimating() {
            return animating;
        }

        public void playShowAnimation() {
            animating = true;
            // Grows from zero to full size in both axes, pivoting at half the parent's width and
            // height.
            ScaleAnimation anim = new ScaleAnimation(
                    0.0f, 1.0f, 
                    0.0f, 1.0f, 
                    Animation.RELATIVE_TO_PARENT, 0.5f, 
                    Animation.RELATIVE_TO_PARENT, 0.5f);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the flag here re-enables the back key once the form is fully shown.
                    animating = false;
                }
            });
            anim.setDuration(250L);
            startAnimation(anim);
        }

        private PaintDrawable roundedBackground(int radiusDp, int color) {
            // Radius comes in dp and is converted to pixels before being set on the drawable.
            int radiusPx = UZCoreUtil.dipToPix(radiusDp);
            PaintDrawable drawable = new PaintDrawable(color);
            drawable.setCornerRadius(radiusPx);
            return drawable;
        }

        public void playHideAnimation() {
            animating = true;
            // This scales from full size to zero about the view centre. The playShowAnimation pivot
            // is the mirror of this.
            ScaleAnimation anim = new ScaleAnimation(
                    1.0f, 0.0f, 
                    1.0f, 0.0f, 
                    Animation.RELATIVE_TO_PARENT, 0.5f, 
                    Animation.RELATIVE_TO_PARENT, 0.5f);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // These steps wait for the 150 ms shrink to finish, so the form stays visible
                    // while it animates out.
                    dismissProgress();
                    UZCoreUtil.hideSoftKeyboard(getContext(), WifiSyncForm.this);
                    WifiSyncDialog.this.dismiss();
                    // Reset last, after dismiss, so back presses are still blocked throughout the
                    // teardown.
                    animating = false;
                }
            });
            anim.setDuration(150L);
            anim.setInterpolator(new DecelerateInterpolator());
            startAnimation(anim);
        }

        private ShapeDrawable createShapeBackground() {
            int radiusPx = UZCoreUtil.dipToPix(23);
            float[] outer = {radiusPx, radiusPx, radiusPx, radiusPx,
                    radiusPx, radiusPx, radiusPx, radiusPx};
            // Outer and inner radii match and the inset is 2 pixels on every side, so only a
            // rounded ring of that width is painted in the paint colour.
            RoundRectShape rr = new RoundRectShape(
                    outer,
                    new RectF(2.0f, 2.0f, 2.0f, 2.0f),
                    new float[]{radiusPx, radiusPx, radiusPx, radiusPx,
                            radiusPx, radiusPx, radiusPx, radiusPx});
            ShapeDrawable shape = new ShapeDrawable(rr);
            shape.getPaint().setColor(-10461075);
            return shape;
        }

        private void buildLayout(Context ctx) {
            RelativeLayout container = new RelativeLayout(ctx);
            OverlayLayout.OverlayLayoutParams lp = LayoutUtils.newRelativeParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            container.setPadding(
                    UZCoreUtil.dipToPix(15),
                    UZCoreUtil.dipToPix(24),
                    UZCoreUtil.dipToPix(15),
                    UZCoreUtil.dipToPix(24));
            container.setBackground(roundedBackground(20, Color.WHITE));
            container.setLayoutParams(lp);
            addView(container);

            // Title
            TextView title = new TextView(ctx);
            // Title, IP field and port field get generated ids because later views use BELOW rules
            // that point at them; the close and scan buttons have none since nothing is placed
            // relative to them.
            int titleId = IdGenerator.generateId();
            title.setId(titleId);
            title.setText("WIFI真机同步配置");
            FontRegistry.setTextSize(title, 18.0f);
            title.setTextColor(-14935000);
            RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            title.setLayoutParams(titleLp);
            container.addView(title);

            // Close button
            ImageView closeBtn = new ImageView(ctx);
            RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Pinned to the right edge while the title is centred; both sit at the container's
            // top.
            closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeBtn.setLayoutParams(closeLp);
            container.addView(closeBtn);
            closeBtn.setImageDrawable(ImageAssets.createLargeIcon());
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same path as the back key, but the animating flag is not checked here.
                    playHideAnimation();
                }
            });

            // IP input
            ipField = new EditText(ctx);
            int ipId = IdGenerator.generateId();
            ipField.setId(ipId);
            FontRegistry.setTextSize(ipField, 15.0f);
            ipField.setHint("请输入开发工具中展示的IP地址");
            ipField.setPadding(
                    UZCoreUtil.dipToPix(20),
                    UZCoreUtil.dipToPix(14),
                    UZCoreUtil.dipToPix(20),
                    UZCoreUtil.dipToPix(14));
            ipField.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            ipField.setTextColor(-14935000);
            RelativeLayout.LayoutParams ipLp = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            ipLp.topMargin = UZCoreUtil.dipToPix(24);
            // Stacks the IP field under the title with a 24dp gap.
            ipLp.addRule(RelativeLayout.BELOW, title.getId());
            ipField.setLayoutParams(ipLp);
            container.addView(ipField);
            // The IP and port fields share this fill colour and a 12dp corner radius.
            int fieldBg = -657673;
            ipField.setBackground(roundedBackground(12, fieldBg));

            // Port input
            portField = new EditText(ctx);
            int portId = IdGenerator.generateId();
            portField.setId(portId);
            // A numeric keyboard comes up; submitAddress still checks the text with isDigits.
            portField.setInputType(InputType.TYPE_CLASS_NUMBER);
            FontRegistry.setTextSize(portField, 15.0f);
            portField.setHint("请输入开发工具中展示的端口");
            portField.setPadding(
                    UZCoreUtil.dipToPix(20),
                    UZCoreUtil.dipToPix(14),
                    UZCoreUtil.dipToPix(20),
                    UZCoreUtil.dipToPix(14));
            portField.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            portField.setTextColor(-14935000);
            RelativeLayout.LayoutParams portLp = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            portLp.topMargin = UZCoreUtil.dipToPix(12);
            // Places the port field directly under the IP field.
            portLp.addRule(RelativeLayout.BELOW, ipField.getId());
            portLp.topMargin = UZCoreUtil.dipToPix(10);
            portField.setLayoutParams(portLp);
            container.addView(portField);
            portField.setBackground(roundedBackground(12, fieldBg));

            // Buttons row
            LinearLayout btnRow = new LinearLayout(ctx);
            btnRow.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams rowLp = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Puts the two buttons beneath the port field.
            rowLp.addRule(RelativeLayout.BELOW, portField.getId());
            rowLp.topMargin = UZCoreUtil.dipToPix(30);
            btnRow.setLayoutParams(rowLp);
            container.addView(btnRow);

            // Scan button
            TextView scanBtn = new TextView(ctx);
            FontRegistry.setTextSize(scanBtn, 16.0f);
            scanBtn.setText("扫一扫");
            scanBtn.setTextColor(-14935000);
            scanBtn.setBackground(createShapeBackground());
            LinearLayout.LayoutParams scanLp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, UZCoreUtil.dipToPix(46));
            // Both buttons use weight 1, so they split the row between them, less the connect
            // button's 11dp left margin.
            scanLp.weight = 1.0f;
            scanBtn.setGravity(Gravity.CENTER);
            scanBtn.setLayoutParams(scanLp);
            btnRow.addView(scanBtn);
            scanBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shrink starts first, but dismiss only happens at its end, so scanDevices
                    // runs while the dialog is still showing.
                    playHideAnimation();
                    WifiSyncDialog.this.scanDevices();
                }
            });

            // Connect button
            TextView connectBtn = new TextView(ctx);
            FontRegistry.setTextSize(connectBtn, 16.0f);
            connectBtn.setText("连接");
            connectBtn.setGravity(Gravity.CENTER);
            connectBtn.setTextColor(Color.WHITE);
            connectBtn.setBackground(roundedBackground(23, -39079));
            LinearLayout.LayoutParams connLp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, UZCoreUtil.dipToPix(46));
            connLp.leftMargin = UZCoreUtil.dipToPix(11);
            connLp.weight = 1.0f;
            connectBtn.setLayoutParams(connLp);
            btnRow.addView(connectBtn);
            connectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validation runs before the hide starts; the form closes whether or not the
                    // input passed.
                    WifiSyncForm.this.getOuter().submitAddress(
                            ipField.getText().toString(),
                            portField.getText().toString());
                    playHideAnimation();
                }
            });
        }

        /**
         * Gives the anonymous listeners inside the form a direct reference to the owning dialog.
         */
        final WifiSyncDialog getOuter() {
            return WifiSyncDialog.this;
        }
    }

    /**
     * A full-screen layer with a centred dark box holding a spinner and a one-line message, added
     * to the dialog's window on top of the form.
     */
    class ProgressOverlay extends RelativeLayout {
        private LinearLayout box;
        private TextView messageView;
        private ProgressBar spinner;

        public ProgressOverlay(Context context, Object ignored) {
            super(context);
            this.box = new LinearLayout(context);
            this.box.setOrientation(LinearLayout.VERTICAL);
            int size = UZCoreUtil.dipToPix(80);
            RelativeLayout.LayoutParams params = LayoutUtils.newRelativeParams(size, size);
            // Keeps the 80dp box in the middle of the full-screen overlay.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            this.box.setLayoutParams(params);
            addView(this.box);
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-1275068416, -1275068416});
            drawable.setCornerRadius(10.0f);
            this.box.setBackground(drawable);
            int pad = UZCoreUtil.dipToPix(5);
            this.box.setPadding(pad, pad, pad, pad);
            this.spinner = new ProgressBar(context);
            this.spinner.setIndeterminate(true);
            int spinnerSize = UZCoreUtil.dipToPix(25);
            LinearLayout.LayoutParams spinnerParams = LayoutUtils.newLinearParams(spinnerSize, spinnerSize);
            spinnerParams.gravity = Gravity.CENTER;
            spinnerParams.bottomMargin = UZCoreUtil.dipToPix(5);
            this.spinner.setLayoutParams(spinnerParams);
            this.spinner.setMinimumHeight(10);
            this.box.addView(this.spinner);
            this.messageView = new TextView(context);
            LinearLayout.LayoutParams msgParams = LayoutUtils.newLinearParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            msgParams.topMargin = UZCoreUtil.dipToPix(5);
            this.messageView.setLayoutParams(msgParams);
            this.messageView.setTextColor(Color.WHITE);
            FontRegistry.setTextSize(this.messageView, 14.0f);
            this.messageView.setGravity(Gravity.CENTER);
            // Long messages are cut to one line with an ellipsis at the end so the 80dp box does
            // not grow.
            this.messageView.setSingleLine(true);
            this.messageView.setEllipsize(TextUtils.TruncateAt.END);
            this.box.addView(this.messageView);
        }

        public void setMessage(String message) {
            // An empty message hides the text row, leaving only the spinner in the box.
            if (DebugUtils.isEmpty(message)) {
                this.messageView.setVisibility(View.GONE);
                return;
            }
            this.messageView.setText(message);
            if (!this.messageView.isShown()) {
                this.messageView.setVisibility(View.VISIBLE);
            }
        }

        public void showOverlay() {
            // Already attached views are only raised, since adding a view that has a parent throws
            // IllegalStateException.
            if (getParent() != null) {
                bringToFront();
                return;
            }
            setVisibility(View.VISIBLE);
            // Added with MATCH_PARENT on both axes so the overlay covers the whole dialog content
            // area.
            WifiSyncDialog.this.addContentView(this, LayoutUtils.newViewGroupParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        public void setBlocking(boolean blocking) {
            if (blocking) {
                setClickable(true);
            } else {
                setClickable(false);
            }
        }

        public void hideOverlay() {
            // Removal only happens while the overlay is attached and visible; otherwise the call
            // changes nothing.
            if (getParent() != null && isShown()) {
                setVisibility(View.INVISIBLE);
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(this);
                }
            }
        }
    }
}
