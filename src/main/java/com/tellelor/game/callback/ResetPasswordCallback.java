/*
 * Opens the reset password dialog for the nickname given at construction, titled with the
 * localized LOST_PASSWORD string.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.ResetPasswordDialog;

public class ResetPasswordCallback implements Callback {
    private String nickName;

    public ResetPasswordCallback(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public void call() throws Exception {
        GU.showDialog(new ResetPasswordDialog(nickName, GU.getString("LOST_PASSWORD"), true));
    }

}
