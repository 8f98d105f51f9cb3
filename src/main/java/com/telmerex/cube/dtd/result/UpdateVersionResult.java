/*
 * Result of a version-update query: whether an update is needed and whether it is forced, the new
 * version's name and number, its download address, its file size and the instruction text. Every
 * field is set and read through a plain accessor with no checks. The two flags default to false
 * and the numbers to zero until they are set.
 */
package com.telmerex.cube.dtd.result;

/**
 * 查询版本更新结果
 */
public class UpdateVersionResult extends BaseResult {
    private static final long serialVersionUID = 7251056902949853332L;
    private String downUrl;
    /**
     * Held separately from needUpdate; nothing in this class ties the two flags together, so each
     * must be set on its own.
     */
    private boolean forceUpdate;
    private long fileSize;
    private String instruction;
    private boolean needUpdate;
    private String versionName;
    /**
     * Numeric version, kept apart from the display string in versionName.
     */
    private long versionNumber;

    public String getDownUrl() {
        return downUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getVersionNumber() {
        return versionNumber;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setDownUrl(final String downUrl) {
        this.downUrl = downUrl;
    }

    public void setFileSize(final long fileSize) {
        this.fileSize = fileSize;
    }

    public void setForceUpdate(final boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setInstruction(final String instruction) {
        this.instruction = instruction;
    }

    public void setNeedUpdate(final boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public void setVersionName(final String versionName) {
        this.versionName = versionName;
    }

    public void setVersionNumber(final long versionNumber) {
        this.versionNumber = versionNumber;
    }
}
