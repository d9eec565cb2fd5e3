/*
 * Carries the outcome of a native authentication call and turns its raw fields into day counts.
 * authRet is read relative to licenseVersion: base and add-on licenses use remainDays directly,
 * while extra licenses count days to expireDate plus restrictDays and fall back to remainDays when
 * that count throws. getExpiryDays and getRemainDays apply these rules with different results for
 * negative and unlisted cases.
 */
package com.telsarix.enginesdk.up;

import com.telsarix.enginesdk.EngineUpdater;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AuthResult {
    /**
     * expireDate is parsed with this pattern as a calendar day in the Asia/Seoul zone.
     */
    private static final String DATE_PATTERN = "yyyyMMdd";
    protected int authRet;
    protected int remainDays;
    protected int licenseVersion;
    protected int payType;
    protected int autoPay;
    protected int needUserInfo;
    protected String profileDirPath;
    protected int alarmLevel;
    protected int restrictDays;
    protected String expireDate;
    protected int suarezRet;
    protected boolean serverResponsePeriod = false;
    protected int httpStatusCode;
    protected int curlErrorCode;

    /**
     * Leaves every field at its default; SymbolChecker fills one with sentinels to find the field
     * names.
     */
    AuthResult(){}

    public AuthResult(int authRet, int remainDays, String profileDirPath) {
        this.authRet = authRet;
        this.remainDays = remainDays;
        this.profileDirPath = profileDirPath;
    }

    public AuthResult(int authRet, int remainDays, String profileDirPath, int licenseVersion) {
        this.authRet = authRet;
        this.remainDays = remainDays;
        this.profileDirPath = profileDirPath;
        this.licenseVersion = licenseVersion;
    }

	public int getAlarmLevel() {
		return this.alarmLevel;
	}

    public int getExpiryDays() {
        return daysUntilExpiry(this.authRet);
    }

    /**
     * Base and add-on: codes 51 to 54 give remainDays, or -1 when it is negative; 55 gives -1043;
     * any other code gives -1. Extra: 2000 and 2001 give days to expireDate plus restrictDays,
     * e.g. 10 days left plus 3 gives 13, or -1 when the sum is negative, using remainDays when the
     * date computation throws; 2004 gives -1043. Other license versions give -1.
     */
    protected int daysUntilExpiry(int authRet){
        int ret = -1;
        if (this.licenseVersion == EngineUpdater.AuthType.AUTH_ADDON || this.licenseVersion == EngineUpdater.AuthType.AUTH_BASE) {
            switch (authRet) {
                case 51: case 52: case 53: case 54:
                    ret = this.remainDays;
                    if(ret >= 0) {
                        return ret;
                    }
                    break;
                case 55:
                    return -1043;
            }
            return -1;
        } else if (this.licenseVersion == EngineUpdater.AuthType.AUTH_EXTRA) {
            switch (authRet) {
                // Both the try and the catch return, so these cases never fall through to 2004.
                case 2000: case 2001:
                    try {
                        ret = daysToExpireDate() + this.restrictDays;
                        if(ret >= 0) {
                            return ret;
                        } else {
                            return -1;
                        }
                    } catch (Throwable e) {
                        ret = remainDays;
                        if(ret >= 0) {
                            return ret;
                        } else {
                            return -1;
                        }
                    }
                case 2004:
                    return -1043;
            }
        }
        return -1;
    }

	public int getCurlErrorCode() {
		return curlErrorCode;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	public int getLicenseVersion() {
        return this.licenseVersion;
    }

    public int getNeedUserInfo() {
    	return this.needUserInfo;
    }

    public int getPayType() {
        return this.payType;
    }

    public String getProfileDirPath() {
        return this.profileDirPath;
    }

    public int getRemainDays() {
        return remainDaysOrDefault(this.authRet);
    }

    /**
     * Unlike daysUntilExpiry this never maps to -1: base and add-on clamp a negative remainDays to
     * 0 except under code 55, which keeps the negative value, and extra licenses return the
     * date-based sum for 2000, 2001 and 2004 even when it is negative. Every other combination
     * yields 0.
     */
    protected int remainDaysOrDefault(int authRet){
        if (this.licenseVersion == EngineUpdater.AuthType.AUTH_ADDON || this.licenseVersion == EngineUpdater.AuthType.AUTH_BASE) {
            if (authRet != 55 && this.remainDays < 0){
                return 0;
            }
            return this.remainDays;
        } else if (this.licenseVersion == EngineUpdater.AuthType.AUTH_EXTRA) {
            switch (authRet) {
                case 2000: case 2001: case 2004:
                    try {
                        return daysToExpireDate() + this.restrictDays;
                    } catch (Throwable e) {
                        return remainDays;
                    }
            }
        }
        return 0;
    }

    /**
     * Formatting now and parsing it back with the same Seoul-zone formatter cuts today to
     * midnight, so the difference counts whole days: an expiry two days after today gives 2 and
     * one day before gives -1. A malformed expireDate throws ParseException, which both callers
     * catch.
     */
    protected int daysToExpireDate() throws ParseException {
        DateFormat df = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        Date dateExpired_UTC = df.parse(this.expireDate);
        Date dateNow_UTC = df.parse(df.format(new Date()));
        long diff = dateExpired_UTC.getTime() - dateNow_UTC.getTime();
        diff = diff / (24 * 60 * 60 * 1000);
        return (int) diff;
    }

	public int getRestrictDays() {
		return restrictDays;
	}

    public int getAuthRet() {
        return this.authRet;
    }

	public boolean isServerResponsePeriod() {
		return this.serverResponsePeriod;
	}

	public int getSuarezRet() {
		return this.suarezRet;
	}

	public int getAutoPay() {
		return this.autoPay;
	}

    @Override
    public String toString() {
        return "auth ret : " + this.authRet
                + "\nremain days : " + this.remainDays
                + "\nprifile dir path" + this.profileDirPath
                + "\nsuarez ret : " + this.suarezRet
                + "\nis server response period : " + this.serverResponsePeriod
                + "\nhttp status code : " + this.httpStatusCode
                + "\ncurl error code : " + this.curlErrorCode
                + "\nlicense version : " + this.licenseVersion
                + "\npay type : " + this.payType
                + "\nis auto pay : " + this.autoPay
                + "\nneed user info : " + this.needUserInfo
                + "\nalarm level : " + this.alarmLevel
                + "\nrestrict day : " + this.restrictDays
                + "\nexpire date : " + this.expireDate;
    }
}
