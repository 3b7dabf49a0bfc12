package com.telvora.entity;

/**
 * A gift with its code; checked once the user has marked it.
 */
public class Gift {
    private final String name;
    private final String code;
    private boolean checked;

    public Gift(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
