/*
 * Holds one material's settings: RGBA ambient, diffuse and specular colors, shininess, a name and
 * texture map names, with defaults.
 */
package com.brilezo.model;

public final class Material
{
  float[] ambientColor = {0.2F, 0.2F, 0.2F, 1.0F};
  String bumpMap = "";
  float[] diffuseColor = {0.9F, 0.9F, 0.9F, 1.0F};
  String diffuseMap = "";
  String name = "";
  int reserved1 = 0;
  int reserved2 = 0;
  int reserved3 = 0;
  float shininess = 0.0F;
  float[] specularColor = { 0.4F, 0.4F, 0.4F, 1.0F };
  String specularMap = "";
}
