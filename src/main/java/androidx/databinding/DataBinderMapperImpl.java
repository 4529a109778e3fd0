/*
 * Registers the app module's generated mapper, so binding lookups fall through the merged mappers
 * to it.
 */
package androidx.databinding;

/**
 * The app's data-binding mapper, which DataBindingUtil creates: it collects the app module's
 * mapper, which collects those of the libraries.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.callalin.kartdrift.DataBinderMapperImpl());
  }
}
