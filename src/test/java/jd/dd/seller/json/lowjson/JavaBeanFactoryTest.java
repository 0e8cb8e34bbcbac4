/*
 * Maps a JSON object onto TbChatGroups with JavaBeanFactory, then writes the bean back with
 * JSONHelper.putToJson. The asserts fix which keys take part in each direction.
 */
package jd.dd.seller.json.lowjson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jd.dd.seller.db.dbtable.TbChatGroups;
import jd.dd.waiter.TestApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class JavaBeanFactoryTest {

    @Test
    public void groupReadAndWrittenByJsonFieldKeys() throws Exception {
        JSONObject in = new JSONObject("{\"gid\":\"g1\",\"name\":\"Team\",\"max\":50,"
                + "\"modifyFiled\":3,\"isTop\":true,\"ver\":9,\"owner\":{}}");
        TbChatGroups group = JavaBeanFactory.parseJSON2Object(in, TbChatGroups.class);
        assertEquals("g1", group.gid);
        assertEquals(50, group.max);
        assertEquals(3, group.modifyFiled);
        // isTop, ver and owner are all present in the input, yet they are expected to keep their
        // defaults (false, 0 and null), so they are not read from these keys.
        assertFalse(group.isTop);
        assertEquals(0, group.ver);
        assertEquals(null, group.owner);

        JSONObject out = new JSONObject();
        JSONHelper.putToJson(out, group);
        assertEquals("Team", out.getString("name"));
        assertEquals(3, out.getInt("modifyFiled"));
        // owner and isTop are expected to be absent from the written object, while name and
        // modifyFiled are written.
        assertFalse(out.has("owner"));
        assertFalse(out.has("isTop"));
    }
}
