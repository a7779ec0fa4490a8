// Stand-in for the app-wide mapper that the data-binding compiler generates in androidx.databinding: it
// merges the mappers of the app's modules. Registered by name, as each module's mapper is its own source file.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.welbevo.app.DataBinderMapperImpl");
        addMapper("com.galrero.pbmobile.DataBinderMapperImpl");
    }
}
