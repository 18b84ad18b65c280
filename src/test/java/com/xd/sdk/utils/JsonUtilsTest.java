/*
 * Round-trips objects through JsonUtils, which works on fields by reflection. Keys come from
 * @JsonField or the field name, inherited private fields are included, and static and transient
 * fields are skipped. The first test serialises a nested Item and checks that it parses back to
 * the same JSON. The second checks lenient type coercion, defaults kept for absent keys, top-level
 * arrays, and null results for null or broken input.
 */
package com.xd.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.JsonField;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
    static class Base {
        /**
         * A private field in a superclass, so serialisation must walk up the class hierarchy.
         */
        @JsonField("n")
        private String name;
    }

    static class Item extends Base {
        static int shared = 1;
        transient int cache = 7;
        /**
         * Serialised under the key c rather than count.
         */
        @JsonField("c")
        int count = -1;
        long big;
        float ratio = -1f;
        boolean on;
        String[] tags;
        long[] ids;
        Item[] children;
        ArrayList<Item> list;
        Item nested;

        /**
         * The only constructor is private and takes no arguments, so getJson must create instances
         * without a public constructor.
         */
        private Item() {
        }
    }

    @Test
    public void roundTripsWithInheritedFieldsArraysAndGenericLists() {
        Item item = new Item();
        ((Base) item).name = "a";
        item.count = 3;
        // 2^40 is 1099511627776, past the int range, so any narrowing to int would show.
        item.big = 1L << 40;
        item.ratio = 1.5f;
        item.on = true;
        // A null array element must survive the round trip.
        item.tags = new String[] {"x", null};
        item.ids = new long[] {4, 5};
        item.children = new Item[] {new Item()};
        item.list = new ArrayList<Item>();
        item.list.add(new Item());
        item.list.get(0).count = 9;
        item.nested = new Item();
        ((Base) item.nested).name = "b";

        String json = JsonUtils.toJson(item);
        assertTrue(json, json.contains("\"c\":3") && json.contains("\"n\":\"a\""));
        assertFalse(json, json.contains("cache") || json.contains("shared"));

        Item back = JsonUtils.getJson(json, Item.class);
        // Serialising the parsed copy must give the identical string, so nothing is lost or
        // reordered.
        assertEquals(json, JsonUtils.toJson(back));
        assertEquals("a", ((Base) back).name);
        assertEquals(1L << 40, back.big);
        assertArrayEquals(new long[] {4, 5}, back.ids);
        assertEquals(9, back.list.get(0).count);
        assertEquals("b", ((Base) back.nested).name);
    }

    @Test
    public void keepsDefaultsForAbsentKeysCoercesLenientlyAndReadsTopLevelArrays() {
        // A number for a String, a string for an int and 1 for a boolean are all coerced. The
        // unknown key zz is ignored.
        Item item = JsonUtils.getJson("{\"n\":12,\"c\":\"4\",\"on\":1,\"zz\":0}", Item.class);
        assertEquals("12", ((Base) item).name);
        assertEquals(4, item.count);
        assertTrue(item.on);
        assertEquals(-1f, item.ratio, 0);
        // Absent and transient fields keep the values set by the field initialisers.
        assertEquals(7, item.cache);

        Item[] items = JsonUtils.getJson("[{\"c\":1},{\"c\":2}]", Item[].class);
        assertEquals(2, items[1].count);
        assertTrue(JsonUtils.toJson(items).startsWith("[{"));

        assertNull(JsonUtils.getJson(null, Item.class));
        // Truncated JSON gives null rather than an exception.
        assertNull(JsonUtils.getJson("{\"c\":", Item.class));
        assertNull(JsonUtils.toJson(null));
    }
}
