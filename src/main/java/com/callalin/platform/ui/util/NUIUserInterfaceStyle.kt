package com.callalin.platform.ui.util

import kr.co.callalin.npaccount.util.NPUserInterfaceStyle

/** The user interface style: the same values as NPUserInterfaceStyle. */
typealias NUIUserInterfaceStyle = NPUserInterfaceStyle
