/*
 * Stand-in for com.tomash.androidcontacts (AndroidContacts), which no registry reachable here serves.
 * Only the members MSGClient3 calls. It reads the Android contacts provider: contacts filtered by
 * exact display name, by having a phone number, and by a phone number containing the given text,
 * each with its phone entries.
 */
package com.tomash.androidcontacts.contactgetter.main.contactsGetter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tomash.androidcontacts.contactgetter.entity.ContactData;
import com.tomash.androidcontacts.contactgetter.entity.PhoneNumber;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactsGetterBuilder {
    private final ContentResolver resolver;
    private String name;
    private String phoneLike;
    private boolean onlyWithPhones;

    public ContactsGetterBuilder(Context context) {
        this.resolver = context.getContentResolver();
    }

    public ContactsGetterBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public ContactsGetterBuilder onlyWithPhones() {
        this.onlyWithPhones = true;
        return this;
    }

    public ContactsGetterBuilder withPhoneLike(String phone) {
        this.phoneLike = phone;
        return this;
    }

    public List<ContactData> buildList() {
        StringBuilder where = new StringBuilder("1=1");
        List<String> args = new ArrayList<>();
        if (name != null) {
            where.append(" AND ").append(ContactsContract.Contacts.DISPLAY_NAME).append(" = ?");
            args.add(name);
        }
        if (onlyWithPhones) {
            where.append(" AND ").append(ContactsContract.Contacts.HAS_PHONE_NUMBER).append(" = 1");
        }
        Map<Long, ContactData> contacts = new LinkedHashMap<>();
        Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID}, where.toString(), args.toArray(new String[0]), null);
        if (c == null) {
            return new ArrayList<>();
        }
        try {
            while (c.moveToNext()) {
                contacts.put(c.getLong(0), new ContactData());
            }
        } finally {
            c.close();
        }
        Cursor p = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        Map<Long, Boolean> phoneHit = new LinkedHashMap<>();
        if (p != null) {
            try {
                while (p.moveToNext()) {
                    ContactData data = contacts.get(p.getLong(0));
                    String number = p.getString(1);
                    if (data == null || number == null) {
                        continue;
                    }
                    data.getPhoneList().add(new PhoneNumber(number));
                    if (phoneLike != null && number.contains(phoneLike)) {
                        phoneHit.put(p.getLong(0), true);
                    }
                }
            } finally {
                p.close();
            }
        }
        List<ContactData> result = new ArrayList<>();
        for (Map.Entry<Long, ContactData> e : contacts.entrySet()) {
            if (phoneLike == null || phoneHit.containsKey(e.getKey())) {
                result.add(e.getValue());
            }
        }
        return result;
    }
}
