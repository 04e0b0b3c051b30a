/*
 * Tests the WeChat sign-in reply, registration from WeChat details and several smaller entry
 * points, each run against a fresh local ApiServer after NIMClient.reset(). The WeChat test cannot
 * reach the real API, so it installs a ProxySelector that records every URI the app asks to open
 * and sends each one to a closed local port. The image-grid test counts add-button clicks in
 * addClicks, and addButtonLast compares that count before and after clicking the last cell. The
 * push-service test checks that WelcomeActivity starts PushService only when the ActivityManager
 * does not list it as running.
 */
package com.talriren.postpartum_woman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.ixvinor.util.SharedPreferencesUtil;
import com.ixvinor.widgets.MultiImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.talriren.entity.Tools;
import com.talriren.postpartum_woman.wxapi.WXEntryActivity;
import com.talriren.push.PushService;
import com.talriren.server.ApiServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** WeChat sign-in, registration, and the app's smaller entry points. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        NIMClient.reset();
        server = AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void weChatSignInReplyAsksWeChatForTheTokenWithItsCode() throws Exception {
        // WeChat's https API can't be had: note where the app connects, through a refusing proxy
        List<URI> asked = new CopyOnWriteArrayList<>();
        // Binding a ServerSocket to port 0 picks a free port; closing it right after leaves a port
        // that refuses connections, so the request fails fast after its URI has been recorded.
        ServerSocket closed = new ServerSocket(0);
        Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed.getLocalPort()));
        closed.close();
        // Saved so that the finally block can restore the JVM-wide default for the tests that
        // follow.
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri);
                return Collections.singletonList(nowhere);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            // The extras mimic an auth reply: command type 1 with error code 0 and the code
            // "wx-code-42", which must appear in the token request's query.
            Intent reply = new Intent(app, WXEntryActivity.class).putExtra("_wxapi_command_type", 1)
                    .putExtra("_wxapi_baseresp_errcode", 0).putExtra("_wxapi_sendauth_resp_token", "wx-code-42");
            Robolectric.buildActivity(WXEntryActivity.class, reply).setup();
            assertTrue(AppHost.waitFor(() -> asked.stream().anyMatch(u -> u.toString()
                    .startsWith("https://api.weixin.qq.com/sns/oauth2/access_token?")
                    && u.toString().contains("&code=wx-code-42&"))));
        } finally {
            ProxySelector.setDefault(before);
        }
    }

    @Test
    public void registerDetailRegistersTheWeChatUserAndSignsIn() throws Exception {
        SharedPreferencesUtil.set(app, "openID", "wx-open-1");
        Intent intent = new Intent(app, RegisterDetailActivity.class).putExtra("nickname", "微信妈妈")
                .putExtra("gender", "female").putExtra("icon", "http://api.sample.example/v2/images/avatar.png");
        Activity screen = Robolectric.buildActivity(RegisterDetailActivity.class, intent).setup().get();
        assertEquals("微信妈妈", ((TextView) screen.findViewById(R.id.nickname)).getText().toString());
        screen.findViewById(R.id.register).performClick();
        // An empty phone number and password give the toast and no request.
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.tel)).setText("13900000009");
        ((EditText) screen.findViewById(R.id.password)).setText("pw9");
        screen.findViewById(R.id.register).performClick();
        // A successful registration opens WelcomeActivity and then MainActivity, leaves the server
        // status "prepared" and saves the new tel.
        assertTrue(AppHost.follow() instanceof WelcomeActivity);
        assertTrue(AppHost.follow() instanceof MainActivity);
        assertEquals("prepared", server.status("13900000009"));
        assertEquals("13900000009", SharedPreferencesUtil.get(app, "tel"));
    }

    @Test
    public void connectivityBroadcastLogsWhetherTheNetworkIsConnected() {
        // The two broadcasts carry a connected and then a disconnected Wi‑Fi NetworkInfo, in that
        // order.
        for (NetworkInfo.State state : new NetworkInfo.State[]{NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                    ConnectivityManager.TYPE_WIFI, 0, true, state);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        }
        // Idling the main looper makes the queued broadcasts reach the receiver before its log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("有网络连接", "无网络连接"), ShadowLog.getLogsForTag("NetReceiver").stream()
                .map(l -> l.msg).collect(Collectors.toList()));
    }

    @Test
    public void serviceResultOpensEmptyAndClosesOnBack() {
        Activity screen = Robolectric.buildActivity(ServiceResultActivity.class).setup().get();
        assertEquals(0, ((ListView) screen.findViewById(R.id.list_0)).getAdapter().getCount());
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Incremented by each onAddBtn call, so addButtonLast can tell whether its click hit the add
     * button.
     */
    private int addClicks;

    private static Bitmap bitmap() {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    /** Clicks the last cell: true when it is the add button. */
    private boolean addButtonLast(MultiImageView grid) {
        int clicks = addClicks;
        ListAdapter cells = grid.getAdapter();
        // Only the last cell is clicked, on its icon view; a new view is built for it.
        cells.getView(cells.getCount() - 1, null, grid).findViewById(R.id.icon).performClick();
        return addClicks > clicks;
    }

    @Test
    public void imageGridTakesImagesUpToItsCapAndGivesTheAddButtonBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MultiImageView grid = new MultiImageView(activity, null); // as in the README
        // Cap of three images, so the add cell is shown only while fewer than three are held.
        grid.setMaxImageNum(3);
        grid.setOnCustomClick(new MultiImageView.OnCustomClick() {
            @Override
            public void onAddBtn(View view) {
                addClicks++;
            }

            @Override
            public void onItemClick(View view) {
            }
        });
        Bitmap[] b = {bitmap(), bitmap(), bitmap()};
        grid.addImage(b[0]);
        grid.addImage(b[1]);
        assertEquals(Arrays.asList(b[0], b[1]), grid.getBitmapList());
        assertTrue(addButtonLast(grid));
        grid.addImage(b[2]); // the third takes the add button's place
        assertEquals(Arrays.asList(b[0], b[1], b[2]), grid.getBitmapList());
        assertFalse(addButtonLast(grid));
        // A fourth image is ignored once the cap is reached.
        grid.addImage(bitmap()); // full: the grid keeps the three it holds
        assertEquals(Arrays.asList(b[0], b[1], b[2]), grid.getBitmapList());
        // Removing one image brings the add button back as the last cell.
        grid.removeImage(0);
        assertEquals(Arrays.asList(b[1], b[2]), grid.getBitmapList());
        assertTrue(addButtonLast(grid));
    }

    @Test
    public void ossProviderGivesNullWhenTheTokenServerCantBeReached() throws Exception {
        // With no token server listening, getFederationToken returns null.
        assertNull(((OSSFederationCredentialProvider) Tools.credetialProvider).getFederationToken());
    }

    @Test
    public void pushServiceKeepsRunningAndWelcomeStartsNoSecond() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Taking this start off the queue means the later null can only come from the second
        // WelcomeActivity starting nothing.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        PushService push = Robolectric.buildService(PushService.class, started).create().get();
        // START_STICKY asks the system to restart the service if it is killed.
        assertEquals(Service.START_STICKY, push.onStartCommand(started, 0, 1));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        // Listing PushService as running is what makes the second WelcomeActivity skip starting
        // it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
