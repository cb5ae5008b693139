/*
 * Starts the whole MIDlet itself instead of extending GameTest, borrowing only its one-time
 * emulator setup, so that startApp and shutdown are what is under test. After each test it shuts
 * down only if the instance is still set, since the last test shuts down by itself.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void host() {
        GameTest.host();
    }

    @After
    public void shutDown() {
        if (NET_Lizard.instance != null) {
            NET_Lizard.shutdown();
        }
    }

    private static void assertStarted(NET_Lizard lizard) throws Exception {
        // The screen made current must be the game handler.
        assertSame(NET_Lizard.gameHandler, Display.getDisplay(lizard).getCurrent());
        // The shipped track has 8 path points and 2 triangles.
        assertEquals(8, GameCanvas.track.pathCount);
        assertEquals(2, GameCanvas.track.triCount);
        assertEquals(7, GameCanvas.font.charAdvance('A'));
        assertTrue(GameCanvas.shadow.ready);
        Player menu = MusicPlayer.players[GameCanvas.menuMusicIndex];
        // The menu music starts on the player thread, so this waits up to 100 times 20 ms for it.
        for (int i = 0; i < 100 && menu.getState() != Player.STARTED; i++) {
            Thread.sleep(20);
        }
        assertEquals(Player.STARTED, menu.getState());
    }

    @Test
    public void startAppShowsTheCanvasAndPlaysTheMenuMusic() throws Exception {
        NET_Lizard lizard = new NET_Lizard();
        lizard.startApp();
        assertStarted(lizard);
    }

    @Test
    public void startAppBackupAdsStartsTheSameWithoutTheSplash() throws Exception {
        NET_Lizard lizard = new NET_Lizard();
        // Passing the MIDlet to itself must reach the same started state as startApp.
        lizard.startAppBackupAds(lizard);
        assertStarted(lizard);
    }

    @Test
    public void shutdownReleasesTheLoaderAndClearsTheInstance() throws Exception {
        NET_Lizard lizard = new NET_Lizard();
        lizard.startApp();
        Player menu = MusicPlayer.players[GameCanvas.menuMusicIndex];
        // Pausing first checks that shutdown still clears each shared part from a paused state.
        lizard.pauseApp();
        NET_Lizard.shutdown();
        assertNull(NET_Lizard.instance);
        assertNull(Loader.instance);
        assertNull(ResourceUtil.instance);
        assertNull(FixedMath.atanTable);
        assertNull(MusicPlayer.players);
        assertEquals(Player.CLOSED, menu.getState());
    }
}
