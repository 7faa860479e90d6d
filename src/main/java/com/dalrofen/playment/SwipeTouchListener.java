package com.dalrofen.playment;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
    public final GestureDetector gestureDetector;

    /**
     * @brief 생성자
     * @param context 컨텍스트
     */
    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new SwipeGestureListener(this));
    }

    /**
     * @brief 스와이프 방향 추출 (0-360)을 SwipeDirection으로 변환
     * @param startX 시작 X
     * @param startY 시작 Y
     * @param endX 끝 X
     * @param endY 끝 Y
     * @return 자신의 스와이프 방향
     */
    public SwipeDirection detectSwipe(float startX, float startY, float endX, float endY) {
        double angle = computeAngle(startX, startY, endX, endY);
        return SwipeDirection.fromAngle(angle);
    }

    /**
     * @brief 사용자 스와이프에 사용되는 함수
     * @param direction 스와이프 방향
     * @return 이벤트를 기억해야 하는 경우 true, 그렇지 않은 경우 false
     */
    public boolean onSwipe(SwipeDirection direction) {
        return false;
    }

    /**
     * @brief 두 x, y 포인트를 사용하여 각도 계산
     * @param ax 첫 번째 집합의 x
     * @param ay 첫 번째 집합의 y
     * @param bx 두 번째 집합의 x
     * @param by 두 번째 집합의 y
     * @return 0에서 360까지의 각도
     */
    public double computeAngle(float ax, float ay, float bx, float by) {
        // Screen Y grows downward, so ay - by is positive for upward swipes. Start (0,100) to end
        // (0,0): atan2 is 90°, +180 gives 270, (270+180)%360 gives 90, which is up.
        double angle = Math.atan2(ay - by, bx - ax);
        angle += Math.PI;
        angle = (180 * angle) / Math.PI;
        // The two 180° shifts cancel modulo 360, mapping atan2's (-180,180] onto [0,360).
        return (angle + 180) % 360;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
