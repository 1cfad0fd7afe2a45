/*
 * A libGDX scene2d Skin built on a texture atlas that registers VisUI widget styles, adjusts the
 * fonts it loads, and in dev mode serves images from loose PNG files on disk in place of the atlas
 * entries. After construction, init() must be called once: it registers a "dialog_bg" nine-patch,
 * loads skin/ui.json, patches every loaded BitmapFont, then adds Sizes and many style objects.
 * Several of those styles look up drawables, fonts, colors and styles by name, so the atlas or the
 * JSON must supply them. The helper methods build a style, set its up drawable and font, register
 * it, and return it so the caller can tweak it further. The overridden add, getSprite and
 * getDrawable check GU.isInDevMode(); in dev mode they find files through findUIFile, which
 * searches uiFolders, and the two getters memoize their results per skin instance.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.tellelor.game.GU;
import com.kotcrab.vis.ui.Sizes;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.util.form.SimpleFormValidator;
import com.kotcrab.vis.ui.widget.BusyBar;
import com.kotcrab.vis.ui.widget.LinkLabel;
import com.kotcrab.vis.ui.widget.ListViewStyle;
import com.kotcrab.vis.ui.widget.MenuItem;
import com.kotcrab.vis.ui.widget.MultiSplitPane;
import com.kotcrab.vis.ui.widget.PopupMenu;
import com.kotcrab.vis.ui.widget.Separator;
import com.kotcrab.vis.ui.widget.Tooltip;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisImageTextButton;
import com.kotcrab.vis.ui.widget.VisSplitPane;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class VHSkin extends Skin {

    /**
     * Dev-mode memo for getSprite, keyed by the requested name. A repeated name returns the same
     * Sprite instance, so changing one caller's sprite changes it for all of them.
     */
    private final Map<String, Sprite> spriteCache = new HashMap<>();
    /**
     * Dev-mode memo for getDrawable, keyed by the requested name. It holds loose-file drawables
     * and drawables resolved by the base Skin alike.
     */
    private final Map<String, Drawable> drawableCache = new HashMap<>();
    /**
     * Folders searched by findUIFile; the set is static and public, so it is shared by every skin
     * and can be extended before lookups. Each entry is turned into a FileHandle from a plain path
     * string, so "ui" resolves against the process working directory. HashSet order is
     * unspecified, so if two folders hold the same file name, which one wins is not fixed.
     */
    public static Set<String> uiFolders = new HashSet<>();

    static {
        uiFolders.add("ui");

    }

    /**
     * Skin's atlas constructor registers each atlas region through add(name, region,
     * TextureRegion.class). The dev-mode override of add below therefore already runs here and can
     * swap regions for loose PNGs.
     */
    public VHSkin(TextureAtlas textureAtlas) {
        super(textureAtlas);
    }

    /**
     * The order matters: "dialog_bg" goes in before the JSON, and the fonts must be loaded before
     * the font patching and the getFont calls that follow.
     */
    public void init() {
        // newDrawable returns a copy of the named drawable, so the minimum sizes set here do not
        // change "popup_bg" itself. The cast needs "popup_bg" to resolve to a nine-patch; a plain
        // region drawable would throw ClassCastException.
        NinePatchDrawable dialogBgPatch = (NinePatchDrawable) newDrawable("popup_bg");
        dialogBgPatch.setMinWidth(560);
        dialogBgPatch.setMinHeight(300);
        // Registered before the JSON is loaded, so definitions in skin/ui.json can refer to it by
        // name.
        add("dialog_bg", dialogBgPatch, Drawable.class);

        // Parses skin/ui.json from internal storage into skin resources, through this class's add
        // override. The fonts, colors, drawables and styles it defines are used by name below.
        load(Gdx.files.internal("skin/ui.json"));

        Iterator<BitmapFont> iterator = getAll(BitmapFont.class).values().iterator();
        while (iterator.hasNext()) {
            BitmapFont f = iterator.next();

            BitmapFont.BitmapFontData data = f.getData();

            // fontFile.name() is the file name with its extension, so the prefix test works on the
            // file name and ignores the skin resource name. Trajan-prefixed fonts also get a 5%
            // shorter line height; for example, a lineHeight of 40 becomes 38.
            String name = data.fontFile.name();
            if (name.startsWith("utm_trajan")) {
                transformUpper(data);
                data.setLineHeight(data.lineHeight * 0.95f);
            } else if (name.startsWith("utm_avo_60_yellow")) {
                transformUpper(data);
            }
            // Characters the font lacks are then drawn with the '?' glyph. If the font has no '?'
            // either, getGlyph returns null and missing characters stay undrawn.
            f.getData().missingGlyph = f.getData().getGlyph('?');
        }

        // VisUI widgets read the Sizes registered as "default"; the bottom spacing works out to 4
        // * 2 = 8 pixels.
        Sizes sizes = new Sizes();
        sizes.scaleFactor = 1.0f;
        sizes.spacingBottom = 4 * 2;
        sizes.spacingRight = 6;
        sizes.buttonBarSpacing = 10;
        sizes.borderSize = 1;
        sizes.spinnerButtonHeight = 12f;
        sizes.spinnerFieldSize = 50f;
        sizes.fileChooserViewModeBigIconsSize = 200f;
        sizes.fileChooserViewModeMediumIconsSize = 128f;
        sizes.fileChooserViewModeSmallIconsSize = 64f;
        sizes.fileChooserViewModeListWidthSize = 150f;
        add("default", sizes, Sizes.class);

        // VisTextField.VisTextFieldStyle
        VisTextField.VisTextFieldStyle textFieldStyle = new VisTextField.VisTextFieldStyle();
        textFieldStyle.font = getFont("medium");
        textFieldStyle.fontColor = new Color(0xffffffff);
        textFieldStyle.messageFontColor = new Color(0xffffffff);
        textFieldStyle.selection = GU.tint(getDrawable("white"), new Color(1, 1, 1, 0.3f));
        textFieldStyle.background = getDrawable("textfield");
        textFieldStyle.cursor = GU.tint(getDrawable("cursor"), Color.WHITE);
        add("default", textFieldStyle, VisTextField.VisTextFieldStyle.class);

        // VisTextButton.VisTextButtonStyle
        addVisImageTextButtonStyle("default", null, "b-medium");
        // Registers the "default" VisTextButtonStyle. The named "btn_yellow" style below is a
        // separate object with the same settings, so changing one does not change the other.
        VisTextButton.VisTextButtonStyle yellowBtnStyle = addVisTextButtonStyle("default", "btn_yellow", "b-medium");
        yellowBtnStyle.fontColor = Color.BLACK;

        // Color(int) reads the value as RGBA8888, so the last byte is alpha; both balance styles
        // share this text color and use the larger font.
        VisTextButton.VisTextButtonStyle btnPrimaryStyle = addVisTextButtonStyle("btn_balance_0", "btn_balance_0", "b-large");
        btnPrimaryStyle.fontColor = new Color(0xffcc00ff);

        VisTextButton.VisTextButtonStyle btnSecondaryStyle = addVisTextButtonStyle("btn_balance_1", "btn_balance_1", "b-large");
        btnSecondaryStyle.fontColor = new Color(0xffcc00ff);

        addVisTextButtonStyle("btn_quote", "btn_quote", "small");

        VisTextButton.VisTextButtonStyle btnWhiteGray = addVisTextButtonStyle("btn_white_gray", "btn_white_gray", "medium-sr");
        btnWhiteGray.fontColor = new Color(0x070104ff);

        VisTextButton.VisTextButtonStyle btnYellow = addVisTextButtonStyle("btn_yellow", "btn_yellow", "b-medium");
        btnYellow.fontColor = Color.BLACK;

        VisTextButton.VisTextButtonStyle btnCyan = addVisTextButtonStyle("btn_cyan", "btn_cyan", "b-medium");
        btnCyan.fontColor = Color.BLACK;

        VisTextButton.VisTextButtonStyle btnRed = addVisTextButtonStyle("btn_red", "btn_red", "b-medium");
        btnRed.fontColor = Color.BLACK;

        addVisTextButtonStyle("btn_purple", "btn_purple", "b-medium");

        addVisTextButtonStyle("btn_blue", "btn_blue", "b-medium");

        // The positive and negative styles reuse the yellow and cyan drawables under their own
        // names, each with its own style object.
        VisTextButton.VisTextButtonStyle btnPositive = addVisTextButtonStyle("btn_positive", "btn_yellow", "b-medium");
        btnPositive.fontColor = Color.BLACK;

        VisTextButton.VisTextButtonStyle btnNegative = addVisTextButtonStyle("btn_negative", "btn_cyan", "b-medium");
        btnNegative.fontColor = Color.BLACK;

        VisTextButton.VisTextButtonStyle btnYellowBig = addVisTextButtonStyle("btn_yellow_big", "btn_yellow_big", "b-large");
        btnYellowBig.fontColor = new Color(0xfbfbfcff);

        VisTextButton.VisTextButtonStyle hsSelectBetline = addVisTextButtonStyle("hs_select_betline", "hs_functional_btn", "b-tiny");
        hsSelectBetline.fontColor = new Color(0xf4dc04ff);

        addVisTextButtonStyle("btn_brown", "btn_brown", "b-medium");
        addVisTextButtonStyle("btn_square_brown", "btn_square_brown", "b-xx-large");
        addVisTextButtonStyle("btn_circle_frame_yellow", "btn_circle_frame_yellow", "small-sr-yellow");
        addVisTextButtonStyle("btn_circle_gold", "btn_circle_gold", "small-sr-yellow");
        VisTextButton.VisTextButtonStyle btnRoundYellow = addVisTextButtonStyle("btn_round_yellow", "btn_round_yellow", "b-small");
        btnRoundYellow.fontColor = new Color(Color.BLACK);

        // The selected tab swaps to the "btn_red" drawable while keeping the yellow drawable as
        // its up state.
        VisTextButton.VisTextButtonStyle tabButtonStyle = addVisTextButtonStyle("btn_tab", "btn_yellow", "b-medium");
        tabButtonStyle.fontColor = Color.BLACK;
        tabButtonStyle.checked = getDrawable("btn_red");

        VisTextButton.VisTextButtonStyle tabButtonSmallStyle = addVisTextButtonStyle("btn_tab_small", "btn_tab_small", "b-medium");
        // The order is needed here. The untinted up drawable is copied into checked before up is
        // replaced, and fontColor is set before the tint uses it. The result is a selected tab at
        // full strength and an unselected tab tinted with the same half-transparent white as its
        // text.
        tabButtonSmallStyle.checked = tabButtonSmallStyle.up;
        tabButtonSmallStyle.fontColor = new Color(1, 1, 1, 0.5f);
        tabButtonSmallStyle.up = GU.tint(tabButtonSmallStyle.up, tabButtonSmallStyle.fontColor);


        // This style has no background drawables, only text colors. The pressed color has the same
        // RGB as the hover color with a lower alpha byte (0x99 instead of 0xff).
        VisTextButton.VisTextButtonStyle spinButtonStyle = new VisTextButton.VisTextButtonStyle();
        spinButtonStyle.font = getFont("b-large");
        spinButtonStyle.fontColor = new Color(0x753306ff);
        spinButtonStyle.overFontColor = new Color(0xc93104ff);
        spinButtonStyle.downFontColor = new Color(0xc9310499);
        add("spin", spinButtonStyle, VisTextButton.VisTextButtonStyle.class);

        // This is a toggle style: checking the button swaps both the drawable and the text color.
        VisTextButton.VisTextButtonStyle btnFilter = new VisTextButton.VisTextButtonStyle();
        btnFilter.up = getDrawable("btn_filter");
        btnFilter.checked = getDrawable("btn_filter_ck");
        btnFilter.font = getFont("b-small");
        btnFilter.fontColor = new Color(0x7c8d8dff);
        btnFilter.checkedFontColor = new Color(0xffffffff);
        add("btn_filter", btnFilter, VisTextButton.VisTextButtonStyle.class);

        // Unlike btn_filter, this variant adds a hover drawable but keeps one text color for every
        // state.
        VisTextButton.VisTextButtonStyle btnFilter1 = new VisTextButton.VisTextButtonStyle();
        btnFilter1.up = getDrawable("btn_filter_1");
        btnFilter1.over = getDrawable("btn_filter_1_hv");
        btnFilter1.checked = getDrawable("btn_filter_1_ck");
        btnFilter1.font = getFont("b-small");
        btnFilter1.fontColor = new Color(0x183d50ff);
        add("btn_filter_1", btnFilter1, VisTextButton.VisTextButtonStyle.class);


        // Image button styles set only the up drawable, so these buttons show no separate hover or
        // pressed background. The positive and negative names alias the yellow and cyan drawables.
        addVisImageButtonStyle("btn_circle_frame_yellow", "btn_circle_frame_yellow");
        addVisImageButtonStyle("btn_circle_gold", "btn_circle_gold");
        addVisImageButtonStyle("back-window", "dialog_back");
        addVisImageButtonStyle("btn_yellow", "btn_yellow");
        addVisImageButtonStyle("btn_cyan", "btn_cyan");
        addVisImageButtonStyle("btn_red", "btn_red");
        addVisImageButtonStyle("btn_blue", "btn_blue");
        addVisImageButtonStyle("btn_purple", "btn_purple");
        addVisImageButtonStyle("btn_positive", "btn_yellow");
        addVisImageButtonStyle("btn_negative", "btn_cyan");

        // The close button has only an image and no background. The empty "default" style lets a
        // VisImageButton created without a style name find one in the skin.
        VisImageButton.VisImageButtonStyle closeWindowBtnStyle = new VisImageButton.VisImageButtonStyle();
        closeWindowBtnStyle.imageUp = getDrawable("close");
        add("close-window", closeWindowBtnStyle, VisImageButton.VisImageButtonStyle.class);
        add("default", new VisImageButton.VisImageButtonStyle(), VisImageButton.VisImageButtonStyle.class);

        // Separator
        Separator.SeparatorStyle defaultSeparatorStyle = new Separator.SeparatorStyle();
        defaultSeparatorStyle.background = getDrawable("rect");
        defaultSeparatorStyle.thickness = 1;
        add("default", defaultSeparatorStyle, Separator.SeparatorStyle.class);

        Separator.SeparatorStyle menuSeparatorStyle = new Separator.SeparatorStyle();
        menuSeparatorStyle.background = getDrawable("rect");
        menuSeparatorStyle.thickness = 3;
        add("menu", menuSeparatorStyle, Separator.SeparatorStyle.class);

        LinkLabel.LinkLabelStyle linkLabelStyle = new LinkLabel.LinkLabelStyle();
        linkLabelStyle.fontColor = new Color(0xffae00ff);
        linkLabelStyle.underline = getDrawable("link-underline");
        linkLabelStyle.font = getFont("medium");
        add("default", linkLabelStyle, LinkLabel.LinkLabelStyle.class);

        // SimpleFormValidator
        SimpleFormValidator.FormValidatorStyle formValidatorStyle = new SimpleFormValidator.FormValidatorStyle();
        formValidatorStyle.errorLabelColor = Color.RED;
        formValidatorStyle.validLabelColor = Color.BLACK;
        add("default", formValidatorStyle, SimpleFormValidator.FormValidatorStyle.class);

        // Split panes
        VisSplitPane.VisSplitPaneStyle vSplitPaneStyle = new VisSplitPane.VisSplitPaneStyle();
        vSplitPaneStyle.handle = getDrawable("splitpane-vertical");
        vSplitPaneStyle.handleOver = getDrawable("splitpane-vertical-over");
        add("default-vertical", vSplitPaneStyle, VisSplitPane.VisSplitPaneStyle.class);

        VisSplitPane.VisSplitPaneStyle hSplitPaneStyle = new VisSplitPane.VisSplitPaneStyle();
        hSplitPaneStyle.handle = getDrawable("splitpane");
        hSplitPaneStyle.handleOver = getDrawable("splitpane-over");
        add("default-horizontal", hSplitPaneStyle, VisSplitPane.VisSplitPaneStyle.class);

        MultiSplitPane.MultiSplitPaneStyle multiSplitPaneVStyle = new MultiSplitPane.MultiSplitPaneStyle();
        multiSplitPaneVStyle.handle = getDrawable("splitpane-vertical");
        multiSplitPaneVStyle.handleOver = getDrawable("splitpane-vertical-over");
        add("default-vertical", multiSplitPaneVStyle, MultiSplitPane.MultiSplitPaneStyle.class);

        MultiSplitPane.MultiSplitPaneStyle multiSplitPaneHStyle = new MultiSplitPane.MultiSplitPaneStyle();
        multiSplitPaneHStyle.handle = getDrawable("splitpane");
        multiSplitPaneHStyle.handleOver = getDrawable("splitpane-over");
        add("default-horizontal", multiSplitPaneHStyle, MultiSplitPane.MultiSplitPaneStyle.class);

        // BusyBar
        BusyBar.BusyBarStyle busyBarStyle = new BusyBar.BusyBarStyle();
        busyBarStyle.height = 2;
        busyBarStyle.segment = getDrawable("vis-blue");
        busyBarStyle.segmentWidth = 100;
        busyBarStyle.segmentOverflow = 50;

        add("default", busyBarStyle, BusyBar.BusyBarStyle.class);

        // ListView
        ListViewStyle listViewStyle = new ListViewStyle();
        // Skin.get throws if no ScrollPaneStyle named "list" is registered, so that style must
        // come from the JSON.
        listViewStyle.scrollPaneStyle = get("list", ScrollPane.ScrollPaneStyle.class);
        add("default", listViewStyle, ListViewStyle.class);

        // MenuItem
        MenuItem.MenuItemStyle menuItemStyle = new MenuItem.MenuItemStyle();
        // The disabled state reuses the normal "button" drawable, so a disabled item differs only
        // by its font color.
        menuItemStyle.subMenu = getDrawable("sub-menu");
        menuItemStyle.down = getDrawable("button-down");
        menuItemStyle.up = getDrawable("button");
        menuItemStyle.over = getDrawable("button-over");
        menuItemStyle.disabled = getDrawable("button");
        menuItemStyle.font = getFont("small");
        menuItemStyle.fontColor = getColor("white");
        menuItemStyle.disabledFontColor = new Color(1, 0.32f, 0.32f, 0.32f);
        add("default", menuItemStyle, MenuItem.MenuItemStyle.class);

        // Tooltip
        Tooltip.TooltipStyle tooltipStyle = new Tooltip.TooltipStyle();
        tooltipStyle.background = getDrawable("tooltip-bg");
        add("default", tooltipStyle, Tooltip.TooltipStyle.class);

        // PopupMenu
        Window.WindowStyle windowStyle = get("default", Window.WindowStyle.class);
        PopupMenu.PopupMenuStyle popupMenuStyle = new PopupMenu.PopupMenuStyle();
        popupMenuStyle.background = GU.tint(windowStyle.background, Color.WHITE);
        popupMenuStyle.background.setTopHeight(20);
        add("default", popupMenuStyle, PopupMenu.PopupMenuStyle.class);

        // Tooltip
        Tooltip.TooltipStyle toolTipStyle = new Tooltip.TooltipStyle();
        toolTipStyle.background = getDrawable("tooltip-bg");
        add("default", toolTipStyle, Tooltip.TooltipStyle.class);

        // VisCheckBox
        VisCheckBox.VisCheckBoxStyle checkBoxStyle = new VisCheckBox.VisCheckBoxStyle();
        checkBoxStyle.checkBackground = getDrawable("vis-check");
        checkBoxStyle.checkBackgroundOver = getDrawable("vis-check");
        checkBoxStyle.checkBackgroundDown = getDrawable("vis-check");
        checkBoxStyle.tick = getDrawable("vis-check-tick");
        checkBoxStyle.tickDisabled = getDrawable("vis-check-tick-disabled");
        checkBoxStyle.font = getFont("medium");
        add("default", checkBoxStyle, VisCheckBox.VisCheckBoxStyle.class);

    }


    /**
     * A null or empty upName leaves up unset. getFont throws if fontName is not a registered font.
     * The returned style is the same object that was registered, so later field changes apply to
     * the registered style.
     */
    public VisImageTextButton.VisImageTextButtonStyle addVisImageTextButtonStyle(String defName, String upName, String fontName) {
        VisImageTextButton.VisImageTextButtonStyle style = new VisImageTextButton.VisImageTextButtonStyle();
        if (upName != null && !upName.isEmpty())
            style.up = getDrawable(upName);
        style.font = getFont(fontName);
        add(defName, style, VisImageTextButton.VisImageTextButtonStyle.class);
        return style;
    }

    /**
     * upName is required: getDrawable throws for an unknown name, unless a loose PNG covers it in
     * dev mode. The caller gets the registered instance back and can change it further.
     */
    public VisTextButton.VisTextButtonStyle addVisTextButtonStyle(String defName, String upName, String fontName) {
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        style.up = getDrawable(upName);
        style.font = getFont(fontName);
        add(defName, style, VisTextButton.VisTextButtonStyle.class);
        return style;
    }

    /**
     * Only the up background is set. getDrawable fails for an unknown upName in the same way as in
     * the text-button helper.
     */
    public VisImageButton.VisImageButtonStyle addVisImageButtonStyle(String defName, String upName) {
        VisImageButton.VisImageButtonStyle style = new VisImageButton.VisImageButtonStyle();
        style.up = getDrawable(upName);
        add(defName, style, VisImageButton.VisImageButtonStyle.class);
        return style;
    }

    /**
     * A Label.LabelStyle with chainable setters. Each setter assigns one field and returns this,
     * so a copied style can be adjusted in a single expression.
     */
    public static class LabelStyle extends Label.LabelStyle {
        public LabelStyle() {
            super();
        }

        public LabelStyle(Label.LabelStyle style) {
            super(style);
        }

        public LabelStyle background(Drawable background) {
            this.background = background;
            return this;
        }

        public LabelStyle fontColor(Color fontColor) {
            this.fontColor = fontColor;
            return this;
        }

        public LabelStyle font(BitmapFont font) {
            this.font = font;
            return this;
        }
    }

    /**
     * Makes the font draw every lower-case letter with the glyph of its upper-case letter.
     */
    public static void transformUpper(BitmapFont.BitmapFontData data) {
        // data.glyphs is an array of pages indexed by character code, with null for empty pages
        // and slots. setGlyph stores the upper-case Glyph object in the lower-case slot, so for
        // example the 'a' slot then holds the same object as 'A'. A character with no case change
        // gets its own glyph back and is skipped. A font with no upper-case form for a letter
        // keeps the original glyph.
        for (BitmapFont.Glyph[] page : data.glyphs) {
            if (page == null) continue;
            for (BitmapFont.Glyph glyph : page) {
                if (glyph == null) continue;
                BitmapFont.Glyph upper = data.getGlyph(Character.toUpperCase((char) glyph.id));
                if (upper != null && upper != glyph) data.setGlyph(glyph.id, upper);
            }
        }
    }

    /**
     * Reads from the global VisUI skin, not from this instance, so VisUI must already be loaded
     * with a Label.LabelStyle named copy, or get throws. The result is a new style, so changing it
     * leaves the registered style untouched.
     */
    public static LabelStyle createLabelStyle(String copy) {
        return new LabelStyle(VisUI.getSkin().get(copy, Label.LabelStyle.class));
    }

    /**
     * Returns the first existing file with this name among the existing folders in uiFolders, or
     * null if none has it. Folders that do not exist are skipped without error.
     */
    public static FileHandle findUIFile(String name) {
        for (String folder : uiFolders) {
            FileHandle rootFolder = new FileHandle(folder);
            if (!rootFolder.exists())
                continue;
            FileHandle fileHandle = rootFolder.child(name);
            if (fileHandle.exists()) {
                return fileHandle;
            }
        }
        return null;
    }


    /**
     * Outside dev mode this passes straight through. In dev mode only TextureRegion resources are
     * affected: if a loose "<name>.png" exists, the region covers that whole file's texture
     * instead. For example, with ui/close.png present, adding the atlas region "close" registers a
     * full-texture region plus a Texture resource also named "close".
     */
    @Override
    public void add(String name, Object resource, Class type) {
        if (!GU.isInDevMode()) {
            super.add(name, resource, type);
            return;
        }
        if (type == TextureRegion.class) {
            FileHandle child = findUIFile(name + ".png");

            if (child != null && child.exists()) {
                Texture texture = new Texture(child);
                // The filter mode comes from GU, so loose textures filter the same way as the rest
                // of the UI.
                texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
                resource = new TextureRegion(texture);
                // Kept as a resource too, so disposing the skin disposes the texture.
                super.add(name, texture, Texture.class);
            }
        }
        super.add(name, resource, type);
    }

    /**
     * Dev mode checks the cache first, then a loose "<name>.png" as a full-texture sprite, and
     * then falls back to the base Skin. If the base lookup throws, nothing is cached and the
     * exception reaches the caller.
     */
    @Override
    public Sprite getSprite(String name) {
        if (!GU.isInDevMode()) {
            return super.getSprite(name);
        }
        Sprite cached = spriteCache.get(name);
        if (cached != null)
            return cached;

        Sprite sprite;
        FileHandle child = findUIFile(name + ".png");

        if (child != null && child.exists()) {
            Texture texture = new Texture(child);
            texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
            TextureRegion textureRegion = new TextureRegion(texture);
            sprite = new Sprite(textureRegion);
        } else {
            sprite = super.getSprite(name);
        }
        spriteCache.put(name, sprite);
        return sprite;
    }

    /**
     * The dev-mode lookup order is: the cache, then "<name>.9.png" built into a nine-patch by
     * GU.loadImageAsNinePatch, then the skin's own resource, and only if that throws, "<name>.png"
     * as a plain region drawable. A .9.png therefore overrides the atlas, while a plain .png here
     * only fills names the skin lacks; atlas regions with a matching .png were already swapped in
     * by add.
     */
    @Override
    public Drawable getDrawable(String name) {
        if (!GU.isInDevMode()) {
            return super.getDrawable(name);
        }

        Drawable cached = drawableCache.get(name);
        if (cached != null)
            return cached;

        Drawable drawable;

        FileHandle child = findUIFile(name + ".9.png");

        if (child != null && child.exists()) {
            Texture texture = new Texture(child);
            texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
            NinePatch ninePatch = GU.loadImageAsNinePatch(texture);
            drawable = new NinePatchDrawable(ninePatch);
        } else {
            try {
                drawable = super.getDrawable(name);
            } catch (Exception ex) {

                // This runs only after the base Skin failed to resolve the name, for example an
                // image that exists only as a loose file.
                child = findUIFile(name + ".png");

                if (child != null && child.exists()) {
                    Texture texture = new Texture(child);
                    texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
                    TextureRegion textureRegion = new TextureRegion(texture);
                    drawable = new TextureRegionDrawable(textureRegion);
                } else {
                    // With no loose file either, the base Skin's own exception is rethrown
                    // unchanged, so the caller sees its message. Nothing is cached in that case.
                    throw ex;
                }
            }
        }
        // Caching means later calls return this same instance, so a caller that mutates the
        // drawable, such as changing its minimum size, affects every other user of the name in dev
        // mode.
        drawableCache.put(name, drawable);

        return drawable;

    }

}
