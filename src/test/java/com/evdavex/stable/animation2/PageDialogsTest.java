package com.evdavex.stable.animation2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdavex.stable.dialog2.MessageDialog;
import com.evdavex.stable.dialog3.BaseDialog;
import com.evdavex.stable.module2.EnginePage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageDialogsTest {

    /** The shown view whose text is the given one, or null. */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JSONObject click(EnginePage engine, String text) throws Exception {
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, button);
        while (!button.hasOnClickListeners()) {
            button = (View) button.getParent();
        }
        button.performClick();
        EnginePage.idle(1000);
        return engine.answer().getJSONObject(1);
    }

    @Test
    public void alertConfirmAndPromptAnswerWithTheButton() throws Exception {
        EnginePage engine = EnginePage.start();
        engine.call("alert", "{\"title\":\"Note\",\"msg\":\"Saved\",\"buttons\":[\"Fine\"]}");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof MessageDialog);
        assertNotNull(find(alert.getWindow().getDecorView(), "Note"));
        assertNotNull(find(alert.getWindow().getDecorView(), "Saved"));
        assertTrue(!((MessageDialog) alert).getInputField().isShown());
        assertEquals(1, click(engine, "Fine").getInt("buttonIndex"));

        engine.call("confirm", "{\"msg\":\"Delete?\",\"buttons\":[\"No\",\"Yes\"]}");
        assertEquals(2, click(engine, "Yes").getInt("buttonIndex"));

        // one button
        engine.call("prompt", "{\"title\":\"Name\",\"text\":\"Ann\",\"buttons\":[\"OK\"]}");
        MessageDialog prompt = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ann", prompt.getInputText());
        prompt.getInputField().setText("Bob");
        JSONObject answer = click(engine, "OK");
        assertEquals(1, answer.getInt("buttonIndex"));
        assertEquals("Bob", answer.getString("text"));
    }

    @Test
    public void toastLoadingAndActionSheet() throws Exception {
        EnginePage engine = EnginePage.start();
        engine.call("toast", "{\"msg\":\"Hello\"}");
        EnginePage.idle(100);
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());

        engine.call("showProgress", "{\"title\":\"Loading\",\"text\":\"Please wait\"}");
        View text = find(engine.activity.findViewById(android.R.id.content), "Please wait");
        assertNotNull(text);
        EnginePage.idle(500);
        engine.call("hideProgress", "{}");
        // it goes with its hide animation (the host's end of it takes it off the screen)
        assertNotNull(((View) text.getParent().getParent()).getAnimation());

        engine.call("actionSheet", "{\"title\":\"Share\",\"cancelTitle\":\"Close\",\"buttons\":[\"Mail\",\"Chat\"]}");
        EnginePage.idle(1000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BaseDialog);
        assertEquals(2, click(engine, "Chat").getInt("buttonIndex"));
    }
}
