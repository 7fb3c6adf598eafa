// Stand-in for the sign-in service: the user is signed on when the "login" section of the engine
// data names an account.
package com.belrozo.videobox.ptapp;

import org.json.JSONObject;

public final class ZmPTApp {
    private static ZmPTApp instance;

    private final LoginApp loginApp = new LoginApp();

    private ZmPTApp() {
        loginApp.load(EngineData.INSTANCE.section("login"));
    }

    public static synchronized ZmPTApp getInstance() {
        if (instance == null) {
            instance = new ZmPTApp();
        }
        return instance;
    }

    public LoginApp getLoginApp() {
        return loginApp;
    }
}
