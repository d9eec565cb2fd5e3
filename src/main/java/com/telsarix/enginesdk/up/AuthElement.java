/*
 * Holds the inputs for a native authentication call: license number, profile directory, timeout,
 * country code, an engine version string and an optional JSON requestor string. Instances come
 * from Builder.build, which validates the inputs, or from the package-private constructor that
 * SymbolChecker fills directly. getCountryCode and getNameSuffix both read the "name" and "type"
 * entries of the requestor JSON through getRequestorField2, and reshape the name differently.
 */
package com.telsarix.enginesdk.up;

import com.telsarix.enginesdk.FileUtils;
import com.telsarix.enginesdk.SDKLogger;

import java.io.File;

import org.json.JSONObject;

public class AuthElement {
    private static final int DEFAULT_COUNTRY_CODE = 82;
    protected String licenseNum;
    protected String profileDirPath;
    protected long timeOutValue;
    protected int countryCode2;
    /**
     * Set from the static native EngineManagerWrapper.getVersion, so constructing any AuthElement
     * first initialises that class and loads its library; the builder constructor leaves this
     * value in place.
     */
    protected String abi = EngineManagerWrapper.getVersion();
    protected String originalRequestor2 = null;

    /**
     * Leaves the validated fields unset; SymbolChecker plants sentinel values in them.
     */
    AuthElement(){}

    private AuthElement(Builder builder) {
        this.licenseNum = builder.licenseNum;
        this.profileDirPath = builder.profileDirPath;
        this.timeOutValue = builder.timeOutValue;
        this.countryCode2 = builder.countryCode;
        // The builder's abi value is stored here as the requestor string, not in the abi field.
        this.originalRequestor2 = builder.abi;
    }

    /**
     * Returns the country code, 82 unless the builder set another.
     */
    public int getAbi() {
        return this.countryCode2;
    }

    public String getBasePath() {
        return this.licenseNum;
    }

    /**
     * Returns the raw requestor string passed to Builder.setAbi, or null.
     */
    public String getClientId() {
        return this.originalRequestor2;
    }
    
    /**
     * Returns null when no requestor string is set, when it does not parse as a JSON object, or
     * when the key is missing; org.json throws in the last two cases and the catch logs the raw
     * string instead of propagating.
     */
    public String getRequestorField2(String key){
        if(this.originalRequestor2 == null){
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(this.originalRequestor2);
            return jsonObject.getString(key);
        } catch (Throwable e) {
            SDKLogger.error(AuthElement.class.getSimpleName(), "Fail to parse ("+key+") originalRequestor: "+this.originalRequestor2);
            return null;
        }
    }

    public String getCountryCode(){
        String name = getRequestorField2("name");
        if(name == null){
            return null;
        }
        String type = getRequestorField2("type");
        boolean isHttp = FileUtils.isEqual(type, "web");
        if(isHttp) {
            if(name.endsWith("/")){
                name = name.substring(0, name.length()-1);
            }
            name = name.replaceFirst(":\\d+", "").replace("/", "_");
        }
        return name;
    }

    /**
     * Web names get the getCountryCode normalisation and keep their first max characters; other
     * names keep their last max characters, so "abcdef" with max 4 gives "cdef". A negative max
     * makes substring throw.
     */
    public String getNameSuffix(int max) {
        String name = getRequestorField2("name");
        if(name == null){
            return null;
        }
        String type = getRequestorField2("type");
        boolean isHttp = FileUtils.isEqual(type, "web");
        if(isHttp) {
            if(name.endsWith("/")){
                name = name.substring(0, name.length()-1);
            }
            name = name.replaceFirst(":\\d+", "").replace("/", "_");
            if(name.length() > max) {
                name = name.substring(0, max);
            }
            return name;
        }else{
            int len = name.length();
            if(len > max) {
                return name.substring(len - max,len);
            }else{
                return name;
            }
        }
    }

    public String getNetworkOption() {
        // Returns the profile directory path.
        return this.profileDirPath;
    }

    public long getOriginalRequestor() {
        // Returns the timeout, which build requires to be zero or more.
        return this.timeOutValue;
    }

    @Override
    public String toString() {
        return super.toString()
                + ", licenseNum: " + licenseNum + ", profileDirPath: " + profileDirPath + ", timeOutValue: " + timeOutValue + ", countryCode: " + countryCode2
                + ", abi: " + abi
                + ", originalRequestor: " + originalRequestor2
                ;
    }

    public static class Builder {
        String licenseNum = null;
        String profileDirPath = null;
        long timeOutValue = 0;
        int countryCode = DEFAULT_COUNTRY_CODE;
        String abi = null;

        /**
         * Checks run in this order and the first failure throws: null licenseNum, null
         * profileDirPath, negative timeout, then a path that File.canWrite rejects, which includes
         * one that does not exist. A zero timeout and any country code pass.
         */
        public AuthElement build() throws IllegalArgumentException {
            if(licenseNum == null){
                throw new IllegalArgumentException("Invalid licenseNum");
            }
            if(profileDirPath == null){
                throw new IllegalArgumentException("Invalid profileDirPath");
            }
            if(timeOutValue < 0){
                throw new IllegalArgumentException("Invalid timeOutValue");
            }
            File profilePath = new File(profileDirPath);
            if(!profilePath.canWrite()){
                throw new IllegalArgumentException("Invalid profileDirPath(do not access \""+profileDirPath + "\")");
            }
            return new AuthElement(this);
        }

        public Builder setCountryCode(int countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder setLicenseNum(String licenseNum) {
            this.licenseNum = licenseNum;
            return this;
        }

        public Builder setAbi(String abi) {
            this.abi = abi;
            return this;
        }

        public Builder setProfileDirPath(String path) {
            this.profileDirPath = path;
            return this;
        }

        public Builder setTimeOutValue(long value) {
            this.timeOutValue = value;
            return this;
        }
    }
}
