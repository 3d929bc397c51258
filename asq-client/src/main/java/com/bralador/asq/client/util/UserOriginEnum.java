package com.bralador.asq.client.util;

/**
 * Enumerates user origins, each tied to an integer code, where equalsCode treats a null code as no
 * match.
 */
public enum UserOriginEnum {
    INTERNAL_AD(1),
    EXTERNAL_AD(2),
    SYSTEM(3),
    TEST(4);

    private final Integer origin;

    UserOriginEnum(Integer origin) {
        this.origin = origin;
    }

    public boolean equalsCode(Integer otherOrigin) {
        return otherOrigin == null ? false : origin.equals(otherOrigin);
    }

    public Integer getOrigin() {
        return origin;
    }
}
