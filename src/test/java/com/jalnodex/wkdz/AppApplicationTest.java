/*
 * Checks application start-up against the test server: the image loader is ready, a unique code
 * and a device id exist, and the dynamic host arrives. A restart with a signed-in user keeps the
 * same identity and loads that user's channels, split into shown and other.
 */
package com.jalnodex.wkdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalnodex.wkdz.common.AppPreference;
import com.jalnodex.wkdz.model.ChannelManage;
import com.jalnodex.wkdz.model.XWChannelEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class AppApplicationTest extends ServerTest {

    @Test
    public void startSetsUpImagesIdentityHostAndChannels() throws Exception {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        assertTrue(ImageLoader.getInstance().isInited());
        String code = AppPreference.getUNIQUE_CODE(app);
        String deviceId = AppPreference.getDeviceId(app);
        assertNotNull(code);
        assertFalse(deviceId.isEmpty());

        // The host is fetched asynchronously, so the looper runs until it appears.
        waitFor(() -> AppApplication.getDyHostUrl() != null);
        assertEquals("http://api.dyn-host.example", AppApplication.getDyHostUrl());

        AppPreference.setUserId(app, "10001");
        // Runs start-up a second time, now signed in, as a restart would.
        app.onCreate();
        assertEquals(code, AppPreference.getUNIQUE_CODE(app));
        assertEquals(deviceId, AppPreference.getDeviceId(app));
        ChannelManage manage = ChannelManage.getManage(app.getSQLHelper());
        waitFor(() -> !manage.getUserChannel().isEmpty());
        assertEquals("[1, 2, 3]", ids(manage.getUserChannel()));
        assertEquals("[4, 5, 6]", ids(manage.getOtherChannel()));
    }

    /**
     * Lists the channel ids in List.toString form, such as [1, 2, 3], for a one-line comparison.
     */
    private static String ids(List<XWChannelEntity.Result.Channel> channels) {
        List<Integer> ids = new ArrayList<Integer>();
        for (XWChannelEntity.Result.Channel channel : channels) {
            ids.add(channel.getId());
        }
        return ids.toString();
    }
}
