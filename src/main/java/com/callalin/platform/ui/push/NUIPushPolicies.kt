package com.callalin.platform.ui.push

/**
 * The user's push policies that the push settings read and write.
 */
class NUIPushPolicies
