package jd.cdyjy.jimcore.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbMySetting;
import jd.cdyjy.jimcore.db.dbtable.TbNotice;
import jd.cdyjy.jimcore.tcp.autoreply.AutoReplyEntities;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.up.set_sys_setting;
import jd.cdyjy.jimcore.tcp.syssetting.SysSettingFactory;
import stubserver.NoticeHandlers;

/**
 * The core's part of the notice centre and of the settings kept on the chat server: notice
 * categories, a pushed notice, the do-not-disturb hours and the shop's auto-reply rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NoticesAndSettingsTest extends CoreServiceHost {
    @Before
    public void signIn() throws Exception {
        assertTrue(ServiceManager.create(RuntimeEnvironment.getApplication()).login(ME, "pass1234", null, 1, null));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CoreState.isAuthenticated() && MyInfo.mMy != null && MyInfo.mMy.aid != null;
            }
        });
    }

    @Test
    public void noticeCategoriesAndAPushedNoticeAreStored() throws Exception {
        ServiceManager.getInstance().sendGetNoticeType(null);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DbHelper.getNoticeTypes() != null && DbHelper.getNoticeTypes().size() == 3;
            }
        });
        NoticeHandlers.pushNotice(mServers.chat(), ME, 2, "Refund", "order 7 asks for a refund");
        JsonArray filed = mServers.store().array("notices");
        final long mid = filed.get(filed.size() - 1).getAsJsonObject().get("mid").getAsLong();
        TbNotice notice = await(new Callable<TbNotice>() {
            @Override
            public TbNotice call() {
                return DbHelper.findNotice("notice.system", mid, ME);
            }
        });
        assertEquals(2, notice.type);
        assertEquals("order 7 asks for a refund", notice.content);
        // the category's list, newest first
        assertEquals(mid, DbHelper.queryAllNoticeByType(ME, 2).get(0).messageId);
    }

    @Test
    public void doNotDisturbHoursAreSavedToTheServerAndReadBack() throws Exception {
        // at sign-in the server's hours (off, 22:00 to 08:00) and auto-reply rules come down
        TbMySetting first = await(new Callable<TbMySetting>() {
            @Override
            public TbMySetting call() {
                TbMySetting s = DbHelper.getMySetting();
                return "22:00".equals(s.uninterceptStartTime) ? s : null;
            }
        });
        assertFalse(first.uninterceptTimeEnable);
        AutoReplyEntities rules = await(new Callable<AutoReplyEntities>() {
            @Override
            public AutoReplyEntities call() {
                return (AutoReplyEntities) JsonUtils.getObjectFromFileAndAssertsFile(SysSettingFactory.getPinAutoReplyFile(), 0,
                        SysSettingFactory.VERSION, AutoReplyEntities.class);
            }
        });
        assertFalse(rules.firstReplyMsg.isEnable());

        // saved as the do-not-disturb screen sends it, then read back
        set_sys_setting.Value v = new set_sys_setting.Value();
        v.name = "msg_setting";
        v.val = "{\"dndTime\":{\"enable\":true,\"start\":\"23:30\",\"end\":\"07:15\"}}";
        ArrayList<set_sys_setting.Value> values = new ArrayList<>();
        values.add(v);
        ServiceManager.getInstance().sendPacket(MessageFactory.createSetSysSettingMessage(MyInfo.mMy.aid, ME, values));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mServers.store().object("userSettings").toString().contains("23:30");
            }
        });
        ServiceManager.getInstance().sendGetSysSettingMsg("msg_setting");
        TbMySetting read = await(new Callable<TbMySetting>() {
            @Override
            public TbMySetting call() {
                TbMySetting s = DbHelper.getMySetting();
                return "23:30".equals(s.uninterceptStartTime) ? s : null;
            }
        });
        assertTrue(read.uninterceptTimeEnable);
        assertEquals("07:15", read.uninterceptEndTime);
        assertTrue(MyInfo.mConfig.uninterceptTimeEnable);
    }
}
