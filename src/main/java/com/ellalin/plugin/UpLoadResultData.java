/*
 * Carries the details of one uploaded build as private fields behind getter and setter pairs, with
 * no other logic. Every String property is null-safe both ways: the setter stores an empty string
 * in place of null, and the getter returns an empty string while the field is still null. The int
 * properties have no such handling and read 0 until set.
 */
package com.ellalin.plugin;

public class UpLoadResultData {
    /**
     * 应用下载KEY
     */
    private String buildKey;
    /**
     * 应用类型
     */
    private int buildType;
    /**
     * 该版本是否为最新版
     */
    private int buildIsLastest;
    /**
     * 应用的文件大小
     */
    private int buildFileSize;
    /**
     * 应用名称
     */
    private String buildName;
    /**
     * 应用版本号
     */
    private String buildVersion;
    /**
     * 应用版本名称
     */
    private String buildVersionNo;
    /**
     * 应用build值
     */
    private int buildBuildVersion;
    /**
     * 应用标识（identifier）
     */
    private String buildIdentifier;
    /**
     * 应用图标的URL地址
     */
    private String buildIcon;
    /**
     * 应用简介
     */
    private String buildDescription;
    /**
     * 应用更新描述
     */
    private String buildUpdateDescription;
    /**
     * 应用截图
     */
    private String buildScreenShots;
    /**
     * 应用的短链接
     */
    private String buildShortcutUrl;
    /**
     * 应用的二维码地址
     */
    private String buildQRCodeURL;
    /**
     * 应用上传时的创建时间
     */
    private String buildCreated;

    /**
     * 应用上传时的更新时间
     */
    private String buildUpdated;

    /**
     * Returning an empty string instead of null lets callers concatenate or call methods on the
     * result without a null check, so an unset key reads as "".
     */
    public String getBuildKey() {
        return buildKey == null ? "" : buildKey;
    }

    public void setBuildKey(String buildKey) {
        // Null is normalized here as well as in the getter, so a field written through this setter
        // is never null, while the getter's check still covers a field never set or one filled
        // without calling the setter.
        this.buildKey = buildKey == null ? "" : buildKey;
    }


    /**
     * As a primitive int, an absent value cannot be told apart from a real 0.
     */
    public int getBuildType() {
        return buildType;
    }

    public void setBuildType(int buildType) {
        this.buildType = buildType;
    }

    /**
     * Held as an int flag, not a boolean, and this class does not restrict it to any range.
     */
    public int getBuildIsLastest() {
        return buildIsLastest;
    }

    public void setBuildIsLastest(int buildIsLastest) {
        this.buildIsLastest = buildIsLastest;
    }

    /**
     * Being an int, the size tops out at 2147483647, so a value above about 2 GiB cannot be
     * represented here.
     */
    public int getBuildFileSize() {
        return buildFileSize;
    }

    public void setBuildFileSize(int buildFileSize) {
        this.buildFileSize = buildFileSize;
    }

    public String getBuildName() {
        return buildName == null ? "" : buildName;
    }

    public void setBuildName(String buildName) {
        this.buildName = buildName == null ? "" : buildName;
    }

    public String getBuildVersion() {
        return buildVersion == null ? "" : buildVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion == null ? "" : buildVersion;
    }

    public String getBuildVersionNo() {
        return buildVersionNo == null ? "" : buildVersionNo;
    }

    public void setBuildVersionNo(String buildVersionNo) {
        this.buildVersionNo = buildVersionNo == null ? "" : buildVersionNo;
    }

    /**
     * Unlike getBuildVersion and getBuildVersionNo, which are Strings, this one is numeric and
     * defaults to 0.
     */
    public int getBuildBuildVersion() {
        return buildBuildVersion;
    }

    public void setBuildBuildVersion(int buildBuildVersion) {
        this.buildBuildVersion = buildBuildVersion;
    }

    public String getBuildIdentifier() {
        return buildIdentifier == null ? "" : buildIdentifier;
    }

    public void setBuildIdentifier(String buildIdentifier) {
        this.buildIdentifier = buildIdentifier == null ? "" : buildIdentifier;
    }

    public String getBuildIcon() {
        return buildIcon == null ? "" : buildIcon;
    }

    public void setBuildIcon(String buildIcon) {
        this.buildIcon = buildIcon == null ? "" : buildIcon;
    }

    public String getBuildDescription() {
        return buildDescription == null ? "" : buildDescription;
    }

    public void setBuildDescription(String buildDescription) {
        this.buildDescription = buildDescription == null ? "" : buildDescription;
    }

    public String getBuildUpdateDescription() {
        return buildUpdateDescription == null ? "" : buildUpdateDescription;
    }

    public void setBuildUpdateDescription(String buildUpdateDescription) {
        this.buildUpdateDescription = buildUpdateDescription == null ? "" : buildUpdateDescription;
    }

    public String getBuildScreenShots() {
        return buildScreenShots == null ? "" : buildScreenShots;
    }

    public void setBuildScreenShots(String buildScreenShots) {
        this.buildScreenShots = buildScreenShots == null ? "" : buildScreenShots;
    }

    public String getBuildShortcutUrl() {
        return buildShortcutUrl == null ? "" : buildShortcutUrl;
    }

    public void setBuildShortcutUrl(String buildShortcutUrl) {
        this.buildShortcutUrl = buildShortcutUrl == null ? "" : buildShortcutUrl;
    }

    /**
     * Only the text is held; nothing here fetches or checks the URL.
     */
    public String getBuildQRCodeURL() {
        return buildQRCodeURL == null ? "" : buildQRCodeURL;
    }

    public void setBuildQRCodeURL(String buildQRCodeURL) {
        this.buildQRCodeURL = buildQRCodeURL == null ? "" : buildQRCodeURL;
    }

    /**
     * Creation and update times are kept as plain strings, not parsed, so any ordering or
     * comparison has to be done by the caller.
     */
    public String getBuildCreated() {
        return buildCreated == null ? "" : buildCreated;
    }

    public void setBuildCreated(String buildCreated) {
        this.buildCreated = buildCreated == null ? "" : buildCreated;
    }

    public String getBuildUpdated() {
        return buildUpdated == null ? "" : buildUpdated;
    }

    /**
     * Like the other String setters, passing null clears this to an empty string instead of
     * storing null.
     */
    public void setBuildUpdated(String buildUpdated) {
        this.buildUpdated = buildUpdated == null ? "" : buildUpdated;
    }

}
