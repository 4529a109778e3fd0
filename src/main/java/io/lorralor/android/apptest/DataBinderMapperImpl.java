package io.lorralor.android.apptest;

import androidx.databinding.MergedDataBinderMapper;

/**
 * This module's data-binding mapper; it maps no layouts.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
}
