package com.callalin.platform.ui.community.interfaces;

/**
 * [NUICommunityContentView] 는 다른 컴포넌트 내부에서 컨텐츠로써
 * 동작하는 컴포넌트들을 위한 인터페이스입니다.
 */
public interface NUICommunityContentView {

    /**
     * orientation parameter input에 따라 screen orientation을 설정합니다.
     * @param orientation input screen orientation
     */
    void setScreenOrientation(int orientation);
}
