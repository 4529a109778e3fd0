package com.callalin.platform.ui.web.legacy.interfaces;

/**
 * 파일 선택 결과를 전달받기 위한 콜백 메소드 인터페이스입니다.
 */
public interface NUIFileChooserListener {

    /**
     * 파일 선택 결과를 전달합니다.
     *
     * @param filePath 선택한 파일 경로입니다.
     */
    void onReceiveResult(String filePath);

}
