/** Sets MicroEmulator's context up once in the test JVM, as its Headless start does. */
final class Host {
    private static boolean ready;

    static synchronized void setUp() {
        if (!ready) {
            org.microemu.app.Headless.main(new String[0]);
            ready = true;
        }
    }
}
