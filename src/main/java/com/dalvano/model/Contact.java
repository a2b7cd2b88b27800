/*
 * Name and phone pair whose equality compares both fields as text.
 */
package com.dalvano.model;

/**
 * 通讯录里的一个联系人
 */
public class Contact {
    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Contact)) {
            return false;
        }
        Contact c = (Contact) o;
        // String.valueOf turns null into "null", so two contacts with null names match, and a null
        // name also matches the literal name "null".
        return String.valueOf(name).equals(String.valueOf(c.name)) && String.valueOf(phone).equals(String.valueOf(c.phone));
    }

    @Override
    public int hashCode() {
        // Uses the same null handling as equals, so equal contacts hash the same; name "A" with a
        // null phone hashes "A/null".
        return (String.valueOf(name) + "/" + String.valueOf(phone)).hashCode();
    }
}
