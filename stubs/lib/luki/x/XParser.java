// Stand-in for the luki.x library's XParser: hands out the one shared local database helper, built
// on the current application (and built again when the application changes, as between tests).
package luki.x;

import android.app.Application;

import com.zenvirio.mars.App;

import unnamed.DatabaseHelper;

public enum XParser {
    INSTANCE;

    private DatabaseHelper helper;
    private Application helperApp;

    public synchronized DatabaseHelper getDBHelper() {
        Application app = App.getInstance();
        if (app == null) {
            throw new IllegalStateException("App.getInstance() is null: the application is not created yet");
        }
        if (helper == null || helperApp != app) {
            if (helper != null) {
                helper.close();
            }
            helper = new DatabaseHelper(app);
            helperApp = app;
        }
        return helper;
    }
}
