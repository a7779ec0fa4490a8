// Stand-in for the data-binding runtime's merged mapper (androidx.databinding, not served on Maven Central):
// asks each registered mapper in turn. Mappers are registered as objects, or by class name when the class
// may be absent from the build (loaded on first use).
package androidx.databinding;

import android.util.Log;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class MergedDataBinderMapper extends DataBinderMapper {
    private static final String TAG = "MergedDataBinderMapper";

    private final Set<Class<? extends DataBinderMapper>> mKnown = new HashSet<>();
    private final List<DataBinderMapper> mMappers = new CopyOnWriteArrayList<>();
    private final List<String> mByName = new CopyOnWriteArrayList<>();

    public void addMapper(DataBinderMapper mapper) {
        synchronized (mKnown) {
            if (!mKnown.add(mapper.getClass())) {
                return;
            }
        }
        mMappers.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            addMapper(dependency);
        }
    }

    public void addMapper(String mapperClassName) {
        mByName.add(mapperClassName);
    }

    private boolean loadNamedMappers() {
        boolean added = false;
        for (String name : mByName) {
            // The name is removed before the class is loaded, so a mapper class that is missing or
            // cannot be created is dropped and never tried again on a later lookup; the
            // data-binding library removes a name only once its mapper has been added, and retries
            // the rest.
            mByName.remove(name);
            try {
                Class<?> c = Class.forName(name);
                if (DataBinderMapper.class.isAssignableFrom(c)) {
                    addMapper((DataBinderMapper) c.getDeclaredConstructor().newInstance());
                    added = true;
                }
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "no data binder mapper " + name);
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "cannot create data binder mapper " + name, e);
            }
        }
        return added;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        do {
            for (DataBinderMapper mapper : mMappers) {
                ViewDataBinding result = mapper.getDataBinder(bindingComponent, view, layoutId);
                if (result != null) {
                    return result;
                }
            }
        } while (loadNamedMappers());
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        do {
            for (DataBinderMapper mapper : mMappers) {
                ViewDataBinding result = mapper.getDataBinder(bindingComponent, views, layoutId);
                if (result != null) {
                    return result;
                }
            }
        } while (loadNamedMappers());
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        do {
            for (DataBinderMapper mapper : mMappers) {
                int result = mapper.getLayoutId(tag);
                if (result != 0) {
                    return result;
                }
            }
        } while (loadNamedMappers());
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        do {
            for (DataBinderMapper mapper : mMappers) {
                String result = mapper.convertBrIdToString(id);
                if (result != null) {
                    return result;
                }
            }
        } while (loadNamedMappers());
        return null;
    }
}
