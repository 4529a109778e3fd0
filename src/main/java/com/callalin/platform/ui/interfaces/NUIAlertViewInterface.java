package com.callalin.platform.ui.interfaces;

import android.text.Spannable;
import android.view.View;

/**
 * NUI 표준 경고창 화면을 컨트롤하기 위한 인터페이스입니다.
 */
public interface NUIAlertViewInterface {
    /**
     * 경고창의 제목을 설정합니다.
     *
     * @param title 상단타이틀
     */
    void setTitle(String title);

    /**
     * 경고창의 헤더를 설정합니다.
     * 보조 타이틀 정도의 위치입니다.
     *
     * @param header 헤더 제목
     */
    void setHeader(String header);

    /**
     * 경고창의 메시지를 설정합니다.
     *
     * @param message 메시지 내용
     */
    void setMessage(String message);

    /**
     * 경고창의 메시지를 Spannable 객체로 설정합니다.
     *
     * @param message 메시지 내용
     */
    void setSpannable(Spannable message);

    /**
     * 긍정버튼 텍스트를 설정합니다.
     *
     * @param positiveButtonText 텍스트
     */
    void setPositiveButtonText(String positiveButtonText);

    /**
     * 긍정버튼 클릭 리스너 설정
     *
     * @param positiveButtonClickListener 버튼 클릭 리스너
     */
    void setPositiveButtonClickListener(View.OnClickListener positiveButtonClickListener);

    /**
     * 부정버튼 텍스트를 설정합니다.
     *
     * @param negativeButtonText 텍스트
     */
    void setNegativeButtonText(String negativeButtonText);

    /**
     * 부정버튼 리스너 설정
     *
     * @param negativeButtonClickListener 버튼 클릭 리스너
     */
    void setNegativeButtonClickListener(View.OnClickListener negativeButtonClickListener);

    /**
     * 푸터 텍스트 설정
     *
     * @param footer 푸터 텍스트
     */
    void setFooter(String footer);

    /**
     * 메시지영역의 스크롤 가능 여부를 설정합니다.
     *
     * @param scrollable true면 scroll사용 가능함.
     */
    void setScrollable(boolean scrollable);

    /**
     * 메시지영역의 최대 높이를 설정합니다.
     *
     * @param height 높이 (pixel단위)
     */
    void setMessageMaxHeight(int height);
}
