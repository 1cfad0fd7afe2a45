/*
 * A dialog that lists event banners on the left and shows the selected one's title, text and
 * action buttons on the right. createUI builds one checkable row per SideBanner inside a
 * ButtonGroup. Clicking a row, or finding the row for the banner passed in, calls updateContent,
 * which fills the right side and replaces the actions cell. A texture loaded in createUI is shown
 * on the title bar and disposed in setStage once the dialog leaves the stage.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.drawable.R90Drawable;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.SideBanner;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

public class EventDialog extends AppDialog {

    private VisLabel titleLabel;
    private VisLabel contentLabel;
    /**
     * This cell sits below the scroll pane; updateContent swaps its actor for a new action row on
     * each selection.
     */
    private Cell contentActionCell;
    private SideBanner activeSideBanner;
    private LinkedList<SideBanner> sideBanners;
    /**
     * The dialog owns this texture: createUI loads it and setStage disposes it on removal.
     */
    private Texture bannerTexture;

    public EventDialog(SideBanner activeSideBanner, LinkedList<SideBanner> sideBanners) {
        super(GU.getString("EVENT"), true);
        this.activeSideBanner = activeSideBanner;
        this.sideBanners = sideBanners;
    }

    @Override
    protected void createUI(Table contentTable) {
        // The labels and contentActionCell are created before the banner loop because
        // updateContent can run inside that loop for the active banner.
        bannerTexture = App.loadInternalTexture("event_girl");
        titleLabel = new VisLabel("", "b-medium");
        titleLabel.setWrap(true);
        contentLabel = new VisLabel("", "small");
        contentLabel.setWrap(true);
        Table table = new Table();
        table.add(contentLabel).growX().row();
        // The empty growing cell under the label keeps the text pinned to the top of the scroll
        // pane.
        table.add().grow();
        VisScrollPane scrollPane = new VisScrollPane(table);
        Table rightTable = new VisTable();
        rightTable.defaults().space(8);
        rightTable.add(titleLabel).growX().row();
        rightTable.add(scrollPane).grow().row();
        contentActionCell = rightTable.add().growX();
        ButtonGroup<Button> buttonGroup = new ButtonGroup<>();
        // Max and min of one means one row is checked at a time, and clicking the checked row
        // again cannot uncheck it.
        buttonGroup.setMaxCheckCount(1);
        buttonGroup.setMinCheckCount(1);
        Table listTable = new VisTable().top();
        listTable.defaults().space(2);
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        // Only the checked look is set, so unchecked rows have no background.
        buttonStyle.checked = GU.getDrawable("event_row_ck");
        for (final SideBanner banner : sideBanners) {
            VisLabel label = new VisLabel(banner.title, "b-medium");
            label.setWrap(true);
            // Start and end are epoch milliseconds shown as "dd/MM HH:mm", giving for example
            // "05/03 09:00 - 07/03 21:00".
            String formatTime = StringUtil.formatDate(new Date(banner.startEventTime), "dd/MM HH:mm") + " - " + StringUtil.formatDate(new Date(banner.endEventTime), "dd/MM HH:mm");
            Table labelTable = new Table();
            labelTable.add(label).grow().row();
            labelTable.add(new VisLabel(formatTime, "small")).fillX();
            Button button = new VisButton(buttonStyle);
            button.pad(12).defaults().space(12);
            VisImage imgMsg = new VisImage();
            // A banner without a texture still gets an empty 42x70 image, so the row text lines up
            // with the other rows.
            if (banner.texture != null)
                imgMsg.setDrawable(banner.texture);
            button.add(imgMsg).size(42, 70);
            button.add(labelTable).growX();
            GU.addClickCallback(button, new Callback() {
                @Override
                public void call() {
                    updateContent(banner);
                }
            });
            listTable.add(button).growX().row();
            listTable.add(new VisImage(GU.getDrawable("horz_line"))).size(360, 2).row();
            buttonGroup.add(button);

            // The comparison is by identity, so activeSideBanner must be the same object as one in
            // the list for its row to start checked and its content to show.
            if (banner == activeSideBanner) {
                button.setChecked(true);
                updateContent(banner);
            }
        }
        Table bodyTable = new VisTable().background("textfield");
        bodyTable.pad(8).defaults().space(8);
        bodyTable.add(new VisScrollPane(listTable)).width(360).fillY();
        // The horz_line drawable is wrapped in R90Drawable and sized 2x360 as the divider between
        // the list and the detail pane. The cast requires that drawable to be a TransformDrawable.
        bodyTable.add(new VisImage(new R90Drawable((TransformDrawable) GU.getDrawable("horz_line")))).size(2, 360);
        bodyTable.add(rightTable).pad(8).size(560, 400);
        contentTable.add(bodyTable);
        Image girl = new Image(new TextureRegionDrawable(bannerTexture));
        // The image is a loose actor on the title table, not a cell, so it keeps this fixed offset
        // and can reach below the title bar.
        girl.setPosition(32, -120);
        getTitleTable().addActor(girl);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // A null stage means the dialog was removed. Nulling the field after dispose keeps a later
        // removal from disposing the texture twice.
        if (stage == null) {
            if (bannerTexture != null) {
                bannerTexture.dispose();
                bannerTexture = null;
            }
        }
    }

    private void updateContent(final SideBanner banner) {
        titleLabel.setText(banner.title);
        contentLabel.setText(banner.content);
        // A fresh table each call fully replaces the previous banner's buttons once it is set into
        // the cell.
        Table actionTable = new Table().padTop(8);
        actionTable.defaults().space(8);

        // Each entry's key is the URI to open and its value is the button label. A click opens the
        // URI and then hides the dialog, and map iteration order sets the button order.
        for (final Map.Entry<String, String> entry : banner.actions.entrySet()) {
            actionTable.add(UI.createTextButton(entry.getValue(), "btn_blue", new Callback() {

                @Override
                public void call() throws Exception {
                    GU.openCustomizedURI(entry.getKey());
                    hide();
                }
            }));
        }
        contentActionCell.setActor(actionTable);
    }
}
