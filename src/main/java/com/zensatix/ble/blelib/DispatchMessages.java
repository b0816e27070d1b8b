package com.zensatix.ble.blelib;

import java.util.UUID;

public interface DispatchMessages {
	/**
	 * init set current dispatch listener
	 * @param serviceUuid servcie uuid
	 * @param charateUuid notify characteristic
	 * @param writeUuid write characteristic
	 * @param data information
	 */
	public void onDispatchMessages(UUID serviceUuid,UUID charateUuid,String writeUuid,byte[] data);
}
