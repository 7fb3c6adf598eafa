// Stand-in for the sign-in service's session: signed on while it holds an account.
package com.belrozo.videobox.ptapp;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public final class LoginApp {
    @Nullable
    private String account;

    /** Signs on with the account the state names, or signs off when it names none. */
    public void load(JSONObject state) {
        String name = state.optString("account");
        account = name.isEmpty() ? null : name;
    }

    public boolean isWebSignedOn() {
        return account != null;
    }

    @Nullable
    public String getAccount() {
        return account;
    }
}
