package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil loads by this name (the data-binding compiler writes it in an
 * app build). It joins the app's mapper, com.telsarix.v3esandroid.DataBinderMapperImpl, found by its package.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.telsarix.v3esandroid");
    }
}
