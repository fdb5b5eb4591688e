package techpro.com.cq_android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.GatewayStandIn;

/** The start: the app on the phone, connected to the stand-in gateway, its Machines screen in target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startsConnectsAndWritesTheScreen() {
        Phone phone = new Phone();
        phone.connectToMinis(new GatewayStandIn());
        assertTrue(phone.screenshot("target/screen.png").length() > 0);
        phone.close();
    }
}
