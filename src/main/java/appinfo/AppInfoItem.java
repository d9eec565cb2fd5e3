package appinfo;

import android.graphics.Bitmap;

/**
 * An installed app as the app lock sends it to the server: labels (default, English, Korean,
 * Japanese), version, launch activity, icon, and the sequence number the server gives it.
 */
public class AppInfoItem {
    private String name = null;
    private String nameEn = null;
    private String nameKo = null;
    private String nameJa = null;
    private String packageName = null;
    private String version = null;
    private String activityName = null;
    private Integer appSeq = null;
    private Bitmap icon = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameKo() {
        return nameKo;
    }

    public void setNameKo(String nameKo) {
        this.nameKo = nameKo;
    }

    public String getNameJa() {
        return nameJa;
    }

    public void setNameJa(String nameJa) {
        this.nameJa = nameJa;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public Integer getAppSeq() {
        return appSeq;
    }

    public void setAppSeq(Integer appSeq) {
        this.appSeq = appSeq;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
