precision mediump float;
uniform sampler2D sTex;
uniform vec4 uColor;
uniform int uUseColor;
varying vec2 vT;
void main() { vec4 c = texture2D(sTex, vT); if (uUseColor != 0) c *= uColor; if (uUseColor == 22) c.a = 0.0; gl_FragColor = c; }
