/*
 * Stand-in for com.tomash.androidcontacts (AndroidContacts), which no registry reachable here serves.
 * Only the members MSGClient3 calls: one contact and its phone entries.
 */
package com.tomash.androidcontacts.contactgetter.entity;

import java.util.ArrayList;
import java.util.List;

public class ContactData {
    private final List<PhoneNumber> phoneList = new ArrayList<>();

    public List<PhoneNumber> getPhoneList() {
        return phoneList;
    }
}
