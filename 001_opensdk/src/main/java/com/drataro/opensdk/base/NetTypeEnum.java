package com.drataro.opensdk.base;

/**
 * The value is what SettingsStore keeps in the preferences and AccountDataManager in the netType
 * column. An unset preference reads 0, which is EOS_MAINNET.
 */
public enum NetTypeEnum {
    EOS_MAINNET(0),
    KYLIN(1),
    JUNGLE(2),
    BOS_MAINNET(3),
    BOS_TEST(4);

    private final int value;

    NetTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value gives EOS_MAINNET.
     */
    public static NetTypeEnum typeOfValue(int value) {
        for (NetTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return EOS_MAINNET;
    }
}
