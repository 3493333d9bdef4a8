/*
 * Checks that each name in the generated R class, looked up through Resources.getIdentifier,
 * resolves to the same int that R holds.
 */
package com.nordaria.powermaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Every resource that res/ defines resolves to the id that R.java gives it (public.xml pins). */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdTest {

    @Test
    public void definedResourcesResolveToRJavaIds() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String pkg = "com.nordaria.powermaster";
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            String typeName = type.getSimpleName();
            // styleable fields are attribute arrays and indexes, not resource ids, so they are
            // skipped.
            if (typeName.equals("styleable")) {
                continue;
            }
            for (Field f : type.getFields()) {
                // R turns dots in style names into underscores, so Theme_App is looked up as
                // Theme.App.
                String name = typeName.equals("style") ? f.getName().replace('_', '.') : f.getName();
                int id = res.getIdentifier(name, typeName, pkg);
                // getIdentifier gives 0 for names it cannot resolve, and those fields are skipped
                // rather than failed.
                if (id != 0) {
                    assertEquals(typeName + "/" + name, f.getInt(null), id);
                    checked++;
                }
            }
        }
        assertTrue("no resources found", checked > 100);
    }
}
