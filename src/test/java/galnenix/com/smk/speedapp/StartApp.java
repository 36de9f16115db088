package galnenix.com.smk.speedapp;

import static org.robolectric.Shadows.shadowOf;

import galnenix.com.smk.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): opens LoginActivity against the replacement server and, given
 * -Dusername and -Dpassword, signs in as a user would. Each screen goes to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.settle();
        Host.writeScreen(login, "1-login");
        String username = System.getProperty("username");
        if (username == null) {
            return;
        }
        login.usernameEditText.setText(username);
        login.passwordEditText.setText(System.getProperty("password", ""));
        login.loginButton.performClick();
        Host.settle();
        Host.writeScreen(login, "2-login-result");
        if (login.isFinishing() || shadowOf(login).peekNextStartedActivity() != null) {
            Host.writeScreen(Host.follow(MainActivity.class), "3-main");
        }
    }
}
