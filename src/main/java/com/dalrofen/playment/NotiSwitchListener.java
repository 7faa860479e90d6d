/*
 * Connects a row's Switch to NotiSettingsAdapter.applyToggle, calling it only when the switch's
 * new state differs from the row's stored on value.
 */
package com.dalrofen.playment;

import android.widget.CompoundButton;

class NotiSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final NotiSettingsAdapter adapter;
    private final int position;
    private final String type;

    /**
     * @brief 생성자
     * @param adapter NotiSettingsAdapter 인스턴스
     * @param position 포지션
     * @param type 타입
     */
    NotiSwitchListener(NotiSettingsAdapter adapter, int position, String type) {
        this.adapter = adapter;
        this.position = position;
        this.type = type;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // getView calls setChecked with the stored value after attaching this listener; with on
        // "1" and isChecked true nothing happens, so rebinding a row never sends the change again.
        if ((adapter.getItemMap(position).get("on")).equals("1") && !isChecked ||
                (adapter.getItemMap(position).get("on")).equals("0") && isChecked) {
            adapter.applyToggle(position, type, isChecked);
        }
    }
}
