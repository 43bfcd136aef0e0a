package com.evdavex.stable.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdavex.stable.context.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppContext.getInstance(context);
    }

    @Test
    public void valuesStayUnderTheirStoreUntilRemovedOrCleared() {
        LocalStorage store = LocalStorage.forName(context, "widget://html/main.html");
        assertSame(store, LocalStorage.forName(context, "widget://html/main.html"));
        assertTrue(store.putString("user", "ann"));
        assertTrue(store.putString("token", "t1"));
        assertFalse(store.putString(null, "x"));
        assertEquals("ann", store.getString("user"));
        assertEquals("", store.getString("missing"));
        assertEquals("", LocalStorage.forName(context, "other-page").getString("user"));

        store.remove("user");
        assertEquals("none", store.getString("user", "none"));
        assertEquals(Collections.singletonList("token"), store.getAllKeys());
        assertTrue(store.clear());
        assertTrue(store.getAllKeys().isEmpty());
    }

    @Test
    public void oldPreferencesMoveIntoTheStore() {
        SharedPreferences old = context.getSharedPreferences("old-store", Context.MODE_PRIVATE);
        old.edit().putString("name", "ann").putInt("visits", 3).commit();
        LocalStorage store = LocalStorage.forName(context, "moved");
        store.importPreferences(old);
        assertEquals("ann", store.getString("name"));
        assertEquals(3, context.getSharedPreferences("moved.localstorage", Context.MODE_PRIVATE).getInt("visits", 0));
        assertTrue(old.getAll().isEmpty());
        store.clear();
    }
}
