/*
 * Base for a scrolling row of purchasable packages: it asks the server for the package list,
 * builds one button per package and passes a clicked package to the subclass's submit. The
 * constructor schedules the load with GU.schedule at delay 0. As a result, the abstract getters
 * for command code, channel code and strings run after construction rather than inside the super
 * constructor. The response callback fills packageGroup through createUI. Subclasses supply the
 * data command, channel code, localized strings and submit action, and may override the
 * button-building hooks.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractPackageRechargePanel extends VisTable {
    public HorizontalGroup packageGroup;
    public ScrollPane scrollPane;

    public AbstractPackageRechargePanel() throws Exception {
        this.packageGroup = new HorizontalGroup().left().fill();
        this.scrollPane = new ScrollPane(this.packageGroup);

        GU.schedule(new Callback() {
            @Override
            public void call() throws Exception {
                loadPackageItems(new ArgCallback<List<PackageItem>>() {
                    @Override
                    public void call(List<PackageItem> items) {
                        createUI(items);
                    }
                });

                add(scrollPane).grow();
            }
        }, 0);
    }

    /**
     * Clearing first makes a reload replace the buttons instead of appending; index counts from 1,
     * so the first item uses image "pack1".
     */
    protected void createUI(List<PackageItem> items) {
        this.packageGroup.clearChildren();
        int index = 0;

        for (final PackageItem item : items) {
            index++;
            final Button button = createPackageItemButton(item, index);
            GU.addClickCallback(button, new Callback() {
                @Override
                public void call() throws Exception {
                    submit(item);
                }
            });

            this.packageGroup.addActor(button);
        }
    }

    public abstract String getDataCommandCode();

    public abstract String getChannelCode();

    public abstract String getString(String key);

    /**
     * Request layout is provider code, a zero byte, then channel code; the response is one count
     * byte followed, per item, by an ASCII code and three ints (money, base amount, promotion).
     */
    public void loadPackageItems(final ArgCallback<List<PackageItem>> callback) throws Exception {
        OutboundMessage request = new OutboundMessage(getDataCommandCode());
        request.writeAscii(GU.getProvider()); // provider code
        request.writeByte((byte) 0);
        request.writeAscii(getChannelCode()); // channel code

        GU.send(request, new ResponseProcessor() {
            @Override
            public void process(InboundMessage response) throws Exception {
                List<PackageItem> items = new LinkedList<PackageItem>();
                // The count is a signed byte, so a value above 127 reads as negative and the loop
                // adds no items.
                byte size = response.readByte();

                for (int i = 0; i < size; i++) {
                    PackageItem item = new PackageItem();
                    item.code = response.readAscii();
                    item.money = response.readInt();
                    item.baseAmount = response.readInt();
                    // Promotion arrives in hundredths: 25 on the wire becomes 0.25.
                    item.promotion = response.readInt() / 100f;
                    items.add(item);
                }

                callback.call(items);
            }
        }, true, true);
    }

    /**
     * Amounts are held as floats although they are read from ints.
     */
    public static class PackageItem {
        public String code;
        public float money;
        public float baseAmount;
        public float promotion;

        /**
         * Adds the promotion share to the base, e.g. base 1000 with promotion 0.25 gives 1250.
         */
        public float getRealAmount() {
            return baseAmount + baseAmount * promotion;
        }
    }

    public abstract void submit(PackageItem item) throws Exception;

    public Button createPackageItemButton(PackageItem item, int index) {
        VisButton button = new VisButton();
        addItemInfo(item, index, button);
        addPromotionInfo(item, button);

        return button;
    }

    protected void addItemInfo(PackageItem item, int index, VisButton button) {
        Drawable bg = GU.getDrawable("pack_bg");
        // Positions use the background's minimum size, which is the card's drawn size; the caption
        // image sits centered horizontally, 10 px below the middle.
        VisImage imgCaption = new VisImage("pack" + index);
        imgCaption.setPosition(bg.getMinWidth() / 2f, bg.getMinHeight() / 2f - 10, Align.center);

        VisLabel lblTitle = new VisLabel(formatItemTitle(item), "b-medium");
        // The amount is truncated to long before formatting; the label gets its own style with a
        // white background and the small font.
        VisLabel lblBaseAmount = new VisLabel(" " + formatItemAmount((long) item.baseAmount) + " ", "small");
        lblBaseAmount.setColor(new Color(0x154312FF));
        Label.LabelStyle baseAmountStyle = new Label.LabelStyle();
        baseAmountStyle.background = GU.getDrawable("white");
        baseAmountStyle.font = GU.getFont("small");
        lblBaseAmount.setStyle(baseAmountStyle);
        lblBaseAmount.setHeight(2);

        VisLabel lblRealAmount = new VisLabel(formatItemAmount((long) item.getRealAmount()), "medium-sr-yellow");
        Table table = new VisTable().background(bg);
        table.addActor(imgCaption);
        table.addActor(lblTitle);

        // The base amount is shown only when the promotion changes the amount, i.e. promotion is
        // not 0.
        if (item.getRealAmount() != item.baseAmount) {
            table.addActor(lblBaseAmount);
        }
        table.addActor(lblRealAmount);

        // Title 32 px below the top, base amount left-aligned at x 30 and 90 px below the top,
        // real amount centered at y 62.
        lblTitle.setPosition(bg.getMinWidth() / 2f, bg.getMinHeight() - 32, Align.center);
        lblBaseAmount.setPosition(30, bg.getMinHeight() - 90, Align.left);
        lblRealAmount.setPosition(bg.getMinWidth() / 2f, 62, Align.center);

        Table btnBuy = new VisTable().background("btn_blue");
        btnBuy.add(new VisLabel(getString("SUBMIT").toUpperCase(), "b-medium"));

        button.add(table).row();
        // The buy strip sits under the card with a minimum width of 200 and shows the SUBMIT
        // string upper-cased.
        button.add(btnBuy).minWidth(200).row();
    }

    protected void addPromotionInfo(AbstractPackageRechargePanel.PackageItem item, VisButton btnPackage) {
        // The badge appears only for a positive promotion; the percent pattern multiplies by 100,
        // so 0.25 shows "+25%", rotated -34 degrees at (196, 320) on the button.
        if(item.promotion > 0) {
            VisLabel lblPromotion = new VisLabel("+" + StringUtil.format(item.promotion, "#,###.##%"), "medium");
            lblPromotion.setPosition(0, 0, Align.center);
            Group promotion = new Group();
            promotion.addActor(lblPromotion);
            promotion.setRotation(-34);
            promotion.setPosition(196, 320, Align.center);
            btnPackage.addActor(promotion);
        }
    }

    protected String formatItemTitle(PackageItem item) {
        // Replaces the "$money$" placeholder with the grouped money value, e.g. 50000 becomes
        // "50,000".
        return getString("PACKAGE_NAME_TPL").replace("$money$", StringUtil.format(item.money, "#,###"));
    }

    protected String formatItemAmount(long amount) {
        return getString("PACKAGE_AMOUNT_TPL").replace("$amount$", StringUtil.format(amount, "#,###"));
    }
}
