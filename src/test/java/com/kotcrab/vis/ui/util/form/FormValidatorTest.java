/*
 * Checks FormValidator rules against text fields that are never drawn. The class setup swaps in an
 * inert Gdx.app and loads VisUI with a skin that holds only the two styles these widgets look up.
 * The class teardown disposes VisUI and puts the previous Gdx.app back. The single test adds a
 * length rule and a long-number rule, then changes the fields' text and calls validate before each
 * check of the form state.
 */
package com.kotcrab.vis.ui.util.form;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FormValidatorTest {
    private static Application app;

    @BeforeClass
    public static void loadSkin() {
        // Text fields only need some Gdx.app for their key-repeat timer, and a skin without
        // textures: a font whose only glyph is the missing glyph (so it takes any text) is enough
        // for fields that are never drawn.
        app = Gdx.app;
        // Every Application method of this proxy returns null, so nothing reaches a real backend.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
                new Class<?>[] {Application.class}, (proxy, method, args) -> null);
        Skin skin = new Skin();
        VisTextField.VisTextFieldStyle fieldStyle = new VisTextField.VisTextFieldStyle();
        fieldStyle.font = new BitmapFont(new BitmapFont.BitmapFontData(), Array.with(new TextureRegion()), true);
        fieldStyle.font.getData().missingGlyph = new BitmapFont.Glyph();
        skin.add("default", fieldStyle);
        // Skin keys resources by type and name, so this style and the field style can both be
        // "default".
        skin.add("default", new SimpleFormValidator.FormValidatorStyle());
        VisUI.setSkipGdxVersionCheck(true);
        VisUI.load(skin);
    }

    @AfterClass
    public static void unloadSkin() {
        VisUI.dispose(false);
        // Puts back the Gdx.app that was saved before the proxy replaced it.
        Gdx.app = app;
    }

    @Test
    public void rulesAndFormState() {
        // Null: no button to enable or disable with the form state.
        FormValidator validator = new FormValidator(null);
        VisValidatableTextField name = new VisValidatableTextField("ab");
        VisValidatableTextField number = new VisValidatableTextField("12");
        validator.length(name, 3, 5, "length");
        validator.longNumber(number, "number");
        // The form is already invalid before any validate call, because "ab" is shorter than the
        // minimum of 3.
        assertTrue(validator.isFormInvalid());

        name.setText("abc");
        validator.validate();
        assertFalse(validator.isFormInvalid());

        name.setText("abcdef");
        validator.validate();
        assertTrue(validator.isFormInvalid());

        // Sets a valid 5-character name, so from here on only the number field decides the state.
        name.setText("abcde");
        // Each input is rejected: empty, a decimal, a trailing letter, and Long.MAX_VALUE + 1.
        for (String bad : new String[] {"", "1.5", "12a", "9223372036854775808"}) {
            number.setText(bad);
            validator.validate();
            assertTrue(bad, validator.isFormInvalid());
        }
        // Long.MIN_VALUE is the lowest value that still fits and must pass.
        number.setText("-9223372036854775808");
        validator.validate();
        assertFalse(validator.isFormInvalid());
    }
}
