package com.cyvidex.record.incoming.outgoing.calls.receiverdb;

/**
 * A name and number pair: a whitelist entry, or a row to pick in SelectOptionACtivity.
 */
public class NumberGetterSetter {
    private String name;
    private String phone_number;
    private boolean checked;

    public NumberGetterSetter(String name, String phone_number) {
        this.name = name;
        this.phone_number = phone_number;
    }

    public String getName() {
        return name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
