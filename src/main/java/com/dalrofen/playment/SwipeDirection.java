package com.dalrofen.playment;

public enum SwipeDirection {
    up, down, left, right;

    /**
     * @brief 각도를 기반으로 SwipeDirection 값 가져오기
     * @param angle 0 - 360도, 위 = 90도, 아래 = 270도
     * @return SwipeDirection
     */
    public static SwipeDirection fromAngle(double angle) {
        // Ranges are half-open, so 45 is up, 135 is left, 225 is down and 315 is right. Anything
        // not matched, including 360, falls to left.
        if (inRange(angle, 45, 135)) {
            return up;
        } else if (inRange(angle, 0, 45) || inRange(angle, 315, 360)) {
            return right;
        } else if (inRange(angle, 225, 315)) {
            return down;
        } else {
            return left;
        }
    }

    /**
     * @brief 지정된 각도가 주어진 범위에 속하는지 확인
     * @param angle 각도
     * @param init 시작 범위 값
     * @param end 종료 범위 값
     * @return 범위이면 true, 그렇지 않으면 false
     */
    private static boolean inRange(double angle, float init, float end) {
        return (angle >= init) && (angle < end);
    }
}
