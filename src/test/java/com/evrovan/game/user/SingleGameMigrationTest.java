/*
 * Checks that a single-player record on the device migrates into an SDK account. A device file
 * with a uid makes the login offer migration, the offer leads to registration, and the
 * registration request must carry that uid. Once the uid is bound, a fresh login opens the plain
 * login screen, which back must not close.
 */
package com.evrovan.game.user;

import android.os.Environment;
import android.widget.TextView;

import com.evrovan.game.SdkTestSupport;
import com.evrovan.game.common.constants.SPConstants;
import com.evrovan.game.common.utils.SPUtils;
import com.evrovan.game.sdk.SogouGamePlatform;
import com.evrovan.game.user.ui.normal.SogouNormalLoginActivity;
import com.evrovan.game.user.ui.realname.RealNameActivity;
import com.evrovan.stub.StandInServer;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class SingleGameMigrationTest extends SdkTestSupport {

    /** A single-player game's record on the device: login offers the migration and the new account binds its uid. */
    @Test
    public void singleGameRecordMigratesToTheAccountRegisteredForIt() throws Exception {
        // The offer depends on this file, so it is fully written and closed before login; 7001 is
        // the uid the register request must carry.
        File dir = new File(Environment.getExternalStorageDirectory(), "singlegame");
        dir.mkdirs();
        FileWriter writer = new FileWriter(new File(dir, "device.json"));
        writer.write("{\"deviceid\":\"single-device-1\",\"uid\":\"7001\"}");
        writer.close();

        final Answer answer = new Answer();
        SogouGamePlatform.getInstance().login(game, answer);
        // StandInServer answers djUidBindEmailBefore with a type 7 migration bean for any uid not
        // yet in its bound list.
        RealNameActivity offer = started(RealNameActivity.class);
        assertEquals("账号迁移", ((TextView) view(offer, "sogou_game_sdk_migration_tv_title")).getText().toString());
        click(offer, "sogou_game_sdk_migration_btn_ok");
        final SogouNormalLoginActivity screen = started(SogouNormalLoginActivity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the register form, which the migration path shows inside the login
                // screen.
                return view(screen, "register_account") != null;
            }
        });
        type(screen, "register_account", "single1");
        type(screen, "register_password", "secret1");
        click(screen, "register_btn");
        await(answered(answer));
        assertNotNull(answer.failMsg, answer.user);
        List<Map<String, String>> registered = StandInServer.requests("/api/v2/register/passport");
        // StandInServer's register adds bindUid to its bound list, so later checks for 7001 answer
        // code 1 and no offer is made.
        assertEquals("7001", registered.get(registered.size() - 1).get("bindUid"));

        // the migration's screen may be closed by back; the plain login that follows may not
        SogouGamePlatform.getInstance().logout(game);
        // Set to false so this flag does not decide the next login.
        SPUtils.getInstance().put(SPConstants.DISABLE_AUTO_LOGIN, false);
        SogouGamePlatform.getInstance().login(game, new Answer());
        SogouNormalLoginActivity login = started(SogouNormalLoginActivity.class);
        // Back is pressed directly on the activity; unlike the migration's screen, this plain
        // login screen must stay open.
        login.onBackPressed();
        assertFalse(login.isFinishing());
    }
}
