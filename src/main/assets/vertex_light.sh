uniform mat4 uMVPMatrix;
uniform mat4 uMMatrix;
uniform vec3 uLightLocation;
uniform vec4 aambient;
uniform vec4 adiffuse;
attribute vec3 aPosition;
attribute vec3 aNormal;
attribute vec2 aTexCoor;
varying vec2 vT;
varying vec4 vL;
void main() {
  gl_Position = uMVPMatrix * vec4(aPosition, 1.0);
  vT = aTexCoor;
  vec3 n = (uMMatrix * vec4(aNormal, 0.0)).xyz;
  vec3 p = (uMMatrix * vec4(aPosition, 1.0)).xyz;
  vL = length(n) < 1e-4 ? vec4(1.0) : aambient + adiffuse * max(dot(normalize(n), normalize(uLightLocation - p)), 0.0);
}
