package cn.com.prinofen.connect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: runs the app from its launcher activity and prints the screen it reaches (see README). */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        System.out.println("Replacement server: " + AppDriver.startServer().getBaseUrl());
        System.out.println("Screen reached: " + AppDriver.describe(AppDriver.launch()));
    }
}
