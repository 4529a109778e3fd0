package com.callalin.npaccount;

import androidx.databinding.MergedDataBinderMapper;

/**
 * This module's data-binding mapper. Its layouts come into the build with its part; until then it
 * maps none.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
}
