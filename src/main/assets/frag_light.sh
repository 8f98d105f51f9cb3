precision mediump float;
uniform sampler2D sTex;
varying vec2 vT;
varying vec4 vL;
void main() { vec4 c = texture2D(sTex, vT); gl_FragColor = vec4(c.rgb * vL.rgb, c.a); }
