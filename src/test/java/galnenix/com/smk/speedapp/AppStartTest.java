/*
 * Starts the server, opens the login screen and checks that it has its views and a migrated local
 * database: the database file exists, the application records the expected update version, and
 * t_claim_speed has a loss_road column.
 */
package galnenix.com.smk.speedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import galnenix.com.smk.Host;
import galnenix.com.smk.shared.SharedDataObject;
import galnenix.com.smk.util.SqlManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void loginScreenOpensWithItsViewsAndTheMigratedDatabase() throws Exception {
        Host.start();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertNotNull(activity.usernameEditText);
        assertNotNull(activity.loginButton);
        assertTrue(activity.getDatabasePath("DHDatabase.sqlite").exists());
        assertEquals(20181121, ((SharedDataObject) activity.getApplicationContext()).databaseUpdateVersion);
        ArrayList<HashMap<String, Object>> columns = SqlManager.getInstance().selectWithSql("PRAGMA table_info(t_claim_speed)");
        assertTrue(columns.toString().contains("loss_road"));
    }
}
