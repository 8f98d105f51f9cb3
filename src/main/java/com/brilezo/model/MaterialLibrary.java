package com.brilezo.model;

import java.util.ArrayList;

public final class MaterialLibrary
{
  Material currentMaterial = null;
  ArrayList<Material> materials = new ArrayList<Material>(1);
  String mtlName = "";
  
  /**
   * Returns the first material whose name equals name exactly, or null if none match.
   * Linear scan.
   */
  public final Material findMaterial(String name)
  {
    int j = this.materials.size();
    int i = 0;
    while (i < j)
    {
      if (name.equals(this.materials.get(i).name)) {
        return this.materials.get(i);
      }
      i += 1;
    }
    return null;
  }
}
