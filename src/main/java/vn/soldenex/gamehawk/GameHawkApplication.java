/*
 * Runs once at process start, before any activity: turns logging on, sets up the server connector,
 * then gives Preference the application context.
 */
package vn.soldenex.gamehawk;

import android.app.Application;

import vn.soldenex.gamehawk.helper.Logger;
import vn.soldenex.gamehawk.helper.Preference;
import vn.soldenex.gamehawk.helper.ServerConnector;

public class GameHawkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.setState(true);
        ServerConnector.initialize();
        Preference.initialize(this);
    }

}
