/*
 * Holds one app's usage figures: package, class and label names, an open count and a stay time,
 * each set and read through plain accessors with no validation.
 */
package com.brilezo.cube.model;

/**
 * The class is not final, but every accessor is, so subclasses may add members but cannot change
 * how these fields are read or written.
 */
public class LogItem {
    private String pkgName;
    private String clsName;
    private String labelName;
    private int openNum;
    private long stayTime;
    
    public final void setStayTime(long stayTime){
        this.stayTime=stayTime;
    }
    public final long getStayTime(){
        return stayTime;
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
    public final void setOpenNum(int openNum){
        this.openNum=openNum;
    }
    public final int getOpenNum(){
        return openNum;
    }
}
