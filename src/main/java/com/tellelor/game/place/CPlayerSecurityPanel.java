/*
 * Shows whether the current player's phone number is verified and offers a button to activate or
 * change it. Construction calls init, which asks the server for the player's profile. The reply's
 * phone number and verified flag go to layoutUI, which rebuilds the table. The button's callback
 * reloads any open profile dialog tab and then calls init again, so the panel refreshes itself
 * after each phone action.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ActivatePhoneCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ChangePhoneCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

public class CPlayerSecurityPanel extends VisTable {
    public CPlayerSecurityPanel() throws Exception {
        init();
    }

    public void init() throws Exception {
        // The request holds the player id, a fixed byte and an empty ASCII string, in that order.
        // The reply is read as an ASCII phone number followed by one flag byte.
        OutboundMessage request = new OutboundMessage("PLAYER_PROFILE");
        request.writeLong(GU.getCPlayer().getId());
        request.writeByte((byte) -3);
        request.writeAscii("");
        GU.send(request, new ResponseProcessor() {

            @Override
            public void process(InboundMessage resp) throws Exception {
                String phoneNumber = resp.readAscii();
                // Only a byte equal to 1 counts as verified; any other value shows the guide text
                // and the activate button.
                boolean verified = resp.readByte() == 1;
                layoutUI(phoneNumber, verified);
            }
        }, true, true);
    }

    private static String getString(String key) {
        return GU.getString("CPLAYER_SECURITY." + key);
    }

    private void layoutUI(String phoneNumber, boolean verified) {
        // Clearing first keeps repeated init calls from stacking a second set of rows under the
        // old ones.
        clearChildren();
        pad(16).defaults().space(16);
        if (verified) {
            // The $phoneNumber$ placeholder in the localized text is replaced with the number the
            // server returned.
            String s = StringUtil.replaceAll(getString("VERIFIED_PHONE_NUMBER"), "$phoneNumber$", phoneNumber);
            add(new VisLabel(s, "m-medium")).row();
        } else {
            VisLabel label = new VisLabel(getString("GUIDE"), "m-medium");
            label.setAlignment(Align.center);
            label.setWrap(true);
            add(label).growX().row();
        }
        Callback updateProfileCallback = new Callback() {
            @Override
            public void call() throws Exception {
                CPlayerProfileTabbedDialog tabbedDialog = CPlayerProfileTabbedDialog.instance;
                // The static instance is null when no profile dialog is open, and then only this
                // panel is reloaded.
                if (tabbedDialog != null)
                    tabbedDialog.reloadTab();

                init();
            }
        };
        // The verified flag picks both the label key and the callback. ChangePhoneCallback also
        // receives the current number, and both receive updateProfileCallback.
        add(UI.createTextButton(getString(verified ? "CHANGE" : "ACTIVATE"), "btn_cyan", verified ? new ChangePhoneCallback(updateProfileCallback, phoneNumber) : new ActivatePhoneCallback(updateProfileCallback))).size(200, 65);
    }
}
