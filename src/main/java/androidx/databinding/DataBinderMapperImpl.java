package androidx.databinding;

/**
 * Stands in for the mapper the data-binding compiler generates (no data-binding compiler runs in
 * this build). DataBindingUtil creates androidx.databinding.DataBinderMapperImpl by name; it hands
 * the app's layouts to com.pelronix.reilcrm.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.pelronix.reilcrm.DataBinderMapperImpl());
    }
}
