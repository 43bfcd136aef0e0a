package com.evdavex.stable.holder;

/**
 * Mutable holder for an Integer. It reads null until setValue is called.
 */
public class ValueHolder {

    private Integer value;

    /**
     * 设置值
     * @param value 值
     */
    public void setValue(Integer value) {
        this.value = value;
    }

    /**
     * 获取值
     * @return 值
     */
    public Integer getValue() {
        return value;
    }
}
