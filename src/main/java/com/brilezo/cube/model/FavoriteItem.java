/*
 * Holds one favorite app entry: package, class and label names, a time value and an enabled flag,
 * each kept through plain accessors with no validation.
 */
package com.brilezo.cube.model;

public final class FavoriteItem {
    private String pkgName;
    private String clsName;
    private String labelName;
    /**
     * FavoriteDao saves this as settime and loads favorites in ascending order of it.
     */
    private long time;
    private boolean enabled;
    
    public final void setTime(long time){
        this.time=time;
    }
    public final long getTime(){
        return time;
    }
    public final void setPkgName(String pkgName){
        this.pkgName=pkgName;
    }
    public final String getPkgName(){
        return pkgName;
    }
    public final void setClsName(String clsName){
        this.clsName=clsName;
    }
    public final String getClsName(){
        return clsName;
    }
    public final void setLabelName(String labelName){
        this.labelName=labelName;
    }
    public final String getLabelName(){
        return labelName;
    }
    public final void setEnabled(boolean enabled){
        this.enabled=enabled;
    }
    public final boolean isEnabled(){
        return enabled;
    }
}
