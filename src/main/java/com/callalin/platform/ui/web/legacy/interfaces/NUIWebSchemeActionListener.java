package com.callalin.platform.ui.web.legacy.interfaces;

/**
 * 호출한 스킴을 처리하기 위한 콜백 메소드를 선언한 인터페이스입니다.
 */
public interface NUIWebSchemeActionListener {
    /**
     * 스킴의 액션을 실행합니다.
     *
     * @param action 웹에서 호출한 스킴의 action 명입니다.
     * @param data   스킴이 가진 파라미터 값입니다.
     */
    void actionPerformed(String action, String data);
}
