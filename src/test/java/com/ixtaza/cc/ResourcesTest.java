/*
 * Robolectric tests check that the app's generated resource constants line up with real resources.
 * A reflection helper collects every static field of a resource class's nested classes into a map
 * keyed "type/name". Each test then loads one kind of resource through the Robolectric
 * application's Resources and asserts that it resolves, inflates or has sensible values. The last
 * test checks the manifest's package, label, icon and permissions.
 */
package com.ixtaza.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    /**
     * Walks the public nested classes (string, layout and so on) and keeps only the one matching
     * type, or all of them when type is null. getInt(null) reads a static value, so every field
     * scanned must be a static int.
     */
    private static Map<String, Integer> constants(Class<?> r, String type) throws Exception {
        Map<String, Integer> out = new LinkedHashMap<>();
        for (Class<?> kind : r.getClasses()) {
            if (type == null || kind.getSimpleName().equals(type)) {
                for (Field f : kind.getFields()) {
                    // Keys use the same "type/name" form that the first test rebuilds from
                    // Resources, e.g. "string/app_name".
                    out.put(kind.getSimpleName() + "/" + f.getName(), f.getInt(null));
                }
            }
        }
        return out;
    }

    private static Map<String, Integer> app(String type) throws Exception {
        return constants(R.class, type);
    }

    @Test
    public void everyConstantOfBothClassesResolvesToItsOwnResource() throws Exception {
        // The second class lives in another Java package, but its ids must still belong to the
        // app's resource package, so both classes must hold the same 1212 ids.
        for (Class<?> r : new Class<?>[] {R.class, com.garnorio.ccpay.R.class}) {
            Map<String, Integer> all = constants(r, null);
            assertEquals(r.getName(), 1212, all.size());
            for (Map.Entry<String, Integer> e : all.entrySet()) {
                int id = e.getValue();
                // Catches an id that points at a different entry: field string/app_name must
                // resolve to type "string" and entry "app_name".
                assertEquals(e.getKey(), res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
                assertEquals("com.ixtaza.cc", res.getResourcePackageName(id));
            }
        }
    }

    @Test
    public void everyStringHasTextOtherThanItsName() throws Exception {
        for (Map.Entry<String, Integer> e : app("string").entrySet()) {
            String text = res.getString(e.getValue());
            // Fails on empty text and on text that merely repeats the entry name, e.g. key
            // "string/app_name" whose text is "app_name".
            assertTrue(e.getKey(), !text.isEmpty() && !e.getKey().endsWith("/" + text));
        }
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(app);
        for (Map.Entry<String, Integer> e : app("layout").entrySet()) {
            // A null root inflates with no parent view, so any layout that fails to parse throws
            // here.
            assertNotNull(e.getKey(), inflater.inflate(e.getValue(), null));
        }
    }

    @Test
    public void everyDrawableAndTheLauncherIconLoad() throws Exception {
        Map<String, Integer> images = app("drawable");
        // Keys from the two types carry different prefixes, so merging never overwrites an entry
        // and the launcher icon is included.
        images.putAll(app("mipmap"));
        for (Map.Entry<String, Integer> e : images.entrySet()) {
            assertNotNull(e.getKey(), res.getDrawable(e.getValue(), app.getTheme()));
        }
    }

    @Test
    public void everyColourLoadsAndEverySelectorChangesWhenPressed() throws Exception {
        int[] pressed = {android.R.attr.state_pressed};
        for (Map.Entry<String, Integer> e : app("color").entrySet()) {
            ColorStateList colours = res.getColorStateList(e.getValue(), app.getTheme());
            // Only names ending in "_selector" must react to pressing, and getColorForState falls
            // back to 0 when no state matches.
            if (e.getKey().endsWith("_selector")) {
                assertNotEquals(e.getKey(), colours.getDefaultColor(), colours.getColorForState(pressed, 0));
            }
        }
        ColorStateList blackToRed = res.getColorStateList(R.color.lion_common_text_black_2_red_selector, null);
        assertEquals(res.getColor(R.color.lion_common_black, null), blackToRed.getDefaultColor());
        assertEquals(res.getColor(R.color.lion_common_basic_red, null), blackToRed.getColorForState(pressed, 0));
    }

    @Test
    public void everyDimenIsPositive() throws Exception {
        for (Map.Entry<String, Integer> e : app("dimen").entrySet()) {
            assertTrue(e.getKey(), res.getDimension(e.getValue()) > 0);
        }
    }

    @Test
    public void everyAnimLoads() throws Exception {
        for (Map.Entry<String, Integer> e : app("anim").entrySet()) {
            assertTrue(e.getKey(), AnimationUtils.loadAnimation(app, e.getValue()).getDuration() > 0);
        }
    }

    @Test
    public void everyStyleAppliesAsATheme() throws Exception {
        for (Map.Entry<String, Integer> e : app("style").entrySet()) {
            // A fresh theme per style keeps styles from stacking, so this loop passes as long as
            // no applyStyle call throws.
            Resources.Theme theme = res.newTheme();
            theme.applyStyle(e.getValue(), true);
        }
        Resources.Theme fullscreen = res.newTheme();
        fullscreen.applyStyle(R.style.FullscreenTheme, true);
        // The default of false makes the assertion fail when the theme does not set the attribute
        // at all.
        TypedArray a = fullscreen.obtainStyledAttributes(new int[] {android.R.attr.windowFullscreen});
        assertTrue(a.getBoolean(0, false));
        a.recycle();
    }

    @Test
    public void theRawSoundOpens() throws Exception {
        try (InputStream in = res.openRawResource(R.raw.lion_camera_click)) {
            // read returns -1 on an empty stream, so this asserts that the sound has at least one
            // byte.
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void theAppStartsFromItsManifest() throws Exception {
        assertEquals("com.ixtaza.cc", app.getPackageName());
        assertEquals(res.getString(R.string.app_name),
                app.getApplicationInfo().loadLabel(app.getPackageManager()).toString());
        assertEquals(R.mipmap.ic_launcher, app.getApplicationInfo().icon);
        // Null requestedPermissions means the manifest requests no permissions.
        assertNull(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }
}
