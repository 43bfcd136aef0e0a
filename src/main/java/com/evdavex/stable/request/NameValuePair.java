/*
 * Immutable name/value pair with value-based equality. Two pairs match when their names are equal
 * and their values are either both null or equal, and hashCode combines the same two fields so
 * equal pairs hash alike.
 */
package com.evdavex.stable.request;

/**
 * 名称与值组成的参数对
 */
public class NameValuePair {
    private final String name;
    private final Object value;

    /**
     * @param name  数值名称
     * @param value 数值对象
     */
    public NameValuePair(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        // A null value reads back as an empty string here, though equals and hashCode still tell a
        // null value apart from "".
        return this.value != null ? this.value.toString() : "";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        } else if (this == object) {
            return true;
        } else if (object instanceof NameValuePair) {
            NameValuePair that = (NameValuePair) object;
            return this.name.equals(that.name)
                    && objectsEqual(this.value, that.value);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = hashCode(hash, this.name);
        hash = hashCode(hash, this.value);
        return hash;
    }

    static int hashCode(int seed, Object obj) {
        // Example: for name "a" (hash 97) and a null value, 17*37+97 = 726, then 726*37+0 = 26862.
        return (37 * seed) + (obj != null ? obj.hashCode() : 0);
    }

    static boolean objectsEqual(Object obj1, Object obj2) {
        if (obj1 == null) {
            return obj2 == null;
        } else {
            return obj1.equals(obj2);
        }
    }
}
