package com.callalin.platform.ui.listener;

/**
 * Has a single abstract method, so a lambda can implement it directly.
 */
public interface NUITextViewChangeListener {
    /**
     * 텍스트뷰의 텍스트가 바뀔 때 마다 호출됩니다.
     *
     * @param text 바뀐 텍스트
     */
    void onTextViewChanged(CharSequence text);
}
