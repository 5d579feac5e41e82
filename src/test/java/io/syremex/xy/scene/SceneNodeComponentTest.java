/*
 * Checks how a component's public fields are filled from a ComponentDefinition's map of names to
 * values. set converts numbers to each field's type and passes over unknown names. setField
 * returns false and leaves the field unchanged when the name is unknown or the value cannot be
 * converted.
 */
package io.syremex.xy.scene;

import io.syremex.collections.Map;
import io.syremex.xy.scene.file.node.ComponentDefinition;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SceneNodeComponentTest {

    public static class Fields extends ComponentAdapter {
        public float speed;
        public int count;
        public boolean on;
        public String label;

        @Override
        public void onInit() {}
    }

    @Test
    public void setFillsPublicFieldsConvertingNumbers() {
        ComponentDefinition def = new ComponentDefinition();
        def.fields = new Map<>(5);
        def.fields.put("speed", 3);
        // 2.9f into the int field gives 2: the fraction is dropped, not rounded.
        def.fields.put("count", 2.9f);
        def.fields.put("on", true);
        def.fields.put("label", "door");
        // No field is named gone, so set must carry on past it.
        def.fields.put("gone", 1);

        Fields c = new Fields();
        c.set(def);

        assertEquals(3f, c.speed, 0f);
        assertEquals(2, c.count);
        assertTrue(c.on);
        assertEquals("door", c.label);
    }

    @Test
    public void setFieldReportsFieldsItCannotSet() {
        Fields c = new Fields();
        c.count = 4;

        assertFalse(c.setField(Fields.class, c, "gone", 1));
        assertFalse(c.setField(Fields.class, c, "count", "x"));
        assertEquals(4, c.count);
    }
}
