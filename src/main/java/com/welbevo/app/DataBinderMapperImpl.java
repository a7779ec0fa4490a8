/*
 * Data-binding mapper for the app module: it resolves layout ids and tags to bindings and turns
 * binding variable ids back into names. Its layout tables are empty, so no layout of this module
 * yields a binding here, and collectDependencies hands lookups on to the base adapters mapper. The
 * variable names it returns match the constants in BR, id for id.
 */
package com.welbevo.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final android.util.SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new android.util.SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // The lookup holds no entries, so get returns the default 0 for any layout id and the tag
    // check is skipped; the method then returns null.
    if(INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0) {
      if (view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    if(INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0) {
      if (views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A tag absent from the empty map gives null here, which becomes 0 just like a null tag.
    Integer tmpVal =  InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0 to 13 are not in the SparseArray, so get returns null for them.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(14);

    static {
      sKeys.put(1, "Presenter");
      sKeys.put(0, "_all");
      sKeys.put(2, "content");
      sKeys.put(3, "dialogContent");
      sKeys.put(4, "dialogHandler");
      sKeys.put(5, "idcardinfo");
      sKeys.put(6, "img_src");
      sKeys.put(7, "isEditable");
      sKeys.put(8, "presenter");
      sKeys.put(9, "testBtn");
      sKeys.put(10, "testDeadline");
      sKeys.put(11, "testHint");
      sKeys.put(12, "testResult");
      sKeys.put(13, "userinfo");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }
}
