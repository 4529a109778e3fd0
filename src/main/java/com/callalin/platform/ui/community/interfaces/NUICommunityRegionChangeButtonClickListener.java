package com.callalin.platform.ui.community.interfaces;

/**
 * [NUICommunityRegionChangeButtonClickListener] 는 일반 뷰의 리스너와 같은 기능을 제공합니다. 커뮤니티 속 하단의 국가 설정 버튼 클릭 리스너를 오버라이딩하여 안드로이드 네이티브 화면으로 팝업을 띄워 국가를 설정 할 수 있습니다.
 *
 */
public interface NUICommunityRegionChangeButtonClickListener {
    /**
     * 유저가 국가 변경 버튼을 클릭 시 호출됩니다.
     *
     * @param serviceId 선택된 커뮤니티 탭의 service_id를 동일하게 제공합니다.
     */
    void onRegionChangeButtonClicked(long serviceId);
}
