/*
 * Builds three tint programs for the actor shaders from one vertex source and one fragment
 * template. Each program compiles when it is first asked for and is then reused until dispose.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * SpriteBatch shaders, compiled on first use on the GL thread.
 */
public class ShaderImpl implements Shader.IShader {
    private static final String VERTEX = "attribute vec4 " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
            + "attribute vec4 " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
            + "attribute vec2 " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
            + "uniform mat4 u_projTrans;\nvarying vec4 v_color;\nvarying vec2 v_texCoords;\n"
            + "void main() {\n  v_color = " + ShaderProgram.COLOR_ATTRIBUTE + ";\n  v_color.a = v_color.a * (255.0/254.0);\n"
            + "  v_texCoords = " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
            + "  gl_Position = u_projTrans * " + ShaderProgram.POSITION_ATTRIBUTE + ";\n}\n";
    // The fragment shader computes vec4 c as the default one does; each program then changes c.rgb.
    private static final String FRAGMENT = "#ifdef GL_ES\nprecision mediump float;\n#endif\n"
            + "varying vec4 v_color;\nvarying vec2 v_texCoords;\nuniform sampler2D u_texture;\n"
            + "void main() {\n  vec4 c = v_color * texture2D(u_texture, v_texCoords);\n  %s\n  gl_FragColor = c;\n}\n";

    /**
     * Null until first requested and again after dispose, so the next request after dispose
     * compiles a fresh program.
     */
    private ShaderProgram grayScale, darken, lighten;

    @Override
    public ShaderProgram grayScale() {
        // Every channel becomes the same weighted sum of red, green and blue; the weights add up
        // to 1, so white stays white.
        if (grayScale == null) grayScale = compile("c.rgb = vec3(dot(c.rgb, vec3(0.299, 0.587, 0.114)));");
        return grayScale;
    }

    @Override
    public ShaderProgram darken() {
        if (darken == null) darken = compile("c.rgb = c.rgb * 0.7;");
        return darken;
    }

    @Override
    public ShaderProgram lighten() {
        // Moves each channel a quarter of the way to white: 0.4 becomes 0.4 × 0.75 + 0.25 = 0.55.
        // Alpha is unchanged.
        if (lighten == null) lighten = compile("c.rgb = mix(c.rgb, vec3(1.0), 0.25);");
        return lighten;
    }

    private static ShaderProgram compile(String change) {
        // FRAGMENT holds a single %s, so String.format would read any other % added to it as a
        // format specifier.
        ShaderProgram program = new ShaderProgram(VERTEX, String.format(FRAGMENT, change));
        // A failed compile throws with the GL log instead of returning a program that cannot be
        // used.
        if (!program.isCompiled()) throw new GdxRuntimeException(program.getLog());
        return program;
    }

    @Override
    public void dispose() {
        for (ShaderProgram program : new ShaderProgram[] {grayScale, darken, lighten})
            if (program != null) program.dispose();
        grayScale = darken = lighten = null;
    }
}
