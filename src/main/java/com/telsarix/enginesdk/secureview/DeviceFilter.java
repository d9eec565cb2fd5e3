/*
 * Describes one device by SDK level, vendor and model, built either from a comma-separated
 * descriptor or from separate values, and tests it against the running device's Build values. In a
 * descriptor the fields come in the order SDK, vendor, model; each is trimmed, and a field equal
 * to ALL becomes null so it matches anything. matchesDevice needs at least one field set and
 * requires every set field to agree, with vendor and model compared case-insensitively.
 */
package com.telsarix.enginesdk.secureview;

import android.os.Build;

import androidx.annotation.Nullable;

import com.telsarix.enginesdk.SDKLogger;

public class DeviceFilter {
  private static final String TAG = "d";

  private static final String WILDCARD = "ALL";

  public static final int FIELD_COUNT = 3;

  private String model = null;

  private String vendor = null;

  private Integer sdk = null;

  public DeviceFilter(String filterDescriptor)
  {
    String[] fields = filterDescriptor.split(",", -1);

    // A negative split limit keeps trailing empty fields, so "30,," gives three fields. A wrong count leaves
    // every field null, and matchesDevice is then false.
    if (fields.length != FIELD_COUNT) {
      return;
    }

    model = normalizeValue(fields[MODEL_INDEX]);
    vendor = normalizeValue(fields[VENDOR_INDEX]);

    try
    {
      String sdkValue = normalizeValue(fields[SDK_INDEX]);

      if (sdkValue != null)
      {
        // Integer.decode also accepts hex and octal prefixes, so "0x1E" gives 30 and "030" gives
        // 24.
        sdk = Integer.decode(sdkValue);
      }
    }
    catch (NumberFormatException e)
    {
      SDKLogger.logDebug(TAG, "device SDK not parsable");
      // An unparsable SDK becomes 0, not null, so the filter still counts as having data and
      // matches only where Build.VERSION.SDK_INT is 0.
      sdk = 0;
    }
  }

  /**
   * Values are stored as given, with no trimming and no ALL handling, so ALL passed here is
   * compared literally.
   */
  public DeviceFilter(String deviceModel, String deviceVendor, Integer deviceSDK)
  {
    model = deviceModel;
    vendor = deviceVendor;
    sdk = deviceSDK;
  }

  /* deviceSDK, deviceVendor, deviceModel */
  private final static int SDK_INDEX = 0;

  private final static int VENDOR_INDEX = 1;

  private final static int MODEL_INDEX = 2;

  /**
   * Example: "  ALL " trims to "ALL" and returns null, and " Pixel " returns "Pixel". An empty
   * field stays empty, which matchesDevice treats like null.
   */
  private String normalizeValue(String value) {
    String trimmed = value;

    if (trimmed != null) {
        trimmed = trimmed.trim();
    }

    if ((trimmed != null) && (trimmed.equals(WILDCARD))) {
        return null;
    }

    return trimmed;
  }

  public boolean matchesDevice() {

    // if there is no record data, do not compare
    if ((sdk == null) && ((vendor == null) || (vendor.length() <= 0)) && ((model == null) || (model.length() <= 0))) {
        return false;
    }

    // compare sdk version
    if ((sdk != null) && (sdk.compareTo(Build.VERSION.SDK_INT) != 0)) {
        return false;
    }

    // compare vendor
    if ((vendor != null) && (vendor.length() > 0) && (!vendor.toLowerCase().equals(Build.BRAND.toLowerCase()))) {
        return false;
    }

    // compare model
    if ((model != null) && (model.length() > 0) && (!model.toLowerCase().equals(Build.MODEL.toLowerCase()))) {
        return false;
    }

    SDKLogger.log(TAG, "Device filtered : " + describe());

    return true;
  }

  /**
   * A wildcard field was stored as null, so it prints as null here.
   */
  public String describe() {
    return "deviceModel : " + (model == null ? "null" : model) + ", deviceVendor : " + (vendor == null ? "null" : vendor) + ", deviceSDK : " + (sdk == null ? "null" : sdk);
  }

  @Nullable
  String getModel() {
    return model;
  }

  @Nullable
  Integer getSdk() {
    return sdk;
  }

  @Nullable
  String getVendor() {
    return vendor;
  }
}
