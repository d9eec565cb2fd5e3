/*
 * Holds one app entry of an app-lock list: its package and activity, sequence number, block time,
 * icon, version and names in several languages. The @SerializedName annotation maps the JSON key
 * "package" to packageName, because package is a reserved word in Java. The four name setters
 * URL-encode their input as UTF-8 before storing it, and the getters return that encoded form
 * without decoding. All other setters store values unchanged.
 */
package com.telsarix.v3esandroid.apiserver.applock.array;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Apps {
    private String activityName = null;
    private Integer appSeq = null;
    private Long blockTime = null;
    private String icon = null;
    private String name = null;
    private String nameEn = null;
    private String nameJa = null;
    private String nameKo = null;
    /**
     * Renaming this field leaves the JSON key unchanged; the annotation alone fixes the key as
     * "package".
     */
    @SerializedName("package")
    private String packageName = null;
    private String version = null;

    /**
     * 액티비티명
     *
     * @return activityName
     **/
    public String getActivityName() {
        return activityName;
    }

    /**
     * 잠금설정 적용순번
     *
     * @return appSeq
     **/
    public Integer getAppSeq() {
        return appSeq;
    }

    /**
     * 잠금 차단시간
     *
     * @return blockTime
     **/
    public Long getBlockTime() {
        return blockTime;
    }

    /**
     * 앱 아이콘
     *
     * @return icon
     **/
    public String getIcon() {
        return icon;
    }

    /**
     * 앱 name
     *
     * @return name
     **/
    public String getName() {
        return name;
    }

    /**
     * 영문 앱 nameEn
     *
     * @return nameEn
     **/
    public String getNameEn() {
        return nameEn;
    }

    /**
     * 일문 앱 nameJa
     *
     * @return nameJa
     **/
    public String getNameJa() {
        return nameJa;
    }

    /**
     * 국문 앱 nameKo
     *
     * @return nameKo
     **/
    public String getNameKo() {
        return nameKo;
    }

    /**
     * 앱 패키지명
     *
     * @return packageName
     **/
    public String getPackageName() {
        return packageName;
    }

    /**
     * 앱 버전
     *
     * @return version
     **/
    public String getVersion() {
        return version;
    }


    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setAppSeq(Integer appSeq) {
        this.appSeq = appSeq;
    }

    public void setBlockTime(Long blockTime) {
        this.blockTime = blockTime;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * The name is stored percent-encoded, e.g. "My App!" becomes "My+App%21". A null name is not
     * screened here and reaches URLEncoder.encode, which throws NullPointerException.
     */
    public void setName(String name) {
        try {
            this.name = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The raw value is kept only if UTF-8 is reported unsupported, and the Java platform
            // requires every implementation to support UTF-8.
            this.name = name;
        }
    }

    /**
     * A null value returns early and leaves the previously stored nameEn in place rather than
     * clearing it; setNameJa and setNameKo follow the same rule.
     */
    public void setNameEn(String nameEn) {
        if( nameEn == null ) return;
        try {
            this.nameEn = URLEncoder.encode(nameEn, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.nameEn = nameEn;
        }
    }

    public void setNameJa(String nameJa) {
        if( nameJa == null ) return;
        try {
            this.nameJa = URLEncoder.encode(nameJa, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.nameJa = nameJa;
        }
    }

    public void setNameKo(String nameKo) {
        if( nameKo == null ) return;
        try {
            this.nameKo = URLEncoder.encode(nameKo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.nameKo = nameKo;
        }
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
