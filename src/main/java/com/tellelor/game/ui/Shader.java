package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

/**
 * Static front for the batch shaders that tint whole actors. Every method forwards to the IShader
 * set through setInstance.
 */
public class Shader {
    public interface IShader extends Disposable {
        ShaderProgram grayScale();

        ShaderProgram darken();

        ShaderProgram lighten();
    }

    private static IShader instance;

    /** Disposes the previous implementation's programs; null clears it. */
    public static void setInstance(IShader instance) {
        if (Shader.instance != null) Shader.instance.dispose();
        Shader.instance = instance;
    }

    public static ShaderProgram grayScale() {
        return instance.grayScale();
    }

    public static ShaderProgram darken() {
        return instance.darken();
    }

    public static ShaderProgram lighten() {
        return instance.lighten();
    }
}
