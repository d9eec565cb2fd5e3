/*
 * Stand-in for com.tomash.androidcontacts (AndroidContacts), which no registry reachable here serves.
 * Only the members MSGClient3 calls: a contact's phone entry and its number.
 */
package com.tomash.androidcontacts.contactgetter.entity;

public class PhoneNumber {
    private final String mainData;

    public PhoneNumber(String mainData) {
        this.mainData = mainData;
    }

    public String getMainData() {
        return mainData;
    }
}
