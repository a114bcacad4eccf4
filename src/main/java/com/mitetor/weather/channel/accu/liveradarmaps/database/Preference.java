package com.mitetor.weather.channel.accu.liveradarmaps.database;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.mitetor.weather.channel.accu.liveradarmaps.models.location.Address;

import java.util.ArrayList;

/**
 * The addresses the user saved, in the order they were added. The current location is not among
 * them; ApplicationModules.getAddressList puts it in front.
 */
public class Preference {

    private static final String KEY_ADDRESS_LIST = "KEY_ADDRESS_LIST";

    /**
     * null until an address has been saved.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<Address> getAddressList(Context context) {
        return (ArrayList<Address>) PreferenceHelper.getObjectSPR(KEY_ADDRESS_LIST,
                new TypeToken<ArrayList<Address>>() {
                }.getType(), context);
    }

    /**
     * Appends the address to the end of the list.
     */
    public static void addAddress(Context context, Address address) {
        ArrayList<Address> addresses = getAddressList(context);
        if (addresses == null) {
            addresses = new ArrayList<>();
        }
        addresses.add(address);
        PreferenceHelper.saveObjectSPR(addresses, KEY_ADDRESS_LIST, context);
    }

    /**
     * Removes every saved address whose formatted address equals the given text.
     */
    public static void removeAddressInDB(Context context, String formattedAddress) {
        ArrayList<Address> addresses = getAddressList(context);
        if (addresses == null) return;
        for (int i = addresses.size() - 1; i >= 0; i--) {
            if (formattedAddress.equals(addresses.get(i).getFormatted_address())) {
                addresses.remove(i);
            }
        }
        PreferenceHelper.saveObjectSPR(addresses, KEY_ADDRESS_LIST, context);
    }

    /**
     * Removes the saved address at the index.
     */
    public static void removeDataBase(Context context, int position) {
        ArrayList<Address> addresses = getAddressList(context);
        addresses.remove(position);
        PreferenceHelper.saveObjectSPR(addresses, KEY_ADDRESS_LIST, context);
    }
}
