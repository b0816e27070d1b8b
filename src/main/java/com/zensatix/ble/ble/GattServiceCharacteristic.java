/*
 * Static registry of GATT UUID pairs and their display names, keyed by the text of
 * UUID.toString(). putNotificationMap and putAutoNotificationMap each append a {uuid2, uuid1} pair
 * to their own list and record names that findNameByUUid later returns. Auto pairs whose uuid1 is
 * in the exclusion list are dropped when they are inserted, so addUnNotification or clearNotify
 * must run before the matching putAutoNotificationMap call. No method here removes a stored pair.
 */
package com.zensatix.ble.ble;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * bluetooth device UUID
 */
class GattServiceCharacteristic {
    /**
     * Keys are UUID.toString() text, so findNameByUUid only finds a name when given the same
     * lowercase hyphenated form.
     */
    private static HashMap<String, String> uuidToName = new HashMap<String, String>();
    /**
     * Matched by exact string equality against uuid1.toString(), so entries must be in that
     * lowercase form to match.
     */
    private static List<String> unNotificationList=new ArrayList<String>();
    static{//not to notify
        unNotificationList.add("00002a22-0000-1000-8000-00805f9b34fb");
        unNotificationList.add("00002a37-0000-1000-8000-00805f9b34fb");
        unNotificationList.add("00002a4d-0000-1000-8000-00805f9b34fb");
        unNotificationList.add("00033333-0000-2000-8000-00805f9b0221");
    }
    private static List<UUID[]> characteristicMap = new ArrayList<UUID[]>();
    private static List<UUID[]> autoCharacteristicMap = new ArrayList<UUID[]>();
    /**
     * Returns the live list itself, so later additions show up and any change a caller makes
     * alters the registry.
     */
    public static List<UUID[]> getNotificationMap() {
        return characteristicMap;
    }
    public static List<UUID[]> getAutoNotificationMap(){
        return autoCharacteristicMap;
    }

    /**
     * Each call appends, even for a pair already present, so repeated calls leave duplicates. A
     * name given here replaces any earlier name for that UUID.
     */
    public static void putNotificationMap(String uuid2Name,UUID uuid2,String uuid1Name,UUID uuid1){
        HashMap<UUID, UUID> notifyServices = new HashMap<>();
        notifyServices.put(uuid2, uuid1);
        uuidToName.put(uuid2.toString(),uuid2Name);
        uuidToName.put(uuid1.toString(),uuid1Name);
        UUID[] UUID_T = new UUID[]{uuid2, uuid1};
        characteristicMap.add(UUID_T);
    }

    public static void putAutoNotificationMap(UUID uuid2,UUID uuid1){
        //auto notification must put notify characteristic ，and it must not in unNotificationList
        if(!uuidToName.containsKey(uuid2.toString())){
            uuidToName.put(uuid2.toString(),uuid2.toString());
        }
        if(!uuidToName.containsKey(uuid1.toString())){
            uuidToName.put(uuid1.toString(),uuid1.toString());
        }
        if(unNotificationList.contains(uuid1.toString())){
            return;
        }
        UUID[] UUID_T = new UUID[]{uuid2, uuid1};
        autoCharacteristicMap.add(UUID_T);
    }


    public static void addUnNotification(UUID uuid){
        unNotificationList.add(uuid.toString());
    }


    public static String findNameByUUid(String uuidNo){
    	String findName = uuidToName.get(uuidNo);
		// Covers both an unregistered UUID (null) and one registered with an empty name.
		if(TextUtils.isEmpty(findName)){
			findName="UNKNOWN_UUid = "+uuidNo;
		}
    	return findName;
    }
    public static void putUuidToName(UUID uuid,String name) {
		uuidToName.put(uuid.toString(), name);
	}
    /**
     * Also drops the four built-in entries, which are not restored afterwards.
     */
    public static void clearNotify(){
        if(unNotificationList!=null){
            unNotificationList.clear();
        }

    }
}
