/*
 * Resolves data binding objects for four layouts. getDataBinder turns a framework layout id into a
 * small local code through layoutIds, checks the root view's tag against the expected layout tag,
 * and builds the matching generated binding class. getLayoutId does the reverse lookup from tag
 * text to layout id, and convertBrIdToString names binding variable ids. Lookups that miss return
 * 0 or null rather than throwing.
 */
package com.telsarix.v3esandroid;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telsarix.v3esandroid.databinding.AppItemBindingImpl;
import com.telsarix.v3esandroid.databinding.AppItemBindingImpl2;
import com.telsarix.v3esandroid.databinding.MainContentBinding;
import com.telsarix.v3esandroid.databinding.WebFilterListBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for an id that was never put, and
   * 0 must mean an unknown layout.
   */
  private static final int LAYOUT_ACTIVITY_APPBLOCK = 1;

  private static final int LAYOUT_ACTIVITY_WEBFILTERING = 2;

  private static final int LAYOUT_ITEM_APPBLOCK = 3;

  private static final int LAYOUT_ITEM_WEBFILTER = 4;

  /**
   * Keyed by the framework layout id, valued by the local codes above, and sized for the four
   * entries put below.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(4);

  static {
    layoutIds.put(com.telsarix.v3esandroid.AppResources.LayoutIds.activity_setting_appblock, LAYOUT_ACTIVITY_APPBLOCK);
    layoutIds.put(com.telsarix.v3esandroid.AppResources.LayoutIds.activity_setting_webfiltering, LAYOUT_ACTIVITY_WEBFILTERING);
    layoutIds.put(com.telsarix.v3esandroid.AppResources.LayoutIds.item_appblock, LAYOUT_ITEM_APPBLOCK);
    layoutIds.put(com.telsarix.v3esandroid.AppResources.LayoutIds.item_webfilter, LAYOUT_ITEM_WEBFILTER);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The androidx base adapters mapper is listed so bindings it knows about are resolved
    // alongside this one.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id other than 0 and 1, since SparseArray.get yields null for a missing
    // key.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
      int layoutId) {
    // For example item_webfilter maps to 4, so the tag must read layout/item_webfilter_0 and an
    // AppItemBindingImpl is built; a layout id not in the table gives 0 and the method returns
    // null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout whose root view has no tag is treated as an error rather than a miss.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITY_APPBLOCK: {
          if ("layout/activity_setting_appblock_0".equals(tag)) {
            return new MainContentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_appblock is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITY_WEBFILTERING: {
          if ("layout/activity_setting_webfiltering_0".equals(tag)) {
            return new WebFilterListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_webfiltering is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEM_APPBLOCK: {
          if ("layout/item_appblock_0".equals(tag)) {
            return new AppItemBindingImpl2(component, view);
          }
          throw new IllegalArgumentException("The tag for item_appblock is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEM_WEBFILTER: {
          if ("layout/item_webfilter_0".equals(tag)) {
            return new AppItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_webfilter is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns null, and every other input also ends in null after the tag
    // check, so no binding is built here.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    Integer tmpVal = 0;
    if (tag == null) {
      return 0;
    }
    // A tag not in the table gives 0, the same as a null tag.
    tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  private static class InnerLayoutIdLookup {
    /**
     * Tag text to layout id; this is the inverse of the tag checks in getDataBinder, so the two
     * must change together.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/activity_setting_appblock_0", AppResources.LayoutIds.activity_setting_appblock);
      sKeys.put("layout/activity_setting_webfiltering_0", AppResources.LayoutIds.activity_setting_webfiltering);
      sKeys.put("layout/item_appblock_0", AppResources.LayoutIds.item_appblock);
      sKeys.put("layout/item_webfilter_0", AppResources.LayoutIds.item_webfilter);
    }
  }
  private static class InnerBrLookup {
    /**
     * Maps binding variable ids 0 and 1 to their names.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "browserItem");
    }
  }
}
