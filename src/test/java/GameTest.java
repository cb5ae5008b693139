import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Sets MicroEmulator's context up once in the test JVM, as its Headless start does, and runs each
 * test between the MIDlet's creation with Loader.init and its shutdown.
 */
public abstract class GameTest {
    private static boolean host;

    @BeforeClass
    public static synchronized void host() {
        // The host starts once per JVM; later test classes find the flag set.
        if (!host) {
            org.microemu.app.Headless.main(new String[0]);
            host = true;
        }
    }

    @Before
    public void init() {
        // The MIDlet comes first, because Loader.init hands NET_Lizard.gameHandler to MusicPlayer.
        new NET_Lizard();
        Loader.init();
    }

    @After
    public void shutdown() {
        NET_Lizard.shutdown();
    }
}
