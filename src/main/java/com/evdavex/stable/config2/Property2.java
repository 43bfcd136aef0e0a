package com.evdavex.stable.config2;

/**
 * One named value of a PropertyBag.
 */
class Property2 {
    final String name;
    final String value;

    Property2(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
