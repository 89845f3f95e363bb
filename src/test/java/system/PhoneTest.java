package system;

import org.junit.After;

/** A test that plays the game on a phone of its own, ended after it. */
public abstract class PhoneTest {
    /**
     * JUnit makes a new instance for each test, so each test launches a phone of its own.
     */
    protected Phone phone = new Phone();

    @After
    public void stop() {
        // Ends the MIDlet so the next test starts from the logo.
        phone.stop();
    }
}
