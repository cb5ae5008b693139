// Stand-in for the KichHoatMobileAds ad SDK, an ad service that is not rebuilt: the splash
// screen shows nothing and returns at once.
import javax.microedition.midlet.MIDlet;

public final class KichHoatMobileAds {
    public static void displaySplashScreen(MIDlet midlet) {
    }
}
